/*
 * Shows one AE template's preview video, description and praise count, and drives its download
 * before opening the recording screen. The launch helpers put the list id and the parcelable
 * template into the intent. onCreate reads them and finishes at once if the template is missing;
 * otherwise it builds the views, loads the preview and registers for praise events, which
 * onDestroy unregisters. Tapping the download button checks SDK support and template readiness,
 * then starts an AETempDownloadTask. That task's listener updates the button text and progress
 * and, once the font step finishes, opens AETempRecordActivity with the parsed config and JSON
 * data.
 */
package com.soldaren.template.ui.aetemp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.componentbase.video_template.config.IPraiseAndDissClickListener;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.DownloadProgressButton;
import com.soldaren.common.ui.view.PraiseView;
import com.soldaren.common.utils.DensityUtil;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.template.App;
import com.soldaren.template.R;
import com.soldaren.template.UmengEvent;
import com.soldaren.template.model.AEConfigData;
import com.soldaren.template.model.AEJsonData;
import com.soldaren.template.model.AETempData;
import com.soldaren.template.ui.base.Util;
import com.soldaren.template.ui.base.callback.CommonPraiseAndDissClickListener;
import com.soldaren.template.ui.test.AETempTest;
import com.soldaren.template.ui.view.SimpleVideoView;

/**
 * 模板预览
 */
@StatisticsPage("模板预览页面")
public class AETempPreviewActivity extends BaseActivity implements Observer {
    private static final String TAG = "AETempPreviewActivity";

    /**
     * Intent keys shared by the launch helpers and readIntentExtras.
     */
    private static final String EXTRA_LIST_ID = "key_ae_temp_list_id";
    private static final String EXTRA_TEMP_DATA = "key_ae_temp_data";

    /**
     * Stays -1 when the intent carries no list id.
     */
    private int listId;
    private AETempData tempData;

    private SimpleVideoView videoView;
    private DownloadProgressButton downloadButton;
    private LinearLayout praiseLayout;

    private TextView praiseText;
    /**
     * Source value passed with every praise click made from this screen.
     */
    private static final int PRAISE_SOURCE = 111;

    public static void start(Context context, int listId, AETempData tempData) {
        Intent intent = new Intent(context, AETempPreviewActivity.class);
        intent.putExtra(EXTRA_LIST_ID, listId);
        intent.putExtra(EXTRA_TEMP_DATA, tempData);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int requestCode, int listId, AETempData tempData) {
        Intent intent = new Intent(activity, AETempPreviewActivity.class);
        intent.putExtra(EXTRA_LIST_ID, listId);
        intent.putExtra(EXTRA_TEMP_DATA, tempData);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starting from the fragment rather than its activity routes the result to the fragment's
     * onActivityResult.
     */
    public static void startForResult(Fragment fragment, int requestCode, int listId, AETempData tempData) {
        Intent intent = new Intent(fragment.getActivity(), AETempPreviewActivity.class);
        intent.putExtra(EXTRA_LIST_ID, listId);
        intent.putExtra(EXTRA_TEMP_DATA, tempData);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Kept so that onDestroy can cancel a running download.
     */
    private AETempDownloadTask downloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the template is required; a missing list id stays -1.
        if (!readIntentExtras()) {
            ToastUtil.showShort("获取数据失败");
            finish();
            return;
        }
        setContentView(R.layout.template_activity_ae_temp_preview);
        initViews();
        loadPreviewVideo();

        // 监听事件
        EventManager.getInstance().registerEvent("event_aetemp_addpraisenum", this);
    }

    private boolean readIntentExtras() {
        listId = getIntent().getIntExtra(EXTRA_LIST_ID, -1);
        tempData = getIntent().getParcelableExtra(EXTRA_TEMP_DATA);

        return tempData != null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The video player is released and the download cancelled, and downloadButton is nulled;
        // listener callbacks check that field before each update.
        if (videoView != null) {
            videoView.onDestroy();
            videoView = null;
        }

        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        downloadButton = null;
        // 注销事件
        EventManager.getInstance().unregisterEvent("event_aetemp_addpraisenum", this);
    }

    private void initViews() {
        TextView titleName = findViewById(R.id.title_name_tv);
        titleName.setText(tempData.getTitle());
        videoView = findViewById(R.id.video_view);
        TextView desc = findViewById(R.id.desc_tv);
        desc.setText(tempData.getDesp());

        downloadButton = findViewById(R.id.download_btn);
        praiseLayout = findViewById(R.id.praise_ll);
        praiseText = findViewById(R.id.praise_tv);
        praiseText.setText(Util.convertToWCount(tempData.getPraisenum()));
        // The selected state reflects whether this template has already been praised.
        praiseLayout.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE,
                IPraiseAndDissClickListener.RES.AE_TEMP, tempData.getId()));

        // The button starts in state 0, the only state in which onDownloadClick starts work.
        downloadButton.setCurrentText("开始制作");
        downloadButton.setMaxProgress(100);

        // 设置video大小
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Width is two thirds of the screen and height keeps a 9:16 portrait shape; for example, a
        // 1080 px wide screen gives 720 by 1280.
        layoutParams.width = ScreenUtil.getScreenWidth() * 2 / 3;
        layoutParams.height = layoutParams.width * 16 / 9;
        videoView.setLayoutParams(layoutParams);

        findViewById(R.id.title_back_iv).setOnClickListener(v -> finish());
        // The click does not change the count here; update() increments it when a praise event for
        // this template arrives.
        praiseLayout.setOnClickListener(v -> {
            // 点赞
            if (tempData != null) {
                new CommonPraiseAndDissClickListener().onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.PRAISE,
                        IPraiseAndDissClickListener.RES.AE_TEMP, tempData.getId(), PRAISE_SOURCE, -1);
            }
        });
        downloadButton.setOnClickListener(v -> onDownloadClick());
    }

    private void onDownloadClick() {
        if (!AETempUtils.isSDKSupport()) {
            ToastUtil.showLong("您的手机系统版本过低，不支持该功能");
            return;
        }

        if (mActivity == null || downloadButton == null) {
            return;
        }
        // Any state other than 0 means work is already under way, so repeated taps during a
        // download are ignored.
        if (downloadButton.getState() != 0) {
            return;
        }
        AETempUtils.Ins.checkAETempReady(mActivity, new AETempUtils.AETempReadyListener() {
            @Override
            public void onReady(boolean isFirstLaunch) {
                if (tempData == null) {
                    return;
                }
                // Template types above 3 are refused before any download starts.
                if (tempData.getType() > 3) {
                    // 暂不支持模板
                    ToastUtil.showLong("暂不支持该模板，请升级最新版本");
                    return;
                }
                // In test mode, the test helper handles the template instead of the network
                // download.
                if (AETempTest.TEST) {
                    AETempTest.Ins.downloadReady(mActivity, downloadButton, tempData, listId);
                    return;
                }
                startDownload();
            }
        });
    }

    private void startDownload() {
        if (mActivity == null || tempData == null || downloadButton == null) {
            return;
        }
        // Reports the download to the server asynchronously, without a callback.
        logAETempDown();
        // State 1 blocks further clicks until a failure, cancel or font finish returns the button
        // to 0.
        downloadButton.setState(1);
        downloadButton.setProgressText("准备中...", 0);
        downloadTask = new AETempDownloadTask(tempData.getType(), tempData.getUrl(),
                tempData.getId(), tempData.getFont());
        downloadTask.setDownloadListener(new DownloadListener(tempData.getId()));
        downloadTask.start();
    }

    /**
     * Receives the download task's callbacks and keeps the config and JSON data from
     * onParseAETemp, so they can be handed to the recording screen at the end. Each UI update
     * first checks downloadButton, which is null after onDestroy.
     */
    private class DownloadListener extends AETempDownloadTask.IAETempDownloadListener {
        private int tempId;
        private AEConfigData configData;
        private AEJsonData jsonData;

        DownloadListener(int tempId) {
            this.tempId = tempId;
        }

        @Override
        public void onParseAETemp(AEConfigData configData, AEJsonData jsonData) {
            this.configData = configData;
            this.jsonData = jsonData;
        }

        @Override
        public void onDownloadStart(long total) {
            if (downloadButton != null) {
                downloadButton.setProgressText("下载模板中...0%", 0);
            }
            UmengEvent.logAETempDownloadStart(tempId);
        }

        @Override
        public void onDownloadProgress(long downloadSize, long total) {
            if (downloadButton != null) {
                // The multiplication happens in long before the division, so small ratios are not
                // cut to zero; for example, 524288 of 2097152 bytes gives 52428800 / 2097152 = 25.
                int progress = (int) (downloadSize * 100 / total);
                downloadButton.setProgressText("下载模板中..." + progress + "%", progress);
            }
        }

        @Override
        public void onDownloadFailed(String errMsg) {
            if (downloadButton != null) {
                ToastUtil.showLong("下载失败");
                downloadButton.setState(0);
                downloadButton.setCurrentText("开始制作");
            }
            UmengEvent.logAETempDownloadError(tempId, errMsg);
        }

        @Override
        public void onDownloadCancel() {
            if (downloadButton != null) {
                downloadButton.setState(0);
                downloadButton.setCurrentText("开始制作");
            }
        }

        @Override
        public void onDownloadFontStart() {
            if (downloadButton != null) {
                // Progress stays at 100 while fonts download.
                downloadButton.setProgressText("字体下载中...", 100);
            }
        }

        @Override
        public void onDownloadFontFailed(String errMsg) {

        }

        @Override
        public void onDownloadFontFinish(String fontName) {
            // Once the activity is destroyed, no recording screen is opened.
            if (downloadButton == null) {
                return;
            }
            downloadButton.setState(0);
            downloadButton.setCurrentText("开始制作");

            // The button is reset before leaving the preview, so coming back to this screen allows
            // another start.
            AETempRecordActivity.start(mActivity, listId, tempData, fontName, configData, jsonData);
            UmengEvent.logAETempDownloadFinish(tempId);
        }

        @Override
        public void onDownloadFinish() {
            if (downloadButton != null) {
                // Finishing the package download only changes the text, since unzipping follows.
                downloadButton.setProgressText("解压中...", 100);
            }
        }

        @Override
        public void onUnZipStart() {
            if (downloadButton != null) {
                downloadButton.setProgressText("解压中...", 100);
            }
        }

        @Override
        public void onUnZipFailed(String errMsg) {
            if (downloadButton != null) {
                ToastUtil.showLong("解压失败");
                downloadButton.setState(0);
                downloadButton.setCurrentText("开始制作");
            }

            UmengEvent.logAETempDownloadError(tempId, errMsg);
        }

        @Override
        public void onUnZipFinish(String dir) {

        }


    }

    private void loadPreviewVideo() {
        // The preview picture is passed along with the video URL.
        videoView.loadVideo(mActivity, tempData.getPreview_video_url(), tempData.getPreview_pic());
    }

    private void logAETempDown() {
        App.getConfig().config().logAETempDown(tempData.getId(), listId).enqueue(null);
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        if (arg.getEventName().equalsIgnoreCase("event_aetemp_addpraisenum")) {
            if (tempData == null) {
                return;
            }
            Bundle bundle = arg.getBundle();
            if (bundle == null) {
                return;
            }
            int praiseId = bundle.getInt("key_praiseanddiss_id", -1);
            if (praiseId < 0) {
                return;
            }
            if (praiseId != tempData.getId()) {
                return;
            }
            // The count is raised locally and redisplayed, and the selected state is read again.
            tempData.setPraisenum(tempData.getPraisenum() + 1);
            praiseText.setText(Util.convertToWCount(tempData.getPraisenum()));
            praiseLayout.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE,
                    IPraiseAndDissClickListener.RES.AE_TEMP, tempData.getId()));
            // The +1 animation is posted 50 ms later on the main looper and is skipped if the
            // activity or praise layout is gone by then.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (mActivity == null || praiseLayout == null) {
                    return;
                }
                PraiseView praiseView = new PraiseView(mActivity);
                praiseView.setText("+1");
                praiseView.show(praiseLayout, (int) -DensityUtil.dp2px(10));//10 offset

            }, 50);
        }
    }
}
