/*
 * Implements ApiService by building one HTTP call per operation from the request builder that
 * AppDepend.Ins supplies. Most methods set a "type" query parameter naming the server action, add
 * their arguments as string parameters or a POST body, choose a converter for the reply, and pass
 * the built request to HttpCall.create. Request interceptors return a prepared ApiResponse instead
 * of null when an input is missing, no user is logged in, or a share or download was already
 * recorded. Result interceptors patch returned data or update local state: the logged-in user's
 * profile, the data manager's share records and a cached post list. The static mDownloadSet is the
 * only field, shared by every instance.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import android.net.NetworkInfo;
import android.os.Build;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Call;
import com.soldaren.common.net.HttpCall;
import com.soldaren.common.net.HttpParameters;
import com.soldaren.common.net.Request;
import com.soldaren.common.net.converter.VoidConverter;
import com.soldaren.common.utils.AESUtil;
import com.soldaren.wallpaper.data.api.service.ApiService;
import com.soldaren.wallpaper.data.api.service.converter.ByteConverter;
import com.soldaren.wallpaper.data.api.service.converter.ByteConverter_Temp;
import com.soldaren.wallpaper.data.api.service.converter.CommentDataConverter;
import com.soldaren.wallpaper.data.api.service.converter.EmptyConverter;
import com.soldaren.wallpaper.data.api.service.converter.MediaDataConverter;
import com.soldaren.wallpaper.data.api.service.converter.PostDataConverter;
import com.soldaren.wallpaper.data.api.service.converter.SendCommentResponseDataConverter;
import com.soldaren.wallpaper.data.api.service.converter.StringConverter;
import com.soldaren.wallpaper.data.api.service.converter.UserAttentionConverter;
import com.soldaren.wallpaper.data.api.service.converter.UserDataConverter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.UserListCloud;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.SendCommentResponseData_Temp;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.DeviceUtils;
import com.soldaren.wallpaper.utils.MelnodexUserID;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiServiceImpl implements ApiService {

    /**
     * Ids whose download has already been logged by logDownload. It is created lazily on first use
     * and is static, so it lasts for the process and is shared across all instances; nothing in
     * this class removes entries.
     */
    public static HashSet<Integer> mDownloadSet;
    
    /**
     * Fetches a user's profile by server id and token, both sent as target_* parameters, and
     * decoded by UserDataConverter into UserData.
     */
    @Override
    public Call<UserData> getUserInfo(int suid, String token) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "userinfo")
                        .params("target_suid", String.valueOf(suid))
                        .params("target_token", token)
                        .converter(UserDataConverter.Ins)
                        .setResultInterceptor((ApiResponse<UserData> data) -> {
                            // Error responses go back untouched, so the patching below only runs
                            // when getData() is expected to hold a decoded user.
                            if (data.getErr() != 0) return data;
                            //补全返回数据中缺失的suid和token
                            if (data.getData().getSuid() <= 0) {
                                // Any non-positive suid counts as missing; for example a request
                                // for suid 42 that comes back with suid 0 ends up holding 42.
                                data.getData().setSuid(suid);
                            }
                            if (StringUtils.isEmpty(data.getData().getUtoken())) {
                                data.getData().setUtoken(token);
                            }
                            //查询的是当前登录用户时，更新本地的用户信息
                            if (!StringUtils.isEmpty(token) && WallpaperLoginUtils.getInstance().isLogin()
                                    && StringUtils.equalsIgnoreCase(token, WallpaperLoginUtils.getInstance().getUserData().getUtoken())) {
                                // Runs only when the token is non-empty, someone is logged in, and
                                // the token equals the stored user's token ignoring case, so
                                // looking up another user never overwrites the local account. The
                                // "oper_edit" tag is passed through to updateUserData as-is.
                                WallpaperLoginUtils.getInstance().updateUserData(data.getData(), "oper_edit");
                            }
                            return data;
                        })
                        .build());
    }

    /**
     * Edits the logged-in user's profile through a POST body; any argument that is null or empty
     * is left out, so a caller can change just one field by passing empties for the rest.
     */
    @Override public Call<Void> setUserProfile(
            String picId, String bgId, String name, String intro) {
        // Body fields are added only for non-empty values; with all four empty the POST carries an
        // empty parameter set.
        HttpParameters.Builder builder = new HttpParameters.Builder();
        if(!StringUtils.isEmpty(picId)) {
            builder.add("u_icon", picId);
        }
        if(!StringUtils.isEmpty(bgId)) {
            builder.add("u_bg", bgId);
        }
        if(!StringUtils.isEmpty(name)) {
            builder.add("u_name", name);
        }
        if(!StringUtils.isEmpty(intro)) {
            builder.add("u_desp", intro);
        }
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .post(builder.build())
                        .params("type", "set_user_profile")
                        .converter(EmptyConverter.Ins)
                        .setRequestInterceptor(request -> {
                            // Returns err -601 with a not-logged-in message when there is no
                            // session; a null return is the case where the request is left to
                            // proceed.
                            if (!WallpaperLoginUtils.getInstance().isLogin()) {
                                return new ApiResponse<>(-601, "还没有登录哦", null);
                            }
                            return null;
                        })
                        .build());
    }

    /**
     * Logs in with the picture, name, source, server id and token taken from the given UserData
     * and sends them as query parameters.
     */
    @Override public Call<UserData> userLogin(UserData user) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "login")
                        .params("upic", user.getPic())
                        .params("uname", user.getName())
                        .params("ufrom", user.getFrom())
                        .params("suid", String.valueOf(user.getSuid()))
                        .params("utoken", user.getUtoken())
                        .converter(UserDataConverter.Ins)
                        .setResultInterceptor((ApiResponse<UserData> data) -> {
                            // On error the response is returned unchanged, so the local user data
                            // below is only replaced after a successful login.
                            if (data.getErr() != 0) return data;
                            //返回数据缺失suid或token时，使用登录时提交的值
                            if (data.getData().getSuid() <= 0) {
                                data.getData().setSuid(user.getSuid());
                            }
                            if (StringUtils.isEmpty(data.getData().getUtoken())) {
                                data.getData().setUtoken(user.getUtoken());
                            }
                            // Unlike getUserInfo, every successful login replaces the local user
                            // data, with no token comparison first.
                            WallpaperLoginUtils.getInstance().updateUserData(data.getData(), "oper_edit");
                            return data;
                        })
                        .build());
    }

    /**
     * Follows the user with the given server id; the reply is decoded by UserAttentionConverter.
     */
    @Override public Call<UserAttentionData> addUserAttention(int suid) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "add_follow")
                        .params("followee", String.valueOf(suid))
                        .converter(UserAttentionConverter.Ins)
                        .build());
    }

    /**
     * Unfollows the user with the given server id; EmptyConverter handles the reply, so callers
     * see only success or error.
     */
    @Override public Call<Void> deleteUserAttention(int suid) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "delete_follow")
                        .params("followee", String.valueOf(suid))
                        .converter(EmptyConverter.Ins)
                        .build());
    }

    /**
     * Requests one page of a user's posts as gzip-compressed raw bytes, identified by server id
     * and token; pg is the page number and pc the page size.
     */
    @Override public Call<byte[]> getUserPostList(int suid, String token, int page, int pageSize) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .gzip()
                        .params("type", "userpost")
                        .params("poster_suid", String.valueOf(suid))
                        .params("poster_token", token)
                        .params("pg", String.valueOf(page))
                        .params("pc", String.valueOf(pageSize))
                        .converter(ByteConverter.Raw_Ins)
                        .setRequestInterceptor(request -> {
                            // The call is refused with -603 only when both identifiers are
                            // missing; suid 0 with a non-empty token, or a positive suid with an
                            // empty token, still goes out.
                            if (suid <= 0 && StringUtils.isEmpty(token)) {
                                return new ApiResponse<>(-603, "获取用户信息失败", null);
                            }
                            return null;
                        })
                        .build());
    }

    /**
     * Pages through a user's comments by cursor instead of page number: last_cmt_id carries the id
     * of the last comment already shown.
     */
    @Override public Call<byte[]> getUserCommentList(int suid, int lastId, int pageSize) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .gzip()
                        .params("type", "usercomment")
                        .params("commentor_suid", String.valueOf(suid))
                        .params("last_cmt_id", String.valueOf(lastId))
                        .params("pc", String.valueOf(pageSize))
                        .converter(ByteConverter.Raw_Ins)
                        .setRequestInterceptor(request -> {
                            // A non-positive suid yields -604 without the query being meaningful;
                            // lastId is not checked here.
                            if (suid <= 0) {
                                return new ApiResponse<>(-604, "获取评论信息失败", null);
                            }
                            return null;
                        })
                        .build());
    }

    /**
     * Deletes a comment by id and turns the server's JSON reply into a plain success or failure
     * result.
     */
    @Override public Call<String> deleteComment(int commentId) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "deletecomment")
                        .params("id", String.valueOf(commentId))
                        .converter(StringConverter.Ins)
                        .setResultInterceptor((ApiResponse<String> data) -> {
                            // Transport or conversion errors pass through with their own error
                            // code; only a response with err 0 is parsed below.
                            if(data.getErr() != 0) return data;
                            String rst = null;
                            // Any failure here (reply not valid JSON, no "err" key, or an "err"
                            // value that is not a String so the cast throws) is swallowed and
                            // leaves rst null.
                            try {
                                JSONObject jsonObject = new JSONObject(data.getData());
                                rst = (String) jsonObject.get("err");
                            } catch (Exception e) {
                            }
                            // rst null or any text other than "success" in any letter case becomes
                            // -602; for example {"err":"SUCCESS"} counts as success but {"err":0}
                            // fails the cast and is reported as -602.
                            if (StringUtils.equalsIgnoreCase(rst, "success")) {
                                // The success response carries the matched text as its data.
                                return new ApiResponse<>(0, "请求成功", rst);
                            } else {
                                return new ApiResponse<>(-602, "删除失败", null);
                            }
                        })
                        .build());
    }

    /**
     * Deletes a post by id, parsing the reply the same way as deleteComment and, on success,
     * marking the logged-in user's cached post list for reload.
     */
    @Override public Call<String> deletePoster(int postId) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "deletepost")
                        .params("id", String.valueOf(postId))
                        .converter(StringConverter.Ins)
                        .setResultInterceptor((ApiResponse<String> data) -> {
                            if(data.getErr() != 0) return data;
                            String rst = null;
                            try {
                                JSONObject jsonObject = new JSONObject(data.getData());
                                rst = (String) jsonObject.get("err");
                            } catch (Exception e) {
                            }
                            // A missing "err" key, a non-String value, or any value other than
                            // "success" ignoring case produces -602 and leaves the cached list
                            // alone.
                            if(StringUtils.equalsIgnoreCase(rst, "success")) {
                                //需要删除对应的缓存
                                String token = AppDepend.Ins.provideDataManager().getUserToken();
                                int suid = AppDepend.Ins.provideDataManager().getUserServerId();
                                //要重新加载
                                WallpaperListManager.getInstance().getUserPostList(suid, token).setForceOld();
                                return new ApiResponse<>(0, "请求成功", rst);
                            } else {
                                return new ApiResponse<>(-602, "删除失败", null);
                            }
                        })
                        .build());
    }

    /**
     * Sends a phone number with the current user's token and server id, packed into JSON and
     * encrypted with AESUtil, as the single "para" parameter.
     */
    @Override public Call<byte[]> reportPhone(String mobileNo) {
        JSONObject json = new JSONObject();
        try {
            json.put("phone", mobileNo);
            json.put("utoken", AppDepend.Ins.provideDataManager().getUserToken());
            json.put("suid", AppDepend.Ins.provideDataManager().getUserServerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON text is encrypted as one string, so the server sees none of the fields in
        // clear form.
        String phoneInfoAESStr = AESUtil.encryptString(json.toString());
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "report_phone")
                        .params("para", phoneInfoAESStr)
                        .converter(EmptyConverter.Ins)
                        .build());
    }

    /**
     * Sends the caller's suidAndToken string unchanged as target_suid, and clearType as
     * clear_all_res, with the reply returned as a String.
     */
    @Override public Call<String> getForbid(String suidAndToken, int clearType) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "forbid")
                        .params("clear_all_res", String.valueOf(clearType))
                        .params("target_suid", suidAndToken)
                        .converter(StringConverter.Ins)
                        .build());
    }

    /**
     * The forbid id is sent under the target_suid key, the same key getForbid uses.
     */
    @Override public Call<String> removeForbid(int forbidId) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "remove_forbid")
                        .params("target_suid", String.valueOf(forbidId))
                        .converter(StringConverter.Ins)
                        .build());
    }

    /**
     * Fetches category data as gzip-compressed bytes through the Root_Ins variant of
     * ByteConverter_Temp.
     */
    @Override public Call<byte[]> getCategoryInfo() {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .gzip()
                        .params("type", "getcate")
                        .converter(ByteConverter_Temp.Root_Ins)
                        .build());
    }

    /**
     * Loads one page of a follow-related user list; the api argument becomes the "type" value, so
     * the caller chooses which server list is read.
     */
    @Override public Call<byte[]> getUserAttentionList(
            String api, int suid, String token, int page, int pageSize) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .gzip()
                        .params("type", api)
                        .params("utoken", token)
                        .params("suid", String.valueOf(suid))
                        .params("pg", String.valueOf(page))
                        .params("pc", String.valueOf(pageSize))
                        .converter(ByteConverter.Raw_Ins)
                        .build());
    }

    /**
     * Fetches the configuration from the base URL that AppDepend builds for the given host, with
     * connect and read timeouts both set to 2000 so an unreachable host fails quickly.
     */
    @Override public Call<byte[]> getConfig(String host) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .gzip()
                        .url(AppDepend.Ins.provideBaseUrl(host))
                        .connectTimeout(2000)
                        .readTimeout(2000)
                        .params("type", "getconfig")
                        .converter(ByteConverter_Temp.Config_Ins)
                        .build());
    }

    /**
     * Loads user messages of category type, paged by cursor in the given direction, and decoded
     * with ByteConverter.List_Ins.
     */
    @Override public Call<byte[]> getUserMessageList(int type, String direct, int lastId, int pageSize) {
        Request.Builder builder = AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "usermsg")
                .params("direct", direct)
                .params("pc", String.valueOf(pageSize))
                .params("cate", String.valueOf(type))
                .converter(ByteConverter.List_Ins);
        // last_id is added only for a positive id, so a first load passes 0 or less and the server
        // gets no cursor at all.
        if(lastId > 0) {
            builder.params("last_id", String.valueOf(lastId));
        }
        return HttpCall.create(builder.build());
    }

    /**
     * Fetches picture details by id and decodes them with MediaDataConverter.
     */
    @Override public Call<MediaData> getPicResDetail(String pid) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "res_detail")
                        .params("picid", pid)
                        .converter(MediaDataConverter.Ins)
                        .setResultInterceptor((ApiResponse<MediaData> data) -> {
                            // After a successful reply, the returned item's id is overwritten with
                            // the requested pid converted to int with 0 as fallback, so "123"
                            // yields 123.
                            if (data.getErr() != 0) return data;
                            //返回的数据中使用请求的id
                            data.getData().setId(ConvertUtil.convertToInt(pid, 0));
                            return data;
                        })
                        .build());
    }

    /**
     * Same as getPicResDetail but asks by videoid; the decoded item's id is then set from vid with
     * 0 as fallback.
     */
    @Override public Call<MediaData> getVideoResDetail(String vid) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "res_detail")
                        .params("videoid", vid)
                        .converter(MediaDataConverter.Ins)
                        .setResultInterceptor((ApiResponse<MediaData> data) -> {
                            if (data.getErr() != 0) return data;
                            //返回的数据中使用请求的id
                            data.getData().setId(ConvertUtil.convertToInt(vid, 0));
                            return data;
                        })
                        .build());
    }

    /**
     * Fetches the hot keyword data as gzip bytes through ByteConverter_Temp.Root_Ins.
     */
    @Override public Call<byte[]> getHotKeyword() {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .gzip()
                        .params("type", "gethotkeyword")
                        .converter(ByteConverter_Temp.Root_Ins)
                        .build());
    }

    /**
     * Searches wallpapers by keyword, with res and the order argument (sent as "src") narrowing
     * results; forbid_return is always "1". Parameters go through addParams rather than params.
     */
    @Override
    public Call<byte[]> searchWallpaper(String keyword, int page, int pageSize, String order, String res) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .gzip()
                        .addParams("type", "search")
                        .addParams("keyword", keyword)
                        .addParams("res", res)
                        .addParams("src", order)
                        .addParams("pg", String.valueOf(page))
                        .addParams("pc", String.valueOf(pageSize))
                        .addParams("forbid_return", "1")
                        .converter(ByteConverter_Temp.List_Ins)
                        .build()
        );
    }

    /**
     * Fetches a page of items from list listId restricted to category cateId, using the shared
     * "getlist" action.
     */
    @Override public Call<byte[]> getStickerList(int listId, int cateId, int page, int pageSize) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .gzip()
                        .params("type", "getlist")
                        .params("listid", String.valueOf(listId))
                        .params("cate", String.valueOf(cateId))
                        .params("pg", String.valueOf(page))
                        .params("pc", String.valueOf(pageSize))
                        .converter(ByteConverter_Temp.List_Ins)
                        .build());
    }

    /**
     * Submits a phone number and code for verification, JSON-packed and AES-encrypted into "para"
     * like reportPhone.
     */
    @Override public Call<byte[]> getVerifyCode(final String phone, final String code) {
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
            json.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed put is printed and the partial JSON is still encrypted and sent.
        String param = AESUtil.encryptString(json.toString());
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "verify")
                        .params("para", param)
                        .converter(EmptyConverter.Ins)
                        .build());
    }

    /**
     * Fetches a page of list listId with sort order, resource type and label mapped to the short
     * st, rt and label parameters.
     */
    @Override
    public Call<byte[]> getWallpaperList(
            int listId, WallpaperList.ESortType sortType, int page, int pageSize, WallpaperList.EResType resType, String negLabel) {
        // Sort types other than SORT_BY_NEW and SORT_BY_HOT fall to "no"; a null sortType throws
        // NullPointerException at the switch.
        String sortName = "no";
        switch (sortType) {
            case SORT_BY_NEW:
                sortName = "new";
                break;
            case SORT_BY_HOT:
                sortName = "hot";
                break;
            default:
                break;
        }

        // Resource types other than RES_VIDEO and RES_MIXED are sent as "image"; a null resType
        // throws NullPointerException at the switch.
        String resName = "image";
        switch (resType) {
            case RES_VIDEO:
                resName = "video";
                break;
            case RES_MIXED:
                resName = "mixed";
                break;
            default:
                break;
        }

        // A null negLabel is sent as an empty label so the parameter is always present; spvideo is
        // fixed at "1".
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .gzip()
                        .params("type", "getlist")
                        .params("listid", String.valueOf(listId))
                        .params("pg", String.valueOf(page))
                        .params("pc", String.valueOf(pageSize))
                        .params("spvideo", "1")
                        .params("st", sortName)
                        .params("rt", resName)
                        .params("label", negLabel == null ? "" : negLabel)
                        .converter(ByteConverter_Temp.List_Ins)
                        .build());

    }

    /**
     * Same "getlist" request as getWallpaperList without sort and resource parameters; negLabel
     * null becomes "".
     */
    @Override
    public Call<byte[]> getGifList(int listId, int page, int pageSize, String negLabel) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .gzip()
                        .params("type", "getlist")
                        .params("listid", String.valueOf(listId))
                        .params("pg", String.valueOf(page))
                        .params("pc", String.valueOf(pageSize))
                        .params("spvideo", "1")
                        .params("label", negLabel == null ? "" : negLabel)
                        .converter(ByteConverter_Temp.List_Ins)
                        .build());
    }
    
    /**
     * Same list request as getGifList but without spvideo, and decoded with ByteConverter.Raw_Ins
     * instead of ByteConverter_Temp.List_Ins.
     */
    @Override
    public Call<byte[]> getUserContributionList(int listId, int page, int pageSize, String negLabel) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .gzip()
                        .params("type", "getlist")
                        .params("listid", String.valueOf(listId))
                        .params("pg", String.valueOf(page))
                        .params("pc", String.valueOf(pageSize))
                        .params("label", negLabel == null ? "" : negLabel)
                        .converter(ByteConverter.Raw_Ins)
                        .build());
    }

    /**
     * Fetches a post's details; String.valueOf on a null postId produces the text "null" rather
     * than an exception.
     */
    @Override public Call<PostData> getPostResDetail(String postId) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "res_detail")
                        .params("postid", String.valueOf(postId))
                        .converter(PostDataConverter.Ins)
                        .build());
    }

    /**
     * Same list request shape as getUserContributionList, decoded with
     * ByteConverter_Temp.List_Ins.
     */
    @Override
    public Call<byte[]> getAETempList(int listId, int page, int pageSize, String negLabel) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .gzip()
                        .params("type", "getlist")
                        .params("listid", String.valueOf(listId))
                        .params("pg", String.valueOf(page))
                        .params("pc", String.valueOf(pageSize))
                        .params("label", negLabel == null ? "" : negLabel)
                        .converter(ByteConverter_Temp.List_Ins)
                        .build());
    }

    /**
     * Loads a page of posts; isAgree is sent as rt "1" or "0", and last_id is always sent, even
     * when it is 0.
     */
    @Override
    public Call<byte[]> getPostList(
            int listId, boolean isAgree, int lastId, int page, int pageSize, String negLabel) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .gzip()
                        .params("type", "getlist")
                        .params("listid", String.valueOf(listId))
                        .params("pg", String.valueOf(page))
                        .params("pc", String.valueOf(pageSize))
                        .params("rt", isAgree ? "1" : "0")
                        .params("last_id", String.valueOf(lastId))
                        .params("label", negLabel == null ? "" : negLabel)
                        .converter(ByteConverter.Raw_Ins)
                        .build());
    }

    /**
     * Loads comments on a picture, video, post or comment; the id parameter's name depends on
     * type, secondId is sent as the last_cmt_id cursor and resType as rt.
     */
    @Override
    public Call<byte[]> getCommentList(CommentList.COMMENT_TYPE type, int resId, int resType, int secondId, int pageSize, String sortType) {
        // Starts empty and stays empty for any type outside the four cases, in which case resId is
        // sent under an empty key; a null type throws NullPointerException.
        String resTypeName = "";
        switch (type) {
            case PIC:
                resTypeName = "picid";
                break;
            case VIDEO:
                resTypeName = "videoid";
                break;
            case POST:
                resTypeName = "postid";
                break;
            case COMMENT:
                resTypeName = "commentid";
                break;
        }

        // Responses are kept as raw bytes via ByteConverter.Raw_Ins so the caller parses the
        // comment list itself.
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .gzip()
                        .params("type", "getcomment")
                        .params("last_cmt_id", String.valueOf(secondId))
                        .params("pc", String.valueOf(pageSize))
                        .params("sort", sortType)
                        .params("rt", String.valueOf(resType))
                        .params(resTypeName, String.valueOf(resId))
                        .converter(ByteConverter.Raw_Ins)
                        .build());
    }

    /**
     * Fetches a single comment's details, decoded by CommentDataConverter.
     */
    @Override public Call<CommentData> getCommentResDetail(String commentId) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "res_detail")
                        .params("commentid", commentId)
                        .converter(CommentDataConverter.Ins)
                        .build());
    }

    /**
     * Fetches the gallery list as gzip bytes through ByteConverter_Temp.List_Ins.
     */
    @Override public Call<byte[]> getGalleryList() {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .gzip()
                        .params("type", "gallerylist")
                        .converter(ByteConverter_Temp.List_Ins)
                        .build());
    }

    /**
     * Requests the auto-change list using the ids in srcList, joined with commas, as the source;
     * the list id is the fixed WallpaperListManager.LID_AUTO_CHANGE_LIST.
     */
    @Override
    public Call<byte[]> getAutoChangeList(ArrayList<Integer> srcList) {
        // The join happens before the request is built; a null list leaves the builder empty, so
        // srclist is "".
        StringBuilder listBuilder = new StringBuilder();
        if (srcList != null) {
            // A comma follows every element except the last; for [3, 7, 9] this yields "3,7,9" and
            // for [5] just "5".
            for (int i = 0; i < srcList.size(); i++) {
                if (i == srcList.size() - 1) {
                    listBuilder.append(srcList.get(i));
                } else {
                    listBuilder.append(srcList.get(i));
                    listBuilder.append(",");
                }
            }
        }
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .gzip()
                        .params("type", "getlist")
                        .params("listid", String.valueOf(WallpaperListManager.LID_AUTO_CHANGE_LIST))
                        .params("srclist", listBuilder.toString())
                        .params("spvideo", "1")
                        .converter(ByteConverter_Temp.List_Ins)
                        .setRequestInterceptor(request -> {
                            // Only a non-null, non-empty srcList returns null here; null or empty
                            // gives -605.
                            if (srcList != null && srcList.size() > 0) {
                                return null;
                            }
                            return new ApiResponse<>(-605, "获取列表失败", null);
                        })
                        .build());
    }

    /**
     * Reads one cloud-stored user list, named by the enum's toString() value.
     */
    @Override public Call<byte[]> getCloudUserList(UserListCloud.LIST_TYPE listId) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "cloudget")
                        .params("cloud_list", listId.toString())
                        .converter(ByteConverter_Temp.List_Ins)
                        .build());
    }

    /**
     * Adds content to a cloud user list through a POST "content" field; no converter is set on
     * this request.
     */
    @Override
    public Call<Void> add2CloudUserList(String waitAddToCloud, UserListCloud.LIST_TYPE type) {
        HttpParameters params = new HttpParameters.Builder().add("content", waitAddToCloud).build();
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .post(params)
                        .params("type", "cloudadd")
                        .params("cloud_list", type.toString())
                        .build());
    }

    /**
     * Clears the named cloud user list with a GET and no body.
     */
    @Override
    public Call<Void> clearCloudUserList(UserListCloud.LIST_TYPE type) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "cloudclear")
                        .params("cloud_list", type.toString())
                        .build());
    }

    /**
     * Removes content from a cloud user list, built the same way as add2CloudUserList but with
     * action "cloudremove".
     */
    @Override
    public Call<Void> removeFromCloudUserList(String waitRemove, UserListCloud.LIST_TYPE type) {
        HttpParameters params = new HttpParameters.Builder().add("content", waitRemove).build();
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .post(params)
                        .params("type", "cloudremove")
                        .params("cloud_list", type.toString())
                        .build());
    }

    /**
     * Sends an edit_name request whose POST body carries a JSON object of the optional name and
     * category, with the target id sent as videoid or picid.
     */
    @Override public Call<String> dataAddToList(
            String albumName, int category, int id, boolean isVideo) {
        JSONObject json = new JSONObject();
        try {
            // Name is included only when non-empty and category only when positive, so both
            // missing gives the body "{}".
            if (!StringUtils.isEmpty(albumName)) {
                json.put("name", albumName);
            }
            if(category > 0) {
                json.put("category", category);
            }
        } catch (Exception ignored) {

        }
        // The JSON text is sent as one "content" POST field rather than as separate parameters.
        HttpParameters parameters = new HttpParameters.Builder()
                .add("content", json.toString())
                .build();
        Request.Builder builder = AppDepend.Ins.provideRequestBuilder()
                .post(parameters)
                .addParams("type", "edit_name")
                .converter(StringConverter.Ins);
        // isVideo picks the parameter key; the numeric id itself is sent the same way in both
        // cases.
        if(isVideo) {
            builder.addParams("videoid", String.valueOf(id));
        } else {
            builder.addParams("picid", String.valueOf(id));
        }
        return HttpCall.create(builder.build());
    }

    /**
     * Posts an add_album request; name, intro and category are optional JSON fields while postid
     * is always present.
     */
    @Override public Call<String> postAddToAlbum(
            String name, String intro, int category, int postId) {
        JSONObject json = new JSONObject();
        try {
            if (!StringUtils.isEmpty(name)) {
                json.put("name", name);
            }
            if(!StringUtils.isEmpty(intro)) {
                json.put("intro", intro);
            }
            if(category > 0) {
                json.put("category", category);
            }
            // postid is written even when zero or negative, unlike category.
            json.put("postid", postId);
        } catch (Exception ignored) {

        }
        HttpParameters parameters = new HttpParameters.Builder()
                .add("content", json.toString())
                .build();
        Request.Builder builder = AppDepend.Ins.provideRequestBuilder()
                .post(parameters)
                .addParams("type", "add_album")
                .converter(StringConverter.Ins);
        return HttpCall.create(builder.build());
    }

    /**
     * Posts a comment on a picture, video, post or comment; the caller's body object is filled in
     * place with the target id and text, then sent as the "data" POST field.
     */
    @Override
    public Call<SendCommentResponseData_Temp> reportComment(JSONObject body, CommentList.COMMENT_TYPE type, int id, int authorId, String text) {
        // Keys are added to the caller's JSONObject itself, so the same object reused for another
        // call still holds these fields; a type outside the four cases adds no target key.
        try {
            switch (type) {
                case PIC:
                    body.put("to_pic_id", id);
                    break;
                case VIDEO:
                    body.put("to_video_id", id);
                    break;
                case POST:
                    body.put("to_post_id", id);
                    break;
                case COMMENT:
                    body.put("to_comment_id", id);
                    break;
            }
            // text is put last and overwrites any "text" key the caller already set.
            body.put("text", text);
        } catch (JSONException ignored) {

        }
        HttpParameters parameters = new HttpParameters.Builder()
                .add("data", body.toString())
                .build();
        Request.Builder builder = AppDepend.Ins.provideRequestBuilder()
                .post(parameters)
                .params("type", "comment")
                .converter(SendCommentResponseDataConverter.Ins);
        // author_suid goes out as a query parameter only for a positive author id.
        if(authorId > 0) {
            builder.params("author_suid", String.valueOf(authorId));
        }
        return HttpCall.create(builder.build());

    }

    /**
     * Reports an item; api becomes the action, id is sent as "pid" and rId as "reason".
     */
    @Override public Call<Void> reportIllegal(String api, int id, int rId) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", api)
                        .params("reason", ConvertUtil.convertToString(rId, ""))
                        .params("pid", ConvertUtil.convertToString(id, ""))
                        .converter(VoidConverter.Ins)
                        .build());
    }

    /**
     * Sends msg as the POST "data" field under the reportupload action and returns the reply as a
     * String.
     */
    @Override public Call<String> reportUploadResult(String msg) {
        HttpParameters params = new HttpParameters.Builder()
                .add("data", msg)
                .build();
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .post(params)
                        .params("type", "reportupload")
                        .converter(StringConverter.Ins)
                        .build()
        );
    }

    /**
     * Posts audit text as a single "content" field built with HttpParameters.of.
     */
    @Override public Call<String> rankAuditFinish(String audit) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .post(HttpParameters.of("content", audit))
                        .params("type", "rank_audit_finish")
                        .converter(StringConverter.Ins)
                        .build()
        );
    }

    /**
     * Logs an "add" plugin event with whether this is the first app open today and whether the app
     * was awakened.
     */
    @Override public Call<Void> logPluginRequestAdd() {
        boolean firstOpenAppToday = AppDepend.Ins.provideDataManager().isFirstOpenAppToday();
        // Awakened means no MainActivity instance exists at call time; both flags are sent as
        // "true" or "false".
        boolean isAwaken = MainActivity.getInstance() == null;
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "logplugin")
                        .params("act", "add")
                        .params("firstlaunchtoday", String.valueOf(firstOpenAppToday))
                        .params("awaken", String.valueOf(isAwaken))
                        .converter(VoidConverter.Ins)
                        .build()
        );
    }

    /**
     * Same flags as logPluginRequestAdd, with act "backwallpaper".
     */
    @Override public Call<Void> logPluginBroughtToFront() {
        boolean firstOpenAppToday = AppDepend.Ins.provideDataManager().isFirstOpenAppToday();
        boolean isAwaken = MainActivity.getInstance() == null;
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "logplugin")
                        .params("act", "backwallpaper")
                        .params("firstlaunchtoday", String.valueOf(firstOpenAppToday))
                        .params("awaken", String.valueOf(isAwaken))
                        .converter(VoidConverter.Ins)
                        .build()
        );
    }

    /**
     * Logs a page-open event for the plugin with no extra data.
     */
    @Override public Call<Void> logPluginAutoChangeLiveWallpaperPageOpen() {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "logplugin")
                        .params("act", "addpageopen")
                        .converter(VoidConverter.Ins)
                        .build()
        );
    }

    /**
     * Logs a view of list item id in list listId, with who sent under "label"; ints are converted
     * to strings with "" as fallback.
     */
    @Override public Call<Void> logAETempView(int id, int listId, String who) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "logvp")
                        .params("act", "view")
                        .params("id", ConvertUtil.convertToString(id, ""))
                        .params("listid", ConvertUtil.convertToString(listId, ""))
                        .params("label", who)
                        .converter(VoidConverter.Ins)
                        .build()
        );
    }

    /**
     * Logs a "mix" action; the author's suid is sent under the "listid" key, as in the save and
     * down variants below.
     */
    @Override public Call<Void> logAETempMix(int wallpaperId, int authorSUID) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "logvp")
                        .params("act", "mix")
                        .params("id", ConvertUtil.convertToString(wallpaperId, ""))
                        .params("listid", ConvertUtil.convertToString(authorSUID, ""))
                        .converter(VoidConverter.Ins)
                        .build()
        );
    }

    /**
     * Logs a "save" action with the same id and author-under-listid layout as logAETempMix.
     */
    @Override public Call<Void> logAETempSave(int wallpaperId, int authorSUID) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "logvp")
                        .params("act", "save")
                        .params("id", ConvertUtil.convertToString(wallpaperId, ""))
                        .params("listid", ConvertUtil.convertToString(authorSUID, ""))
                        .converter(VoidConverter.Ins)
                        .build()
        );
    }

    /**
     * Logs a "down" action with the same parameter layout as logAETempMix.
     */
    @Override public Call<Void> logAETempDown(int wallpaperId, int authorSUID) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "logvp")
                        .params("act", "down")
                        .params("id", ConvertUtil.convertToString(wallpaperId, ""))
                        .params("listid", ConvertUtil.convertToString(authorSUID, ""))
                        .converter(VoidConverter.Ins)
                        .build()
        );
    }

    /**
     * Logs a click on an album; no converter is set on this request.
     */
    @Override public Call<Void> logAlbumClick(int albumId) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "album_click")
                        .params("aid", String.valueOf(albumId))
                        .build()
        );
    }

    /**
     * Logs an album collect with the same parameter layout as logAlbumClick.
     */
    @Override public Call<Void> logAlbumCollect(int albumId) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "album_collect")
                        .params("aid", String.valueOf(albumId))
                        .build()
        );
    }

    /**
     * Logs an album share at most once per album id, tracked through the data manager's share
     * records.
     */
    @Override public Call<Void> logAlbumShare(int albumId) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "album_share")
                        .params("aid", String.valueOf(albumId))
                        .setRequestInterceptor(request -> {
                            // An album already recorded as shared gets an err 0 response here, so
                            // callers see success without a new log request.
                            if (AppDepend.Ins.provideDataManager().hasShare("album", albumId)) {
                                return new ApiResponse<>(0, null, null);
                            }
                            return null;
                        })
                        .setResultInterceptor(data -> {
                            // Records the share whatever err the response has, so after a failed
                            // request the album is still treated as shared.
                            AppDepend.Ins.provideDataManager().setShare("album", albumId);
                            return data;
                        })
                        .build()
        );
    }

    /**
     * Logs a favorite with item id, list, category and author server id, each sent as a string
     * even when zero.
     */
    @Override public Call<Void> logFavorate(int id, int cate, int listId, int authorId) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "logfavorate")
                        .params("id", String.valueOf(id))
                        .params("listid", String.valueOf(listId))
                        .params("cate", String.valueOf(cate))
                        .params("author_suid", String.valueOf(authorId))
                        .build()
        );
    }

    /**
     * Logs a download of item id at most once per id for the life of the process.
     */
    @Override public Call<Void> logDownload(int id, int cate, int listId) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "logdownload")
                        .params("id", String.valueOf(id))
                        .params("listid", String.valueOf(listId))
                        .params("cate", String.valueOf(cate))
                        .setRequestInterceptor(request -> {
                            //同一个id只上报一次下载
                            if (mDownloadSet != null && mDownloadSet.contains(id)) {
                                // A repeat id gets err 0 with empty message, so callers treat it
                                // as logged.
                                return new ApiResponse<>(0, "", null);
                            }
                            // Created on first use rather than at class load.
                            if (mDownloadSet == null) {
                                mDownloadSet = new HashSet<>();
                            }
                            // The id is recorded as soon as the interceptor lets the request
                            // through, before any reply, so a failed request still blocks later
                            // logging for that id.
                            mDownloadSet.add(id);
                            return null;
                        })
                        .build()
        );
    }

    /**
     * Logs a video wallpaper play; id is sent as given and apk is fixed to "wallpaper".
     */
    @Override
    public Call<Void> logVideoWPPLAY(String id) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "logvideowp")
                        .params("act", "play")
                        .params("id", id)
                        .params("apk", "wallpaper")
                        .setRequestInterceptor(request -> {
                            // Only a null id is rejected, with -608; an empty string still passes.
                            if (id == null) {
                                return new ApiResponse<>(-608, "", null);
                            }
                            return null;
                        })
                        .build()
        );
    }

    /**
     * Logs a video wallpaper being set, with cate sent under "listid" and the author's suid always
     * included.
     */
    @Override
    public Call<Void> logVideoWPSet(int id, int cate, int authorId) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "logvideowp")
                        .params("act", "set")
                        .params("id", String.valueOf(id))
                        .params("listid", String.valueOf(cate))
                        .params("author_suid", String.valueOf(authorId))
                        .build()
        );
    }

    /**
     * Logs a praise or diss on a resource; the resource kind decides the name of the id parameter.
     */
    @Override
    public Call<Void> logPraiseAndDiss(IPraiseAndDissClickListener.TYPE type, IPraiseAndDissClickListener.RES res, int id, int authorId) {
        // Each resource kind has its own key, and any other value maps to "other"; a null res
        // throws NullPointerException at the switch.
        String paramName;
        switch (res) {
            case PIC:
                paramName = "picid";
                break;
            case POST:
                paramName = "postid";
                break;
            case VIDEO:
                paramName = "vid";
                break;
            case COMMENT:
                paramName = "cmtid";
                break;
            case AE_TEMP:
                paramName = "vpid";
                break;
            case ALBUM:
                paramName = "albumid";
                break;
            default:
                paramName = "other";
                break;
        }
        // PRAISE maps to "up" and every other type to "diss"; a non-positive author id is still
        // sent as an empty author_suid rather than omitted.
        Request.Builder builder = AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", type == IPraiseAndDissClickListener.TYPE.PRAISE ? "up" : "diss")
                .params("author_suid", authorId > 0 ? String.valueOf(authorId) : "")
                .params(paramName, String.valueOf(id))
                .converter(VoidConverter.Ins);
        return HttpCall.create(builder.build());
    }

    /**
     * Logs a video wallpaper download with the same layout as logVideoWPSet.
     */
    @Override
    public Call<Void> logVideoWPDown(int id, int cate, int authorId) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "logvideowp")
                        .params("act", "down")
                        .params("id", String.valueOf(id))
                        .params("listid", String.valueOf(cate))
                        .params("author_suid", String.valueOf(authorId))
                        .build()
        );
    }

    /**
     * Logs a video wallpaper view with the same layout as logVideoWPSet.
     */
    @Override
    public Call<Void> logVideoWPView(int id, int cate, int authorId) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "logvideowp")
                        .params("act", "view")
                        .params("id", String.valueOf(id))
                        .params("listid", String.valueOf(cate))
                        .params("author_suid", String.valueOf(authorId))
                        .build()
        );
    }

    /**
     * Logs a video wallpaper share to the given media, at most once per video id by way of the
     * data manager's share records.
     */
    @Override
    public Call<Void> logVideoWPShare(int id, int cate, int authorId, String media) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "logvideowp")
                        .params("act", "share")
                        .params("id", String.valueOf(id))
                        .params("listid", String.valueOf(cate))
                        .params("media", media)
                        .params("author_suid", String.valueOf(authorId))
                        .setRequestInterceptor(request -> {
                            // A video already recorded as shared gets an err 0 response.
                            if (AppDepend.Ins.provideDataManager().hasShare("video", id)) {
                                return new ApiResponse<>(0, null, null);
                            }
                            return null;
                        })
                        .setResultInterceptor(data -> {
                            // The share is recorded regardless of err, as in logAlbumShare.
                            AppDepend.Ins.provideDataManager().setShare("video", id);
                            return data;
                        })
                        .build()
        );
    }

    /**
     * Logs a picture share once per id; unlike the other share loggers, a repeat yields an error
     * code and only a successful reply records the share.
     */
    @Override public Call<Void> logPicShare(int id, int cate, int listId, int authorId) {
        Request.Builder builder = AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "logshare")
                .params("id", String.valueOf(id))
                .params("listid", String.valueOf(listId))
                .params("cate", String.valueOf(cate))
                .setRequestInterceptor(request -> {
                    // A repeat returns -609 rather than 0, so callers can tell an already-shared
                    // picture from a fresh success.
                    if (AppDepend.Ins.provideDataManager().hasShare("pic", id)) {
                        return new ApiResponse<>(-609, null, null);
                    }
                    return null;
                })
                .setResultInterceptor(data -> {
                    // Only err 0 marks the picture as shared, so a failed request can be retried
                    // later.
                    if (data.getErr() == 0) {
                        AppDepend.Ins.provideDataManager().setShare("pic", id);
                    }
                    return data;
                });
        // The author parameter is added after the interceptors are set; the order of builder calls
        // here has no bearing on which parameters are sent.
        if (authorId > 0) {
            builder.params("author_suid", String.valueOf(authorId));
        }
        return HttpCall.create(builder.build());
    }

    /**
     * Logs a comment action named by msg, such as "share", with the comment id as cmtid.
     */
    @Override public Call<Void> logComment(int id, int authorId, String msg) {
        Request.Builder builder = AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "logcmt")
                .params("act", msg)
                .params("cmtid", String.valueOf(id));
        // author_suid is included only when authorId is positive.
        if (authorId > 0) {
            builder.params("author_suid", String.valueOf(authorId));
        }
        // Share de-duplication applies only when msg equals "share" ignoring case; a null msg
        // skips it because equalsIgnoreCase(null) is false.
        if ("share".equalsIgnoreCase(msg)) {
            builder.setRequestInterceptor(request -> {
                // Same once-per-id pattern as logAlbumShare, keyed by "comment": err 0 on repeat,
                // and the share recorded whatever the reply.
                if (AppDepend.Ins.provideDataManager().hasShare("comment", id)) {
                    return new ApiResponse<>(0, null, null);
                }
                return null;
            }).setResultInterceptor(data -> {
                AppDepend.Ins.provideDataManager().setShare("comment", id);
                return data;
            });
        }
        return HttpCall.create(builder.build());
    }

    /**
     * Logs an ad event, passing the six strings through as adsrc, adact, ad_id, adposid, adpage
     * and adtype.
     */
    @Override
    public Call<Void> logAdStat(String apiSrc, String apiAction, String id, String adPosId, String adPage, String adType) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "ad_stat")
                        .params("adsrc", apiSrc)
                        .params("adact", apiAction)
                        .params("ad_id", id)
                        .params("adposid", adPosId)
                        .params("adpage", adPage)
                        .params("adtype", adType)
                        .build()
        );
    }

    /**
     * Logs a post action named by type with the post id, adding author_suid only for a positive
     * author.
     */
    @Override
    public Call<Void> logPost(int id, int authorId, String type) {
        Request.Builder builder = AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "logpost")
                .params("act", type)
                .params("postid", String.valueOf(id));
        if (authorId > 0) {
            builder.params("author_suid", String.valueOf(authorId));
        }
        // For "share" in any case, repeats are answered with err 0 and the share is recorded under
        // "post" whatever the reply.
        if ("share".equalsIgnoreCase(type)) {
            builder.setRequestInterceptor(request -> {
                if (AppDepend.Ins.provideDataManager().hasShare("post", id)) {
                    return new ApiResponse<>(0, null, null);
                }
                return null;
            }).setResultInterceptor(data -> {
                AppDepend.Ins.provideDataManager().setShare("post", id);
                return data;
            });
        }
        return HttpCall.create(builder.build());
    }

    /**
     * Posts to a fixed collector URL instead of the usual base, with fixed appid, pl and empty
     * sex, the version and user id held in AppDepend, act "eg_wallpaper", and the uid argument as
     * data.
     */
    @Override public Call<Void> logUserAppForDj(String uid) {
        HttpParameters params = new HttpParameters.Builder()
                .add("appid", "wallpaper")
                .add("pl", "ar")
                .add("sex", "")
                .add("ver", AppDepend.mVersion)
                .add("uid", AppDepend.mUserID)
                .add("act", "eg_wallpaper")
                .add("data", uid)
                .build();
        // No "type" parameter and no converter are set; the URL set with url() fully determines
        // the target.
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .url("http://collector.example/submit.php")
                        .post(params)
                        .build());
    }

    /**
     * Logs a gif action for item id in list listId; "share" in any case gets once-per-id handling
     * keyed by "gif".
     */
    @Override
    public Call<Void> logGif(int id, int listId, String type) {
        Request.Builder builder = AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "loggif")
                .params("id", String.valueOf(id))
                .params("listid", String.valueOf(listId))
                .params("act", type);
        if("share".equalsIgnoreCase(type)) {
            builder.setRequestInterceptor(request -> {
                if (AppDepend.Ins.provideDataManager().hasShare("gif", id)) {
                    return new ApiResponse<>(0, null, null);
                }
                return null;
            }).setResultInterceptor(data -> {
                AppDepend.Ins.provideDataManager().setShare("gif", id);
                return data;
            });
        }
        return HttpCall.create(builder.build());
    }

    @Override
    public Call<byte[]> getFavoratePostList(int listId, int base) {
        return null;
    }

    /**
     * Logs a search keyword under the logbdsearch action.
     */
    @Override
    public Call<Void> logBdsearch(String keyword) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "logbdsearch")
                        .params("keyword", keyword)
                        .build()
        );
    }

    /**
     * Logs a search result: the page URL and thumbnail URL go as JSON in the POST "content" field,
     * with thumbUrl under the key "pic_url", and the keyword as a query parameter.
     */
    @Override
    public Call<Void> logBdSearchResult(String keyword, String page_url, String thumbUrl) {
        JSONObject json = new JSONObject();
        try {
            json.put("page_url", page_url);
            json.put("pic_url", thumbUrl);
        } catch (JSONException ignored) {

        }
        // A failed put is ignored and whatever JSON was built is still sent.
        HttpParameters params = new HttpParameters.Builder()
                .add("content", json.toString())
                .build();
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .post(params)
                        .params("type", "logbdresult")
                        .params("keyword", keyword)
                        .build());
    }

    /**
     * Delegates with cateId -1 and keyword null, which the overload treats as absent, so only the
     * page name is sent.
     */
    @Override
    public Call<Void> logClickListItem(String pageName) {
        return logClickListItem(pageName, -1, null);
    }

    /**
     * Logs a list item click on a page, with optional category id and keyword.
     */
    @Override public Call<Void> logClickListItem(String pageName, int cateId, String keyword) {
        Request.Builder builder = AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "stat_click_list_item")
                .params("name", pageName);
        // Category id 0 is sent; only negative values such as the -1 default are left out.
        if(cateId >= 0) {
            builder.params("id", String.valueOf(cateId));
        }
        // Only null omits the keyword; an empty string is still sent.
        if(keyword != null) {
            builder.params("keyword", keyword);
        }
        return HttpCall.create(builder.build());
    }

    /**
     * Sends the personal recommendation switch as is_open "1" or "0".
     */
    @Override
    public Call<Void> personalRecommend(boolean open) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "personal_recommend_switch")
                        .params("is_open", open ? "1" : "0")
                        .build()
        );
    }

    /**
     * Logs that a wallpaper was set, with item id, list and category.
     */
    @Override
    public Call<Void> logSetWallpaper(int id, int cate, int listId) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "logset")
                        .params("id", String.valueOf(id))
                        .params("listid", String.valueOf(listId))
                        .params("cate", String.valueOf(cate))
                        .build()
        );
    }

    /**
     * Sends a reject_in_rank action for id pid and returns the reply text.
     */
    @Override
    public Call<String> rejectInRank(int pid) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "reject_in_rank")
                        .params("pid", String.valueOf(pid))
                        .converter(StringConverter.Ins)
                        .build()
        );
    }

    /**
     * Sends an agree_in_rank action for id pid and returns the reply text.
     */
    @Override
    public Call<String> agreeInRank(int pid) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "agree_in_rank")
                        .params("pid", String.valueOf(pid))
                        .converter(StringConverter.Ins)
                        .build()
        );
    }

    /**
     * Sends user feedback with app, OS, device and network details as one JSON "data" field in a
     * POST to the fixed collector URL, under act "fb".
     */
    @Override
    public Call<Void> postFeedback(String msg, String phone) {
        JSONObject info = new JSONObject();
        try {
            info.put("AppId", 205);
            info.put("SVer", ConvertUtil.convertToString(AppDepend.mVersion, ""));
            info.put("Ver", CommonUtils.getVersionCode());
            info.put("OSVer", ConvertUtil.convertToString(Build.VERSION.RELEASE, ""));
            String brandName = CommonUtils.getBrandName();
            info.put("Brand", ConvertUtil.convertToString(brandName, ""));
            // Without network info, Network and YYS are sent as empty strings so both keys are
            // always present.
            NetworkInfo networkInfo = CommonUtils.getNetworkInfo();
            if (networkInfo != null) {
                String netTypeName = networkInfo.getTypeName();
                String operator = CommonUtils.getProvidersName();
                info.put("Network", ConvertUtil.convertToString(netTypeName, ""));
                info.put("YYS", ConvertUtil.convertToString(operator, ""));
            } else {
                info.put("Network", "");
                info.put("YYS", "");
            }
            info.put("Msg", ConvertUtil.convertToString(msg, ""));
            info.put("Contact", ConvertUtil.convertToString(phone, ""));
            info.put("Device", ConvertUtil.convertToString(DeviceUtils.getModel(), ""));

            // The device id is URL-encoded with the single-argument URLEncoder.encode, which uses
            // the platform's default charset.
            String androidID = MelnodexUserID.ANDROID_ID;
            info.put("Uid", URLEncoder.encode(androidID));

        } catch (Exception ignored) {

        }
        // If anything above throws, the exception is ignored and the keys put so far are sent;
        // keys after the failure point are missing.
        HttpParameters params = new HttpParameters.Builder()
                .add("act", "fb")
                .add("data", info.toString())
                .build();
        // No "type" parameter is set; the feedback goes to the fixed URL given to url().
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .url("http://collector.example/submit.php")
                        .post(params)
                        .build());
    }

    /**
     * Logs a video playback failure; cate is sent under "listid" and a null reason becomes ""
     * through ConvertUtil's fallback.
     */
    @Override
    public Call<Void> logVideoPlayFailed(int id, int cate, String reason) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "logvideoplayfailed")
                        .params("id", ConvertUtil.convertToString(id, ""))
                        .params("listid", ConvertUtil.convertToString(cate, ""))
                        .params("msg", ConvertUtil.convertToString(reason, ""))
                        .converter(VoidConverter.Ins)
                        .build()
        );
    }

    /**
     * Requests closing the current account; the reply goes through EmptyConverter even though the
     * declared type is byte[].
     */
    @Override
    public Call<byte[]> accountDestroy() {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "close_account")
                        .converter(EmptyConverter.Ins)
                        .build());
    }

    /**
     * Logs that item id was set as the lock screen.
     */
    @Override
    public Call<Void> logSetLockScreen(int id) {
        return HttpCall.create(
                AppDepend.Ins.provideRequestBuilder()
                        .get()
                        .params("type", "loglockscreen")
                        .params("id", String.valueOf(id))
                        .build()
        );
    }

}
