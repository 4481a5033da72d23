/*
 * Keeps one pageable list of image, album and video items for a list id, fetches its pages as XML
 * from the data manager, parses them into typed items, and mirrors them to an XML cache file. The
 * cache file is named from the list's id, sort type, resource type and label. The base list calls
 * getListContent to fetch a page and parseContent to turn the bytes into items. The inner cache
 * reads its file back through the same parseContent, so the tag and attribute names it writes must
 * stay in step with the ones the parser reads. When registered, the list listens on the event bus
 * for praise, diss, comment and detail-refresh events, changes the matching item in mData in
 * place, and rewrites the whole cache after each change.
 */
package com.soldaren.wallpaper.list;

import android.os.Bundle;
import android.util.Xml;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.AlbumData;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.StringUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Items are held as BaseData and told apart by runtime type (WallpaperData, AlbumData, VideoData)
 * in every parse, write and update path. The parser drops a child element with any other tag, and
 * the cache writer skips an item of any other type.
 */
public class WallpaperList extends MelnodexList<BaseData> implements Observer {
    private final static String TAG = "WallpaperList";

    /**
     * The sort type is sent with every page request and is part of the cache key. SORT_NO_USE is
     * the field default that stays in place when a constructor gets null.
     */
    public enum ESortType {
        SORT_NO_USE, // 没用到sort类型
        SORT_BY_HOT, // 按热度排序
        SORT_BY_NEW, // 按时间排序
    }

    /**
     * The resource type is sent with every page request and is part of the cache key. RES_IMAGE is
     * the field default that stays in place when a constructor gets null.
     */
    public enum EResType {
        RES_IMAGE,
        RES_VIDEO,
        RES_MIXED // 混合内容，同时
    }


    /**
     * Takes no list id and passes -1 to the base. It sets no label, builds no WallpaperListCache
     * and registers for no events, so label keeps its null initializer.
     */
    protected WallpaperList() {
        super(-1);
    }

    /**
     * Passes nulls so every default applies: SORT_NO_USE, RES_IMAGE, an empty label, and events
     * registered. For example, id 7 gives the cache key 7_stSORT_NO_USE_rtRES_IMAGE.list.tmp.
     */
    public WallpaperList(int listId) {
        this(listId, null, null, null);
    }

    /**
     * Always uses RES_IMAGE and no label. It then replaces the cache the delegated constructor
     * built with one named only by id and sort type; for example, id 7 with SORT_BY_HOT uses
     * 7.list.SORT_BY_HOT instead of the .list.tmp name.
     */
    public WallpaperList(int listId, ESortType sortType) {
        this(listId, sortType, EResType.RES_IMAGE, null);
        this.sortType = sortType;
        // 此构造使用单独的缓存文件名
        mCache = new WallpaperListCache(listId + ".list." + this.sortType.toString());
    }

    public WallpaperList(int listId, ESortType sortType, EResType resType) {
        this(listId, sortType, resType, null);
    }

    /**
     * Delegates with true, so lists built through this constructor always receive the praise,
     * diss, comment and detail events.
     */
    public WallpaperList(int listId, ESortType sortType, EResType resType, String label) {
        this(listId, sortType, resType, label, true);
    }

    /**
     * Field initializers run right after super(listId), so the sortType and resType defaults are
     * already set when the null checks below leave them untouched.
     */
    public WallpaperList(int listId, ESortType sortType, EResType resType, String label, boolean isNeedRegisterObservable) {
       super(listId);
        if (sortType != null) {
           this.sortType = sortType;
        }

        if (resType != null) {
            this.resType = resType;
        }
        if (label != null) {
            this.label = label;
        } else {
            this.label = "";
        }

        // The cache file name is built from every value that shapes the list, so lists that differ
        // in any of them never share a file. For example, id 3, SORT_BY_NEW, RES_VIDEO and label
        // cats give 3_stSORT_BY_NEW_rtRES_VIDEO_lbcats.list.tmp.
        String cacheKey = listId+ "_st" + this.sortType.toString() + "_rt" + this.resType.toString();
        // An empty label adds no _lb part, so a null label and an empty label share one file.
        if (!this.label.isEmpty()) {
            cacheKey += "_lb" + label;
        }
        cacheKey += ".list.tmp";

        mCache = new WallpaperListCache(cacheKey);
        // Without registration, update is never reached through these events and the counts change
        // only when the list is reloaded. All eight names are registered with the same arguments,
        // and update tells them apart by name.
        if(isNeedRegisterObservable) {
            EventManager.getInstance().registerEvent("event_pic_addpraisenum", 4, this);
            EventManager.getInstance().registerEvent("event_pic_adddissnum", 4, this);
            EventManager.getInstance().registerEvent("event_video_addpraisenum", 4, this);
            EventManager.getInstance().registerEvent("event_video_adddissnum", 4, this);
            EventManager.getInstance().registerEvent("event_album_addpraisenum", 4, this);
            EventManager.getInstance().registerEvent("event_album_adddissnum", 4, this);
            EventManager.getInstance().registerEvent("event_comment_add", 4, this);
            EventManager.getInstance().registerEvent("event_update_res_detail", 4, this);
        }
    }

    /**
     * Parses one XML page, either a server response or this list's own cache file, into a
     * MyArrayList. Any exception is logged and turns into null, and so does each null check, so
     * callers must treat null as a failed parse, not as an empty page.
     */
    @Override
    protected MyArrayList<BaseData> parseContent(InputStream is) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            if (dbf == null) {
                return null;
            }

            DocumentBuilder db = dbf.newDocumentBuilder();
            if (db == null) {
                return null;
            }
            // db.parse reads the whole stream into a DOM tree before any item is built, so a
            // truncated or malformed document fails the whole page.
            Document doc = db.parse(is);
            if (doc == null) {
                return null;
            }

            Element rootElement = doc.getDocumentElement();
            if (rootElement == null) {
                return null;
            }

            // 获得hasmore
            String hasmore = rootElement.getAttribute("hasmore");
            boolean more;
            // DOM getAttribute returns an empty string for a missing attribute, so a missing
            // hasmore reads as false and a missing baseurl as empty.
            more = hasmore.equalsIgnoreCase("true");

            // 获得结点基地址
            String baseUrl = rootElement.getAttribute("baseurl");
            // getChildNodes also returns the whitespace text nodes between elements. Their names
            // match none of the tags below, so they add nothing.
            NodeList nodeList = rootElement.getChildNodes();

            if (nodeList == null) {
                return null;
            }

            MyArrayList<BaseData> dataList = new MyArrayList<BaseData>();

            // Children are read in document order, so the list keeps the order of the XML. Tag
            // names compare case-insensitively.
            for (int i = 0; i < nodeList.getLength(); i++) {
                String strNodeName = nodeList.item(i).getNodeName();
                NamedNodeMap nodeMap = nodeList.item(i).getAttributes();
                String strNodeText = nodeList.item(i).getTextContent();
                // Each missing or unreadable numeric attribute falls back to 0 through
                // convertToInt, and each missing boolean falls back to false.
                if ("img".equalsIgnoreCase(strNodeName)) { // 图片类型资源
                    WallpaperData data = new WallpaperData();
                    data.setName(CommonUtils.getXmlNodeValue(nodeMap, "name"));
                    data.setAuthor(CommonUtils.getXmlNodeValue(nodeMap, "author"));
                    data.downnum = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "downnum"), 0);
                    data.setDataid(ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "id"), 0));
                    data.setUploader(CommonUtils.getXmlNodeValue(nodeMap, "uploader"));
                    // convertToFullUrl combines each link with baseurl. The cache writer stores
                    // the result under the same attribute names, together with the same baseurl,
                    // so a cached list is read back through this same path.
                    data.thumblink = ConvertUtil.convertToFullUrl(baseUrl, CommonUtils.getXmlNodeValue(nodeMap, "thumblink"));
                    data.url = ConvertUtil.convertToFullUrl(baseUrl, CommonUtils.getXmlNodeValue(nodeMap, "link"));
                    data.isnew = ConvertUtil.convertToBoolean(CommonUtils.getXmlNodeValue(nodeMap, "isnew"), false);
                    data.localPath = ConvertUtil.convertToString(CommonUtils.getXmlNodeValue(nodeMap, "localPath"), "");
                    data.width = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "width"), 0);
                    data.height = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "height"), 0);
                    data.size_in_byte = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "size_in_byte"), 0);
                    data.tag_words = ConvertUtil.convertToString(CommonUtils.getXmlNodeValue(nodeMap, "tag_words"), "");
                    data.category = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "category"), 0);
                    data.isuse = ConvertUtil.convertToBoolean(CommonUtils.getXmlNodeValue(nodeMap, "isuse"), false);
                    // The upnum attribute feeds praisenum and sharenum feeds share_count. These
                    // are the names the cache writer uses for image items, so the counts survive a
                    // cache round trip.
                    data.share_count = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "sharenum"), 0);
                    data.praisenum = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "upnum"), 0);
                    data.dissnum = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "dissnum"), 0);
                    data.commentnum = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "commentnum"), 0);
                    data.user_pic_url = ConvertUtil.convertToString(CommonUtils.getXmlNodeValue(nodeMap, "upic"), "");
                    data.uname = ConvertUtil.convertToString(CommonUtils.getXmlNodeValue(nodeMap, "uname"), "");
                    data.suid = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "suid"), 0);
                    data.is_followee = ConvertUtil.convertToBoolean(CommonUtils.getXmlNodeValue(nodeMap, "is_followee"), false);
                    dataList.add(data);
                } else if ("album".equalsIgnoreCase(strNodeName)) { // 专辑类型资源
                    AlbumData data = new AlbumData();
                    data.setName(CommonUtils.getXmlNodeValue(nodeMap, "name"));
                    data.setAuthor(CommonUtils.getXmlNodeValue(nodeMap, "author"));
                    data.user_pic_url = ConvertUtil.convertToString(CommonUtils.getXmlNodeValue(nodeMap, "upic"), "");
                    data.uname = ConvertUtil.convertToString(CommonUtils.getXmlNodeValue(nodeMap, "uname"), "");
                    data.suid = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "suid"), 0);
                    data.setUploader(CommonUtils.getXmlNodeValue(nodeMap, "uploader"));
                    data.setDataid(ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "id"), 0));
                    data.count = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "count"), 0);
                    data.view = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "view"), 0);
                    data.share = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "share"), 0);
                    data.collect = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "collect"), 0);
                    data.praise = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "praise"), 0);
                    data.date = CommonUtils.getXmlNodeValue(nodeMap, "date");
                    data.thumblink1 = ConvertUtil.convertToFullUrl(baseUrl, CommonUtils.getXmlNodeValue(nodeMap, "thumb1"));
                    data.thumblink2 = ConvertUtil.convertToFullUrl(baseUrl, CommonUtils.getXmlNodeValue(nodeMap, "thumb2"));
                    data.thumblink3 = ConvertUtil.convertToFullUrl(baseUrl, CommonUtils.getXmlNodeValue(nodeMap, "thumb3"));
                    data.thumblink4 = ConvertUtil.convertToFullUrl(baseUrl, CommonUtils.getXmlNodeValue(nodeMap, "thumb4"));
                    data.thumblink5 = ConvertUtil.convertToFullUrl(baseUrl, CommonUtils.getXmlNodeValue(nodeMap, "thumb5"));
                    data.thumblink6 = ConvertUtil.convertToFullUrl(baseUrl, CommonUtils.getXmlNodeValue(nodeMap, "thumb6"));
                    data.thumblink7 = ConvertUtil.convertToFullUrl(baseUrl, CommonUtils.getXmlNodeValue(nodeMap, "thumb7"));
                    data.thumblink8 = ConvertUtil.convertToFullUrl(baseUrl, CommonUtils.getXmlNodeValue(nodeMap, "thumb8"));
                    data.thumblink9 = ConvertUtil.convertToFullUrl(baseUrl, CommonUtils.getXmlNodeValue(nodeMap, "thumb9"));
                    data.thumblink10 = ConvertUtil.convertToFullUrl(baseUrl, CommonUtils.getXmlNodeValue(nodeMap, "thumb10"));
                    data.thumblink11 = ConvertUtil.convertToFullUrl(baseUrl, CommonUtils.getXmlNodeValue(nodeMap, "thumb11"));
                    data.thumblink12 = ConvertUtil.convertToFullUrl(baseUrl, CommonUtils.getXmlNodeValue(nodeMap, "thumb12"));
                    // Unlike every other field, an album's intro is the element's text. The cache
                    // writer stores it as a CDATA section so it comes back the same way.
                    data.intro = strNodeText;
                    dataList.add(data);
                } else if ("uservideo".equalsIgnoreCase(strNodeName)) {
                    VideoData data = new VideoData();
                    data.setName(CommonUtils.getXmlNodeValue(nodeMap, "name"));
                    data.setAuthor(CommonUtils.getXmlNodeValue(nodeMap, "author"));
                    // A failing setUploader is only logged, so the rest of the video item is still
                    // filled in and added.
                    try {
                        data.setUploader(CommonUtils.getXmlNodeValue(nodeMap, "uploader"));
                    } catch (Exception e) {
                        DDLog.e(TAG, "parseContent: " + e.getMessage());
                    }
                    data.setDataid(ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "id"), 0));
                    data.url = CommonUtils.getXmlNodeValue(nodeMap, "url");
                    if (!data.url.startsWith("http://") && !data.url.startsWith("https://") && !StringUtils.isEmpty(data.url)) {
                        data.url = baseUrl + data.url;
                    }
                    data.preview_url = CommonUtils.getXmlNodeValue(nodeMap, "preview_url");
                    if (!data.preview_url.startsWith("http://") && !data.preview_url.startsWith("https://") && !StringUtils.isEmpty(data.preview_url)) {
                        data.preview_url = baseUrl + data.preview_url;
                    }
                    data.thumb_url = CommonUtils.getXmlNodeValue(nodeMap, "thumb");
                    if (!data.thumb_url.startsWith("http://") && !data.thumb_url.startsWith("https://") && !StringUtils.isEmpty(data.thumb_url)) {
                        data.thumb_url = baseUrl + data.thumb_url;
                    }
                    data.webp_url = CommonUtils.getXmlNodeValue(nodeMap, "webp");
                    if (!data.webp_url.startsWith("http://") && !data.webp_url.startsWith("https://") && !StringUtils.isEmpty(data.webp_url)) {
                        data.webp_url = baseUrl + data.webp_url;
                    }
                    // has_sound defaults to true when absent, while the other booleans here
                    // default to false.
                    data.has_sound = ConvertUtil.convertToBoolean(CommonUtils.getXmlNodeValue(nodeMap, "has_sound"), true);
                    // For videos isnew is an int, while for images it is a boolean.
                    data.isnew = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "isnew"), 0);
                    data.intro = ConvertUtil.convertToString(CommonUtils.getXmlNodeValue(nodeMap, "intro"), "");
                    data.size_in_byte = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "size"), 0);
                    data.category = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "cate"), 0);
                    data.view_count = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "viewnum"), 0);
                    data.set_count = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "setnum"), 0);
                    // Video counts come from the praise and diss attributes, not from the upnum
                    // and dissnum used for images. The cache writer keeps these names per type.
                    data.praisenum = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "praise"), 0);
                    data.upload_date = ConvertUtil.convertToString(CommonUtils.getXmlNodeValue(nodeMap, "date"), "");
                    data.user_token = ConvertUtil.convertToString(CommonUtils.getXmlNodeValue(nodeMap, "utoken"), "");
                    data.user_id = ConvertUtil.convertToString(CommonUtils.getXmlNodeValue(nodeMap, "uid"), "");
                    data.duration = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "duration"), 0);
                    data.from = ConvertUtil.convertToString(CommonUtils.getXmlNodeValue(nodeMap, "from"), "");
                    data.downnum = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "downnum"), 0);
                    data.sharenum = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "sharenum"), 0);
                    data.path = ConvertUtil.convertToString(CommonUtils.getXmlNodeValue(nodeMap, "path"), "");
                    data.user_pic_url = ConvertUtil.convertToString(CommonUtils.getXmlNodeValue(nodeMap, "upic"), "");
                    data.uname = ConvertUtil.convertToString(CommonUtils.getXmlNodeValue(nodeMap, "uname"), "");
                    data.suid = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "suid"), 0);
                    data.commentnum = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "commentnum"), 0);
                    data.dissnum = ConvertUtil.convertToInt(CommonUtils.getXmlNodeValue(nodeMap, "diss"), 0);
                    data.is_followee = ConvertUtil.convertToBoolean(CommonUtils.getXmlNodeValue(nodeMap, "is_followee"), false);
                    dataList.add(data);
                }
            }

            // hasMore and baseURL are stored on the list itself, so the cache writer can put them
            // back on the root element.
            dataList.hasMore = more;
            dataList.baseURL = baseUrl;

            return dataList;
        } catch (Exception e) {
            DDLog.e(TAG, "parseContent:" + e.getMessage());
        }
        return null;
    }

    /**
     * A null constructor argument leaves these defaults in place.
     */
    private ESortType sortType = ESortType.SORT_NO_USE;
    private EResType resType = EResType.RES_IMAGE;
    /**
     * The public constructors turn a null label into an empty string; only the protected
     * constructor leaves it null.
     */
    private String label = null;

    public ESortType getSortType() {
        return sortType;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns the raw bytes of one page and works out the page index from how many items are
     * already loaded. With 40 items and a page size of 20 the next request asks for page 2; 45
     * items also give page 2 because integer division truncates.
     */
    @Override
    protected byte[] getListContent(boolean reload) {
        int curIndex = 0;

        // A reload, or a list with no data yet, always asks for page 0.
        if (mData != null && !reload) {
            curIndex = mData.size() / mPageSize;
        }

        // The request carries the same id, sort type, resource type and label that name the cache
        // file, so cached and fetched pages describe the same list. Its data is returned unchanged
        // for the base list to parse.
        return AppDepend.Ins.provideDataManager().getWallpaperList(mID, sortType, curIndex, mPageSize, resType, label).execute().getData();
    }

    /**
     * 更新点赞和踩
     */
    @Override
    public void update(Observable o, EventInfo arg) {
        // Each event must carry a bundle. Its key_list_id must equal this list's id; events for
        // other lists, or with no id (read as -1), are ignored, so a list acts only on events
        // meant for it.
        Bundle bundle = arg.getBundle();
        if (bundle == null) {
            return;
        }

        // 判断id是否一致
        int id = bundle.getInt("key_list_id", -1);
        if (id != this.mID) {
            return;
        }

        // Praise events for images, videos and albums share one handler, as do diss events. The
        // handler finds the item by key_praiseanddiss_id alone, whatever type the event name says.
        if (arg.getEventName().equalsIgnoreCase("event_pic_addpraisenum")
                || arg.getEventName().equalsIgnoreCase("event_video_addpraisenum")
                || arg.getEventName().equalsIgnoreCase("event_album_addpraisenum")) {
            addPraiseNum(bundle.getInt("key_praiseanddiss_id", -1));
        } else if (arg.getEventName().equalsIgnoreCase("event_pic_adddissnum")
                || arg.getEventName().equalsIgnoreCase("event_video_adddissnum")
                || arg.getEventName().equalsIgnoreCase("event_album_adddissnum")) {
            addDissNum(bundle.getInt("key_praiseanddiss_id", -1));
        } else if (arg.getEventName().equalsIgnoreCase("event_comment_add")) {
            // Only picture and video comments are counted. Other comment types, or a missing type,
            // change nothing.
            String comment_type = bundle.getString("key_comment_type");

            if (comment_type != null && (comment_type.equalsIgnoreCase(CommentList.COMMENT_TYPE.PIC.name())
                    || comment_type.equalsIgnoreCase(CommentList.COMMENT_TYPE.VIDEO.name()))) {
                addComment(bundle.getInt("key_comment_id", -1), (CommentData) bundle.getParcelable("key_comment_preview_data"));
            }
        } else if (arg.getEventName().equalsIgnoreCase("event_update_res_detail")) { // 当详情页面的信息返回后，需要更新原资源列表的部分信息

            // Unlike the case-insensitive check for comments, this string must be an exact enum
            // constant name, because valueOf is case-sensitive and throws for an unknown name.
            String comment_type = bundle.getString("key_comment_type", null);
            if (comment_type == null) {
                return;
            }
            CommentList.COMMENT_TYPE type = CommentList.COMMENT_TYPE.valueOf(comment_type);
            if (type != CommentList.COMMENT_TYPE.PIC && type != CommentList.COMMENT_TYPE.VIDEO) {
                return;
            }

            // The MediaData from the detail page carries absolute counts, which updateCounts
            // copies over the list item's own counts.
            MediaData mediaData = (MediaData) bundle.getParcelable("key_data");

            if (mediaData == null) {
                return;
            }
            updateCounts(mediaData);
        }
    }

    /**
     * 列表数据结构的缓存，以XML格式写缓存和读缓存
     */
    class WallpaperListCache extends MelnodexCache<MyArrayList<BaseData>> {
        /**
         * The key is used as the file name under mCachePath for both writing and reading.
         */
        WallpaperListCache(String cacheKey) {
            super(cacheKey);
        }

        /**
         * 缓存WallpaperList对象到文件
         */
        @Override
        protected boolean onWriteCache(MyArrayList<BaseData> arrayList) {
            // Serializes the list in the format parseContent reads: a list root with num, hasmore
            // and baseurl, then one img, album or uservideo element per item (parseContent ignores
            // num). A null list returns false and leaves the file untouched.
            if (arrayList == null) {
                return false;
            }

            boolean successFlag;
            // write all the data items
            XmlSerializer xs = Xml.newSerializer();
            // The document is built in memory and written to the file in one call, so a serializer
            // exception leaves the previous file unchanged and returns false.
            StringWriter xmlWriter = new StringWriter();

            try {
                xs.setOutput(xmlWriter);
                xs.startDocument("UTF-8", true);
                xs.startTag("", "list");
                xs.attribute("", "num", ConvertUtil.convertToString(arrayList.size(), ""));
                xs.attribute("", "hasmore", ConvertUtil.convertToString(arrayList.hasMore, ""));
                xs.attribute("", "baseurl", arrayList.baseURL == null ? "" : arrayList.baseURL);

                for (int i = 0; i < arrayList.size(); i++) {
                    // Each branch writes the tag name that parseContent maps back to the same
                    // type, so the types survive the round trip.
                    if (arrayList.get(i) instanceof WallpaperData) {
                        WallpaperData data = (WallpaperData) arrayList.get(i);
                        xs.startTag("", "img");
                        // Name, author and uploader are each wrapped, so an exception while adding
                        // one of them is logged with the item's position and the writer goes on
                        // with the rest of the element.
                        try {
                            xs.attribute("", "name", ConvertUtil.convertToString(data.getName(), ""));
                        } catch (Exception e) {
                            DDLog.e(TAG, "出现非法字符！ position = " + i + "  name = " + ConvertUtil.convertToString(data.getName(), ""));
                        }
                        try {
                            xs.attribute("", "author", ConvertUtil.convertToString(data.getAuthor(), ""));
                        } catch (Exception e) {
                            DDLog.e(TAG, "出现非法字符！ position = " + i + "  author = " + ConvertUtil.convertToString(data.getAuthor(), ""));
                        }
                        xs.attribute("", "id", ConvertUtil.convertToString(data.getDataid(), ""));
                        xs.attribute("", "thumblink", data.thumblink);
                        xs.attribute("", "downnum", ConvertUtil.convertToString(data.downnum == 0 ? ((int) (Math.random() * 901) + 100) : data.downnum, ""));
                        xs.attribute("", "sharenum", ConvertUtil.convertToString(data.share_count, ""));
                        xs.attribute("", "upnum", ConvertUtil.convertToString(data.praisenum, ""));
                        xs.attribute("", "dissnum", ConvertUtil.convertToString(data.dissnum, ""));
                        xs.attribute("", "commentnum", ConvertUtil.convertToString(data.commentnum, ""));
                        xs.attribute("", "link", ConvertUtil.convertToString(data.url, ""));
                        try {
                            xs.attribute("", "uploader", data.getUploader());
                        } catch (Exception e) {
                            DDLog.e(TAG, "出现非法字符！ position = " + i + "  uploader = " + data.getUploader());
                        }
                        xs.attribute("", "isnew", ConvertUtil.convertToString(data.isnew, ""));
                        xs.attribute("", "localPath", ConvertUtil.convertToString(data.localPath, ""));
                        xs.attribute("", "width", ConvertUtil.convertToString(data.width, ""));
                        xs.attribute("", "height", ConvertUtil.convertToString(data.height, ""));
                        xs.attribute("", "size_in_byte", ConvertUtil.convertToString(data.size_in_byte, ""));
                        xs.attribute("", "tag_words", ConvertUtil.convertToString(data.tag_words, ""));
                        xs.attribute("", "category", ConvertUtil.convertToString(data.category, ""));
                        xs.attribute("", "isuse", ConvertUtil.convertToString(data.isuse, ""));
                        xs.attribute("", "upic", ConvertUtil.convertToString(data.user_pic_url, ""));
                        xs.attribute("", "uname", ConvertUtil.convertToString(data.uname, ""));
                        xs.attribute("", "suid", ConvertUtil.convertToString(data.suid, ""));
                        xs.attribute("", "is_followee", ConvertUtil.convertToString(data.is_followee, ""));

                        xs.endTag("", "img");
                    } else if (arrayList.get(i) instanceof AlbumData) {
                        AlbumData data = (AlbumData) arrayList.get(i);
                        xs.startTag("", "album");

                        xs.attribute("", "name", ConvertUtil.convertToString(data.getName(), ""));
                        xs.attribute("", "author", ConvertUtil.convertToString(data.getAuthor(), ""));
                        xs.attribute("", "id", ConvertUtil.convertToString(data.getDataid(), ""));
                        xs.attribute("", "date", ConvertUtil.convertToString(data.date, ""));
                        xs.attribute("", "count", ConvertUtil.convertToString(data.count, ""));
                        xs.attribute("", "view", ConvertUtil.convertToString(data.view, ""));
                        xs.attribute("", "share", ConvertUtil.convertToString(data.share, ""));
                        xs.attribute("", "collect", ConvertUtil.convertToString(data.collect, ""));
                        xs.attribute("", "praise", ConvertUtil.convertToString(data.praise, ""));
                        xs.attribute("", "upic", ConvertUtil.convertToString(data.user_pic_url, ""));
                        xs.attribute("", "uname", ConvertUtil.convertToString(data.uname, ""));
                        xs.attribute("", "suid", ConvertUtil.convertToString(data.suid, ""));

                        xs.attribute("", "thumb1", ConvertUtil.convertToString(data.thumblink1, ""));
                        xs.attribute("", "thumb2", ConvertUtil.convertToString(data.thumblink2, ""));
                        xs.attribute("", "thumb3", ConvertUtil.convertToString(data.thumblink3, ""));
                        xs.attribute("", "thumb4", ConvertUtil.convertToString(data.thumblink4, ""));
                        xs.attribute("", "thumb5", ConvertUtil.convertToString(data.thumblink5, ""));
                        xs.attribute("", "thumb6", ConvertUtil.convertToString(data.thumblink6, ""));
                        xs.attribute("", "thumb7", ConvertUtil.convertToString(data.thumblink7, ""));
                        xs.attribute("", "thumb8", ConvertUtil.convertToString(data.thumblink8, ""));
                        xs.attribute("", "thumb9", ConvertUtil.convertToString(data.thumblink9, ""));
                        xs.attribute("", "thumb10", ConvertUtil.convertToString(data.thumblink10, ""));
                        xs.attribute("", "thumb11", ConvertUtil.convertToString(data.thumblink11, ""));
                        xs.attribute("", "thumb12", ConvertUtil.convertToString(data.thumblink12, ""));
                        try {
                            xs.attribute("", "uploader", data.getUploader());
                        } catch (Exception e) {
                            DDLog.e(TAG, "writeCache: " + e.getMessage());
                        }

                        // The album intro is written as element text in a CDATA section, which
                        // parseContent reads back with getTextContent.
                        xs.cdsect(data.intro);
                        xs.endTag("", "album");
                    } else if (arrayList.get(i) instanceof VideoData) {
                        VideoData data = (VideoData) arrayList.get(i);
                        xs.startTag("", "uservideo");

                        xs.attribute("", "name", ConvertUtil.convertToString(data.getName(), ""));
                        xs.attribute("", "author", ConvertUtil.convertToString(data.getAuthor(), ""));
                        try {
                            xs.attribute("", "uploader", ConvertUtil.convertToString(data.getUploader(), ""));
                        } catch (Exception e) {
                            DDLog.e(TAG, "writeCache: " + e.getMessage());
                        }
                        xs.attribute("", "id", ConvertUtil.convertToString(data.getDataid(), ""));
                        xs.attribute("", "url", ConvertUtil.convertToString(data.url, ""));
                        xs.attribute("", "preview_url", ConvertUtil.convertToString(data.preview_url, ""));
                        xs.attribute("", "thumb", ConvertUtil.convertToString(data.thumb_url, ""));
                        xs.attribute("", "webp", ConvertUtil.convertToString(data.webp_url, ""));
                        xs.attribute("", "isnew", ConvertUtil.convertToString(data.isnew, ""));
                        xs.attribute("", "has_sound", ConvertUtil.convertToString(data.has_sound, ""));
                        xs.attribute("", "intro", ConvertUtil.convertToString(data.intro, ""));
                        xs.attribute("", "size", ConvertUtil.convertToString(data.size_in_byte, ""));
                        xs.attribute("", "cate", ConvertUtil.convertToString(data.category, ""));
                        xs.attribute("", "viewnum", ConvertUtil.convertToString(data.view_count, ""));
                        xs.attribute("", "setnum", ConvertUtil.convertToString(data.set_count, ""));
                        xs.attribute("", "praise", ConvertUtil.convertToString(data.praisenum, ""));
                        xs.attribute("", "date", ConvertUtil.convertToString(data.upload_date, ""));
                        xs.attribute("", "utoken", ConvertUtil.convertToString(data.user_token, ""));
                        xs.attribute("", "uid", ConvertUtil.convertToString(data.user_id, ""));
                        xs.attribute("", "duration", ConvertUtil.convertToString(data.duration, ""));
                        xs.attribute("", "from", ConvertUtil.convertToString(data.from, ""));
                        xs.attribute("", "downnum", ConvertUtil.convertToString(data.downnum, ""));
                        xs.attribute("", "sharenum", ConvertUtil.convertToString(data.sharenum, ""));
                        xs.attribute("", "path", ConvertUtil.convertToString(data.path, ""));
                        xs.attribute("", "upic", ConvertUtil.convertToString(data.user_pic_url, ""));
                        xs.attribute("", "uname", ConvertUtil.convertToString(data.uname, ""));
                        xs.attribute("", "suid", ConvertUtil.convertToString(data.suid, ""));
                        xs.attribute("", "commentnum", ConvertUtil.convertToString(data.commentnum, ""));
                        xs.attribute("", "diss", ConvertUtil.convertToString(data.dissnum, ""));
                        xs.attribute("", "is_followee", ConvertUtil.convertToString(data.is_followee, ""));
                        xs.endTag("", "uservideo");
                    }
                }
                xs.endTag("", "list");
                xs.endDocument();

                // The path is mCachePath joined directly with mCacheKey, the same path onReadCache
                // opens.
                successFlag = FileUtil.writeString2SDCardFile(mCachePath + mCacheKey, xmlWriter.toString());

            } catch (Exception e) {
                DDLog.e(TAG, "onWriteCache: " + e.getMessage());
                successFlag = false;
            }

            return successFlag;
        }

        @Override
        protected MyArrayList<BaseData> onReadCache() {
            // Reads the cache file back through parseContent, so a cached list comes back with its
            // hasMore and baseURL. A missing file yields null, and so does any parse failure,
            // because parseContent catches its own exceptions.
            MyArrayList<BaseData> list = null;
            try {
                FileInputStream is = new FileInputStream(mCachePath + mCacheKey);
                list = parseContent(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            return list;
        }
    }

    // 给某个资源增加点赞数量
    private void addPraiseNum(int id) {
        // Finds the first item whose data id equals id, skipping null entries. An id of 0 or less,
        // including the -1 default for a missing bundle key, changes nothing.
        if (this.mData != null && this.mData.size() > 0 && id > 0) {
            BaseData data = null;
            for (int i = 0; i < this.mData.size(); ++i) {
                if (mData.get(i) != null && mData.get(i).getDataid() == id) {
                    data = mData.get(i);
                    break;
                }
            }
            if (data == null) {
                return;
            }

            // Albums keep praise in a field named praise, while videos and images use praisenum.
            // Each increment rewrites the whole list to the cache file, so the next cache read
            // returns the new count.
            if (data instanceof VideoData) {
                ((VideoData) data).praisenum += 1;
                if (this.mCache != null) {
                    this.mCache.writeCache(mData);
                }
            } else if (data instanceof WallpaperData) {
                ((WallpaperData) data).praisenum += 1;
                if (this.mCache != null) {
                    this.mCache.writeCache(mData);
                }
            } else if (data instanceof AlbumData) {
                ((AlbumData) data).praise += 1;
                if (this.mCache != null) {
                    this.mCache.writeCache(mData);
                }
            }
        }
    }

    // 给某个资源增加踩的数量
    private void addDissNum(int id) {
        // Uses the same lookup as addPraiseNum, but only video and image items get a diss
        // increment. A matching album is left unchanged and no cache write happens.
        if (this.mData != null && this.mData.size() > 0 && id > 0) {
            BaseData data = null;
            for (int i = 0; i < this.mData.size(); ++i) {
                if (mData.get(i) != null && mData.get(i).getDataid() == id) {
                    data = mData.get(i);
                    break;
                }
            }
            if (data == null) {
                return;
            }

            if (data instanceof VideoData) {
                ((VideoData) data).dissnum += 1;
                if (this.mCache != null) {
                    this.mCache.writeCache(mData);
                }
            } else if (data instanceof WallpaperData) {
                ((WallpaperData) data).dissnum += 1;
                if (this.mCache != null) {
                    this.mCache.writeCache(mData);
                }
            }
        }
    }

    // 为某个媒体资源增加一条评论
    private void addComment(int id, CommentData comment) {
        // Adds one to the comment count of the matching video or image item. The new comment goes
        // into hotcmt only when that list is null or empty, so an item that already has comments
        // keeps them; an item with no hotcmt and commentnum 4 ends with commentnum 5 and a
        // one-element hotcmt.
        if (this.mData != null && this.mData.size() > 0 && id > 0) {
            BaseData data = null;
            for (int i = 0; i < this.mData.size(); ++i) {
                if (mData.get(i) != null && mData.get(i).getDataid() == id) {
                    data = mData.get(i);
                    break;
                }
            }
            if (data == null) {
                return;
            }

            if (data instanceof VideoData) {
                ((VideoData) data).commentnum += 1;
                // A null comment still raises the count; it just adds nothing to hotcmt.
                if (comment != null) {
                    List<CommentData> commentList = ((VideoData) data).hotcmt;
                    if (commentList == null || commentList.size() == 0) {
                        commentList = new ArrayList<CommentData>();
                        commentList.add(comment);
                        ((VideoData) data).hotcmt = commentList;
                    }
                }
                if (this.mCache != null) {
                    this.mCache.writeCache(mData);
                }
            } else if (data instanceof WallpaperData) {
                ((WallpaperData) data).commentnum += 1;
                if (comment != null) {
                    List<CommentData> commentList = ((WallpaperData) data).hotcmt;
                    if (commentList == null || commentList.size() == 0) {
                        commentList = new ArrayList<CommentData>();
                        commentList.add(comment);
                        ((WallpaperData) data).hotcmt = commentList;
                    }
                }
                if (this.mCache != null) {
                    this.mCache.writeCache(mData);
                }
            }
        }
    }

    // 更新数据项的所有计数，计数的来源，主要是从详情页面来的
    private void updateCounts(MediaData mediaData) {
        // Copies the praise, diss, comment and share counts from the detail data onto the matching
        // item, replacing them rather than adding. A list item at praisenum 10 with detail praise
        // 12 becomes 12, not 22. Only video and image items are updated.
        if (this.mData != null && this.mData.size() > 0 && mediaData.getId() > 0) {
            BaseData data = null;
            for (int i = 0; i < this.mData.size(); ++i) {
                if (mData.get(i) != null && mData.get(i).getDataid() == mediaData.getId()) {
                    data = mData.get(i);
                    break;
                }
            }
            if (data == null) {
                return;
            }

            // The share count goes into sharenum for videos but into share_count for images, the
            // same fields the parser fills from the sharenum attribute.
            if (data instanceof VideoData) {
                ((VideoData) data).praisenum = mediaData.getPraise();
                ((VideoData) data).dissnum = mediaData.getDiss();
                ((VideoData) data).commentnum = mediaData.getComment();
                ((VideoData) data).sharenum = mediaData.getShare();

                if (this.mCache != null) {
                    this.mCache.writeCache(mData);
                }
            } else if (data instanceof WallpaperData) {
                ((WallpaperData) data).praisenum = mediaData.getPraise();
                ((WallpaperData) data).dissnum = mediaData.getDiss();
                ((WallpaperData) data).commentnum = mediaData.getComment();
                ((WallpaperData) data).share_count = mediaData.getShare();
                if (this.mCache != null) {
                    this.mCache.writeCache(mData);
                }
            }
        }
    }
}
