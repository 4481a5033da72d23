/*
 * Shows one picture or video, held in the static currentData, full screen, and runs the actions on
 * its bottom panel: setting a static wallpaper, handing the image to the system's attach-data
 * chooser, sharing, favoriting, uploading, turning on the lock screen, and downloading a video to
 * apply as a live wallpaper. Subclasses supply the bitmaps, image size, saving, preview and
 * similar-picture display through the abstract methods. Most actions first require loadState to be
 * LOAD_FINISHED. Video downloads run on a plain thread and keep their progress in the static
 * downloadStates map, keyed by URL, so a later instance showing the same video can pick the
 * download up again. Callbacks post UI work through runOnUiThread only while the shown item's URL
 * still matches. initActionPanel reads currentData, so it must be set first.
 */
package com.soldaren.wallpaper.activity;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.AutoChangeLiveWallpaperList;
import com.soldaren.wallpaper.data.BaseData;
import com.soldaren.wallpaper.data.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.data.PostList;
import com.soldaren.wallpaper.data.VideoData;
import com.soldaren.wallpaper.data.WallpaperData;
import com.soldaren.wallpaper.data.WallpaperListManager;
import com.soldaren.wallpaper.ddlockscreen.DDLockScreenHelper;
import com.soldaren.wallpaper.ddlockscreen.DDLockScreenPopup;
import com.soldaren.wallpaper.ddlockscreen.DDLockScreenService;
import com.soldaren.wallpaper.gif.DownloadProgressView;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.kernel.ImageSize;
import com.soldaren.wallpaper.kernel.LoadStateHolder;
import com.soldaren.wallpaper.upload.UploadEntranceActivity;
import com.soldaren.wallpaper.user.list.FavorateList;
import com.soldaren.wallpaper.user.list.LocalWallpaperList;
import com.soldaren.wallpaper.user.list.UserLiveWallpaperList;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.ConfigParser;
import com.soldaren.wallpaper.utils.DataReporter;
import com.soldaren.wallpaper.utils.DownloadListener;
import com.soldaren.wallpaper.utils.FileUtils2;
import com.soldaren.wallpaper.utils.LoginManager;
import com.soldaren.wallpaper.utils.PrefUtils;
import com.soldaren.wallpaper.utils.SettingsManager;
import com.soldaren.wallpaper.utils.SharePopup;
import com.soldaren.wallpaper.utils.SimilarPicPopup;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.ToastUtils;
import com.soldaren.wallpaper.utils.ViewAnimator;
import com.soldaren.wallpaper.utils.viewer.LocalImageViewer;
import com.soldaren.wallpaper.utils.log.Logger;
import com.soldaren.wallpaper.utils.login.LoginType;
import com.soldaren.wallpaper.utils.stat.StatisticsReporter;
import com.soldaren.wallpaper.video.VideoLiveWallpaperService;
import com.soldaren.wallpaper.view.CustomDialog;
import com.soldaren.wallpaper.view.LoginPopup;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public abstract class FullScreenPicActivity extends WallpaperBaseActivity {
	/**
	 * Starts as LOADING; a subclass must move it to LOAD_FINISHED before the set, preview,
	 * lock-screen and system-chooser actions go ahead instead of showing a "not loaded yet" toast.
	 */
	protected LoadStateHolder.LoadState loadState = LoadStateHolder.LoadState.LOADING;
	/**
	 * Mirrors whether currentData's id is in the matching favorite list. refreshFavorateState sets
	 * it, favorateListener flips it, and it decides whether a tap adds or asks to remove.
	 */
	private boolean isFavorate = false;

	protected LocalImageViewer imageViewer = null;
	protected PopupWindow moreWindow;
	protected PopupWindow optionWindow;
	protected PopupWindow shareWindow;
	protected TextView titleText;
	protected TextView statusText;
	/**
	 * Static, so every instance and the background download callbacks see the same item. Those
	 * callbacks compare its URL with their own before they touch any view.
	 */
	protected static BaseData currentData = null;

	/**
	 * Measured by the global-layout listener in initActionPanel and used as the vertical offset
	 * for the share and similar-picture popups, so they sit above the panel; it stays 0 until the
	 * first layout pass.
	 */
	protected int actionPanelHeight;

	ImageButton shareButton;
	private ImageButton favorateButton;
	ImageButton sudokuButton;
	private View contentView;

	protected SimilarPicPopup similarPicPopup;
	protected PopupWindow wallpaperPopup;
	/**
	 * Read once when initActionPanel builds wallpaperPopup, so a subclass must assign it before
	 * that call; assigning it later does not reach the popup.
	 */
	protected PopupWindow.OnDismissListener dismissListener = null;

	private DDLockScreenPopup ddLockPopup;

	protected boolean wallpaperSetPending = false;

	// 底部按钮的动画处理
	protected static ViewAnimator animator = null;

	/**
	 * Renders the current image at the given pixel size; setWallpaperByScreenSize asks for either
	 * the wallpaper's desired size or a height-fitted size.
	 */
	protected abstract Bitmap createBitmap(int width, int height);
	/**
	 * Supplies the bitmap for the scroll-screen and single-set listeners; if it returns null,
	 * SetWallpaperTask reports failure.
	 */
	protected abstract Bitmap getCurrentBitmap();
	/**
	 * A null result or a non-positive width or height makes setWallpaperByScreenSize show a
	 * load-failed toast and stop.
	 */
	protected abstract ImageSize getImageSize();
	// 保存
	protected abstract void saveBitmap(Bitmap bitmap);
	/**
	 * Used by setSingleWallpaper, which passes the bitmap to SetWallpaperTask with the default
	 * fitToScreen of true.
	 */
	protected abstract Bitmap getScreenBitmap();
	/**
	 * Called right after a SetWallpaperTask starts; openLocalListener calls it before it even
	 * checks the load state.
	 */
	protected abstract void onSetStart();
	protected abstract void showSetAsDialog();
	protected abstract void previewWallpaper();
	protected abstract void showSimilarPics();
	protected abstract View getRootView();
	protected abstract void prepareFavorate();
	/**
	 * Also runs on worker threads, from SetWallpaperTask.doInBackground and from the favorite
	 * thread, so implementations must not touch views directly.
	 */
	protected abstract void recordWallpaper(WallpaperData wallpaperData);
	protected abstract void refreshPanel();

	protected boolean isBusy = false;

	protected DownloadProgressView progressView = null;
	protected ImageView imageView = null;
	/**
	 * Maps a video URL to its live download. downloadVideo creates the map lazily and adds an
	 * entry before the download thread starts; the finish and failure callbacks remove it, so an
	 * entry means a download is in flight. It is concurrent because the download thread and the UI
	 * thread both read and change it.
	 */
	protected static ConcurrentHashMap<String, DownloadState> downloadStates;
	/**
	 * Holds its views through weak references, so a download that outlives its screen does not
	 * keep that screen's views alive. showDownloadProgress points the references at a newer
	 * screen's views.
	 */
	public class DownloadState {
		public String url;
		public String path;
		public WeakReference<DownloadProgressView> progressViewRef;
		public WeakReference<ImageView> imageViewRef;
		/**
		 * Whole percent from 0 to 100, written by the download thread and read by
		 * getDownloadProgress.
		 */
		public int progress;

		public DownloadState(String u, String p, DownloadProgressView dpv, ImageView iv) {
            url = u;
            path = p;
            progressViewRef = new WeakReference<>(dpv);
            imageViewRef = new WeakReference<>(iv);
            progress = 0;
        }
    }

	/**
	 * Looks up the panel by stubId and wires every button and its label to the same listener. It
	 * builds wallpaperPopup and ddLockPopup without showing them, and hides entries by device
	 * brand and by whether the lock screen is disabled. Some views come from the activity layout
	 * and others from the popup's own inflated view.
	 */
	public void initActionPanel(int stubId) {
		final LinearLayout actionPanel = (LinearLayout) findViewById(stubId);
        ViewTreeObserver vto = actionPanel.getViewTreeObserver();
        // The panel height is known only after layout. The listener is never removed, so
        // actionPanelHeight follows every later layout pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				actionPanelHeight = actionPanel.getHeight();
				Logger.debug(logTag, "mActionPanelHeight = " + actionPanelHeight);
			}
		});


        favorateButton = (ImageButton) actionPanel.findViewById(R.id.btn_favorate);
		// Called before the click listener is attached, so the first tap already sees the right
		// isFavorate and icon.
		refreshFavorateState();
		favorateButton.setOnClickListener(favorateListener);
        // 支持点击文字
        TextView textView = (TextView) actionPanel.findViewById(R.id.textview_favorate_button);
        textView.setOnClickListener(favorateListener);

		View.OnClickListener onekeyListener = oneClickSetListener;
		actionPanel.findViewById(R.id.btn_one_click_set).setOnClickListener(onekeyListener);
		textView = (TextView) actionPanel.findViewById(R.id.textview_oneclickset_button);
		textView.setOnClickListener(onekeyListener);

		// popup
		View view = LayoutInflater.from(this).inflate(R.layout.wallpaperdd_set_wallpaper_popup_window, null);
		// Built without focus, then made focusable. Together with the translucent background, this
		// lets back presses and outside taps close it.
		wallpaperPopup = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		wallpaperPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.melnodex_translucent)); //设置PopupWindow以外窗口半透明
		wallpaperPopup.setFocusable(true);
		wallpaperPopup.setOnDismissListener(dismissListener);
		// Any touch on the popup's root that no button takes closes the popup and is consumed.
		view.setOnTouchListener(dismissTouchListener);

		// Created once here and reused by ddLockListener, which only switches its mode before
		// showing it.
		ddLockPopup = new DDLockScreenPopup(FullScreenPicActivity.this);

		// On one brand the system-chooser entry is removed. Elsewhere its icon and label open the
		// chooser with no package limit.
		if ("samsung".equalsIgnoreCase(Build.BRAND) ) {
			view.findViewById(R.id.btn_system_setting_layout).setVisibility(View.GONE);
		} else {
			ImageButton imageButton = (ImageButton) view.findViewById(R.id.btn_open_system_setting);
			imageButton.setOnClickListener(openSystemSettingListener);
			// 支持点击文字
			textView = (TextView) view.findViewById(R.id.text_open_system_setting);
			textView.setOnClickListener(openSystemSettingListener);
		}


		ImageButton imageButton = (ImageButton) view.findViewById(R.id.btn_set_one_screen_wallpaper);
		imageButton.setOnClickListener(singleScreenListener);
		// 支持点击文字
		textView = (TextView) view.findViewById(R.id.text_set_single_screen_wallpaper);
		textView.setOnClickListener(singleScreenListener);

		// The scroll-screen entry is removed on the four listed brands; the single-screen entry
		// above stays on all devices.
		if ("samsung".equalsIgnoreCase(Build.BRAND)
				|| "meizu".equalsIgnoreCase(Build.BRAND)
				|| "ZTE".equalsIgnoreCase(Build.BRAND)
				|| "nubia".equalsIgnoreCase(Build.BRAND)) {
			view.findViewById(R.id.btn_set_scroll_screen_wallpaper_layout).setVisibility(View.GONE);
		} else {
			imageButton = (ImageButton) view.findViewById(R.id.btn_set_scroll_screen_wallpaper);
			imageButton.setOnClickListener(scrollSetListener);
			// 支持点击文字
			textView = (TextView) view.findViewById(R.id.text_set_scroll_screen);
			textView.setOnClickListener(scrollSetListener);
		}

		// Looked up on the activity, not on the popup, so this button and label live in the main
		// layout.
		imageButton = (ImageButton) findViewById(R.id.btn_set_ddlockscreen);
		textView = (TextView) findViewById(R.id.textview_ddlockscreen_button);
		// With the lock screen disabled, this slot becomes a preview button. The popup's own
		// preview entry is then hidden below, so preview is offered only once.
		if (AppUtils.isLockScreenDisabled()) {
			imageButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_btn_set_preview));
			textView.setText("预览");
			imageButton.setOnClickListener(previewListener);
			textView.setOnClickListener(previewListener);
		} else {
			imageButton.setOnClickListener(ddLockListener);
			// 支持文字
			textView.setOnClickListener(ddLockListener);
		}

		imageButton = (ImageButton) view.findViewById(R.id.btn_set_wallpaper_preview);
		textView = (TextView) view.findViewById(R.id.textview_preview_button);
		if (AppUtils.isLockScreenDisabled()) {
			imageButton.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
		} else {
			imageButton.setOnClickListener(previewListener);
			// 支持点击文字
			textView.setOnClickListener(previewListener);
		}

		imageButton =  (ImageButton) findViewById(R.id.btn_similar_pic);
		imageButton.setOnClickListener(similarPicListener);
		// 支持文字
		textView = (TextView) findViewById(R.id.text_similar_pics);
		textView.setOnClickListener(similarPicListener);

		// Starts the ring at 100 (full). For videos, showDownloadProgress below corrects it from
		// the file and download state.
		progressView = (DownloadProgressView) findViewById(R.id.download_progress_dpv);
		imageView = (ImageView) findViewById(R.id.setwallpaper_iv);
		progressView.setDonut_progress(100);

		if (currentData instanceof VideoData) {
			VideoData currentVideoData = (VideoData) currentData;
			// Reattaches to a download started by an earlier instance for the same URL, or shows 0
			// or 100 from whether the file is on disk.
			showDownloadProgress(currentVideoData, progressView,imageView,currentVideoData.path);

			// vwp_setting 第3项：0 隐藏一键设置按钮，1 只下载视频
			View laytout = findViewById(R.id.btn_one_click_set_layout);
			// The same config field is read twice. A value other than 0 or 1 keeps the default
			// label, and a tap then downloads and applies the video.
			if ( ConfigParser.getInt(SettingsManager.getInstance().getConfig("vwp_setting"), 3) ==  0) {
				laytout.setVisibility(View.GONE);
			} else {
				laytout.setVisibility(View.VISIBLE);
			}
			if (ConfigParser.getInt(SettingsManager.getInstance().getConfig("vwp_setting"), 3) ==  1) {
				textView = (TextView) actionPanel.findViewById(R.id.textview_oneclickset_button);
				textView.setText("下载视频");
			}

		}
	}

	/**
	 * Sets LoginManager up on every call and releases it only in the success callback. A
	 * successful login goes straight on to uploadCurrent.
	 */
	private void login(LoginType loginType) {
		LoginManager.init(this);
		LoginManager.getInstance().login(this, loginType, new LoginManager.LoginCallback() {

			@Override
			protected void onLoginSuccess() {
				LoginManager.release();
				StatisticsReporter.onEvent(FullScreenPicActivity.this, "UPLOAD_LOGIN_SUCCESS");
				uploadCurrent();
			}
		});
	}

	/**
	 * A picture is uploaded only when its localPath names an existing file. A video is launched
	 * with no file check. The result comes back to onActivityResult under uploadRequestCode.
	 */
	private void uploadCurrent() {
		if (currentData != null) {
			if (currentData instanceof WallpaperData) {
				WallpaperData wallpaperData = (WallpaperData)currentData;
				if (wallpaperData.localPath != null) {
					File f = new File(wallpaperData.localPath);
					if (f.isFile() && f.exists()) {
						UploadEntranceActivity.launch(activity, uploadRequestCode, wallpaperData);
					}
				}
			} else if(currentData instanceof VideoData) {
				UploadEntranceActivity.launch(activity, uploadRequestCode, currentData);
			}
		}
	}

	// 按照屏幕大小设置壁纸。如果图片相对屏幕比较窄，则按壁纸尺寸生成；否则按屏幕高度适配。
	private void setWallpaperByScreenSize() {
		// Reached from the one-click button on two brands. It checks data, load state and image
		// size, then picks a target size from aspect ratios, adds the item to the user image list
		// and starts a SetWallpaperTask with fitToScreen false, since the bitmap already has the
		// target size.
		if(currentData == null) {
			return;
		}

		if (this instanceof WallpaperActivity) {
			StatisticsReporter.onEvent(this, "CLICK_SET_SINGLE");
		}

		if (loadState != LoadStateHolder.LoadState.LOAD_FINISHED) {
			Toast.makeText(FullScreenPicActivity.this, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
			return;
		}

		// These desired-minimum sizes can be 0 when unknown. screenRatio then stays 0, which rules
		// out the stretch branch and falls through to height fitting.
		int screenWidth =  WallpaperManager.getInstance(AppUtils.getAppContext()).getDesiredMinimumWidth();
		int screenHeight = WallpaperManager.getInstance(AppUtils.getAppContext()).getDesiredMinimumHeight();

		ImageSize size = getImageSize();

		if (size == null || size.width <= 0 || size.height <= 0) {
			Toast.makeText(FullScreenPicActivity.this, "图片加载失败，请稍后再设置。", Toast.LENGTH_SHORT).show();
			return;
		}

		// Example: a 1080×2400 image has a ratio of 0.45. Against a desired 2160×1920 (ratio
		// 1.125), it is narrower than the screen and below 0.9, so it is rendered at 2160×1920. A
		// 4000×3000 image (ratio 1.33) takes the height-fit branch instead.
		float ratio = (float) size.width / (float) size.height;
		float screenRatio = 0;
		if (screenWidth > 0 && screenHeight > 0) {
			screenRatio = (float) screenWidth / (float) screenHeight;
		}

		LocalWallpaperList tmpList = (LocalWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);

		// 如果照片相对比较窄(ratio<0.9)，则拉伸图片
		if (ratio < screenRatio && ratio < 0.9) {
			tmpList.add(currentData, true);

			if (loadState == LoadStateHolder.LoadState.LOAD_FINISHED) {
				SetWallpaperTask task = new SetWallpaperTask();
				task.message = "正在设置壁纸...";
				task.wallpaperId = currentData.dataid;
				// Hands the task its own WallpaperData object built from currentData, so it does
				// not keep reading the static field; the cast requires a picture.
				task.wallpaperData = new WallpaperData((WallpaperData)currentData);
				task.fitToScreen = false;
				task.execute(createBitmap(screenWidth, screenHeight));
				onSetStart();
			} else {
				Toast.makeText(FullScreenPicActivity.this, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
			}
		} else {
			// 否则按照高度适配
			int displayHeight =  getResources().getDisplayMetrics().heightPixels;
			// Multiplies before dividing to keep precision, and truncates. Example: a 4000×3000
			// image on a 2340-pixel-high display gives 4000×2340/3000 = 3120 pixels wide.
			int displayWidth = size.width * displayHeight / size.height;

			tmpList.add(currentData, true);

			if (loadState == LoadStateHolder.LoadState.LOAD_FINISHED) {
				SetWallpaperTask task = new SetWallpaperTask();
				task.message = "正在设置壁纸...";
				task.wallpaperId = currentData.dataid;
				task.wallpaperData = new WallpaperData((WallpaperData)currentData);
				task.fitToScreen = false;
				task.execute(createBitmap(displayWidth, displayHeight));
				onSetStart();
			} else {
				Toast.makeText(FullScreenPicActivity.this, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Checks the live-wallpaper list for videos and the user image list otherwise. It does nothing
	 * when currentData is null, and it needs favorateButton from initActionPanel.
	 */
	protected void refreshFavorateState() {
		if (currentData != null) {
			FavorateList favorateList;
			// 首先加载favorate状态
			if (currentData instanceof VideoData) {
				favorateList = (FavorateList)WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);
			} else {
				favorateList = (FavorateList)WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
			}
			if (favorateList.contains(currentData.dataid)) {
				favorateButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_favorate_select));
				isFavorate = true;
			} else {
				favorateButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_favorate_normal));
				isFavorate = false;
			}
		}
	}

	/**
	 * Closes the popup before any check, so the popup goes away even when nothing is set. It uses
	 * getScreenBitmap and leaves fitToScreen at its default of true.
	 */
	private void setSingleWallpaper() {
		if (wallpaperPopup != null && wallpaperPopup.isShowing()) {
			wallpaperPopup.dismiss();
		}
		if (currentData == null) {
			return;
		}

		if (this instanceof WallpaperActivity) {
			StatisticsReporter.onEvent(this, "CLICK_SET_SINGLE");
		}

		LocalWallpaperList tmpList = (LocalWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
		// The item joins the user image list even when loading has not finished and no wallpaper
		// is set.
		tmpList.add(currentData, true);

		if (loadState == LoadStateHolder.LoadState.LOAD_FINISHED) {
			SetWallpaperTask task = new SetWallpaperTask();
			task.message = "正在设置壁纸...";
			task.wallpaperId = currentData.dataid;
			task.wallpaperData = new WallpaperData((WallpaperData)currentData);
			task.execute(getScreenBitmap());
			onSetStart();
		} else {
			Toast.makeText(FullScreenPicActivity.this, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the loaded picture's local file to the system attach-data chooser. It needs a
	 * non-empty url, a finished load and an existing localPath, and shows the same failure toast
	 * for each missing step. currentData is cast to WallpaperData, so only pictures may reach it.
	 */
	private void openSystemSetting(String packageName) {
		WallpaperData data = (WallpaperData)currentData;

		if (data == null) {
			Toast.makeText(this, "很抱歉，打开系统设置失败。", Toast.LENGTH_SHORT).show();
			return;
		}

		if (data != null && data.url != null && data.url.length() != 0) {
			if (this instanceof WallpaperActivity) {
				StatisticsReporter.onEvent(this, "CLICK_SET_BY_SYS");
			}

			if (loadState == LoadStateHolder.LoadState.LOAD_FINISHED) {
				// Runs before the file check, so the subclass gets a chance to write the file that
				// the check then looks for.
				recordWallpaper(data);
				File f = new File(data.localPath);
				if (!f.exists()) {
					Toast.makeText(this, "很抱歉，打开系统设置失败。", Toast.LENGTH_SHORT).show();
				} else {
					try {
						Intent intent = createAttachIntent(Uri.fromFile(f), "image/jpeg");
						// Lets whichever app handles the intent read the file URI.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						// A non-empty package name limits the chooser to that app's handlers.
						// Failures such as no matching activity fall into the catch and toast.
						if (false == StringUtils.isEmpty(packageName)) {
							intent.setPackage(packageName);
							startActivity(Intent.createChooser(intent, "系统设置"));
						} else {
							startActivity(Intent.createChooser(intent, "系统设置"));
						}
					} catch (Exception e) {
						Toast.makeText(this, "很抱歉，打开系统设置失败。", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(this, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "很抱歉，打开系统设置失败。", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds an ATTACH_DATA intent carrying the URI, the MIME type, and a copy of the type under
	 * the "mimeType" extra. The file-scheme branch computes an index that the result never uses.
	 */
	public static Intent createAttachIntent(Uri uri, String mimeType) {
		Intent result;
		String scheme = uri.getScheme();
		int ind;

		if (scheme.equals("file")) {
			String path = uri.getPath();
			ind = path.lastIndexOf('.');
		}

		result = new Intent("android.intent.action.ATTACH_DATA");
		result.setDataAndType(uri, mimeType);
		result.putExtra("mimeType", mimeType);

		return result;
	}

	/**
	 * Shares a loaded picture's local file through an ACTION_SEND chooser. Videos and other types
	 * do nothing. A missing or empty local file falls through to the not-ready toast, while an
	 * exception from startActivity is only logged.
	 */
	public void shareCurrent() {
		if (currentData instanceof WallpaperData) {
			WallpaperData data = (WallpaperData)currentData;

			if (loadState == LoadStateHolder.LoadState.LOAD_FINISHED) {
				recordWallpaper(data);

				if (data.localPath != null && data.localPath.length() > 0) {
					File tmpFile = new File(data.localPath);
					if (tmpFile.exists()) {
						try {
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(tmpFile));
							intent.setType("image/*");
							intent.putExtra(Intent.EXTRA_TEXT, getResources()
								.getString(R.string.text_share_message));
							startActivity(Intent.createChooser(intent, "分享到"));
							return;
						} catch (Exception e) {
							Logger.error(logTag, e.getMessage());
							return;
						}
					}
				}

				Toast.makeText(this,
					getResources()
						.getString(R.string.text_share_when_pic_not_ready),
					Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(FullScreenPicActivity.this, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Items with a server id (dataid above 0) open SharePopup anchored to the share button. Local
	 * items are sent as a file through ACTION_SEND. The video branch always returns without a
	 * toast, even with no file. The final toast is reached only by a picture with no file on disk
	 * or by other data types.
	 */
	protected void shareFromButton(ImageButton shareButton) {
		if (currentData == null) {
			Toast.makeText(this, "分享失败。", Toast.LENGTH_SHORT).show();
			return;
		}

		if (currentData instanceof VideoData) {
			VideoData vd = ((VideoData) currentData);

			// 有线上的id时，按壁纸处理
			if (vd.dataid > 0) {
                // Passes the thumbnail URL and 1 for videos; the picture branch below passes the
                // full URL and 0.
                SharePopup popup = new SharePopup(activity, false, vd.thumb_url, vd.name, vd.dataid, 1);
                View view = findViewById(R.id.btn_share_layout);
                // Anchored bottom-right and lifted by actionPanelHeight so it clears the panel.
                popup.showAtLocation(view, Gravity.RIGHT | Gravity.BOTTOM,
                    0, actionPanelHeight);
            } else {
				if (vd.path != null && vd.path.length() > 0) {
					File tmpFile = new File(vd.path);
					if (tmpFile != null && tmpFile.exists()) {
						try {
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(tmpFile));
							intent.setType("video/mp4");
							intent.putExtra(Intent.EXTRA_TEXT, getResources()
								.getString(R.string.text_share_message));
							startActivity(Intent.createChooser(intent, "分享到"));
						} catch (Exception e) {
							Logger.error(logTag, e.getMessage());
						}
					}
				}
			}
			return;
		} else if (currentData instanceof WallpaperData) {
			WallpaperData d = (WallpaperData)currentData;
			
			if (currentData != null) {
				if (currentData.dataid > 0) {
					if (loadState == LoadStateHolder.LoadState.LOAD_FINISHED) {
						// Records only when loaded, but the share popup opens either way because
						// it works from the server id and URL.
						recordWallpaper(d);
					}
					
					SharePopup popup = new SharePopup(FullScreenPicActivity.this, false, d.url, currentData.name, 
							currentData.dataid, 0);
					View view = findViewById(R.id.btn_share_layout);
					popup.showAtLocation(view, Gravity.RIGHT | Gravity.BOTTOM,
							0, actionPanelHeight);
					return;
				}

				recordWallpaper(d);
				
				if (d.localPath != null && d.localPath.length() > 0) {
					File tmpFile = new File(d.localPath);
					if (tmpFile != null && tmpFile.exists()) {
						try {
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.putExtra(Intent.EXTRA_STREAM,
									Uri.fromFile(tmpFile));
							intent.setType("image/*");
							intent.putExtra(Intent.EXTRA_TEXT, getResources()
									.getString(R.string.text_share_message));
							startActivity(Intent.createChooser(intent, "分享到"));
						} catch (Exception e) {
							Logger.error(logTag, e.getMessage());
						}
						return;
					}
				}
			}
		}
		
		Toast.makeText(this, "图片分享失败，请稍后再试。", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 3087) {
			if (resultCode == RESULT_OK) {
				Toast.makeText(FullScreenPicActivity.this, "设置九宫格成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "您已取消了九宫格密码设置", Toast.LENGTH_SHORT).show();
				String password = PrefUtils.getString(FullScreenPicActivity.this, "pref_sudoku_password", "");
				if (password != null && password.length() < 4) {
					sudokuButton.performClick();
				}
			}
		} else if (requestCode == uploadRequestCode) {
            // 文件上传
            if (RESULT_OK == resultCode && data != null) {
                Toast.makeText(FullScreenPicActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                PostList similarPostList = (PostList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_POST_NEW_LIST);
                if (similarPostList != null) {
                    similarPostList.forceRealtime();
                }
                return;
            }
        } else if (requestCode == 101) {
			// 开启动态壁纸界面返回
			if (VideoLiveWallpaperService.isLiveWallpaperRunning(activity)) {
				AppUtils.onLiveWallpaperSet(activity);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 为用户上传照片显示的界面
	protected void updateUploadVisibility() {
		// Always hides the similar-picture and lock-screen entries. A local item (dataid 0 or
		// less) gets an upload button. For a video, the button is hidden again if the last upload
		// path contains this path, or if the lowercased path contains both of the app's directory
		// words; since && binds tighter than ||, either test alone hides it. Server items keep the
		// button hidden.
		findViewById(R.id.btn_similar_pic_container).setVisibility(View.GONE);
		findViewById(R.id.btn_set_lockscreen_layout).setVisibility(View.GONE);
		TextView settingButton = (TextView) findViewById(R.id.setting_tv);
		if (currentData.dataid <= 0) {
			settingButton.setText("上传");
			settingButton.setOnClickListener(uploadClickListener);
			settingButton.setVisibility(View.VISIBLE);
			if (currentData instanceof VideoData) {
				String lastUploadPath = PrefUtils.getString(activity, "pref_upload_path");
				String localpath = ((VideoData) currentData).path;
				if (lastUploadPath != null && localpath != null && lastUploadPath.contains(localpath) ||
						localpath != null && localpath.toLowerCase().contains("soldaren") && localpath.toLowerCase().contains("wallpaper")) {
					// 如果视频刚上传过或属于多多的目录，则隐藏上传按钮
					settingButton.setVisibility(View.GONE);
				}
			}
		} else {
			settingButton.setText("高级设置");
			settingButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Same upload rule as updateUploadVisibility, but the path test is applied to pictures. Server
	 * items instead show an "advanced settings" button wired to showSetAsDialog, plus the
	 * similar-picture and lock-screen entries.
	 */
	protected void updateSettingsButtons() {
		TextView settingButton = (TextView) findViewById(R.id.setting_tv);
		if (currentData.dataid <= 0) {
			settingButton.setText("上传");
			settingButton.setOnClickListener(uploadClickListener);
			settingButton.setVisibility(View.VISIBLE);
			findViewById(R.id.btn_similar_pic_container).setVisibility(View.GONE);
			findViewById(R.id.btn_set_lockscreen_layout).setVisibility(View.GONE);
			if (currentData instanceof WallpaperData) {
				String lastUploadPath = PrefUtils.getString(activity, "pref_upload_path");
				String localpath = ((WallpaperData) currentData).localPath;
				if (lastUploadPath != null && localpath != null && lastUploadPath.contains(localpath) ||
						localpath != null && localpath.toLowerCase().contains("soldaren") && localpath.toLowerCase().contains("wallpaper")) {
					// 如果照片刚上传过或属于多多的目录，则隐藏上传按钮
					settingButton.setVisibility(View.GONE);
				}
			}
		} else {
			settingButton.setText("高级设置");
			settingButton.setVisibility(View.VISIBLE);
			settingButton.setOnClickListener(advancedSettingListener);
			findViewById(R.id.btn_similar_pic_container).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_set_lockscreen_layout).setVisibility(View.VISIBLE);
		}
	}

    /**
     * Does nothing when config field 3 is 0. It first adds the video to the live-wallpaper
     * favorites if absent. A missing file leads to downloadVideo, after an optional mobile-data
     * prompt. An existing file either gets a "downloaded" toast (field value 1) or is applied as
     * the live wallpaper, added to the auto-change list and reported. A finished download calls
     * this again, which then takes the existing-file branch.
     */
    private void applyLiveVideo() {
	    if ( ConfigParser.getInt(SettingsManager.getInstance().getConfig("vwp_setting"), 3) ==  0 || currentData == null) {
	        return;
        }

        // Callers reach this only when currentData is a VideoData; any other type would fail this
        // cast.
        VideoData videoData = (VideoData) currentData;
        // 将其收藏
        UserLiveWallpaperList tmpList = (UserLiveWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);
        if (!tmpList.contains(videoData.dataid)) {
            tmpList.add(videoData, true);
            refreshFavorateState();
        }

        if (StringUtils.isEmpty(videoData.path) || !new File(videoData.path).exists()) {
            // 使用移动数据下载前提示用户
            String preferenceName = "pref_need_mobil_data_alert";
            String pref = PrefUtils.getString(activity, preferenceName);
            // The prompt appears only off Wi-Fi while the stored preference reads true, and an
            // unset value counts as true. The one-element array lets the inner listeners change
            // the checkbox state, which starts unchecked.
            if (!AppUtils.isWifiConnected() && ConfigParser.getBoolean(pref, true)) {
                final boolean checked[] = {!ConfigParser.getBoolean(pref, true)};

                new CustomDialog.AlertDialogBuilder(activity).setTitle("温馨提示").setMessage("正在使用流量下载，要继续吗？")
                        .setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // save prefence
                                PrefUtils.putString(activity, preferenceName, String.valueOf(!checked[0]));

                                // start download
                                dialog.dismiss();
                                downloadVideo();
                            }
                        })
                        .setNegativeButton("暂不下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // save preference
                                PrefUtils.putString(activity, preferenceName, String.valueOf(!checked[0]));

                                dialog.dismiss();
                            }
                        })
                        .setCheckBox("不再提示", checked[0], new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                checked[0] = isChecked;
                            }
                        }).show();
            } else {
                downloadVideo();
            }
        } else {
            if (ConfigParser.getInt(SettingsManager.getInstance().getConfig("vwp_setting"), 3) ==  1) {
                ToastUtils.show(activity, "该视频已下载");
            } else {
                // 是否有声音
                boolean isHasVoice = CurrentLiveWallpaperParamsData.getInstance().isHasVoice();
                // The config value comes from the local file path, and the sound and mode settings
                // from the shared live-wallpaper params, before the service is asked to switch.
                String configValue = String.valueOf(AppUtils.getVideoConfigValue(videoData.path));
                int mode = CurrentLiveWallpaperParamsData.getInstance().getMode();
                VideoLiveWallpaperService.setLiveWallpaper(activity, videoData.path, isHasVoice, configValue, mode, true);
                // 加入本地自动切换列表
                ((AutoChangeLiveWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST))
                        .addData(videoData);
                DataReporter.reportApply(videoData.dataid, 106);
            }
        }
    }

    /**
     * True exactly while downloadStates holds an entry for the URL; false before any download has
     * ever created the map.
     */
    protected static boolean isDownloading(String url) {
		if (downloadStates == null) {
			return false;
		}

		return downloadStates.containsKey(url);
	}

	/**
	 * Returns the stored whole percent as a float, or 0 when no download for the URL is running.
	 */
	public static float getDownloadProgress(String url) {
		if (downloadStates == null) {
			return 0.0f;
		}

		DownloadState s = downloadStates.get(url);

		if (s == null) {
			return 0.0f;
		} else {
			return s.progress;
		}
	}

	/**
	 * Shows one of three states. An existing file sets 100 and stops the pulse. A running download
	 * for the URL points that state's weak references at these views and starts a pulse if none
	 * runs. Anything else sets 0 and stops the pulse. It is static so download callbacks can call
	 * it with views from the state.
	 */
	protected static void showDownloadProgress(VideoData data, DownloadProgressView progressView,
	    ImageView imageView, String path) {
		if (progressView == null || imageView == null) {
			return;
		}

		if (FileUtils2.exists(path)) {
			progressView.setDonut_progress(100);
			if (FullScreenPicActivity.animator != null) {
				FullScreenPicActivity.animator.stop();
				FullScreenPicActivity.animator = null;
			}
		} else if ( FullScreenPicActivity.isDownloading(data.url)) {
			DownloadState state = FullScreenPicActivity.downloadStates.get(data.url);
			if (state != null) {
				// Lets a new screen showing the same video receive the progress updates that were
				// bound to an older screen's views.
				if (state.progressViewRef != null && state.progressViewRef.get() != progressView) {
					state.progressViewRef = new WeakReference<>(progressView);
				}
				if (state.imageViewRef != null && state.imageViewRef.get() != imageView) {
					state.imageViewRef = new WeakReference<>(imageView);
				}
			}

			// The progress value is set only when a new pulse starts; while a pulse runs, the
			// download callbacks keep the ring current instead.
			if (FullScreenPicActivity.animator == null) {
				progressView.setDonut_progress(getDownloadProgress(data.url));
				FullScreenPicActivity.animator = ViewAnimator.with(imageView);
				// Animates the image view between 1.0 and 0.8, starting after 100 ms and lasting
				// 800 ms.
				FullScreenPicActivity.animator.setFrom(1.0f).setTo(0.8f).setStartDelay(100L).setDuration(800L).start();
			}
		} else {
			progressView.setDonut_progress(0);
			if (FullScreenPicActivity.animator != null) {
				FullScreenPicActivity.animator.stop();
				FullScreenPicActivity.animator = null;
			}
		}
	}

	/**
	 * Fills an empty path with the cache path for the URL, changing the shared VideoData. A second
	 * call for a URL that is already downloading returns at once. The state is registered before
	 * the thread starts, so isDownloading is true right away. The file is written to path plus
	 * tempSuffix and renamed when done.
	 */
	private void downloadVideo() {
		if (currentData instanceof VideoData) {
			final VideoData videoData = (VideoData) currentData;
			if (StringUtils.isEmpty(videoData.path)) {
				videoData.path = AppUtils.getVideoCachePath(videoData.url);
			}
			final String localPath = videoData.path;
			if ( FullScreenPicActivity.isDownloading(videoData.url)) {
				return;
			}

            StatisticsReporter.onEvent(activity, "LIVE_WALLPAPER_DOWNLOAD");
            DataReporter.reportDownload(videoData.dataid, 106);

			DownloadState state = new DownloadState(videoData.url, localPath, progressView, imageView);
			if (FullScreenPicActivity.downloadStates == null) {
				FullScreenPicActivity.downloadStates = new ConcurrentHashMap<>();
			}
			FullScreenPicActivity.downloadStates.put(videoData.url, state);

			FullScreenPicActivity.showDownloadProgress(videoData, progressView, imageView, localPath);

			final String url = state.url;

			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					// Writing to the temporary name means the final path exists only after a full
					// download, and the existence checks elsewhere treat that path as
					// "downloaded".
					DataReporter.download(url, localPath + tempSuffix, 0, new DownloadListener() {
                        @Override
                        public void onDownloadStart(long bytes) {
                        }

                        @Override
                        public void onDownloadProgress(final long curBytes, final long totalBytes) {
                            Log.e(logTag, "onDownloadProgress: " + currentData);
                            if ( FullScreenPicActivity.downloadStates == null) {
                                return;
                            }

                            DownloadState state;
                            state = FullScreenPicActivity.downloadStates.get(url);
                            if (state == null) {
                                return;
                            }

                            // Long arithmetic avoids overflow before the division. Example:
                            // 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
                            final int percent = (int)(curBytes * 100 / totalBytes);
                            state.progress = percent;

                            // The view is updated only while the screen still shows this URL. The
                            // check is repeated on the UI thread because currentData can change
                            // before the posted runnable runs.
                            if (currentData instanceof VideoData) {
                                if ( StringUtils.isEqual(((VideoData)currentData).url, url)) {
                                    if (state.progressViewRef == null || state.progressViewRef.get() == null) {
                                        return;
                                    }
                                    final DownloadProgressView progressView  = state.progressViewRef.get();
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(currentData instanceof VideoData) {
                                                if ( StringUtils.isEqual(((VideoData)currentData).url,url)) {
                                                    progressView.setDonut_progress(percent);
                                                }
                                            }
                                        }
                                    });
                                }
                            }

                        }

                        @Override
                        public void onDownloadFailed(int errorCode) {
                            // Removing the entry first allows a retry and makes
                            // showDownloadProgress reset the ring to 0, since no file exists. The
                            // toast appears only if the current item is this URL and both weakly
                            // held views are still alive.
                            if ( FullScreenPicActivity.downloadStates != null) {
                                DownloadState state = (DownloadState) FullScreenPicActivity.downloadStates.get(url);

                                FullScreenPicActivity.downloadStates.remove(url);

                                if (currentData instanceof VideoData) {
                                    final VideoData data = (VideoData) currentData;
                                    if ( StringUtils.isEqual(data.url, url)) {
                                        if (state != null) {
                                            if (state.progressViewRef != null && state.progressViewRef.get() != null) {
                                                final DownloadProgressView view = state.progressViewRef.get();
                                                if (state.imageViewRef != null && state.imageViewRef.get() != null) {
                                                    final ImageView iv = state.imageViewRef.get();
                                                    final DownloadState finalState = state;
                                                    FullScreenPicActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            FullScreenPicActivity.showDownloadProgress(data, view, iv, finalState.path);

                                                            Toast.makeText(FullScreenPicActivity.this, "下载失败，请稍后重试。", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onDownloadFinish() {
                            // 将临时文件 localPath + tempSuffix，改名为最终 localPath，视频下载成功后的逻辑
                            final File tmpFile = new File(localPath + tempSuffix);
                            final File localFile = new File(localPath);
                            // A failed rename is routed through onDownloadFailed(-1), which clears
                            // the entry and shows the failure toast; the temporary file stays
                            // where it is.
                            boolean ret = tmpFile.renameTo(localFile);
                            if (!ret) {
                                Logger.error(logTag, "VideoDetailActivity$onDownloadFinish: video重命名失败！");
                                onDownloadFailed(-1);
                            } else {
                                // Asks the platform media scanner to index the finished file.
                                AppUtils.scanMediaFile(localFile);

                                if ( FullScreenPicActivity.downloadStates != null) {
                                    DownloadState state = (DownloadState) downloadStates.get(url);

                                    FullScreenPicActivity.downloadStates.remove(url);

                                    if (currentData instanceof VideoData) {
                                        final VideoData data = (VideoData) currentData;
                                        if (StringUtils.isEqual(data.url, url)) {
                                            if (state != null) {
                                                if (state.progressViewRef != null && state.progressViewRef.get() != null) {
                                                    final DownloadProgressView view = state.progressViewRef.get();
                                                    if (state.imageViewRef != null && state.imageViewRef.get() != null) {
                                                        final ImageView iv = state.imageViewRef.get();
                                                        final DownloadState finalState = state;
                                                        FullScreenPicActivity.this.runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                FullScreenPicActivity.showDownloadProgress(data, view, iv, finalState.path);
                                                                // Field value 1 only reports completion. Otherwise
                                                                // applyLiveVideo runs again, finds the file and
                                                                // applies it.
                                                                if (ConfigParser.getInt(SettingsManager.getInstance().getConfig("vwp_setting"), 3) ==  1) {
                                                                    if (activity != null) {
                                                                        ToastUtils.show(activity, "视频下载完成");
                                                                    }
                                                                } else {
                                                                    applyLiveVideo();
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onDownloadStop() {
                        }
                    });
				}
			});

			t.start();
		}
	}

	/**
	 * Closes wallpaperPopup on any touch that reaches the popup's root and consumes the event.
	 */
	private View.OnTouchListener dismissTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			wallpaperPopup.dismiss();
			return true;
		}
	};

	/**
	 * Uploads at once when a user token is stored. Otherwise it shows LoginPopup and acts when it
	 * closes: either login choice logs in and then uploads, the "no login" choice uploads anyway,
	 * and closing without a choice does nothing.
	 */
	private View.OnClickListener uploadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String token = PrefUtils.getString(FullScreenPicActivity.this, "pref_wallpaperduoduo_user_token", null);
			if (!StringUtils.isEmpty(token)) {
				uploadCurrent();
			} else {
				final LoginPopup fatherPopup = new LoginPopup(FullScreenPicActivity.this);
				fatherPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				fatherPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						switch (fatherPopup.getClickedId()) {
							case R.id.login_by_qq:
								login(LoginType.QQ);
								break;
							case R.id.login_by_wechat:
								login(LoginType.WEIXIN);
								break;
							case R.id.no_login:
								uploadCurrent();
								break;
							default:
								break;
						}
					}
				});
			}
		}
	};

	// 高级设置：弹出设置对话框
	private View.OnClickListener advancedSettingListener = new View.OnClickListener() {
		// Counts the tap only in WallpaperActivity, then lets the subclass show its set-as dialog.
		@Override
		public void onClick(View v) {
			if (FullScreenPicActivity.this instanceof WallpaperActivity) {
				StatisticsReporter.onEvent(FullScreenPicActivity.this, "CLICK_SET_AS");
			}

			showSetAsDialog();
		}
	};

	private View.OnClickListener similarPicListener = new View.OnClickListener() {

		// Creates the similar-picture popup on first use, with the item name and panel height, and
		// later only updates its name. Showing it is left to the subclass.
		@Override
		public void onClick(View v) {
			if (currentData == null) {
				Toast.makeText(FullScreenPicActivity.this, "很抱歉，获取类似图片失败，请换张图片再试。", Toast.LENGTH_SHORT).show();
			} else {
				if (FullScreenPicActivity.this instanceof WallpaperActivity) {
					StatisticsReporter.onEvent(FullScreenPicActivity.this, "CLICK_SIMILAR_PIC");
				}

				if (similarPicPopup == null) {
					similarPicPopup = new SimilarPicPopup(FullScreenPicActivity.this, currentData.name, actionPanelHeight);
					similarPicPopup.setAnimationStyle(R.style.similar_pic_popup_anim_style);
				} else {
					similarPicPopup.update(currentData.name);
				}

				showSimilarPics();
			}
		}
	};

	protected View.OnClickListener previewListener = new View.OnClickListener() {

		// Closes the wallpaper popup, then previews only after loading has finished; otherwise it
		// shows a toast.
		@Override
		public void onClick(View v) {
			if (FullScreenPicActivity.this instanceof WallpaperActivity) {
				StatisticsReporter.onEvent(FullScreenPicActivity.this, "CLICK_PREVIEW");
			}

			if (wallpaperPopup != null && wallpaperPopup.isShowing()) {
				wallpaperPopup.dismiss();
			}

			if (loadState != LoadStateHolder.LoadState.LOAD_FINISHED) {
				Toast.makeText(FullScreenPicActivity.this, "图片还未加载完毕，请稍候...", Toast.LENGTH_SHORT).show();
			} else {
				previewWallpaper();
			}
		}
	};

	protected View.OnClickListener ddLockListener = new View.OnClickListener() {

		// Adds the picture to the user image list and reports it if it has a server id, then
		// requires a finished load. On API 24 and above the lock screen needs the overlay
		// permission. With it, the lock screen is switched on through preferences and a service
		// and the popup shows its enabled mode; without it, the popup shows its permission mode.
		@Override
		public void onClick(View v) {
			if (currentData == null) {
				return;
			}

			if (FullScreenPicActivity.this instanceof WallpaperActivity) {
				StatisticsReporter.onEvent(FullScreenPicActivity.this, "CLICK_DDLOCK");
			}

			LocalWallpaperList tmpList = (LocalWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
			tmpList.add(currentData, true);

			if (currentData.dataid > 0) {
				DataReporter.reportDdLock(currentData.dataid);
			}

			if (loadState == LoadStateHolder.LoadState.LOAD_FINISHED) {
				boolean enable = true;

				// Android 7.0 及以上需要悬浮窗权限
				if (Build.VERSION.SDK_INT >= 24) {
					// Below API 24, enable stays true and no permission check runs.
					enable = Settings.canDrawOverlays(AppUtils.getAppContext());
				}

				if (enable) {
					// 打开锁屏
					PrefUtils.putInt(FullScreenPicActivity.this, "PREF_ENABLE_DDLOCKSCREEN", 1);
					// Stores the picture URL for the lock-screen service to read; the cast means
					// only pictures may reach this point.
					PrefUtils.putString(FullScreenPicActivity.this, "pref_current_ddlock_picture", ((WallpaperData) currentData).url);
					// Writes unlocker 1 only when the stored value is 0 or unset, so an unlocker
					// the user chose is kept.
					if (0 == PrefUtils.getInt(FullScreenPicActivity.this, "pref_current_ddlock_unlocker", 0)) {
						// 尚未设置解锁方式时使用默认值
						PrefUtils.putInt(FullScreenPicActivity.this, "pref_current_ddlock_unlocker", 1);
					}

					// 开锁屏service
					Intent intent = new Intent(FullScreenPicActivity.this, DDLockScreenService.class);
					startService(intent);

					ddLockPopup.setEnabledMode();
					ddLockPopup.showAtLocation(getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					ddLockPopup.setPermissionMode();
					ddLockPopup.showAtLocation(getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			} else {
				Toast.makeText(FullScreenPicActivity.this, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
			}
		}
	};

    // 一键设置动态壁纸
    private View.OnClickListener oneClickSetListener = new View.OnClickListener() {
        // Videos go to applyLiveVideo. Pictures are routed by device. Two brands get the system
        // chooser, limited to the platform gallery package from API 19. Two other brands get
        // setWallpaperByScreenSize. API 24+ devices that DDLockScreenHelper.isColorOs identifies
        // get the chooser limited to that system's gallery. Every other device gets
        // setSingleWallpaper.
        @Override
        public void onClick(View v) {
            if (currentData instanceof VideoData) {
                applyLiveVideo();
            } else if (currentData instanceof WallpaperData) {
                // 一些定制機型需要做特殊的处理
                if ("huawei".equalsIgnoreCase(Build.BRAND)
                    || "honor".equalsIgnoreCase(Build.BRAND)) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        openSystemSetting("com.android.gallery3d");
                    } else {
                        openSystemSetting(null);
                    } 
                } else if ("samsung".equalsIgnoreCase(Build.BRAND)
                    || "yulong".equalsIgnoreCase(Build.BRAND)) {
                    setWallpaperByScreenSize();
                } else if (Build.VERSION.SDK_INT >= 24
                        && DDLockScreenHelper.isColorOs(FullScreenPicActivity.this)) {

                    openSystemSetting("com.coloros.gallery3d");
                } else {
                    setSingleWallpaper();
                }
            }
        }
    };

    private View.OnClickListener favorateListener = new View.OnClickListener() {

		// Removing a favorite asks for confirmation first. Adding one calls prepareFavorate, then
		// adds the item to the list and flips the icon and isFavorate, even if loading has not
		// finished; only the picture file record waits for LOAD_FINISHED.
		@Override
		public void onClick(View v) {
			if (currentData == null || activity == null) {
				return;
			}
			FavorateList tmpList = null;

			// Logs the item id; in debug builds it also shows the id in a long toast.
			Logger.debug("favorate status", "set favorate status: id = " + currentData.dataid);
			if (Logger.isDebug) {
				Toast.makeText(FullScreenPicActivity.this, "id = " + currentData.dataid, Toast.LENGTH_LONG)
						.show();
			}

			if (currentData instanceof WallpaperData) {
				tmpList = (LocalWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
			} else if (currentData instanceof VideoData) {
				tmpList = (UserLiveWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);
			} else {
				return;
			}

			if (isFavorate) {
				final FavorateList list = tmpList;
				new CustomDialog.AlertDialogBuilder(FullScreenPicActivity.this)
						.setTitle(getResources().getString(R.string.alert_dialog_header))
						.setMessage(getResources().getString(R.string.on_remove_favorate_prompt))
						.setPositiveButton(getResources().getString(R.string.text_ok_button), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Runs only on confirmation; canceling leaves both the list and
								// isFavorate unchanged.
								list.remove(currentData.dataid);
								favorateButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_favorate_normal));
								isFavorate = !isFavorate;
								dialog.dismiss();
							}
						})
						.setNegativeButton(getResources().getString(R.string.text_cancel_button), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
			} else {
				prepareFavorate();

				if (FullScreenPicActivity.this instanceof WallpaperActivity) {
					StatisticsReporter.onEvent(FullScreenPicActivity.this, "CLICK_FAVORATE");
				}

				if (loadState == LoadStateHolder.LoadState.LOAD_FINISHED) {
					if (currentData instanceof WallpaperData) {
						// Gives the worker thread its own WallpaperData object built from
						// currentData, so the later record does not depend on the static field.
						final WallpaperData wallpaperCopy = new WallpaperData((WallpaperData) currentData);
						Thread th = new Thread() {
							@Override
							public void run() {
								recordWallpaper(wallpaperCopy);
							}
						};
						th.start();

						// Names the favorites folder under the app's storage directory in the
						// success message.
						String prompt = String.format(getResources().getString(R.string.favorate_success_prompt),
							"soldaren/Wallpaper/" + App.favorateDirName);
						ToastUtils.showLong(activity, prompt);
					}
				}
				tmpList.add(currentData, true);

				if (currentData instanceof VideoData) {
					Toast.makeText(FullScreenPicActivity.this, "你选择的视频已收藏至\"" + App.videoDirName + "\"目录下", Toast.LENGTH_SHORT)
							.show();
				}
				favorateButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_favorate_select));
				isFavorate = !isFavorate;
			}
		}
	};

	private View.OnClickListener openSystemSettingListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the system chooser with no package limit.
			openSystemSetting(null);
		}
	};

	private View.OnClickListener singleScreenListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setSingleWallpaper();
		}
	};

	private View.OnClickListener scrollSetListener = new View.OnClickListener() {

		// Sets a scrolling wallpaper from the full current bitmap, leaving fitToScreen at its
		// default of true.
		@Override
		public void onClick(View v) {
			if (wallpaperPopup != null && wallpaperPopup.isShowing()) {
				wallpaperPopup.dismiss();
			}

			if (currentData == null) {
				return;
			}

			if (FullScreenPicActivity.this instanceof WallpaperActivity) {
				StatisticsReporter.onEvent(FullScreenPicActivity.this, "CLICK_SET_MULTI");
			}

			LocalWallpaperList tmpList = (LocalWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
			tmpList.add(currentData, true);

			if (loadState == LoadStateHolder.LoadState.LOAD_FINISHED) {
				SetWallpaperTask task = new SetWallpaperTask();
				task.message = "正在设置滚屏壁纸...";
				task.wallpaperId = currentData.dataid;
				task.wallpaperData = new WallpaperData((WallpaperData) currentData);
				task.execute(getCurrentBitmap());
				onSetStart();
			} else {
				Toast.makeText(FullScreenPicActivity.this, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private View.OnClickListener openLocalListener = new View.OnClickListener() {

		// Adds the picture to the user image list, then opens its local file in imageViewer. A
		// missing path, missing file or missing viewer gives a load-failed toast. A
		// SecurityException from reading the file is only printed.
		@Override
		public void onClick(View v) {
			if (wallpaperPopup != null && wallpaperPopup.isShowing()) {
				wallpaperPopup.dismiss();
			}

			if (currentData == null) {
				return;
			}

			LocalWallpaperList tmpList = (LocalWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
			tmpList.add(currentData, true);

			onSetStart();
			if (loadState == LoadStateHolder.LoadState.LOAD_FINISHED) {
				// 启动图片查看器
				try {
					WallpaperData wallpaperData = (WallpaperData) currentData;
					recordWallpaper(wallpaperData);

					if (wallpaperData.localPath == null || wallpaperData.localPath.length() <= 0) {
						Toast.makeText(FullScreenPicActivity.this, "加载图片失败，请重试。", Toast.LENGTH_SHORT).show();
						return;
					}

					File tmpFile = new File(wallpaperData.localPath);
					if (imageViewer == null || !tmpFile.exists()) {
						Toast.makeText(FullScreenPicActivity.this, "加载图片失败，请重试。", Toast.LENGTH_SHORT).show();
						return;
					}

					imageViewer.open(wallpaperData.localPath);
				} catch (SecurityException e) {
					ThrowableExtension.printStackTrace(e);
				}
			} else {
				Toast.makeText(FullScreenPicActivity.this, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private View.OnClickListener singleSetListener = new View.OnClickListener() {

		// Sets the full current bitmap with fitToScreen false, after closing the popup and adding
		// the item to the user image list.
		@Override
		public void onClick(View v) {
			if (wallpaperPopup != null && wallpaperPopup.isShowing()) {
				wallpaperPopup.dismiss();
			}

			if (currentData == null) {
				return;
			}

			if (FullScreenPicActivity.this instanceof WallpaperActivity) {
				StatisticsReporter.onEvent(FullScreenPicActivity.this, "CLICK_SET_SINGLE");
			}

			LocalWallpaperList tmpList = (LocalWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
			tmpList.add(currentData, true);

			if (loadState == LoadStateHolder.LoadState.LOAD_FINISHED) {
				SetWallpaperTask task = new SetWallpaperTask();
				task.message = "正在设置壁纸...";
				task.wallpaperId = currentData.dataid;
				task.wallpaperData = new WallpaperData((WallpaperData) currentData);
				task.fitToScreen = false;
				task.execute(getCurrentBitmap());
				onSetStart();
			} else {
				Toast.makeText(FullScreenPicActivity.this, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
			}
		}
	};

    private View.OnClickListener singleSetAltListener = new View.OnClickListener() {

        // Takes the same steps as singleSetListener: closes the popup, adds the item to the list,
        // and sets the current bitmap with fitToScreen false.
        @Override
        public void onClick(View v) {
            if (wallpaperPopup != null && wallpaperPopup.isShowing()) {
                wallpaperPopup.dismiss();
            }

            if (currentData == null) {
                return;
            }

            if (FullScreenPicActivity.this instanceof WallpaperActivity) {
                StatisticsReporter.onEvent(FullScreenPicActivity.this, "CLICK_SET_SINGLE");
            }

            LocalWallpaperList tmpList = (LocalWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
            tmpList.add(currentData, true);

            if (loadState == LoadStateHolder.LoadState.LOAD_FINISHED) {
                SetWallpaperTask task = new SetWallpaperTask();
                task.message = "正在设置壁纸...";
                task.wallpaperId = currentData.dataid;
                task.wallpaperData = new WallpaperData((WallpaperData) currentData);
                task.fitToScreen = false;
                task.execute(getCurrentBitmap());
                onSetStart();
            } else {
                Toast.makeText(FullScreenPicActivity.this, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
            }
        }
    };

	/**
	 * Sets one bitmap as the wallpaper off the UI thread. A non-cancelable progress dialog covers
	 * the work. The worker records the item, applies the bitmap, then saves it whether or not
	 * applying succeeded. On success the id is marked as the wallpaper in the user image list. A
	 * null bitmap counts as failure.
	 */
	class SetWallpaperTask extends AsyncTask<Bitmap, Void, Boolean> {
		private ProgressDialog progressDialog;

		private static final String tipPrefKey = "pref_show_set_wallpaper_tip";

		/**
		 * Stays -1 unless the caller sets it; the caller passes currentData's id, which
		 * onSetFinished marks.
		 */
		public int wallpaperId = -1;
		public String message;
		/**
		 * Passed straight to AppUtils.setWallpaper. Callers that pre-size their bitmap set it to
		 * false.
		 */
		public boolean fitToScreen = true;
		public WallpaperData wallpaperData;
		public boolean showTip = false;

		@Override
		protected Boolean doInBackground(Bitmap... params) {
			return setWallpaperBitmap(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onSetFinished(result);
		}

		@Override
		protected void onPreExecute() {
			try {
				// Any exception while showing the dialog is swallowed, so the set still runs
				// without it.
				progressDialog = new ProgressDialog(FullScreenPicActivity.this);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(message);

				progressDialog.show();
			} catch (Exception e) {

			}
		}

		protected Boolean setWallpaperBitmap(Bitmap... params) {
			FullScreenPicActivity.this.recordWallpaper(wallpaperData);
			Boolean succ = false;

			if (params != null && params[0] != null) {
				Bitmap bitmap = params[0];

				// Only the first bitmap is used; any further arguments are ignored.
				if (AppUtils.setWallpaper(bitmap, fitToScreen)) {
					succ = true;
				}

				// Runs on the worker thread after setting, whether or not setting succeeded.
				FullScreenPicActivity.this.saveBitmap(bitmap);
			}

			return succ;
		}

		protected void onSetFinished(Boolean succ) {
			try {
				// Exceptions are swallowed here too; the dialog may be missing, for example if
				// showing it failed.
				progressDialog.dismiss();
			} catch (Exception e) {

			}

			// This reference comparison works because the boolean is autoboxed through
			// Boolean.valueOf, which always returns the shared TRUE or FALSE instance.
			if (succ == Boolean.TRUE) {
				LocalWallpaperList list = (LocalWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
				list.markAsWallpaper(wallpaperId);

				Toast.makeText(FullScreenPicActivity.this, "设置壁纸成功！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(FullScreenPicActivity.this, "很抱歉，设置壁纸失败。", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Passed to UploadEntranceActivity.launch and matched in onActivityResult; it must stay
	 * different from 3087 and 101.
	 */
	private final int uploadRequestCode = 3088;

	/**
	 * Added to the video path during download; onDownloadFinish renames the file to drop it.
	 */
	private final String tempSuffix = ".tmp";
}
