/*
 * Loads one user's messages of a single message type from the server, a page at a time, and keeps
 * them in a JSON cache file. getListContent builds the paging request from the first or last
 * loaded id, parseContent turns the JSON into UserMessageData, and updateData merges each page
 * into mData and sets hasNew. UserMessageCache writes the list in the same JSON shape parseContent
 * reads, so reading the cache goes through the same parser. Ids of messages the server flags as
 * new are collected in a static map keyed by message type, shared by every instance, and read or
 * cleared through getNewMsgSize, isNewMsg and removeNewMsg.
 */
package com.soldaren.wallpaper.list;

import android.util.SparseArray;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.IOUtil;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.UserMessageData;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.JsonParserUtil;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p> 用户消息
 */
public class UserMessageList extends MelnodexList<UserMessageData> {
    private static final String TAG = "UserMessageList";
    private int userId;
    private int msgType;
    /**
     * Set only by updateData, from the hasmore flag of fetched pages.
     */
    private boolean hasNew;

    /**
     * Static, so new-message ids persist across instances of the same msgType; each type has one
     * set, which grows until removeNewMsg takes entries out.
     */
    private static SparseArray<Set<Integer>> newMsgIds = new SparseArray<>();

    private class UserMessageCache extends MelnodexCache<MyArrayList<UserMessageData>> {

        private UserMessageCache(String cacheKey) {
            super(cacheKey);
            // Cache is valid for 20 units of the MelnodexCache timing.
            setCacheValidTime(20);
        }

        @Override
        protected MyArrayList<UserMessageData> onReadCache() {
            try {
                // Reads the file named by the cache key under mCachePath; a missing file or a bad
                // array access yields null.
                return parseContent(new FileInputStream(mCachePath + mCacheKey));
            } catch (FileNotFoundException e) {
                DDLog.e(TAG, "onReadCache: " + e.getMessage());
            } catch (ArrayIndexOutOfBoundsException e) {
                DDLog.e(TAG, "onReadCache: " + e.getMessage());
            }
            return null;
        }

        @Override
        protected boolean onWriteCache(MyArrayList<UserMessageData> listData) {
            if (listData == null) {
                return false;
            }
            try {
                JSONObject returnObj = new JSONObject();
                // The keys hasmore and msg match those parseContent reads, so this file can be
                // parsed back as if it were a server response.
                returnObj.put("hasmore", listData.hasMore);

                JSONArray infoArray = new JSONArray();
                for (UserMessageData data : listData) {
                    if (data == null) {
                        continue;
                    }

                    JSONObject dataObj = new JSONObject();

                    dataObj.put("id", data.getId());
                    dataObj.put("date", ConvertUtil.convertToString(data.getDate(), ""));
                    dataObj.put("act", ConvertUtil.convertToString(data.getAct(), ""));
                    dataObj.put("type", ConvertUtil.convertToString(data.getType(), ""));
                    // Written as false so that messages read back from the cache are not added to
                    // the new-message ids again.
                    dataObj.put("new", false);
                    dataObj.put("text", ConvertUtil.convertToString(data.getSysText(), ""));
                    dataObj.put("title", ConvertUtil.convertToString(data.getSysTitle(), ""));
                    dataObj.put("url", ConvertUtil.convertToString(data.getSysUrl(), ""));

                    try {
                        // The sender is serialized to JSON text and nested as an object;
                        // parseContent reads it back as a string and converts it to UserData. On
                        // failure the key is left out.
                        dataObj.put("from", new JSONObject(JsonParserUtil.toJsonString(data.getFrom())));
                    } catch (Exception e) {
                    }
                    try {
                        // Only the payload matching the type goes under res, with video and pic
                        // both using the media data; other types, or a null payload, get no res
                        // key.
                        if ("post".equalsIgnoreCase(data.getType()) && data.getPostData() != null) {
                            dataObj.put("res", new JSONObject(JsonParserUtil.toJsonString(data.getPostData())));
                        } else if ("video".equalsIgnoreCase(data.getType()) && data.getMediaData() != null) {
                            dataObj.put("res", new JSONObject(JsonParserUtil.toJsonString(data.getMediaData())));
                        } else if ("pic".equalsIgnoreCase(data.getType()) && data.getMediaData() != null) {
                            dataObj.put("res", new JSONObject(JsonParserUtil.toJsonString(data.getMediaData())));
                        } else if ("comment".equalsIgnoreCase(data.getType()) && data.getCommentData() != null) {
                            dataObj.put("res", new JSONObject(JsonParserUtil.toJsonString(data.getCommentData())));
                        }
                    } catch (Exception e) {
                    }

                    infoArray.put(dataObj);
                }
                returnObj.put("msg", infoArray);
                return FileUtil.writeString2SDCardFile(mCachePath + mCacheKey, returnObj.toString());
            } catch (Exception e) {
                DDLog.e(TAG, "onWriteCache: " + e.getMessage());
            }
            return false;
        }
    }

    public UserMessageList(int userId, int msgType) {
        super(WallpaperListManager.LID_USER_MESSAGE_LIST);
        this.userId = userId;
        this.msgType = msgType;
        // Example: userId 5 and msgType 2 give the key user_5_message_2.list.tmp, so each user and
        // type has its own cache file.
        mCache = new UserMessageCache("user_" + userId + "_message_" + this.msgType + ".list.tmp");
    }

    @Override
    protected byte[] getListContent(boolean bGetNew) {
        // Paging: a new request passes the first loaded id and an old request passes the last.
        // Example: ids 90 down to 71 loaded, new sends 90 and old sends 71. With nothing loaded
        // the request is always new, with lastId -1.
        int lastId = -1;
        String requestType;
        if (mData != null && mData.size() > 0) {
            if (bGetNew) {
                requestType = "new";
                lastId = mData.get(0).getId();
            } else {
                requestType = "old";
                lastId = mData.get(mData.size() - 1).getId();
            }
        } else {
            requestType = "new";
        }

        return AppDepend.Ins.provideDataManager().getUserMessageList(msgType, requestType, lastId, mPageSize).execute().getData();
    }

    public int getNewMsgSize() {
        synchronized (this) {
            // Zero when no new ids have been recorded for this type.
            if (newMsgIds == null || newMsgIds.get(msgType) == null) {
                return 0;
            }

            return newMsgIds.get(msgType).size();
        }
    }

    public boolean isHasNew() {
        return hasNew;
    }

    public boolean isNewMsg(int postId) {
        synchronized (this) {
            if (newMsgIds == null || newMsgIds.get(msgType) == null) {
                return false;
            }
            Set<Integer> newMsgSet = newMsgIds.get(msgType);
            return newMsgSet.contains(postId);
        }
    }

    @Override
    protected MyArrayList<UserMessageData> parseContent(InputStream inputStream) {
        try {
            MyArrayList<UserMessageData> userMessageDataList = new MyArrayList<UserMessageData>();
            String jsonString = IOUtil.convertStreamToString(inputStream);
            JSONObject object = new JSONObject(jsonString);

            // A missing key throws and fails the whole parse; otherwise hasMore takes the value
            // the server sent.
            userMessageDataList.hasMore = ConvertUtil.convertToBoolean(object.get("hasmore"), false);

            // A missing or non-array msg key also throws, and the whole parse then returns null.
            JSONArray msgArr = (JSONArray) object.get("msg");
            for (int i = 0; i < msgArr.length(); i++) {
                // Each entry is parsed in its own try block, so a missing id or a non-object entry
                // logs and skips that message while the rest still load.
                try {
                    UserMessageData msgData = new UserMessageData();
                    JSONObject obj = (JSONObject) msgArr.get(i);
                    msgData.setId(ConvertUtil.convertToInt(obj.get("id"), 0));
                    try {
                        msgData.setDate(ConvertUtil.convertToString(obj.get("date"), ""));
                    } catch (Exception e) {
                    }

                    // Type 2 always gets the system act and type 1 the follow_post act, with the
                    // type fixed to post further down; other types take act and type from the
                    // entry.
                    if (msgType == 2) {
                        msgData.setAct("system");
                    } else if (msgType == 1) {
                        msgData.setAct("follow_post");
                    } else {
                        try {
                            msgData.setAct(ConvertUtil.convertToString(obj.get("act"), ""));
                        } catch (Exception e) {
                        }
                    }

                    // Optional fields: JSONObject.get throws on a missing key, which is caught
                    // here and leaves the field unset.
                    try {
                        msgData.setNew(ConvertUtil.convertToBoolean(obj.get("new"), false));
                    } catch (Exception e) {
                    }

                    try {
                        msgData.setSysText(ConvertUtil.convertToString(obj.get("text"), ""));
                        msgData.setSysTitle(ConvertUtil.convertToString(obj.get("title"), ""));
                        msgData.setSysUrl(ConvertUtil.convertToString(obj.get("url"), ""));
                    } catch (Exception e) {
                    }

                    synchronized (this) {
                        // Ids flagged as new go into the shared set for this msgType; a repeated
                        // id is not added twice.
                        if (msgData.isNew() && newMsgIds != null) {
                            Set<Integer> newMsgSet = newMsgIds.get(msgType);
                            if (newMsgSet == null) {
                                newMsgSet = new HashSet<>();
                                newMsgIds.put(msgType, newMsgSet);
                            }
                            if (!newMsgSet.contains(msgData.getId())) {
                                newMsgSet.add(msgData.getId());
                            }
                        }
                    }

                    if (msgType == 1) {
                        msgData.setType("post");
                    } else {
                        try {
                            msgData.setType(ConvertUtil.convertToString(obj.get("type"), ""));
                        } catch (Exception e) {
                        }
                    }

                    try {
                        UserData userData = JsonParserUtil.jsonToBean(ConvertUtil.convertToString(obj.get("from"), ""), UserData.class);
                        msgData.setFrom(userData);
                    } catch (Exception e) {
                    }

                    JSONObject resObj = null;
                    try {
                        resObj = (JSONObject) obj.get("res");
                    } catch (Exception e) {
                    }
                    // Post and comment payloads get the logged-in user attached, and video or pic
                    // payloads copy that user's suid, name and picture. Any other type, or a
                    // missing res, leaves the message without a payload.
                    if (resObj != null && msgData.getType() != null && msgData.getType().equalsIgnoreCase("post")) {
                        PostData postData = JsonParserUtil.jsonToBean(resObj.toString(), PostData.class);
                        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
                        postData.setUser(userData);
                        msgData.setPostData(postData);
                    } else if (resObj != null && msgData.getType() != null && (msgData.getType().equalsIgnoreCase("video") || msgData.getType().equalsIgnoreCase("pic"))) {
                        MediaData mediaData = JsonParserUtil.jsonToBean(resObj.toString(), MediaData.class);

                        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
                        mediaData.setSuid(userData.getSuid());
                        mediaData.setUname(userData.getName());
                        mediaData.setUser_pic_url(userData.getPic());

                        msgData.setMediaData(mediaData);
                    } else if (resObj != null && msgData.getType() != null && msgData.getType().equalsIgnoreCase("comment")) {
                        CommentData commentData = JsonParserUtil.jsonToBean(resObj.toString(), CommentData.class);
                        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
                        commentData.setUser(userData);
                        msgData.setCommentData(commentData);
                    }
                    userMessageDataList.add(msgData);
                } catch (Exception e) {
                    DDLog.e(TAG, "parseContent: " + e.getMessage());
                }
            }

            return userMessageDataList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void readCache() {
        if (mCache != null) {
            // Replaces mData with whatever the cache yields, which can be null.
            mData = mCache.readCache();
        }
    }

    public void removeNewMsg(int postId) {
        synchronized (this) {
            synchronized (this) {
                // Removes the id only from this msgType's set; an id that is not present is
                // ignored.
                if (newMsgIds != null && newMsgIds.get(msgType) != null) {
                    Set<Integer> newMsgSet = newMsgIds.get(msgType);
                    if (newMsgSet.contains(postId)) {
                        newMsgSet.remove(postId);
                    }
                }
            }
        }
    }

    @Override
    protected void updateData(boolean bUpdateNewList, MyArrayList<UserMessageData> listData) {
        // 如果是第一次读取，则直接赋值
        if (mData == null || mData.size() == 0) {
            mData = listData;
            hasNew = false;
        } else {
            // An older page is appended after the loaded messages.
            if (!bUpdateNewList) {
                mData.addAll(listData);
            } else {
                // 对于消息来说，更新原则是：在获取新消息时，如果hasmore为false，说明新消息到头了，把新消息加到原有消息列表上。
                if (listData.hasMore && listData.size() > 0) {
                    mData = listData;
                    hasNew = listData.hasMore;
                } else {
                    mData.addAll(0, listData);
                    hasNew = listData.hasMore;
                }
            }
        }
    }
}
