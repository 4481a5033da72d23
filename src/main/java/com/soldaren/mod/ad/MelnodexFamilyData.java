/*
 * Loads a list of software entries on a background thread, from either a network XML feed or a
 * file cache. The result is published through a Handler, so the list and the status flags change
 * on the Handler's thread. retriveData picks the source order by cache age; fetchFromNetwork and
 * loadFromCache each post their own success message. A failure message is posted only when both
 * sources fail. getSoft and getListSize return null and 0 until a list arrives.
 */
package com.soldaren.mod.ad;

import android.os.Handler;
import android.os.Message;

import com.soldaren.base.bean.MelnodexSoftData;
import com.soldaren.base.log.DDLog;
import com.soldaren.core.observers.IDataObserver;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 多多家族的列表数据。
 */
public class MelnodexFamilyData {
    private final static String logTag = "MelnodexFamilyData";

    /**
     * Stays null until the handler receives a success message; retriveData checks it to decide
     * whether to load at all.
     */
    private ArrayList<MelnodexSoftData> softList;//当前列表的软件列表。

    public static final int MESSAGE_SUCCESS_RETRIVE_DATA = 0;//成功获取完数据
    public static final int MESSAGE_FAIL_RETRIEVE_DATA = 1;//无法获取数据
    public static final int MESSAGE_SUCCESS_RETRIEVE_CACHE = 2;//获取cache数据成功。

    private SoftListCache cache;
    private String fileName;//cache使用的文件名。
    private IDataObserver listener = null;

    private boolean retrieving = false;//是否正在下载中。

    //这个变量是用来防止在上次数据下载失败的情况下，每次使用数据都要重新尝试下载。
    //比如用来在铃声界面显示用的，如果每次上一个下载结果都失败，那在铃声界面会不停的尝试下载，是不能忍受的。
    private boolean retrieveFailed = false;
    /**
     * Created without a Looper argument, so it binds to the thread that constructs this object.
     * All writes to softList, retrieving and retrieveFailed happen there, never on the worker
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DDLog.d(logTag, "Thread ID: " + Thread.currentThread().getName());
            switch (msg.what) {
                case MESSAGE_SUCCESS_RETRIVE_DATA:
                    softList = (ArrayList<MelnodexSoftData>) msg.obj;
                    retrieving = false;
                    retrieveFailed = false;
                    break;

                case MESSAGE_FAIL_RETRIEVE_DATA:
                    retrieving = false;
                    retrieveFailed = true;
                    break;

                case MESSAGE_SUCCESS_RETRIEVE_CACHE:
                    softList = (ArrayList<MelnodexSoftData>) msg.obj;
                    retrieving = false;
                    retrieveFailed = false;
                    break;
            }

            // The listener receives no data, only the message code; the list itself is read
            // through getSoft and getListSize.
            if (listener != null) {
                listener.onDataUpdate(null, msg.what);
            }
        }
    };

    public MelnodexFamilyData(){
        // The default cache name also makes fetchFromNetwork use the family request rather than
        // the ad request.
        this("melnodex_family.tmp");
    }

    public MelnodexFamilyData(String filePath){
        cache = new SoftListCache(filePath);
        fileName = filePath;
    }

    /**
     * Builds one entry per software element anywhere under the root, taking its first child's
     * value as the intro and its name, pic and url attributes. Any parser or I/O exception is
     * swallowed and yields null. A document with no software elements yields an empty list.
     */
    public static ArrayList<MelnodexSoftData> parseContent(InputStream is) {
        try {
            Document doc;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(is);
            if(doc==null)
                return null;
            Element root = doc.getDocumentElement();
            if (root==null)
                return null;
            NodeList nl = root.getElementsByTagName("software");
            if (nl==null) {
                return null;
            }
            ArrayList<MelnodexSoftData> softList = new ArrayList<MelnodexSoftData>();
            for (int i = 0; i < nl.getLength(); i++) {
                DDLog.d(logTag, "soft " + i);
                Node node = nl.item(i);
                NamedNodeMap nnm = node.getAttributes();
                MelnodexSoftData softwareData = new MelnodexSoftData();

                // If the first child is an element rather than text, getNodeValue returns null, so
                // the intro can be null as well as empty.
                Node content = nl.item(i).getFirstChild();
                if (content!=null) {
                    softwareData.mSoftIntro = content.getNodeValue();
                }
                else {
                    softwareData.mSoftIntro = "";
                }
                softwareData.mSoftName = CommonUtils.getXmlNodeValue(nnm, "name");
                softwareData.mPicURL = CommonUtils.getXmlNodeValue(nnm, "pic");
                softwareData.mSoftURL = CommonUtils.getXmlNodeValue(nnm, "url");

                softList.add(softwareData);
           }
           return softList;
        }
        catch (Exception e) {
        }
        return null;
    }
    public void setListener(IDataObserver listener) {
        this.listener = listener;
    }

    public boolean isRetrieving(){
        return retrieving;
    }

    /**
     *  在后台线程获取数据：缓存过期时先从网络获取，否则先读取缓存；结果通过handler通知。
     */
    public void retriveData(){
        // Runs only when nothing is loaded yet, so once a list is in place later calls do nothing
        // and no refresh happens.
        if(softList == null) {
            retrieving = true;
            retrieveFailed = false;

            new Thread(){
                @Override
                public void run() {
                    // With a stale cache, try the network first and fall back to the old cache.
                    // With a fresh cache, read it and go to the network only if reading fails.
                    if(cache.isCacheOutOfDate(24)){
                        if(!fetchFromNetwork()){
                            if(!loadFromCache()){
                                // Reached only when both sources fail, since each successful path
                                // already posted its own message.
                                handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
                            }
                        }
                    }else{
                        if(!loadFromCache()){
                            if(!fetchFromNetwork()){
                                handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
                            }
                        }
                    }
                }
            }.start();
        }
    }

    private  boolean fetchFromNetwork(){
        byte[] result = null;
        // The file name chosen at construction selects the endpoint: the default name fetches the
        // family list, and any other name fetches the ad list.
        if ("melnodex_family.tmp".equals(fileName)) {
            result = HttpRequest.httpGetMelnodexFamily();
        } else {
            result = HttpRequest.httpGetAD();
        }
        if ( result != null )
        {
            ArrayList<MelnodexSoftData> szlist = parseContent(new ByteArrayInputStream(result));
            if ( szlist!=null )
            {
                DDLog.d(logTag, szlist.size() + " softwares in family." );
                // The cache is written before the message is posted, so a later stale-cache run
                // can still fall back to this list.
                cache.writeCache(szlist);
                Message msg = handler.obtainMessage(MESSAGE_SUCCESS_RETRIVE_DATA, szlist);
                handler.sendMessage(msg);
                return true;// 如果网络获取成功，则退出
            }
        }
        return false;
    }

    private boolean loadFromCache(){
        ArrayList<MelnodexSoftData> szlist = cache.readCache();
        if(szlist != null){
            DDLog.d(logTag, szlist.size() + " softwares in family. read from cache." );
            Message msg = handler.obtainMessage(MESSAGE_SUCCESS_RETRIEVE_CACHE, szlist);
            handler.sendMessage(msg);
            return true;
        }

        return false;
    }

    public MelnodexSoftData getSoft(int position){
        // Example: with 3 entries, positions 0 to 2 return items, while -1 or 3 return null
        // instead of throwing.
        if(softList != null && position >= 0 && position < softList.size()){
            return softList.get(position);
        }else {
            return null;
        }
    }

    public int getListSize(){
        if(softList == null){
            return 0;
        }else{
            return softList.size();
        }
    }

    public boolean isRetrieveFailed(){
        return retrieveFailed;
    }
}
