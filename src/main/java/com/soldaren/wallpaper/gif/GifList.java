/*
 * Paged GIF list built on MelnodexList. getListContent fetches one page of XML from the data
 * manager for this list id and label. parseContent turns the XML into GifListData items with
 * absolute links. GifListCache writes the list back as XML under the same element and attribute
 * names, so reading the cache simply reuses parseContent. The cache file name is derived from the
 * list id and label, so each labelled list has its own file.
 */
package com.soldaren.wallpaper.gif;

import android.util.Xml;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * GIF列表，从服务器获取GIF列表，并缓存到本地
 */

public class GifList extends MelnodexList<GifListData> {
    private static final String TAG = "GifList";

    /**
     * Never null after construction. It is sent with every page request and is part of the cache
     * file name.
     */
    private String label;

    /**
     * 构造函数
     *
     * @param listID 列表ID
     * @param label  列表标签
     */
    public GifList(int listID, String label) {
        super(listID);

        if (label == null) {
            label = "";
        }
        this.label = label;

        // For example, listID 12 with label "cat" gives "12_lbcat.list.tmp", and listID 12 with no
        // label gives "12.list.tmp".
        String cacheFile;
        if (!this.label.isEmpty()) {
            cacheFile = listID + "_lb" + this.label;
        } else {
            cacheFile = listID + "";
        }
        cacheFile += ".list.tmp";

        mCache = new GifListCache(cacheFile);
    }

    /**
     * A refresh, or a list with no data yet, requests page 0. Otherwise the next page is the
     * loaded count divided by the page size, so 40 loaded items with a page size of 20 requests
     * page 2. The request runs synchronously and returns the raw bytes.
     */
    @Override
    protected byte[] getListContent(boolean isRefresh) {
        int page = 0;
        if (mData != null && !isRefresh) {
            page = mData.size() / mPageSize;
        }
        return AppDepend.Ins.provideDataManager().getGifList(mID, page, mPageSize, label).execute().getData();
    }

    /**
     * Returns null on any missing parser piece or any exception, and closes the stream in every
     * case. That is why onReadCache can hand it an open file stream.
     */
    @Override
    protected MyArrayList<GifListData> parseContent(InputStream inputStream) {
        DocumentBuilderFactory factory;
        DocumentBuilder builder;
        Document doc;
        Element root;

        try {
            factory = DocumentBuilderFactory.newInstance();
            if (factory == null) {
                return null;
            }
            // 不展开实体引用
            factory.setExpandEntityReferences(false);
            builder = factory.newDocumentBuilder();
            if (builder == null) {
                return null;
            }
            doc = builder.parse(inputStream);
            if (doc == null) {
                return null;
            }
            root = doc.getDocumentElement();
            if (root == null) {
                return null;
            }
            NodeList nodeList = root.getChildNodes();
            if (nodeList == null) {
                return null;
            }

            MyArrayList<GifListData> listwp = new MyArrayList<>();
            // hasMore is true only when the attribute equals "true", ignoring case. Any other or
            // missing value counts as false.
            listwp.hasMore = root.getAttribute("hasmore").equalsIgnoreCase("true") ? true : false;
            listwp.baseURL = root.getAttribute("baseurl");

            DDLog.d(TAG, "parseContent: listwp size = " + listwp.size());

            // Only child nodes named "gif" become items. Text nodes and other elements are
            // skipped.
            for (int i = 0; i < nodeList.getLength(); i++) {
                String name = nodeList.item(i).getNodeName();
                NamedNodeMap attrs = nodeList.item(i).getAttributes();
                if ("gif".equalsIgnoreCase(name)) {
                    GifListData wp = new GifListData();
                    wp.setName(CommonUtils.getXmlNodeValue(attrs, "name"));
                    String str = CommonUtils.getXmlNodeValue(attrs, "thumblink");
                    wp.setThumblink(str);
                    str = CommonUtils.getXmlNodeValue(attrs, "link");
                    wp.setLink(str);
                    str = CommonUtils.getXmlNodeValue(attrs, "downnum");
                    // Numeric attributes that are missing or cannot be parsed default to 0.
                    wp.setDownnum(ConvertUtil.convertToInt(str, 0));
                    str = CommonUtils.getXmlNodeValue(attrs, "id");
                    wp.setId(str);
                    str = CommonUtils.getXmlNodeValue(attrs, "uploader");
                    wp.setUploader(str);
                    str = CommonUtils.getXmlNodeValue(attrs, "width");
                    wp.setWidth(ConvertUtil.convertToFloat(str, 0f));
                    str = CommonUtils.getXmlNodeValue(attrs, "height");
                    wp.setHeight(ConvertUtil.convertToFloat(str, 0f));

                    if (wp.getThumblink() != null && !wp.getThumblink().startsWith("http://") && !wp.getThumblink().startsWith("https://")) {
                        wp.setThumblink(listwp.baseURL + wp.getThumblink());
                    }
                    if (wp.getLink() != null && !wp.getLink().startsWith("http://") && !wp.getLink().startsWith("https://")) {
                        wp.setLink(listwp.baseURL + wp.getLink());
                    }
                    listwp.add(wp);
                }
            }
            return listwp;
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // 列表数据的本地缓存
    private class GifListCache extends MelnodexCache<MyArrayList<GifListData>> {
        /**
         * Persists the list as XML in the file named by the constructor and restores it through
         * parseContent.
         */
        GifListCache(String path) {
            super(path);
        }

        // 将数据以XML写入缓存文件
        @Override
        public boolean onWriteCache(MyArrayList<GifListData> data) {
            // Null data writes nothing and reports failure. Otherwise it returns the result of the
            // file write, or false if serializing throws.
            if (null == data) {
                return false;
            }

            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);

                serializer.startDocument("UTF-8", true);
                serializer.startTag("", "list");
                serializer.attribute("", "num", String.valueOf(data.size()));
                serializer.attribute("", "hasmore", String.valueOf(data.hasMore));
                // baseURL is stored even though item links are already absolute, so that a list
                // read back from cache keeps it for pages fetched later.
                serializer.attribute("", "baseurl", data.baseURL);
                for (int i = 0; i < data.size(); i++) {
                    GifListData item = data.get(i);
                    serializer.startTag("", "gif");
                    serializer.attribute("", "name", item.getName());
                    serializer.attribute("", "thumblink", item.getThumblink());
                    serializer.attribute("", "link", item.getLink());
                    serializer.attribute("", "downnum", String.valueOf(item.getDownnum()));
                    serializer.attribute("", "id", item.getId());
                    serializer.attribute("", "uploader", item.getUploader());
                    serializer.attribute("", "width", ConvertUtil.convertToString(Float.valueOf(item.getWidth()), "0"));
                    serializer.attribute("", "height", ConvertUtil.convertToString(Float.valueOf(item.getHeight()), "0"));
                    serializer.endTag("", "gif");
                }
                serializer.endTag("", "list");
                serializer.endDocument();

                String xmlListInfo = writer.toString();

                // This is the same path that onReadCache opens.
                return FileUtil.writeString2SDCardFile(mCachePath + mCacheKey, xmlListInfo);
            } catch (Exception e) {
                DDLog.e(TAG, "onWriteCache: " + e.getMessage());
                return false;
            }
        }

        // 从本地缓存文件读取数据
        @Override
        public MyArrayList<GifListData> onReadCache() {
            // A missing cache file yields null. Parse failures also yield null, because
            // parseContent catches them and closes the stream.
            try {
                FileInputStream fis = new FileInputStream(mCachePath + mCacheKey);
                return GifList.this.parseContent(fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

}
