/*
 * Stores a collection ListContent as XML under the shared cache path and reads it back through
 * DataParse.parseCollectContent. CollectList uses that same parser for network responses, so the
 * names written here must match what the parser expects. The full document is assembled in a
 * StringWriter before a single file write.
 */
package com.soldaren.mod.list;

import android.util.Xml;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.ListContent;
import com.soldaren.util.DataParse;
import com.soldaren.util.MelnodexCache;
import com.soldaren.util.FileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class CollectListCache extends MelnodexCache<ListContent<CollectData>> {
    public CollectListCache() {
        super();
    }

    public CollectListCache(String cacheFile) {
        super(cacheFile);
    }

    @Override
    public ListContent<CollectData> readCache() {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mCachePath + mCacheFile);
            return DataParse.parseCollectContent(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (ArrayIndexOutOfBoundsException e) {
            // A missing file and a parser index error both return null, which CollectList handles
            // by going to the network.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void writeCache(ListContent<CollectData> listContent) {
        // listContent and its data list must be non-null. CollectList calls this only when its
        // list has at least one row.
        ArrayList<CollectData> mDataList = listContent.data;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter sw1 = new StringWriter();
        try {
            xmlSerializer.setOutput(sw1);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "list");

            //write属性
            xmlSerializer.attribute("", "num", String.valueOf(mDataList.size()));
            // num holds the row count, and hasmore is written as true or false.
            xmlSerializer.attribute("", "hasmore", String.valueOf(listContent.hasMore));
            xmlSerializer.attribute("", "area", String.valueOf(listContent.area));
            xmlSerializer.attribute("", "baseurl", listContent.baseURL);

            for (int i = 0; i < mDataList.size(); i++) {
                CollectData info = mDataList.get(i);
                xmlSerializer.startTag("", "collect");

                xmlSerializer.attribute("", "id", info.id);
                xmlSerializer.attribute("", "title", info.title);
                xmlSerializer.attribute("", "content", info.content);
                xmlSerializer.attribute("", "time", info.time);
                // Row flags use 1 or 0, while the list-level hasmore uses true or false.
                xmlSerializer.attribute("", "isnew", info.isNew ? "1" : "0");
                // The favourite count is stored under the attribute name fav.
                xmlSerializer.attribute("", "fav", info.favNum);
                xmlSerializer.attribute("", "pic", info.pic);
                xmlSerializer.attribute("", "artist", info.artist);
                xmlSerializer.endTag("", "collect");
            }
            xmlSerializer.endTag("", "list");

            xmlSerializer.endDocument();
            FileUtils.writeString2SDCardFile(mCachePath + mCacheFile, sw1.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
