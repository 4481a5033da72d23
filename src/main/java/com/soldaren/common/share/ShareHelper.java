/*
 * Static entry point for login and sharing: each method forwards its arguments unchanged to one
 * IShare implementation. That implementation is created on the first call of any method and then
 * reused, so values passed to setDebugMode, setWeixin or setQQZone reach the same object that
 * later shares and logs in. onActivityResult and onDestory pass an Activity's result and teardown
 * to that same object.
 */
package com.soldaren.common.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public class ShareHelper {
    /**
     * Null until getShare() first runs and never reset, so the first implementation stays in use.
     */
    private static IShare shareInstance = null;

    /**
     * Every public method goes through here, so whichever method is called first creates the
     * implementation, even if init has not run yet.
     */
    private static IShare getShare() {
        if (null == shareInstance) {
            shareInstance = new UmengShareImpl();
        }
        return shareInstance;
    }

     public static void init(Context context) {
        getShare().init(context);
    }


     public static void setDebugMode(boolean debug) {
        getShare().setDebugMode(debug);
    }
     public  static void setWeixin(String appId, String appSecret) {
        getShare().setWeixin(appId,appSecret);
    }
     public  static void setQQZone(String appId, String appKey) {
        getShare().setQQZone(appId,appKey);
    }

     public static void doOauthVerify(Activity activity, ShareMedia share_media, AuthListener authListener) {
        getShare().doOauthVerify(activity,share_media, authListener);
    }
     /**
      * removeQQQZone is passed through unchanged; its effect is decided by the implementation.
      */
     public  static void getPlatformInfo(Activity activity, ShareMedia share_media, AuthListener authListener, boolean removeQQQZone) {
        getShare().getPlatformInfo(activity,share_media, authListener,removeQQQZone);
    }

     public static void deleteOauth(Activity activity, ShareMedia share_media, AuthListener authListener) {
        getShare().deleteOauth(activity,share_media, authListener);
    }
     /**
      * Returns the implementation's answer as is.
      */
     public static boolean isAuthorize(Activity activity, ShareMedia share_media) {
        return getShare().isAuthorize( activity,share_media);
    }


     public static void shareText(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String text) {
        getShare().shareText(activity,shareMedia, shareListener,text);
    }


     public static void shareTextAndImage(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String text, int image_res, int thumb_res) {
        getShare().shareTextAndImage(activity,shareMedia, shareListener,text,image_res,thumb_res);
    }

     public static void shareVideo(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String title, int thumb, String videoUrl, String description) {
        getShare().shareVideo(activity,shareMedia,shareListener,title,thumb,videoUrl,description);
    }


     public static void shareImageUrl(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String imageUrl, int thumb_res) {
        getShare().shareImageUrl(activity,shareMedia,shareListener,imageUrl,thumb_res);
    }


     public static void shareImageLocal(Activity activity, ShareMedia shareMedia, ShareListener shareListener, int image_res, int thumb_res) {
        getShare().shareImageLocal(activity,shareMedia,shareListener,image_res,thumb_res);
    }


     /**
      * This overload takes the thumbnail as an int resource id; the one below takes it as a
      * network image path.
      */
     public static void shareMusic(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String title, String description, int thumb, String musicUrl, String targetUrl) {
        getShare().shareMusic(activity,shareMedia,shareListener,title,description,thumb,musicUrl,targetUrl);
    }

     public static void shareMinApp(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String title, int thumb, int hdThumb, String path, String username, String url, String description) {
        getShare().shareMinApp( activity, shareMedia, shareListener, title, thumb, hdThumb, path, username, url, description);
    }


     /**
      * A null thumbnail argument selects this overload, since the int parameter of the other one
      * cannot take null.
      */
     public static void shareMusic(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String title, String description, String thumbImagePath, String musicUrl, String targetUrl) {
        getShare().shareMusic(activity,shareMedia,shareListener,title,description,thumbImagePath,musicUrl,targetUrl);
    }

     /**
      * Takes one String path and one int resource id for the thumbnail, while the next overload
      * takes two URLs; the argument types alone pick which one runs.
      */
     public static void shareWeb(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String title, String description, String thumbImagePath, int thumbResId, String targetUrl) {
        getShare().shareWeb(activity,shareMedia,shareListener,title,description,thumbImagePath,thumbResId,targetUrl);
    }

     public static void shareWeb(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String title, String description, String thumbImagePath, String hdThumbUrl, String targetUrl) {
        getShare().shareWeb(activity,shareMedia,shareListener,title,description,thumbImagePath,hdThumbUrl,targetUrl);
    }


     /**
      * Resource-id form; the next overload takes a full file path including the file name.
      */
     public static void shareEmoji(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String title, String description, int thumoubResId) {
        getShare().shareEmoji(activity,shareMedia,shareListener,title,description,thumoubResId);
    }


     public static void shareEmoji(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String title, String description, String filePath) {
        getShare().shareEmoji(activity,shareMedia,shareListener,title,description,filePath);
    }


     /**
      * The File is handed over as is; no existence check is made here.
      */
     public static void shareFile(Activity activity, ShareMedia shareMedia, ShareListener shareListener, File file, String title, String description) {
        getShare().shareFile(activity,shareMedia,shareListener,file,title,description);
    }


     /**
      * Forwards the Activity being destroyed to the shared implementation.
      */
     public static void onDestory(Activity activity) {
        getShare().onDestory(activity);
    }


     /**
      * Passes the request code, result code and Intent unchanged to the same implementation that
      * started the share or login.
      */
     public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        getShare().onActivityResult(activity,requestCode,resultCode,data);
    }


}
