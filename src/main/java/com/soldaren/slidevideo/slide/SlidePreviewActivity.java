/*
 * Runs one slideshow session through the statuses LOADING, PREVIEW, ENCODING and FAILED, kept in
 * status. setStatus keeps the overlays and the record button in step with it, and most actions do
 * nothing outside PREVIEW. SlideDataResolver fills slideSources, the list also given to the
 * thumbnail adapter, the animation controller and the recording service. Recording starts
 * SlideRecordVideoService, and its local broadcasts return the screen to PREVIEW after finish,
 * error or cancel. onDestroy cancels loading, unregisters the receiver and clears cached frames.
 */
package com.soldaren.slidevideo.slide;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.melnodex.componentbase.video_template.config.OnRewardVerifyListener;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.slidevideo.App;
import com.soldaren.slidevideo.R;
import com.soldaren.slidevideo.UmengEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * 图片转视频预览界面: 加载图片和默认配乐, 预览幻灯片, 选择每张时长和分辨率, 录制成视频.
 */
public class SlidePreviewActivity extends BaseActivity {
    private static final String TAG = SlidePreviewActivity.class.getSimpleName();

    /**
     * 缩略图和默认配乐的缓存目录, 以 "/" 结尾.
     */
    public static final String SLIDE_CACHE_DIR = buildCacheDir();

    private static final String EXTRA_PATHS = "key_paths";
    private static final String EXTRA_FROM = "key_from";
    private static final String EXTRA_FROM_NAME = "key_from_name";
    private static final String EXTRA_FROM_ID = "key_from_id";

    private static final int MUSIC_REQUEST_CODE = 100;

    private ArrayList<String> sourcePaths;
    private String from;
    private String fromName;
    private int fromId;

    private ESlidePreviewStatus status;
    private EResolution resolution;
    private EImageAnimateTime animateTime;
    private final ArrayList<SlideSourceData> slideSources = new ArrayList<>();
    private SlideTranslationAnimationController animationController;
    private SlideDataResolver dataResolver;
    private SlidePreviewPicAdatper picAdapter;
    private ItemTouchHelper dragHelper;
    private String musicPath;
    private String videoName;
    private EncodeStatusReceiver encodeReceiver;

    private SlideSurfaceView surfaceView;
    private SeekBar seekBar;
    private TextView progressText;
    private TextView totalTimeText;
    private View loadingLayout;
    private TextView loadingProgressText;
    private View encodingLayout;
    private TextView encodingProgressText;
    private TextView selectTimeText;
    private TextView selectMusicText;
    private ResolutionSelectView resolutionSelectView;
    private TextView recordButton;

    public static void start(Activity activity, String from, String fromName, int fromId, ArrayList<String> picPaths) {
        Intent intent = new Intent(activity, SlidePreviewActivity.class);
        intent.putStringArrayListExtra(EXTRA_PATHS, picPaths);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_FROM_NAME, fromName);
        intent.putExtra(EXTRA_FROM_ID, fromId);
        activity.startActivity(intent);
    }

    /**
     * Uses the app cache dir when no directory is configured, and adds a separator only if one is
     * missing. It runs once, while the class is initialized, because the constant above calls it.
     */
    private static String buildCacheDir() {
        String dir = App.getConfig().config().getSlideRecordDir();
        if (dir == null) {
            dir = BaseApplicatoin.getContext().getCacheDir().getAbsolutePath();
        }
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slidevideo_activity_slide_preview);

        sourcePaths = getIntent().getStringArrayListExtra(EXTRA_PATHS);
        from = getIntent().getStringExtra(EXTRA_FROM);
        fromName = getIntent().getStringExtra(EXTRA_FROM_NAME);
        // A missing id reads as -1.
        fromId = getIntent().getIntExtra(EXTRA_FROM_ID, -1);
        // 没有图片时无法预览, 直接关闭
        if (sourcePaths == null || sourcePaths.isEmpty()) {
            ToastUtil.showShort("打开页面失败！");
            super.finish();
            // Returning here skips initViews and loadData, so views, dataResolver and status stay
            // null. onPause, onDestroy and onBackPressed check for null for this case.
            return;
        }
        UmengEvent.logSlidePreviewCreate(from, fromName, fromId);

        // These defaults must exist before initViews, which passes the resolution to the selector
        // and the stay time to the controller.
        resolution = EResolution.HIGH;
        animateTime = EImageAnimateTime.TIME3;
        initViews();
        // LOADING is set before loadData, so the loading overlay is visible and recording is
        // disabled while images arrive.
        setStatus(ESlidePreviewStatus.LOADING);
        loadData();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title_name_tv)).setText(R.string.slidevideo_title);
        surfaceView = findViewById(R.id.surface_view);
        seekBar = findViewById(R.id.seek_bar);
        progressText = findViewById(R.id.progress_tv);
        totalTimeText = findViewById(R.id.total_tv);
        loadingLayout = findViewById(R.id.loading_fl);
        loadingProgressText = findViewById(R.id.loading_progress_tv);
        encodingLayout = findViewById(R.id.encoding_fl);
        encodingProgressText = findViewById(R.id.encoding_progress_tv);
        selectTimeText = findViewById(R.id.select_time_tv);
        selectMusicText = findViewById(R.id.select_music_tv);
        recordButton = findViewById(R.id.record_btn);

        animationController = new SlideTranslationAnimationController(slideSources);
        animationController.setPreview(true);
        animationController.setStayTime(animateTime.getTime());
        surfaceView.setSlideAnimationController(animationController);
        // Progress and finish callbacks go through runOnUiThread before they touch the seek bar
        // and text. Finishing playback resets the shown progress to 0.
        surfaceView.setOnProgressChangedListener(time -> runOnUiThread(() -> updateProgress(time)));
        surfaceView.setOnPlayFinishListener(() -> runOnUiThread(() -> updateProgress(0)));

        resolutionSelectView = new ResolutionSelectView(this);
        ((ViewGroup) findViewById(R.id.resolution_fl)).addView(resolutionSelectView);
        resolutionSelectView.setDefaultResolution(resolution);
        resolutionSelectView.setOnSelectListener(selected -> {
            // Only the field changes here; the new resolution is used by the next startEncoding.
            resolution = selected;
            UmengEvent.logSlidePreviewResolutionSelect(selected.getDesc());
        });

        RecyclerView picList = findViewById(R.id.preview_pic_rv);
        picList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        picList.addItemDecoration(new SlidePreviewPicItemDecoration());
        picAdapter = new SlidePreviewPicAdatper(slideSources);
        // Drag reordering works through the adapter. It is turned off in startEncoding and back on
        // in onEncodeEnd.
        dragHelper = new ItemTouchHelper(new ItemDragAndSwipeCallback(picAdapter));
        dragHelper.attachToRecyclerView(picList);
        picAdapter.enableDragItem(dragHelper);
        // A click on any child view of an item removes that slide; removeSlide ignores it outside
        // PREVIEW.
        picAdapter.setOnItemChildClickListener((adapter, view, position) -> removeSlide(position));
        picList.setAdapter(picAdapter);

        findViewById(R.id.title_back_iv).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.play_iv).setOnClickListener(v -> togglePlay());
        selectTimeText.setOnClickListener(v -> selectAnimateTime());
        selectMusicText.setOnClickListener(v -> {
            // Music can be changed in every status except ENCODING. The choice comes back through
            // onActivityResult with MUSIC_REQUEST_CODE.
            if (status != ESlidePreviewStatus.ENCODING) {
                App.getConfig().config().startSlideSelectMusicActivity(this, MUSIC_REQUEST_CODE);
            }
        });
        recordButton.setOnClickListener(v -> startRecord());
        findViewById(R.id.encoding_cancel_tv).setOnClickListener(v -> SlideRecordVideoService.Ins.cancel());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // updateProgress also moves the bar through setProgress, which calls this
                // listener. The fromUser check keeps those calls from seeking the surface back to
                // where it already is.
                if (fromUser) {
                    surfaceView.setTime(progress);
                    surfaceView.updateFrame();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    private void loadData() {
        dataResolver = new SlideDataResolver(sourcePaths);
        dataResolver.setSlideDataResolveListener(new SlideDataResolver.SlideDataResolveListener() {
            @Override
            public void onLoadMusic() {
                UmengEvent.logSlidePreviewStatus("load_music");
            }

            @Override
            public void onLoadMusicFinish(String path) {
                musicPath = path;
            }

            @Override
            public void onStart(int total) {
                loadingProgressText.setText(String.format(Locale.getDefault(), "0/%d", total));
            }

            @Override
            public void onProgress(SlideSourceData slideSourceData, int total, int index) {
                loadingProgressText.setText(String.format(Locale.getDefault(), "%d/%d", index, total));
                // Each loaded image is added at the end of both the list and the adapter, so
                // thumbnails appear in load order.
                slideSources.add(slideSourceData);
                picAdapter.notifyItemInserted(slideSources.size() - 1);
            }

            @Override
            public void onFinish() {
                // 一张图片都没有加载成功时, 显示失败
                if (slideSources.isEmpty()) {
                    setStatus(ESlidePreviewStatus.FAILED);
                    return;
                }
                // The total length is read only after every image has been handled, and preview
                // playback then starts on its own.
                updateDuration();
                setStatus(ESlidePreviewStatus.PREVIEW);
                surfaceView.start();
            }
        });
        dataResolver.start();
    }

    private void setStatus(ESlidePreviewStatus status) {
        this.status = status;
        resolutionSelectView.setPreviewStatus(status);
        UmengEvent.logSlidePreviewStatus(status.name());
        // FAILED reuses the loading overlay, with the failure message in place of the progress
        // text.
        loadingLayout.setVisibility(status == ESlidePreviewStatus.LOADING || status == ESlidePreviewStatus.FAILED
                ? View.VISIBLE : View.GONE);
        if (status == ESlidePreviewStatus.FAILED) {
            loadingProgressText.setText(R.string.slidevideo_load_failed);
        }
        encodingLayout.setVisibility(status == ESlidePreviewStatus.ENCODING ? View.VISIBLE : View.GONE);
        // Only PREVIEW enables recording; LOADING, FAILED and ENCODING disable the button.
        recordButton.setEnabled(status == ESlidePreviewStatus.PREVIEW);
    }

    private void removeSlide(int position) {
        // Outside PREVIEW, or for a position beyond the list, the click is ignored.
        if (status != ESlidePreviewStatus.PREVIEW || position < 0 || position >= slideSources.size()) {
            return;
        }
        // 至少保留一张图片
        if (slideSources.size() <= 1) {
            ToastUtil.showShort("至少保留一张图片");
            return;
        }
        picAdapter.remove(position);
        // Cached frames are dropped after a removal, and updateDuration then reads the new total
        // from the controller.
        animationController.clearCache();
        updateDuration();
    }

    private void updateDuration() {
        int allTime = animationController.getAllTime();
        // The bar works in milliseconds: its max is the total time, and updateProgress sets
        // positions in the same unit.
        seekBar.setMax(allTime);
        totalTimeText.setText(formatTime(allTime));
        // The stay time in ms is shown in whole seconds, so 3000 becomes 3.
        selectTimeText.setText(getString(R.string.slidevideo_select_time, animateTime.getTime() / 1000));
    }

    private void updateProgress(int time) {
        seekBar.setProgress(time);
        progressText.setText(formatTime(time));
    }

    private String formatTime(int millis) {
        // Splits milliseconds into minutes and zero-padded seconds, dropping the rest. For
        // example, 75500 ms gives 1:15.
        return String.format(Locale.getDefault(), "%d:%02d", millis / 1000 / 60, millis / 1000 % 60);
    }

    private void togglePlay() {
        if (status != ESlidePreviewStatus.PREVIEW) {
            return;
        }
        if (surfaceView.isRunning()) {
            surfaceView.pause();
        } else {
            surfaceView.start();
        }
    }

    private void selectAnimateTime() {
        if (status != ESlidePreviewStatus.PREVIEW) {
            return;
        }
        ArrayList<String> items = new ArrayList<>();
        for (EImageAnimateTime time : EImageAnimateTime.values()) {
            // Labels follow declaration order, so the chosen position maps straight back through
            // values()[position].
            items.add(time.getTime() / 1000 + "s");
        }
        new ItemSelectPopupWindow.Builder(this)
                .setItemView(selectTimeText)
                .setList(items)
                .setSelect(Arrays.asList(EImageAnimateTime.values()).indexOf(animateTime))
                .setOnSelectListener((popupWindow, position, name) -> {
                    popupWindow.dismiss();
                    setAnimateTime(EImageAnimateTime.values()[position]);
                })
                .show();
    }

    void setAnimateTime(EImageAnimateTime time) {
        animateTime = time;
        animationController.setStayTime(time.getTime());
        UmengEvent.logSlidePreviewTotalTimeSelect(time.getTime());
        // Playback restarts after setStayTime so it uses the new duration; updateDuration then
        // refreshes the bar max and labels.
        surfaceView.restart();
        updateDuration();
    }

    private void startRecord() {
        if (status != ESlidePreviewStatus.PREVIEW || slideSources.isEmpty()) {
            return;
        }
        // 高分辨率需要看完激励视频才能录制
        if (resolution.isShowAd() && App.getConfig().config().isShowSlideVideoAd()) {
            // Preview pauses before the ad. If the ad fails, only a toast appears, status stays
            // PREVIEW and playback stays paused.
            surfaceView.pause();
            App.getConfig().config().checkShowRewardAd(this, new OnRewardVerifyListener() {
                @Override
                public void onRewardVerify() {
                    // Encoding starts only once the reward is verified; onRewardShow does nothing.
                    startEncoding();
                }

                @Override
                public void onRewardShow() {
                }

                @Override
                public void onAdFailed() {
                    ToastUtil.showShort("视频加载失败，请稍后再试");
                }
            });
            return;
        }
        startEncoding();
    }

    private void startEncoding() {
        // The receiver is registered on the first recording and reused for later ones; onDestroy
        // unregisters it.
        if (encodeReceiver == null) {
            encodeReceiver = new EncodeStatusReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(SlideRecordVideoService.ACTION_ENCODE_START);
            filter.addAction(SlideRecordVideoService.ACTION_ENCODE_PROGRESS);
            filter.addAction(SlideRecordVideoService.ACTION_ENCODE_FINISH);
            filter.addAction(SlideRecordVideoService.ACTION_ENCODE_ERROR);
            filter.addAction(SlideRecordVideoService.ACTION_ENCODE_CANCEL);
            LocalBroadcastManager.getInstance(BaseApplicatoin.getContext()).registerReceiver(encodeReceiver, filter);
        }
        surfaceView.pause();
        // Reordering stays off until onEncodeEnd, which runs on finish, error and cancel.
        picAdapter.disableDragItem();
        setStatus(ESlidePreviewStatus.ENCODING);
        encodingProgressText.setText("0%");
        videoName = App.getConfig().config().generateSlideVideoName(fromName, fromId, null);
        if (videoName == null) {
            // The fallback name is picvideo_ followed by the current time in milliseconds.
            videoName = "picvideo_" + System.currentTimeMillis() + ".mp4";
        }
        String videoDir = App.getConfig().config().getUserSlideDir();
        if (videoDir == null) {
            // With no user directory the video goes to SLIDE_CACHE_DIR. A configured directory
            // gets a trailing separator so that videoDir + videoName forms a path.
            videoDir = SLIDE_CACHE_DIR;
        } else if (!videoDir.endsWith(File.separator)) {
            videoDir = videoDir + File.separator;
        }
        // 录制时使用原图
        animationController.setPreview(false);
        // slideSources isn't empty here: startRecord returns early on an empty list, and
        // removeSlide always keeps one slide. The first slide's thumbnail path is what the service
        // receives.
        SlideRecordVideoService.Ins.start(BaseApplicatoin.getContext(), animationController, musicPath, videoDir,
                videoName, slideSources.get(0).getThumbPath(), resolution.getWidth(), resolution.getHeight(),
                slideSources);
    }

    private void onEncodeEnd() {
        // Goes back to preview mode and clears the controller's cache, then restores dragging and
        // PREVIEW. Finish, error and cancel all take this same path.
        animationController.setPreview(true);
        animationController.clearCache();
        picAdapter.enableDragItem(dragHelper);
        setStatus(ESlidePreviewStatus.PREVIEW);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MUSIC_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("key_music_path");
            // A picked path is used only if it is an existing regular file. The label falls back
            // to the file name when no name is returned.
            if (path != null && new File(path).isFile()) {
                musicPath = path;
                String name = data.getStringExtra("key_music_name");
                selectMusicText.setText(name != null ? name : new File(path).getName());
            }
        }
    }

    @Override
    public void onBackPressed() {
        UmengEvent.logSlidePreviewBack(from, status == null ? null : status.name());
        // 录制中返回时取消录制
        if (status == ESlidePreviewStatus.ENCODING) {
            SlideRecordVideoService.Ins.cancel();
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // surfaceView is null when onCreate stopped early for lack of images.
        if (surfaceView != null && surfaceView.isRunning()) {
            surfaceView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Each field is checked for null because onCreate may have returned before creating it.
        if (dataResolver != null) {
            dataResolver.cancel();
        }
        if (encodeReceiver != null) {
            LocalBroadcastManager.getInstance(BaseApplicatoin.getContext()).unregisterReceiver(encodeReceiver);
            encodeReceiver = null;
        }
        if (animationController != null) {
            animationController.clearCache();
        }
        super.onDestroy();
    }

    private class EncodeStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case SlideRecordVideoService.ACTION_ENCODE_PROGRESS:
                    // Progress is read from the service's record data, not from the intent;
                    // without data the text stays as it was.
                    SlideRecordVideoService.SlideRecordData data = SlideRecordVideoService.Ins.getSlideRecordData();
                    if (data != null) {
                        encodingProgressText.setText(data.getProgress() + "%");
                    }
                    break;
                case SlideRecordVideoService.ACTION_ENCODE_FINISH:
                    // The record data is read before onEncodeEnd. The completion callback receives
                    // the video path as videoDir followed by videoName.
                    SlideRecordVideoService.SlideRecordData recordData = SlideRecordVideoService.Ins.getSlideRecordData();
                    onEncodeEnd();
                    if (recordData != null) {
                        UmengEvent.logSlidePreviewRecordFinish(from, slideSources.size(), recordData.getAllTime(),
                                resolution.getDesc(), musicPath);
                        App.getConfig().config().onVideoRecordComplete(SlidePreviewActivity.this,
                                recordData.getVideoDir() + recordData.getVideoName(),
                                recordData.getThumbPath(), recordData.getAllTime());
                    }
                    break;
                case SlideRecordVideoService.ACTION_ENCODE_ERROR:
                    // A missing error code is reported as 0.
                    int code = intent.getIntExtra(SlideRecordVideoService.KEY_ENCODE_ERROR_CODE, 0);
                    DDLog.e(TAG, "encode error " + code);
                    UmengEvent.logSlidePreviewEncodeError(code);
                    ToastUtil.showShort("录制失败");
                    onEncodeEnd();
                    break;
                case SlideRecordVideoService.ACTION_ENCODE_CANCEL:
                    // Cancel returns to preview without any message.
                    onEncodeEnd();
                    break;
                default:
                    break;
            }
        }
    }
}
