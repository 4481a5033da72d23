/*
 * Persists a ListContent of RingData to a cache file as XML and reads it back through
 * DataParse.parseContent. writeCache builds the whole document in an in-memory string and writes
 * the file in one call at the end. readCache opens the file at MelnodexCache.mCachePath plus
 * mCacheFile and hands the stream to the parser.
 */
package com.soldaren.mod.list;

import android.util.Xml;

import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.RingData;
import com.soldaren.util.DataParse;
import com.soldaren.util.MelnodexCache;
import com.soldaren.util.FileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class RingListCache extends MelnodexCache<ListContent<RingData>> {

	RingListCache() {
		super();
	}

	RingListCache(String cacheFile) {
		super(cacheFile);
	}

	@Override
	public ListContent<RingData> readCache() {
		// Returns null both when the cache file does not exist and when parsing throws
		// ArrayIndexOutOfBoundsException, so callers cannot tell a missing file from a damaged
		// one.
		try {
			return DataParse.parseContent(new FileInputStream(MelnodexCache.mCachePath + mCacheFile));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void writeCache(ListContent<RingData> data) {
		// data must not be null: it is dereferenced here, before the try, so a null argument
		// throws to the caller instead of being caught below.
		ArrayList<RingData> ringList = data.data;
		XmlSerializer xmlserializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			xmlserializer.setOutput(writer);
			xmlserializer.startDocument("UTF-8", true);
			xmlserializer.startTag("", "list");
			// Header attributes on the list root carry the entry count, the hasMore flag, the area
			// and the base URL of the content.
			xmlserializer.attribute("", "num", String.valueOf(ringList.size()));
			xmlserializer.attribute("", "hasmore", String.valueOf(data.hasMore));
			xmlserializer.attribute("", "area", String.valueOf(data.area));
			xmlserializer.attribute("", "baseurl", data.baseURL);

			for (int i = 0; i < ringList.size(); i++) {
				RingData rd = ringList.get(i);
				xmlserializer.startTag("", "ring");
				xmlserializer.attribute("", "name", rd.name);
				xmlserializer.attribute("", "artist", rd.artist);
				xmlserializer.attribute("", "duration", String.valueOf(rd.duration));
				xmlserializer.attribute("", "score", String.valueOf(rd.score));
				xmlserializer.attribute("", "playcnt", String.valueOf(rd.playcnt));
				xmlserializer.attribute("", "rid", rd.rid);
				xmlserializer.attribute("", "bdurl", rd.baiduURL);
				xmlserializer.attribute("", "hbr", String.valueOf(rd.highAACBitrate));
				xmlserializer.attribute("", "hurl", rd.highAACURL);
				xmlserializer.attribute("", "lbr", String.valueOf(rd.lowAACBitrate));
				xmlserializer.attribute("", "lurl", rd.lowAACURL);
				xmlserializer.attribute("", "mp3br", String.valueOf(rd.mp3Bitrate));
				xmlserializer.attribute("", "mp3url", rd.mp3URL);
				// isnew is written only when non-zero, so an entry with isNew 0 produces a ring
				// element with no isnew attribute at all.
				if (rd.isNew != 0)
					xmlserializer.attribute("", "isnew", String.valueOf(rd.isNew));

				// 联通字段
				xmlserializer.attribute("", "cid", rd.cid);
				xmlserializer.attribute("", "valid", rd.valid);
				xmlserializer.attribute("", "hasmedia", String.valueOf(rd.hasmedia));
				xmlserializer.attribute("", "singerId", rd.singerId);
		        xmlserializer.attribute("", "price", String.valueOf(rd.price));
		        //电信字段
		        xmlserializer.attribute("", "ctcid", rd.ctcid);
		        xmlserializer.attribute("", "ctvalid", rd.ctvalid);
		        xmlserializer.attribute("", "cthasmedia", String.valueOf(rd.cthasmedia));
		        xmlserializer.attribute("", "ctprice", String.valueOf(rd.ctprice));
		        xmlserializer.attribute("", "ctvip", String.valueOf(rd.ctVip));

		        xmlserializer.attribute("", "wavurl", rd.ctWavUrl);

				xmlserializer.endTag("", "ring");
			}

			xmlserializer.endTag("", "list");
			xmlserializer.endDocument();
			// The file is written only after endDocument, so an exception anywhere in
			// serialization leaves the previous cache file untouched; every exception is printed
			// and swallowed, and the caller gets no signal of failure.
			FileUtils.writeString2SDCardFile(MelnodexCache.mCachePath + mCacheFile, writer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
