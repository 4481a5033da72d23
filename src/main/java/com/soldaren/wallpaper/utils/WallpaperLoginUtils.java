/*
 * Runs third-party login and keeps the signed-in user's profile in the app's data manager. A
 * caller passes an activity, a platform and an OnLoginListener to login. The platform's result
 * reaches LoginAuthListener, which builds a UserData from the returned map and posts it to the
 * server login call. On success it starts a local-to-cloud merge of four lists, notifies the
 * listener, broadcasts a login event, shows a tip and may open phone binding. Profile reads and
 * writes go through the data manager, and updateUserData sends a status-changed event after each
 * write, logout included; one static progress dialog is shared by all callers.
 */
package com.soldaren.wallpaper.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.share.AuthListener;
import com.soldaren.common.share.ShareHelper;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.ui.view.DDTipToast;
import com.soldaren.common.utils.StringUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.UserListCloud;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.user.BindPhoneActivity;
import com.soldaren.wallpaper.video.VideoLiveWallpaperService;

import java.util.Map;

/**
* 壁纸的登录操作，此处统一管理。
*/
public class WallpaperLoginUtils {
    private static final String TAG = "WallpaperLoginUtils";
    /**
     * Single dialog shared by every activity. It is set only by showLoginDialog and cleared only
     * by closeLoginDialog, and both are static synchronized, so they lock the same class object
     * and never run at once.
     */
    private static ProgressDialog loginDialog = null;
    /**
     * Created lazily by getInstance; the private constructor leaves that the only way to get an
     * instance.
     */
    private static WallpaperLoginUtils sInstance;

    /**
     * Bundle key for the operation string in the "event_user_status_changed" event sent by
     * updateUserData; receivers find OPER_LOGOUT, OPER_EDIT, another caller-given value, or ""
     * when null was passed.
     */
    public static final String KEY_USER_STATUS_CHANGED_OPER = "key_user_status_changed";
    // 用户登出
    public static final String OPER_LOGOUT = "oper_logout";
    // 用户编辑个人信息
    public static final String OPER_EDIT = "oper_edit";

    private WallpaperLoginUtils() {
        // do nothing
    }

    /**
     * Does nothing unless a dialog exists and is showing, so a hidden dialog stays in the field.
     * The field is nulled before dismiss, so a later showLoginDialog sees null and builds a fresh
     * dialog.
     */
    public synchronized static void closeLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            ProgressDialog tmpDialog = loginDialog;
            loginDialog = null;
            tmpDialog.dismiss();
        }
    }

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static WallpaperLoginUtils getInstance() {
        if (sInstance == null) {
            synchronized (WallpaperLoginUtils.class) {
                if (sInstance == null) {
                    sInstance = new WallpaperLoginUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * A new dialog is built when none exists, when the activity is not finishing, or when the
     * stored dialog's owner is a different activity. So the stored one is reused only if it
     * exists, belongs to this activity and that activity is finishing; with a live activity,
     * isFinishing is false and every call builds a new dialog.
     */
    public synchronized static void showLoginDialog(Activity activity) {
        if (loginDialog == null || !activity.isFinishing()
                                    || loginDialog.getOwnerActivity() != activity) {
            loginDialog = new ProgressDialog(activity);
            // Cancelable, so the user can dismiss the dialog without waiting for the login
            // callbacks.
            loginDialog.setCancelable(true);
            loginDialog.setIndeterminate(false);
            loginDialog.setTitle("");
            loginDialog.setMessage("正在登录，请稍候...");
        }
        loginDialog.show();
    }

    /**
     * Callback base for login. Failure and cancel close the shared dialog by default, and failure
     * also shows the error as a short toast. onLoginSuccess has no default, so closing the dialog
     * on success is left to the subclass. The merge hooks are forwarded from startMerge and do
     * nothing unless overridden.
     */
    public abstract static class OnLoginListener {
        /**
         * Subclasses that override this should call super, or the dialog stays open and no toast
         * appears.
         */
        protected void onLoginFailed(String error) {
            closeLoginDialog();
            ToastUtil.showShort(error);
        }

        protected void onCancel() {
            closeLoginDialog();
        }


        protected abstract void onLoginSuccess();

        @Deprecated
        protected void onMergeOnceProgress(UserListCloud.LIST_TYPE listType, int totalCount, int pro) {
        }
        @Deprecated
        protected void onMergeStart() {
        }
        @Deprecated
        protected void onMergeFinish() {
        }

        /**
         * Package-private, so only classes in this package can override it; startMerge calls it
         * for each onMergeOnceStart, and the next hook likewise for onMergeOnceFinish.
         */
        @Deprecated
        void onMergeOnceStart2() {
        }

        @Deprecated
        void onMergeOnceFinish2() {
        }
    }

    /**
     * Inner rather than static so getOuter can reach the enclosing instance for bindPhone. Each
     * login call gets its own instance holding that call's listener and activity. Every callback
     * checks listener for null, so a null listener is allowed.
     */
    private class LoginAuthListener implements AuthListener {
        private OnLoginListener listener;
        private Activity activity;

        LoginAuthListener(OnLoginListener listener, Activity activity) {
            this.listener = listener;
            this.activity = activity;
        }

        @Override
        public void onStart(ShareMedia share_media) {
        }

        @Override
        public void onCancel(ShareMedia share_media, int i) {
            if (listener != null) {
                listener.onCancel();
            }
        }

        /**
         * Login needs a non-empty "uid" in the map. The name and image URL may be absent and then
         * reach UserData as null.
         */
        @Override
        public void onComplete(ShareMedia share_media, int i, Map<String, String> map) {
            String uid = map.get("uid");
            if (uid == null || uid.length() == 0) {
                if (listener != null) {
                    listener.onLoginFailed("获取用户信息失败");
                }

                return;
            }

            String screenName = map.get("screen_name");
            String iconUrl = map.get("profile_image_url");

            // The platform uid is sent as utoken, the one icon URL fills both pic and picurl, and
            // from is the platform enum's name.
            UserData user = new UserData();
            user.setUtoken(uid);
            user.setName(screenName);
            user.setPic(iconUrl);
            user.setPicurl(iconUrl);
            user.setFrom(share_media.name());
            AppDepend.Ins.provideDataManager().userLogin(user)
                    .enqueue(new HttpCallback<UserData>() {
                        @Override
                        public void onSuccess(ApiResponse<UserData> response) {
                            // The merge starts before the listener or anyone else hears of
                            // success, so merge callbacks can arrive while onLoginSuccess runs or
                            // after it.
                            startMerge();
                            UserData user = response.getData();
                            // The plugin call is skipped when the response carries no data, but
                            // the listener, event and tip still run; the server id is passed as
                            // its decimal string.
                            if (user != null) {
                                VideoLiveWallpaperService.userLoginFromPlugin(user.getUtoken(),
                                        String.valueOf(user.getSuid()), user.getFrom());
                            }
                            if (listener != null) {
                                listener.onLoginSuccess();
                            }
                            EventManager.getInstance().sendEvent("event_login_success");
                            DDTipToast.Builder.getInstance(activity)
                                    .setIconType(2)
                                    .setTipWord("登录成功")
                                    .show();

                            // The same key selects the server setting and, inside bindPhone, makes
                            // the flag passed to BindPhoneActivity.start true.
                            getOuter().bindPhone("phone_verify_login_enable", activity);
                        }

                        @Override
                        public void onFail(String error, int status) {
                            if (listener != null) {
                                listener.onLoginFailed(error);
                            }
                        }
                    });
        }

        @Override
        public void onError(ShareMedia share_media, int i, Throwable throwable) {
            if (listener != null) {
                listener.onLoginFailed("获取用户信息失败");
            }
        }

        /**
         * Merges the picture, album, live wallpaper and favorite post lists. Each merge callback
         * is logged, then forwarded to the listener's hook of the same stage. onMergeOnceStart and
         * onMergeOnceFinish map to the methods ending in 2.
         */
        private void startMerge() {
            UserListCloud.mergeLocalCloud(new UserListCloud.MergeLocalCloudListener() {

                @Override
                public void onMergeStart() {
                    DDLog.d(TAG, "onMergeStart: ");
                    if (listener != null) {
                        listener.onMergeStart();
                    }
                }

                @Override
                public void onMergeOnceProgress(UserListCloud.LIST_TYPE listType,
                                                int totalCount, int pro) {
                    DDLog.d(TAG, "onMergeOnceProgress: total = " + totalCount + "  progress = " + pro);
                    if (listener != null) {
                        listener.onMergeOnceProgress(listType, totalCount, pro);
                    }
                }

                @Override
                public void onMergeOnceStart() {
                    DDLog.d(TAG, "onMergeOnceStart: ");
                    if (listener != null) {
                        listener.onMergeOnceStart2();
                    }
                }

                @Override
                public void onMergeOnceFinish() {
                    DDLog.d(TAG, "onMergeOnceFinish: ");
                    if (listener != null) {
                        listener.onMergeOnceFinish2();
                    }
                }

                @Override
                public void onMergeFinish() {
                    DDLog.d(TAG, "onMergeFinish: ");
                    if (listener != null) {
                        listener.onMergeFinish();
                    }
                }
            }, UserListCloud.LIST_TYPE.PIC_LIST,
                    UserListCloud.LIST_TYPE.ALBUM_LIST,
                    UserListCloud.LIST_TYPE.LIVEWALLPAPER_LIST,
                    UserListCloud.LIST_TYPE.FAVORATE_POST_LIST);
        }

        final WallpaperLoginUtils getOuter() {
            return WallpaperLoginUtils.this;
        }
    }

    /**
     * Creates a new LoginAuthListener per call, so concurrent logins do not share a listener or
     * activity; the result comes back through that object's callbacks.
     */
    public void login(@NonNull Activity activity, ShareMedia platform, OnLoginListener listener) {
        ShareHelper.getPlatformInfo(activity, platform, new LoginAuthListener(listener, activity),
                true);
    }

    /**
     * Logged in means the stored token is non-null and non-empty. After logout the token is "", so
     * this returns false.
     */
    public boolean isLogin() {
        String userToken = AppDepend.Ins.provideDataManager().getUserToken();
        return (userToken != null) && (userToken.length() > 0);
    }


    /**
     * Because && binds tighter than ||, this matches by server id when the stored id is positive,
     * or else by case-insensitive token equality. Example: stored id 0, stored token "ab", suid 0,
     * utoken "AB" gives false on the id test, because id > 0 fails, but true on the token test.
     */
    public boolean isCurrentUser(int suid, String utoken) {
        int id = AppDepend.Ins.provideDataManager().getUserServerId();
        String userToken = AppDepend.Ins.provideDataManager().getUserToken();
        return id > 0 && suid == id || !StringUtils.isEmpty(userToken) && userToken.equalsIgnoreCase(utoken);
    }

    /**
     * Same rule as the overload; a null user is never current, and the user's suid goes through
     * ConvertUtil with a fallback of 0 before being compared.
     */
    public boolean isCurrentUser(UserData user) {
        if (user == null) {
            return false;
        }

        int id = AppDepend.Ins.provideDataManager().getUserServerId();
        String userToken = AppDepend.Ins.provideDataManager().getUserToken();

        return id > 0 && ConvertUtil.convertToInt(user.getSuid(), 0) == id
                || !StringUtils.isEmpty(userToken) && userToken.equalsIgnoreCase(user.getUtoken());
    }

    /**
     * Only a stored value of exactly 1 counts as admin; the 0 written by logout does not.
     */
    public boolean isAdmin() {
        int admin = AppDepend.Ins.provideDataManager().getUserAdmin();
        if (admin == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when not logged in; otherwise each call builds a new UserData from every stored
     * field. Changing the result does not change what is stored; use updateUserData for that.
     */
    public UserData getUserData() {
        if (!isLogin()) {
            return null;
        }

        String userToken = AppDepend.Ins.provideDataManager().getUserToken();
        String userNickname = AppDepend.Ins.provideDataManager().getUserNickname();
        String userPhone = AppDepend.Ins.provideDataManager().getUserPhone();
        String userProfileImage = AppDepend.Ins.provideDataManager().getUserProfileImage();
        String userBackgroundImage = AppDepend.Ins.provideDataManager().getUserBackgroundImage();
        String userDescribe = AppDepend.Ins.provideDataManager().getUserDescribe();
        String userFrom = AppDepend.Ins.provideDataManager().getUserFrom();
        long userFirstLogin = AppDepend.Ins.provideDataManager().getUserFirstLogin();
        long userLastLogin = AppDepend.Ins.provideDataManager().getUserLastLogin();
        int userLoginCount = AppDepend.Ins.provideDataManager().getUserLoginCount();
        int userServerId = AppDepend.Ins.provideDataManager().getUserServerId();
        int userFollowerCount = AppDepend.Ins.provideDataManager().getUserFollowerCount();
        int userFolloweeCount = AppDepend.Ins.provideDataManager().getUserFolloweeCount();
        int userCommentCount = AppDepend.Ins.provideDataManager().getUserCommentCount();
        int userMessageCount = AppDepend.Ins.provideDataManager().getUserMessageCount();
        long userNewestMessageId = AppDepend.Ins.provideDataManager().getUserNewestMessageId();
        long userUsedMessageId = AppDepend.Ins.provideDataManager().getUserUsedMessageId();
        long userNewestPostMessageId = AppDepend.Ins
                .provideDataManager().getUserNewestPostMessageId();
        long userUsedPostMessageId = AppDepend.Ins.provideDataManager().getUserUsedPostMessageId();
        long userNewestSystemMessageId = AppDepend.Ins
                .provideDataManager().getUserNewestSystemMessageId();
        long userUsedSystemMessageId = AppDepend.Ins
                .provideDataManager().getUserUsedSystemMessageId();
        int userAdmin = AppDepend.Ins.provideDataManager().getUserAdmin();
        // uid is filled from MelnodexUserID.ANDROID_ID, not from a stored field. The login flow,
        // by contrast, puts the platform uid into utoken.
        String deviceId = MelnodexUserID.ANDROID_ID;

        UserData user = new UserData();
        user.setName(userNickname);
        user.setPhone(userPhone);
        user.setPic(userProfileImage);
        user.setPicurl(userProfileImage);
        user.setBg(userBackgroundImage);
        user.setDesp(userDescribe);
        user.setSuid(userServerId);
        user.setUtoken(userToken);
        user.setUid(deviceId);
        user.setFirst_login(userFirstLogin);
        user.setLast_login(userLastLogin);
        user.setFrom(userFrom);
        user.setLogin_count(userLoginCount);
        user.setFollower_count(userFollowerCount);
        user.setFollowee_count(userFolloweeCount);
        user.setCmt_count(userCommentCount);
        user.setMsg_count(userMessageCount);
        user.setNewest_msg_id(userNewestMessageId);
        user.setUsed_msg_id(userUsedMessageId);
        user.setNewest_post_msg_id(userNewestPostMessageId);
        user.setUsed_post_msg_id(userUsedPostMessageId);
        user.setNewest_sys_msg_id(userNewestSystemMessageId);
        user.setUsed_sys_msg_id(userUsedSystemMessageId);
        user.setAdmin(userAdmin);
        return user;
    }

    /**
     * A null user resets every stored field to "" or 0. isLogin and isAdmin then return false, and
     * hasNewMessage returns false for every type, since 0 > 0 fails. A non-null user has each
     * field copied as given, nulls included. Either way the change event is sent last.
     */
    public void updateUserData(UserData user, String oper) {
        if (user == null) {
            AppDepend.Ins.provideDataManager().setUserToken("");
            AppDepend.Ins.provideDataManager().setUserNickname("");
            AppDepend.Ins.provideDataManager().setUserPhone("");
            AppDepend.Ins.provideDataManager().setUserProfileImage("");
            AppDepend.Ins.provideDataManager().setUserBackgroundImage("");
            AppDepend.Ins.provideDataManager().setUserDescribe("");
            AppDepend.Ins.provideDataManager().setUserFrom("");
            AppDepend.Ins.provideDataManager().setUserFirstLogin(0);
            AppDepend.Ins.provideDataManager().setUserLastLogin(0);
            AppDepend.Ins.provideDataManager().setUserLoginCount(0);
            AppDepend.Ins.provideDataManager().setUserServerId(0);
            AppDepend.Ins.provideDataManager().setUserFollowerCount(0);
            AppDepend.Ins.provideDataManager().setUserFolloweeCount(0);
            AppDepend.Ins.provideDataManager().setUserCommentCount(0);
            AppDepend.Ins.provideDataManager().setUserMessageCount(0);
            AppDepend.Ins.provideDataManager().setUserNewestMessageId(0);
            AppDepend.Ins.provideDataManager().setUserUsedMessageId(0);
            AppDepend.Ins.provideDataManager().setUserNewestPostMessageId(0);
            AppDepend.Ins.provideDataManager().setUserUsedPostMessageId(0);
            AppDepend.Ins.provideDataManager().setUserNewestSystemMessageId(0);
            AppDepend.Ins.provideDataManager().setUserUsedSystemMessageId(0);
            AppDepend.Ins.provideDataManager().setUserAdmin(0);
        } else {
            AppDepend.Ins.provideDataManager().setUserToken(user.getUtoken());
            AppDepend.Ins.provideDataManager().setUserNickname(user.getName());
            AppDepend.Ins.provideDataManager().setUserPhone(user.getPhone());
            AppDepend.Ins.provideDataManager().setUserProfileImage(user.getPic());
            AppDepend.Ins.provideDataManager().setUserBackgroundImage(user.getBg());
            AppDepend.Ins.provideDataManager().setUserDescribe(user.getDesp());
            AppDepend.Ins.provideDataManager().setUserFrom(user.getFrom());
            AppDepend.Ins.provideDataManager().setUserFirstLogin(user.getFirst_login());
            AppDepend.Ins.provideDataManager().setUserLastLogin(user.getLast_login());
            AppDepend.Ins.provideDataManager().setUserLoginCount(user.getLogin_count());
            AppDepend.Ins.provideDataManager().setUserServerId(user.getSuid());
            AppDepend.Ins.provideDataManager().setUserFollowerCount(user.getFollower_count());
            AppDepend.Ins.provideDataManager().setUserFolloweeCount(user.getFollowee_count());
            AppDepend.Ins.provideDataManager().setUserCommentCount(user.getCmt_count());
            AppDepend.Ins.provideDataManager().setUserMessageCount(user.getMsg_count());
            AppDepend.Ins.provideDataManager().setUserNewestMessageId(user.getNewest_msg_id());
            AppDepend.Ins.provideDataManager().setUserUsedMessageId(user.getUsed_msg_id());
            AppDepend.Ins
                    .provideDataManager().setUserNewestPostMessageId(user.getNewest_post_msg_id());
            AppDepend.Ins.provideDataManager().setUserUsedPostMessageId(user.getUsed_post_msg_id());
            AppDepend.Ins
                    .provideDataManager().setUserNewestSystemMessageId(user.getNewest_sys_msg_id());
            AppDepend.Ins
                    .provideDataManager().setUserUsedSystemMessageId(user.getUsed_sys_msg_id());
            AppDepend.Ins.provideDataManager().setUserAdmin(user.getAdmin());
        }

        Bundle bundle = new Bundle();
        // A null oper is sent as "", so receivers never find a null value under the key.
        bundle.putString(KEY_USER_STATUS_CHANGED_OPER, oper == null ? "" : oper);
        EventManager.getInstance().sendEvent("event_user_status_changed", bundle);
    }

    /**
     * Same as updateUserData(null, OPER_LOGOUT): everything is cleared and the event carries the
     * logout operation.
     */
    public void logout() {
        updateUserData(null, OPER_LOGOUT);
    }

    // type: 0 普通消息, 1 帖子消息, 2 系统消息
    public boolean hasNewMessage(int type) {
        // A type has new messages while its newest id is above its used id. Example: newest 12 and
        // used 9 give true; after clearNewMessage with the same type, used becomes 12 and this
        // returns false. Types other than 0, 1 and 2 always give false.
        if (type == 0) {
            return AppDepend.Ins.provideDataManager().getUserNewestMessageId()
                    > AppDepend.Ins.provideDataManager().getUserUsedMessageId();
        } else if (type == 1) {
            return AppDepend.Ins.provideDataManager().getUserNewestPostMessageId()
                    > AppDepend.Ins.provideDataManager().getUserUsedPostMessageId();
        } else if (type == 2) {
            return AppDepend.Ins.provideDataManager().getUserNewestSystemMessageId()
                    > AppDepend.Ins.provideDataManager().getUserUsedSystemMessageId();
        } else {
            return false;
        }
    }

    /**
     * Marks a type as read by copying its newest id into its used id; types other than 0, 1 and 2
     * change nothing.
     */
    public void clearNewMessage(int type) {
        if (type == 0) {
            long userNewestMessageId = AppDepend.Ins.provideDataManager().getUserNewestMessageId();
            AppDepend.Ins.provideDataManager().setUserUsedMessageId(userNewestMessageId);
        } else if (type == 1) {
            long userNewestPostMessageId = AppDepend.Ins
                    .provideDataManager().getUserNewestPostMessageId();
            AppDepend.Ins.provideDataManager().setUserUsedPostMessageId(userNewestPostMessageId);
        } else if (type == 2) {
            long userNewestSystemMessageId = AppDepend.Ins
                    .provideDataManager().getUserNewestSystemMessageId();
            AppDepend.Ins.provideDataManager().setUserUsedSystemMessageId(userNewestSystemMessageId);
        }
    }

    /**
     * Bound means the stored phone is non-empty by StringUtil's test; logout clears it to "", so
     * this is then false.
     */
    public boolean isBindPhone() {
        boolean bindPhone = false;
        String phone = AppDepend.Ins.provideDataManager().getUserPhone();
        if (!StringUtil.isEmpty(phone)) {
            bindPhone = true;
        }
        return bindPhone;
    }

    /**
     * Reads the server setting for param_key as a string, or "false" when ConvertUtil cannot
     * produce one. Only "true", ignoring case, can open the page, and only with a non-null
     * activity and no stored phone. Returns whether the page was started.
     */
    public boolean bindPhone(String param_key, Activity activity) {
        // 服务端配置开启且未绑定手机号时，打开绑定手机号页面
        String key_bind = ConvertUtil
                .convertToString(ServerConfig.getInstance().getConfig(param_key), "false");
        if (key_bind.equalsIgnoreCase("true")
                && activity != null && !isBindPhone()) {
            BindPhoneActivity.start(activity, param_key.equalsIgnoreCase("phone_verify_login_enable"
            ));
            return true;
        }

        return false;
    }
}
