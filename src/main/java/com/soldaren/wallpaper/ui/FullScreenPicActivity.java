/*
 * Shows one wallpaper full screen, either a still image (WallpaperData) or a video (VideoData),
 * held in mPicData. A subclass loads it and supplies bitmaps through the abstract hooks. init
 * wires the top action bar and a set-wallpaper popup. Its click listeners lead to favoriting,
 * sharing, uploading, lock-screen setup and wallpaper setting, and most of them refuse to act
 * until mLoadingStatus is LOAD_FINISHED. Still images are set by SetWallpaperTask on a background
 * thread or handed to a system setter. Videos go through SetVideoWallpaper, which calls back
 * through the ISetVideoWallpaper methods here to drive download progress and plugin dialogs. A
 * static flag raised on plugin install is consumed in onResume, and onDestroy tears down dialogs
 * and the listener registered in init.
 */
package com.soldaren.wallpaper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.permission.PermissionDeniedDialog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.ui.view.DownloadProgressView;
import com.soldaren.common.utils.DeviceUtil;
import com.soldaren.common.utils.FileProviderUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.PermissionUtil;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;
import com.soldaren.wallpaper.cache.EExternalFileDir;
import com.soldaren.wallpaper.cache.EStorageDir;
import com.soldaren.wallpaper.controller.video.SetVideoWallpaper;
import com.soldaren.wallpaper.controller.video.WPPluginInstall;
import com.soldaren.wallpaper.ddlockscreen.DDLockPopup;
import com.soldaren.wallpaper.ddlockscreen.DDLockScreenService;
import com.soldaren.wallpaper.ddlockscreen.DeviceInfo;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.kernel.PicSize;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.DBList;
import com.soldaren.wallpaper.list.UserLiveWallpaperList;
import com.soldaren.wallpaper.list.UserWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity;
import com.soldaren.wallpaper.ui.upload.UploadEntranceActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.HeartBeatAnimationUtil;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.SetWallpaperUtil;
import com.soldaren.wallpaper.utils.SimilarImagePopup;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.video.VideoLiveWallpaperService;
import com.soldaren.wallpaper.view.ActivatePluginDialog;
import com.soldaren.wallpaper.view.DownloadDialog;
import com.soldaren.wallpaper.view.InstallWPPluginDialog;
import com.soldaren.wallpaper.view.LiveWallpaperOptionDialog;
import com.soldaren.wallpaper.view.LiveWallpaperSuccessDialog;
import com.soldaren.wallpaper.view.SharePopupMenu;
import com.soldaren.wallpaper.view.TrySetUpConfirmDialog;
import com.soldaren.wallpaper.view.UserLoginPopup;
import com.yanzhenjie.permission.Action;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 预览大图的activity基类
 */
public abstract class FullScreenPicActivity extends BaseActivity
		implements SetVideoWallpaper.ISetVideoWallpaper,
		WPPluginInstall.OnPluginInstallListener {
	private final static String LOG_TAG = "FullScreenPicActivity";
	// 收藏按钮
	private ImageButton favorateButton;
	/**
	 * Mirrors whether mPicData is in the user's image or video list. setFavorateStatus sets it,
	 * and addToFavorate flips it after each add or confirmed removal, so it decides whether the
	 * next tap adds or asks to remove.
	 */
	private boolean isFavorate = false;
	/**
	 * Request code given to UploadEntranceActivity; onActivityResult matches it to recognise an
	 * upload result.
	 */
	private final int uploadRequestCode = 3075;

	// 设置壁纸相关
	protected PopupWindow mSetWallpaperPanel;
	/**
	 * Read once when init passes it to the popup, so a subclass must assign it before calling init
	 * for it to take effect.
	 */
	protected PopupWindow.OnDismissListener mSetWallpaperPanelDismissListener = null;
	/**
	 * Stays null if its constructor throws in init; the lock-screen handler then shows a failure
	 * toast instead of the popup.
	 */
	private DDLockPopup ddLockPopup;
	protected SimilarImagePopup mSimilarImagePanel; // 查看相似大图动画组件
	protected PopupWindow mPreviewTopWnd;
	protected PopupWindow mPreviewAppIconWnd;
	protected PopupWindow mPreviewBottomWnd;
	/**
	 * Height of the action bar, rewritten after every layout pass. It is the vertical offset of
	 * the share menu and is handed to the similar-pictures popup when that popup is first built.
	 */
	protected int mActionPanelHeight;
	protected TextView mTextViewTime;             // 双屏预览状态的显示时间的textview
	protected TextView mTextViewDate;             // 双屏预览状态的显示日期的textview

	protected boolean isPreviewMode = false;
	/**
	 * Passed to SimilarImagePopup only when that popup is created, so later changes do not reach
	 * an existing popup.
	 */
	protected boolean mSexy;  // 资源类型
	//针对wallpaper的控件
	protected boolean bInPicViewMode = false;
	/**
	 * Donut on the set button: 100 when idle or finished, 0 at the start of a download, and the
	 * live percentage while downloading.
	 */
	protected DownloadProgressView mDownloadProgressDpv = null;
	protected ImageView mSetWallpaperIv = null;
	protected BaseData mPicData = null;
	/**
	 * Pulse animation on mSetWallpaperIv during a video download. It is created at most once per
	 * download and cancelled and nulled at status 1 or 3.
	 */
	protected HeartBeatAnimationUtil mSetWallpaperAnimation = null;                // 设置动画
	/**
	 * Gate for setting, preview, lock screen, sharing copies and favorite copies; each proceeds
	 * only at LOAD_FINISHED. This class never moves it away from LOADING, so only assignments made
	 * elsewhere unlock those actions.
	 */
	protected Constant.WALLPAPER_LOAD_STATUS mLoadingStatus = Constant.WALLPAPER_LOAD_STATUS.LOADING; //当前图片的加载状态
	/**
	 * Cleared by the one-click video path and read by setVideoWallpaperSuccess, which enables
	 * lock-screen playback when it is true and then clears it again.
	 */
	protected boolean mSetFromLockScreen = false;                                    // 是否从ddlock后设置的单屏壁纸
	/**
	 * Created in init and destroyed and nulled in onDestroy; the video callbacks null-check it
	 * before use.
	 */
	protected SetVideoWallpaper mSetVideoWallpaper = null;                        // 设置视频壁纸公共类
	/**
	 * Each dialog below is tracked so a new copy can replace an old one, and so onDestroy can
	 * dismiss any that are still showing.
	 */
	private DownloadDialog downloadDialog = null;
	private InstallWPPluginDialog installPluginDialog = null;
	private TrySetUpConfirmDialog trySetUpDialog = null;
	private ActivatePluginDialog activatePluginDialog = null;
	private LiveWallpaperSuccessDialog liveWallpaperSuccessDialog = null;
	/**
	 * Static, so every instance shares it. onPluginInstall sets it, and the next onResume of any
	 * instance clears it and runs the activation prompt.
	 */
	public static boolean needActivatePlugin = false;

	/**
	 * Subclass hooks. getOneScreenBmp, getScrollBmp and getBitmap(width, height) supply the bitmap
	 * that SetWallpaperTask sets and later returns through recycleBitmap. getPicSize feeds the
	 * ratio test in setSingleScreenWallpaper, and getRootView anchors the lock-screen popup.
	 */
	protected abstract PicSize getPicSize();
	protected abstract Bitmap getScrollBmp();
	protected abstract Bitmap getOneScreenBmp();
	protected abstract Bitmap getBitmap(int resid_width, int resid_height);
	protected abstract void showSetWallpaperPanel();
	protected abstract void showPreview();
	protected abstract void exitPreviewMode();
	protected abstract void logFavorate();
	protected abstract void recycleBitmap(Bitmap bm);
	protected abstract void showSimilarPics();
	protected abstract View getRootView();
	protected abstract void logSetWallpaper();

	/**
	 * 初始化界面顶部的操作按钮
	 * 目前有：设置壁纸，收藏，设为锁屏，预览按钮
	 *
	 * @param picActionBarId picActionBar的资源id
	 */
	public void init(int picActionBarId) {
		// The favorite and one-click buttons are looked up inside this bar, while the lock-screen,
		// similar-picture and progress views are looked up in the whole window.
		final LinearLayout layout = (LinearLayout) findViewById(picActionBarId);

		ViewTreeObserver vto = layout.getViewTreeObserver();
		// The bar reports height zero until it is laid out, so the height is read in a global
		// layout listener. The listener stays registered and refreshes mActionPanelHeight after
		// each layout.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mActionPanelHeight = layout.getHeight();
				DDLog.d(LOG_TAG, "mActionPanelHeight = " + mActionPanelHeight);
			}
		});

		favorateButton = (ImageButton) layout.findViewById(R.id.btn_favorate);
		// Must follow the assignment of favorateButton, because setFavorateStatus writes its icon.
		// It returns early while mPicData is null, leaving the icon from the layout.
		setFavorateStatus();
		favorateButton.setOnClickListener(onClickFavorate);
		TextView favorateText = (TextView) layout.findViewById(R.id.textview_favorate_button);
		favorateText.setOnClickListener(onClickFavorate);

		layout.findViewById(R.id.btn_one_click_set).setOnClickListener(onClickOneClickSet);
		TextView oneClickSetText = (TextView)layout.findViewById(R.id.textview_oneclickset_button);
		oneClickSetText.setOnClickListener(onClickOneClickSet);

		// 设置壁纸
		View v = LayoutInflater.from(this).inflate(R.layout.wallpaperdd_set_wallpaper_popup_window, null);
		// Built non-focusable, then given a background and made focusable, so the popup can close
		// on an outside touch or back press.
		mSetWallpaperPanel = new PopupWindow(v, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
		mSetWallpaperPanel.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.wallpaperdd_translucent)));
		mSetWallpaperPanel.setFocusable(true);
		mSetWallpaperPanel.setOnDismissListener(mSetWallpaperPanelDismissListener);
		// Touches delivered to the popup's root content view close the panel through
		// onTouchDismissPanel.
		v.setOnTouchListener(onTouchDismissPanel);
		// A failure while building the lock popup is only logged, so the rest of init still runs.
		try {
			ddLockPopup = new DDLockPopup(this);
		}catch (Exception e) {
			DDLog.d(LOG_TAG, "initSize: mSetDDLockPopup");
		}

		// For one brand the system-settings entry is hidden and gets no listener. Every other
		// brand gets onClickSystemSetting on both the icon and its label.
		if ("samsung".equalsIgnoreCase(Build.BRAND)) {
			v.findViewById(R.id.btn_system_setting_layout).setVisibility(View.GONE);
		} else {
			ImageButton openSystemSetting = (ImageButton) v.findViewById(R.id.btn_open_system_setting);
			TextView openSystemSettingText = (TextView) v.findViewById(R.id.text_open_system_setting);
			openSystemSetting.setOnClickListener(onClickSystemSetting);
			openSystemSettingText.setOnClickListener(onClickSystemSetting);
		}
		ImageButton setOneScreenButton = (ImageButton) v.findViewById(R.id.btn_set_one_screen_wallpaper);
		setOneScreenButton.setOnClickListener(onClickSetOneScreen);
		TextView setOneScreenText = (TextView) v.findViewById(R.id.text_set_single_screen_wallpaper);
		setOneScreenText.setOnClickListener(onClickSetOneScreen);
		// 隐藏滚屏壁纸按钮
		v.findViewById(R.id.btn_set_scroll_screen_wallpaper_layout).setVisibility(View.GONE);

		ImageButton setToLockscreen = (ImageButton) findViewById(R.id.btn_set_ddlockscreen);
		final TextView ddLockScreenText = (TextView) findViewById(R.id.textview_ddlockscreen_button);
		// When shouldHideLockscreen is true, the lock-screen button becomes a preview button. The
		// preview entry inside the popup is then hidden below, so preview appears only once.
		if (CommonUtils.shouldHideLockscreen()) {
			setToLockscreen.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_btn_set_preview));
			ddLockScreenText.setText("预览");
			setToLockscreen.setOnClickListener(onClickPreviewButton);
			ddLockScreenText.setOnClickListener(onClickPreviewButton);
		} else {
			setToLockscreen.setOnClickListener(onClickDDLock);
			ddLockScreenText.setOnClickListener(onClickDDLock);
		}

		ImageButton previewBtn = (ImageButton) v.findViewById(R.id.btn_set_wallpaper_preview);
		TextView previewTv = (TextView) v.findViewById(R.id.textview_preview_button);
		if (CommonUtils.shouldHideLockscreen()) {
			previewBtn.setVisibility(View.GONE);
			previewTv.setVisibility(View.GONE);
		} else {
			previewBtn.setOnClickListener(onClickPreviewButton);
			previewTv.setOnClickListener(onClickPreviewButton);
		}

		ImageButton mSimilarPicsBtn = (ImageButton) findViewById(R.id.btn_similar_pic);
		mSimilarPicsBtn.setOnClickListener(onClickSimilarPics);
		TextView mSimilarPicText = (TextView) findViewById(R.id.text_similar_pics);
		mSimilarPicText.setOnClickListener(onClickSimilarPics);
		mDownloadProgressDpv = (DownloadProgressView) findViewById(R.id.download_progress_dpv);
		mSetWallpaperIv = (ImageView) findViewById(R.id.setwallpaper_iv);
		// Starts full, which is the idle look; for a video, refreshVideoDownloadStatus below may
		// replace this with the real download state.
		mDownloadProgressDpv.setDonut_progress(100);

		// 初始化设置壁纸相关变量
		mSetVideoWallpaper = new SetVideoWallpaper(this);
		// Paired with removeListener in onDestroy; onPluginInstall is delivered through this
		// registration.
		WPPluginInstall.getInstance().addListener(this);
		// Runs after mSetVideoWallpaper is created, because refreshVideoDownloadStatus reads it;
		// for non-video data it returns at once.
		refreshVideoDownloadStatus();  //	更新设置按钮状态
		View oneClickSetLayout = findViewById(R.id.btn_one_click_set_layout);
		if(mPicData instanceof VideoData) {
			VideoData data = (VideoData) mPicData;
			// Points the helper at this video so its download status and progress queries refer to
			// it.
			mSetVideoWallpaper.changeVideo(data);
			//壁纸设置，0：隐藏按钮，1：按钮显示为下载视频
			int set_setting = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3);
			if(set_setting == 0) {
				oneClickSetLayout.setVisibility(View.GONE);
			}else {
				oneClickSetLayout.setVisibility(View.VISIBLE);
			}
			if(set_setting == 1) {
				oneClickSetText.setText("下载视频");
			}
		}else {
			// Images always show the button, with the set-wallpaper label.
			oneClickSetLayout.setVisibility(View.VISIBLE);
			oneClickSetText.setText("设置壁纸");
		}

	}

	/**
	 * Requires mPicData to be non-null, because it reads the id without a check.
	 */
	protected void showPicActionBar() {
		TextView setTv = (TextView)findViewById(R.id.setting_tv);

		// A non-positive id marks data with no online id. Upload is wired to the text but the text
		// stays hidden, and the similar-picture and lock-screen entries are hidden too.
		if (mPicData.getDataid() <= 0) {  // 自己本地图片
			setTv.setText("上传");
			setTv.setOnClickListener(onClickUpload);
			setTv.setVisibility(View.GONE);

			findViewById(R.id.btn_similar_pic_container).setVisibility(View.GONE);
			findViewById(R.id.btn_set_lockscreen_layout).setVisibility(View.GONE);

			if (mPicData instanceof WallpaperData) {
				WallpaperData data = (WallpaperData) mPicData;
				String localPath = data.localPath;
				// Local pictures whose path contains both "soldaren" and "wallpaper", in any
				// case, belong to this app's own directories.
				if (localPath != null && localPath.toLowerCase().contains("soldaren")&&localPath.toLowerCase().contains("wallpaper")) {
					setTv.setVisibility(View.GONE);
				}
			}
		} else {  // 壁纸详情界面
			// Data with an online id shows the advanced-settings text, which opens the subclass
			// panel. It also restores the similar-picture and lock-screen entries that the local
			// branch hides.
			setTv.setText("高级设置");
			setTv.setVisibility(View.VISIBLE);
			setTv.setOnClickListener(onClickSetting);

			findViewById(R.id.btn_similar_pic_container).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_set_lockscreen_layout).setVisibility(View.VISIBLE);
		}
	}

	protected void showVideoActionBar() {  // 显示视频收藏界面操作按钮
		// Re-points the helper at the current video and refreshes the download display before
		// adjusting buttons. The similar-picture and lock-screen entries are then hidden for every
		// video.
		if (mSetVideoWallpaper != null && mPicData instanceof VideoData) {
			VideoData data = (VideoData) mPicData;
			// 切换到对应的视频
			mSetVideoWallpaper.changeVideo(data);
			refreshVideoDownloadStatus();  //	更新设置按钮状态
		}

		findViewById(R.id.btn_similar_pic_container).setVisibility(View.GONE);
		findViewById(R.id.btn_set_lockscreen_layout).setVisibility(View.GONE);

		TextView tv = (TextView)findViewById(R.id.setting_tv);
		// The settings text ends hidden in both branches; only the local branch also wires the
		// upload handler to it.
		if (mPicData.getDataid() <= 0) {
			tv.setText("上传");
			tv.setOnClickListener(onClickUpload);
			tv.setVisibility(View.GONE);


			if (mPicData instanceof VideoData) {
				VideoData data = (VideoData) mPicData;
				String localPath = data.path;
				String recordPath = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.RECORD);
				String slidePath = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_SLIDE);
				//满足条件的视频 隐藏上传按钮 在shoujiduoduo目录下并且包含wallpaper关键字并且不在录制和动态壁纸目录中
				if (localPath != null && localPath.toLowerCase().contains("soldaren")
						&&localPath.toLowerCase().contains("wallpaper")&&!localPath.contains(recordPath)&&!localPath.contains(slidePath)) {
					tv.setVisibility(View.GONE);
				}
			}
		} else {
			tv.setText("高级设置");
			tv.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns early while mPicData is null; otherwise requires favorateButton, which init assigns.
	 */
	protected void setFavorateStatus() {
		if (mPicData == null) {
			return;
		}
		// Videos are looked up in the live-wallpaper list and everything else in the image list,
		// in both cases by numeric id.
		DBList list = mPicData instanceof VideoData
				? (DBList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST)
				: (DBList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
		if (list.isInList(mPicData.getDataid())) {
			favorateButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_favorate_select));
			isFavorate = true;
		} else {
			favorateButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_favorate_normal));
			isFavorate = false;
		}
	}

	/**
	 * 是否需要显示上传按钮
	 * 有在线id的不显示；本应用目录下的图片不显示；本应用目录下且不是录制或动态壁纸的视频不显示
	 */
	protected boolean isShowUploadBtn() {
		// Starts false, so data that is neither an image nor a video never shows the button.
		boolean showUpload = false;
		if(mPicData.getDataid()>0) {
			//有在线id的一律不进行上传
			return showUpload;
		}
		if(mPicData instanceof WallpaperData) {
			//shoujiduoduo目录下的图片不显示上传按钮
			WallpaperData data = (WallpaperData) mPicData;
			String localPath = data.localPath;
			// Example: a local path containing both keywords in any letter case returns false,
			// while a gallery path lacking either keyword returns true.
			if (localPath != null && localPath.toLowerCase().contains("soldaren")&&localPath.toLowerCase().contains("wallpaper")) {
				showUpload = false;
			}else{
				showUpload = true;
			}
		}else if(mPicData instanceof VideoData) {
			VideoData data = (VideoData) mPicData;
			String localPath = data.path;
			// The keyword tests ignore case, but the directory tests use contains on the raw path.
			// A video under the recording cache or the user slide directory therefore stays
			// uploadable even inside the app's folders.
			String recordPath = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.RECORD);
			String slidePath = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_SLIDE);
			//在shoujiduoduo目录下并且包含wallpaper关键字并且不在录制和动态壁纸目录中的视频 不显示上传按钮
			if (localPath != null && localPath.toLowerCase().contains("soldaren")
					&&localPath.toLowerCase().contains("wallpaper")&&!localPath.contains(recordPath)&&!localPath.contains(slidePath)) {
				showUpload = false;
			}else{
				showUpload = true;
			}
		}
		return showUpload;
	}

	protected void showUploadBtn(ImageView mQrScanBtn) {
		// A null button is ignored. Otherwise the button is shown with onClickUpload or hidden, as
		// isShowUploadBtn decides.
		if(mQrScanBtn==null) {
			return;
		}
		if(isShowUploadBtn()) {
			mQrScanBtn.setVisibility(View.VISIBLE);
			mQrScanBtn.setOnClickListener(onClickUpload);
		}else {
			mQrScanBtn.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener onClickSetting = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 高级设置键
			if (FullScreenPicActivity.this instanceof WallpaperActivity) {
				UmengEvent.logWallpaperDetailTitleSettingClick();
			}

			showSetWallpaperPanel();
		}
	};

	protected View.OnClickListener onClickUpload = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			//如果当前地址已经上传过则不用在上传一次
			String path = AppDepend.Ins.provideDataManager().getUploadPath();
			if(mPicData instanceof WallpaperData) {
				WallpaperData data = (WallpaperData) mPicData;
				String localPath = data.localPath;
				if(path!=null&&path.contains(localPath)) {
					ToastUtil.showLong("该图片已经上传过");
					return;
				}
			}else if(mPicData instanceof VideoData) {
				VideoData data = (VideoData) mPicData;
				String localPath = data.path;
				if(path!=null&&path.contains(localPath)) {
					ToastUtil.showLong("该视频已经上传过");
					return;
				}
			}
			//检测用户是否登录
			if(StringUtils.isEmpty(AppDepend.Ins.provideDataManager().getUserToken())) {
				//需要登录才能上传
				final UserLoginPopup loginPopup = new UserLoginPopup(FullScreenPicActivity.this);
				loginPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

				// The choice is read only when the popup closes. The two login ids log in and then
				// upload, the no-login id uploads directly, and closing without a choice does
				// nothing.
				loginPopup.setOnDismissListener( new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						switch (loginPopup.getClilckID()) {
							case R.id.login_by_qq:  // 用QQ登录
								loginThenUpload(ShareMedia.QQ);
								break;
							case R.id.login_by_wechat:   // 用微信号登录
								loginThenUpload(ShareMedia.WEIXIN);
								break;
							case R.id.no_login:    // 不用登录
								startUpload();
								break;
							default:
								break;
						}
					}
				});
			}else {
				// A non-empty saved token counts as logged in, so the upload starts at once.
				startUpload();
			}
		}
	};

	private View.OnClickListener onClickSimilarPics = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// Without data the similar search has no keywords, so the user gets a toast instead.
			if (mPicData == null) {
				ToastUtil.showShort("很抱歉，获取类似图片失败，请换张图片再试。");
				return;
			}

			if (FullScreenPicActivity.this instanceof WallpaperActivity) {
				StatisticsHelper.onEvent(FullScreenPicActivity.this, "CLICK_SIMILAR_PIC");
			}

			// Built once per activity with the current name, bar height and mSexy. Later taps only
			// swap in new keywords, so the height and flag stay as first captured.
			if (null == mSimilarImagePanel) {
				mSimilarImagePanel = new SimilarImagePopup(FullScreenPicActivity.this, mPicData.getName(), mActionPanelHeight, mSexy);
				mSimilarImagePanel.setAnimationStyle(R.style.wallpaperdd_similar_pic_popup_anim_style);
			}else {

				mSimilarImagePanel.setKeywords(mPicData.getName());
			}

			showSimilarPics();
		}
	};

	private View.OnClickListener onClickOneClickSet = new View.OnClickListener() {  // 一键设置按钮的相应事件
		@Override
		public void onClick(View view) {
			if (mPicData instanceof VideoData) {
				// One-click is never a lock-screen request, so the flag is cleared before the
				// video flow starts; setVideoWallpaperSuccess reads it later.
				mSetFromLockScreen = false;

				// Sets the video wallpaper and records it as pending. The permissions argument is
				// not read, so the action is invoked with null below.
				final Action action = new Action<List<String>>() {
					@Override
					public void onAction(List<String> permissions) {
						mSetVideoWallpaper.setVideoWallpaper(mActivity, (VideoData) mPicData, mSetFromLockScreen);
						mSetVideoWallpaper.setNeedSetVideo((VideoData) mPicData);
					}
				};

				// Storage permission is requested only for an installed plugin older than 2090.
				// For example, version 2050 asks first, while 0 or anything from 2090 up runs the
				// action directly.
				int version = VideoLiveWallpaperService.getPluginVersionCode();
				if (version > 0 && version < 2090) {
					PermissionUtil.requestStoragePermission(mActivity, PermissionDialog.ACTION_MESSAGE_LIVE_WALLPAPER,
							new PermissionUtil.PermissionListener() {
								@Override
								public void onGranted(List<String> permissions, boolean all) {
									action.onAction(null);
								}

								@Override
								public void onDenied(List<String> permissions, boolean never) {
									// Only a permanent denial shows the settings dialog; a plain
									// denial returns without setting anything.
									if (never) {
										new PermissionDeniedDialog.Builder(mActivity).setCancelable(false)
												.setMessage("设置动态壁纸需要存储权限，请在设置应用权限中允许使用存储权限")
												.permission(1).show();
									}
								}
							});
				}else {
					action.onAction(null);
				}

			}else if(mPicData instanceof  WallpaperData) {
				if (FullScreenPicActivity.this instanceof WallpaperActivity) {
					StatisticsHelper.onEvent(FullScreenPicActivity.this, "CLICK_SET_SINGLE");
				}

				// Brand routing for images. Outside the first two brands tested, two other brands
				// use setSingleScreenWallpaper. Devices matched by DeviceInfo on Android N or
				// later, or by DeviceUtil, use the system setter, the first with a gallery
				// package. The rest use setOneScreenWallpaper. The first two brands always use the
				// system setter, with a gallery package from KitKat on and none before.
				if (!"huawei".equalsIgnoreCase(Build.BRAND) && !"honor".equalsIgnoreCase(Build.BRAND)) {
					if ("samsung".equalsIgnoreCase(Build.BRAND) || "yulong".equalsIgnoreCase(Build.BRAND)) {
						setSingleScreenWallpaper();
					}else {
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && DeviceInfo.isOppo(FullScreenPicActivity.this)) {
							setWallpaperBySystem("com.coloros.gallery3d");
						}
						else if (DeviceUtil.isXiaomi()) {
							setWallpaperBySystem(null);
						}
						else {
							setOneScreenWallpaper();
						}
					}
				}
				else {
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						setWallpaperBySystem("com.android.gallery3d");
					}else{
						setWallpaperBySystem(null);
					}
				}
			}
		}
	};

	protected View.OnClickListener onClickPreviewButton = new View.OnClickListener() {   // 显示预览大图的相关事件
		@Override
		public void onClick(View view) {

			if (FullScreenPicActivity.this instanceof WallpaperActivity) {
				UmengEvent.logWallpaperDetailShowPreview();
			}

			// The panel is closed before the load check, so a tap never leaves it open behind the
			// toast or the preview.
			if (null != mSetWallpaperPanel && mSetWallpaperPanel.isShowing()) {
				mSetWallpaperPanel.dismiss();
			}

			if(mLoadingStatus != Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
				ToastUtil.showShort("图片还未加载完毕，请稍候...");
				return;
			}
			showPreview();
		}
	};

	protected View.OnClickListener onClickDDLock = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Without data nothing is recorded or reported.
			if(mPicData == null) {
				return;
			}
			if (FullScreenPicActivity.this instanceof WallpaperActivity) {
				StatisticsHelper.onEvent(FullScreenPicActivity.this, "CLICK_DDLOCK");
			}

			// 添加到列表
			UserWallpaperList mUserWallpaperList = (UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
			// The picture joins the user image list, and is reported when it has an online id,
			// before the load check. Both happen even when the toast below says the picture is not
			// ready.
			mUserWallpaperList.addData(mPicData, true);
			// 上报锁屏设置到服务器
			if(mPicData.getDataid()>0) {
				AppDepend.Ins.provideDataManager().logSetLockScreen(mPicData.getDataid()).enqueue(null);
			}
			if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
				boolean canDrawOverlays = true;
				// Overlay permission is queried only from Android N; below that it is taken as
				// granted.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					canDrawOverlays = Settings.canDrawOverlays(CommonUtils.getAppContext());
				}
				if(canDrawOverlays) {
					// 有显示悬浮窗的权限
					SPUtil.savePrefInt(FullScreenPicActivity.this, "PREF_ENABLE_DDLOCKSCREEN", 1);
					// Preferences are written in order: the enable flag 1, the picture URL, and
					// then an unlocker of 1 only when none is stored (0). An existing non-zero
					// unlocker is kept.
					SPUtil.savePrefString(FullScreenPicActivity.this, "pref_current_ddlock_picture", ((WallpaperData) mPicData).url);
					// 如果当前还没有其他锁屏，自动设置为duoduo锁屏
					int unlocker = SPUtil.loadPrefInt(FullScreenPicActivity.this, "pref_current_ddlock_unlocker", 0);
					if(unlocker == 0) {
						SPUtil.savePrefInt(FullScreenPicActivity.this, "pref_current_ddlock_unlocker", 1);
					}

					// A failed service start is printed and swallowed, so the popup still appears.
					try {
						startService(new Intent(FullScreenPicActivity.this, DDLockScreenService.class));
					} catch (Exception err) {
						err.printStackTrace();
					}

					if(ddLockPopup != null) {
						// normalMode is used once the preferences and service are set up.
						ddLockPopup.normalMode();
						ddLockPopup.showAtLocation(getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}else {
						ToastUtil.showShort("设置失败");
					}
				}else {
					//没有悬浮窗权限
					if(ddLockPopup != null) {
						// Without overlay permission nothing is saved and no service starts; the
						// popup opens in its permission-request mode instead.
						ddLockPopup.permissionRequestedMode();
						ddLockPopup.showAtLocation(getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}else {
						ToastUtil.showShort("设置失败");
					}
				}
			} else {
				ToastUtil.showShort("图片还没加载完毕，请稍后再设置。");
			}
		}
	};

	private View.OnClickListener onClickFavorate = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(mPicData == null || mActivity == null) {
				return;
			}
			// 收藏按钮的点击事件
			DDLog.d("favorate status", "set favorate status: id = " + mPicData.getDataid());
			if(DDLog.DEBUG) {
				ToastUtil.showLong("id = " + mPicData.getDataid());
			}
			// Favoriting goes ahead whether storage is granted or not. Only a full grant also
			// prepares the storage directories. A permanent denial shows a dialog whose cancel
			// button still favorites.
			PermissionUtil.requestStoragePermission(mActivity,
					PermissionDialog.ACTION_MESSAGE_SAVE_TO_PHOTOS,
					new PermissionUtil.PermissionListener() {
				@Override
				public void onGranted(List<String> permissions, boolean all) {
					if (all) {
						DirManager.getInstance().checkStorageDir();
					}

					addToFavorate(mActivity, mPicData);
				}

				@Override
				public void onDenied(List<String> permissions, boolean never) {
					if (never) {
						new PermissionDeniedDialog.Builder(mActivity)
								.setCancelable(false)
								.setMessage("开启存权限才能添加到图库中哦，请在设置应用权限中允许使用存储权限")
								.permission(1)
								.setOnCancelClickListener(dialog -> addToFavorate(mActivity, mPicData))
								.show();
					}
					else {
						addToFavorate(mActivity, mPicData);
					}
				}
			});
		}
	};

	private View.OnClickListener onClickSetOneScreen = new View.OnClickListener() {  // 设置单屏壁纸
		@Override
		public void onClick(View view) {
			setOneScreenWallpaper();
		}
	};

	private View.OnTouchListener onTouchDismissPanel = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Returning true consumes the touch, so the panel closes without passing it on.
			mSetWallpaperPanel.dismiss();
			return true;
		}
	};

	private View.OnClickListener onClickSystemSetting = new View.OnClickListener() {   // 调用系统设置更换壁纸的相应事件
		@Override
		public void onClick(View view) {
			if (FullScreenPicActivity.this instanceof WallpaperActivity) {
				StatisticsHelper.onEvent(FullScreenPicActivity.this, "CLICK_BUTTON_SET_BY_SYS");
			}
			// Passes no package name, unlike the brand-specific calls in onClickOneClickSet.
			setWallpaperBySystem(null);
		}
	};

	private View.OnClickListener onClickSetScrollScreen = new View.OnClickListener() {   //  设置滚屏壁纸
		@Override
		public void onClick(View view) {

			// Follows the same steps as setOneScreenWallpaper, but uses getScrollBmp and a
			// scroll-specific progress message.
			if (null != mSetWallpaperPanel && mSetWallpaperPanel.isShowing()) {
				mSetWallpaperPanel.dismiss();
			}

			if (mPicData != null) {
				if (FullScreenPicActivity.this instanceof WallpaperActivity) {
					UmengEvent.logWallpaperDetailSetScrollScreenWallpaper();
				}

				UserWallpaperList mUserWallpaperList = (UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
				mUserWallpaperList.addData(mPicData, true);

				if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
					SetWallpaperTask task = new SetWallpaperTask(FullScreenPicActivity.this);
					task.message = "正在设置滚屏壁纸...";
					task.wallpaperId = mPicData.getDataid();
					task.wallpaper = new WallpaperData((WallpaperData) mPicData);
					task.execute(getScrollBmp());
					logSetWallpaper();
				} else {
					ToastUtil.showShort("图片还没加载完毕，请稍后再设置。");
				}
			}
		}
	};

	protected void sharePic(ImageButton button, int category, int listId) {
		// Null data shows a share-failure toast and stops.
		if (this.mPicData == null) {
			ToastUtil.showShort("分享失败。");
			return;
		}

		if (this.mPicData instanceof VideoData) {
			VideoData localVideoData = (VideoData)this.mPicData;
			// Videos with an online id open the share menu anchored to the share button and raised
			// by mActionPanelHeight. Local videos must exist on disk and go straight to the local
			// video share.
			if (localVideoData.getDataid() > 0) {
				SharePopupMenu shareMenuTemp = new SharePopupMenu(this.mActivity, false, localVideoData.thumb_url, localVideoData.getName(), localVideoData.getDataid(), category, listId, localVideoData.suid, 1);
				shareMenuTemp.showAtLocation((View) findViewById(R.id.btn_share_layout), Gravity.BOTTOM | Gravity.RIGHT, 0, this.mActionPanelHeight);
			} else {
				if (!FileUtil.fileExists(localVideoData.path)) {
					ToastUtil.showShort("分享失败，文件不存在");
					return;
				}
				WallpaperShareUtils.shareLocalVideo(this.mActivity, localVideoData.path, getResources().getString(R.string.wallpaperdd_text_share_video_message));
			}
		} else if (this.mPicData instanceof WallpaperData) {
			WallpaperData localWallpaperData = (WallpaperData)this.mPicData;

			if (this.mPicData.getDataid() > 0) {
				// For an online image that has loaded, the cached download is copied to the image
				// file path first, and the copy result is not checked. The share menu opens
				// whether or not the image has loaded.
				if (this.mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
					File f = new File(CommonUtils.getImageFilePath(localWallpaperData.url));
					File originFile = ImageLoaderUtil.findInCache(localWallpaperData.url);
					copy2UserDir(originFile, f);
				}
				SharePopupMenu shareMenuTemp = new SharePopupMenu(this, false, localWallpaperData.url, localWallpaperData.getName(), localWallpaperData.getDataid(), category, listId, localWallpaperData.suid, 0);
				shareMenuTemp.showAtLocation((View) findViewById(R.id.btn_share_layout), Gravity.BOTTOM | Gravity.RIGHT, 0, this.mActionPanelHeight);
			} else {
				// A local image gets the same copy attempt, then its localPath must exist or the
				// share stops with a not-ready toast.
				File f = new File(CommonUtils.getImageFilePath(localWallpaperData.url));
				File originFile = ImageLoaderUtil.findInCache(localWallpaperData.url);
				copy2UserDir(originFile, f);
				if (!FileUtil.fileExists(localWallpaperData.localPath)) {
					ToastUtil.showShort(getResources().getString(R.string.wallpaperdd_text_share_when_pic_not_ready));
					return;
				}
				WallpaperShareUtils.shareLocalImage(this.mActivity, localWallpaperData.localPath, getResources().getString(R.string.wallpaperdd_text_share_image_message));
			}
		}
	}

	public void sharePicWithIntent() {
		// Images only. This uses the same copy-then-share steps as a local image in sharePic, but
		// requires loading to have finished.
		if(!(this.mPicData instanceof WallpaperData)){
			return;
		}
		WallpaperData localWallpaperData = (WallpaperData)this.mPicData;
		if (this.mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
			File f = new File(CommonUtils.getImageFilePath(localWallpaperData.url));
			File originFile = ImageLoaderUtil.findInCache(localWallpaperData.url);
			copy2UserDir(originFile, f);
			if (!FileUtil.fileExists(localWallpaperData.localPath)) {
				ToastUtil.showShort(getResources().getString(R.string.wallpaperdd_text_share_when_pic_not_ready));
				return;
			}
			WallpaperShareUtils.shareLocalImage(this.mActivity, localWallpaperData.localPath, getResources().getString(R.string.wallpaperdd_text_share_image_message));
		} else {
			ToastUtil.showShort("图片还没加载完毕，请稍后再设置。");
		}
	}

	private void addToFavorate(Activity activity, final BaseData data) {
		final DBList mWallpaperlist;
		// The list is chosen by data type; any other type shows a failure toast and stops.
		if(data instanceof WallpaperData) {
			mWallpaperlist = (UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);

		}else if(data instanceof VideoData) {
			mWallpaperlist = (UserLiveWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);
		}else {
			ToastUtil.showShort("收藏失败！");
			return;
		}

		// An existing favorite asks for confirmation. Only the OK button removes it by id, resets
		// the icon and flips the flag; Cancel changes nothing.
		if (isFavorate) {
			new DDAlertDialog.Builder(activity).setTitle(getResources().getString(R.string.wallpaperdd_alert_dialog_header))
			.setMessage(getResources().getString(R.string.wallpaperdd_on_remove_favorate_prompt))
			.setLeftButton(getResources().getString(R.string.wallpaperdd_text_ok_button), new DDAlertDialog.OnClickListener() {
				@Override
				public void onClick(DDAlertDialog dlg) {
					mWallpaperlist.removeById(mPicData.getDataid());
					favorateButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_favorate_normal));
					isFavorate = !isFavorate;
					dlg.dismiss();
				}
			}).setRightButton(getResources().getString(R.string.wallpaperdd_text_cancel_button), null).show();
		} else {
			// Adding updates the list, icon and flag right away on the UI thread. The file work
			// below runs later and only decides which toast appears.
			logFavorate();
			//添加到收藏夹
			if (activity instanceof WallpaperActivity) {
				StatisticsHelper.onEvent(activity,"CLICK_FAVORATE");
			}
			mWallpaperlist.addData(mPicData, true);
			favorateButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_favorate_select));
			isFavorate = !isFavorate;

			if (mPicData instanceof WallpaperData) {
				if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
					// The background thread copies the cached image into public storage. If the
					// copy and the media scan both succeed, the toast names the folder; otherwise
					// it shows the generic message. It then also copies to the image file path
					// used by the set and share flows.
					new Thread() {
						@Override
						public void run() {
							// mPicData is read again here because the thread runs after the click
							// returns.
							if(mPicData ==null) {
								return;
							}
							String url = ((WallpaperData) mPicData).url;
							File originFile = ImageLoaderUtil.findInCache(url);
							String pathimage = CommonUtils.getImageStoragePath(url);
							File f = new File(pathimage);
							// copy2UserDir also returns true when the target file already exists,
							// so favoriting the same picture again rescans it and names the
							// folder.
							if (copy2UserDir(originFile, f)) {
								if (CommonUtils.sysMediaScanImage(pathimage)) {
									ToastUtil.showLong(String.format(getResources().getString(R.string.wallpaperdd_favorate_success_prompt), "图片", DirManager.getInstance().getStorageHomeChildDir() + EStorageDir.USER_IMAGE.getDirName()));
								} else {
									ToastUtil.showLong("收藏成功，可以在\"我的图片\"中查看");
								}
							} else {
								ToastUtil.showLong("收藏成功，可以在\"我的图片\"中查看");
							}

							String imageFilePath = CommonUtils.getImageFilePath(url);
							File uf = new File(imageFilePath);
							copy2UserDir(originFile, uf);
						}
					}.start();
				}else {
					// An image that is still loading joins the list without any file being copied.
					ToastUtil.showLong("收藏成功，可以在\"我的图片\"中查看");
				}
			} else if(mPicData instanceof VideoData) {
				// A video is copied only when its local file exists. The destination name comes
				// from the video URL and the source from its local path.
				if (FileUtil.fileExists(((VideoData) mPicData).path)) {
					new Thread() {
						@Override
						public void run() {
							if(mPicData ==null) {
								return;
							}
							String url = ((VideoData) mPicData).url;
							String path = ((VideoData) mPicData).path;
							String pathVideo = CommonUtils.getVideoStoragePath(url);
							File vf = new File(pathVideo);
							File originFile = new File(path);
							if (copy2UserDir(originFile, vf)) {
								if (CommonUtils.sysMediaScanVideo(pathVideo)) {
									ToastUtil.showLong(String.format(getResources().getString(R.string.wallpaperdd_favorate_success_prompt), "视频", DirManager.getInstance().getStorageHomeChildDir() + EStorageDir.USER_VIDEO.getDirName()));
								} else {
									ToastUtil.showLong("收藏成功，可以在\"我的视频桌面\"中查看");
								}
							} else {
								ToastUtil.showLong("收藏成功，可以在\"我的视频桌面\"中查看");
							}
						}
					}.start();

				}else {
					ToastUtil.showLong("收藏成功，可以在\"我的视频桌面\"中查看");
				}
			}
		}
	}

	/**
	 * 调用系统设置壁纸流程
	 */
	private void setWallpaperBySystem(String packageName) {
		// Casts mPicData to WallpaperData before the null check; null data shows the failure
		// toast.
		WallpaperData data = (WallpaperData) mPicData;
		if (data == null) {
			ToastUtil.showShort("很抱歉，打开系统设置失败。");
			return;
		}

		// A non-empty URL is required because both the cache lookup and the copy target are
		// derived from it.
		if (data.url == null || data.url.length()==0) {
			ToastUtil.showShort("很抱歉，打开系统设置失败。");
			return;
		}

		if (this instanceof WallpaperActivity) {
			UmengEvent.logWallpaperDetailSystemSettingWallpaper();
		}

		UserWallpaperList mUserWallpaperList = (UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
		// The list entry is added before the load check, so even a not-ready attempt records it.
		mUserWallpaperList.addData(mPicData, true);

		if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {

			// The cached download is copied to the image file path before the system setter is
			// called. A false return from sysSetWallpaper shows the failure toast.
			File f = new File(CommonUtils.getImageFilePath(data.url));
			File originFile = ImageLoaderUtil.findInCache(data.url);
			copy2UserDir(originFile, f);

			if (!SetWallpaperUtil.sysSetWallpaper(FullScreenPicActivity.this, data.localPath, packageName)) {
				ToastUtil.showShort("很抱歉，打开系统设置失败。");
			}
		} else {
			ToastUtil.showShort("图片还没加载完毕，请稍后再设置。");
		}
	}

	public static boolean copy2UserDir(File origin, File dest) {
		// Returns true without copying when dest is already a file. It copies only when origin
		// exists and dest does not, and returns false otherwise. Examples: a null origin with a
		// missing dest gives false, a directory at dest gives false, and an existing dest file
		// gives true even with a null origin.
		if (dest.isFile() && dest.exists()) {
			return true;
		}
		if (origin != null && origin.exists() && (!dest.exists())) {
			return FileUtil.fileCopy(origin, dest);
		}
		return false;
	}

	public static Intent createSetAsIntent(File file, String mimeType) {
		// Standard set-as intent. The MIME type goes in as an extra and is passed, with the file,
		// to FileProviderUtil to fill the data and type.
		Intent intent = new Intent("android.intent.action.ATTACH_DATA");
		intent.putExtra("mimeType", mimeType);
		FileProviderUtil.setIntentDataAndType(intent, mimeType, file, true);
		return intent;
	}

	private void setOneScreenWallpaper() {  // 设置单屏壁纸
		// Closes the panel first, because this method is also the panel's single-screen button
		// handler.
		if (null != mSetWallpaperPanel && mSetWallpaperPanel.isShowing()) {
			mSetWallpaperPanel.dismiss();
		}

		if (mPicData != null) {
			if (FullScreenPicActivity.this instanceof WallpaperActivity) {
				StatisticsHelper.onEvent(FullScreenPicActivity.this, "CLICK_SET_SINGLE");
			}

			UserWallpaperList mUserWallpaperList = (UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
			mUserWallpaperList.addData(mPicData, true);
			if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
				// The task copies the image file, sets the bitmap from getOneScreenBmp on a
				// background thread and recycles it. logSetWallpaper runs as soon as the task
				// starts, not on success.
				SetWallpaperTask task = new SetWallpaperTask(FullScreenPicActivity.this);
				task.message = "正在设置壁纸...";
				task.wallpaperId = mPicData.getDataid();
				// The task gets its own WallpaperData built from the current data; it reads only
				// the URL in the background.
				task.wallpaper = new WallpaperData((WallpaperData) mPicData);
				task.execute(getOneScreenBmp());
				logSetWallpaper();
			} else {
				ToastUtil.showShort("图片还没加载完毕，请稍后再设置。");
			}
		}
	}

	private void setSingleScreenWallpaper() {
		if (mPicData != null) {
			if (FullScreenPicActivity.this instanceof WallpaperActivity) {
				StatisticsHelper.onEvent(FullScreenPicActivity.this, "CLICK_SET_SINGLE");
			}

			// Unlike setOneScreenWallpaper, it leaves the panel alone, adds to the list only after
			// the size check, and sizes the bitmap itself with autoScale off.
			if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
				WallpaperManager wm = WallpaperManager.getInstance(CommonUtils.getAppContext());
				// These are WallpaperManager's desired minimum sizes. If either is not positive,
				// disireScale becomes 0 and the first branch cannot match.
				int width = wm.getDesiredMinimumWidth();
				int height = wm.getDesiredMinimumHeight();

				PicSize currentPicSize = getPicSize();
				if (null != currentPicSize && currentPicSize.width > 0 && currentPicSize.height > 0) {
					// Example: a 1080x1920 picture has ratio 0.5625. Against a desired 2160x1920
					// (ratio 1.125) it is both narrower and under 0.9, so it is rendered at
					// 2160x1920.
					float currentScale = (float)currentPicSize.width / (float)currentPicSize.height;
					float disireScale = (width>0&&height>0) ? ((float)width / (float)height) : 0;

					UserWallpaperList mUserWallpaperList = (UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
					if (currentScale < disireScale && currentScale < 0.9) {
						mUserWallpaperList.addData(mPicData, true);

						if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
							SetWallpaperTask task = new SetWallpaperTask(FullScreenPicActivity.this);
							task.message = "正在设置壁纸...";
							task.wallpaperId = mPicData.getDataid();
							task.wallpaper = new WallpaperData((WallpaperData) mPicData);
							task.autoScale = false;
							task.execute(getBitmap(width, height));
							logSetWallpaper();
						} else {
							ToastUtil.showShort("图片还没加载完毕，请稍后再设置。");
						}
					}else {
						// Otherwise the height is fitted to the real screen height and the width
						// keeps the ratio. For example, a 1920x1080 picture on a screen 2340 high
						// gives 1920*2340/1080 = 4160 by 2340.
						int screenHeight = ScreenUtil.getScreenRealHeight();//含导航栏高度
						int adjtWidth = currentPicSize.width*screenHeight/currentPicSize.height;
						mUserWallpaperList.addData(mPicData, true);

						if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
							SetWallpaperTask task = new SetWallpaperTask(FullScreenPicActivity.this);
							task.message = "正在设置壁纸...";
							task.wallpaperId = mPicData.getDataid();
							task.wallpaper = new WallpaperData((WallpaperData) mPicData);
							task.autoScale = false;
							task.execute(getBitmap(adjtWidth, screenHeight));
							logSetWallpaper();
						} else {
							ToastUtil.showShort("图片还没加载完毕，请稍后再设置。");
						}

					}

				}else {
					// Reached when getPicSize is null or has a non-positive side.
					ToastUtil.showShort("图片加载失败，请稍后再设置。");
				}

			} else {
				ToastUtil.showShort("图片还没加载完毕，请稍后再设置。");
			}
		}
	}

	@Override
	public void requestReset(VideoData oldData, VideoData newData) {
		// Each ISetVideoWallpaper callback returns early once the activity is finishing.
		if(mActivity==null||mActivity.isFinishing()) {
			return;
		}

		// If the new video equals the old one, the old one is set again and recorded as pending.
		// Any other case, including a null newData, only shows the download-complete toast.
		if(newData!=null&&newData.equals(oldData)) {
			if(mSetVideoWallpaper!=null&&mActivity!=null) {
				mSetVideoWallpaper.setVideoWallpaper(mActivity, oldData, mSetFromLockScreen);
				mSetVideoWallpaper.setNeedSetVideo(newData);
			}
		}else {
			ToastUtil.showShort("视频下载完成，可以到我的视频桌面中查看");
		}
	}

	@Override
	public void startDownloadVideo(int progress) {
		if(mActivity==null||mActivity.isFinishing()) {
			return;
		}
		// 开始下载视频，显示下载进度对话框
		if(downloadDialog==null) {
			downloadDialog = new DownloadDialog.Builder(mActivity).create();
			downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					UmengEvent.logDownloadVideoDialog("close");
				}
			});
		}
		if(!downloadDialog.isShowing()) {
			//下载 弹对话框
			downloadDialog.setText("下载" + progress +"%");
			downloadDialog.setProgress(progress);
			downloadDialog.show();
			UmengEvent.logDownloadVideoDialog("show");
		}
	}

	@Override
	public void changeSetWallpaperStyle(int downloadStatus, int progress) {
		if(mActivity==null||mActivity.isFinishing()) {
			return;
		}
		// Status 1 resets the donut to 0 and drops the animation and dialog. Status 2 shows
		// progress, starts the pulse once and updates any existing dialog. Status 3 fills the
		// donut and drops the animation and dialog. Any other value changes nothing.
		if(downloadStatus == 1) {
			//初始状态
			if(mDownloadProgressDpv != null) {
				mDownloadProgressDpv.setDonut_progress(0);
			}
			if(mSetWallpaperAnimation != null) {
				mSetWallpaperAnimation.cancel();
				mSetWallpaperAnimation = null;
			}

			if(downloadDialog != null) {
				if(downloadDialog.isShowing()) {
					downloadDialog.dismiss();
				}
				// Nulling the dialog makes startDownloadVideo build a fresh one for the next
				// download.
				downloadDialog = null;
			}
		}else if(downloadStatus == 2) {
			// 进度动画
			if(mDownloadProgressDpv != null) {
				mDownloadProgressDpv.setDonut_progress(progress);
			}
			if(mSetWallpaperAnimation == null) {
				if(mSetWallpaperIv != null) {
					mSetWallpaperAnimation = HeartBeatAnimationUtil.with(mSetWallpaperIv);
					mSetWallpaperAnimation.scaleFrom(1).scaleTo(0.8f).in(100).after(800).start();
				}
			}
			if(downloadDialog!=null) {
				downloadDialog.setText("下载" + progress +"%");
				downloadDialog.setProgress(progress);
			}
		}else if(downloadStatus == 3) {
			// 进度 100
			if(mDownloadProgressDpv != null) {
				mDownloadProgressDpv.setDonut_progress(100);
			}
			if(mSetWallpaperAnimation != null) {
				mSetWallpaperAnimation.cancel();
				mSetWallpaperAnimation = null;
			}

			if(downloadDialog != null) {
				if(downloadDialog.isShowing()) {
					downloadDialog.dismiss();
				}
				downloadDialog = null;
			}
		}
	}

	private void refreshVideoDownloadStatus() {
		if(mActivity==null||mActivity.isFinishing()) {
			return;
		}
		if(!(mPicData instanceof VideoData)) {
			return;
		}
		final VideoData data = (VideoData) mPicData;
		// Reads the helper's current status and progress for this video and feeds them to
		// changeSetWallpaperStyle. A download already in progress is thus shown when the screen
		// opens or the video changes.
		int downloadStatus = mSetVideoWallpaper.getDownloadStatus(data);
		int progress = mSetVideoWallpaper.getDownloadProgress(data);
		changeSetWallpaperStyle(downloadStatus, progress);
	}


	private void loginThenUpload(ShareMedia media) {
		// The login dialog opens before login starts; only the success callback shown here closes
		// it and goes on to startUpload.
		WallpaperLoginUtils.showLoginDialog(FullScreenPicActivity.this);
		WallpaperLoginUtils loginUtils = WallpaperLoginUtils.getInstance();
		loginUtils.login(FullScreenPicActivity.this, media, new WallpaperLoginUtils.OnLoginListener() {
			@Override
			protected void onLoginSuccess() {
				WallpaperLoginUtils.closeLoginDialog();
				StatisticsHelper.onEvent(FullScreenPicActivity.this, "UPLOAD_LOGIN_SUCCESS");
				startUpload();
			}
		});
	}

	private void startUpload() {
		if(mPicData == null) {
			return;
		}
		if(mPicData instanceof WallpaperData) {
			WallpaperData data = (WallpaperData) mPicData;
			// Images need an existing local file or nothing happens; videos are passed on without
			// a file check.
			if(data.localPath == null) {
				return;
			}
			File file = new File(data.localPath);
			if (file.isFile() && file.exists()) {
				UploadEntranceActivity.startForResult(mActivity, uploadRequestCode, data, false);
			}
		}else if(mPicData instanceof VideoData) {
			VideoData data = (VideoData) mPicData;
			UploadEntranceActivity.startForResult(mActivity, uploadRequestCode, data, false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == uploadRequestCode) {  // 上传请求码
			// A successful upload is consumed here and reaches neither the video helper nor super.
			// Any other result, including a failed upload, falls through to both.
			if (resultCode == RESULT_OK) {
				ToastUtil.showShort("上传成功");
				return;
			}
		}
		if(mSetVideoWallpaper !=null) {  // 在Activity的onActivityResult调用
			mSetVideoWallpaper.onActivityResult(mActivity, requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Dismisses every tracked dialog, destroys the video helper and removes the listener added
		// in init, so WPPluginInstall no longer holds this instance.
		super.onDestroy();
		if(trySetUpDialog!=null) {
			if(trySetUpDialog.isShowing()) {
				trySetUpDialog.dismiss();
			}
			trySetUpDialog = null;
		}

		if(installPluginDialog!=null) {
			if(installPluginDialog.isShowing()) {
				installPluginDialog.dismiss();
			}
			installPluginDialog = null;
		}

		if(liveWallpaperSuccessDialog != null) {
			if(liveWallpaperSuccessDialog.isShowing()) {
				liveWallpaperSuccessDialog.dismiss();
			}
			liveWallpaperSuccessDialog = null;
		}

		if(activatePluginDialog != null) {
			if (activatePluginDialog.isShowing()) {
				activatePluginDialog.dismiss();
			}
			activatePluginDialog = null;
		}

		if(downloadDialog != null) {
			if(downloadDialog.isShowing()) {
				downloadDialog.dismiss();
			}
			downloadDialog = null;
		}

		if(mSetVideoWallpaper != null) {
			mSetVideoWallpaper.destory();
			mSetVideoWallpaper = null;
		}
		WPPluginInstall.getInstance().removeListener(this);
	}

	/**
	 * Holds the activity through a WeakReference, so a pending set does not keep a destroyed
	 * activity reachable. Each phase checks the reference and quits quietly once it is cleared.
	 * Callers fill the public fields before execute.
	 */
	private static class SetWallpaperTask extends AsyncTask<Bitmap, Void, Boolean> {
		public String message;
		public int wallpaperId = -1;
		public WallpaperData wallpaper;
		/**
		 * True for the one-screen and scroll paths; setSingleScreenWallpaper sets it false because
		 * it sizes the bitmap itself.
		 */
		public boolean autoScale = true;
		private ProgressDialog progressDialog;
		private WeakReference<FullScreenPicActivity> activityRef;
		public boolean loadingDone = false;

		public SetWallpaperTask(FullScreenPicActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		protected Boolean doInBackground(Bitmap... params) {
			// First copies the cached image to the image file path, then sets the wallpaper from
			// the first bitmap and gives that bitmap to the activity to recycle. A null or missing
			// bitmap returns false.
			if(activityRef == null || activityRef.get() == null) {
				return false;
			}

			File f = new File(CommonUtils.getImageFilePath(wallpaper.url));
			File originFile = ImageLoaderUtil.findInCache(wallpaper.url);
			FullScreenPicActivity activity = activityRef.get();
			copy2UserDir(originFile, f);

			Boolean result = false;
			if (params != null && params[0] != null) {
				Bitmap bmp = params[0];
				if(CommonUtils.setWallpaper(bmp, autoScale)){
					result = true;
				}
				// Checked again after the set, since the activity may have been collected
				// meanwhile; in that case the bitmap is not recycled.
				if(activityRef == null || activityRef.get() == null) {
					return false;
				}
				activityRef.get().recycleBitmap(bmp);
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			if(activityRef == null || activityRef.get() == null) {
				return;
			}
			// Dialog errors are ignored, so the set still runs without a progress dialog.
			try {
				progressDialog = new ProgressDialog(activityRef.get());
				progressDialog.setCancelable(false);
				progressDialog.setMessage(message);
				progressDialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			if(activityRef == null || activityRef.get() == null) {
				return;
			}
			// progressDialog is null if onPreExecute returned early or failed; the catch covers
			// that case.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}

			// The identity test with Boolean.TRUE holds because the result was autoboxed from a
			// boolean literal, which yields the cached constants.
			if (aBoolean == Boolean.TRUE) {
				UserWallpaperList mUserWallpaperList = (UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
				// The current wallpaper id is recorded only on success; it stays -1 when the
				// caller set none.
				mUserWallpaperList.setCurrentWallpaperID(wallpaperId);

				ToastUtil.showShort("设置壁纸成功！");
			} else {
				ToastUtil.showShort("很抱歉，设置壁纸失败。");
			}
		}
	}

	@Override
	public void showSelectSoundModeDialog(final VideoData data, final boolean lockScreenEnabled, final boolean isClickLockScreenButton) {
		if(mActivity==null||mActivity.isFinishing()) {
			return;
		}
		// 选择声音模式后设置视频壁纸
		new LiveWallpaperOptionDialog.Builder(mActivity).setOnSelectSoundModeListener((dialog, withSound) -> {
			if(mSetVideoWallpaper!=null&&mActivity!=null) {
				mSetVideoWallpaper.setVideoWallpaper(mActivity, data, lockScreenEnabled, false, withSound, isClickLockScreenButton);
				mSetVideoWallpaper.setNeedSetVideo(data);
			}
			dialog.dismiss();
		}).show();
	}

	@Override
	public void showInstallWPPluginDialog(final VideoData data, final boolean lockScreenEnabled,
										  final boolean withSound, final boolean isClickLockScreenButton) {
		if(mActivity==null||mActivity.isFinishing()) {
			return;
		}
		// Any earlier install dialog is dismissed and dropped, so at most one is tracked.
		if(installPluginDialog!=null) {
			if(installPluginDialog.isShowing()) {
				installPluginDialog.dismiss();
			}
			installPluginDialog = null;
		}
		// Choosing install leaves this dialog open; onPluginInstall closes it once the install is
		// reported.
		installPluginDialog = new InstallWPPluginDialog.Builder(mActivity).setOnInstallListener(new InstallWPPluginDialog.OnInstallListener() {
			@Override
			public void onInstall(InstallWPPluginDialog dialog) {
				// 安装活动壁纸插件
				WPPluginInstall.getInstance().requestInstall(true);
				UmengEvent.logInstallPluginDialog("install");

			}
		}).setOnTrySetUpListener(new InstallWPPluginDialog.OnTrySetUpListener() {
			@Override
			public void onTrySetUp(InstallWPPluginDialog dialog) {
				// 尝试直接设置
				showTrySetUpConfirm(data, lockScreenEnabled, withSound, isClickLockScreenButton);
				UmengEvent.logInstallPluginDialog("set");
				// Choosing to try without the plugin replaces this dialog with the confirmation
				// dialog.
				dialog.dismiss();
				installPluginDialog = null;
			}
		}).setOnCloseListener(new InstallWPPluginDialog.OnCloseListener() {
			@Override
			public void onClose(InstallWPPluginDialog dialog) {
				UmengEvent.logInstallPluginDialog("close");
			}
		}).create();
		installPluginDialog.show();
		UmengEvent.logInstallPluginDialog("show");
	}

	/**
	 * 尝试直接设置视频壁纸
	 */
	private void showTrySetUpConfirm(final VideoData data,final boolean lockScreenEnabled,
									 final boolean withSound, final boolean isClickLockScreenButton) {
		if(mActivity==null||mActivity.isFinishing()) {
			return;
		}
		// Replaces any earlier confirmation dialog, as in showInstallWPPluginDialog.
		if(trySetUpDialog!=null) {
			if(trySetUpDialog.isShowing()) {
				trySetUpDialog.dismiss();
			}
			trySetUpDialog = null;
		}

		trySetUpDialog = new TrySetUpConfirmDialog.Builder(mActivity).
				setOnInstallListener(new TrySetUpConfirmDialog.OnInstallListener() {
			@Override
			public void onInstall(TrySetUpConfirmDialog dialog) {
				// 安装活动壁纸插件
				WPPluginInstall.getInstance().requestInstall(true);
				UmengEvent.logSettingWarningDialog("install");
			}
		}).setOnTrySetUpListener(new TrySetUpConfirmDialog.OnTrySetUpListener() {
			@Override
			public void onTrySetUp(TrySetUpConfirmDialog dialog) {
				// Trying sets the video anyway. The dialog stays open until
				// setVideoWallpaperSuccess, onPluginInstall or onDestroy dismisses it.
				if(mSetVideoWallpaper!=null&&mActivity!=null) {
					mSetVideoWallpaper.setVideoWallpaper(mActivity, data, false, lockScreenEnabled, withSound, isClickLockScreenButton);
					mSetVideoWallpaper.setNeedSetVideo(data);
				}
				UmengEvent.logSettingWarningDialog("set");
			}
		}).setOnCloseListener(new TrySetUpConfirmDialog.OnCloseListener() {
			@Override
			public void onClose(TrySetUpConfirmDialog dialog) {
				UmengEvent.logSettingWarningDialog("close");
			}
		}).create();

		trySetUpDialog.show();
		UmengEvent.logSettingWarningDialog("show");
	}

	private boolean tryShowPluginGuide() {
		// 判断是否需要显示动态壁纸插件的使用说明
		if(VideoLiveWallpaperService.getPluginVersionCode() >= 2020) {
			VideoLiveWallpaperService.showGuideForPlugin();
			CommonUtils.postDelayed(this::setVideoWallpaperSuccess, 200);
			return true;
		}
		return false;
	}

	@Override
	public void setVideoWallpaperSuccess() {
		if(mActivity==null||mActivity.isFinishing()) {
			return;
		}
		// The other plugin dialogs are cleared first, so only the success dialog remains.
		if(trySetUpDialog!=null) {
			if(trySetUpDialog.isShowing()) {
				trySetUpDialog.dismiss();
			}
			trySetUpDialog = null;
		}

		if(liveWallpaperSuccessDialog != null) {
			if(liveWallpaperSuccessDialog.isShowing()) {
				liveWallpaperSuccessDialog.dismiss();
			}
			liveWallpaperSuccessDialog = null;
		}

		// The guide is tried only when the activation dialog was actually showing. If the guide is
		// taken, the success dialog waits for the delayed second run.
		if(activatePluginDialog != null) {
			if (activatePluginDialog.isShowing()) {
				activatePluginDialog.dismiss();
				activatePluginDialog = null;
				if(tryShowPluginGuide()) {
					return;
				}
			}
			activatePluginDialog = null;
		}

		int set_setting = ConvertUtil.convertToInt
				(ServerConfig.getInstance().getConfig("vwp_setting"), 3);
		// With a plugin version under 100 and vwp_setting 3 (also its default), the dialog offers
		// an upgrade when the plugin package is installed and an install otherwise. Every other
		// case shows the usage course. Example: version 0 with no package gives INSTALL.
		if (VideoLiveWallpaperService.getPluginVersionCode() < 100
				&& set_setting == 3) {
			if(CommonUtils.isAppInstalled("com.soldaren.wpplugin") &&
					VideoLiveWallpaperService.getPluginVersionCode() < 100) {
				//升级插件
				liveWallpaperSuccessDialog = new LiveWallpaperSuccessDialog.
						Builder(mActivity).setType(LiveWallpaperSuccessDialog.EType.UPGRADE).build();
			}else {
				//安装插件
				liveWallpaperSuccessDialog = new LiveWallpaperSuccessDialog.
						Builder(mActivity).setType(LiveWallpaperSuccessDialog.EType.INSTALL).build();
			}
		} else {
			// 使用指引
			liveWallpaperSuccessDialog = new LiveWallpaperSuccessDialog.
					Builder(mActivity).setType(LiveWallpaperSuccessDialog.EType.COURSE).build();
		}

		liveWallpaperSuccessDialog.setOnBackHomeClickListener(new LiveWallpaperSuccessDialog.OnBackHomeClickListener() {
			@Override
			public void onBackHome(LiveWallpaperSuccessDialog dialog) {
				CommonUtils.returnToDestTop(mActivity);
			}
		});

		liveWallpaperSuccessDialog.setOnIntoCourseListener(new LiveWallpaperSuccessDialog.OnIntoCourseListener() {
			@Override
			public void onIntoCourse(LiveWallpaperSuccessDialog dialog) {
				// The help page host comes from the help_domain server config and opens in
				// BdImgActivity.
				String url = "http://" + ServerConfig.getInstance().getConfig("help_domain") + "/wpshare/plugin/index.html";
				Intent intent = new Intent(mActivity, BdImgActivity.class);
				intent.putExtra("url", url);
				mActivity.startActivity(intent);
			}
		});

		liveWallpaperSuccessDialog.setOnInstallPluginListener(new LiveWallpaperSuccessDialog.OnInstallPluginListener() {
			@Override
			public void onInstallPlugin(LiveWallpaperSuccessDialog dialog) {
				// 弹出安装动态壁纸插件
				WPPluginInstall.getInstance().requestInstall(true);
			}
		});
		liveWallpaperSuccessDialog.show();

		if(mSetFromLockScreen) {   // ddlock锁屏进行单屏壁纸设置
			// Lock-screen playback is enabled in both the saved parameters and the service, then
			// the flag is cleared so the next set starts without it.
			CurrentLiveWallpaperParamsData.getInstance().setLockScreenEnable(true);
			VideoLiveWallpaperService.changeLockScreenEnable(true);
			mSetFromLockScreen = false;
		}
	}

	@Override
	public void updateFavorateStatus() {  //更新收藏状态
		if(mActivity==null||mActivity.isFinishing()) {
			return;
		}
		// Rereads list membership into the icon and isFavorate.
		setFavorateStatus();
	}
	@Override
	public void onPluginInstall() {  // 完成安装壁纸插件之后的操作
		if(mActivity==null||mActivity.isFinishing()) {
			return;
		}
		if(mPicData instanceof VideoData) {
			// Only video screens raise the static flag and close every plugin-related dialog; the
			// activation prompt follows in onResume.
			needActivatePlugin = true;
			// 壁纸插件相关对话框需要消失
			if(trySetUpDialog!=null) {
				if(trySetUpDialog.isShowing()) {
					trySetUpDialog.dismiss();
				}
				trySetUpDialog = null;
			}

			if(installPluginDialog!=null) {
				if(installPluginDialog.isShowing()) {
					installPluginDialog.dismiss();
				}
				installPluginDialog = null;
			}

			if(liveWallpaperSuccessDialog != null) {
				if(liveWallpaperSuccessDialog.isShowing()) {
					liveWallpaperSuccessDialog.dismiss();
				}
				liveWallpaperSuccessDialog = null;
			}

			if(activatePluginDialog != null) {
				if (activatePluginDialog.isShowing()) {
					activatePluginDialog.dismiss();
				}
				activatePluginDialog = null;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The static flag is consumed once. If the plugin is enabled but not yet the running
		// wallpaper, an activation dialog appears after 300 ms. The video is also set directly and
		// without sound at 800 ms, using whatever mPicData holds then.
		if (needActivatePlugin) {
			needActivatePlugin = false;

			if (VideoLiveWallpaperService.isPulginEnable() &&
					!VideoLiveWallpaperService.isVideoLiveWallpaperRunning(mActivity)) {
				// 延时300毫秒弹出激活插件对话框
				CommonUtils.postDelayed(() -> {
					// Checked again because the activity may finish during the delay.
					if(mActivity == null || mActivity.isFinishing()) {
						return;
					}
					if(activatePluginDialog != null) {
						if (activatePluginDialog.isShowing()) {
							activatePluginDialog.dismiss();
						}
						activatePluginDialog = null;
					}
					activatePluginDialog = new ActivatePluginDialog.Builder(mActivity)
							.setHasVoice(false)
							.setOnSetUpClickListener((dialog, hasVoice) -> {
								// Setting up from the dialog passes the user's voice choice and
								// the current lock-screen flag to the helper.
								if (mActivity != null && mPicData instanceof VideoData && mSetVideoWallpaper != null) {
									mSetVideoWallpaper.setVideoWallpaper(mActivity, (VideoData) mPicData, false, false, hasVoice, mSetFromLockScreen);
									mSetVideoWallpaper.setNeedSetVideo((VideoData) mPicData);
								}

								UmengEvent.logActivatePluginDialog("activate");
							})
							.setOnDismissListener(dialog -> UmengEvent.logActivatePluginDialog("close"))
							.create();
					activatePluginDialog.show();
					UmengEvent.logActivatePluginDialog("show");
				}, 300);

				// 800毫秒后直接设置壁纸
				CommonUtils.postDelayed(() -> {
					if (mPicData instanceof VideoData && mSetVideoWallpaper != null) {
						mSetVideoWallpaper.setVideoWallpaper(mActivity, (VideoData) mPicData, false, false, false, mSetFromLockScreen);
						mSetVideoWallpaper.setNeedSetVideo((VideoData) mPicData);

						UmengEvent.logActivatePluginDialog("direct_activate");
					}
				}, 800);
			}
		}

		// Runs on every resume: a leftover activation dialog is closed once the plugin is enabled
		// and the video wallpaper is running.
		if (activatePluginDialog != null &&
				VideoLiveWallpaperService.isPulginEnable() &&
				VideoLiveWallpaperService.isVideoLiveWallpaperRunning(mActivity)) {
			if(activatePluginDialog.isShowing()) {
				activatePluginDialog.dismiss();
			}
			activatePluginDialog = null;
		}
	}
}
