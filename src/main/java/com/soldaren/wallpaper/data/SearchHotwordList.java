/*
 * Loads a list of hot search keywords in the background and hands it to the main thread.
 * retriveData starts a worker thread that tries the network and the on-disk cache, in an order
 * chosen by the cache's age. parseContent turns the XML from either source into strings, and a
 * network result is also written back to the cache through HotKeywordCache. Each outcome is posted
 * as a message to mHandler, which runs on the main looper, stores the list in mData, updates the
 * retrieving and failure flags and notifies the listener. Readers call getListSize and getKeyword
 * after that notification.
 */
package com.soldaren.wallpaper.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.soldaren.wallpaper.utils.log.Logger;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.FileUtils2;
import com.soldaren.wallpaper.utils.DataReporter;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 数据模型，表示热搜关键字列表
 */
public class SearchHotwordList {
    private static final String TAG = SearchHotwordList.class.getSimpleName();

    /**
     * These are the what codes of the messages posted to mHandler and passed on to the listener.
     * The two success codes are handled the same way and differ only in telling the listener
     * whether the list came from the network or the cache.
     */
    public final static int MESSAGE_SUCCESS_RETRIVE_DATA = 0;
    public final static int MESSAGE_FAIL_RETRIEVE_DATA = 1;
    public final static int MESSAGE_SUCCESS_RETRIEVE_CACHE = 2;

    private HotKeywordCache mCache;
    /**
     * Set only on the main thread by mHandler; while it is null, retriveData may start a load and
     * the getters report an empty list.
     */
    private ArrayList<String> mData;
    private IHotKeywordListener mListener = null;
    /**
     * mRetrieving is raised by retriveData and lowered by mHandler on any result; mFailRetrieve is
     * set only when both the network and the cache have failed.
     */
    private boolean mRetrieving    = false;
    private boolean mFailRetrieve = false;
    /**
     * Passed to isCacheOutOfDate; 2 * 60 gives a default of 120 minutes.
     */
    private int mCacheMinutes = 2 * 60;

    public SearchHotwordList(String cachekey) {
        // A null or empty key falls back to a fixed file name, so the cache always has a file to
        // use.
        if(null == cachekey || 0 == cachekey.length())
            cachekey = "hotkey.tmp";
        mCache = new HotKeywordCache(cachekey);
    }

    public void setListener(IHotKeywordListener listener){
        mListener = listener;
    }

    /**
     * Reads every key element under the root at any depth and collects its txt attribute in
     * document order; the root's name and its num attribute are ignored. For example, <root
     * num="2"><key txt="a"/><key txt="b"/></root> gives [a, b], and a document with no key
     * elements gives an empty list rather than null.
     */
    public static ArrayList<String> parseContent(InputStream inputStream) {
        ArrayList<String> dataArray = null;
        try {
            DocumentBuilderFactory factory  = DocumentBuilderFactory.newInstance();
            DocumentBuilder        builder  = factory.newDocumentBuilder();
            Document               document = builder.parse(inputStream);
            if(null != document) {
                Element xmlRoot = document.getDocumentElement();
                if( null == xmlRoot ){
                    Logger.debug(TAG, "cannot find root node");
                    return null;
                }
                NodeList keyList = xmlRoot.getElementsByTagName("key");
                if(null == keyList){
                    Logger.debug(TAG, "cannot find node named \"key\"");
                    return null;
                }
                ArrayList<String> keywords = new ArrayList<>();
                for(int i = 0; i  < keyList.getLength(); i++){
                    NamedNodeMap attrs = keyList.item(i).getAttributes();
                    String txt = AppUtils.getAttributeValue(attrs, "txt");
                    keywords.add(txt);
                }
                dataArray = keywords;
            }
        } catch (IOException e) {
        } catch (SAXException e) {
        } catch (ParserConfigurationException e) {
        } catch (ArrayIndexOutOfBoundsException e){
        } catch (DOMException e){
        }
        // a parse failure leaves the result null
        return dataArray;
    }

    private boolean retrieveFromNetwork(){
        boolean result = false;
        // A null from DataReporter counts as a network failure and leaves the caller to try the
        // cache.
        byte[] netString = DataReporter.getHotKeywords();
        if(null != netString) {
            ArrayList<String> dataList = parseContent(new ByteArrayInputStream(netString));
            if(null != dataList){
                Logger.debug(TAG, dataList.size() + " keywords.");
                result = true;
                // The cache is written before the message is posted, so a later load within the
                // valid time can be served from disk.
                mCache.writeCache(dataList);
                Message message = mHandler.obtainMessage(MESSAGE_SUCCESS_RETRIVE_DATA, dataList);
                mHandler.sendMessage(message);
            }
        }
        return result;
    }

    private boolean retrieveFromCache(){
        // read cache
        boolean result = false;
        // A missing or unparsable cache file yields null, which counts as a failure here.
        ArrayList<String> dataList = mCache.readCache();
        if(null != dataList){
            Logger.debug(TAG, dataList.size() + " keywords. read from cache.");
            Message message = mHandler.obtainMessage(MESSAGE_SUCCESS_RETRIEVE_CACHE, dataList);
            mHandler.sendMessage(message);
            result = true;
        }
        return result;
    }

    // 在retrieveData之前调用
    public void setCacheValidTime(int minutes){
        mCacheMinutes = minutes;
    }

    /**
     * The guard checks mData, which is filled only when mHandler receives a result, so calls made
     * while a load is still running also start a thread.
     */
    public void retriveData(){
        if(null == mData){
            mRetrieving = true;
            mFailRetrieve = false;
            Thread retrieveThread = new Thread(){
                @Override
                public void run() {
                    // When the cache is stale, the network is tried first and the old cache is the
                    // fallback. When it is fresh, the cache is tried first and the network only if
                    // reading fails. The failure message is sent only when both fail.
                    if(mCache.isCacheOutOfDate(mCacheMinutes)){
                        if(!retrieveFromNetwork() && !retrieveFromCache()){
                            mHandler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
                        }
                    }
                    else {
                        if(!retrieveFromCache() && !retrieveFromNetwork()){
                            mHandler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
                        }
                    }
                }
            };
            retrieveThread.start();
        }
    }

    public int getListSize(){
        return (null == mData) ? 0 : mData.size();
    }

    /**
     * Returns null for an index outside 0..size-1 or before any list has arrived.
     */
    public String getKeyword(int index){
        String result = null;
        if(null != mData && index >= 0 && index < mData.size())
            result = mData.get(index);
        return result;
    }

    public boolean isRetrieving(){
        return mRetrieving;
    }
    public boolean isRetrieveFailed(){
        return mFailRetrieve;
    }

    /**
     * Stores the keyword list as an XML file at mCachePath + mCacheKey, in the same key/txt shape
     * that parseContent reads, so the network and cache paths share one parser.
     */
    private static class HotKeywordCache extends MelnodexCache<ArrayList<String>> {

        private static final String TAG = HotKeywordCache.class.getSimpleName();

        @Override
        public boolean onWriteCache(ArrayList<String> data) {

            boolean result = false;
            if(null == data)
                return result;

            XmlSerializer serializer = Xml.newSerializer();
            StringWriter stringWriter = new StringWriter();
            try {
                serializer.setOutput(stringWriter);
                serializer.startDocument("UTF-8", true);
                serializer.startTag("", "root");
                // num records the count, but parseContent does not read it back.
                serializer.attribute("", "num", String.valueOf(data.size()));
                for(int i = 0; i < data.size(); i++){
                    String keyword = data.get(i);
                    serializer.startTag("", "key");
                    serializer.attribute("", "txt", keyword);
                    serializer.endTag("", "key");
                }
                serializer.endTag("", "root");
                serializer.endDocument();

                // Any serializer or write exception is logged and reported as false.
                result = FileUtils2.writeStringToFile(mCachePath + mCacheKey, stringWriter.toString());
            } catch (Exception e) {
                Logger.error(TAG, "onWriteCache: " + e.getMessage());
            }
            return  result;
        }

        @Override
        public ArrayList<String> onReadCache() {
            ArrayList<String> data = null;
            try {
                // A missing file is logged and gives null; other parse failures also end as null
                // inside parseContent.
                data = parseContent(new FileInputStream(mCachePath + mCacheKey));
            } catch (FileNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            }
            return  data;
        }

        HotKeywordCache(String cachefile){
            super(cachefile);
        }
    }

    /**
     * Built on the main looper, so mData, the flags and the listener callback are all handled on
     * the main thread, whatever thread posted the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg){
            switch (msg.what){
                case MESSAGE_SUCCESS_RETRIVE_DATA:
                case MESSAGE_SUCCESS_RETRIEVE_CACHE:
                    try {
                        // The unchecked cast relies on both success paths posting an
                        // ArrayList<String> as obj.
                        mData = (ArrayList<String>) msg.obj;
                    } catch (Exception e){
                        Logger.error(TAG, "handleMessage: " + e.getMessage());
                    }
                    mRetrieving   = false;
                    mFailRetrieve = false;
                    break;
                case MESSAGE_FAIL_RETRIEVE_DATA:
                    mRetrieving   = false;
                    mFailRetrieve = true;
                    break;
            }
            if(null != mListener){
                // The listener receives no data, only the what code, and reads the list through
                // getListSize and getKeyword; it is called for every message, failures included.
                mListener.onDataUpdate(null, msg.what);
            }
        }
    };

}
