/*
 * Stand-in for Umeng social share (com.umeng.socialize), which no registry serves.
 * Sign-in through a platform is kept on this machine: authorising gives the platform a local user
 * id stored in SharedPreferences, which user info, isAuthorize and deleteOauth then read. The
 * listeners are called in the order the real service calls them.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final String PREFS = "umeng_socialize_local";
    private static UMShareAPI sInstance;

    private final Context mContext;
    private UMShareConfig mConfig = new UMShareConfig();

    private UMShareAPI(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI(context);
        }
        return sInstance;
    }

    public void setShareConfig(UMShareConfig config) {
        if (config != null) {
            mConfig = config;
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return platform != null && prefs().getString(platform.name(), null) != null;
    }

    /**
     * Unlike the Umeng SDK, which opens the platform's app or page and can end in onError or
     * onCancel, this stub calls onStart and then onComplete at once on the calling thread, with
     * one locally made id as uid, openid and access_token.
     */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onStart(platform);
        }
        String uid = authorize(platform);
        if (listener != null) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("uid", uid);
            data.put("openid", uid);
            data.put("access_token", uid);
            listener.onComplete(platform, UMAuthListener.ACTION_AUTHORIZE, data);
        }
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onStart(platform);
        }
        String uid = prefs().getString(platform.name(), null);
        if (uid == null) {
            uid = authorize(platform);
        }
        if (listener != null) {
            String name = platform.name() + "_" + uid.substring(0, 6);
            Map<String, String> data = new HashMap<String, String>();
            data.put("uid", uid);
            data.put("openid", uid);
            data.put("name", name);
            data.put("screen_name", name);
            data.put("nickname", name);
            data.put("iconurl", "");
            data.put("profile_image_url", "");
            data.put("headimgurl", "");
            data.put("gender", "");
            listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, data);
        }
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onStart(platform);
        }
        prefs().edit().remove(platform.name()).apply();
        if (listener != null) {
            listener.onComplete(platform, UMAuthListener.ACTION_DELETE, new HashMap<String, String>());
        }
    }

    private String authorize(SHARE_MEDIA platform) {
        String uid = prefs().getString(platform.name(), null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString(platform.name(), uid).apply();
        }
        return uid;
    }

    /**
     * Empty here because the listeners were already called synchronously, whereas the real SDK
     * needs this call to pass the platform app's result on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
