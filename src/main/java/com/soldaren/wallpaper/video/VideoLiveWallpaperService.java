/*
 * Plays a video file as the live wallpaper and offers static helpers that set it up, either in
 * this app or through a separately installed plugin package. The static setters store the choice
 * in CurrentLiveWallpaperParamsData and write path, sound flag, video id and ratio flag to a
 * params file. They then either restart this service or open a system picker, and changeVideo
 * reads that file back. Later sound and ratio changes travel as broadcasts to paramsReceiver,
 * which updates the engine and rewrites the file. When the plugin package is installed, most
 * helpers send it a Bundle instead.
 */
package com.soldaren.wallpaper.video;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.support.annotation.NonNull;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalFileDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.utils.AudioFocusManager;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 视频动态壁纸
 */

public class VideoLiveWallpaperService extends WallpaperService {
	public final static String TAG = "VideoLiveWallpapService";
	/**
	 * Engine that receives new videos from onStartCommand; only a non-preview engine assigns
	 * itself here, in its onCreate.
	 */
	private VideoEngine engine;

	@Override
	public Engine onCreateEngine() {
		return new VideoEngine();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 直接播放新设置的视频
		if(null != engine) {
			engine.changeVideo();
		}else{
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Holds one MediaPlayer per surface: created in onSurfaceCreated, released in
	 * onSurfaceDestroyed, started and paused with visibility. The volume is the combined result of
	 * hasVoice, visibility, inCall and audioFocused, and updateVolume recomputes it after any of
	 * them changes.
	 */
	class VideoEngine extends Engine {
		private MediaPlayer mediaPlayer;
		/**
		 * Current playback settings, loaded from the params file by changeVideo and changed by
		 * paramsReceiver, which writes all four back so a later reload keeps them.
		 */
		private String path;
		private boolean keepVideoRatio;
		private boolean hasVoice;
		private String videoId;
		private boolean inCall;		// 是否正在通话，通话时静音而不改变 hasVoice
		private boolean audioFocused = false; // 当前是否获得了声音焦点
		private AudioFocusManager audioFocusManager;

		// 接收播放参数修改命令的广播接收器，主要是静音与否，视频缩放
		private BroadcastReceiver paramsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing action extra gives -1, which matches no case; 110 mutes, 111 unmutes
				// and 112 takes the ratio flag from video_ratio, as sent by setVoiceSilence,
				// setVoiceNormal and changeVideoRatio.
				int action = intent.getIntExtra("action", -1);
				switch (action){
					case 110:
						hasVoice = false;
						updateVolume();
						saveWallpaperParams(path, hasVoice, videoId, keepVideoRatio);

						break;
					case 111:
						hasVoice = true;
						updateVolume();
						saveWallpaperParams(path, hasVoice, videoId, keepVideoRatio);
						break;
					case 112:
						keepVideoRatio = intent.getBooleanExtra("video_ratio", false);
						updateScaling();
						// Saving after each change keeps the file in step, since changeVideo
						// rebuilds all four settings from it on the next reload.
						saveWallpaperParams(path, hasVoice, videoId, keepVideoRatio);
						break;
				}
			}
		};

		private BroadcastReceiver callReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction() == null){
					return;
				}
				// Outgoing-call broadcasts are ignored; on any other action a new
				// PhoneStateListener is registered that sets inCall while ringing or off-hook and
				// clears it on idle, each time recomputing the volume, so a call mutes the
				// wallpaper without touching hasVoice.
				if(!intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
					//呼入电话
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					if(tm == null)
						return;
					tm.listen(new PhoneStateListener(){
						@Override
						public void onCallStateChanged(int state, String incomingNumber) {
							switch (state) {
								case TelephonyManager.CALL_STATE_IDLE:   // 空闲
									inCall = false;
									updateVolume();
									break;
								case TelephonyManager.CALL_STATE_OFFHOOK:   // 摘机
									inCall = true;
									updateVolume();
									break;
								case TelephonyManager.CALL_STATE_RINGING:   // 响铃
									inCall = true;
									updateVolume();
									break;
							}
						}
					}, PhoneStateListener.LISTEN_CALL_STATE);
				}
			}
		};

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			DDLog.d(TAG, "VideoEngine#onCreate");
			// Only the wallpaper itself takes new videos; a preview engine may be gone while it runs.
			if (!isPreview()) {
				engine = this;
			}

			// 注册广播接收器，接收播放参数的变化等命令
			IntentFilter filter = new IntentFilter("com.soldaren.action.LIVEWALLPAPERPARAMS");
			// Registered on the application context and unregistered in onDestroy; preview and
			// real engines each register their own, so a params broadcast reaches every live
			// engine.
			getApplicationContext().registerReceiver(paramsReceiver, filter);

			// 监听电话状态
			IntentFilter phoneFilter = new IntentFilter();
			phoneFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			phoneFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
			getApplicationContext().registerReceiver(callReceiver, phoneFilter);
			// Only the manager is created here; focus is requested in changeVideo.
			audioFocusManager = new AudioFocusManager(getApplicationContext());
		}

		@Override
		public void onDestroy() {
			DDLog.d(TAG, "VideoEngine#onDestroy");

			if (paramsReceiver != null) {
				getApplicationContext().unregisterReceiver(paramsReceiver);
			}
			if (callReceiver != null) {
				getApplicationContext().unregisterReceiver(callReceiver);
			}
			if(audioFocusManager != null) {
				audioFocusManager.releaseTheAudioFocus();
			}
			// Stops the service whenever any engine is destroyed, preview engines included.
			stopSelf();
			super.onDestroy();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			DDLog.d(TAG, "VideoEngine#onSurfaceCreated ");
			super.onSurfaceCreated(holder);

			// A new player per surface, drawing straight onto it; changeVideo has to come after
			// setSurface so the loaded video has a target.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setSurface(holder.getSurface());

			//第一次播放
			changeVideo();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			DDLog.d(TAG, "VideoEngine#onSurfaceDestroyed ");
			super.onSurfaceDestroyed(holder);

			if (mediaPlayer != null) {
				mediaPlayer.release();
			}

			// Nulling the field makes later calls such as updateVolume skip the player and makes
			// changeVideo stop the service instead of using a released player.
			mediaPlayer = null;
		}

		@Override
		public void onVisibilityChanged(boolean visible) {//动态壁纸状态改变
			DDLog.d(TAG, "VideoEngine#onVisibilityChanged visible = " + visible);
			// The volume is refreshed first because isVisible() is one of its conditions, so
			// hiding the wallpaper also mutes it.
			updateVolume();
			UmengEvent.logLiveWallpaperServiceVisibility(visible);
			if(mediaPlayer == null ) {
				UmengEvent.logLiveWallpaperServiceException("MediaPlyer is null");
			}
			if (visible) {//动态壁纸打开可见，则开始播放
				// Reports a play for the current videoId each time the wallpaper is shown;
				// enqueue(null) passes no callback.
				AppDepend.Ins.provideDataManager().logVideoWPPLAY(videoId).enqueue(null);
				if (mediaPlayer != null) {
					mediaPlayer.start();
				}
			} else {//当前不可见，则暂停
				if (mediaPlayer != null) {
					mediaPlayer.pause();
				}
				//TODO: 音频也要停止，要请求焦点才能启动音频
			}
		}

		/**
		 * From API 29 the player crops or fits by itself and the surface stays screen-sized; below
		 * that, keeping the ratio means shrinking the surface to the video's shape.
		 */
		private void updateScaling() {
			if (Build.VERSION.SDK_INT >= 29) {
				if (mediaPlayer != null) {
					if (keepVideoRatio) {
						mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
					} else {
						mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
					}
				}
			}

			// 按视频与屏幕的宽高比调整 Surface 尺寸
			if(path == null) {
				return;
			}
			float videoRatio = CommonUtils.getVideoAspect(path);
			int screenWidth = CommonUtils.getScreenWidth(getApplicationContext());
			int screenHeight = CommonUtils.getScreenHeight(getApplicationContext());
			if (videoRatio == 0 || screenHeight == 0 || screenWidth == 0) {
				return;
			}
			// Both ratios are height over width, as the sizes below show; a 1080x1920 screen gives
			// about 1.78.
			float screenRatio = (float) screenHeight / screenWidth;

			if(keepVideoRatio && Build.VERSION.SDK_INT < 29) {
				// A video flatter than the screen, e.g. videoRatio 0.5625, gets a 1080 by
				// (int)(1080*0.5625)=607 surface; a taller one, e.g. 2.0, gets (int)(1920/2.0)=960
				// by 1920, so the video always fits inside the screen.
				if (videoRatio < screenRatio) {
					applyFixedSize(screenWidth, (int) (screenWidth * videoRatio));
				} else {
					applyFixedSize((int) (screenHeight / videoRatio), screenHeight);
				}

			}else{
				// A full-screen surface, filled by the player's scaling mode on API 29+ or by its
				// default fitting below.
				applyFixedSize(screenWidth, screenHeight);
			}
		}

		public void updateVolume() {
			// Sound only when the user wants it, the wallpaper is on screen, no call is active and
			// audio focus is held; any other mix sets both channels to 0.
			if (hasVoice && isVisible() && !inCall && audioFocused) {
				if (mediaPlayer != null) {
					mediaPlayer.setVolume(1.0f, 1.0f);
				}
			} else {
				if (mediaPlayer != null) {
					mediaPlayer.setVolume(0, 0);
				}
			}
		}

		/**
		 * Reloads all settings from the params file and restarts playback on the existing player:
		 * reset, new data source, scaling, looping, audio focus, volume, prepare, start. It runs
		 * for the first play from onSurfaceCreated and again from onStartCommand after a new video
		 * is saved.
		 */
		public void changeVideo() {//这里,不一定是第一次,也有可能是用户重新选择过了壁纸
			// Without a surface there is no player to load into, so the service stops.
			if(mediaPlayer == null){
				stopSelf();
				return ;
			}
			DDLog.d(TAG, "VideoEngine#changedVideo");

			// 播放新设置的视频
			try {
				Bundle bundle = readWallpaperParams();//从文件中读取新的参数
				path = bundle.getString("key_params_path");
				// Returns before the player is reset, so the previous video keeps playing.
				if (!FileUtil.fileExists(path)) {
					DDLog.e(TAG, "VideoEngine#changedVideo path not exits，path = " + path);
					return;
				}
				hasVoice = bundle.getBoolean("key_params_has_voice");
				videoId = bundle.getString("key_params_video_id");
				keepVideoRatio = bundle.getBoolean("key_params_change_video_ratio");

				try {
					// reset returns the player to idle so setDataSource is allowed again; a
					// failure here is only logged.
					mediaPlayer.reset();
				}catch (Exception e){
					DDLog.e(TAG, "changedVideo: " + e.getMessage());
				}
				DDLog.d(TAG, "VideoEngine#changedVideo：path = " + path);
				if(path != null) {
					mediaPlayer.setDataSource(path);
				}
				// Scaling reads the aspect ratio of the new path, so it has to run after path is
				// assigned.
				updateScaling();
				mediaPlayer.setLooping(true);
				if (audioFocusManager != null) {
					// The listener clears audioFocused on focus loss and sets it on gain,
					// recomputing the volume each time; a granted result sets the flag directly.
					int code = audioFocusManager.requestTheAudioFocus(new AudioFocusManager.AudioListener() {
						@Override
						public void pause() {
							DDLog.d(TAG, "VideoLiveWallpaperService$pause()");
							audioFocused = false;
							updateVolume();
						}
						@Override
						public void start() {
							DDLog.d(TAG, "VideoLiveWallpaperService$start()");
							audioFocused = true;
							updateVolume();
						}
					});
					if(code == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
						DDLog.d(TAG, "VideoLiveWallpaperService$()$changedVideo：获得焦点成功");
						audioFocused = true;
					}
				}
				// The volume is applied before start so playback begins at the right level.
				updateVolume();
				try {
					// A prepare failure is only printed, and start is still attempted.
					mediaPlayer.prepare();
				} catch (Exception e) {
					e.printStackTrace();
				}

				mediaPlayer.start();

			} catch (Exception e) {
				// Any other failure is reported as an event and not rethrown, so the engine keeps
				// running.
				UmengEvent.logLiveWallpaperServiceException("播放视频错误："+ e.getMessage());
			}
		}

		/**
		 * 通过反射将 Engine$mFixedSizeAllowed 设为 true，再调用 SurfaceHolder#setFixedSize 设置 Surface 的宽高
		 *
		 * @param fixedWidth 要设置的宽度
		 * @param fixedHeight 要设置的高度度
		 */
		private void applyFixedSize(int fixedWidth, int fixedHeight) {
			try {
				Class surfaceHolderCls = this.getClass();
				Class engineSuperClass = Engine.class;
				// 沿父类向上查找 Engine 类
				while (!surfaceHolderCls.getName().equals(engineSuperClass.getName())) {
					surfaceHolderCls = surfaceHolderCls.getSuperclass();
					if (surfaceHolderCls == null || surfaceHolderCls.getName().equals(Object.class.getName())) {
						break;
					}
				}
				Field allowFixFiled = surfaceHolderCls.getDeclaredField("mFixedSizeAllowed");
				allowFixFiled.setAccessible(true);
				allowFixFiled.set(this, true);

				// The size is applied before the gravity step, so a failure there still leaves the
				// new size in place.
				this.getSurfaceHolder().setFixedSize(fixedWidth, fixedHeight);

				// 通过设置layout的gravity让画面居中
				// todo：调整 mLayout.gravity=CENTER_HORIZONTAL ?
				Field layoutField = surfaceHolderCls.getDeclaredField("mLayout");
				layoutField.setAccessible(true);
				Object layout = layoutField.get(this);
				Class layoutCls = WindowManager.LayoutParams.class;
				Field gravityFiled = layoutCls.getDeclaredField("gravity");
				// Center gravity puts a surface smaller than the screen in its middle, leaving
				// equal bands on both sides.
				gravityFiled.set(layout, Gravity.CENTER);
			} catch (Exception e) {
				DDLog.e(TAG, "setFixedSize: " + e.getMessage());
			}
		}
	}

	/**
	 * 将视频壁纸设置到壁纸
	 *
	 * @param pathStr 视频地址
	 */
	public static void setVideoLiveWallpaper(
			@NonNull Context context,
			@NonNull String pathStr,
			boolean hasVoice,
			@NonNull String videoId,
			int changeTime,
			boolean isVideo,
			boolean keepVideoRatio,
			boolean changeLockScreenEnable) {
		// 设置了视频壁纸后禁止自动换
		disableAutoChange(context);
		// Also zeroes the unlock-change preference, then records every argument plus the log URL
		// in the shared params singleton before handing off.
		SPUtil.savePrefInt(context, "pref_change_when_unlock", 0);
		UmengEvent.logLiveWallpaperServiceSetVideo();
		CurrentLiveWallpaperParamsData.getInstance().setPath(pathStr);
		CurrentLiveWallpaperParamsData.getInstance().setHasVoice(hasVoice);
		CurrentLiveWallpaperParamsData.getInstance().setVideoId(videoId);
		CurrentLiveWallpaperParamsData.getInstance().setMode(changeTime);
		CurrentLiveWallpaperParamsData.getInstance().setVideo(isVideo);
		CurrentLiveWallpaperParamsData.getInstance().setKeepVideoRatio(keepVideoRatio);
		String logUrl = AppDepend.Ins.provideLiveWallpaperLogUrl();
		CurrentLiveWallpaperParamsData.getInstance().setLogUrl(logUrl);
		CurrentLiveWallpaperParamsData.getInstance().setLockScreenEnable(changeLockScreenEnable);
		// An installed plugin package takes over playback; otherwise this app's own service is
		// used.
		if (!isPulginEnable()) {
			setLocalVideoWallpaper(context, pathStr, hasVoice, videoId, changeTime, isVideo, keepVideoRatio, logUrl, changeLockScreenEnable);
		} else {
			setPluginVideoWallpaper(context, pathStr, hasVoice, videoId, changeTime, isVideo, keepVideoRatio, logUrl, changeLockScreenEnable);
		}
	}

	/**
	 * Mutes through action 110 to the local engine, or through a bundle to the plugin; in the
	 * plugin case no local broadcast is sent.
	 */
	public static void setVoiceSilence(Context context) {
		UmengEvent.logLiveWallpaperServiceChangeVoice(false);
		CurrentLiveWallpaperParamsData.getInstance().setHasVoice(false);
		if (!isPulginEnable()) {
			Intent intent = new Intent("com.soldaren.action.LIVEWALLPAPERPARAMS");
			intent.putExtra("action", 110);
			context.sendBroadcast(intent);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("key_action", 114);
			bundle.putBoolean("key_params_has_voice", false);
			CommonUtils.sendMessageToPlugin(bundle);
		}
	}

	/**
	 * Unlike setVoiceSilence, the plugin branch also broadcasts 111, so a local engine still
	 * running is unmuted as well.
	 */
	public static void setVoiceNormal(Context context) {
		UmengEvent.logLiveWallpaperServiceChangeVoice(true);
		CurrentLiveWallpaperParamsData.getInstance().setHasVoice(true);
		if (!isPulginEnable()) {
			Intent intent = new Intent("com.soldaren.action.LIVEWALLPAPERPARAMS");
			intent.putExtra("action", 111);
			context.sendBroadcast(intent);
		} else {
			Intent intent = new Intent("com.soldaren.action.LIVEWALLPAPERPARAMS");
			intent.putExtra("action", 111);
			context.sendBroadcast(intent);
			Bundle bundle = new Bundle();
			bundle.putInt("key_action", 114);
			bundle.putBoolean("key_params_has_voice", true);
			CommonUtils.sendMessageToPlugin(bundle);
		}
	}

	/**
	 * Plugin-only; without the plugin installed this does nothing.
	 */
	public static void changeLockScreenEnable(boolean changeLockScreenEnable) {
		if (!isPulginEnable()) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("key_action", 120);
		bundle.putBoolean("key_params_change_lock_screen_enable", changeLockScreenEnable);
		CommonUtils.sendMessageToPlugin(bundle);
	}

	/**
	 * Plugin-only; without the plugin installed this does nothing.
	 */
	public static void changeLockScreenStatus(boolean openLockScreenChange) {
		if (!isPulginEnable()) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("key_action", 119);
		bundle.putBoolean("key_params_change_lock_screen_status", openLockScreenChange);
		CommonUtils.sendMessageToPlugin(bundle);
	}


	/**
	 * The local engine receives 112 with video_ratio and resizes at once; the plugin gets the same
	 * flag in a bundle.
	 */
	public static void changeVideoRatio(Context context, boolean keepVideoRatio) {
		CurrentLiveWallpaperParamsData.getInstance().setKeepVideoRatio(keepVideoRatio);
		if (!isPulginEnable()) {
			Intent intent = new Intent("com.soldaren.action.LIVEWALLPAPERPARAMS");
			intent.putExtra("action", 112);
			intent.putExtra("video_ratio", keepVideoRatio);
			context.sendBroadcast(intent);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("key_action", 121);
			bundle.putBoolean("key_params_change_video_ratio", keepVideoRatio);
			CommonUtils.sendMessageToPlugin(bundle);
		}
	}

	/**
	 * Plugin mode depends only on whether its package is installed, checked again on every call.
	 */
	public static boolean isPulginEnable() {
		return CommonUtils.isAppInstalled("com.soldaren.wpplugin");
	}

	public static boolean checkPluginIsNeedUpdate() {
		// True when the plugin is installed but reports a version code below 6002120; a failed
		// lookup gives -1 and so also counts.
		return isPulginEnable() && getPluginVersionCode() < 6002120;
	}

	public static int  getPluginVersionCode() {
		try {
			PackageInfo packageInfo = CommonUtils.getAppContext().getPackageManager().getPackageInfo("com.soldaren.wpplugin", 0);
			return packageInfo == null ? -1 : packageInfo.versionCode;
		} catch (Exception e) {
			return -1;
		}
	}


	public static void startVideoControlActivityForPlugin() {
		if (!isPulginEnable()) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("key_action", 124);
		CommonUtils.sendMessageToPlugin(bundle);
	}



	/**
	 * Returns whatever sendMessageToPlugin reports, or false without the plugin.
	 */
	public static boolean showGuideForPlugin() {
		if (!isPulginEnable()) {
			return false;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("key_action", 123);
		return CommonUtils.sendMessageToPlugin(bundle);
	}

	/**
	 * Null arguments are left out of the bundle rather than stored as null.
	 */
	public static void userLoginFromPlugin(String utoken, String suid, String from) {
		if (!isPulginEnable()) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("key_action", 122);
		if (utoken != null) {
			bundle.putString("key_params_utoken", utoken);
		}
		if (suid != null) {
			bundle.putString("key_params_suid", suid);
		}
		if (from != null) {
			bundle.putString("key_params_user_from", from);
		}
		CommonUtils.sendMessageToPlugin(bundle);
	}



	/**
	 * 插件2.0.9.0同步视频列表
	 */
	public static void syncPluginVideoListV2090(String version, String listJson) {
		if (!isPulginEnable()) {
			return;
		}
		// Measures encoded bytes in the platform default charset, not characters; lists over
		// 500000 bytes are dropped without notice.
		if(listJson.getBytes().length > 500000) {//大于500K的列表,就要丢弃掉了
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("key_action", 127);
		bundle.putString("key_params_video_list_version", version);
		bundle.putString("key_params_video_list", listJson);
		CommonUtils.sendMessageToPlugin(bundle);
	}

	/**
	 * 同步当前idx
	 */
	public static void syncPluginVideoIndexV2090(int idx) {
		if (!isPulginEnable()) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("key_action", 128);
		bundle.putInt("key_params_video_index", idx);
		CommonUtils.sendMessageToPlugin(bundle);
	}


	/**
	 * Compares the current live wallpaper's service name, ignoring case, with this class when no
	 * plugin is installed, or with the plugin's service otherwise; a static wallpaper gives null
	 * info and false.
	 */
	public static boolean isVideoLiveWallpaperRunning(Context context) {
		if (context == null) {
			return false;
		}
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
		if (wallpaperManager == null) {
			return false;
		}
		WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
		if (wallpaperInfo == null) {
			return false;
		}
		ServiceInfo serviceInfo = wallpaperInfo.getServiceInfo();
		if (!isPulginEnable()) {
			return serviceInfo != null && VideoLiveWallpaperService.class.getName().equalsIgnoreCase(serviceInfo.name) ? true : false;
		} else {
			return serviceInfo != null && "com.soldaren.wpplugin.LiveWallpaperService".equalsIgnoreCase(serviceInfo.name) ? true : false;
		}
	}

	/**
	 * 如果在插件中没有获取到设置壁纸的intent ，走本地
	 */
	private static void setPluginVideoWallpaper(@NonNull Context context, @NonNull String pathStr, boolean hasVoice, @NonNull String videoId, int changeTime, boolean isVideo, boolean keepVideoRatio, String logUri, boolean changeLockScreenEnable) {
		// Packs every setting into the bundle for the plugin's handling activity; the owner value
		// depends on BaseApplicatoin.isWallpaperApp().
		Bundle bundle = new Bundle();
		bundle.putInt("key_action", 112);
        if(BaseApplicatoin.isWallpaperApp()) {
            bundle.putString("key_params_plugin_owner", "plugin_owner_wallpaper");
        }else{
            bundle.putString("key_params_plugin_owner", "plugin_owner_videodesk");
        }
		bundle.putString("key_params_path", pathStr);
		bundle.putBoolean("key_params_has_voice", hasVoice);
		bundle.putString("key_params_video_id", videoId);
		bundle.putInt("key_params_mode", changeTime);
		bundle.putBoolean("key_params_change_video_ratio", keepVideoRatio);
		bundle.putBoolean("key_params_lock_screen_enable", changeLockScreenEnable);
		bundle.putString("key_params_log_url", logUri);
		Intent intent = new Intent("com.soldaren.wpplugin.action.WALLPAPERMESSAGEHANDING");
		intent.putExtras(bundle);
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo != null) {
			if (context instanceof Activity) {
				// From an Activity the result comes back with request code 101; other contexts
				// need FLAG_ACTIVITY_NEW_TASK to start an activity.
				try {
					((Activity) context).startActivityForResult(intent, 101);
				} catch (Exception e) {
					DDLog.e(TAG, "setPluginVideoLiveWallpaper: " + e.getMessage());
				}
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} else {
			// 本地
			setLocalVideoWallpaper(context, pathStr, hasVoice, videoId, changeTime, isVideo, keepVideoRatio, logUri, changeLockScreenEnable);
		}
	}

	/**
	 * Saving has to come first, because both the restarted engine and a new one read these
	 * settings back in changeVideo.
	 */
	private static void setLocalVideoWallpaper(@NonNull Context context, @NonNull String pathStr, boolean hasVoice, @NonNull String videoId, int changeTime, boolean isVideo, boolean keepVideoRatio, String logUri, boolean changeLockScreenEnable) {
		// 保存当前的参数
		saveWallpaperParams(pathStr, hasVoice, videoId, keepVideoRatio);//保存视频壁纸的参数,用于切换壁纸时使用
		// Already the active wallpaper: startService makes onStartCommand reload the video, and a
		// BaseActivity caller gets the same 101 and RESULT_OK callback it would get back from the
		// picker.
		if (isVideoLiveWallpaperRunning(context)) {
			context.startService(new Intent(context, VideoLiveWallpaperService.class));
			if (context instanceof BaseActivity) {
				((BaseActivity) context).onActivityResult(101, Activity.RESULT_OK, new Intent());
			}
		} else {
			// Otherwise the user has to confirm the wallpaper in a system screen; failure is only
			// shown as a toast.
			if (!startLiveWallpaperPreview(context, context.getPackageName(), VideoLiveWallpaperService.class.getName())) {
				ToastUtil.showShort("设置失败，该手机不支持视频桌面");
			}
		}
	}

	/**
	 * Tries three picker intents in order and stops at the first one some activity can handle;
	 * false when none can, or when an argument is null.
	 */
	public static boolean startLiveWallpaperPreview(Context context, String packageName, String className) {
		if (context == null || packageName == null || className == null) {
			return false;
		}
		if (startChangeLiveWallpaper(context, packageName, className)) {
			return true;
		}
		if (startLiveWallpaperChooser(context, packageName, className)) {
			return true;
		}
		if (startNookWallpaperChange(context, packageName, className)) {
			return true;
		}
		return false;
	}

	/**
	 * Turns automatic wallpaper changes off both in preferences and by broadcast.
	 */
	private static void disableAutoChange(@NonNull Context context) {
		SPUtil.savePrefInt(context, "pref_auto_change_enable", 0);
		Intent intent = new Intent("com.soldaren.wallpaper.autochangeconfig");
		intent.putExtra("enable_autochange", false);
		context.sendBroadcast(intent);
	}

	/**
	 * 保存视频壁纸播放时的参数，用于下次启用动态壁纸时使用
	 *
	 * @param path  视频文件地址
	 * @param hasVoice 是否有声音
	 */
	private static void saveWallpaperParams(String path, boolean hasVoice, String videoId, boolean keepVideoRatio) {
		// Fields are joined in a fixed order, e.g. ("/a.mp4", true, "42", false) becomes
		// "/a.mp4@SEPARATOR@true@SEPARATOR@42@SEPARATOR@false"; path and id must not contain the
		// separator, or the fields shift on read.
		String parallelSymbol = "@SEPARATOR@";
		String params = path + parallelSymbol + hasVoice + parallelSymbol + videoId + parallelSymbol + keepVideoRatio;
		FileUtil.writeString2SDCardFile(DirManager.getInstance().getExternalFileDir(EExternalFileDir.WPPLUGIN) + "simple_live_wallpaper_params", params);
	}

	private static boolean startChangeLiveWallpaper(Context context, String packageName, String className) {
		Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
		List<ResolveInfo> list =
				context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() == 0) {
			return false;
		}
		if (list.size() == 1) {
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, 101);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			return true;
		}
		// With several handlers the stock live picker component is pinned if it is among them;
		// otherwise the intent stays implicit and the system chooses.
		ComponentName componentName = null;
		for (ResolveInfo resolveInfo : list) {
			if (resolveInfo.activityInfo == null) {
				continue;
			}
			DDLog.e(TAG, "startLiveWallpaperPrevivew1: activity = " + resolveInfo.activityInfo.name);
			if (StringUtils.equals(resolveInfo.activityInfo.name, "com.android.wallpaper.livepicker.LiveWallpaperChange")) {
				componentName = new ComponentName("com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperChange");
				break;
			}
		}

		if (componentName != null) {
			intent.setComponent(componentName);
		}

		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 101);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		return true;
	}

	/**
	 * Second attempt, using the general chooser action; any handler is launched the same way.
	 */
	private static boolean startLiveWallpaperChooser(Context context, String packageName, String className) {
		Intent intent = new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
		List<ResolveInfo> list =
				context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() == 0) {
			return false;
		} else {
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, 101);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
		return true;
	}

	/**
	 * Last attempt, a vendor action, launched the same way as the others.
	 */
	private static boolean startNookWallpaperChange(Context context, String packageName, String className) {
		Intent intent = new Intent();
		intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
		List<ResolveInfo> list =
				context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() == 0) {
			return false;
		} else {
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, 101);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
		return true;
	}

	private static Bundle readWallpaperParams() {
		String paramsStr = FileUtil.readStringFromSDCardFile(DirManager.getInstance().getExternalFileDir(EExternalFileDir.WPPLUGIN) + "simple_live_wallpaper_params");
		// Split on the same separator saveWallpaperParams writes; missing trailing fields default
		// to an empty string or false, so "/a.mp4@SEPARATOR@true" yields an empty id and ratio
		// false.
		String[] params = paramsStr.split("@SEPARATOR@");

		String path = params.length > 0 ? params[0] : "";
		boolean hasVoice = params.length > 1 ? ConvertUtil.convertToBoolean(params[1], false) : false;
		String videoId = params.length > 2 ? params[2] : "";
		boolean changeScreen = params.length > 3 ? ConvertUtil.convertToBoolean(params[3], false) : false;
		Bundle bundle = new Bundle();
		bundle.putString("key_params_path", path);
		bundle.putBoolean("key_params_has_voice", hasVoice);
		bundle.putString("key_params_video_id", videoId);
		bundle.putBoolean("key_params_change_video_ratio", changeScreen);
		return bundle;
	}
}
