/*
 * Hosts the screen that turns a list of image paths into a slideshow video with music. The screen
 * moves through LOADING, PREVIEW, ENCODING and FAILED. SlideDataLoader fills the shared slide
 * list, and its finish callback binds the music service, whose connection starts preview playback.
 * The record button may pass through a reward popup and then starts SlideRecordVideoService, whose
 * progress arrives as local broadcasts. While previewing, the user can drag, delete or retime
 * slides, pick music or pick a resolution. Each of these edits clears recordDone, so a finished
 * video is not treated as current.
 */
package com.soldaren.wallpaper.slide;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.soldaren.common.engine.MusicPlayService;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.CenterPopupWindow;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.ui.view.DownloadProgressButton;
import com.soldaren.common.ui.view.RewardLoadingPopupWindow;
import com.soldaren.common.ui.view.SafeLinearLayoutManager;
import com.soldaren.common.utils.CacheUtil;
import com.soldaren.common.utils.DensityUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.SlidePreviewPicAdatper;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;
import com.soldaren.wallpaper.cache.EExternalFileDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.SlideSourceData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.ui.upload.UploadEntranceActivity;
import com.soldaren.wallpaper.user.UserMadeActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.utils.advertisement.rewardad.WallpaperddRewardAd;
import com.soldaren.wallpaper.view.UserLoginPopup;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@StatisticsPage("图片转视频预览")
public class SlidePreviewActivity extends BaseActivity {
	private static final String TAG = SlidePreviewActivity.class.getSimpleName();

	/**
	 * Public constants read by other classes. The two directories are resolved once, when the
	 * class is loaded, through the DirManager singleton.
	 */
	public static final String DEFAULT_MUSIC_NAME = "default.mp3";
	public static final String USER_SLIDE_DIR = DirManager.getInstance().getFileDir(EExternalFileDir.USER_SLIDE);
	public static final String RECORD_CACHE_DIR = DirManager.getInstance().getCacheDir(EExternalCacheDir.RECORD);

	// SharePreference
	private static final String PREF_RESOLUTION_SUPER_TIP = "pref_resolution_super_tip";
	/**
	 * Stores the ordinal of the last chosen EResolution, so reordering the enum constants changes
	 * which resolution a saved value restores.
	 */
	private static final String PREF_RESOLUTION_LAST = "pref_resolution_last";


	private static final int MUSIC_REQUEST_CODE = 100;

	/**
	 * 控制按钮消失时间（单位：ms）
	 */
	private static final long RECORD_HIDE_DELAY_MS = 2000;

	/**
	 * Image paths from the launching intent; SlideDataLoader resolves them into slideSources.
	 */
	private ArrayList<String> sourcePaths;
	private SlideStatus mStatus; //当前预览状态
	private EResolution resolution; //当前分辨率
	private SlideDuration duration; //当前幻灯片总时长
	/**
	 * One list instance is handed both to the preview adapter and to the animation controller, and
	 * the record service also receives it.
	 */
	private ArrayList<SlideSourceData> slideSources;
	private SlideTranslationAnimationController animationController;
	private SlidePreviewPicAdatper picAdapter;
	private ItemTouchHelper dragHelper;
	private SlideDataLoader dataLoader;
	private EncodeStatusReceiver encodeReceiver = null;
	private MusicPlayService.MusicControlBinder musicBinder = null;
	private ServiceConnection musicConnection = null;
	private String musicPath;
	private String musicId;
	private String musicUrl;
	private String outputPath = null;

	/**
	 * isResumed and wasRunning together decide whether playback restarts after onResume or after
	 * the music service connects.
	 */
	private boolean isResumed;
	private boolean wasRunning;
	private Runnable hideControlsTask;

	private DDAlertDialog confirmDialog;
	private DDAlertDialog pendingDialog;
	private DDAlertDialog encodingDialog = null;
	/**
	 * Once true, startRecord skips the reward popup and encodes directly; it is never set to true
	 * in this class.
	 */
	boolean rewardUnlocked;
	private RewardLoadingPopupWindow rewardPopup;

	private ViewGroup rootView;
	private TextView progressText; // 进度条上的进度
	private TextView totalTimeText; // 进度条上的总时间
	private SeekBar seekBar;
	private ImageView playButton;
	private SlideSurfaceView surfaceView;
	private RelativeLayout surfaceLayout;
	private FrameLayout seekBarLayout;
	private FrameLayout loadingLayout;
	private TextView loadingProgressText;
	private ImageView loadingAnimView;
	private FrameLayout failedLayout;
	private TextView failedPromptText;
	private FrameLayout encodingLayout;
	private ImageView encodingAnimView;
	private TextView encodingProgressText;
	private RecyclerView previewPicList;
	private TextView selectTotalTimeText; //总时长选择的时长
	private TextView selectMusicText; //正在使用的配乐
	private ResolutionSelectView resolutionSelectView;
	private CenterPopupWindow finishPopup;
	private DownloadProgressButton recordButton;
	/**
	 * True after a recording finishes and until the next edit; while set, the record button asks
	 * for confirmation before recording again.
	 */
	private boolean recordDone; //是否录制完成
	private boolean hasRecorded;

	private String mFrom;
	private int fromId;
	private String fromName;

	/**
	 * Only entry point shown: packs the paths and source info into extras under the keys below. An
	 * empty or null list makes onCreate close the screen at once.
	 */
	public static void launch(Context context, String from, String fromName, int fromId, ArrayList<String> paths) {
		Intent intent = new Intent(context, SlidePreviewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(EXTRA_DATAS, paths);
		bundle.putString(EXTRA_FROM, from);
		bundle.putString(EXTRA_FROM_NAME, fromName);
		bundle.putInt(EXTRA_FROM_ID, fromId);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}


	private static final String EXTRA_DATAS = "key_datas";
	private static final String EXTRA_FROM = "key_from";
	private static final String EXTRA_FROM_NAME = "key_from_name";
	private static final String EXTRA_FROM_ID = "key_from_id";
	/**
	 * Closes the screen through super.finish() when the intent has no paths, so the exit
	 * confirmation in the overridden finish() is not shown. Otherwise it logs entry, builds the
	 * views, and then starts loading, which needs the views in place.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_slide_preview);

		if(!initFromIntent()) {
			DDLog.e(TAG, "onCreate: 打开页面失败！");
			ToastUtil.showShort("打开页面失败！");
			super.finish();
			return ;
		}
		UmengEvent.logPageEnter("图片转视频");
		UmengEvent.logSlideEnter(mFrom, fromName, fromId);


		initViews();
		loadData();
	}

	/**
	 * Reads the extras and resets all state to LOADING. The saved resolution ordinal indexes
	 * EResolution.values() and falls back to SUPER. Returns false when the path list is null or
	 * empty.
	 */
	private boolean initFromIntent() {
		sourcePaths = getIntent().getStringArrayListExtra(EXTRA_DATAS);
		mFrom = getIntent().getStringExtra(EXTRA_FROM);
		fromName = getIntent().getStringExtra(EXTRA_FROM_NAME);
		fromId = getIntent().getIntExtra(EXTRA_FROM_ID, -1);
		slideSources = new ArrayList<SlideSourceData>();
		resolution = EResolution.values()[SPUtil.getInt(mActivity, PREF_RESOLUTION_LAST, EResolution.SUPER.ordinal())];
		duration = SlideDuration.TIME3;

		mStatus = SlideStatus.LOADING;
		wasRunning = false;
		recordDone = false;
		hasRecorded = false;

		return sourcePaths != null && sourcePaths.size() > 0;
	}

	/**
	 * Binds all views, then wires the adapter, the animation controller and the listeners. The
	 * controller starts in preview mode with the current per-slide time, and setDuration shows a
	 * total computed from the list as it stands now.
	 */
	private void initViews() {
		rootView = findViewById(R.id.root_view);
		TextView titleNameText = findViewById(R.id.title_name_tv);

		surfaceLayout = findViewById(R.id.surface_rl);
		surfaceView = findViewById(R.id.surface_view);
		playButton = findViewById(R.id.play_iv);
		seekBarLayout = findViewById(R.id.seek_bar_fl);
		seekBar = findViewById(R.id.slide_seek_bar_view);
		totalTimeText = findViewById(R.id.total_tv);
		progressText = findViewById(R.id.progress_tv);
		loadingLayout = findViewById(R.id.loading_fl);
		loadingAnimView = findViewById(R.id.loading_anim_iv);
		loadingProgressText = findViewById(R.id.loading_progress_tv);
		failedLayout = findViewById(R.id.failed_fl);
		failedPromptText = findViewById(R.id.failed_prompt_tv);
		previewPicList = findViewById(R.id.preview_pic_rv);
		selectTotalTimeText = findViewById(R.id.select_total_time_tv);
		encodingLayout = findViewById(R.id.encoding_fl);
		encodingAnimView = findViewById(R.id.encoding_anim_iv);
		encodingProgressText = findViewById(R.id.encoding_progress_tv);
		selectMusicText = findViewById(R.id.select_music_tv);
		resolutionSelectView = findViewById(R.id.resolution_select_view);
		recordButton = findViewById(R.id.record_btn);

		// When the reward ad for this id is disabled, the ad tip is hidden and the resolution row
		// is shrunk to 50 dp.
		if(!WallpaperddRewardAd.isAdEnabled(1002)){
			findViewById(R.id.resolution_ad_tip_ll).setVisibility(View.GONE);
			RelativeLayout selectResolutionLayout = findViewById(R.id.select_resolution_ll);
			ViewGroup.LayoutParams params = selectResolutionLayout.getLayoutParams();
			params.height = (int)DensityUtil.dp2px(50);
			selectResolutionLayout.setLayoutParams(params);
		}

		titleNameText.setText("图片转视频");

		setupPreviewList();

		// The controller gets the same slideSources instance as the adapter, so drag reordering
		// and deletion through the adapter change what is previewed and recorded.
		animationController = new SlideTranslationAnimationController(slideSources);
		animationController.setPreviewMode(true);
		animationController.setSlideTime(duration.getTime());

		surfaceView.setSlideAnimationController(animationController);
		setDuration(duration);

		updateProgress(0);
		applyResolution(resolution);

		findViewById(R.id.title_back_iv).setOnClickListener(new BackClickListener());
		surfaceLayout.setOnClickListener(new PreviewClickListener());
		surfaceView.setOnProgressChangedListener(new PlaybackProgressListener());
		surfaceView.setOnPlayFinishListener(new PlayFinishListener());
		seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener());
		playButton.setOnClickListener(new PlayPauseClickListener());
		resolutionSelectView.setDefaultResolution(resolution);
		resolutionSelectView.setOnSelectListener(new ResolutionSelectListener());
		findViewById(R.id.failed_tv).setOnClickListener(new EncodingFailedClickListener());
		findViewById(R.id.select_total_time_ll).setOnClickListener(new TotalTimeClickListener());
		findViewById(R.id.select_music_ll).setOnClickListener(new SelectMusicClickListener());
		recordButton.setOnClickListener(new RecordClickListener());
		findViewById(R.id.cancel_tv).setOnClickListener(new CancelClickListener());
	}


	/**
	 * Lays the slide thumbnails out horizontally and makes them draggable through an
	 * ItemTouchHelper. Child clicks handle deletion, and the drag listener restarts the preview
	 * after a reorder.
	 */
	private void setupPreviewList() {
		picAdapter = new SlidePreviewPicAdatper(slideSources);
		dragHelper = new ItemTouchHelper(new ItemDragAndSwipeCallback(picAdapter));
		dragHelper.attachToRecyclerView(previewPicList);
		picAdapter.enableDragItem(dragHelper);
		picAdapter.setOnItemChildClickListener(new PreviewItemClickListener());
		picAdapter.setOnItemDragListener(new PreviewDragListener());

		previewPicList.setLayoutManager(new SafeLinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
		previewPicList.addItemDecoration(new SlidePicItemDecoration());
		previewPicList.setAdapter(picAdapter);
	}


	/**
	 * Shows the LOADING layout before starting the loader, whose callbacks fill the list and later
	 * switch to PREVIEW.
	 */
	private void loadData() {
		setStatus(mStatus); //显示加载中
		dataLoader = new SlideDataLoader(sourcePaths);
		dataLoader.setLoadCallback(new SlideLoadCallback());
		dataLoader.start();
	}


	/**
	 * Consumes every touch while the reward popup is showing, so nothing behind it can be tapped.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(rewardPopup!=null && rewardPopup.isShowing()){
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Every user exit goes through this override. Outside ENCODING it asks for confirmation and
	 * only then calls super.finish(). During ENCODING it only tells the user to cancel first. Code
	 * paths that must leave without asking call super.finish() directly.
	 */
	@Override
	public void finish() {
		if (mStatus != SlideStatus.ENCODING) {
			confirmDialog = new DDAlertDialog.Builder(mActivity)
					.setTitle("确定要退出么？")
					.setStyle(1)
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", dialog -> {
						UmengEvent.logSlideExit(mFrom, hasRecorded? "已录制":"未录制");
						SlidePreviewActivity.super.finish();
						dialog.dismiss();
					})
					.show();
		} else {
			encodingDialog = new DDAlertDialog.Builder(mActivity)
					.setPositiveTextColor(Color.rgb(67, 206, 77))
					.setNegativeTextColor(Color.rgb(67, 206, 77))
					.setStyle(2)
					.setTitle("请先取消视频制作")
					.setPositiveButton("确定", null)
					.show();
		}
	}


	/**
	 * Closes any open confirmation first, so only one is kept in confirmDialog. Confirming cancels
	 * the record service, and the screen returns to PREVIEW when the cancel broadcast arrives.
	 */
	private void showCancelRecordDialog() {
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}

		confirmDialog = new DDAlertDialog.Builder(mActivity)
				.setTitle("确定取消制作么？")
				.setPositiveTextColor(Color.rgb(67, 206, 77))
				.setNegativeTextColor(Color.rgb(67, 206, 77))
				.setStyle(1)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", dialog -> {
					UmengEvent.logSlideAction("取消录制");
					SlideRecordVideoService.Ins.cancel();
					dialog.dismiss();
				}).show();
	}


	/**
	 * Handles the music picker result. A path whose file does not exist logs a failure and shows a
	 * toast. Picking the music already in use is ignored. Otherwise the new music replaces the
	 * old, recordDone is cleared, and while previewing the slideshow is rewound to 0 and played
	 * with the new track.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == MUSIC_REQUEST_CODE && resultCode == RESULT_OK) {
			final String path = data.getStringExtra("key_music_path");
			final String name = data.getStringExtra("key_music_name");
			final String url = data.getStringExtra("key_music_url");
			final String id = data.getStringExtra("key_music_id");
			if (!FileUtil.isFileExists(path)) {
				UmengEvent.logSlideStatus("select_music_failed");
				ToastUtil.showShort("选择配乐失败");
			} else {
				if (musicId != null && musicId.equals(id)) {
					return ;
				}

				musicPath = path;
				musicUrl = url;
				musicId = id;
				recordDone = false;

				if(selectMusicText != null){
					selectMusicText.setText(name);
				}

				if (mStatus == SlideStatus.PREVIEW) {
					if (surfaceView != null) {
						surfaceView.setTime(0);
					}
					play();
				}
			}
		}
	}

	/**
	 * Nulls the views first, so late loader, broadcast or timer callbacks return at their null
	 * checks. It then stops and unbinds the music service, unregisters the receiver from the same
	 * application-context manager used to register it, and drops any pending hide task, open
	 * dialogs and popups. It finally cancels the loader and clears its callback.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		surfaceView = null;
		seekBar = null;
		playButton = null;
		totalTimeText = null;
		progressText = null;
		loadingProgressText = null;
		previewPicList = null;
		selectTotalTimeText = null;
		if (musicBinder != null) {
			musicBinder.pause();
			musicBinder.stop();
		}
		if (null != musicConnection) {
			unbindService(musicConnection);
			musicConnection = null;
			Intent musicIntent = new Intent(SlidePreviewActivity.this, MusicPlayService.class);
			stopService(musicIntent);
		}
		musicBinder = null;

		if (encodeReceiver != null) {
			LocalBroadcastManager.getInstance(CommonUtils.getAppContext()).unregisterReceiver(encodeReceiver);
			encodeReceiver = null;
		}

		CommonUtils.removeCallbacks(hideControlsTask);
		hideControlsTask = null;

		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
		if (pendingDialog != null && pendingDialog.isShowing()) {
			pendingDialog.dismiss();
			pendingDialog = null;
		}
		if (finishPopup != null) {
			finishPopup.dismiss();
		}
		dismissRewardPopup();

		sourcePaths = null;
		slideSources = null;
		animationController = null;
		picAdapter = null;
		dragHelper = null;
		if(dataLoader != null) {
			dataLoader.cancel();
			dataLoader.setLoadCallback(null);
			dataLoader = null;
		}
	}

	/**
	 * Logs every back press. The press is swallowed only while the reward popup is showing;
	 * otherwise the default handling leads to the overridden finish().
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UmengEvent.logSlideAction("back键退出页面");
			if (rewardPopup != null && rewardPopup.isShowing()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Remembers whether the preview was running, so onResume can restart it, and pauses both the
	 * slides and the music.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		wasRunning = surfaceView != null && surfaceView.isRunning();
		isResumed = false;
		if(wasRunning) {
			pause();
		}

	}

	/**
	 * Restarts playback only when it was running at pause, the screen is in PREVIEW, and the
	 * surface is not already running.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		isResumed = true;
		if (mStatus == SlideStatus.PREVIEW && wasRunning && surfaceView != null && !surfaceView.isRunning()) {
			play();
		}
	}

	//播放控制
	private void play() {
		// Starts the slides, then the music at musicPath. The selected play button means playing,
		// and the controls are set to hide after the delay.
		if (surfaceView != null) {
			surfaceView.start();
		}
		if (musicBinder != null) {
			musicBinder.play(musicPath);
		}
		if (playButton != null) {
			playButton.setSelected(true);
		}
		scheduleHideControls(RECORD_HIDE_DELAY_MS);
	}


	/**
	 * Mirror of play(). The deselected button makes showControls leave the controls visible with
	 * no hide scheduled.
	 */
	private void pause() {
		if (surfaceView != null) {
			surfaceView.pause();
		}
		if (musicBinder != null) {
			musicBinder.pause();
		}
		if (playButton != null) {
			playButton.setSelected(false);
		}
		showControls();
	}

	/**
	 * Rewinds the slides and the music to 0 and keeps the current play state: playback resumes if
	 * it was running, otherwise one frame is drawn at time 0. Used after every change to slide
	 * order, count or timing.
	 */
	private void restart() {
		if (surfaceView != null && animationController != null) {
			boolean wasRunning = surfaceView.isRunning();
			surfaceView.pause();
			// The controller cache is cleared only when it reports cache state 0.
			if(animationController.getCacheState() == 0) {
				animationController.clearCache();
			}
			surfaceView.setTime(0);
			if (musicBinder != null) {
				musicBinder.seekTo(0);
			}
			if (wasRunning) {
				surfaceView.start();
			} else {
				surfaceView.drawFrame();
			}
		}
	}

	/**
	 * Cancels any pending hide and shows the play button. A new hide is scheduled only while
	 * playing, so a paused preview keeps its controls.
	 */
	private void showControls() {
		CommonUtils.removeCallbacks(hideControlsTask);
		if (playButton != null && playButton.getVisibility() != View.VISIBLE) {
			playButton.setVisibility(View.VISIBLE);
			if (playButton.isSelected()) {
				scheduleHideControls(RECORD_HIDE_DELAY_MS);
			}
		}
	}

	private void hideControlsNow() {
		scheduleHideControls(0);
	}

	/**
	 * Hides the play button only while playing. A delay of 0 or less hides it now; otherwise one
	 * shared Runnable is posted, after removing any earlier post so only one hide is pending. For
	 * example, play() posts a hide at 2000 ms, and a tap at 1500 ms calls hideControlsNow, which
	 * removes that post and hides at once.
	 */
	private void scheduleHideControls(final long delay) {
		CommonUtils.removeCallbacks(hideControlsTask);
		if (playButton != null && playButton.getVisibility() != View.GONE) {
			if (playButton.isSelected()) {
				if (delay <= 0) {
					playButton.setVisibility(View.GONE);
				} else {
					if (hideControlsTask == null) {
						hideControlsTask = () -> {
							if (playButton != null) {
								playButton.setVisibility(View.GONE);
							}
						};
					}
					CommonUtils.postDelayed(hideControlsTask, delay);
				}
			}
		}
	}

	/**
	 * Describes the finished output file for the upload screen. It has an empty name and the first
	 * slide's thumbnail, and its size is read from disk and cast to int. The date is formatted
	 * from the current time, and the duration is the controller's total time.
	 */
	final VideoData buildVideoData() {
		VideoData data = new VideoData();
		// The data id is derived from outputPath, which is set only by startEncoding, so this must
		// run after a recording.
		data.setDataid(CacheUtil.getDataId(outputPath));
		data.setName("");
		// 视频缩略图使用第一张幻灯片的缩略图
		if(slideSources!=null && slideSources.size()>0 && slideSources.get(0)!=null && slideSources.get(0).getThumbPath()!=null){
			data.thumb_url = slideSources.get(0).getThumbPath();
		}

		data.path = outputPath;
		data.url = outputPath;
		data.has_sound = true;
		data._id = 0;
		data.size_in_byte = (int) FileUtil.getFileSize(outputPath);
		CharSequence sf =DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date());
		data.upload_date = sf.toString();
		if (animationController != null) {
			data.duration = animationController.getAllTime();
		}
		return data;
	}



	/**
	 * Single place that shows and hides the layouts for each state. After onDestroy has nulled the
	 * views it returns early without changing mStatus.
	 */
	private void setStatus(SlideStatus status) {
		if (loadingLayout == null || surfaceView == null || seekBarLayout == null || encodingLayout == null || failedLayout == null || recordButton == null) {
			return;
		}
		mStatus = status;
		resolutionSelectView.setPreviewStatus(mStatus);
		switch (mStatus) {
			case LOADING:
				loadingLayout.setVisibility(View.VISIBLE);
				surfaceLayout.setVisibility(View.GONE);
				seekBarLayout.setVisibility(View.GONE);
				encodingLayout.setVisibility(View.GONE);
				failedLayout.setVisibility(View.GONE);
				// LOADING and PREVIEW reset the record button to its idle label. ENCODING and
				// FAILED leave it alone, because the encode receiver drives its progress state.
				recordButton.setState(0);
				recordButton.setCurrentText("开始制作");
				break;
			case PREVIEW:
				loadingLayout.setVisibility(View.GONE);
				surfaceLayout.setVisibility(View.VISIBLE);
				seekBarLayout.setVisibility(View.VISIBLE);
				encodingLayout.setVisibility(View.GONE);
				failedLayout.setVisibility(View.GONE);
				recordButton.setState(0);
				recordButton.setCurrentText("开始制作");
				break;
			case ENCODING:
				loadingLayout.setVisibility(View.GONE);
				surfaceLayout.setVisibility(View.GONE);
				seekBarLayout.setVisibility(View.GONE);
				encodingLayout.setVisibility(View.VISIBLE);
				failedLayout.setVisibility(View.GONE);
				break;
			case FAILED:
				loadingLayout.setVisibility(View.GONE);
				surfaceLayout.setVisibility(View.GONE);
				seekBarLayout.setVisibility(View.GONE);
				encodingLayout.setVisibility(View.GONE);
				failedLayout.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Total length is the slide count times the per-slide time in milliseconds. For example, 7
	 * slides at 2500 ms each give a maximum of 17500 on the seek bar and the label 0:17. It is
	 * called again after loading and after a deletion, because the count changes.
	 */
	private void setDuration(SlideDuration duration) {
		if (slideSources == null || seekBar == null || totalTimeText == null || selectTotalTimeText == null) {
			return;
		}
		this.duration = duration;

		int total = slideSources.size() * duration.getTime();
		if (seekBar.getMax() != duration.getTime()) {
			seekBar.setMax(total);
		}
		String timeStr = formatTime(total);
		totalTimeText.setText(timeStr);
		selectTotalTimeText.setText(timeStr);
	}

	/**
	 * Formats milliseconds as minutes and zero-padded seconds. For example, 125000 gives 125 s,
	 * which is 2 min and 5 s, shown as "2:05".
	 */
	private String formatTime(int millis) {
		return String.format(Locale.getDefault(), "%d:%02d", millis / 1000 / 60, millis / 1000 % 60);
	}


	//设置进度条
	private void updateProgress(int progress) {
		// Also drives the seek bar through setProgress; ProgressSeekBarListener ignores these
		// calls unless a drag is in progress.
		if (seekBar != null && progressText != null) {
			seekBar.setProgress(progress);
			progressText.setText(formatTime(progress));
		}
	}

	/**
	 * Registers the encode receiver once per screen and switches to ENCODING before the record
	 * service is started, so its broadcasts find the encoding layout ready. The output path is the
	 * user slide directory plus a name built from the source and music ids.
	 */
	final void startEncoding() {
		UmengEvent.logSlideAction("开始录制");
		StatisticsHelper.onEventValue(AppDepend.Ins.getContext(), "EVENT_SLIDE_RESOLUTION_SELECT", String.valueOf(resolution.getWidth()));
		if (encodeReceiver == null) {
			encodeReceiver = new EncodeStatusReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("action_encode_start");
			filter.addAction("action_encode_progress");
			filter.addAction("action_encode_finish");
			filter.addAction("action_encode_error");
			filter.addAction("action_encode_cancel");
			LocalBroadcastManager.getInstance(CommonUtils.getAppContext()).registerReceiver(encodeReceiver, filter);
		}

		setStatus(SlideStatus.ENCODING);
		String name = CommonUtils.buildSlideName(fromName, fromId, musicId);
		outputPath = USER_SLIDE_DIR + name;
		// Leaves preview mode and pauses playback, so the controller is handed to the recorder
		// stopped.
		animationController.setPreviewMode(false);
		if (surfaceView.isRunning()) {
			pause();
		}
		// Dragging stays disabled until the finish, cancel or failure handlers turn it back on, so
		// the slide order cannot change during recording.
		picAdapter.disableDragItem();
		String url = slideSources.get(0).getThumbPath();
		encodingAnimView.setImageResource(R.drawable.wallpaperdd_slide_encoding_anim);
		if (encodingAnimView.getDrawable() instanceof AnimationDrawable) {
			AnimationDrawable anim = (AnimationDrawable) encodingAnimView.getDrawable();
			anim.start();
		}
		// The first slide's thumbnail is passed along, and the width and height come from the
		// chosen resolution.
		SlideRecordVideoService.Ins.startRecord(CommonUtils.getAppContext(), animationController, musicPath, USER_SLIDE_DIR, name, url, resolution.getWidth(), resolution
				.getHeight(), slideSources);

	}

	/**
	 * Shows the reward popup instead of encoding only when the resolution needs a reward, none has
	 * been granted yet, and the ad for this id is enabled. The popup and its listener are created
	 * once and reused.
	 */
	private void startRecord() {
		if(resolution.needRewardAd() && !rewardUnlocked && WallpaperddRewardAd.isAdEnabled(1002)){
			if (surfaceView.isRunning()) {
				pause();
			}
			if (rewardPopup == null) {
				rewardPopup = new RewardLoadingPopupWindow(SlidePreviewActivity.this);
				rewardPopup.setRewardListener(new SlideRewardListener(this));
			}
			rewardPopup.show(SlidePreviewActivity.this);
		}else{
			startEncoding();
		}
	}

	/**
	 * The field is cleared only when the popup was showing; a hidden popup is kept for reuse by
	 * startRecord.
	 */
	final void dismissRewardPopup(){
		if (rewardPopup != null && rewardPopup.isShowing()) {
			rewardPopup.dismiss();
			rewardPopup = null;
		}
	}


	/**
	 * Builds the completion popup with four actions: upload, share, close and view. Viewing opens
	 * the user's made list and leaves through super.finish(), so no exit confirmation appears.
	 * Setting recordDone makes the next record tap ask before recording again.
	 */
	private void showRecordFinishPopup() {
		if(encodingDialog != null && encodingDialog.isShowing()){
			encodingDialog.dismiss();
		}
		View view = LayoutInflater.from(mActivity).inflate(R.layout.wallpaperdd_dialog_slide_record_finish, rootView, false);
		view.findViewById(R.id.upload_fl).setOnClickListener(v -> uploadVideo(finishPopup));
		view.findViewById(R.id.share_fl).setOnClickListener(v -> {
			UmengEvent.logSlideAction("录制完成-分享");
			WallpaperShareUtils.shareVideo(mActivity, outputPath, getResources().getString(R.string.wallpaperdd_text_share_video_message));
		});
		view.findViewById(R.id.close_iv).setOnClickListener(v -> {
			if (finishPopup != null) {
				finishPopup.dismiss();
			}
		});
		view.findViewById(R.id.look_fl).setOnClickListener(v -> {
			UmengEvent.logSlideAction("录制完成-查看");
			UserMadeActivity.start(mActivity);
			if (finishPopup != null) {
				finishPopup.dismiss();
			}
			super.finish();
		});
		finishPopup = new CenterPopupWindow.Builder(mActivity)
				.setContentView(view)
				.build();
		finishPopup.show();
		recordDone = true;
		hasRecorded = true;
	}


	/**
	 * Hides the finish popup, then uploads at once when logged in. Otherwise it shows the login
	 * popup and acts on its selected id when that popup is dismissed. Upload paths leave with
	 * super.finish() to skip the exit confirmation.
	 */
	private void uploadVideo(CenterPopupWindow finishPopup) {
		if (mActivity.getWindow() == null) return ;
		if (finishPopup != null && finishPopup.isShowing()) {
			finishPopup.dismiss();
		}
		StatisticsHelper.onEvent(mActivity, "UPLOAD_CLICK_UPLOAD");

		if (!WallpaperLoginUtils.getInstance().isLogin()) {
			StatisticsHelper.onEvent(mActivity, "UPLOAD_CLICK_UPLOAD_UNLOGIN");
			// 未登录，先去登录
			UserLoginPopup login = new UserLoginPopup(mActivity);
			login.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			// A login choice starts the matching social login. The no_login choice goes straight
			// to upload. Any other dismissal shows the finish popup again, unless the activity is
			// finishing or the popup is already visible.
			login.setOnDismissListener(() -> {
				switch (login.getSelectedId()) {
					case R.id.login_by_qq:
						loginWithMedia(finishPopup, ShareMedia.QQ);
						break;
					case R.id.login_by_wechat:
						loginWithMedia(finishPopup,ShareMedia.WEIXIN);
						break;
					case R.id.no_login:
						StatisticsHelper.onEvent(mActivity, "UPLOAD_CLICK_UPLOAD_LOGIN");
						UmengEvent.logSlideAction("录制完成-上传");
						UploadEntranceActivity.start(mActivity, buildVideoData(), true);
						super.finish();
						break;
					default:
						if (mActivity.isFinishing() || finishPopup == null || finishPopup.isShowing()) {
							return;
						}
						finishPopup.show();
				}
			});
		} else {
			StatisticsHelper.onEvent(mActivity, "UPLOAD_CLICK_UPLOAD_LOGIN");
			UmengEvent.logSlideAction("录制完成-上传");
			UploadEntranceActivity.start(mActivity, buildVideoData(), true);
			super.finish();
		}
	}

	/**
	 * Initialises the login helper with this activity and hands the finish popup to the listener
	 * along with the chosen login type.
	 */
	private void loginWithMedia(CenterPopupWindow finishPopup, ShareMedia loginType) {
		WallpaperLoginUtils.init(mActivity);
		WallpaperLoginUtils.getInstance().login(mActivity, loginType, new SlideLoginListener(this, finishPopup));
	}

	private void finishInBackground(DDAlertDialog dialog) {
		UmengEvent.logSlideAction("切换到后台");
		UmengEvent.logSlideExit(mFrom, "录制中");
		super.finish();
		dialog.dismiss();
	}

	/**
	 * Runs the loading stage: it disables dragging and starts the loading animation, adds each
	 * resolved slide to the adapter, and on finish switches to PREVIEW and binds the music
	 * service.
	 */
	private class SlideLoadCallback implements SlideDataLoader.LoadCallback {
		@Override
		public void onCancel() {

		}

		@Override
		public void onResolveStart(int count) {
			UmengEvent.logSlideStatus("data_resolve_start");
			loadingAnimView.setImageResource(R.drawable.wallpaperdd_slide_loading_anim);
			if (loadingAnimView.getDrawable() instanceof AnimationDrawable) {
				AnimationDrawable anim = (AnimationDrawable) loadingAnimView.getDrawable();
				anim.start();
			}
			picAdapter.disableDragItem();
			loadingProgressText.setText(String.format(Locale.getDefault(), "载入中...%d/%d", 0, count));
		}

		@Override
		public void onMusicPathReady(String musicPath) {
			SlidePreviewActivity.this.musicPath = musicPath;
		}

		/**
		 * Returns after onDestroy has nulled the progress text or the list, so late items are
		 * dropped.
		 */
		@Override
		public void onItemLoaded(SlideSourceData aData, int position, int count) {
			if (loadingProgressText == null || slideSources == null) {
				return;
			}
			loadingProgressText.setText(String.format(Locale.getDefault(), "载入中...%d/%d", count, position));
			if (picAdapter != null) {
				picAdapter.addData(aData);
			}
		}

		/**
		 * Recomputes the total for the final slide count before showing PREVIEW. Binding the music
		 * service is the last step, and playback itself starts in onServiceConnected.
		 */
		@Override
		public void onFinish() {
			UmengEvent.logSlideStatus("data_resolve_finish");
			if (picAdapter != null) {
				picAdapter.enableDragItem(dragHelper);
				picAdapter.notifyDataSetChanged();
			}
			setDuration(duration);
			setStatus(SlideStatus.PREVIEW);

			if (loadingAnimView != null && loadingAnimView.getDrawable() instanceof AnimationDrawable) {
				AnimationDrawable anim = (AnimationDrawable) loadingAnimView.getDrawable();
				anim.stop();
			}

			musicConnection = new MusicServiceConnection(); // 初始化musicConnection
			bindService(new Intent(mActivity, MusicPlayService.class), musicConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * Reacts to the record service's local broadcasts. Progress is read from the service's record
	 * data rather than from the intent. Finish and cancel return to PREVIEW and re-enable
	 * dragging, and an error switches to FAILED with a prompt.
	 */
	private class EncodeStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Returns once onDestroy has nulled the views, even if a broadcast is delivered late.
			if (intent == null || encodingProgressText == null || surfaceView == null || failedPromptText == null || recordButton == null) {
				return;
			}

			// Switches the record button into its progress state at 0, and the label mirrors the
			// encoding text.
			if ("action_encode_start".equals(intent.getAction())) {
				encodingProgressText.setText(String.format(Locale.getDefault(), "视频制作中...%.0f%%", 0 * 1f / surfaceView.getAllTime()));
				// 下载按钮触发
				recordButton.setState(1);
				recordButton.setProgress(0);
				recordButton.setCurrentText(encodingProgressText.getText().toString());
			} else if ("action_encode_progress".equalsIgnoreCase(intent.getAction())) {
				int progress = 0;
				SlideRecordVideoService.SlideRecordData recordData = SlideRecordVideoService.Ins.getRecordData();
				if (recordData != null) {
					progress = recordData.getProgress();
				}
				encodingProgressText.setText(String.format(Locale.getDefault(), "视频制作中...%.0f%%", progress * 1f));

				// 设置下载按钮进度条
				recordButton.setProgress(progress * 1f);
				recordButton.setCurrentText(encodingProgressText.getText().toString());
			} else if ("action_encode_finish".equalsIgnoreCase(intent.getAction())) {
				UmengEvent.logSlideAction("制作完成");
				if (slideSources != null && animationController != null && resolution != null) {
					UmengEvent.logSlideMade(mFrom, slideSources.size(), animationController.getAllTime(), resolution.getDesc(), musicUrl);
				}
				if (animationController != null) {
					animationController.setPreviewMode(false);
				}
				setStatus(SlideStatus.PREVIEW);
				picAdapter.enableDragItem(dragHelper);
				showRecordFinishPopup();
			} else if ("action_encode_error".equalsIgnoreCase(intent.getAction())) {
				UmengEvent.logSlideStatus("encode_error");
				setStatus(SlideStatus.FAILED);
				// Error code -101 gets its own prompt; any other code is shown inside the failure
				// message.
				int errCode = intent.getIntExtra("key_encode_error_code", 0);
				UmengEvent.logEncodeError(errCode);
				if (errCode == -101) {
					failedPromptText.setText("正在制作其他视频");
				} else {
					failedPromptText.setText(String.format(Locale.getDefault(), "制作失败（%d）", errCode));
				}
			} else if ("action_encode_cancel".equalsIgnoreCase(intent.getAction())) {
				UmengEvent.logSlideStatus("encode_cancel");
				ToastUtil.showShort("已取消制作");
				if (animationController != null) {
					animationController.setPreviewMode(false);
				}
				setStatus(SlideStatus.PREVIEW);
				picAdapter.enableDragItem(dragHelper);
			}
		}
	}

	/**
	 * The service is bound only after loading finishes. On connect it installs the completion and
	 * error listeners and marks playback as wanted. It plays right away if the screen is resumed;
	 * otherwise onResume starts it later.
	 */
	private class MusicServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service instanceof MusicPlayService.MusicControlBinder) {
				UmengEvent.logSlideStatus("music_service_connected");
				musicBinder = (MusicPlayService.MusicControlBinder) service;
				musicBinder.setOnCompletionListener(new MusicCompletionListener());
				musicBinder.setOnErrorListener(new MusicErrorListener());
				wasRunning = true;
				if (isResumed) {
					play();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			UmengEvent.logSlideStatus("music_service_disconnected");
		}
	}

	/**
	 * When a track ends it is started again with looping on, so the music repeats for as long as
	 * the slides run.
	 */
	private class MusicCompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.start();
			mp.setLooping(true);
		}
	}

	/**
	 * Shows a toast, forgets the current music so recording runs without it, and pauses the
	 * preview. Returning true marks the error as handled.
	 */
	private class MusicErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (surfaceView != null && musicBinder != null) {
				UmengEvent.logSlideStatus("music_error");
				ToastUtil.showLong("播放错误，请更换配乐");
				musicPath = null;
				musicId = null;
				musicUrl = null;
				pause();
			}
			return true;
		}
	}

	/**
	 * Checks in order: ignored while encoding, refused while loading or failed, and refused with
	 * no slides or no controller. After that, a finished recording asks to re-record, then missing
	 * music asks to record without it; both confirmations lead to startRecord.
	 */
	private class RecordClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			if (mStatus == SlideStatus.ENCODING) {
				return ;
			}

			if (mStatus == SlideStatus.LOADING) {
				ToastUtil.showShort("图片加载中...");
				return ;
			}

			if (mStatus == SlideStatus.FAILED) {
				ToastUtil.showShort("制作失败...");
				return ;
			}
			if (slideSources == null || slideSources.size() == 0 || slideSources.get(0) == null) {
				ToastUtil.showShort("没有图片无法制作");
				return;
			}
			if (animationController == null) {
				ToastUtil.showShort("制作失败，重新进入页面试一试吧");
				return;
			}
			if (musicPath == null) {
				ToastUtil.showShort("请选择配乐");
			}
			// recordDone is checked before missing music, so a re-record prompt replaces the
			// no-music prompt.
			if (recordDone) {
				new DDAlertDialog.Builder(mActivity)
						.setTitle("您已经制作过该视频，确定要重新录制吗？")
						.setPositiveButton("确定", dialog -> {
							startRecord();
							dialog.dismiss();
						})
						.setNegativeButton("取消", null)
						.show();
			} else if (musicId == null) {
				new DDAlertDialog.Builder(mActivity)
						.setTitle("您还没有选择配乐，确定制作吗？")
						.setPositiveButton("确定", dialog -> {
							startRecord();
							dialog.dismiss();
						})
						.setNegativeButton("取消", null)
						.show();
			} else {
				startRecord();
			}
		}
	}

	private class CancelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showCancelRecordDialog();
		}
	}

	/**
	 * The retry tap on the failure layout cancels the record service, leaves preview mode, returns
	 * to PREVIEW and re-enables dragging.
	 */
	private class EncodingFailedClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			UmengEvent.logSlideStatus("encoding_failed_click");
			SlideRecordVideoService.Ins.cancel();
			if (animationController != null) {
				animationController.setPreviewMode(false);
			}
			setStatus(SlideStatus.PREVIEW);
			if (picAdapter != null) {
				picAdapter.enableDragItem(dragHelper);
			}
		}
	}

	/**
	 * At the end of the slideshow, playback pauses and the music rewinds; the slide position is
	 * not reset here.
	 */
	private class PlayFinishListener implements SlideSurfaceView.OnPlayFinishListener {
		@Override
		public void onPlayFinished() {
			pause();
			if (musicBinder != null) {
				musicBinder.seekTo(0);
			}
		}
	}

	private class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			UmengEvent.logSlideAction("标题退出页面");
			finish();
		}
	}

	/**
	 * Tapping the preview toggles the play button: it hides at once if visible, otherwise it
	 * shows. Both calls keep a paused preview's controls on screen.
	 */
	private class PreviewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(playButton == null){
				return;
			}
			if (playButton.getVisibility() == View.VISIBLE) {
				hideControlsNow();
			} else {
				showControls();
			}
		}
	}

	private class PlaybackProgressListener implements SlideSurfaceView.OnProgressChangedListener {
		@Override
		public void onPlaybackProgress(int progress) {
			updateProgress(progress);
		}
	}

	private class PlayPauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (surfaceView != null) {
				if (surfaceView.isRunning()) {
					pause();
				} else {
					play();
				}
			}
		}
	}

	/**
	 * Seeks the slides and the music while the user drags the thumb, pausing during the drag and
	 * restoring the play state at release.
	 */
	private class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Guards onProgressChanged, so progress set by updateProgress during playback never seeks.
		 */
		private boolean isSeeking = false;
		private boolean wasPlayingBeforeSeek = false;
		private Runnable seekResumeTask;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (!isSeeking) {
				return;
			}
			// The redraw task is created once and reposted on each move.
			if (seekResumeTask == null) {
				seekResumeTask = () -> {
					if (surfaceView != null) {
						surfaceView.drawFrame();
					}
				};
			}
			// Removing and reposting the task means a frame is drawn only 100 ms after the last
			// movement, not on every step of a drag.
			CommonUtils.removeCallbacks(seekResumeTask);
			surfaceView.setTime(progress);
			if (musicBinder != null) {
				// The music position wraps around the track length. For example, slide time 70000
				// ms with a 30000 ms track seeks the music to 10000.
				musicBinder.seekTo(progress % musicBinder.getDuration());
			}
			CommonUtils.postDelayed(seekResumeTask, 100); //支持drag式seek
		}

		/**
		 * Shows the pressed thumb, records isPaused() into wasPlayingBeforeSeek, and pauses
		 * playback.
		 */
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			seekBar.setThumb(getResources().getDrawable(R.drawable.wallpaperdd_slide_preview_thumb_pressed));
			seekBar.setThumbOffset(12);
			isSeeking = true;
			wasPlayingBeforeSeek = surfaceView.isPaused();
			pause();
		}

		/**
		 * Applies the final position to both the slides and the music. Playback restarts when the
		 * recorded flag is false; otherwise only one frame is drawn at the new time.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			seekBar.setThumb(getResources().getDrawable(R.drawable.wallpaperdd_slide_preview_thumb_normal));
			seekBar.setThumbOffset(0);
			isSeeking = false;
			CommonUtils.removeCallbacks(seekResumeTask);
			surfaceView.setTime(seekBar.getProgress());
			if (musicBinder != null) {
				musicBinder.seekTo(seekBar.getProgress() % musicBinder.getDuration());
			}
			if (!wasPlayingBeforeSeek) {
				play();
			} else {
				surfaceView.drawFrame();
			}

		}
	}

	private class ResolutionClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (mStatus == SlideStatus.ENCODING) {
				ToastUtil.showShort("正在制作，无法更换分辨率");
				return;
			}

			if (mActivity == null || resolution == null) {
				return;
			}
			ArrayList<String> list = new ArrayList<>(EResolution.values().length);
			for (EResolution resolution : EResolution.values()) {
				list.add(resolution.getDesc());
			}
			new ItemSelectPopupWindow.Builder(mActivity)
					.setList(list)
					.setAnchor(v)
					.setSelectedPosition(resolution.ordinal())
					.setOnItemSelectedListener((popupWindow, index, text) -> {
						EResolution selected = EResolution.values()[index];
						if (selected == resolution) {
							popupWindow.dismiss();
							return;
						}

						recordDone = false;
						applyResolution(selected);
						popupWindow.dismiss();
					})
					.show();
		}
	}

	/**
	 * Blocked during encoding; otherwise opens the music picker, whose result comes back to
	 * onActivityResult with MUSIC_REQUEST_CODE.
	 */
	private class SelectMusicClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mStatus == SlideStatus.ENCODING) {
				ToastUtil.showShort("正在制作，无法更换配乐");
				return;
			}
			UmengEvent.logSlideAction("配乐");
			SlideSelectMusicActivity.startForResult(mActivity, SlidePreviewActivity.MUSIC_REQUEST_CODE);
		}
	}

	/**
	 * Lists the total length each SlideDuration would give for the current slide count. Picking
	 * the current entry only closes the popup. Any other pick clears recordDone, updates the
	 * totals, sets the new per-slide time on the controller and restarts from 0.
	 */
	private class TotalTimeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (mStatus == SlideStatus.ENCODING) {
				ToastUtil.showShort("正在制作，无法更换总时长");
				return;
			}
			if (mStatus == SlideStatus.LOADING) {
				ToastUtil.showShort("图片加载中，无法更换总时长");
				return;
			}
			if (mActivity == null || slideSources == null || duration == null || animationController == null) {
				return;
			}
			ArrayList<String> list = new ArrayList<>(SlideDuration.values().length);
			for (SlideDuration item : SlideDuration.values()) {
				list.add(formatTime(slideSources.size() * item.getTime()));
			}
			new ItemSelectPopupWindow.Builder(mActivity)
					.setList(list)
					.setAnchor(v)
					.setSelectedPosition(duration.ordinal())
					.setOnItemSelectedListener((popupWindow, index, text) -> {
						UmengEvent.logSlideAction("总时长");
						SlideDuration selectDuration = SlideDuration.values()[index];
						if (selectDuration == duration) {
							popupWindow.dismiss();
							return;
						}
						UmengEvent.logTotalTime(selectDuration.getTime());
						recordDone = false;
						// setSlideTime reads the duration field set here, so this call must come
						// first.
						setDuration(selectDuration);
						// 重置幻灯片状态
						animationController.setSlideTime(duration.getTime());
						restart();
						popupWindow.dismiss();
					})
					.show();
		}
	}


	private void applyResolution(EResolution resolution) {
	}

	/**
	 * Deletion works only in PREVIEW and must leave at least one slide. A delete removes the item
	 * through the adapter, recomputes the total for the smaller count and restarts the preview
	 * from 0.
	 */
	private class PreviewItemClickListener implements BaseQuickAdapter.OnItemChildClickListener{
		@Override
		public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
			if (mStatus != SlideStatus.PREVIEW) {
				return;
			}
			if (view.getId() == R.id.delete_iv && picAdapter != null && slideSources != null) {
				if (slideSources.size() == 1) {
					ToastUtil.showShort("至少需要保留一张图片哦");
					return;
				}
				recordDone = false;
				UmengEvent.logSlideAction("删除图片");

				picAdapter.remove(position);
				setDuration(duration);
				restart();
			}
		}
	}

	/**
	 * Restarts the preview only when a drag actually moved an item, and it clears recordDone in
	 * that case. A press and release with no move leaves playback alone.
	 */
	private class PreviewDragListener implements OnItemDragListener{
		private boolean hasMoved=false;
		@Override
		public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
			hasMoved = false;
		}

		@Override
		public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
			hasMoved = true;
		}

		@Override
		public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
			if(!hasMoved){
				return ;
			}
			recordDone = false;
			restart();
		}
	}

	//选择录制分辨率
	private class ResolutionSelectListener implements ResolutionSelectView.OnSelectListener {
		/**
		 * Stores the chosen resolution, clears recordDone and saves the ordinal, which
		 * initFromIntent reads back on the next launch.
		 */
		@Override
		public void onSelect(EResolution resolution) {
			SlidePreviewActivity.this.resolution = resolution;
			recordDone = false;
			if (SlidePreviewActivity.this.resolution != null) {
				SPUtil.putInt(mActivity, PREF_RESOLUTION_LAST, SlidePreviewActivity.this.resolution.ordinal());
			}
		}
	}

}
