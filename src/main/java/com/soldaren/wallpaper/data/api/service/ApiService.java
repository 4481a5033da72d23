/*
 * Declares the backend requests the app can make, each as a method returning a Call typed by what
 * the caller gets back. Calls typed byte[] hand back a payload that is not parsed here. String
 * calls return text. Void calls carry no payload. Model-typed calls return one parsed object:
 * UserData, PostData, CommentData, MediaData, UserAttentionData or SendCommentResponseData_Temp.
 * The methods fall into three groups: list and detail reads, writes to user, comment, album or
 * list state, and log methods that record user actions.
 */
package com.soldaren.wallpaper.data.api.service;

import com.soldaren.common.net.Call;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.UserListCloud;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.SendCommentResponseData_Temp;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.model.UserData;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 定义App后台API.
 */
public interface ApiService {

    /**
     * The reply comes back as raw bytes. Every Call<byte[]> method here leaves reading the payload
     * to whoever consumes the call.
     */
    Call<byte[]> reportPhone(String cm_number);

    /**
     * Returns one user's profile as a parsed UserData. Here the user id is an int, while getForbid
     * below takes it as a String.
     */
    Call<UserData> getUserInfo(int user_id, String forbid);

    /**
     * Sends a whole UserData object rather than separate fields, and gets a UserData back.
     */
    Call<UserData> userLogin(UserData userData);

    Call<byte[]> accountDestroy();

    Call<byte[]> getVerifyCode(String phone, String reqType);

    /**
     * getForbid takes a String user id and a day count, but removeForbid takes an int id, so
     * callers must hold the id in both forms.
     */
    Call<String> getForbid(String userId, int days);

    Call<String> removeForbid(int userId);

    Call<Void> personalRecommend(boolean uninstall);

    /**
     * Each of the four detail lookups returns one parsed model. Post, comment and picture ids are
     * passed as Strings, and the video id as a String too.
     */
    Call<PostData> getPostResDetail(String post_id);

    Call<CommentData> getCommentResDetail(String comment_id);

    Call<MediaData> getPicResDetail(String pic_id);

    Call<MediaData> getVideoResDetail(String videoId);

    Call<byte[]> getHotKeyword();

    Call<Void> reportIllegal(String resId, int user_id, int type);

    Call<byte[]> getCategoryInfo();

    /**
     * Sort order and resource type are WallpaperList enums, so only their declared constants can
     * be passed. Paging, category and keyword are plain values.
     */
    Call<byte[]> getWallpaperList(int pageIndex, WallpaperList.ESortType sortType, int pageSize,
                                  int categoryId, WallpaperList.EResType resType, String searchKeyword);

    Call<byte[]> searchWallpaper(String keyword, int pageIndex,
                                     int pageSize,
                                     String hotWord, String tag);

    /**
     * The comment kind is a CommentList.COMMENT_TYPE constant, but sort is a plain int here.
     */
    Call<byte[]> getCommentList(CommentList.COMMENT_TYPE commentType, int mediaId, int pageIndex,
                                int sort, int pageSize,
                                String userId);

    Call<String> deleteComment(int id);

    /**
     * Sends the comment as a JSONObject and returns a parsed SendCommentResponseData_Temp rather
     * than raw text.
     */
    Call<SendCommentResponseData_Temp> reportComment(JSONObject comment, CommentList.COMMENT_TYPE commentType, int resId,
                                                     int sort, String userId);

    Call<String> deletePoster(int posterId);

    Call<String> dataAddToList(String albumId, int userId, int sequenceId, boolean flag);

    Call<byte[]> getUserContributionList(int id, int sequenceId,
                                         int pageSize, String groupId);

    /**
     * Dropping a followed user yields no payload, while adding one returns a UserAttentionData.
     */
    Call<Void> deleteUserAttention(int deleteUserId);

    Call<UserAttentionData> addUserAttention(int attentToUserId);

    Call<byte[]> getUserAttentionList(String type, int page, String order, int pageSize, int id);

    /**
     * The four cloud user list calls below are all keyed by UserListCloud.LIST_TYPE. Add and
     * remove also take a data string, clear takes only the type, and get returns the list as raw
     * bytes.
     */
    Call<Void> add2CloudUserList(String data, UserListCloud.LIST_TYPE listType);

    Call<Void> clearCloudUserList(UserListCloud.LIST_TYPE listType);

    Call<byte[]> getCloudUserList(UserListCloud.LIST_TYPE listType);

    Call<Void> removeFromCloudUserList(String data, UserListCloud.LIST_TYPE listType);

    Call<String> postAddToAlbum(String resType, String opType, int resId, int listTag);

    /**
     * Every log method in this interface returns Call<Void>, so a caller gets no data back from
     * any of them.
     */
    Call<Void> logPost(int posterId, int opType, String adName);

    Call<Void> logComment(int commentId, int opType, String adName);

    Call<Void> logSetWallpaper(int mediaId, int opType, int adName);

    Call<Void> logSetLockScreen(int mediaId);

    Call<Void> logVideoWPSet(int videoId, int opType, int source);

    Call<Void> logVideoWPDown(int mediaId, int opType, int source);

    Call<Void> logVideoWPShare(int videoId, int opType, int source,
                               String share_channel);

    Call<Void> logVideoWPView(int mediaId, int opType, int adName);

    Call<Void> logVideoWPPLAY(String resId);

    Call<Void> logGif(int videoId, int gifOpType, String opName);

    Call<Void> logDownload(int mediaId, int type, int actionType);

    Call<Void> logFavorate(int mediaId, int type, int actionType,
                           int success);

    /**
     * Both the action kind and the resource kind come from IPraiseAndDissClickListener's nested
     * enums, not raw ints.
     */
    Call<Void> logPraiseAndDiss(IPraiseAndDissClickListener.TYPE type, IPraiseAndDissClickListener.RES res, int resId,
                                int actionType);

    /**
     * Overloaded: this form adds a list position and a content description, while the one-argument
     * form below sends only the resource.
     */
    Call<Void> logClickListItem(String res, int position, String contentDesc);

    Call<Void> logClickListItem(String res);

    Call<Void> logAdStat(String openId, String unionid, String position,
                         String page, String actionType, String address);

    Call<Void> logUserAppForDj(String jsonResponse);

    Call<byte[]> getUserPostList(int id, String extra,
                                   int pageIndex, int pageSize);

    Call<Void> postFeedback(String feedback, String content);

    Call<byte[]> getUserMessageList(int id, String extra,
                                     int pageIndex, int pageSize);

    Call<byte[]> getUserCommentList(int id, int pageIndex, int pageSize);

    /**
     * Takes a list of Integer ids instead of paging values.
     */
    Call<byte[]> getAutoChangeList(ArrayList<Integer> redisRings);

    Call<byte[]> getPostList(int index, boolean flag, int pageSize,
                                             int lableHot,
                                             int resId, String section);

    Call<byte[]> getStickerList(int pageIndex,
                                      int pageSize,
                                      int lableTag,
                                      int resId);

    Call<byte[]> getGalleryList();

    Call<String> rejectInRank(int logId);

    Call<String> agreeInRank(int mediaId);

    Call<String> reportUploadResult(String mediaData);

    Call<String> rankAuditFinish(String reason);

    Call<byte[]> getGifList(int index, int pageSize,
                                     int resId, String userId);

    Call<byte[]> getAETempList(int index, int pageSize,
                                     int resId, String userId);

    Call<byte[]> getConfig(String name);

    Call<Void> logAETempView(int resId, int type, String imei);

    Call<Void> logAETempDown(int resId, int type);

    Call<Void> logAETempMix(int resId, int type);

    Call<Void> logAETempSave(int resId, int type);

    Call<byte[]> getFavoratePostList(int index, int pageSize);

    Call<Void> logBdsearch(String imsi);

    Call<Void> logBdSearchResult(String keyword, String code, String jsonRes);

    Call<Void> logPluginBroughtToFront();

    Call<Void> logPluginRequestAdd();

    Call<Void> logPluginAutoChangeLiveWallpaperPageOpen();

    /**
     * All four profile fields are Strings, level included.
     */
    Call<Void> setUserProfile(String userPhone, String userName, String email, String level);

    Call<Void> logVideoPlayFailed(int ringId, int mediaId, String err);

    Call<Void> logPicShare(int mediaId, int resourceId, int shareTo,
                           int shareHistoryId);

    Call<Void> logAlbumShare(int albumId);

    Call<Void> logAlbumCollect(int albumId);

    Call<Void> logAlbumClick(int albumId);
}
