/*
 * Previews and exports an edited local video: a MediaPlayer renders into a filtered video layer on
 * a DrawPadView, tab fragments for music, stickers and filters call back into the activity, and
 * saving records a new file with a VideoEditTask. On each resume preparePlayer builds a player,
 * onPrepared calls setupDrawPad, and that posts setupPlayer 300 ms later, so the layer and surface
 * exist only after this chain. onPause releases the player and stops the pad, so the filter and
 * music choice are kept in fields and reapplied. Saving runs a permission request, the resolution
 * popup, an optional reward ad, then startRecord.
 */
package com.soldaren.template.ui.aetemp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.box.ViewLayer;
import com.lansosdk.videoeditor.DrawPadView;
import com.lansosdk.videoeditor.FilterLibrary;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.engine.MusicPlayService;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.permission.PermissionDeniedDialog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.TabFragmentData;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.RewardLoadingPopupWindow;
import com.soldaren.common.utils.DensityUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.PermissionUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.template.App;
import com.soldaren.template.R;
import com.soldaren.template.UmengEvent;
import com.soldaren.template.model.StickerDetailInfo;
import com.yanzhenjie.permission.Action;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@StatisticsPage("视频编辑页面")
public class VideoEditActivity extends BaseActivity implements VideoEditFilterFragment.IAETempFilter, VideoEditMusicFragment.IAETempMusic, VideoEditStickerFragment.IVideoEditSticker {
	/**
	 * Tab ids double as TabLayout positions: tabs are added in list order music, sticker, filter,
	 * and onTabSelected passes the position straight to changeTab, so these values must stay 0, 1,
	 * 2 in that order.
	 */
	public static final int FRAGMENT_FILTER = 2;
	public static final int FRAGMENT_MUSIC = 0;
	public static final int FRAGMENT_STICKER = 1;
	private static final String TAG = "VideoEditActivity";
	/**
	 * Intent keys written by start and startForResult and read back in initData.
	 */
	private static final String KEY_LIST_ID = "key_list_id";
	private static final String KEY_VIDEO_ID = "key_video_id";
	private static final String KEY_VIDEO_PATH = "key_video_path";
	private static final String KEY_RECORD_NAME = "key_record_name";
	private static final int DEFAULT_ID = 2;

	private List<TabFragmentData> tabDataList;

	/**
	 * -1 means no tab is shown yet, so the first changeTab has nothing to hide.
	 */
	private int currentTab = -1;

	private int videoWidth;
	private int videoHeight;
	/**
	 * Duration in milliseconds from the player; it becomes the seek bar maximum.
	 */
	private int videoDuration;
	/**
	 * Set in initData and passed unchanged through showResolutionDialog to startRecord as the
	 * record rate.
	 */
	private int frameRate;

	private AETempProgressDialog progressDialog;
	private SelectTextPopupWindow textPopup;
	private SelectResolutionPopupWindow resolutionPopup;

	/**
	 * Package-private so ResolutionSelectListener can create it once and reuse it across picks.
	 */
	RewardLoadingPopupWindow rewardPopup;


	DrawPadView drawPadView;
	EditPlaySeekView playSeekView;
	private WPViewLayerRelativeLayout viewLayerLayout;
	private StickerView stickerView;

	/**
	 * Becomes true when a recording completes; after that setupPlayer seeks to the first frame
	 * instead of starting playback.
	 */
	private boolean videoEdited;

	private int listId;
	private int videoId;
	private String videoPath;
	private String recordName;

	private VideoFrameHelper frameHelper;
	private MediaPlayer mediaPlayer = null;

	private VideoLayer videoLayer = null;
	private ViewLayer viewLayer = null;

    private FilterLibrary.FilterType filterType = null;
    
	/**
	 * Guards every call on musicBinder, which is set in onServiceConnected and released and
	 * cleared in onDestroy.
	 */
	private final Object musicLock = new Object();
	private MusicPlayService.MusicControlBinder musicBinder = null;
	private ServiceConnection musicConnection = null;
	/**
	 * Together with musicEnabled this gives three audio states: enabled with null path plays the
	 * original track, enabled with a path plays that music over a muted video, and disabled
	 * silences both.
	 */
	private String musicPath = null;
	private boolean musicEnabled = true;

	// 播放器就绪后置为true
	private boolean pendingPlay = false;
	// 音乐服务连接上后置为true
	private boolean musicServiceBound = false;

	/**
	 * While true, ad-gated resolutions record without showing another ad for the life of this
	 * activity.
	 */
	boolean rewardShown = false;

	/**
	 * Hides the current tab's fragment and shows the requested one, adding it on first use under a
	 * tag equal to its id. initData uses that tag to find the fragment again after the activity is
	 * recreated. An id with no matching entry leaves everything unchanged.
	 */
	private void changeTab(int tab) {
		// 防止重复选择
		if (currentTab == tab) {
			return;
		}

		Fragment selectedFragment = null;
		Fragment unselectedFragment = null;
		for (final TabFragmentData data : tabDataList) {
			if (data.getId() == tab) {
				selectedFragment = data.getInstance();
			}

			if (data.getId() == currentTab) {
				unselectedFragment = data.getInstance();
			}
		}

		if (selectedFragment == null) {
			return;
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (unselectedFragment != null) {
			ft.hide(unselectedFragment);
		}
		if (!selectedFragment.isAdded()) {
			ft.add(R.id.container_fl, selectedFragment, String.valueOf(tab));
		} else {
			ft.show(selectedFragment);
		}
		ft.commitAllowingStateLoss();

		// Updated only after the commit, so an unknown id keeps the previous tab recorded as
		// current.
		currentTab = tab;
	}

	@SuppressLint("CheckResult")
	private void requestSave() {
		if (mediaPlayer == null) {
			ToastUtil.showShort("保存失败");
			return;
		}
		Action<List<String>> granted = permissions -> {
			// 如果没有目录，则创建目录
			if (!FileUtil.fileExists(App.getConfig().config().getVideoEditRecordDir())) {
				App.getConfig().config().checkStorageDir();
			}

			if (mediaPlayer == null) {
				// 播放器为空时延迟后再检查一次
				new Handler(Looper.getMainLooper()).postDelayed(() -> {
					if (mediaPlayer != null) {
						showResolutionDialog(videoWidth, videoHeight, frameRate);
					}
				}, 500);
			} else {
				showResolutionDialog(videoWidth, videoHeight, frameRate);
			}
		};

		PermissionUtil.requestStoragePermission(mActivity,
				PermissionDialog.ACTION_MESSAGE_SAVE_TO_PHOTOS,
				new PermissionUtil.PermissionListener() {
					@Override
					public void onDenied(List<String> permissions, boolean always) {
						if (always) {
							new PermissionDeniedDialog.Builder(mActivity)
									.permission(1)
									.show();
						}
					}

					@Override
					public void onGranted(List<String> permissions, boolean always) {
						// The granted lambda ignores its argument, so null is passed.
						granted.onAction(null);
					}
				});
	}

	/**
	 * Starts the draw pad, adds a video layer of the video's size and points the player's surface
	 * at the layer's texture, so frames pass through the layer's filter. It returns early without
	 * a player, a started pad or a layer. Afterwards it reapplies the view layer, filter and music
	 * choice kept in fields.
	 */
	private void setupPlayer() {
		if (mediaPlayer == null) {
			return;
		}

		if (drawPadView == null || !drawPadView.startDrawPad()) {
			return;
		}

		videoLayer = drawPadView.addVideoLayer(videoWidth, videoHeight, null);

		if (videoLayer == null) {
			return;
		}

		mediaPlayer.setSurface(new Surface(videoLayer.getVideoTexture()));

		if (playSeekView != null) {
			playSeekView.setMax(videoDuration);
			// 贴纸最小设置2s
			playSeekView.setStickerMinValue(2000f);

			// Autoplay needs the music service bound, no finished recording and no progress
			// dialog; otherwise it seeks to 1 ms to show a frame without playing. If the service
			// binds later, pendingPlay lets onServiceConnected start playback.
			pendingPlay = true;
			if (musicServiceBound && !videoEdited) {
				if (progressDialog == null || !progressDialog.isShow()) {
					playSeekView.changePlayStatus(true);
				} else {
					mediaPlayer.seekTo(1);
				}
			} else {
				mediaPlayer.seekTo(1);
			}
		}

		attachViewLayer();

		switchFilterTo(filterType);

		if (!musicEnabled) {
			musicSilence();
		} else if (musicPath != null) {
			switchMusicToPath(musicPath);
		}
	}

	/**
	 * Builds a fresh player on every resume and prepares it asynchronously. An IOException from
	 * setDataSource and any exception from prepareAsync are only printed, and then onPrepared
	 * never runs, so the draw pad is never set up.
	 */
	private void preparePlayer() {
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(videoPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The prepared callback captures the real size and duration before setupDrawPad, and
		// setupPlayer and calcScale depend on them.
		mediaPlayer.setOnPreparedListener(mp -> {
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			videoDuration = mediaPlayer.getDuration();
			setupDrawPad(videoWidth, videoHeight);
		});

		// At the end of the video, music rewinds to its start and the play control switches to
		// stopped.
		mediaPlayer.setOnCompletionListener(mp -> {
			if (musicBinder != null) {
				musicBinder.seekTo(0);
			}
			if (playSeekView != null) {
				playSeekView.changePlayStatus(false);
			}
		});

		// Returning false from the error listener makes MediaPlayer also call the completion
		// listener, so an error resets the play control the same way.
		mediaPlayer.setOnErrorListener((mp, what, extra) -> false);

		try {
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both launchers put the same four extras that initData reads; the path must name an existing
	 * file or the activity finishes at once.
	 */
	public static void start(final Context context, int listId, int videoId, String videoPath, String recordName) {
		Intent intent = new Intent(context, VideoEditActivity.class);
		intent.putExtra(KEY_LIST_ID, listId);
		intent.putExtra(KEY_VIDEO_ID, videoId);
		intent.putExtra(KEY_VIDEO_PATH, videoPath);
		intent.putExtra(KEY_RECORD_NAME, recordName);
		context.startActivity(intent);
	}

	public static void startForResult(final Activity activity, int requestCode, int listId, int videoId, String videoPath, String recordName) {
		Intent intent = new Intent(activity, VideoEditActivity.class);
		intent.putExtra(KEY_LIST_ID, listId);
		intent.putExtra(KEY_VIDEO_ID, videoId);
		intent.putExtra(KEY_VIDEO_PATH, videoPath);
		intent.putExtra(KEY_RECORD_NAME, recordName);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void addStick(int stickId, StickerDetailInfo detailInfo) {
		if (playSeekView == null || stickerView == null) {
			return;
		}
		if (stickerView.getCurrentSticker() == null
			&& stickerView.getStickerCount() + 1 > 15) {
			ToastUtil.showLong("您已经添加太多的贴纸了，放不下了哦");
			return;
		}
		playSeekView.changePlayStatus(false);
		stickerView.addSticker(stickId, detailInfo);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (progressDialog != null && progressDialog.isShow()) {
			return true;
		}
		if (rewardPopup != null && rewardPopup.isShowing()) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void musicSilence() {
		musicEnabled = false;
		musicPath = null;

		if (mediaPlayer != null) {
			// 静音原视频音轨
			mediaPlayer.setVolume(0, 0);
		}
		if (musicBinder != null) {
			synchronized (musicLock) {
				musicBinder.pauseMusic();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!AETempUtils.initSDK()) {
			ToastUtil.showShort("初始化失败");
			super.finish();
			return;
		}

		if (!initData()) {
			ToastUtil.showShort("获取数据失败");
			finish();
			return;
		}

		setContentView(R.layout.template_activity_ae_temp_edit);

		initViews();

		changeTab(FRAGMENT_MUSIC);

		frameHelper.loadThumbs();

		musicConnection = new MusicServiceConnection();
		bindService(new Intent(mActivity, MusicPlayService.class), musicConnection, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (frameHelper != null) {
			frameHelper.release();
			frameHelper = null;
		}

		if (musicBinder != null) {
			synchronized (musicLock) {
				musicBinder.releaseMusic();
				musicBinder = null;
			}
		}

		if (musicConnection != null) {
			unbindService(musicConnection);
			musicConnection = null;
			stopService(new Intent(this, MusicPlayService.class));
		}

		if (textPopup != null && textPopup.isShowing()) {
			textPopup.dismiss();
			textPopup = null;
		}

		if (resolutionPopup != null && resolutionPopup.isShowing()) {
			resolutionPopup.dismiss();
			resolutionPopup = null;
		}

		dismissRewardPopup();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (progressDialog != null && progressDialog.isShow()) {
				return true;
			}

			if (rewardPopup != null && rewardPopup.isShowing()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (playSeekView != null) {
			playSeekView.changePlayStatus(false);
		}

		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (drawPadView != null) {
			drawPadView.stopDrawPad();
		}

		if (textPopup != null && textPopup.isShowing()) {
			textPopup.dismiss();
			textPopup = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		preparePlayer();
	}
	
    @Override
    public void switchFilterTo(FilterLibrary.FilterType type) {
        filterType = type;
        if(videoLayer!=null){
        	videoLayer.switchFilterTo(FilterLibrary.getFilterObject(BaseApplicatoin.getContext(), filterType));
        }
    }
	
	//切换音乐到本地MP3文件
	@Override
	public void switchMusicToPath(String path) {
		musicEnabled = true;
		musicPath = path;

		if (mediaPlayer != null) {
			// 如果替换背景音乐，必须把轨道音乐给静音了
			mediaPlayer.setVolume(0, 0);
		}

		if (musicBinder == null || playSeekView == null || !playSeekView.isPlaying()) {
			// 不在播放状态中时只记录音乐路径
			return;
		}

		synchronized (musicLock) {
			if (playSeekView == null || !playSeekView.isPlaying()) {
				return;
			}

			musicBinder.playMusic(path);
		}
	}
	
	// 手动修改为界面原声
	@Override
	public void switchMusicToRaw() {
		musicEnabled = true;
		musicPath = null;

		if (mediaPlayer != null) {
			mediaPlayer.setVolume(1, 1);
		}

		if (musicBinder != null) {
			synchronized (musicLock) {
				musicBinder.pauseMusic();
			}
		}
	}

	/**
	 * 在画板运行后添加view图层，并绑定到贴纸所在的布局上
	 */
	private void attachViewLayer() {
		if (drawPadView != null && drawPadView.isRunning()) {
			viewLayer = drawPadView.addViewLayer();
			viewLayerLayout.bindViewLayer(viewLayer);
			viewLayerLayout.invalidate();
		}
	}

	/**
	 * Clearing the dialog also lifts the touch and back-key blocking that checks progressDialog.
	 */
	private void releaseProgressDialog() {
		if (progressDialog != null) {
			progressDialog.release();
			progressDialog = null;
		}
	}

	/**
	 * Returns false, making onCreate finish, when the video file is missing or the frame helper
	 * fails to prepare.
	 */
	private boolean initData() {
		listId = getIntent().getIntExtra(KEY_LIST_ID, -1);
		videoId = getIntent().getIntExtra(KEY_VIDEO_ID, 0);
		videoPath = getIntent().getStringExtra(KEY_VIDEO_PATH);
		recordName = getIntent().getStringExtra(KEY_RECORD_NAME);

		if (!FileUtil.fileExists(videoPath)) {
			return false;
		}

		frameHelper = new VideoFrameHelper(videoPath);

		boolean prepared = frameHelper.prepare();
		if (!prepared) {
			return false;
		}

		int frameHeight = (int) DensityUtil.dp2px(34);
		// Thumbnails are 34 dp high, with the width kept to the video's aspect in integer math.
		// For example, with 34 dp = 102 px a 1920x1080 video gives 1920 * 102 / 1080 = 181 px
		// wide.
		frameHelper.setFrameSize(frameHelper.getVideoWidth() * frameHeight / frameHelper.getVideoHeight(), frameHeight);
		frameHelper.setType(VideoFrameHelper.FRAME_TYPE_25);
		frameHelper.setOnProgressListener(new FrameProgressListener());
		frameHelper.setOnCompletedListener(new FrameCompletedListener());

		tabDataList = new ArrayList<>();
		// After the activity is recreated, a fragment already held by the manager is found by its
		// tag, wired back to this activity and hidden, so changeTab shows only one. Otherwise a
		// supplier creates the fragment when it is first needed.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(FRAGMENT_MUSIC));
		if (fragment instanceof VideoEditMusicFragment) {
			((VideoEditMusicFragment) fragment).setAETempMusic(this);
			getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
			tabDataList.add(new TabFragmentData(FRAGMENT_MUSIC, "音乐", fragment));
		} else {
			tabDataList.add(new TabFragmentData(FRAGMENT_MUSIC, "音乐", () -> VideoEditMusicFragment.newInstance(VideoEditActivity.this)));
		}

		fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(FRAGMENT_STICKER));
		if (fragment instanceof VideoEditStickerFragment) {
			((VideoEditStickerFragment) fragment).setVideoEditSticker(this);
			getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
			tabDataList.add(new TabFragmentData(FRAGMENT_STICKER, "贴纸", fragment));
		} else {
			tabDataList.add(new TabFragmentData(FRAGMENT_STICKER, "贴纸", () -> VideoEditStickerFragment.newInstance(VideoEditActivity.this)));
		}

		fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(FRAGMENT_FILTER));
		if (fragment instanceof VideoEditFilterFragment) {
			((VideoEditFilterFragment) fragment).setAETempFilter(this);
			getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
			tabDataList.add(new TabFragmentData(FRAGMENT_FILTER, "滤镜", fragment));
		} else {
			tabDataList.add(new TabFragmentData(FRAGMENT_FILTER, "滤镜", () -> VideoEditFilterFragment.newInstance(VideoEditActivity.this)));
		}

		frameRate = 3;

		return true;
	}

	/**
	 * Tabs are added in tabDataList order, which keeps tab positions equal to fragment ids.
	 */
	private void initViews() {
		drawPadView = findViewById(R.id.drawpad_view);
		playSeekView = findViewById(R.id.play_seek_view);
		TabLayout tabLayout = findViewById(R.id.effect_tab_view);
		viewLayerLayout = findViewById(R.id.view_layer_rl);
		stickerView = findViewById(R.id.stick_view);

		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		tabLayout.setTabTextColors(Color.argb(102, 255, 255, 255), Color.WHITE);
		tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.template_theme_color));

		for (final TabFragmentData data : tabDataList) {
			tabLayout.addTab(tabLayout.newTab().setText(data.getName()));
		}

		playSeekView.setThumbSize(frameHelper.getFrameWidth(), frameHelper.getFrameHeight());
		// Thumbnails are read straight from frameHelper. Indexes past the loaded frames fall back
		// to frame 0, and null is returned when no frame exists yet. size reports a fixed 25, and
		// add and clear do nothing.
		playSeekView.setThumbCache(new IBitmapCache() {
			@Override
			public Bitmap get(int index) {
				if (index < frameHelper.getFrameCount()) {
					return frameHelper.getFrame(index);
				} else if (frameHelper.getFrameCount() > 0) {
					// 范围外的值默认返回第0帧的图像
					return frameHelper.getFrame(0);
				}

				return null;
			}

			@Override
			public void add(Bitmap bitmap) {

			}

			@Override
			public int size() {
				return 25;
			}

			@Override
			public void clear() {

			}
		});

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				changeTab(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		findViewById(R.id.title_back_iv).setOnClickListener(v -> finish());

		findViewById(R.id.save_tv).setOnClickListener(v -> requestSave());

		playSeekView.setOnPlayStatusChangedListener(this::onPlayStatusChanged);

		playSeekView.setOnSeekListener(this::onSeek);

		playSeekView.setOnStickerSeekListener(this::onStickerSeek);

		stickerView.setOnStickerAddListener(stickerItem -> {
			if (playSeekView != null) {
				playSeekView.addSticker(stickerItem);
			}
		});

		stickerView.setOnStickerDeleteListener(stickerItem -> {
			if (playSeekView != null) {
				playSeekView.deleteSticker(stickerItem);
			}
		});

		// A helper tool shown while playing pauses playback; any other change just redraws the
		// seek bar. The change is then forwarded to each tab fragment that has been created and
		// implements the tool listener.
		stickerView.setOnStickerToolVisibleListener(stickerItem -> {
			if (playSeekView != null) {
				if (stickerItem != null && stickerItem.isDrawHelpTool() && playSeekView.isPlaying()) {
					playSeekView.changePlayStatus(false);
				} else {
					playSeekView.invalidate();
				}
			}

			if (tabDataList != null) {
				for (TabFragmentData data : tabDataList) {
					if (data.hasInstantiation()
							&& data.getInstance() instanceof StickerView.OnStickerToolChangedListener) {
						((StickerView.OnStickerToolChangedListener) data.getInstance()).onToolChanged(stickerItem);
					}
				}
			}
		});

		// Text editing opens only for stickers whose detail info has text.
		stickerView.setOnStickerTextClickListener(stickerItem -> {
			if (stickerItem != null
				&& stickerItem.getStickerDetailInfo() != null
				&& stickerItem.getStickerDetailInfo().hasText()) {
				editStickerText(stickerItem);
			}
		});
	}

	/**
	 * The popup is dismissed and cleared only when it is showing; a hidden instance is kept, so
	 * ResolutionSelectListener reuses it.
	 */
	final void dismissRewardPopup() {
		if (rewardPopup != null && rewardPopup.isShowing()) {
			rewardPopup.dismiss();
			rewardPopup = null;
		}
	}

	/**
	 * Any earlier dialog is released first, so only one progress dialog exists, starting at 0.
	 */
	private void showProgressDialog() {
		releaseProgressDialog();

		progressDialog = new AETempProgressDialog();
		progressDialog.show(mActivity);
		progressDialog.setProgress(0);
	}

	/**
	 * Each text change is written straight into the sticker item, up to 50 characters.
	 */
	private void editStickerText(StickerItem item) {
		textPopup = new SelectTextPopupWindow.Builder(mActivity)
				.setText(item.getText())
				.setMaxLength(50)
				.setOnTextChangedListener((window, text) -> item.setText(text))
				.build();
		textPopup.show();
	}

	/**
	 * Puts the pad in auto-refresh mode and pauses its recording so it only previews. While
	 * playback runs, each pad frame pushes the player position in ms to the seek bar and the
	 * stickers. setupPlayer is posted 300 ms later rather than called directly.
	 */
	private void setupDrawPad(int width, int height) {
		drawPadView.setUpdateMode(DrawPadUpdateMode.AUTO_FLUSH, 25);
		drawPadView.pauseDrawPadRecord();

		drawPadView.setOnDrawPadRunTimeListener((drawPad, presentationTimeUs) -> {
			if (playSeekView == null || mediaPlayer == null || stickerView == null || !playSeekView.isPlaying()) {
				return;
			}

			int pos = mediaPlayer.getCurrentPosition();
			playSeekView.seek(pos);
			stickerView.setProgress(pos);
		});

		drawPadView.setDrawPadSize(width, height, (padWidth, padHeight) -> {

		});

		VideoEditActivity activity = this;
		new Handler(Looper.getMainLooper()).postDelayed(() -> activity.setupPlayer(), 300);
	}

	/**
	 * The popup and its listener are built once, so the width, height and rate from the first call
	 * are reused on later saves. Nothing is shown while a recording is in progress.
	 */
	private void showResolutionDialog(int width, int height, int rate) {
		if (progressDialog != null && progressDialog.isShow()) {
			return;
		}

		if (resolutionPopup == null) {
			resolutionPopup = new SelectResolutionPopupWindow(this, EResolution.SUPER);
			resolutionPopup.setOnSelectListener(new ResolutionSelectListener(this, width, height, rate));
		}
		resolutionPopup.show(this);
	}


	/**
	 * Works out the output size, builds a unique file name, sets up a VideoEditTask with the
	 * current audio, filter and sticker state, and starts it behind the progress dialog.
	 */
	final void startRecord(int width, int height, int rate, EResolution resolution) {
		float scaleValue = calcScale(resolution);

		int recordWidth = resolution.getWidth();
		int recordHeight = resolution.getHeight();
		// With a known video size, the video is scaled to fit the chosen box. For example, a
		// 1280x720 choice and a 1920x1080 video give scale 720 / 1080 and a 1280x720 output.
		// Without a size, the resolution's own dimensions are used.
		if (scaleValue != -1) {
			recordWidth = (int) (videoWidth * scaleValue);
			recordHeight = (int) (videoHeight * scaleValue);
		}

		DDLog.d(TAG, "mVideoWidth = " + videoWidth + " mVideoHeight = " + videoHeight +
				" scaleValue = " + scaleValue);
		DDLog.d(TAG, "recordWidth = " + recordWidth + " recordHeight = " + recordHeight);

		App.getConfig().config().logAETempSave(videoId, listId).enqueue(null);
		String dstVideoPath;
		if (drawPadView != null) {
			playSeekView.changePlayStatus(false);
		}

		String recordDir = App.getConfig().config().getVideoEditRecordDir();

		// 生成文件名
		dstVideoPath = recordDir + recordName
				+ "_"
				+ DateFormatController.getInstance().formatFileDate(System.currentTimeMillis())
				+ ".mp4";

		// Name clashes add a counter to a freshly formatted timestamp, giving _1, _2 and so on
		// until no file exists.
		int i = 1;
		while (FileUtil.fileExists(dstVideoPath)) {
			dstVideoPath = recordDir + recordName
					+ "_"
					+ DateFormatController.getInstance().formatFileDate(System.currentTimeMillis())
					+ "_"
					+ i
					+ ".mp4";
			i++;
		}

		VideoEditTask task = new VideoEditTask(videoPath, dstVideoPath);

		task.setDestVideoSize(recordWidth, recordHeight, rate);

		// When enabled, musicPath is passed, which is null when the original sound is kept; when
		// disabled, null is passed and the volume is set to 0.
		if (musicEnabled) {
			task.setReplaceAudio(musicPath);
		} else {
			task.setReplaceAudio(null);
			task.setVolume(0.0f);
		}

		task.setVideoFilter(filterType);
		if (stickerView != null) {
			// The sticker view gets the record and source sizes and the rate before the task draws
			// stickers frame by frame.
			stickerView.resetRecord(recordWidth, recordHeight, videoWidth, videoHeight, rate);
		}

		// The pts is divided by 1000 before reaching the sticker view; for example, 2,500,000
		// becomes 2500.
		task.setStickerListener((canvas, pts) -> {
			if (stickerView != null) {
				stickerView.drawItemForRecord(canvas, (int) (pts / 1000f));
			}
		});
		task.setOnProgressListener(this::updateProgress);
		String finalVideoPath = dstVideoPath;
		// On success the result is reported and the dialog released. videoEdited becomes true, so
		// a later setupPlayer won't autoplay.
		task.setOnCompleteListener(() -> {
			App.getConfig().config().onVideoEditComplete(VideoEditActivity.this, listId, videoId,
					recordName, finalVideoPath, videoDuration, musicEnabled, videoWidth, videoHeight);
			releaseProgressDialog();
			videoEdited = true;

			UmengEvent.logVideoEditFinish(videoId);
		});
		task.setOnErrorListener((what, extra) -> {
			releaseProgressDialog();
			ToastUtil.showShort("录制失败");
			UmengEvent.logVideoEditError(videoId, what + " " + extra);
		});

		showProgressDialog();
		task.start();

		UmengEvent.logVideoEditStart(videoId);
	}

	/**
	 * Returns the factor that fits the video inside the resolution box while keeping its aspect,
	 * or -1 while the video size is unknown. If the box is relatively wider, height limits: a
	 * 1280x720 box and a 1080x1920 video give 720 / 1920 = 0.375, so 405x720. Otherwise width
	 * limits: a 1920x800 video gives 1280 / 1920, so 1280x533.
	 */
	private float calcScale(EResolution resolution) {
		if (videoWidth == 0 || videoHeight == 0) {
			return -1;
		}

		float v_width_hw_ratio = (float) resolution.getWidth() / (float) resolution.getHeight();
		float videoHwRatio = (float) videoWidth / (float) videoHeight;

		float scaleBase;

		if (v_width_hw_ratio >= videoHwRatio) {
			scaleBase = resolution.getHeight() * 1.0f;
			return scaleBase / videoHeight;
		} else {
			scaleBase = resolution.getWidth() * 1.0f;
			return scaleBase / videoWidth;
		}
	}

	/**
	 * Progress above 100 is clamped; updates are dropped once the player is gone.
	 */
	private void updateProgress(float progress) {
		if (progressDialog != null && mediaPlayer != null) {
			float progressReal = progress;
			if (progressReal > 100.0f) {
				progressReal = 100;
			}

			progressDialog.setProgress((int) progressReal);
		}
	}

	/**
	 * Starts or pauses the video and, only when replacement music is set, the music service too;
	 * the music state is checked again under the lock. Starting also hides the sticker border.
	 */
	void onPlayStatusChanged(boolean play) {
		if (play) {
			if (mediaPlayer != null) {
                mediaPlayer.start();
            }

			if (musicBinder != null && musicEnabled && musicPath != null) {
				synchronized (musicLock) {
					if (musicEnabled && musicPath != null) {
						musicBinder.playMusic(musicPath);
					}
				}
			}

			if (stickerView != null) {
				stickerView.disappearIconBorder();
			}
		} else {
			if (mediaPlayer != null) {
				mediaPlayer.pause();
			}

			if (musicBinder != null && musicEnabled && musicPath != null) {
				synchronized (musicLock) {
					if (!musicEnabled || musicPath == null) {
						return;
					}

					musicBinder.pauseMusic();
				}
			}
		}
	}

	/**
	 * A user seek pauses playback, then moves the video, the stickers and the music. The music
	 * position wraps by its duration; for example, 70000 ms into a 30000 ms track seeks to 10000
	 * ms.
	 */
	private void onSeek(float position, boolean fromUser) {
		if (fromUser && playSeekView != null) {
			playSeekView.changePlayStatus(false);
		}

		if (fromUser && playSeekView != null && stickerView != null && mediaPlayer != null) {
			mediaPlayer.seekTo((int) position);

			if (musicBinder != null && musicEnabled && musicPath != null) {
				synchronized (musicLock) {
					if (musicEnabled && musicPath != null) {
						musicBinder.seekTo((int) (position % musicBinder.getDuration()));
					}
				}
			}

			stickerView.setProgress(position);
		}
	}

	private void onStickerSeek(StickerItem item, boolean fromUser) {
	}

	@Override
	protected void initStatusBar() {

	}

	/**
	 * Each new thumbnail redraws the seek bar so it appears as it loads.
	 */
	private class FrameProgressListener implements VideoFrameHelper.OnProgressListener {
		@Override
		public void onProgress(Bitmap bitmap, long timeMs) {
			if (playSeekView != null) {
				playSeekView.invalidate();
			}
		}
	}

	private class FrameCompletedListener implements VideoFrameHelper.OnCompletedListener {
		@Override
		public void onCompleted(IBitmapCache bitmapCache) {

		}
	}

	/**
	 * Stores the binder and its listeners under the lock and marks the service bound. If the
	 * player became ready first (pendingPlay), playback starts here.
	 */
	private class MusicServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service instanceof MusicPlayService.MusicControlBinder) {
				musicServiceBound = true;

				synchronized (musicLock) {
					musicBinder = (MusicPlayService.MusicControlBinder) service;
					musicBinder.setOnCompletionListener(new MusicCompletionListener());
					musicBinder.setOnErrorListener(new MusicErrorListener());
				}

				if (pendingPlay && playSeekView != null) {
					playSeekView.changePlayStatus(true);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	}

	/**
	 * The music loops: on completion it is set to looping and started again.
	 */
	private class MusicCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.setLooping(true);
			mp.start();
		}
	}

	/**
	 * Clearing musicPath stops play and seek from restarting the broken track. Returning true
	 * marks the error handled, so the completion listener is not called.
	 */
	private class MusicErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			ToastUtil.showLong("播放错误，请更换配乐");
			musicPath = null;
			return true;
		}
	}
}
