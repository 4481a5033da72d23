/*
 * Saves an artist ListContent as XML under the shared cache path and parses it back with
 * DataParse.parseArtistContent. That is the same parser ArtistList applies to network responses,
 * so the tags and attributes written here must match what that parser reads. The whole document is
 * built in a StringWriter and saved with one file write.
 */
package com.soldaren.mod.list;

import android.util.Xml;

import com.soldaren.base.bean.ArtistData;
import com.soldaren.base.bean.ListContent;
import com.soldaren.util.DataParse;
import com.soldaren.util.MelnodexCache;
import com.soldaren.util.FileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class ArtistListCache extends MelnodexCache<ListContent<ArtistData>> {

    public ArtistListCache() {
        super();
    }

    public ArtistListCache(String CacheFile) {
        super(CacheFile);
    }

    @Override
    public ListContent<ArtistData> readCache() {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mCachePath + mCacheFile);
            return DataParse.parseArtistContent(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void writeCache(ListContent<ArtistData> listContent) {
        // Requires listContent and its data list to be non-null. ArtistList calls this only once
        // its list holds at least one row.
        ArrayList<ArtistData> mDataList = listContent.data;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter sw1 = new StringWriter();
        try {
            xmlSerializer.setOutput(sw1);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "list");

            //write属性
            xmlSerializer.attribute("", "num", String.valueOf(mDataList.size()));
            // hasmore is written as true or false, and num is the row count, for example 50 for
            // two full pages.
            xmlSerializer.attribute("", "hasmore", String.valueOf(listContent.hasMore));
            xmlSerializer.attribute("", "area", String.valueOf(listContent.area));
            xmlSerializer.attribute("", "baseurl", listContent.baseURL);

            for (int i = 0; i < mDataList.size(); i++) {
                ArtistData info = mDataList.get(i);
                xmlSerializer.startTag("", "artist");

                xmlSerializer.attribute("", "id", info.id);
                xmlSerializer.attribute("", "name", info.name);
                xmlSerializer.attribute("", "work", info.work);
                // Row-level booleans are written as 1 or 0, unlike the list-level hasmore.
                xmlSerializer.attribute("", "isnew", info.isNew ? "1" : "0");
                xmlSerializer.attribute("", "pic", info.pic);
                xmlSerializer.attribute("", "sale", "" + info.sale);
                xmlSerializer.endTag("", "artist");
            }
            xmlSerializer.endTag("", "list");

            xmlSerializer.endDocument();
            FileUtils.writeString2SDCardFile(mCachePath + mCacheFile, sw1.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
