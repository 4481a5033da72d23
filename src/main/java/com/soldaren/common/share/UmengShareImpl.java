/*
 * Adapts this module's share and login calls to the Umeng social SDK. Each public method checks
 * its arguments, maps ShareMedia to the SDK's SHARE_MEDIA by constant name, builds an SDK media
 * object and passes it to a ShareAction or to UMShareAPI. Callbacks come back through wrapper
 * listeners that map the platform back to ShareMedia and forward it to the caller's ShareListener
 * or AuthListener. init sets up UMConfigure and UMShareAPI, and setWeixin and setQQZone register
 * platform keys. QQ and QZONE shares first pass a storage and permission check, and emoji shares
 * to QQ bypass the SDK with a direct intent.
 */
package com.soldaren.common.share;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.soldaren.common.BaseApplicatoin;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;

import java.io.File;
import java.util.Map;

/**
 * Keeps no fields, so each call works only from its arguments and from whatever UMShareAPI.get
 * returns for the given context.
 */
class UmengShareImpl implements IShare {

	@Override
	public void init(Context context) {
		// Delegates with a null server URL, app key and channel, which the four-argument overload
		// passes unchanged to UMConfigure.init.
		init(context, null, null, null);
	}

	@Override
	public void init(Context context, String serverUrl, String appKey, String channel){
		// The getInitStatus guard keeps a repeated init from running UMConfigure.init again. The
		// application context is passed rather than the caller's context.
		if(!UMConfigure.getInitStatus()){
			UMConfigure.init(context.getApplicationContext(), serverUrl, appKey, UMConfigure.DEVICE_TYPE_PHONE,	channel);
		}
		// The returned instance is discarded. The call runs even when configuration was already
		// done.
		UMShareAPI.get(context);
	}

	@Override
	public void getPlatformInfo(Activity activity, ShareMedia media, AuthListener authListener, boolean needAuth){
		if(activity == null || media == null){
			return;
		}
		try {
			// With needAuth, a config asking for authorization on user-info requests is set on the
			// UMShareAPI instance before the request. This code never sets it back.
			if(needAuth) {
				UMShareConfig config = new UMShareConfig();
				config.isNeedAuthOnGetUserInfo(true);
				UMShareAPI.get(activity).setShareConfig(config);
			}
			// Results reach the caller through the AuthListener wrapper. An exception thrown while
			// starting the request is only printed, and the listener is not called.
			UMShareAPI.get(activity).getPlatformInfo(activity, toUmengMedia(media), toUmengAuthListener(authListener));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same guard and exception handling as getPlatformInfo: a null activity or media
	 * returns without any callback.
	 */
	@Override
	public void deleteOauth(Activity activity, ShareMedia media, AuthListener authListener){
		if(activity == null || media == null){
			return;
		}
		try {
			UMShareAPI.get(activity).deleteOauth(activity, toUmengMedia(media), toUmengAuthListener(authListener));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false for null arguments and for any exception, so false covers both "not
	 * authorized" and "query failed".
	 */
	@Override
	public boolean isAuthorize(Activity activity, ShareMedia media) {
		if(activity == null || media == null){
			return false;
		}
		try {
			return UMShareAPI.get(activity).isAuthorize(activity, toUmengMedia(media));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Starts authorization for the platform. Null arguments return silently, and exceptions are
	 * only printed.
	 */
	@Override
	public void doOauthVerify(Activity activity, ShareMedia media, AuthListener authListener){
		if(activity == null || media == null){
			return;
		}
		try {
			UMShareAPI.get(activity).doOauthVerify(activity, toUmengMedia(media), toUmengAuthListener(authListener));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The host activity forwards its activity result here so UMShareAPI can pass it on to the
	 * pending SDK operation.
	 */
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (activity == null) {
			return;
		}
		try {
			UMShareAPI.get(activity).onActivityResult(requestCode, resultCode,
					data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the UMShareAPI instance for the activity. There is no null guard here, so activity
	 * must be non-null.
	 */
	@Override
	public void onDestory(Activity activity) {
		UMShareAPI.get(activity).release();
	}

	/**
	 * A null secret skips both calls, including the file provider. The provider authority comes
	 * from the app package: a package com.example.app gives com.example.app.ShareFileProvider.
	 */
	@Override
	public void setWeixin(String appId, String appSecret){
		if(appSecret == null){
			return;
		}
		try {
			PlatformConfig.setWeixin(appId, appSecret);
			PlatformConfig.setWXFileProvider(BaseApplicatoin.getContext().getPackageName() + ".ShareFileProvider");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same pattern as setWeixin: a null key skips both calls, and QQ gets the same
	 * ShareFileProvider authority.
	 */
	@Override
	public void setQQZone(String appId, String appKey){
		if(appKey == null){
			return;
		}
		try {
			PlatformConfig.setQQZone(appId, appKey);
			PlatformConfig.setQQFileProvider(BaseApplicatoin.getContext().getPackageName()
					+ ".ShareFileProvider");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setDebugMode(boolean debugMode){
		UMConfigure.setLogEnabled(debugMode);
	}

	/**
	 * Every share method follows this sequence: null checks return without a callback,
	 * checkShareAvailable may report an error and stop the share, and then a ShareAction is built
	 * and shared. An exception in the try is reported through onError with code -1.
	 */
	@Override
	public void shareText(Activity activity, ShareMedia media, ShareListener shareListener, String text){
		if(activity == null || media == null || text == null){
			return;
		}
		if(!checkShareAvailable(activity, media, shareListener)){
			return;
		}
		try {
			new ShareAction(activity).withText(text).setPlatform(toUmengMedia(media))
					.setCallback(toUmengShareListener(shareListener)).share();
		} catch (Exception e) {
			if(shareListener != null){
				shareListener.onError(media, ShareException.create(-1, e));
			}
		} 
	}

	/**
	 * A thumbnail is attached only for a positive resource id, so 0 means no thumbnail.
	 */
	@Override
	public void shareImageUrl(Activity activity, ShareMedia media, ShareListener shareListener, String imageUrl,
                              int thumbResId) {
		if(activity == null || media == null || imageUrl == null){
			return;
		}
		if(!checkShareAvailable(activity, media, shareListener)){
			return;
		}
		// The image objects are built before the try, so an exception while building them goes to
		// the caller instead of to onError.
		UMImage image = new UMImage(activity, imageUrl);
		if(thumbResId > 0){
			image.setThumb(new UMImage(activity, thumbResId));
		}
		try {
			new ShareAction(activity).withMedia(image).setPlatform(toUmengMedia(media))
					.setCallback(toUmengShareListener(shareListener)).share();
		} catch (Exception e) {
			if(shareListener != null){
				shareListener.onError(media, ShareException.create(-1, e));
			}
		} 
	}

	/**
	 * Works like shareImageUrl, except the main image comes from a resource id instead of a URL.
	 */
	@Override
	public void shareImageLocal(Activity activity, ShareMedia media, ShareListener shareListener, int imageResId,
			int thumbResId) {
		if(activity == null || media == null){
			return;
		}
		if(!checkShareAvailable(activity, media, shareListener)){
			return;
		}
		UMImage image = new UMImage(activity, imageResId);
		if(thumbResId > 0){
			image.setThumb(new UMImage(activity, thumbResId));
		}
		try {
			new ShareAction(activity).withMedia(image).setPlatform(toUmengMedia(media))
					.setCallback(toUmengShareListener(shareListener)).share();
		} catch (Exception e) {
			if(shareListener != null){
				shareListener.onError(media, ShareException.create(-1, e));
			}
		} 
	}

	/**
	 * text goes straight to withText, and only activity and media are null-checked.
	 */
	@Override
	public void shareTextAndImage(Activity activity, ShareMedia media, ShareListener shareListener, String text,
			int imageResId, int thumbResId) {
		if(activity == null || media == null){
			return;
		}
		if(!checkShareAvailable(activity, media, shareListener)){
			return;
		}
		UMImage image = new UMImage(activity, imageResId);
		if(thumbResId > 0){
			image.setThumb(new UMImage(activity, thumbResId));
		}
		try {
			new ShareAction(activity).withText(text).withMedia(image).setPlatform(toUmengMedia(media))
					.setCallback(toUmengShareListener(shareListener)).share();
		} catch (Exception e) {
			if(shareListener != null){
				shareListener.onError(media, ShareException.create(-1, e));
			}
		} 
	}

	/**
	 * Builds a UMWeb link card. Because the card is built inside the try, a failure while building
	 * it also reaches onError with code -1.
	 */
	@Override
	public void shareWeb(Activity activity, ShareMedia media, ShareListener shareListener, String text, String url, String title,
			int thumbResId, String description) {
		if(activity == null || media == null){
			return;
		}
		if(!checkShareAvailable(activity, media, shareListener)){
			return;
		}
		try {
			UMWeb web = new UMWeb(url);
			web.setTitle(title);
			if(thumbResId > 0){
				web.setThumb(new UMImage(activity, thumbResId));
			}
			web.setDescription(description);
			new ShareAction(activity).withText(text).withMedia(web).setPlatform(
					toUmengMedia(media)).setCallback(toUmengShareListener(shareListener)).share();
		} catch (Exception e) {
			if(shareListener != null){
				shareListener.onError(media, ShareException.create(-1, e));
			}
		}
	}

	/**
	 * Takes the thumbnail from a URL. A null thumbUrl means no thumbnail, and the card is still
	 * shared.
	 */
	@Override
	public void shareWeb(Activity activity, ShareMedia media, ShareListener shareListener, String text, String url,
			String title, String description, String thumbUrl) {
		if(activity == null || media == null){
			return;
		}
		if(!checkShareAvailable(activity, media, shareListener)){
			return;
		}
		try {
			UMWeb web = new UMWeb(url);
			web.setTitle(title);
			if(thumbUrl != null) {
				web.setThumb(new UMImage(activity, thumbUrl));
			}
			web.setDescription(description);
			new ShareAction(activity).withText(text).withMedia(web).setPlatform(
					toUmengMedia(media)).setCallback(toUmengShareListener(shareListener)).share();
		} catch (Exception e) {
			if(shareListener != null){
				shareListener.onError(media, ShareException.create(-1, e));
			}
		}
	}

	/**
	 * thumbResId becomes the card's image, and webImageId, when positive, becomes that image's own
	 * thumbnail. Exceptions from the share are only printed, and no onError is sent.
	 */
	@Override
	public void shareMinApp(Activity activity, ShareMedia media, ShareListener shareListener, String url, int thumbResId,
			int webImageId, String title, String description, String path, String userName) {
		if(activity == null || media == null){
			return;
		}
		if(!checkShareAvailable(activity, media, shareListener)){
			return;
		}
		// This image is built outside the try, so an exception here goes to the caller.
		UMImage image = new UMImage(activity, thumbResId);
		if(webImageId > 0){
			image.setThumb(new UMImage(activity, webImageId));
		}
		UMMin min = new UMMin(url);
		min.setThumb(image);
		min.setTitle(title);
		min.setDescription(description);
		min.setPath(path);
		min.setUserName(userName);
		try {
			new ShareAction(activity).withMedia(min).setPlatform(
					toUmengMedia(media)).setCallback(toUmengShareListener(shareListener)).share();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The thumbnail is attached only for a positive thumbResId. The whole music object is built
	 * inside the try.
	 */
	@Override
	public void shareMusic(Activity activity, ShareMedia media, ShareListener shareListener, String musicUrl, String title,
						   int thumbResId, String description, String targetUrl) {
		if(activity == null || media == null){
			return;
		}
		if(!checkShareAvailable(activity, media, shareListener)){
			return;
		}
		try {
			UMusic music = new UMusic(musicUrl);
	        music.setTitle(title);
	        if(thumbResId > 0){
	        	music.setThumb(new UMImage(activity, thumbResId));
	        }
	        music.setDescription(description);
	        music.setmTargetUrl(targetUrl);
			new ShareAction(activity).withMedia(music).setPlatform(
					toUmengMedia(media)).setCallback(toUmengShareListener(shareListener)).share();
		} catch (Exception e) {
			if(shareListener != null){
				shareListener.onError(media, ShareException.create(-1, e));
			}
		}
	}

	/**
	 * Unlike the resource overload, this one always sets the thumbnail, even for a null thumbUrl.
	 * An exception from that is inside the try and reaches onError.
	 */
	@Override
	public void shareMusic(Activity activity, ShareMedia media, ShareListener shareListener, String musicUrl, String title,
			String thumbUrl, String description, String targetUrl) {
		if(activity == null || media == null){
			return;
		}
		if(!checkShareAvailable(activity, media, shareListener)){
			return;
		}
		try {
			UMusic music = new UMusic(musicUrl);
	        music.setTitle(title);
	        music.setThumb(new UMImage(activity, thumbUrl));
	        music.setDescription(description);
	        music.setmTargetUrl(targetUrl);
			new ShareAction(activity).withMedia(music).setPlatform(
					toUmengMedia(media)).setCallback(toUmengShareListener(shareListener)).share();
		} catch (Exception e) {
			if(shareListener != null){
				shareListener.onError(media, ShareException.create(-1, e));
			}
		}
	}

	/**
	 * imageResId is used as the video thumbnail and is attached only when positive.
	 */
	@Override
	public void shareVideo(Activity activity, ShareMedia media, ShareListener shareListener, String videoUrl,
			int imageResId, String title, String description) {
		if(activity == null || media == null){
			return;
		}
		if(!checkShareAvailable(activity, media, shareListener)){
			return;
		}
		try {
			UMVideo video = new UMVideo(videoUrl);
			if(imageResId > 0){
				video.setThumb(new UMImage(activity, imageResId));
			}
			video.setTitle(title);
			video.setDescription(description);
			new ShareAction(activity).withMedia(video).setPlatform(
					toUmengMedia(media)).setCallback(toUmengShareListener(shareListener)).share();
		} catch (Exception e) {
			if(shareListener != null){
				shareListener.onError(media, ShareException.create(-1, e));
			}
		}
	}

	/**
	 * file, text and subject are passed unchecked. Exceptions are only printed, and the listener
	 * gets no onError.
	 */
	@Override
	public void shareFile(Activity activity, ShareMedia media, ShareListener shareListener, File file, String text,
			String subject) {
		if(activity == null || media == null){
			return;
		}
		if(!checkShareAvailable(activity, media, shareListener)){
			return;
		}
		try {
			new ShareAction(activity).withFile(file).withText(text).withSubject(subject).setPlatform(
					toUmengMedia(media)).setCallback(toUmengShareListener(shareListener)).share();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * QQ takes a separate path: localPath is parsed as a Uri and sent by intent, and emojiUrl and
	 * thumbResId are not used.
	 */
	@Override
	public void shareEmoji(Activity activity, ShareMedia media, ShareListener shareListener, String emojiUrl, String localPath,
						   int thumbResId) {
		if(activity == null || media == null){
			return;
		}
		if(!checkShareAvailable(activity, media, shareListener)){
			return;
		}
		if(media == ShareMedia.QQ){
			shareImageViaQQIntent(activity, localPath, shareListener);
			return;
		}
		UMEmoji emoji = null;
		// Prefers a local file. Util.fileExists is false for a null, blank, missing, unreadable or
		// non-regular-file path, and in that case emojiUrl is used.
		if(Util.fileExists(localPath)){
			emoji = new UMEmoji(activity, new File(localPath));
		}else{
			emoji = new UMEmoji(activity, emojiUrl);
		}

		if(thumbResId > 0) {
			emoji.setThumb(new UMImage(activity, thumbResId));
		}
		try {
			new ShareAction(activity).withMedia(emoji).setPlatform(toUmengMedia(media))
					.setCallback(toUmengShareListener(shareListener)).share();
		} catch (Exception e) {
			if(shareListener != null){
				shareListener.onError(media, ShareException.create(-1, e));
			}
		}
	}

	/**
	 * Works like the other shareEmoji, except the thumbnail comes from thumbUrl and is always set.
	 */
	@Override
	public void shareEmoji(Activity activity, ShareMedia media, ShareListener shareListener, String emojiUrl, String localPath,
						   String thumbUrl) {
		if(activity == null || media == null){
			return;
		}
		if(!checkShareAvailable(activity, media, shareListener)){
			return;
		}
		if(media == ShareMedia.QQ){
			shareImageViaQQIntent(activity, localPath, shareListener);
			return;
		}
		UMEmoji emoji = null;
		if(Util.fileExists(localPath)){
			emoji = new UMEmoji(activity, new File(localPath));
		}else{
			emoji = new UMEmoji(activity, emojiUrl);
		}

		emoji.setThumb(new UMImage(activity, thumbUrl));
		try {
			new ShareAction(activity).withMedia(emoji).setPlatform(toUmengMedia(media))
					.setCallback(toUmengShareListener(shareListener)).share();
		} catch (Exception e) {
			if(shareListener != null){
				shareListener.onError(media, ShareException.create(-1, e));
			}
		}
	}

	/**
	 * Sends an ACTION_SEND image intent straight to QQ's JumpActivity. It calls onStart first,
	 * then onResult as soon as startActivity returns, so onResult here means QQ was opened, not
	 * that the share finished. A URI parse or launch failure reports -1.
	 */
	private void shareImageViaQQIntent(Activity activity, String uri, ShareListener shareListener){
		if(activity == null){
			return;
		}
		if(shareListener != null){
			shareListener.onStart(ShareMedia.QQ);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		Uri imageUri;
		try {
			imageUri = Uri.parse(uri);
		}catch (Exception e){
			if(shareListener != null){
				shareListener.onError(ShareMedia.QQ, ShareException.create(-1, e));
			}
			return;
		}

		intent.putExtra(Intent.EXTRA_STREAM, imageUri);
		ComponentName comp = new ComponentName("com.tencent.mobileqq",
				"com.tencent.mobileqq.activity.JumpActivity");
		intent.setComponent(comp);
		// Resolving the intent first means a missing QQ app is reported as code -4 instead of
		// failing in startActivity.
		if(hasActivityToHandle(activity, intent)){
			try{
				activity.startActivity(intent);
				if(shareListener != null){
					shareListener.onResult(ShareMedia.QQ);
				}
			}catch (Exception e){
				if(shareListener != null){
					shareListener.onError(ShareMedia.QQ, ShareException.create(-1, e));
				}
			}
		}else{
			if(shareListener != null){
				shareListener.onError(ShareMedia.QQ, ShareException.create(-4, "没有安装手机QQ"));
			}
		}
	}

	/**
	 * True when at least one activity resolves the intent. With the explicit component set, that
	 * means the QQ target activity is present.
	 */
	private boolean hasActivityToHandle(Context context, Intent intent){
		return intent != null && context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	/**
	 * For WEIXIN, WEIXIN_CIRCLE and SMS this returns true at once. For QQ and QZONE it reports -2
	 * when external storage is not mounted, and -3 when either the read or the write storage
	 * permission is missing, then returns false. Callers stop the share on false.
	 */
	private boolean checkShareAvailable(Context context, ShareMedia media, ShareListener shareListener){
		// QQ和QQ空间分享前检查sd卡及存取权限
		if(media == ShareMedia.QQ || media == ShareMedia.QZONE){
			if(!isExternalStorageMounted()){
				if(shareListener != null){
					shareListener.onError(media, ShareException.create(-2, "sd卡不可用"));
				}
				return false;
			}
			if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				if(shareListener != null){
					shareListener.onError(media, ShareException.create(-3, "无存取权限"));
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Only MEDIA_MOUNTED counts. A read-only mount reports a different state and gives false.
	 */
	private static boolean isExternalStorageMounted(){
		String state = Environment.getExternalStorageState();
		if (state != null && state.equals(Environment.MEDIA_MOUNTED)){
			return true;
		}
		return false;
	}

	/**
	 * Maps by constant name, so WEIXIN_CIRCLE is looked up as the string "WEIXIN_CIRCLE" in
	 * SHARE_MEDIA. A null shareMedia would throw here, which callers avoid by checking media
	 * first.
	 */
	private SHARE_MEDIA toUmengMedia(ShareMedia shareMedia){
		return SHARE_MEDIA.convertToEmun(shareMedia.name());
	}

	/**
	 * Works as the inverse lookup by name. ShareMedia.valueOf throws IllegalArgumentException for
	 * a SHARE_MEDIA name that has no ShareMedia constant of the same name.
	 */
	private ShareMedia fromUmengMedia(SHARE_MEDIA media){
		return ShareMedia.valueOf(media.name());
	}

	/**
	 * Always returns a non-null SDK listener. Each callback converts the platform and forwards it,
	 * and with a null AuthListener every callback is ignored.
	 */
	private UMAuthListener toUmengAuthListener(final AuthListener shareListener){
		return new UMAuthListener() {

			@Override
			public void onStart(SHARE_MEDIA share_media) {
				if(shareListener != null){
					shareListener.onStart(fromUmengMedia(share_media));
				}
			}
			
			@Override
			public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
				if(shareListener != null){
					// The SDK's action code and throwable are passed through unchanged.
					shareListener.onError(fromUmengMedia(share_media), i, throwable);
				}
			}
			
			@Override
			public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
				if(shareListener != null){
					shareListener.onComplete(fromUmengMedia(share_media), i, map);
				}
			}
			
			@Override
			public void onCancel(SHARE_MEDIA share_media, int i) {
				if(shareListener != null){
					shareListener.onCancel(fromUmengMedia(share_media), i);
				}
			}
		};
	}

	/**
	 * Wraps share callbacks the same way. SDK errors become ShareException code -1, the same code
	 * the share methods use for exceptions they catch.
	 */
	private UMShareListener toUmengShareListener(final ShareListener shareListener){
		return new UMShareListener() {
			@Override
			public void onStart(SHARE_MEDIA share_media) {
				if(shareListener != null){
					shareListener.onStart(fromUmengMedia(share_media));
				}
			}

			@Override
			public void onResult(SHARE_MEDIA share_media) {
				if(shareListener != null){
					shareListener.onResult(fromUmengMedia(share_media));
				}
			}

			@Override
			public void onError(SHARE_MEDIA share_media, Throwable throwable) {
				if(shareListener != null){
					shareListener.onError(fromUmengMedia(share_media),
							ShareException.create(-1, throwable));
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media) {
				if(shareListener != null){
					shareListener.onCancel(fromUmengMedia(share_media));
				}
			}
		};
	}
}
