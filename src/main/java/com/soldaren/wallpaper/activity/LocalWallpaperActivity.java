/*
 * Shows the items of the local list currently held by WallpaperListManager full screen, paging
 * through wallpapers and videos with MyImageSlider. One of three static helpers packs the list id,
 * start index, uploader and intro into Intent extras. onCreate reads them back, fetches the shared
 * list and builds the screen in setSingleWallpaper. The slider reports page changes through
 * onImageChanged and load states through onLoadStateChanged, which goes through a Handler so the
 * loading view and horizontal slider change only for the item still on screen. When the list
 * exposes a selection list, a select toggle edits it in place, up to maxSelectCount, and finish
 * reports whether it was touched.
 */
package com.soldaren.wallpaper.activity;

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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.BaseData;
import com.soldaren.wallpaper.data.VideoData;
import com.soldaren.wallpaper.data.WallpaperData;
import com.soldaren.wallpaper.data.WallpaperListManager;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.kernel.ImageSize;
import com.soldaren.wallpaper.kernel.LoadStateHolder;
import com.soldaren.wallpaper.local.LocalDataList;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.DataReporter;
import com.soldaren.wallpaper.utils.HorizontalSlider;
import com.soldaren.wallpaper.utils.MyImageSlider;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.ToastUtils;
import com.soldaren.wallpaper.utils.log.Logger;
import com.soldaren.wallpaper.utils.statistics.StatisticsReporter;
import com.soldaren.wallpaper.utils.WallpaperMenuPopup;

import java.util.ArrayList;

/**
 * 本地壁纸列表界面。
 * <p/>
 * 页面是否显示转圈圈，由当前页面的加载状态维护。
 */
public class LocalWallpaperActivity extends FullScreenPicActivity implements MyImageSlider.OnImageChangeListener {
	/**
	 * Intent extra keys written by the start helpers and read back in setWallpaperByScreenSize.
	 */
	private final static String KEY_LIST_ID = "key_list_id";
	private final static String KEY_SERIAL_NO = "key_serial_no";
	private final static String KEY_UPLOADER = "key_uploader";
	private final static String KEY_INTRO = "key_intro";
	private final static String KEY_SORT = "key_sort";
	/**
	 * Request code used by startFromActivity and startFromFragment; finish sets a result only when
	 * the list has a selection list.
	 */
	public static final int REQUEST_CODE = 1001;

	private MyImageSlider imageSlider;

	/**
	 * When listId is above ALBUM_ID_START_ID and at most ALBUM_ID_END_ID, the title gets a
	 * position suffix and the intro panel is shown.
	 */
	private int listId;
	/**
	 * Starts from the serial-number extra (default 0) and then follows the slider through
	 * onImageChanged; handler messages are checked against the item at this index.
	 */
	private int currentIndex;
	private String uploader;
	private String intro;
	private TextView titleText2;
	private ImageButton shareButton2;
	private ImageButton backButton;
	private TextView albumIntroView;
	private HorizontalSlider horizontalSlider;
	private ImageView loadingView;

	private ImageView selectView;
	private TextView selectTextView;
	/**
	 * The list's own selection list, edited in place by the select toggle; null hides both select
	 * controls.
	 */
	private ArrayList<BaseData> selectedList;
	/**
	 * Zero or less means no cap on the selection size.
	 */
	private int maxSelectCount;
	/**
	 * Set on any tap of the select view, including one refused at the cap; finish turns it into
	 * RESULT_OK or RESULT_CANCELED.
	 */
	private boolean selectionChanged;

	/**
	 * Shared list from WallpaperListManager; null makes onCreate finish and makes the handler drop
	 * every message; cleared in onDestroy.
	 */
	private LocalDataList localList;

	/**
	 * Touch-down and touch-up positions, compared in onTouchEvent to tell a tap from a swipe.
	 */
	private float downX, downY, upX, upY;
	/**
	 * Message codes; arg1 carries the int passed to onLoadStateChanged, which the handler compares
	 * with the dataid of the item shown now.
	 */
	private final int MSG_LOAD_FINISHED = 1001;
	private final int MSG_LOAD_FAILED = 1002;
	private final int MSG_LOADING = 1003;
	private final int MSG_UNUSED = 1004;
	/**
	 * Created with the default constructor on the thread that builds the activity, so load-state
	 * callbacks become view changes on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (localList == null) {
				return;
			}
			int id;
			switch (msg.what) {
				case MSG_LOAD_FINISHED:
					id = msg.arg1;
					// Drops stale messages: if the user swiped on before the old item finished,
					// its id no longer matches the current item's dataid and nothing changes.
					if (currentIndex < 0 || currentIndex >= localList.getListSize() || id != localList.getData(currentIndex).dataid) {
						return;
					}
					// 已在其他位置置为finish，直接返回
					if (loadState == LoadStateHolder.LoadState.LOAD_FINISHED) {
						return;
					}
					loadState = LoadStateHolder.LoadState.LOAD_FINISHED;
					loadingView.setVisibility(View.INVISIBLE);

					BaseData currentData = localList.getData(currentIndex);
					// Videos keep the horizontal slider hidden; a wallpaper shows it and counts as
					// downloaded only when the base class is not busy.
					if (currentData instanceof VideoData) {
						horizontalSlider.setVisibility(View.INVISIBLE);

					} else if (currentData instanceof WallpaperData && !isBusy) {
						horizontalSlider.setVisibility(View.VISIBLE);
						// 只有加载完成后才算真正log到了图片
						DataReporter.logDownload(((WallpaperData) currentData).dataid, ((WallpaperData) currentData).category, localList.getListID());
						Logger.log(tag, "now log download. id = " + id);
					}
					break;
				case MSG_LOAD_FAILED:
					id = msg.arg1;
					if (currentIndex < 0 || currentIndex >= localList.getListSize() || id != localList.getData(currentIndex).dataid) {
						return;
					}
					// A failed load hides both the loading view and the slider, leaving the state
					// as LOAD_FAILED.
					loadState = LoadStateHolder.LoadState.LOAD_FAILED;
					loadingView.setVisibility(View.INVISIBLE);
					horizontalSlider.setVisibility(View.INVISIBLE);
					break;
				case MSG_LOADING:
					id = msg.arg1;
					if (currentIndex < 0 || currentIndex >= localList.getListSize() || id != localList.getData(currentIndex).dataid) {
						return;
					}
					// While loading, the loading view shows and the slider stays hidden until a
					// finish arrives.
					loadState = LoadStateHolder.LoadState.LOADING;
					loadingView.setVisibility(View.VISIBLE);
					horizontalSlider.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Opens the wallpaper at the given position of the current local list.
	 *
	 * @param context    the context who start this activity
	 * @param listID     the id of the wallpaper list
	 * @param serialNo   the index of current wallpaper data in this list
	 * @param uploader   the uploader of this list if exists
	 * @param intro      the intro of this list if exists
	 * @param sort_type  sort type of this list
	 */
	public static void startFromContext(Context context, int listID, int serialNo,
	                                    @Nullable String uploader, @Nullable String intro, @Nullable String sort_type) {
		// Uses plain startActivity, so the result set in finish reaches no caller.
		Intent intent = new Intent(context, LocalWallpaperActivity.class);
		intent.putExtra(KEY_LIST_ID, listID);
		intent.putExtra(KEY_SERIAL_NO, serialNo);
		intent.putExtra(KEY_UPLOADER, uploader);
		intent.putExtra(KEY_INTRO, intro);
		intent.putExtra(KEY_SORT, sort_type);
		context.startActivity(intent);
	}

	/**
	 * Opens the wallpaper at the given position of the current local list and
	 * waits for a result with {@link #REQUEST_CODE}.
	 *
	 * @param target     the activity who start this activity
	 * @param listID     the id of the wallpaper list
	 * @param serialNo   the index of current wallpaper data in this list
	 * @param uploader   the uploader of this list if exists
	 * @param intro      the intro of this list if exists
	 * @param sort_type  sort type of this list
	 */
	public static void startFromActivity(Activity target, int listID, int serialNo,
	                                     @Nullable String uploader, @Nullable String intro, @Nullable String sort_type) {
		Intent intent = new Intent(target, LocalWallpaperActivity.class);
		intent.putExtra(KEY_LIST_ID, listID);
		intent.putExtra(KEY_SERIAL_NO, serialNo);
		intent.putExtra(KEY_UPLOADER, uploader);
		intent.putExtra(KEY_INTRO, intro);
		intent.putExtra(KEY_SORT, sort_type);
		target.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * The result goes to the fragment; target.getActivity() must be non-null, so the fragment has
	 * to be attached.
	 */
	public static void startFromFragment(Fragment target, int listID, int serialNo,
	                                     @Nullable String uploader, @Nullable String intro, @Nullable String sort_type) {
		Intent intent = new Intent(target.getActivity(), LocalWallpaperActivity.class);
		intent.putExtra(KEY_LIST_ID, listID);
		intent.putExtra(KEY_SERIAL_NO, serialNo);
		intent.putExtra(KEY_UPLOADER, uploader);
		intent.putExtra(KEY_INTRO, intro);
		intent.putExtra(KEY_SORT, sort_type);
		target.startActivityForResult(intent, REQUEST_CODE);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before setSingleWallpaper, which looks up every view with
		// findViewById.
		setContentView(R.layout.wallpaperdd_local_wallpaper_activity);
		// Loads the extras and the shared list, which the null checks below rely on.
		setWallpaperByScreenSize();

		// Finishes with a toast when there is no list or no item at the requested index.
		if (localList == null) {
			Toast.makeText(this, "很抱歉，打开壁纸失败。", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			currentData = localList.getData(currentIndex);
			if (currentData == null) {
				Toast.makeText(this, "很抱歉，打开壁纸失败。", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				setSingleWallpaper();
			}
		}
	}

	/**
	 * Reads the intent extras (missing ints default to 0) and takes the list, its selection list
	 * and cap from the manager, resetting selectionChanged.
	 */
	private void setWallpaperByScreenSize() {
		Intent intent = getIntent();
		if (intent != null) {
			listId = intent.getIntExtra(KEY_LIST_ID, 0);
			currentIndex = intent.getIntExtra(KEY_SERIAL_NO, 0);
			uploader = intent.getStringExtra(KEY_UPLOADER);
			intro = intent.getStringExtra(KEY_INTRO);
		}
		localList = WallpaperListManager.getInstance().getCurrentLocalList();
		if (localList != null) {
			selectedList = localList.getSelectedList();
			maxSelectCount = localList.getMaxSelectCount();
			selectionChanged = false;
		}
	}


	private void setSingleWallpaper() {
		if (localList == null) {
			return;
		}

		// A wallpaper without a local path gets root dir + PIC_DIR + dataid + ".jpg"; for dataid
		// 42 that ends in "42.jpg". A video without a path gets one derived from its url.
		if (currentData instanceof WallpaperData) {
			WallpaperData curData = (WallpaperData)currentData;
			if (curData.localPath == null || curData.localPath.length() == 0) {
				curData.localPath = AppUtils.getRootDir() + App.PIC_DIR + currentData.dataid + ".jpg";
			}
			updateSettingsButtons();
		} else if (currentData instanceof VideoData) {
			if (StringUtils.isEmpty(((VideoData) currentData).path)) {
				((VideoData) currentData).path = AppUtils.getVideoPath(((VideoData) currentData).url);
			}
			updateUploadVisibility();
		}

		titleText2 = (TextView) findViewById(R.id.title_tv);
		// For an album list at index 2 of 10 the title becomes name + "(3/10)"; other lists show
		// the bare name.
		if (localList.getListSize() > 0 && currentIndex < localList.getListSize()) {
			String title = localList.getData(currentIndex).name;
			if (listId > WallpaperListManager.ALBUM_ID_START_ID &&
					listId <= WallpaperListManager.ALBUM_ID_END_ID) {
				title += "(" + (currentIndex + 1) + "/" + localList.getListSize() + ")";
			}
			titleText2.setText(title);
		}
		// 设置返回按钮
		backButton = (ImageButton) findViewById(R.id.back_ib);
		backButton.setOnClickListener(new OnClickListener() { //设置返回按钮
			@Override
			public void onClick(View v) {
				LocalWallpaperActivity.this.finish();
			}
		});
		shareButton2 = (ImageButton) findViewById(R.id.btn_share_button);
		shareButton2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentData instanceof WallpaperData) {
					DataReporter.logShare(currentData.dataid, ((WallpaperData) currentData).category, localList.getListID());
					StatisticsReporter.onEvent(LocalWallpaperActivity.this, "CLICK_SHARE");
				}
				shareFromButton(shareButton2);
			}
		});
		albumIntroView = (TextView) findViewById(R.id.album_intro_text_tv);
		albumIntroView.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Builds the intro from a "来源: " line and a "简介: " line, each only when its string is
		// non-empty; the panel slides out and hides when tapped.
		if (listId > WallpaperListManager.ALBUM_ID_START_ID && listId <= WallpaperListManager.ALBUM_ID_END_ID) {
			String text = "";
			if (uploader != null && uploader.length() > 0) {
				text += "来源: " + uploader + "\n";
			}
			if (intro != null && intro.length() > 0) {
				text = text + "简介: " + intro;
			}
			albumIntroView.setText(text);

			albumIntroView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.wallpaperdd_preview_icon_slide_in));
			albumIntroView.setVisibility(View.VISIBLE);
			albumIntroView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					albumIntroView.setAnimation(AnimationUtils.loadAnimation(LocalWallpaperActivity.this, R.anim.wallpaperdd_preview_icon_slide_out));
					albumIntroView.setVisibility(View.INVISIBLE);
				}
			});
		} else {
			albumIntroView.setVisibility(View.INVISIBLE);
		}

		// After a popup closes, reapplies the setting view's current padding and turns slider
		// paging back on.
		dismissListener = new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				View setting_tv = findViewById(R.id.setting_tv);
				int bottom = setting_tv.getPaddingBottom();
				int top = setting_tv.getPaddingTop();
				int right = setting_tv.getPaddingRight();
				int left = setting_tv.getPaddingLeft();
				setting_tv.setPadding(left, top, right, bottom);
				imageSlider.setSlideEnabled(true);
			}
		};
		// The action panel is initialized, then hidden, and the setting view removed from layout.
		initActionPanel(R.id.wallpaper_action_panel);
		findViewById(R.id.wallpaper_action_panel).setVisibility(View.INVISIBLE);
		findViewById(R.id.setting_tv).setVisibility(View.GONE);


		// 壁纸选择控制
		selectView = (ImageView) findViewById(R.id.select_iv);
		selectTextView = (TextView) findViewById(R.id.select_tv);
		if (selectedList == null) {
			selectView.setVisibility(View.GONE);
			selectTextView.setVisibility(View.GONE);
		} else {
			selectView.setVisibility(View.VISIBLE);
			selectTextView.setVisibility(View.VISIBLE);
			// Ticks the toggle when the selection already contains the current item, using the
			// list's contains check.
			selectView.setSelected(selectedList.contains(currentData));
		}
		selectView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context field is checked as well, since the cap toast needs it.
				if (selectView == null || localList == null || selectedList == null || currentData == null || context == null) {
					return;
				}
				selectionChanged = true;
				ArrayList<BaseData> list = selectedList;
				if (selectView.isSelected()) {
					selectView.setSelected(false);
					list.remove(currentData);
				} else {
					// With a cap of 3 and 3 items already chosen, the tap shows "最多选择3个图片或视频" and
					// adds nothing.
					if (maxSelectCount <= 0 || list.size() < maxSelectCount) {
						selectView.setSelected(true);
						list.add(currentData);
					} else {
						ToastUtils.show(context, "最多选择" + maxSelectCount + "个图片或视频");
					}
				}
			}
		});
		// The label forwards its taps so both run the same toggle logic.
		selectTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectView != null) {
					selectView.performClick();
				}
			}
		});


		// The handler and onImageChanged use loadingView, horizontalSlider and titleText2, so
		// these are looked up before setData hands the list and start index to the slider.
		loadingView = (ImageView) findViewById(R.id.loading_iv);
		horizontalSlider = (HorizontalSlider) findViewById(R.id.horizontal_slider_view);

		imageSlider = (MyImageSlider) findViewById(R.id.image_slider_view);
		imageSlider.setListener(this);
		horizontalSlider.setListener(imageSlider);
		imageSlider.setData(localList, currentIndex);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the similar-pictures popup is still open on return, its list is made the manager's
		// current search list again.
		if (similarPicPopup != null && similarPicPopup.isShowing()) {
			WallpaperListManager.getInstance().setCurrentSearchList(similarPicPopup.getList());
		}
	}

	@Override
	protected void updateUploadVisibility() {
		//本地壁纸不需要显示"上传"按钮
	}

	@Override
	protected void updateSettingsButtons() {
		//本地壁纸不需要在上方显示设置为壁纸等按钮
	}

	protected boolean isBusy2 = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		// Without interception, touches go to the base class unchanged.
		if (!interceptTouch) {
			ret = super.onTouchEvent(event);
			return ret;
		}

		// Returning true for the down event keeps the rest of the gesture coming here.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			ret = super.onTouchEvent(event);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			upX = event.getX();
			upY = event.getY();
			// 位移很小时视为点击
			if (Math.abs(upX - downX) < 35 && Math.abs(upY - downY) < 35) {
				refreshPanel();
			}
		} else {
			ret = super.onTouchEvent(event);
		}
		return ret;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Starts the loading frame animation once the window has focus rather than during
		// onCreate.
		if (loadingView != null) {
			Drawable frameAnimation = loadingView.getDrawable();
			if (frameAnimation instanceof AnimationDrawable) {
				((AnimationDrawable) frameAnimation).start();
			}
		}
	}

	@Override
	public void onImageChanged(int index) {
		Logger.log(tag, "scroll: onImageChange");
		// Repeats the path defaulting done in setSingleWallpaper for the new item, then shows the
		// one-click-set layout for wallpapers or download progress for videos.
		currentIndex = index;
		currentData = localList.getData(currentIndex);
		if (currentData instanceof WallpaperData) {
			WallpaperData curData = (WallpaperData)currentData;
			if (curData.localPath == null || curData.localPath.length() == 0) {
				curData.localPath = AppUtils.getRootDir() + App.PIC_DIR + currentData.dataid + ".jpg";
			}
			updateSettingsButtons();
			findViewById(R.id.btn_one_click_set_layout).setVisibility(View.VISIBLE);
		} else if (currentData instanceof VideoData) {
			if (StringUtils.isEmpty(((VideoData) currentData).path)) {
				((VideoData) currentData).path = AppUtils.getVideoPath(((VideoData) currentData).url);
			}
			updateUploadVisibility();
			showDownloadProgress((VideoData)currentData, progressView, imageView, ((VideoData) currentData).path);
		}
		// Rebuilds the title the same way as at setup, then refreshes the favorite state and
		// resets the horizontal slider.
		if (currentIndex >= 0 && currentIndex < localList.getListSize()) {
			String title = localList.getData(currentIndex).name;
			if (listId > WallpaperListManager.ALBUM_ID_START_ID &&
					listId <= WallpaperListManager.ALBUM_ID_END_ID) {
				title += "(" + (currentIndex + 1) + "/" + localList.getListSize() + ")";
			}
			titleText2.setText(title);
			refreshFavorateState();
			horizontalSlider.reset();
		}
		// Re-syncs the select toggle with the selection for the new item.
		if (selectView != null && selectedList != null && currentData != null) {
			selectView.setSelected(selectedList.contains(currentData));
		}
	}

	@Override
	public void onLoadStateChanged(int index, LoadStateHolder.LoadState state) {
		// Only LOADING, LOAD_FAILED and LOAD_FINISHED are forwarded; any other state is ignored.
		if (state == LoadStateHolder.LoadState.LOADING) {
			Message m = handler.obtainMessage(MSG_LOADING, index, 0);
			handler.sendMessage(m);
		} else if (state == LoadStateHolder.LoadState.LOAD_FAILED) {
			Message m = handler.obtainMessage(MSG_LOAD_FAILED, index, 0);
			handler.sendMessage(m);
		} else if (state == LoadStateHolder.LoadState.LOAD_FINISHED) {
			Message m = handler.obtainMessage(MSG_LOAD_FINISHED, index, 0);
			handler.sendMessage(m);
		}
	}


	@Override
	public void uploadCurrent() {
		// 本地壁纸不需要上传，因此这个函数内什么都不需要做
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back goes straight to finish so the selection result is set; Menu opens a popup at the
		// bottom of the root view; both keys are consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			WallpaperMenuPopup mppw = new WallpaperMenuPopup(this, true);
			mppw.showAtLocation(
					findViewById(R.id.root_view),//parent
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void finish() {
		// Selection changes live in the shared list itself, so the result carries only OK or
		// CANCELED and no data.
		if (selectedList != null) {
			setResult(selectionChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
		}
		super.finish();
	}

	@Override
	public void onDestroy() {
		Logger.log(tag, "onDestroy");
		super.onDestroy();
		// Clearing localList makes any message still in flight return early; the pending messages
		// are also removed below.
		localList = null;
		currentData = null;
		if (horizontalSlider != null) {
			horizontalSlider.setListener(null);
			horizontalSlider = null;
		}
		if (imageSlider != null) {
			imageSlider.release();
			imageSlider.setListener(null);
			imageSlider = null;
		}
		imageViewer = null;
		wallpaperPopup = null;
		if (handler != null) {
			handler.removeMessages(MSG_LOAD_FINISHED);
			handler.removeMessages(MSG_LOADING);
			handler.removeMessages(MSG_LOAD_FAILED);
			handler.removeMessages(MSG_UNUSED);
		}
		if (similarPicPopup != null) {
			similarPicPopup.release();
			similarPicPopup = null;
		}
		progressView = null;
		imageView = null;
		if (animator != null) {
			animator.release();
			animator = null;
		}
		// Releases the root view tree, then asks the VM to collect garbage.
		releaseView((View) findViewById(R.id.root_view));
		System.gc();
	}

	@Override
	protected Bitmap getCurrentBitmap() {
		// Both bitmap getters delegate to imageSlider.getBitmap and differ only in the flag
		// passed.
		return imageSlider.getBitmap(true);
	}

	@Override
	protected Bitmap getScreenBitmap() {
		return imageSlider.getBitmap(false);
	}

	@Override
	protected void onSetStart() {
		if (localList != null) {
			// Reports the set of the item at currentIndex with its category and the list id.
			WallpaperData data = (WallpaperData)localList.getData(currentIndex);
			if (data != null) {
				DataReporter.logSetWallpaper(data.dataid, data.category, localList.getListID());
			}
		}
	}


	@Override
	protected void saveBitmap(Bitmap bitmap) {
		// Only recycles the bitmap, and only when the slider marks it recyclable and the brand is
		// not ZTE or nubia (case-insensitive).
		if (imageSlider != null && imageSlider.recyclable) {
			if (!"ZTE".equalsIgnoreCase(Build.BRAND) && !"nubia".equalsIgnoreCase(Build.BRAND)) {
				bitmap.recycle();
			}
		}
	}

	@Override
	protected ImageSize getImageSize() {
		// Size and bitmap creation are delegated to the slider, which holds the decoded image.
		return imageSlider.getOriginalBmpSize();
	}

	@Override
	protected Bitmap createBitmap(int width, int height) {
		return imageSlider.createBitmap(width, height);
	}

	@Override
	protected View getRootView() {
		// The same root view anchors the menu popup and is released in onDestroy.
		return findViewById(R.id.root_view);
	}


	@Override
	protected void showSetAsDialog() {
	}

	@Override
	protected void previewWallpaper() {
		// do nothing
	}

	/**
	 * Empty here, so a tap caught by onTouchEvent has no visible effect.
	 */
	@Override
	protected void refreshPanel() { }


	@Override
	protected void showSimilarPics() { }

	@Override
	protected void prepareFavorate() { }

	@Override
	protected synchronized void recordWallpaper(WallpaperData data) {
		return; // do nothing
	}
}
