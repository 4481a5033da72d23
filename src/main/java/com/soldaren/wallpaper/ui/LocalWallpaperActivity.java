/*
 * Shows a full-screen, swipeable viewer over a temporary list of local pictures and videos. The
 * list is fetched from WallpaperListManager, using the intro extra as its key, and this activity
 * can also toggle which items are selected. Extras are read in onCreate before any view is bound.
 * After that the image slider reports page changes through onImageChange, which moves serialNo and
 * mPicData, the state that the title, share, select and logging code all read. Load-status
 * callbacks are queued onto a Handler and only touch the UI if their id still matches the current
 * item. On finish, the selection is stored back in the manager under "select_data" and the result
 * code tells the caller whether it changed.
 */
package com.soldaren.wallpaper.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.LocalWallpaperSlideAdapter;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.kernel.PicSize;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.local.TempMediaList;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.HorizontalSlider;
import com.soldaren.wallpaper.utils.MyImageSlider;
import com.soldaren.wallpaper.utils.StringUtils;

import java.util.ArrayList;

/**
 * Implements MyImageSlider.OnImageSlider so the slider can report page changes and scroll events
 * back to this activity.
 */
public class LocalWallpaperActivity extends FullScreenPicActivity implements MyImageSlider.OnImageSlider {
	/**
	 * Intent extra keys written by the start helpers and read back in setSingleScreenWallpaper;
	 * KEY_SORT is written but never read back.
	 */
	private static final String KEY_LIST_ID = "key_list_id";
	private static final String KEY_SERIAL_NO = "key_serial_no";
	private static final String KEY_UPLOADER = "key_uploader";
	private static final String KEY_INTRO = "key_intro";
	private static final String KEY_SORT = "key_sort";
	private static final String TAG = "LocalWallpaperActivity";
	/**
	 * Request code shared by both startForResult overloads, so callers can match it in
	 * onActivityResult.
	 */
	public static final int LOCALWALLPAPER_REQUEST_CODE = 1001;

	private int listId;
	/**
	 * Index of the item currently shown in tempMediaList; it starts from the intent extra and is
	 * replaced on every page change.
	 */
	private int serialNo;
	private String uploader;
	private String intro;
	private TextView introTv;

	/**
	 * Coordinates of the last press and release, used only while in preview mode to detect a tap.
	 */
	private float startX = 0;
	private float startY = 0;
	private float endX = 0;
	private float endY = 0;

	private TempMediaList tempMediaList;
	private HorizontalSlider horizontalSlider;
	private MyImageSlider imageSlider;

	private ImageView loadingIv;
	private ImageButton shareButton;
	private TextView titleTv;
	private ImageButton backIb;

	private ImageView selectIv;
	private TextView selectTv;
	/**
	 * Null unless the media list was set up for selection, and this null check is what switches
	 * the select controls on or off.
	 */
	private ArrayList<BaseData> selectedDatas;
	/**
	 * A value of zero or less means there is no upper limit, because the limit check only runs
	 * when this is positive.
	 */
	private int selectMaxSize;
	/**
	 * Becomes true on the first tap of the select control, even if the user later undoes it, and
	 * decides between RESULT_OK and RESULT_CANCELED.
	 */
	private boolean selectionChanged;

	/**
	 * Message codes posted by setLoadingStatus; MSG_RESERVED_4 is only ever cleared in onDestroy.
	 */
	private final int MSG_LOAD_FINISHED = 1001;
	private final int MSG_LOAD_FAILED = 1002;
	private final int MSG_LOADING = 1003;
	private final int MSG_RESERVED_4 = 1004;
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			WallpaperData wallpaperData;
			int id;
			// onDestroy nulls the list, so messages still queued after that point are dropped
			// here.
			if (tempMediaList == null){
				return;
			}
			switch (msg.what) {
				case MSG_LOADING:
					id = msg.arg1;
					// Matching the id against the current item discards status reports for pages
					// the user has already swiped past.
					if (serialNo >= 0 && serialNo < tempMediaList.getListSize() &&
							id == tempMediaList.getListData(serialNo).getDataid()) {
						mLoadingStatus = Constant.WALLPAPER_LOAD_STATUS.LOADING;
						loadingIv.setVisibility(View.VISIBLE);

						horizontalSlider.setVisibility(View.INVISIBLE);
					}
					break;
				case MSG_LOAD_FAILED:
					id = msg.arg1;
					if (serialNo < 0 || serialNo >= tempMediaList.getListSize()) {
						return;
					}
					// The id is tested through BaseData, as in the other branches.
					BaseData currentData = tempMediaList.getListData(serialNo);
					if (id == currentData.getDataid()) {
						mLoadingStatus = Constant.WALLPAPER_LOAD_STATUS.LOAD_FAILED;
						loadingIv.setVisibility(View.INVISIBLE);

						horizontalSlider.setVisibility(View.INVISIBLE);
					}
					break;
				case MSG_LOAD_FINISHED:
					id = msg.arg1;
					if (serialNo >= 0 && serialNo < tempMediaList.getListSize() &&
							id == tempMediaList.getListData(serialNo).getDataid()) {
						// Repeated finish reports for the same item log the download only once,
						// until MSG_LOADING sets the status back.
						if (mLoadingStatus != Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
							mLoadingStatus = Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED;
							loadingIv.setVisibility(View.INVISIBLE);

							BaseData listData = tempMediaList.getListData(serialNo);
							if (listData instanceof VideoData) {
								horizontalSlider.setVisibility(View.INVISIBLE);
							} else {
								horizontalSlider.setVisibility(View.VISIBLE);
							}
							// Download counting only applies to WallpaperData and is skipped while
							// bInPicViewMode is set.
							if (listData instanceof WallpaperData && !bInPicViewMode) { // 只对图片做下载计数
								AppDepend.Ins.provideDataManager()
										.logDownload(listData.getDataid(), ((WallpaperData) listData).category, tempMediaList.getListID()).enqueue(null);
								DDLog.d(TAG, "now log download. id = " + id);
							}
						}
					}
					break;
			}
		}
	};

	/**
	 * idx becomes the list id and id becomes the starting serial number; the intro string also
	 * serves as the lookup key for the media list.
	 */
	public static void start(Context c, int idx, int id, @Nullable String uploader, @Nullable String intro,
			@Nullable String sort) {
		Intent intent = new Intent(c, LocalWallpaperActivity.class);
		intent.putExtra(KEY_LIST_ID, idx);
		intent.putExtra(KEY_SERIAL_NO, id);
		intent.putExtra(KEY_UPLOADER, uploader);
		intent.putExtra(KEY_INTRO, intro);
		intent.putExtra(KEY_SORT, sort);
		c.startActivity(intent);
	}

	/**
	 * Same extras as start, but opened for a result so the caller can learn whether the selection
	 * changed.
	 */
	public static void startForResult(Activity activity, int idx, int id, @Nullable String uploader, @Nullable String intro,
			@Nullable String sort) {
		Intent intent = new Intent(activity, LocalWallpaperActivity.class);
		intent.putExtra(KEY_LIST_ID, idx);
		intent.putExtra(KEY_SERIAL_NO, id);
		intent.putExtra(KEY_UPLOADER, uploader);
		intent.putExtra(KEY_INTRO, intro);
		intent.putExtra(KEY_SORT, sort);
		activity.startActivityForResult(intent, LOCALWALLPAPER_REQUEST_CODE);
	}

	/**
	 * Fragment variant, so the result is delivered to the fragment rather than to its host
	 * activity.
	 */
	public static void startForResult(Fragment fragment, int idx, int id, @Nullable String uploader, @Nullable String intro,
			@Nullable String sort) {
		Intent intent = new Intent(fragment.getActivity(), LocalWallpaperActivity.class);
		intent.putExtra(KEY_LIST_ID, idx);
		intent.putExtra(KEY_SERIAL_NO, id);
		intent.putExtra(KEY_UPLOADER, uploader);
		intent.putExtra(KEY_INTRO, intro);
		intent.putExtra(KEY_SORT, sort);
		fragment.startActivityForResult(intent, LOCALWALLPAPER_REQUEST_CODE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_local_wallpaper_activity);
		// Has to run first, because it fills tempMediaList, serialNo and the selection state that
		// the rest of onCreate reads.
		setSingleScreenWallpaper();
		if (tempMediaList == null) {
			ToastUtil.showShort("很抱歉，打开壁纸失败。");
			finish();
			return;
		} else {
			// A serialNo extra that does not map to an item gives null here, and the activity then
			// closes with a toast.
			mPicData = tempMediaList.getListData(serialNo);
			if (mPicData == null) {
				ToastUtil.showShort("很抱歉，打开壁纸失败。");
				finish();
				return;
			}
		}
		// Despite its name, this method also binds every view and sets up the slider.
		refreshVideoDownloadStatus();
	}

	@Override
	public void finish() {
		// The list is stored back even if nothing was toggled; the result code is what tells the
		// caller whether to reread it.
		if (selectedDatas != null) {
			TempMediaList newTempMediaList = new TempMediaList(selectedDatas);
			newTempMediaList.setCurSelectDatas(selectedDatas, selectMaxSize);
			WallpaperListManager.getInstance().setTempMediaList("select_data", newTempMediaList);
			setResult(selectionChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
		}

		super.finish();
	}

	@Override
	public void onDestroy() {
		DDLog.d(TAG, "onDestroy");
		super.onDestroy();
		// Nulling the list makes any handler message that arrives late return early.
		tempMediaList = null;
		mPicData = null;

		if (horizontalSlider != null) {
			horizontalSlider.setListener(null);
			horizontalSlider = null;
		}

		if (imageSlider != null) {
			imageSlider.onDestroy();
			imageSlider.setListener(null);
			imageSlider = null;
		}

		mSetWallpaperPanel = null;

		// Clears every pending status message so none of them runs against released views.
		if (messageHandler != null) {
			messageHandler.removeMessages(MSG_LOAD_FINISHED);
			messageHandler.removeMessages(MSG_LOADING);
			messageHandler.removeMessages(MSG_LOAD_FAILED);
			messageHandler.removeMessages(MSG_RESERVED_4);
		}

		if (mSimilarImagePanel != null) {
			mSimilarImagePanel.onDestroy();
			mSimilarImagePanel = null;
		}

		mDownloadProgressDpv = null;
		mSetWallpaperIv = null;
		if (mSetWallpaperAnimation != null) {
			mSetWallpaperAnimation.cancel();
			mSetWallpaperAnimation = null;
		}

		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the similar-images panel is open, its list is put back as the current search list
		// on each resume.
		if (mSimilarImagePanel != null && mSimilarImagePanel.isShowing()) {
			WallpaperListManager.getInstance().setCurrentSearchList(mSimilarImagePanel.getList());
		}
		if (imageSlider != null) {
			imageSlider.onResume();
		}

	}

	@Override
	public void setLoadingStatus(int id, Constant.WALLPAPER_LOAD_STATUS status) {
		if (status == Constant.WALLPAPER_LOAD_STATUS.LOADING) {
			Message msg = messageHandler.obtainMessage(MSG_LOADING, id, 0);
			messageHandler.sendMessage(msg);
		} else if (status == Constant.WALLPAPER_LOAD_STATUS.LOAD_FAILED) {
			Message msg = messageHandler.obtainMessage(MSG_LOAD_FAILED, id, 0);
			messageHandler.sendMessage(msg);
		} else if (status == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
			Message msg = messageHandler.obtainMessage(MSG_LOAD_FINISHED, id, 0);
			messageHandler.sendMessage(msg);
		}
	}

	private void setSingleScreenWallpaper() {
		Intent intent = getIntent();
		if (intent != null) {
			// Missing extras default to 0, so without a serial number the first item is shown.
			listId = intent.getIntExtra(KEY_LIST_ID, 0);
			serialNo = intent.getIntExtra(KEY_SERIAL_NO, 0);
			uploader = intent.getStringExtra(KEY_UPLOADER);
			intro =  intent.getStringExtra(KEY_INTRO);
		}
		// The intro extra is used as the manager key, so a caller must register the list under
		// that same string.
		tempMediaList = WallpaperListManager.getInstance().getTempMediaList(intro);
		if (tempMediaList == null) return;

		selectedDatas = tempMediaList.getSelectDatas();
		selectMaxSize = tempMediaList.getSelectMaxSize();
		selectionChanged = false;
	}

	/**
	 * Fills in the default local path for the current item, then binds the title, back, share,
	 * intro, selection and slider views.
	 */
	private void refreshVideoDownloadStatus() {
		if (tempMediaList == null) return;

		if (mPicData instanceof WallpaperData) {
			WallpaperData data = (WallpaperData) mPicData;
			// A missing path defaults to the image cache directory plus the item id and ".jpg",
			// for example id 42 gives "<cacheDir>42.jpg".
			if (data.localPath == null || data.localPath.length() == 0) {
				String image = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.IMAGE) + mPicData.getDataid() + ".jpg";
				data.localPath = image;
			}
			showPicActionBar();
		} else if (mPicData instanceof VideoData) {
			if (StringUtils.isEmpty(((VideoData) mPicData).path)){
				((VideoData) mPicData).path = CommonUtils.getVideoFilePath(((VideoData) mPicData).url);
			}
			showVideoActionBar();
		}

		titleTv = findViewById(R.id.title_tv);
		if (tempMediaList.getListSize() > 0 && serialNo < tempMediaList.getListSize()) {
			String title = tempMediaList.getListData(serialNo).getName();
			// For list ids above 800000000 and up to 899999999, the title gets a position suffix,
			// e.g. serialNo 2 in a list of 10 gives "Name(3/10)".
			if (listId > 800000000 && listId <= 899999999) { // 专题
				title = title + "(" + (serialNo + 1) + "/" + tempMediaList.getListSize() + ")";
			}
			titleTv.setText(title);
		}

		backIb = findViewById(R.id.back_ib);
		backIb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		shareButton = findViewById(R.id.btn_share_button);
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mPicData instanceof WallpaperData) {
					// Videos are shared with category 0, since only WallpaperData has a category.
					sharePic(shareButton, ((WallpaperData) mPicData).category, listId);
				} else if (mPicData instanceof VideoData) {
					sharePic(shareButton, 0, listId);
				}
			}
		});

		introTv = findViewById(R.id.album_intro_text_tv);
		introTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		// The intro box is only shown in this same id range; it lists the uploader and intro lines
		// that are present, and a tap slides it out.
		if (listId > 800000000 && listId <= 899999999) { // 专题
			String text = "";
			if (uploader != null && uploader.length() > 0) {
				text += "来源: " + uploader + "\n";
			}
			if (intro != null && intro.length() > 0) {
				text += "简介: " + intro;
			}
			introTv.setText(text);
			introTv.setAnimation(AnimationUtils.loadAnimation(this, R.anim.wallpaperdd_preview_icon_slide_in));
			introTv.setVisibility(View.VISIBLE);
			introTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					introTv.setAnimation(AnimationUtils.loadAnimation(LocalWallpaperActivity.this, R.anim.wallpaperdd_preview_icon_slide_out));
					introTv.setVisibility(View.INVISIBLE);
				}
			});
		} else {
			introTv.setVisibility(View.INVISIBLE);
		}

		// 初始化设置壁纸面板
		mSetWallpaperPanelDismissListener = new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				View settingTv = findViewById(R.id.setting_tv);
				int bottom = settingTv.getPaddingBottom();
				int top = settingTv.getPaddingTop();
				int right = settingTv.getPaddingRight();
				settingTv.setPadding(settingTv.getPaddingLeft(), top, right, bottom);
				imageSlider.enableTouchEvent(true);
			}
		};
		// Binds the action panel inherited from the base class, then hides it and the setting
		// label at first.
		init(R.id.wallpaper_action_panel);
		findViewById(R.id.wallpaper_action_panel).setVisibility(View.INVISIBLE);
		findViewById(R.id.setting_tv).setVisibility(View.GONE);

		selectIv = findViewById(R.id.select_iv);
		selectTv = findViewById(R.id.select_tv);
		if (selectedDatas == null) {
			selectIv.setVisibility(View.GONE);
			selectTv.setVisibility(View.GONE);
		} else {
			selectIv.setVisibility(View.VISIBLE);
			selectTv.setVisibility(View.VISIBLE);
			// Uses contains, so the check relies on BaseData equality to tell whether the current
			// item is already selected.
			selectIv.setSelected(selectedDatas.contains(mPicData));
		}
		selectIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Also protects against taps that arrive after onDestroy has nulled the state.
				if (selectIv == null || tempMediaList == null || selectedDatas == null || mPicData == null || mActivity == null) {
					return;
				}

				selectionChanged = true;
				if (selectIv.isSelected()) {
					selectIv.setSelected(false);
					selectedDatas.remove(mPicData);
				} else {
					// Once the limit is reached, a toast is shown and nothing is added; removing
					// an item is always allowed.
					if (selectMaxSize > 0 && selectedDatas.size() >= selectMaxSize) {
						ToastUtil.showShort("最多选择" + selectMaxSize + "个图片或视频");
						return;
					}

					selectIv.setSelected(true);
					selectedDatas.add(mPicData);
				}
			}
		});
		selectTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectIv != null) {
					// The label forwards its tap to the icon so both run the same toggle logic.
					selectIv.performClick();
				}
			}
		});

		loadingIv = findViewById(R.id.loading_iv);
		horizontalSlider = findViewById(R.id.horizontal_slider_view);
		imageSlider = findViewById(R.id.image_slider_view);
		imageSlider.setListener(this);
		horizontalSlider.setListener(imageSlider);

		// The position is set before the adapter exists, so the first layout opens on the
		// requested item.
		imageSlider.setCurrentPosition(serialNo);
		ViewTreeObserver vto = imageSlider.getViewTreeObserver();
		// The adapter is attached on the first global layout, when the slider has its size, and
		// the listener then removes itself so this happens only once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				imageSlider.setAdapter(new LocalWallpaperSlideAdapter(mActivity, tempMediaList));
				if (imageSlider != null && imageSlider.getViewTreeObserver() != null) {
					imageSlider.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
	}

	@Override
	protected Bitmap getBitmap(int picWidth, int picHeight) {
		return imageSlider.getOneKeySetBitmap1(picWidth, picHeight);
	}

	@Override
	protected PicSize getPicSize() {
		return imageSlider.getOriginalBmpSize();
	}

	@Override
	protected Bitmap getOneScreenBmp() {
		return imageSlider.getWallpaperBmp(false);
	}

	@Override
	protected Bitmap getScrollBmp() {
		return imageSlider.getWallpaperBmp(true);
	}

	@Override
	protected View getRootView() {
		return findViewById(R.id.root_view);
	}

	@Override
	protected void logSetWallpaper() {
		// Logs the set-wallpaper event for the item at serialNo, along with its category and the
		// list id.
		if (tempMediaList != null) {
			WallpaperData data = (WallpaperData) tempMediaList.getListData(serialNo);
			if (data != null) {
				AppDepend.Ins.provideDataManager().logSetWallpaper(
						data.getDataid(),
						data.category,
						tempMediaList.getListID()
				).enqueue(null);
			}
		}
	}

	@Override
	protected void logFavorate() {

	}

	@Override
	protected void showSimilarPics() {

	}

	@Override
	protected void showPicActionBar() {

	}

	@Override
	protected void showSetWallpaperPanel() {

	}

	@Override
	protected void showVideoActionBar() {

	}

	@Override
	protected void showPreview() {

	}

	@Override
	protected void exitPreviewMode() {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Outside preview mode, touches go to the default handling.
		if(isPreviewMode == false)
			return super.onTouchEvent(event);

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startX = event.getX();
			startY = event.getY();
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			endX = event.getX();
			endY = event.getY();
			// A release within 35 px of the press on both axes counts as a tap: down (100,100) and
			// up (120,130) gives 20 and 30, so preview mode is exited.
			if ((Math.abs(endX - startX) < 35 && (Math.abs(endY - startY) < 35))) {
				exitPreviewMode();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The views may not be bound yet if the activity is closing from onCreate.
		if (loadingIv == null) return;
		Drawable drawable = loadingIv.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			// start animation
			((AnimationDrawable)drawable).start();
		}
	}

	/**
	 * Bitmaps are recycled only when the slider allows it, and never on the two device brands
	 * named here.
	 */
	@Override
	protected void recycleBitmap(Bitmap bmp) {
		// 中兴、努比亚机型不主动回收
		if (imageSlider != null && imageSlider.recycleWallpaperBmp
				&& !"ZTE".equalsIgnoreCase(Build.BRAND) && !"nubia".equalsIgnoreCase(Build.BRAND)) {
			bmp.recycle();
		}
	}

	@Override
	public void onImageChange(int index) {
		DDLog.d(TAG, "scroll: onImageChange");
		serialNo = index;
		mPicData = tempMediaList.getListData(serialNo);
		if (mPicData instanceof WallpaperData) {
			WallpaperData data = (WallpaperData) mPicData;
			if (data.localPath == null || data.localPath.length() == 0) {
				String image = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.IMAGE) + mPicData.getDataid() + ".jpg";
				data.localPath = image;
			}
			showPicActionBar();

			findViewById(R.id.btn_one_click_set_layout).setVisibility(View.VISIBLE);
		} else if (mPicData instanceof VideoData) {
			if (StringUtils.isEmpty(((VideoData) mPicData).path)){
				((VideoData) mPicData).path = CommonUtils.getVideoFilePath(((VideoData) mPicData).url);
			}
			showVideoActionBar();
		}

		// 更新标题
		if (serialNo >= 0 && serialNo < tempMediaList.getListSize()) {
			String title = tempMediaList.getListData(serialNo).getName();

			if (listId > 800000000 && listId <= 899999999) { // 专题
				title = title + "(" + (serialNo + 1) + "/" + tempMediaList.getListSize() + ")";
			}
			titleTv.setText(title);

			setFavorateStatus();

			horizontalSlider.resetSlider();
		}

		// Refreshes the select icon so it reflects whether the new page is in the selection.
		if (selectIv != null && selectedDatas != null && mPicData != null) {
			selectIv.setSelected(selectedDatas.contains(mPicData));
		}
	}

	@Override
	public void onPrepared() {
	}

	@Override
	public void onVideoPlay() {
	}

	@Override
	public void onClickCurrentImage() {
	}

	/**
	 * Always lets the slider play videos.
	 */
	@Override
	public boolean canPlay() {
		return true;
	}

	@Override
	public void onScroll(int percentage) {
	}

	@Override
	public void onScrollFinish() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routing Back through finish makes the selection handoff and result code happen just as
		// they do for the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
            return super.onKeyDown(keyCode, event);
		}
	}
}
