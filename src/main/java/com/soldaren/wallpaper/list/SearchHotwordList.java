/*
 * Loads a list of hot search keywords on a background thread and delivers them to the main thread.
 * The source is either the network or an XML cache file. retrieveData reads the cache age: a stale
 * cache means network first with the cache as fallback, and a fresh cache means cache first with
 * the network as fallback. A result reaches the main-thread handler, which stores the keywords,
 * updates the state flags and notifies the listener with a message code. The cache writes keywords
 * in the same XML shape that parseContent reads back.
 */
package com.soldaren.wallpaper.list;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class SearchHotwordList {
    private final static String TAG = "SearchHotwordList";
    /**
     * These codes are the "what" of handler messages and are also passed to the listener as the
     * second argument.
     */
    public final static int MESSAGE_SUCCESS_RETRIEVE_DATA = 0;
    public final static int MESSAGE_FAIL_RETRIEVE_DATA = 1;
    public final static int MESSAGE_SUCCESS_RETRIEVE_CACHE = 2;

    /**
     * Stays null until the handler receives the first successful result. After that, retrieveData
     * does nothing.
     */
    private ArrayList<String> keywords;
    private KeywordCache cache;
    private IHotKeywordListener listener = null;
    /**
     * Both flags are set on the calling thread when a retrieve starts and are cleared on the main
     * thread by the handler.
     */
    private boolean retrieving = false;
    private boolean retrieveFailed = false;
    /**
     * Passed to isCacheOutOfDate to decide which source is tried first.
     */
    private int cacheValidTime = 120;

    /**
     * A null or empty id falls back to the cache file name "hotkey.tmp".
     */
    public SearchHotwordList(String id) {
        if (id == null || id.length() == 0) {
            id = "hotkey.tmp";
        }
        cache = new KeywordCache(id);
    }

    /**
     * Returns null for an out-of-range index, and for any index before keywords are loaded.
     */
    public String getKeyword(int idx) {
        if (keywords != null && idx >= 0 && idx < keywords.size()) {
            return keywords.get(idx);
        } else {
            return null;
        }
    }

    public int getListSize() {
        if (keywords == null) {
            return 0;
        } else {
            return keywords.size();
        }
    }

    public boolean isRetrieveFailed() {
        return retrieveFailed;
    }

    public boolean isRetrieving() {
        return retrieving;
    }


    /**
     * Only keywords is checked, so calling again before the first result arrives starts another
     * thread.
     */
    public void retrieveData() {
        if (keywords == null) {
            retrieving = true;
            retrieveFailed = false;
            new Thread() {
                @Override
                public void run() {
                    // cacheValidTime is read when the thread runs, not when retrieveData is
                    // called.
                    if (cache.isCacheOutOfDate(cacheValidTime)) {
                        if (!fetchFromNetwork()) {
                            if (!loadFromCache()) {
                                // A failure is posted only when both sources fail. Either success
                                // posts its own message from inside the helper.
                                handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
                            }
                        }
                    } else {
                        if (!loadFromCache()) {
                            if (!fetchFromNetwork()) {
                                handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
                            }
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Affects only retrievals that start after this call.
     */
    public void setCacheValidTime(int cacheValidTime) {
        this.cacheValidTime = cacheValidTime;
    }

    public void setListener(IHotKeywordListener l) {
        listener = l;
    }

    /**
     * Returns false when no data arrives or the XML can't be parsed, and the caller then falls
     * back to the other source.
     */
    private boolean fetchFromNetwork() { // 失败则返回false
        byte[] data = AppDepend.Ins.provideDataManager().getHotKeyword().execute().getData();
        if (data != null) {
            ArrayList<String> HotKeywordList = parseContent(new ByteArrayInputStream(data));
            if (HotKeywordList != null) {
                DDLog.d(TAG, "" + HotKeywordList.size() + " keywords.");
                // Saves the list before posting it, so a later retrieve can serve it from the
                // cache.
                cache.writeCache(HotKeywordList);
                Message msg = handler.obtainMessage(MESSAGE_SUCCESS_RETRIEVE_DATA, HotKeywordList);
                handler.sendMessage(msg);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when the cache file is missing or unreadable.
     */
    private boolean loadFromCache() { // 失败则返回false
        ArrayList<String> cachedList = cache.readCache();
        if (cachedList != null) {
            DDLog.d(TAG, "" + cachedList.size() + " keywords. read from cache.");
            Message msg = handler.obtainMessage(MESSAGE_SUCCESS_RETRIEVE_CACHE, cachedList);
            handler.sendMessage(msg);
            return true;
        }
        return false;
    }

    /**
     * Bound to the main looper, so keywords, the flags and listener callbacks are all changed or
     * called on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SUCCESS_RETRIEVE_CACHE:
                case MESSAGE_SUCCESS_RETRIEVE_DATA:
                    try {
                        // msg.obj is the list that fetchFromNetwork or loadFromCache posted.
                        keywords = (ArrayList<String>) msg.obj;
                    } catch (Exception e) {
                        DDLog.e(TAG, "handleMessage: " + e.getMessage());
                    }
                    retrieving = false;
                    retrieveFailed = false;
                    break;

                case MESSAGE_FAIL_RETRIEVE_DATA:
                    retrieving = false;
                    retrieveFailed = true;
                    break;
                default:
                    break;
            }
            // The listener gets null data and the message code, on success and on failure alike.
            // It has to read results through getKeyword.
            if (listener != null) {
                listener.onDataUpdate(null, msg.what);
            }
        }
    };

    /**
     * Declared static, so it holds no reference to the outer list. It uses the valid time passed
     * in by retrieveData.
     */
    private static class KeywordCache extends MelnodexCache<ArrayList<String>> {
        private final static String TAG = SearchHotwordList.TAG + "$c";

        KeywordCache(String id) {
            super(id);
        }

        @Override
        public boolean onWriteCache(ArrayList<String> data) {
            if (data == null) {
                return false;
            }
            // Example: keywords "a" and "b" become a root element with num="2" and two key
            // elements with txt="a" and txt="b".
            XmlSerializer s = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                s.setOutput(sw);
                s.startDocument("UTF-8", true);
                s.startTag("", "root");
                s.attribute("", "num", String.valueOf(data.size()));

                for (int i = 0; i < data.size(); ++i) {
                    String keyword = data.get(i);
                    s.startTag("", "key");
                    s.attribute("", "txt", keyword);
                    s.endTag("", "key");
                }

                s.endTag("", "root");
                s.endDocument();
                return FileUtil.writeString2SDCardFile(mCachePath + mCacheKey, sw.toString());
            } catch (Exception e) {
                DDLog.e(TAG, "onWriteCache: " + e.getMessage());
            }

            return false;
        }

        @Override
        public ArrayList<String> onReadCache() {
            try {
                // Reads the file back through the shared parser, which uses only the txt
                // attributes and ignores num.
                return SearchHotwordList.parseContent(new FileInputStream(mCachePath + mCacheKey));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Collects the txt attribute of every "key" element under the root, at any depth. Any parse
     * error returns null.
     */
    public static ArrayList<String> parseContent(InputStream is) {
        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            // never resolve external entities
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Document xmldoc = builder.parse(is);
            if (xmldoc == null) {
                return null;
            }
            Element root = xmldoc.getDocumentElement(); // root node
            if (root == null) {
                DDLog.d(TAG, "cannot find root node");
                return null;
            }
            NodeList nodes = root.getElementsByTagName("key");
            if (nodes == null) {
                DDLog.d(TAG, "cannot find node named \"key\"");
                return null;
            }

            // A document without key elements gives an empty list. Callers accept it as a success,
            // so it is cached and delivered.
            ArrayList<String> keywords = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); ++i) {
                Node keyNode = nodes.item(i);
                NamedNodeMap attrs = keyNode.getAttributes();

                String keyword = CommonUtils.getXmlNodeValue(attrs, "txt");

                keywords.add(keyword);
            }

            return keywords;
        } catch (IOException | SAXException | ParserConfigurationException | ArrayIndexOutOfBoundsException | DOMException e) {
            return null;
        }
    }
}
