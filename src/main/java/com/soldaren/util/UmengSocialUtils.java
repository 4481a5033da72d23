/*
 * Runs third-party login and sharing through ShareHelper and reports login outcomes to user-center
 * observers via MessageManager. A lazily created singleton keeps the application context plus the
 * uid and nickname of the latest login. doAuth first verifies the platform account and stores a
 * uid built from the platform and the returned uid. Only then does it call loadPlatformUserInfo,
 * which fetches the profile, writes a logged-in UserInfo through ModMgr and announces success,
 * while failures or cancels along that path end in onLogin with false. The share methods build
 * text and links for a platform and attach a listener that can rerun the same share once storage
 * permission is granted.
 */
package com.soldaren.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.DDLog;
import com.soldaren.common.permission.PermissionDeniedDialog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.share.AuthListener;
import com.soldaren.common.share.ShareException;
import com.soldaren.common.share.ShareHelper;
import com.soldaren.common.share.ShareListener;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.utils.PermissionUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IUserCenterObserver;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Login state in userUid and userNickname lives in this one process-wide instance, and each new
 * login overwrites it.
 */
public class UmengSocialUtils {
    private static final String LOG_TAG = "UmengSocialUtils";
    private static UmengSocialUtils instance = null;
    /**
     * Application context rather than the caller's activity, so the singleton holds no activity;
     * set to null by onDestroy.
     */
    private Context appContext;
    /**
     * Set in doAuth's success callback and read later when loadPlatformUserInfo builds the
     * UserInfo, so it must be set before the profile fetch starts.
     */
    private String userUid;
    private String userNickname;

    private UmengSocialUtils(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Creates the instance on the first call only; later calls ignore their context argument and
     * return the existing object. Synchronized so two threads can't each build one.
     */
    public static synchronized UmengSocialUtils getInstance(Context context) {
        if (instance == null) {
            DDLog.d(LOG_TAG, "new instance");
            instance = new UmengSocialUtils(context);
        }
        return instance;
    }

    /**
     * Removes the platform authorization through ShareHelper and shows a short toast on completion
     * or error; start and cancel are ignored, and no observer is told.
     */
    public void deleteAuth (final Activity activity, ShareMedia platfromType) {
        ShareHelper.deleteOauth(activity, platfromType, new AuthListener() {
            @Override
            public void onStart(ShareMedia platform) {
            }

            @Override
            public void onComplete(ShareMedia platform, int action, Map<String, String> data) {
                Toast.makeText(appContext, "已退出登录.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(ShareMedia platform, int action, Throwable t) {
                Toast.makeText(appContext, "退出登录异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(ShareMedia platform, int action) {
            }
        });
    }

    /**
     * Starts login for a platform. Its outcome reaches observers through onLogin: directly here on
     * failure or cancel, or from loadPlatformUserInfo after a verified uid.
     */
    public void doAuth(final Activity activity, ShareMedia platform) {
        // 登录类型：QQ为2，微信为5，其他为0
        final int loginType;
        if (platform.equals(ShareMedia.QQ)) {
            loginType = 2;
        }else if (platform.equals(ShareMedia.WEIXIN)) {
            loginType = 5;
        }else {
            loginType = 0;
        }

        ShareHelper.doOauthVerify(activity, platform, new AuthListener() {
                    @Override
                    public void onStart(ShareMedia media) {
                        DDLog.d(LOG_TAG, "doAuth start");
                    }

                    @Override
                    public void onComplete(ShareMedia media, int action, Map<String, String> data) {
                        DDLog.d(LOG_TAG, "doauthverify onComplete");
                        // A completed callback still counts as a failure when data is null or has
                        // no non-empty uid; observers then get onLogin with false and an
                        // authorization-failed message.
                        if (data != null && !TextUtils.isEmpty(data.get("uid"))) {
                            DDLog.d(LOG_TAG, "uid:" + data.get("uid"));
                            // Prefixes the uid with the platform's text so ids from different
                            // platforms stay distinct; if the platform prints as QQ and the uid is
                            // 123, userUid becomes QQ_123 and is saved under the key user_uid.
                            userUid = platform.toString() + "_" + data.get("uid");
                            SharedPref.savePrefString(appContext, "user_uid", userUid);
                            // The field must be set before this call, because the profile callback
                            // reads userUid when it builds the UserInfo.
                            loadPlatformUserInfo(activity, platform);
                        }else {
                            DDLog.d(LOG_TAG, "doAuth, has not Authenticated");
                            MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver>() {
                                @Override
                                public void call() {
                                    ob.onLogin(loginType, false, "授权失败", "");
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(ShareMedia media, int action, Throwable t) {
                        DDLog.d(LOG_TAG, "doAuth error");
                        // Stays empty when no Throwable is given, so observers then get an empty
                        // message.
                        String msg = "";
                        if (t != null) {
                            msg = t.getMessage();
                        }
                        DDLog.d(LOG_TAG, "doAuth error, msg:" + msg);

                        // msg is assigned twice and so isn't effectively final; this final copy is
                        // what the anonymous Caller can capture.
                        final String errorMessage = msg;
                        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver>() {
                            @Override
                            public void call() {
                                ob.onLogin(loginType, false, errorMessage, "");
                            }
                        });
                    }

                    @Override
                    public void onCancel(ShareMedia media, int action) {
                        // Cancel reports code "0" with a cancel message, while the other failures
                        // in this method pass an empty code.
                        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver>() {
                            @Override
                            public void call() {
                                ob.onLogin(loginType, false, "授权取消", "0");
                            }
                        });
                    }
                });
    }

    /**
     * Clears the singleton so getInstance() returns null and the next getInstance(Context) builds
     * a fresh object; the old object's context is dropped too.
     */
    public void onDestroy() {
        DDLog.d(LOG_TAG, "onDestroy");
        appContext = null;
        instance = null;
    }

    /**
     * 通用的 分享 apk 的接口
     */
    public void shareApp(final Activity activity, final ShareMedia platform) {
        // The platform's name() goes into the link as its ddfrom value, so each platform gets its
        // own link.
        String shareUrl = "http://main.ringapp.example/share/shareRedirect.php?prod=ring&ddfrom=" + platform.name();
        String shareText = "两亿人都在用的免费手机铃声App，百万铃声随意换，移动彩铃炫不停，一键下载使用。" + shareUrl;
        String circleShareText = "两亿人都在用的免费手机铃声App，百万铃声随意换，移动彩铃炫不停，一键下载使用。" + shareUrl;
        String title = "音悦盒子";
        // For WEIXIN_CIRCLE the title is replaced by the full promotion text plus link; every
        // other platform keeps the short app name.
        if (platform == ShareMedia.WEIXIN_CIRCLE) {
            title = "两亿人都在用的免费手机铃声App，百万铃声随意换，移动彩铃炫不停，一键下载使用。" + shareUrl;
        }
        String shareImageUrl = "http://cdn.ringapp.example/ringres/software/ring/ar/icon114.png";

        // The listener captures the same activity and platform, so a retry after permission is
        // granted reruns this method with identical arguments.
        ShareHelper.shareWeb(activity, platform, new ActivityShareListener(activity) {
            @Override
            protected void retry() {
                shareApp(activity, platform);
            }
        }, circleShareText, shareUrl, title, shareImageUrl, shareText);
    }

    public void shareCustomContent(final Activity activity, String circleShareText, String shareUrl,
                                   String shareImageUrl,
                                   String title, final ShareMedia platform) {
        String fromStr;
        // Picks the query separator from the title: a title like song gives ?ddfrom=, while a
        // title that already has a ?, such as a?b=1, gives &ddfrom=.
        if (title.contains("?"))
            fromStr = "&ddfrom=";
        else
            fromStr = "?ddfrom=";

        // Only shareText ends with the platform name; with title song and platform WEIXIN it reads
        // song?ddfrom=WEIXIN.
        String shareText = title + fromStr + platform.name();
        String weixinShareWebUrl = shareUrl + title + fromStr;
        // Non-circle platforms pass circleShareText through unchanged; WEIXIN_CIRCLE instead gets
        // the same joined value as weixinShareWebUrl.
        String shareWebUrl = circleShareText;
        if (platform == ShareMedia.WEIXIN_CIRCLE) {
            shareWebUrl = shareUrl + title + fromStr;
        }

        // weixinShareWebUrl is passed twice, as the first and the last text argument.
        ShareHelper.shareWeb(activity, platform, new ActivityShareListener(activity) {
            @Override
            protected void retry() {
                shareCustomContent(activity, circleShareText, shareUrl, shareImageUrl, title, platform);
            }
        }, weixinShareWebUrl, shareText, shareWebUrl, shareImageUrl, weixinShareWebUrl);
    }

    /**
     * 分享音乐的接口
     * @param ringName 分享音乐的名称，用于分享text
     * @param ringId 分享音乐的id，用于分享text
     * @param shareImageUrl 仅在重试分享时传回，缩略图固定使用应用图标
     * @param shareUrl 分享音乐的url
     * @param platform 分享平台
     */
    public void shareRing(final Activity activity, final String ringName, final String ringId,
                          String shareImageUrl,
                          String shareUrl, final ShareMedia platform) {
        // The share page link carries ringId as ddsid and the platform name as ddsrc; it ends
        // shareText and also serves as the description.
        String ddUrl = "http://main.ringapp.example/share/index.html?ddsid=" + ringId + "&ddsrc=" + platform.name();
        String shareText = "分享手机铃声   ";
        shareText += "“" + ringName + "”";
        shareText += "  来自  @音悦盒子 ，快来听听吧！ 试听地址>> " + ddUrl;
        String shareTitle = ringName;
        String descrption = ddUrl;

        // Passes the caller's shareUrl as the music link and the ring name as the title.
        ShareHelper.shareMusic(activity, platform, new ActivityShareListener(activity) {
            @Override
            protected void retry() {
                shareRing(activity, ringName, ringId, shareImageUrl, shareUrl, platform);
            }
        }, shareUrl, shareTitle, "http://cdn.ringapp.example/ringres/software/ring/ar/icon114.png", shareText, descrption);
    }

    /**
     * Fetches the profile of an account already authorized by doAuth and turns it into a logged-in
     * UserInfo, recomputing the same login-type mapping as doAuth.
     */
    private void loadPlatformUserInfo(final Activity activity, ShareMedia platform) {
        // 登录类型：QQ为2，微信为5，其他为0
        final int loginType;
        if (platform.equals(ShareMedia.QQ)) {
            loginType = 2;
        }else if (platform.equals(ShareMedia.WEIXIN)) {
            loginType = 5;
        }else {
            loginType = 0;
        }

        ShareHelper.getPlatformInfo(activity, platform, new AuthListener() {
            @Override
            public void onStart(ShareMedia media) {
                DDLog.d(LOG_TAG, "getPlatformInfo start");
            }

            @Override
            public void onComplete(ShareMedia media, int action, Map<String, String> data) {
                DDLog.d(LOG_TAG, "getPlatformInfo complete");
                String headPic = "";
                // WEIXIN profiles use the nickname and headimgurl keys, other platforms
                // screen_name and profile_image_url; a missing key yields an empty string rather
                // than null.
                if (platform.equals(ShareMedia.WEIXIN)) {
                    StringBuilder sb = new StringBuilder();
                    // Logs each key name the WEIXIN profile returned, one per line; values are not
                    // logged.
                    for(String key : data.keySet()) {
                        sb.append(key + "\r\n");
                    }
                    DDLog.d(LOG_TAG, sb.toString());
                    userNickname = data.get("nickname") != null ? data.get("nickname") : "";
                    headPic = data.get("headimgurl") != null ? data.get("headimgurl") : "";
                }else {
                    userNickname = data.get("screen_name") != null ? data.get("screen_name") : "";
                    headPic = data.get("profile_image_url") != null ? data.get("profile_image_url") : "";
                }

                // headPic is reassigned above and can't be captured; this final copy is what the
                // anonymous Runner reads.
                final String headPicUrl = headPic;
                // The UserInfo is built inside the runner, so it reads userUid and userNickname
                // from the fields when the runner executes, not when this callback ran.
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // Login status 1 with the platform's login type (2, 5 or 0) and the uid
                        // from doAuth replace the stored user through the user info manager.
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUid(userUid);
                        userInfo.setUserName(userNickname);
                        userInfo.setHeadPic(headPicUrl);
                        userInfo.setLoginStatus(1); // 已登录
                        userInfo.setLoginType(loginType);
                        ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
                    }
                });

                // Observers hear of success only after the user update has been handed to syncRun
                // above.
                MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver>() {
                    @Override
                    public void call() {
                        ob.onLogin(loginType, true, "", "");
                    }
                });
            }

            @Override
            public void onError(ShareMedia media, int action, Throwable t) {
                DDLog.d(LOG_TAG, "发生错误， action：" + action);
                // The action code becomes the fourth onLogin argument as text; action 3, for
                // example, gives "3".
                final String actionStr = action + "";
                MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver>() {
                    @Override
                    public void call() {
                        ob.onLogin(loginType, false, "登录错误", actionStr + "");
                    }
                });
            }

            @Override
            public void onCancel(ShareMedia media, int action) {
                DDLog.d(LOG_TAG, "登录取消， action：" + action);
                final String actionStr = action + "";
                MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver>() {
                    @Override
                    public void call() {
                        ob.onLogin(loginType, false, "登录取消", actionStr + "");
                    }
                });
            }
        }, true);
    }

    /**
     * Returns null until getInstance(Context) has run, and again after onDestroy, so callers must
     * check the result.
     */
    public static synchronized UmengSocialUtils getInstance() {
        return instance;
    }

    /**
     * Base listener for the three share methods: start, result and cancel are ignored, errors
     * become toasts, and a storage-permission error can lead to retry(), which each subclass
     * points at its own share method.
     */
    private static abstract class ActivityShareListener implements ShareListener {
        /**
         * Weak so a pending share callback doesn't keep a finished activity in memory; every use
         * checks both the reference and its target for null.
         */
        private WeakReference<Activity> activityRef;

        ActivityShareListener(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStart(ShareMedia platform) {

        }

        @Override
        public void onResult(ShareMedia platform) {

        }

        @Override
        public void onCancel(ShareMedia platform) {

        }

        @Override
        public void onError(ShareMedia platform, ShareException t) {
            // Codes -2 and -4 show specific failure toasts, -3 asks for storage permission instead
            // of failing, and any other code shows a general failure toast.
            switch (t.getCode()) {
                case -2:
                    ToastUtil.showShort("分享失败，请安装sd卡");
                    break;
                case -4:
                    ToastUtil.showShort("分享失败，请先安装QQ");
                    break;
                case -3:
                    requestStoragePermission();
                    break;
                default:
                    ToastUtil.showShort("分享失败");
            }
        }

        protected abstract void retry();

        /**
         * Does nothing when the activity has been collected; otherwise asks for storage permission
         * with the QQ share message.
         */
        private void requestStoragePermission() {
            if (activityRef == null) {
                return;
            }

            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            PermissionUtil.requestStoragePermission(activity,
                    PermissionDialog.ACTION_MESSAGE_QQ_SHARE,
                    new PermissionUtil.PermissionListener() {
                        @Override
                        public void onGranted(List<String> permissionsGranted, boolean isAllGranted) {
                            // The activity is checked again because the permission answer can
                            // arrive after it is gone; the share is retried only if it still
                            // exists.
                            if (activityRef == null) {
                                return;
                            }

                            Activity a = activityRef.get();
                            if (a == null) {
                                return;
                            }
                            ToastUtil.showShort("分享中...");
                            // retry() reruns the original share with its first arguments, so a
                            // second -3 error would ask for permission again.
                            retry();
                        }

                        @Override
                        public void onDenied(List<String> permissionsDenied, boolean isAllDenied) {
                            if (activityRef == null) {
                                return;
                            }
                            Activity a = activityRef.get();
                            if (a == null) {
                                return;
                            }

                            // On denial, a non-cancelable dialog explains that sharing to QQ needs
                            // storage permission; no retry follows.
                            new PermissionDeniedDialog.Builder(a)
                                    .setCancelable(false)
                                    .setMessage("qq分享需要开启存储权限，请在设置应用权限中允许使用存储权限")
                                    .permission(1)
                                    .show();
                        }
                    });
        }
    }
}
