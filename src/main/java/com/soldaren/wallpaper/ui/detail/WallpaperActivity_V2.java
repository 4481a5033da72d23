/*
 * Detail screen that pages through one list of wallpapers, where each item is either a picture
 * (WallpaperData) or a video (VideoData), and offers setting, favouriting, sharing, lock screen,
 * preview, comments and likes for the item on screen. loadIntentData picks the source list and the
 * starting item, and initViews finds the views, registers for bus events and attaches the slide
 * adapter after the first layout pass; onCreate needs both calls, in that order. After that,
 * MyImageSlider callbacks drive the shared state: onImageChange sets currentPosition and
 * currentData, setLoadingStatus sets mLoadingStatus, and onVideoPlay and canPlay work with the
 * loading-ad flags. Most actions check mLoadingStatus first. loadResDetail requests item details
 * over the network, and ResDetailCallback sends the reply back as a bus event that update()
 * applies to currentData. onDestroy removes the same set of event registrations and listeners that
 * were added earlier.
 */
package com.soldaren.wallpaper.ui.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.ui.view.DownloadProgressView;
import com.soldaren.common.utils.FileProviderUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.WallpaperSlideAdapter;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;
import com.soldaren.wallpaper.cache.EExternalFileDir;
import com.soldaren.wallpaper.controller.UserLogin;
import com.soldaren.wallpaper.controller.video.SetVideoWallpaper;
import com.soldaren.wallpaper.controller.video.WPPluginInstall;
import com.soldaren.wallpaper.ddlockscreen.DDLockPopup;
import com.soldaren.wallpaper.ddlockscreen.DDLockScreenService;
import com.soldaren.wallpaper.ddlockscreen.DeviceInfo;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.Constant.WALLPAPER_LOAD_STATUS;
import com.soldaren.wallpaper.kernel.PicSize;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.DBList;
import com.soldaren.wallpaper.list.UserLiveWallpaperList;
import com.soldaren.wallpaper.list.UserWallpaperList;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonAttentionClickListener;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.ui.BdImgActivity;
import com.soldaren.wallpaper.ui.UserLoginActivity;
import com.soldaren.wallpaper.ui.upload.PostDetailActivity;
import com.soldaren.wallpaper.ui.upload.UploadEntranceActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.HeartBeatAnimationUtil;
import com.soldaren.wallpaper.utils.HorizontalSlider;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.MyImageSlider;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.SimilarImagePopup;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.utils.advertisement.bannerad.WallpaperddFullscreenBannerAd;
import com.soldaren.wallpaper.utils.advertisement.bannerad.WallpaperddLoadingBannerAd;
import com.soldaren.wallpaper.utils.advertisement.drawad.WallpaperddDrawAd;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddLoadingNativeAd;
import com.soldaren.wallpaper.video.VideoLiveWallpaperService;
import com.soldaren.wallpaper.video.WallpaperDetailTitleSettingDialog;
import com.soldaren.wallpaper.view.ActivatePluginDialog;
import com.soldaren.wallpaper.view.DownloadDialog;
import com.soldaren.wallpaper.view.InstallWPPluginDialog;
import com.soldaren.wallpaper.view.LiveWallpaperOptionDialog;
import com.soldaren.wallpaper.view.LiveWallpaperSuccessDialog;
import com.soldaren.wallpaper.view.SharePopupMenu;
import com.soldaren.wallpaper.view.TrySetUpConfirmDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Receives slider callbacks (image change, scroll, tap, load status, video play and prepare),
 * event-bus updates, progress and dialog requests from SetVideoWallpaper, and plugin-install
 * notices. All of these work on the single currentData/currentPosition pair kept below.
 */
@StatisticsPage("壁纸详情")
public class WallpaperActivity_V2 extends BaseActivity
        implements MyImageSlider.OnImageSlider,
        Observer,
        SetVideoWallpaper.ISetVideoWallpaper,
        WPPluginInstall.OnPluginInstallListener{
    private static final String TAG = "WallpaperActivity";
    /**
     * Intent extra names read back by loadIntentData. KEY_LIST_ID is also reused as a Bundle key
     * by ResDetailCallback, and update() compares it against listId, so detail replies for one
     * list are ignored by screens showing another list.
     */
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_UPLOADER = "key_uploader";
    private static final String KEY_LIST_INTRO = "key_list_intro";
    private static final String KEY_CURRENT_POSITION = "key_current_position";
    private static final String KEY_SEXY = "key_sexy";
    private static final String KEY_SORT_TYPE = "key_sort_type";
    private static final String KEY_RES_TYPE = "key_res_type";
    private static final String KEY_LABEL = "key_label";

    /**
     * Request code for UploadEntranceActivity. In onActivityResult an OK result for this code
     * shows a toast and returns, so SetVideoWallpaper never sees upload results.
     */
    private final int REQUEST_UPLOAD = 3075;

    /**
     * Id of the list being shown. loadIntentData uses it to choose the list source, isAlbumList
     * treats 800000000..899999999 as an album, and it is passed on to logging, comment and like
     * listeners.
     */
    private int listId;
    private String listUploader;
    private String listIntro;
    /**
     * Items indexed by list position. When drawAd is set, slider positions also count ad pages, so
     * they must be converted before they index this list.
     */
    private MelnodexList<BaseData> dataList;
    /**
     * Index into dataList, not the slider position. onImageChange removes the ad offset before
     * storing it here.
     */
    private int currentPosition;
    /**
     * Item at currentPosition. Its runtime type chooses every picture-or-video branch through
     * isPicData and isVideoData, and an id of 0 or less marks it as a local file (isLocalData).
     * Most helpers dereference it without a null check.
     */
    private BaseData currentData;
    /**
     * Created inside a try block in init and left null if construction throws. onClickDDLock then
     * shows a "设置失败" toast instead of the popup.
     */
    private DDLockPopup mSetDDLockPopup;
    /**
     * Read from the intent and passed unchanged to SimilarImagePopup and PostDetailActivity.
     */
    private boolean sexy;

    /**
     * Asks the slider for a bitmap matching the given minimum size. setSingleWallpaper passes
     * either the WallpaperManager's desired size or a size scaled to the screen height.
     */
    protected Bitmap getBitmap(int desiredMinimumWidth, int desiredMinimumHeight) {
        return imageSlider.getOneKeySetBitmap1(desiredMinimumWidth, desiredMinimumHeight);
    }

    /**
     * Builds an ATTACH_DATA intent with a "mimeType" extra and lets FileProviderUtil attach the
     * file and type. setSystemWallpaper adds the read-permission flag, may pin it to a package,
     * and wraps it in a chooser.
     */
    public static Intent createSetAsIntent(File file, String mimeType) {
        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
        intent.putExtra("mimeType", mimeType);
        FileProviderUtil.setIntentDataAndType(intent, mimeType, file, true);
        return intent;
    }

    /**
     * Convenience overloads that fill in defaults: sexy false, then null resType and label. Every
     * call ends in the nine-argument form below.
     */
    public static void start(Context context, int listId, int position,
                             @Nullable String uploader, @Nullable String intro,
                             @Nullable String sort) {
        start(context, listId, position, uploader, intro, sort, false);
    }

    public static void start(Context context, int listId,int position,
                             @Nullable String uploader, @Nullable String intro,
                             @Nullable String sort, boolean sexy) {
        start(context, listId, position, uploader, intro, sort, null, null, sexy);
    }

    /**
     * Forwards all arguments to WallpaperActivity.start, not to this class.
     */
    public static void start(Context context, int listId, int position,
                             @Nullable String uploader, @Nullable String intro,
                             @Nullable String sort, @Nullable String resType, @Nullable String label,
                             boolean sexy) {
        WallpaperActivity.start(context, listId, position,
                uploader, intro, sort, resType, label, sexy);
    }

    /**
     * Interleaves ad pages among the slides. It is created only for search lists and regular
     * lists; for temporary media lists it stays null and slider positions equal list positions.
     */
    private WallpaperddDrawAd drawAd;

    private View rootView;
    private View titleBgView;
    private View titleView;
    private TextView titleTv;
    private TextView titleSettingTv;

    private View similarPicView;
    private View favorateView;
    private View setWallpaperView;
    private View sharePanelView;
    private View lockScreenView;

    //底部操作面板
    private View actionPanel;
    private ImageButton shareButton;
    private HorizontalSlider slider;
    /**
     * Height of the bottom action panel, re-measured on every global layout in init. It stays 0
     * until the first layout pass. It is used as the y offset for the share popup and passed to
     * SimilarImagePopup.
     */
    protected int mActionPanelHeight;

    //用户信息、评论、点赞部分
    private View userHeadLayout;
    private ImageView userHeadIv;
    private View attentionView;
    private View commentLayout;
    private TextView commentNumTv;
    private View praiseLayout;
    private TextView praiseNumTv;
    private View dissLayout;
    private TextView dissNumTv;
    private View bottomBgView;
    private TextView hotcmtAuthorTv;
    private TextView hotcmtTv;


    private FrameLayout loadingAdLayout;
    private FrameLayout bannerAdLayout; // 全屏 banner 广告
    private FrameLayout loadingBannerAdLayout; // loading 视频时展示的 banner 广告
    /**
     * Covers the screen while the native loading ad is shown so that taps do not reach the slider.
     * It is hidden when the ads finish or when the video starts playing.
     */
    private FrameLayout loadingClickDisableLayout; // 用来抢断点击事件
    private View oneClickSetView;
    private TextView oneClickSetTv;
    private LinearLayout albumIntroLayout;
    private TextView albumSourceTv;
    private TextView albumIntroTv;
    private ImageView loadingView;
    private MyImageSlider imageSlider;
    private ImageButton favorateButton;

    protected ImageView mSetWallpaperIv = null;
    // 全屏banner广告
    private WallpaperddFullscreenBannerAd bannerAd;
    /**
     * Makes sure the full-screen banner is requested at most once per screen. It is set either in
     * initViews for a starting picture or in the first onVideoPlay.
     */
    private boolean bannerShown = false;

    // 视频播放前的广告
    private WallpaperddLoadingNativeAd loadingNativeAd = null;
    private WallpaperddLoadingBannerAd loadingBannerAd = null;
    /**
     * Each flag is false while its loading ad is up. Both must be true, together with
     * videoPrepared, before an ad listener starts playback itself.
     */
    private boolean nativeAdIdle = true; // 原生广告是否已结束
    private boolean bannerAdIdle = true; // loading banner 广告是否已结束

    /**
     * Video position that must wait for the loading ads. At -1 it matches no valid position, so
     * canPlay returns true.
     */
    private int pendingVideoPosition = -1; // 展示 loading 广告时对应的视频位置，广告结束前该视频不播放
    /**
     * Set by onPrepared. The ad-finish listeners call playVideo only when this is already true.
     */
    private boolean videoPrepared = false; // 视频是否准备好了

    /**
     * 当前是否停在 Draw 广告页
     * 由onImageChange进行控制
     */
    private boolean inNativeAd = false;
    /**
     * Last scroll offset reported by the slider. onScroll moves the loading banner by the
     * difference from this value, and onScrollFinish resets it to 0.
     */
    private int lastScrollX = 0;

    /**
     * Set by showPreview only when it hid a visible album intro, and cleared again by
     * exitPreviewMode, so leaving preview restores the intro only in that case.
     */
    protected boolean showIntroTextWhenExitPreview = false;

    /**
     * Whether currentData is in the matching favourite list. setFavorateStatus sets it and
     * favorateClickListener flips it; it decides between the remove-with-confirmation path and the
     * add path.
     */
    private boolean favorated = false;

    //预览功能相关
    protected boolean isPreviewMode = false; //是否处于预览模式
    protected PopupWindow mPreviewTopWnd;
    protected PopupWindow mPreviewBottomWnd;
    protected PopupWindow mPreviewAppIconWnd;
    protected TextView mTextViewDate;
    protected TextView mTextViewTime;
    /**
     * Touch-down and touch-up coordinates that onTouchEvent compares to tell a tap from a drag
     * while in preview mode.
     */
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    private UploadClickListener uploadListener;
    private TitleSettingClickListener titleSettingListener;
    private WallpaperDetailTitleSettingDialog titleSettingDialog;

    protected SimilarImagePopup mSimilarImagePanel;

    /**
     * Flipped by onClickCurrentImage. While true, toggleInfoPanel hides the panels, and the bind
     * methods and setLoadingStatus avoid showing views again.
     */
    protected boolean bInPicViewMode = false; // 是否是图片查看模式，在图片查看模式下，隐藏所有面板，只显示纯图片的画面。

    //视频播放相关
    private static final Set<Integer> playedVideoIds = new HashSet<>();
    /**
     * Static flag set by onPluginInstall once the plugin install notice arrives while a video is
     * on screen.
     */
    private static boolean pluginInstalled = false;

    protected DownloadProgressView mDownloadProgressDpv = null;
    protected HeartBeatAnimationUtil mSetWallpaperAnimation = null;

    /**
     * Load state of the item on screen. setLoadingStatus changes it only for events whose id
     * matches that item, and setting, sharing, preview and the lock screen all require
     * LOAD_FINISHED.
     */
    protected WALLPAPER_LOAD_STATUS mLoadingStatus = WALLPAPER_LOAD_STATUS.LOADING;

    private SetVideoWallpaper videoWallpaperSetter = null;
    private DownloadDialog downloadDialog = null;
    private InstallWPPluginDialog installPluginDialog = null;
    private TrySetUpConfirmDialog trySetUpDialog = null;
    private ActivatePluginDialog activatePluginDialog = null;
    private LiveWallpaperSuccessDialog successDialog = null;

    private View.OnClickListener hotCommentClickListener;
    /**
     * Ids whose detail reply has been applied. It is created on first use in update().
     * loadResDetail skips ids in it, and bindHotComment shows a placeholder prompt for them when
     * they have no hot comment.
     */
    private Set<Integer> refreshedDataIds; // 用于标识有哪些资源调用过了更新 api，避免频繁调用。

    /**
     * Wraps the base context so that AUDIO_SERVICE lookups are served from the application
     * context. Every other service name goes through the normal lookup.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // 音频服务统一从 application context 获取
        final ContextWrapper wrapper = new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        };
        super.attachBaseContext(wrapper);
    }

    /**
     * The slider asks this before playing. Example: pendingVideoPosition 3 and currentPosition 3
     * with the native ad still up (nativeAdIdle false) gives false; once the slider is on position
     * 4, the answer is true whatever the ads are doing.
     */
    @Override
    public boolean canPlay() {
        return pendingVideoPosition != currentPosition || (nativeAdIdle && bannerAdIdle);
    }

    /**
     * Reflects video download state on the set button, the pulse animation and the download
     * dialog. Status 1 resets the ring to 0, status 3 fills it to 100, and both stop the pulse and
     * close the dialog; status 2 shows progress. Other status values change nothing. Example:
     * status 2 with progress 45 sets the ring to 45 and the dialog text to "下载45%".
     */
    @Override
    public void changeSetWallpaperStyle(int status, int progress){
        if (status == 1) {
            if (mDownloadProgressDpv != null) {
                mDownloadProgressDpv.setDonut_progress(0);
            }
            if (mSetWallpaperAnimation != null) {
                mSetWallpaperAnimation.cancel();
                mSetWallpaperAnimation = null;
            }
            if (downloadDialog != null) {
                if (downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
                downloadDialog = null;
            }
        } else if (status == 2) {
            if (mDownloadProgressDpv != null) {
                mDownloadProgressDpv.setDonut_progress(progress);
            }

            // Starts the heart-beat pulse only when none is running, so repeated progress
            // callbacks do not stack animations on the same view.
            if (mSetWallpaperAnimation == null && mSetWallpaperIv != null) {
                mSetWallpaperAnimation = HeartBeatAnimationUtil.with(mSetWallpaperIv);
                mSetWallpaperAnimation.scaleFrom(1).scaleTo(0.8f).in(100).after(800).start();
            }

            if (downloadDialog != null) {
                downloadDialog.setText("下载" + progress + "%");
                downloadDialog.setProgress(progress);
            }
        } else if (status == 3) {
            if (mDownloadProgressDpv != null) {
                mDownloadProgressDpv.setDonut_progress(100);
            }
            if (mSetWallpaperAnimation != null) {
                mSetWallpaperAnimation.cancel();
                mSetWallpaperAnimation = null;
            }
            if (downloadDialog != null) {
                if (downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
                downloadDialog = null;
            }
        }
    }

    /**
     * 保存壁纸到用户目录，如果已经存在，不会重复保存
     * 该函数是同步的，多线程同时调用时，后调用者需要等待前一个copy完成，才返回。
     **/
    protected synchronized void copy2UserDir(WallpaperData paper) {
        // Called from the UI thread, from the favourite copy thread and from SetWallpaperTask's
        // worker thread. The synchronized lock on this activity makes those copies run one at a
        // time.
        File file = new File(paper.localPath); // 用户目录的 file 对象
        // file 是文件，并且存在，直接返回，省去复制操作。
        if (file.isFile() && file.exists()) return;

        // 获取图片的缓存文件对象
        File cacheFile = ImageLoaderUtil.findInCache(paper.url);
        if (cacheFile == null || !cacheFile.exists()) {
            return;
        }
        DDLog.d(TAG, "image cache file path:" + cacheFile.getAbsolutePath());
        if (!file.exists()) {
            // Runs the media scan only when the copy succeeded, so a failed copy adds nothing to
            // the gallery index.
            if (FileUtil.fileCopy(cacheFile, file)) {
                CommonUtils.sysMediaScanImage(file);
            }
        }
    }

    /**
     * Undoes showPreview. It dismisses the three preview popups without null checks, so it relies
     * on showPreview having created them first; onTouchEvent calls it only while isPreviewMode is
     * true, which only showPreview sets.
     */
    protected void exitPreviewMode() {
        isPreviewMode = false;
        updateTitle();

        if (mPreviewTopWnd.isShowing()) {
            mPreviewTopWnd.dismiss();
        }
        if (mPreviewBottomWnd.isShowing()) {
            mPreviewBottomWnd.dismiss();
        }
        if (mPreviewAppIconWnd.isShowing()) {
            mPreviewAppIconWnd.dismiss();
        }
        if (actionPanel != null) {
            actionPanel.setVisibility(View.VISIBLE);
        }
        // The horizontal slider belongs to pictures only, so a video page leaves it hidden.
        if (isPicData()) {
            slider.setVisibility(View.VISIBLE);
        }
        // Brings the album intro back only when showPreview hid it, then clears the flag so a
        // later exit does not show it again.
        if (showIntroTextWhenExitPreview && isAlbumList()) {
            albumIntroLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.wallpaperdd_preview_icon_slide_in));
            albumIntroLayout.setVisibility(View.VISIBLE);
            showIntroTextWhenExitPreview = false;
        }
        // Turns slider touches back on after showPreview turned them off, so paging works again.
        imageSlider.enableTouchEvent(true);

        // The author header returns only for network items whose uploader id is positive, the same
        // rule updateFollowButton uses.
        if (userHeadLayout != null) {
            int suid = -1;
            if (isVideoData()) {
                suid = ((VideoData)currentData).suid;
            } else if (isPicData()) {
                suid = ((WallpaperData) currentData).suid;
            }
            if (suid > 0 && userHeadLayout.getVisibility() != View.VISIBLE && !isLocalData()) {
                userHeadLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
                userHeadLayout.setVisibility(View.VISIBLE);
            }
        }
        // Comment, like, dislike, background and hot-comment views return only for network items,
        // because the bind methods hide them for local files.
        if (commentLayout != null && commentLayout.getVisibility() != View.VISIBLE && !isLocalData()) {
            commentLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
            commentLayout.setVisibility(View.VISIBLE);
        }
        if (praiseLayout != null && praiseLayout.getVisibility() != View.VISIBLE && !isLocalData()) {
            praiseLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
            praiseLayout.setVisibility(View.VISIBLE);
        }
        if (dissLayout != null && dissLayout.getVisibility() != View.VISIBLE && !isLocalData()) {
            dissLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
            dissLayout.setVisibility(View.VISIBLE);
        }
        if (bottomBgView != null && bottomBgView.getVisibility() != View.VISIBLE && !isLocalData()) {
            bottomBgView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
            bottomBgView.setVisibility(View.VISIBLE);
        }
        if (hotcmtTv != null && hotcmtTv.getVisibility() != View.VISIBLE && !isLocalData()) {
            hotcmtTv.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
            hotcmtTv.setVisibility(View.VISIBLE);
        }
        if (hotcmtAuthorTv != null && hotcmtAuthorTv.getVisibility() != View.VISIBLE && !isLocalData()) {
            hotcmtAuthorTv.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
            hotcmtAuthorTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bitmap for a single-screen wallpaper; getScrollBmp asks the slider for the wider scrolling
     * version of the same image.
     */
    protected Bitmap getOneScreenBmp() {
        return imageSlider.getWallpaperBmp(false);
    }

    /**
     * Size of the decoded original. setSingleWallpaper rejects a null size or one with a zero
     * dimension.
     */
    protected PicSize getPicSize() {
        return imageSlider.getOriginalBmpSize();
    }

    protected Bitmap getScrollBmp() {
        return imageSlider.getWallpaperBmp(true);
    }

    //UI层面的设置，包含逻辑。
    public void init(int layout_id) {
        final LinearLayout panel = findViewById(layout_id);

        // 获取 action panel 的高度
        panel.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mActionPanelHeight = panel.getHeight();
                        DDLog.d(TAG, "mActionPanelHeight = " + mActionPanelHeight);
                    }
                });

        //初始化锁屏按钮
        ImageButton ddlockscreen_btn = findViewById(R.id.btn_set_ddlockscreen);
        TextView ddlockscreen_btn_textview = findViewById(R.id.textview_ddlockscreen_button);
        // When the lock-screen feature is hidden, the same button and label open preview instead.
        if (CommonUtils.shouldHideLockscreen()) {
            ddlockscreen_btn.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_btn_set_preview));
            ddlockscreen_btn_textview.setText("预览");
            ddlockscreen_btn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 进入预览模式
                            showPreview();
                        }
                    });
            ddlockscreen_btn_textview.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 进入预览模式
                            showPreview();
                        }
                    });
        } else {
            ddlockscreen_btn.setOnClickListener(onClickDDLock);
            ddlockscreen_btn_textview.setOnClickListener(onClickDDLock);
        }

        favorateButton = panel.findViewById(R.id.btn_favorate);
        setFavorateStatus();

        favorateButton.setOnClickListener(favorateClickListener);

        final TextView favorate_btn_textview = panel.findViewById(R.id.textview_favorate_button);
        favorate_btn_textview.setOnClickListener(favorateClickListener);

        View oneClickSetButton = panel.findViewById(R.id.btn_one_click_set);
        oneClickSetButton.setOnClickListener(oneClickSetListener);

        final TextView oneclickset_btn_textview = panel.findViewById(R.id.textview_oneclickset_button);
        oneclickset_btn_textview.setOnClickListener(oneClickSetListener);

        // A failure to build the lock popup is only logged. The lock click handler copes with the
        // null by showing a toast.
        try {
            mSetDDLockPopup = new DDLockPopup(this);
        } catch (Exception e) {
            DDLog.d(TAG, "initSize: mSetDDLockPopup");
        }

        ImageButton similarPicButton = findViewById(R.id.btn_similar_pic);
        similarPicButton.setOnClickListener(similarPicClickListener);

        TextView similar_pic_btn_textview = findViewById(R.id.text_similar_pics);
        similar_pic_btn_textview.setOnClickListener(similarPicClickListener);

        mDownloadProgressDpv = findViewById(R.id.download_progress_dpv);
        mSetWallpaperIv = findViewById(R.id.setwallpaper_iv);
        // The download ring starts full, so a picture page shows a complete ring.
        mDownloadProgressDpv.setDonut_progress(100);

        // The setter is created here. updateActionPanel, which initViews calls earlier, skips
        // video work while this is still null, so the download state is synced just below.
        videoWallpaperSetter = new SetVideoWallpaper(this);
        WPPluginInstall.getInstance().addListener(this);
        syncVideoDownloadStatus();

        // 初始化设置栏
        if (isVideoData()) {
            videoWallpaperSetter.changeVideo((VideoData)currentData);
            // 设置栏是否显示由服务端配置 vwp_setting 控制
            int vwp_setting = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3);
            setWallpaperView.setVisibility(vwp_setting==0?View.GONE:View.VISIBLE);
            if (vwp_setting == 1) {
                oneclickset_btn_textview.setText("下载视频");
            }
        } else {
            setWallpaperView.setVisibility(View.VISIBLE);
            oneclickset_btn_textview.setText("设置壁纸");
        }
    }

    /**
     * Sends a favourite log with the item id, category, list id and uploader id. The null callback
     * means the result is not observed.
     */
    protected void logFavorate() {
        if (dataList == null || currentData == null) {
            return;
        }

        if (isPicData()) {
            WallpaperData wallpaper = (WallpaperData)currentData;
            AppDepend.Ins.provideDataManager().logFavorate(wallpaper.getDataid(),
                    wallpaper.category,
                    dataList.getListID(),
                    ((WallpaperData) currentData).suid).enqueue(null);
        } else if (isVideoData()) {
            VideoData video = (VideoData)currentData;
            AppDepend.Ins.provideDataManager().logFavorate(video.getDataid(),
                    video.category,
                    dataList.getListID(),
                    ((VideoData) currentData).suid).enqueue(null);
        }
    }

    /**
     * 统计set_wallpaper
     */
    protected void logSetWallpaper() {
        if (dataList != null) {
            WallpaperData data = (WallpaperData)dataList.getListData(currentPosition);
            if (data != null) {
                AppDepend.Ins.provideDataManager()
                        .logSetWallpaper(data.getDataid(),
                                data.category,
                                dataList.getListID()).enqueue(null);
            }
        }
    }

    /**
     * Upload results are handled here. Any other result goes to SetVideoWallpaper, which may be
     * waiting on a system screen, and then to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_UPLOAD && resultCode == Activity.RESULT_OK) {
            ToastUtil.showShort("上传成功");
            return;
        }
        if (videoWallpaperSetter != null) {
            videoWallpaperSetter.onActivityResult(mActivity, requestCode, resultCode, intent);
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * A tap on the image toggles pure viewing mode and shows or hides every panel to match.
     */
    @Override
    public void onClickCurrentImage() {
        bInPicViewMode = !bInPicViewMode;
        toggleInfoPanel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallpaperdd_wallpaper_activity_v2);
        // initViews dereferences dataList and currentData throughout, so it must not run when the
        // intent data cannot be resolved.
        if (!loadIntentData()) {
            ToastUtil.showShort("很抱歉，打开壁纸失败。");
            finish();
            return;
        }
        initViews();
    }

    /**
     * Closes every dialog, frees the ad views and sliders, and cancels the pulse animation. The
     * unregister list has to stay in step with the registerEvent list in initViews, or the bus
     * keeps a reference to this finished activity.
     */
    @Override
    public void onDestroy() {
        DDLog.d(TAG, "onDestroy");
        super.onDestroy();
        if (titleSettingDialog != null) {
            if (titleSettingDialog.isShowing()) {
                titleSettingDialog.dismiss();
            }
            titleSettingDialog = null;
        }
        if (trySetUpDialog != null) {
            if (trySetUpDialog.isShowing()) {
                trySetUpDialog.dismiss();
            }
            trySetUpDialog = null;
        }
        if (installPluginDialog != null) {
            if (installPluginDialog.isShowing()) {
                installPluginDialog.dismiss();
            }
            installPluginDialog = null;
        }
        if (successDialog != null) {
            if (successDialog.isShowing()) {
                successDialog.dismiss();
            }
            successDialog = null;
        }
        if (activatePluginDialog != null) {
            if (activatePluginDialog.isShowing()) {
                activatePluginDialog.dismiss();
            }
            activatePluginDialog = null;
        }
        if (downloadDialog != null) {
            if (downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
            downloadDialog = null;
        }

        if (videoWallpaperSetter != null) {
            videoWallpaperSetter.destory();
            videoWallpaperSetter = null;
        }

        if (bannerAd != null) {
            bannerAd.destoryBannerView(bannerAdLayout);
        }
        if (loadingNativeAd != null) {
            loadingNativeAd.destory();
        }
        if (loadingBannerAd != null) {
            loadingBannerAd.destoryBannerView(loadingBannerAdLayout);
        }
        if (slider != null) {
            slider.setListener(null);
            slider = null;
        }
        if (imageSlider != null) {
            imageSlider.onDestroy();
            imageSlider.setListener(null);
            imageSlider = null;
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

        EventManager.getInstance().unregisterEvent("event_user_attention_add", this);
        EventManager.getInstance().unregisterEvent("event_user_attention_delete", this);
        EventManager.getInstance().unregisterEvent("event_pic_addpraisenum", this);
        EventManager.getInstance().unregisterEvent("event_pic_adddissnum", this);
        EventManager.getInstance().unregisterEvent("event_video_addpraisenum", this);
        EventManager.getInstance().unregisterEvent("event_video_adddissnum", this);
        EventManager.getInstance().unregisterEvent("event_comment_add", this);
        EventManager.getInstance().unregisterEvent("event_user_status_changed", this);
        EventManager.getInstance().unregisterEvent("event_update_res_detail", this);

        WPPluginInstall.getInstance().removeListener(this);
        System.gc();
    }

    /**
     * position is a slider position. With draw ads, an ad page only hides the panels and keeps the
     * previous item, while any other page is converted by subtracting the ads in front of it.
     * Example: slider position 7 with two ads before it becomes list position 5.
     */
    @Override
    public void onImageChange(int position) {
        DDLog.d(TAG, "scroll: onImageChange");
        // 如果开了DrawAd，则先判断是否是广告
        if (drawAd != null) {
            // 定位到广告的情况下，隐藏掉提示信息
            if (drawAd.isAdPos(position, 1)) {
                inNativeAd = true;
                toggleInfoPanel();
                return;
            } else if (inNativeAd == true) {
                inNativeAd = false;
                toggleInfoPanel();
            }
            position -= drawAd.frontAdNum(position, 1);  // 去掉广告item
        }

        currentPosition = position;
        currentData = dataList.getListData(currentPosition);

        if (isPicData()) {
            WallpaperData wallpaperData = (WallpaperData)currentData;
            String pendingLocalPath = wallpaperData.localPath;
            // Gives pictures without a local path a default file in the image cache directory
            // named after the id. Example: id 1234 becomes the cache directory followed by
            // "1234.jpg".
            if (pendingLocalPath == null || pendingLocalPath.length() == 0) {
                wallpaperData.localPath = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.IMAGE)
                        + currentData.getDataid() + ".jpg";
            }
            setWallpaperView.setVisibility(View.VISIBLE);
            // With vwp_setting 1, video pages relabel the button as a download, so picture pages
            // set the label back.
            if (ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3) == 1) {
                oneClickSetTv.setText("设为壁纸");
            }
            if (slider != null && !bInPicViewMode && !isPreviewMode) {
                slider.setVisibility(View.VISIBLE);
            }
        } else if (isVideoData()) {
            // Derives the video's local file path from its URL when none is stored.
            if (StringUtils.isEmpty(((VideoData)currentData).path)) {
                ((VideoData)currentData).path = CommonUtils.getVideoFilePath(((VideoData)currentData).url);
            }
            int vwp_setting = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3);
            setWallpaperView.setVisibility(vwp_setting==0?View.GONE:View.VISIBLE);
            if (ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3) == 1) {
                oneClickSetTv.setText("下载视频");
            }
            if (slider != null) {
                slider.setVisibility(View.INVISIBLE);
            }
        }

        // Refreshes everything for the new item. loadResDetail comes last because its reply event
        // re-runs the follow, comment, like and hot-comment binds with fresher counts.
        updateTitle();
        updateActionPanel();
        setFavorateStatus();
        slider.resetSlider();

        updateFollowButton();
        bindCommentClick();
        bindPraiseAndDiss();
        bindHotComment();
        loadResDetail();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the screen, even in preview mode, and does not go through
        // exitPreviewMode.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reacts only while the activity is alive and showing a video. It brings the app back to the
     * front, closes any of the four plugin dialogs, and offers activation; the activation callback
     * sets the current video with the chosen sound mode and no preview or loop.
     */
    @Override
    public void onPluginInstall() {
        if (mActivity != null && !mActivity.isFinishing()
                && isVideoData()) {
            pluginInstalled = true;
            WPPluginInstall.getInstance().backToCurrentApp(mActivity);
            WPPluginInstall.getInstance().backToCurrentApp2(mActivity, WallpaperActivity_V2.class);
            if (trySetUpDialog != null) {
                if (trySetUpDialog.isShowing()) {
                    trySetUpDialog.dismiss();
                }
                trySetUpDialog = null;
            }
            if (installPluginDialog != null) {
                if (installPluginDialog.isShowing()) {
                    installPluginDialog.dismiss();
                }
                installPluginDialog = null;
            }
            if (successDialog != null) {
                if (successDialog.isShowing()) {
                    successDialog.dismiss();
                }
                successDialog = null;
            }
            if (activatePluginDialog != null) {
                if (activatePluginDialog.isShowing()) {
                    activatePluginDialog.dismiss();
                }
                activatePluginDialog = null;
            }
            // 安装插件后提示激活dialog
            activatePluginDialog = new ActivatePluginDialog.Builder(mActivity)
                    .setHasVoice(false)  // 不显示原声选项
                    .setOnSetUpClickListener((dialog, soundMode) -> {
                        if (mActivity != null && isVideoData()) {
                            if (videoWallpaperSetter != null) {
                                videoWallpaperSetter.setVideoWallpaper(mActivity,
                                        (VideoData) currentData, false,
                                        false, soundMode, false);
                            }
                        }
                    }).create();
            activatePluginDialog.show();
        }
    }

    @Override
    public void onPrepared() {
        videoPrepared = true;
    }

    /**
     * If the similar-pictures panel is open, its list is made the current search list again.
     * loadIntentData of a screen opened on a search list reads that list and then clears it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mSimilarImagePanel != null) {
            if (mSimilarImagePanel.isShowing()) {
                WallpaperListManager.getInstance().setCurrentSearchList(mSimilarImagePanel.getList());
            }
        }
        if (imageSlider != null) {
            imageSlider.onResume();
        }
    }

    /**
     * Moves the loading banner together with the slide by the change since the last call. Example:
     * offsets 120 and then 200 scroll it by 80.
     */
    @Override
    public void onScroll(int scrollX) {
        if (loadingBannerAd != null && loadingBannerAdLayout != null) {
            loadingBannerAdLayout.scrollBy(scrollX - lastScrollX, 0);
            lastScrollX = scrollX;
        }
    }

    @Override
    public void onScrollFinish() {
        lastScrollX = 0;
    }

    /**
     * Outside preview mode, touches follow the default handling. In preview, ACTION_DOWN is
     * consumed so the matching ACTION_UP arrives here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPreviewMode) {
            return super.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //按下
            downX = event.getX();
            downY = event.getY();
            return true;
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            //移动
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            //抬起
            upX = event.getX();
            upY = event.getY();

            // A movement under 35 px on both axes counts as a tap. Example: down at (100,200) and
            // up at (120,210) moves 20 and 10, so preview closes.
            if (Math.abs(upX - downX) < 35 && Math.abs(upY - downY) < 35) {
                //弹起后，却没有移动，那么认为是用户点击操作
                exitPreviewMode();
            }

            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Playback has started, so the click blocker is removed. The full-screen banner is shown the
     * first time a video plays, and the id is remembered so later visits skip the loading ads.
     */
    @Override
    public void onVideoPlay() {
        if (loadingClickDisableLayout != null) {
            loadingClickDisableLayout.setVisibility(View.GONE);
        }
        if (!bannerShown && bannerAd != null) {
            bannerShown = true;
            bannerAd.showBannerAd(bannerAdLayout);
        }
        playedVideoIds.add(currentData.getDataid());
    }

    /**
     * The loading spinner's frame animation is started once the window has focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (loadingView == null) {
            return;
        }
        Drawable drawable = loadingView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.start();
        }
    }

    /**
     * Frees the bitmap only when the slider allows it, and never on the two brands named in the
     * condition. SetWallpaperTask calls this on its worker thread after setting the wallpaper.
     */
    protected void recycleBitmap(Bitmap bitmap) {
        if (imageSlider != null && imageSlider.recycleWallpaperBmp) {
            if (!"ZTE".equalsIgnoreCase(Build.BRAND) && !"nubia".equalsIgnoreCase(Build.BRAND)) {
                // ZTE 和 nubia 机型不回收
                bitmap.recycle();
            }
        }
    }

    @Override
    public void requestReset(VideoData currentVideo, VideoData newVideo) {
        // Sets the current video again through the setter, without preview.
        if (videoWallpaperSetter != null && mActivity != null) {
            videoWallpaperSetter.setVideoWallpaper(mActivity, currentVideo, false);
        }
    }

    /**
     * Checks the live-wallpaper favourites for videos and the image favourites for pictures, then
     * updates the star icon and the favorated flag to match.
     */
    protected void setFavorateStatus() {
        if (currentData == null) {
            return;
        }
        DBList favorateList;
        if (isVideoData()) {
            favorateList = (DBList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);
        } else {
            favorateList = (DBList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
        }
        boolean isFavorated = favorateList.isInList(currentData.getDataid());
        if (isFavorated) {
            favorateButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_favorate_select));
            favorated = true;
        } else {
            favorateButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_favorate_normal));
            favorated = false;
        }
    }

    @Override
    public void setLoadingStatus(final int dataid, final WALLPAPER_LOAD_STATUS status) {
        // Load events can arrive from the slider on other threads, so the state changes are posted
        // to the UI thread. Inside, events for items other than the one on screen, or with
        // currentPosition out of range, are ignored.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dataList == null ||
                        mLoadingStatus == null ||
                        loadingView == null ||
                        slider == null) {
                    return;
                }
                if (status == WALLPAPER_LOAD_STATUS.LOADING) {
                    if (currentPosition < 0 || currentPosition >= dataList.getListSize()) {
                        return;
                    }
                    if (dataid == dataList.getListData(currentPosition).getDataid()) {
                        mLoadingStatus = WALLPAPER_LOAD_STATUS.LOADING;
                        loadingView.setVisibility(View.VISIBLE);
                        slider.setVisibility(View.INVISIBLE);
                    }
                } else if (status == WALLPAPER_LOAD_STATUS.LOAD_FAILED) {
                    if (currentPosition < 0 ||
                            currentPosition >= dataList.getListSize()) {
                        return;
                    }
                    if (dataid == dataList.getListData(currentPosition).getDataid()) { // 只有当前的资源发生变化时，才处理
                        mLoadingStatus = WALLPAPER_LOAD_STATUS.LOAD_FAILED;
                        loadingView.setVisibility(View.INVISIBLE);
                        slider.setVisibility(View.INVISIBLE);
                    }
                }else if (status == WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
                    if (currentPosition < 0 ||
                            currentPosition >= dataList.getListSize()) {
                        return;
                    }

                    if (dataid == dataList.getListData(currentPosition).getDataid()) {// 只有当前的资源发生变化时，才处理
                        // Only the change into LOAD_FINISHED does work, so a repeated finished
                        // event for the same item does not log the download again.
                        if (mLoadingStatus != WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
                            mLoadingStatus = WALLPAPER_LOAD_STATUS.LOAD_FINISHED;
                            loadingView.setVisibility(View.INVISIBLE);
                            if (isVideoData()) {
                                slider.setVisibility(View.INVISIBLE);
                            } else if (isPicData()) {
                                // A picture finishing in pure viewing mode keeps the slider hidden
                                // and skips the download log.
                                if (!bInPicViewMode) {
                                    slider.setVisibility(View.VISIBLE);
                                    AppDepend.Ins.provideDataManager().logDownload(
                                            currentData.getDataid(),
                                            ((WallpaperData)currentData).category,
                                            dataList.getListID()).enqueue(null);

                                    // Items shown from the user's own image list are also handed
                                    // to the media scanner.
                                    if (listId == WallpaperListManager.LID_USER_IMAGE_LIST) {
                                        CommonUtils.sysMediaScanImage(((WallpaperData)currentData).localPath);
                                    }
                                    DDLog.d(TAG, "now log download. id = " + dataid);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces any open plugin dialog with a success dialog. With vwp_setting 3 and a plugin
     * version below 100, it asks to upgrade if the plugin package is installed and to install it
     * otherwise; in every other case it offers the how-to page. Example: version 90, setting 3,
     * package present gives UPGRADE.
     */
    @Override
    public void setVideoWallpaperSuccess() {
        if (mActivity != null && !mActivity.isFinishing()) {
            if (trySetUpDialog != null) {
                if (trySetUpDialog.isShowing()) {
                    trySetUpDialog.dismiss();
                }
                trySetUpDialog = null;
            }
            if (activatePluginDialog != null) {
                if (activatePluginDialog.isShowing()) {
                    activatePluginDialog.dismiss();
                }
                activatePluginDialog = null;
            }
            if (successDialog != null) {
                if (successDialog.isShowing()) {
                    successDialog.dismiss();
                }
                successDialog = null;
            }
            int vwp = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3);
            if (VideoLiveWallpaperService.getPluginVersionCode() < 100 && vwp == 3) {
                if (CommonUtils.isAppInstalled("com.soldaren.wpplugin") && VideoLiveWallpaperService.getPluginVersionCode() < 100) {
                    successDialog = new LiveWallpaperSuccessDialog.Builder(mActivity)
                            .setType(LiveWallpaperSuccessDialog.EType.UPGRADE)
                            .build();
                } else {
                    successDialog = new LiveWallpaperSuccessDialog.Builder(mActivity)
                            .setType(LiveWallpaperSuccessDialog.EType.INSTALL)
                            .build();
                }
            } else {
                successDialog = new LiveWallpaperSuccessDialog.Builder(mActivity)
                        .setType(LiveWallpaperSuccessDialog.EType.COURSE)
                        .build();
            }

            successDialog.setOnBackHomeClickListener(dialog -> {
                CommonUtils.returnToDestTop(mActivity);
            });
            successDialog.setOnIntoCourseListener(dialog -> {
                // The help page URL is built from the server's help_domain value plus a fixed path
                // and opened in BdImgActivity.
                Object desc_link = ServerConfig.getInstance().getConfig("help_domain");
                String url = "http://" + desc_link + "/wpshare/plugin/index.html";
                Intent intent = new Intent(mActivity, BdImgActivity.class);
                intent.putExtra("url", url);
                mActivity.startActivity(intent);
            });
            successDialog.setOnInstallPluginListener(dialog -> {
                WPPluginInstall.getInstance().requestInstall(true);
            });
            successDialog.show();

            // Brings this screen back to the front after the system wallpaper screen.
            WPPluginInstall.getInstance().backToCurrentApp(mActivity);
            WPPluginInstall.getInstance().backToCurrentApp2(mActivity, WallpaperActivity_V2.class);
        }
    }

    /**
     * Network items get the in-app share popup, and local files are shared directly once they
     * exist on disk. The last popup argument is 1 for video and 0 for picture, and pictures send
     * their full URL while videos send their thumbnail.
     */
    protected void sharePic(ImageButton button, int category, int listId) {
        if (currentData == null) {
            ToastUtil.showShort("分享失败。");
            return;
        }
        if (isVideoData()) {
            VideoData data = (VideoData) currentData;
            if (!isLocalData()) {
                // share msg.
                SharePopupMenu sharePopupMenu = new SharePopupMenu(mActivity,
                        false,
                        data.thumb_url,
                        data.getName(),
                        data.getDataid(),
                        category,
                        listId,
                        data.suid,
                        1);

                // Anchors the popup at the bottom right, lifted by the measured action panel
                // height so that it sits above the panel.
                sharePopupMenu.showAtLocation(sharePanelView, Gravity.BOTTOM | Gravity.RIGHT, 0, mActionPanelHeight);
            } else {
                if (!FileUtil.fileExists(data.path)) {
                    ToastUtil.showShort("分享失败，文件不存在");
                    return;
                }
                WallpaperShareUtils.shareLocalVideo(mActivity, data.path, getResources().getString(R.string.wallpaperdd_text_share_video_message));
            }
        } else if (isPicData()) {
            WallpaperData data = (WallpaperData) currentData;
            if (!isLocalData()) {
                // A loaded network picture is copied into the user folder before the popup opens,
                // so share targets that need a local file can find it.
                if (mLoadingStatus == WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
                    copy2UserDir(data);
                }

                // 弹出分享菜单
                SharePopupMenu sharePopupMenu = new SharePopupMenu(mActivity,
                        false,
                        data.url,
                        data.getName(),
                        data.getDataid(),
                        category,
                        listId,
                        data.suid,
                        0);

                sharePopupMenu.showAtLocation(sharePanelView, Gravity.BOTTOM | Gravity.RIGHT, 0, mActionPanelHeight);
            } else {
                // Local pictures may also need copying first, and sharing stops with a toast if
                // the file still does not exist.
                copy2UserDir(data);
                if (!FileUtil.fileExists(data.localPath)) {
                    ToastUtil.showShort(getResources().getString(R.string.wallpaperdd_text_share_when_pic_not_ready));
                    return;
                }

                WallpaperShareUtils.shareLocalImage(mActivity, data.localPath, getResources().getString(R.string.wallpaperdd_text_share_image_message));
            }
        }
    }

    /**
     *  用系统分享来分享当前图片，只支持图片
     */
    public void sharePicWithIntent() {
        // Shares only pictures, and only after loading has finished and the copy into the user
        // folder has produced the file.
        if (!isPicData()) return;

        WallpaperData data = (WallpaperData)currentData;

        if (mLoadingStatus == WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
            copy2UserDir(data);
            if (!FileUtil.fileExists(data.localPath)) {
                ToastUtil.showShort(getResources().getString(R.string.wallpaperdd_text_share_when_pic_not_ready));
                return;
            }

            WallpaperShareUtils.shareLocalImage(mActivity, data.localPath, getResources().getString(R.string.wallpaperdd_text_share_image_message));
        } else {
            ToastUtil.showShort("图片还没加载完毕，请稍后再设置。");
        }
    }

    /**
     * Replaces any earlier install dialog. Install asks the plugin installer to install; trying it
     * first closes this dialog and opens the try-setup dialog with the same sound and loop
     * choices.
     */
    @Override
    public void showInstallWPPluginDialog(VideoData data, boolean withSound, boolean withLoop, boolean preview) {
        if (installPluginDialog != null) {
            if (installPluginDialog.isShowing()) {
                installPluginDialog.dismiss();
            }
            installPluginDialog = null;
        }
        installPluginDialog = new InstallWPPluginDialog.Builder(mActivity)
                .setOnInstallListener(dialog -> {
                    WPPluginInstall.getInstance().requestInstall(true);
                })
                .setOnTrySetUpListener(dialog -> {
                    showTrySetUpDialog(data, withSound, withLoop);
                    dialog.dismiss();
                    installPluginDialog = null;
                }).create();
        installPluginDialog.show();
    }

    /**
     * Needs a fully loaded image. The three preview popups are built on first use and reused
     * afterwards. The date and time labels are filled with the current time each time, and the
     * info panels slide out.
     */
    protected void showPreview() {
        if (mLoadingStatus != WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
            ToastUtil.showShort("图片还未加载完毕，请稍候...");
            return;
        }

        if (!isLocalData()) {
            UmengEvent.logWallpaperDetailShowPreview();
        }

        isPreviewMode = true;
        updateTitle();
        if (isAlbumList() && albumIntroLayout.getVisibility() == View.VISIBLE) {
            albumIntroLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.wallpaperdd_preview_icon_slide_out));
            albumIntroLayout.setVisibility(View.INVISIBLE);
            showIntroTextWhenExitPreview = true;
        }
        if (actionPanel != null) {
            actionPanel.setVisibility(View.INVISIBLE);
        }
        slider.setVisibility(View.INVISIBLE);

        if (mPreviewBottomWnd == null) {
            View  previewContentView = LayoutInflater.from(this)
                    .inflate(R.layout.wallpaperdd_popup_preview_bottom,
                            null);
            mPreviewBottomWnd = new PopupWindow(previewContentView,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, false);

            mPreviewBottomWnd.setAnimationStyle(R.style.wallpaperdd_menuPopupStyle);
        }


        if (mPreviewTopWnd == null) {
            View previewContentView = LayoutInflater.from(mActivity)
                    .inflate(R.layout.wallpaperdd_popup_preview_top,
                            null);

            if (mTextViewDate  == null) {
                mTextViewDate = previewContentView.findViewById(R.id.textview_date);
            }
            if (mTextViewTime == null) {
                mTextViewTime = previewContentView.findViewById(R.id.textview_time);
            }

            mPreviewTopWnd = new PopupWindow(previewContentView,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, false);

            mPreviewTopWnd.setAnimationStyle(R.style.wallpaperdd_previewtop_anim_style);
        }

        if (mPreviewAppIconWnd == null) {
            View previewContentView = LayoutInflater.from(this)
                    .inflate(R.layout.wallpaperdd_popup_preview_melnodex_family,
                            null);
            mPreviewAppIconWnd = new PopupWindow(previewContentView,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, false);


            mPreviewAppIconWnd.setAnimationStyle(R.style.wallpaperdd_previewicon_anim_style);
        }

        //需要更新当前的时间：
        SimpleDateFormat formatter = new SimpleDateFormat("M月d日 E", Locale.getDefault()); //12月8日 周一
        SimpleDateFormat formatter_time = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date date = new Date(System.currentTimeMillis());
        String strDate = formatter.format(date);
        String strTime = formatter_time.format(date);
        mTextViewDate.setText(strDate);
        mTextViewTime.setText(strTime);

        // The top popup sits a tenth of the display height from the top. Example: a display 2340
        // px high places it 234 px down.
        int displayHeight = getResources().getDisplayMetrics().heightPixels;

        mPreviewTopWnd.showAtLocation(rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, displayHeight / 10);
        mPreviewBottomWnd.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mPreviewAppIconWnd.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        // Slider touches are switched off so that taps reach this activity's onTouchEvent, which
        // closes preview.
        imageSlider.enableTouchEvent(false);

        if (userHeadLayout != null && userHeadLayout.getVisibility() == View.VISIBLE) {
            userHeadLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
            userHeadLayout.setVisibility(View.INVISIBLE);
        }
        if (commentLayout != null && commentLayout.getVisibility() == View.VISIBLE) {
            commentLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
            commentLayout.setVisibility(View.INVISIBLE);
        }
        if (praiseLayout != null && praiseLayout.getVisibility() == View.VISIBLE) {
            praiseLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
            praiseLayout.setVisibility(View.INVISIBLE);
        }
        if (dissLayout != null && dissLayout.getVisibility() == View.VISIBLE) {
            dissLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
            dissLayout.setVisibility(View.INVISIBLE);
        }
        if (bottomBgView != null && bottomBgView.getVisibility() == View.VISIBLE) {
            bottomBgView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
            bottomBgView.setVisibility(View.INVISIBLE);
        }
        if (hotcmtTv != null && hotcmtTv.getVisibility() == View.VISIBLE) {
            hotcmtTv.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
            hotcmtTv.setVisibility(View.INVISIBLE);
        }
        if (hotcmtAuthorTv != null && hotcmtAuthorTv.getVisibility() == View.VISIBLE) {
            hotcmtAuthorTv.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
            hotcmtAuthorTv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showSelectSoundModeDialog(VideoData data, boolean withSound, boolean withLoop) {
        // Sets the chosen video with or without sound as picked in the dialog, keeping the
        // caller's sound and loop flags, then closes the dialog.
        new LiveWallpaperOptionDialog.Builder(mActivity)
                .setOnSelectSoundModeListener((dialog, mute) -> {
                    if (videoWallpaperSetter != null && mActivity != null) {
                        videoWallpaperSetter.setVideoWallpaper(mActivity, data, withSound, false, mute, withLoop);
                    }
                    dialog.dismiss();
                }).show();
    }

    /**
     * Needs mSimilarImagePanel to exist already; similarPicClickListener creates it before calling
     * this.
     */
    protected void showSimilarPics() {
        mSimilarImagePanel.showAtLocation(rootView, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Creates the download dialog on first use and shows it with the starting progress if it is
     * not already up. Later progress reaches it through changeSetWallpaperStyle status 2.
     */
    @Override
    public void startDownloadVideo(int nowProgress) {
        if (downloadDialog == null) {
            downloadDialog = new DownloadDialog.Builder(mActivity).create();
        }
        if (!downloadDialog.isShowing()) {
            downloadDialog.setText("下载" + nowProgress + "%");
            downloadDialog.setProgress(nowProgress);
            downloadDialog.show();
        }
    }

    /**
     * Handles bus events by name, ignoring case. Each branch acts only when the event concerns the
     * item on screen: matched by uploader id for follow events, and by item id and type for likes,
     * comments and detail updates.
     */
    @Override
    public void update(Observable observable, EventInfo arg) {
        if ("event_user_attention_add".equalsIgnoreCase(arg.getEventName())) {
            if (arg.getBundle() == null) {
                return;
            }
            int suid = arg.getBundle().getInt("key_oper_suid");
            int uploaderSuid = -1;
            if (isVideoData()) {
                uploaderSuid = ((VideoData)currentData).suid;
            } else if (isPicData()) {
                uploaderSuid = ((WallpaperData) currentData).suid;
            }
            // Following the uploader of the item on screen marks the item as followed and turns
            // off the follow button.
            if (uploaderSuid > 0 && uploaderSuid == suid) {
                if (attentionView != null) {
                    if (isVideoData()) {
                        ((VideoData)(currentData)).is_followee = true;
                    } else if (isPicData()) {
                        ((WallpaperData)(currentData)).is_followee = true;
                    }
                    attentionView.setVisibility(View.INVISIBLE);
                    attentionView.setOnClickListener(null);
                    attentionView.setClickable(false);
                }
            }
        } else if ("event_user_attention_delete".equalsIgnoreCase(arg.getEventName())) {
            if (arg.getBundle() == null) {
                return;
            }
            int suid = arg.getBundle().getInt("key_oper_suid");
            int uploaderSuid = -1;
            if (isVideoData()) {
                uploaderSuid = ((VideoData)currentData).suid;
            } else if (isPicData()) {
                uploaderSuid = ((WallpaperData) currentData).suid;
            }
            // Unfollowing clears the flag and gives the follow button a fresh click handler.
            if (uploaderSuid > 0 && uploaderSuid == suid && attentionView != null) {
                if (isVideoData()) {
                    ((VideoData)(currentData)).is_followee = false;
                } else if (isPicData()) {
                    ((WallpaperData)(currentData)).is_followee = false;
                }
                updateFollowButton();
                attentionView.setVisibility(View.VISIBLE);
                attentionView.setOnClickListener(new AttentionClickListener());
            }
        } else if ("event_pic_addpraisenum".equalsIgnoreCase(arg.getEventName())) {
            if (!isPicData()) return;
            if (arg.getBundle() == null) {
                return;
            }
            // Counts are read back from currentData, which the sender has already updated, and the
            // layout is marked selected. Events for other ids, or a missing id (-1), are ignored.
            int id = arg.getBundle().getInt("key_praiseanddiss_id", -1);
            if (currentData.getDataid() != id) {
                return;
            }
            if (praiseNumTv != null) {
                praiseNumTv.setText(ConvertUtil.convertToWCount(((WallpaperData)currentData).praisenum));
            }
            if (praiseLayout != null) praiseLayout.setSelected(true);
        } else if ("event_pic_adddissnum".equalsIgnoreCase(arg.getEventName())) {
            if (!isPicData()) return;
            if (arg.getBundle() == null) {
                return;
            }
            int id = arg.getBundle().getInt("key_praiseanddiss_id", -1);
            if (currentData.getDataid() != id) {
                return;
            }
            if (dissNumTv != null) {
                dissNumTv.setText(ConvertUtil.convertToWCount(((WallpaperData)currentData).dissnum));
            }
            if (dissLayout != null) dissLayout.setSelected(true);
        } else if ("event_video_addpraisenum".equalsIgnoreCase(arg.getEventName())) {
            if (!isVideoData()) return;
            if (arg.getBundle() == null) {
                return;
            }
            int id = arg.getBundle().getInt("key_praiseanddiss_id", -1);
            if (currentData.getDataid() != id) {
                return;
            }
            if (praiseNumTv != null) {
                praiseNumTv.setText(ConvertUtil.convertToWCount(((VideoData)currentData).praisenum));
            }
            if (praiseLayout != null) praiseLayout.setSelected(true);
        } else if ("event_video_adddissnum".equalsIgnoreCase(arg.getEventName())) {
            if (!isVideoData()) return;
            if (arg.getBundle() == null) {
                return;
            }
            int id = arg.getBundle().getInt("key_praiseanddiss_id", -1);
            if (currentData.getDataid() != id) {
                return;
            }
            if (dissNumTv != null) {
                dissNumTv.setText(ConvertUtil.convertToWCount(((VideoData)currentData).dissnum));
            }
            if (dissLayout != null) dissLayout.setSelected(true);
        } else if ("event_comment_add".equalsIgnoreCase(arg.getEventName())) {
            if (arg.getBundle() == null) {
                return;
            }
            Bundle b = arg.getBundle();
            int id = b.getInt("key_comment_id");
            String stype = b.getString("key_comment_type");
            if (stype == null) {
                return;
            }
            // valueOf needs the exact constant name, so the sender must put COMMENT_TYPE.name() in
            // the bundle, as ResDetailCallback does.
            CommentList.COMMENT_TYPE type = CommentList.COMMENT_TYPE.valueOf(stype);
            if (type == CommentList.COMMENT_TYPE.VIDEO && isVideoData()) {
                if (currentData.getDataid() != id) {
                    return;
                }
                if (commentNumTv != null) {
                    commentNumTv.setText(ConvertUtil.convertToWCount(((VideoData)currentData).commentnum));
                }
                bindHotComment();
            } else if (type == CommentList.COMMENT_TYPE.PIC && isPicData()) {
                if (currentData.getDataid() != id) {
                    return;
                }
                if (commentNumTv != null) {
                    commentNumTv.setText(ConvertUtil.convertToWCount(((WallpaperData)currentData).commentnum));
                }
                bindHotComment();
            }
        } else if ("event_user_status_changed".equalsIgnoreCase(arg.getEventName())) {
            updateFollowButton();
        } else if ("event_update_res_detail".equalsIgnoreCase(arg.getEventName())) {
            Bundle bundle = arg.getBundle();
            if (bundle == null) {
                return;
            }
            // A detail reply counts only for the list it was requested from; -1 stands for a
            // missing list id.
            if (bundle.getInt(KEY_LIST_ID, -1) != listId) {
                return;
            }
            String stype = bundle.getString("key_comment_type", null);
            if (stype == null) {
                return;
            }
            CommentList.COMMENT_TYPE type = CommentList.COMMENT_TYPE.valueOf(stype);
            if (type == CommentList.COMMENT_TYPE.PIC && isPicData()) {
                // 更新图片资源详情
                MediaData data = bundle.getParcelable("key_data");
                if (data == null || data.getId() != currentData.getDataid()) {
                    return;
                }
                ((WallpaperData)currentData).praisenum = data.getPraise();
                ((WallpaperData)currentData).dissnum = data.getDiss();
                ((WallpaperData)currentData).commentnum = data.getComment();
                ((WallpaperData)currentData).share_count = data.getShare();
                ((WallpaperData)currentData).hotcmt = data.getHotcmt();
                ((WallpaperData)currentData).is_followee = data.isIs_followee();
                // Uploader fields are filled from the reply only when the item has no positive
                // uploader id yet, so known values are kept.
                if (((WallpaperData)currentData).suid <= 0) {
                    ((WallpaperData)currentData).suid = data.getSuid();
                    ((WallpaperData)currentData).user_pic_url = data.getUser_pic_url();
                    ((WallpaperData)currentData).uname = data.getUname();
                }
                updateFollowButton();
                bindCommentClick();
                bindPraiseAndDiss();
                // The id is recorded before bindHotComment runs, so an item without hot comments
                // shows the "抢热评" prompt instead of staying hidden.
                if (refreshedDataIds == null) {
                    refreshedDataIds = new HashSet<>();
                }
                refreshedDataIds.add(currentData.getDataid());
                bindHotComment();
            } else if (type == CommentList.COMMENT_TYPE.VIDEO && isVideoData()) {
                MediaData data = bundle.getParcelable("key_data");
                if (data == null || data.getId() != currentData.getDataid()) {
                    return;
                }
                // 更新视频资源详情
                ((VideoData)currentData).praisenum = data.getPraise();
                ((VideoData)currentData).dissnum = data.getDiss();
                ((VideoData)currentData).commentnum = data.getComment();
                ((VideoData)currentData).sharenum = data.getShare();
                ((VideoData)currentData).hotcmt = data.getHotcmt();
                ((VideoData)currentData).is_followee = data.isIs_followee();
                if (((VideoData)currentData).suid <= 0) {
                    ((VideoData)currentData).suid = data.getSuid();
                    ((VideoData)currentData).user_pic_url = data.getUser_pic_url();
                    ((VideoData)currentData).uname = data.getUname();
                }
                updateFollowButton();
                bindCommentClick();
                bindPraiseAndDiss();
                if (refreshedDataIds == null) {
                    refreshedDataIds = new HashSet<>();
                }
                refreshedDataIds.add(currentData.getDataid());
                bindHotComment();
            }
        }
    }

    @Override
    public void updateFavorateStatus() {
        setFavorateStatus();
    }

    /**
     * Chooses the bitmap size from the aspect ratios. A narrow picture is sized to the
     * WallpaperManager's desired size; any other picture is scaled to the screen height. The item
     * is added to the user image list in both cases before the task starts.
     */
    private void setSingleWallpaper() {
        if (currentData != null) {
            StatisticsHelper.onEvent(this, "CLICK_SET_SINGLE");
            if (mLoadingStatus != WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {//只有图片load完了，才能设置。
                ToastUtil.showShort("图片还没加载完毕，请稍后再设置。");
                return;
            }

            int cropWidth = WallpaperManager.getInstance(CommonUtils.getAppContext()).getDesiredMinimumWidth();
            int cropHeight = WallpaperManager.getInstance(CommonUtils.getAppContext()).getDesiredMinimumHeight();
            PicSize size = getPicSize();
            if (size == null || size.width <= 0 || size.height <= 0) {
                ToastUtil.showShort("图片加载失败，请稍后再设置。");
                return;
            }
            float picRatio = (float)size.width / size.height;
            float wallpaperRatio = 0;
            // When the desired size is unknown, wallpaperRatio stays 0. No positive picture ratio
            // is below 0, so the screen-height branch is taken.
            if (cropWidth > 0 && cropHeight > 0) {
                wallpaperRatio = (float) cropWidth/cropHeight;
            }
            DBList wallpaperList;
            wallpaperList = (UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
            // Example: a 1080x2400 picture (ratio 0.45) with a desired size of 2160x1920 (ratio
            // 1.125) takes this branch and asks for a 2160x1920 bitmap.
            if (picRatio < wallpaperRatio && picRatio < 0.9) {
                // 原图宽高比小于壁纸宽高比且小于 0.9 时，按壁纸期望尺寸取图
                wallpaperList.addData(currentData, true);
                // 设置壁纸任务
                if (mLoadingStatus == WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
                    SetWallpaperTask task  = new SetWallpaperTask(this);
                    task.message = "正在设置壁纸...";
                    task.wallpaperId = currentData.getDataid();
                    task.wallpaperData = new WallpaperData((WallpaperData) currentData);
                    task.fitToScreen = false;
                    task.execute(getBitmap(cropWidth, cropHeight));

                    logSetWallpaper();
                } else {
                    ToastUtil.showShort("图片还没加载完毕，请稍后再设置。");
                }
                return;
            }

            // 按屏幕高度等比取图
            int height = getResources().getDisplayMetrics().heightPixels;
            // Keeps the picture's aspect ratio at the screen height. Example: 1920x1080 on a 2340
            // px tall screen gives 1920*2340/1080 = 4160 px wide.
            int width = size.width * height / size.height;
            wallpaperList.addData(currentData, true);

            // 设置壁纸任务
            if (mLoadingStatus == WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {

                SetWallpaperTask task  = new SetWallpaperTask(this);
                task.message = "正在设置壁纸...";
                task.wallpaperId = currentData.getDataid();
                task.wallpaperData = new WallpaperData((WallpaperData) currentData);
                task.fitToScreen = false;
                task.execute(getBitmap(width, height));

                logSetWallpaper();
            } else {
                ToastUtil.showShort("图片还没加载完毕，请稍后再设置。");
            }
        }
    }

    /**
     * 同步单页的视频缓存，下载状态
     */
    private void syncVideoDownloadStatus() {
        // Only for videos. It also needs videoWallpaperSetter; its callers run it after init has
        // created the setter, or check it first.
        if (!isVideoData()) return;
        VideoData singleInfo = (VideoData) currentData;
        changeSetWallpaperStyle(videoWallpaperSetter.getDownloadStatus(singleInfo),
                videoWallpaperSetter.getDownloadProgress(singleInfo));
    }

    /**
     * 页面点击事件，切换工具栏的显隐常态
     */
    private void toggleInfoPanel() {
        updateTitle();
        if (inNativeAd || bInPicViewMode) {
            if (isAlbumList() && albumIntroLayout.getVisibility() == View.VISIBLE) {
                albumIntroLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
                albumIntroLayout.setVisibility(View.INVISIBLE);
            }
            if (isPicData()) {
                slider.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
                slider.setVisibility(View.INVISIBLE);
            }
            if (actionPanel != null) {
                actionPanel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.wallpaperdd_preview_icon_slide_out));
                actionPanel.setVisibility(View.INVISIBLE);
            }
            if (userHeadLayout != null && userHeadLayout.getVisibility() == View.VISIBLE) {
                userHeadLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
                userHeadLayout.setVisibility(View.INVISIBLE);
            }
            if (commentLayout != null && commentLayout.getVisibility() == View.VISIBLE) {
                commentLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
                commentLayout.setVisibility(View.INVISIBLE);
            }
            if (praiseLayout != null && praiseLayout.getVisibility()==View.VISIBLE) {
                praiseLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
                praiseLayout.setVisibility(View.INVISIBLE);
            }
            if (dissLayout != null && dissLayout.getVisibility()==View.VISIBLE) {
                dissLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
                dissLayout.setVisibility(View.INVISIBLE);
            }
            if (bottomBgView != null && bottomBgView.getVisibility()==View.VISIBLE) {
                bottomBgView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
                bottomBgView.setVisibility(View.INVISIBLE);
            }
            if (hotcmtTv != null && hotcmtTv.getVisibility() == View.VISIBLE) {
                hotcmtTv.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
                hotcmtTv.setVisibility(View.INVISIBLE);
            }
            if (hotcmtAuthorTv != null && hotcmtAuthorTv.getVisibility() == View.VISIBLE) {
                hotcmtAuthorTv.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
                hotcmtAuthorTv.setVisibility(View.INVISIBLE);
            }
        } else {
            // The album intro slides in every time the panels return, even if the user dismissed
            // it earlier.
            if (isAlbumList()) {
                albumIntroLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.wallpaperdd_preview_icon_slide_in));
                albumIntroLayout.setVisibility(View.VISIBLE);
            }
            if (mLoadingStatus == WALLPAPER_LOAD_STATUS.LOAD_FINISHED && isPicData()) {
                slider.setAnimation(AnimationUtils.loadAnimation(this, R.anim.wallpaperdd_preview_icon_slide_in));
                slider.setVisibility(View.VISIBLE);
            }
            if (actionPanel != null) {
                actionPanel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.wallpaperdd_preview_icon_slide_in));
                actionPanel.setVisibility(View.VISIBLE);
            }

            if (userHeadLayout != null) {
                int suid = -1;
                if (isVideoData()) {
                    suid = ((VideoData)currentData).suid;
                } else if (isPicData()) {
                    suid = ((WallpaperData) currentData).suid;
                }
                if (suid > 0 && userHeadLayout.getVisibility() != View.VISIBLE && !isLocalData()) {
                    userHeadLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
                    userHeadLayout.setVisibility(View.VISIBLE);
                }
            }
            if (commentLayout != null && commentLayout.getVisibility() != View.VISIBLE && !isLocalData()) {
                commentLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
                commentLayout.setVisibility(View.VISIBLE);
            }
            if (praiseLayout != null && praiseLayout.getVisibility() != View.VISIBLE && !isLocalData()) {
                praiseLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
                praiseLayout.setVisibility(View.VISIBLE);
            }
            if (dissLayout != null && dissLayout.getVisibility() != View.VISIBLE && !isLocalData()) {
                dissLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
                dissLayout.setVisibility(View.VISIBLE);
            }
            if (bottomBgView != null && bottomBgView.getVisibility() != View.VISIBLE && !isLocalData()) {
                bottomBgView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
                bottomBgView.setVisibility(View.VISIBLE);
            }
            if (hotcmtTv != null && hotcmtTv.getVisibility() != View.VISIBLE && !isLocalData()) {
                hotcmtTv.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
                hotcmtTv.setVisibility(View.VISIBLE);
            }
            if (hotcmtAuthorTv != null && hotcmtAuthorTv.getVisibility() != View.VISIBLE && !isLocalData()) {
                hotcmtAuthorTv.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
                hotcmtAuthorTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置单屏壁纸事件
     */
    private void setOneScreenWallpaper() {

        if (currentData != null) {
            StatisticsHelper.onEvent(mActivity, "CLICK_SET_SINGLE");

            UserWallpaperList wallpaperList;
            wallpaperList = (UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
            wallpaperList.addData(currentData, true);

            // 设置壁纸任务
            if (mLoadingStatus == WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {

                SetWallpaperTask task  = new SetWallpaperTask(this);
                task.message = "正在设置壁纸...";
                task.wallpaperId = currentData.getDataid();
                task.wallpaperData = new WallpaperData((WallpaperData) currentData);
                task.execute(getOneScreenBmp());

                logSetWallpaper();
            } else {
                ToastUtil.showShort("图片还没加载完毕，请稍后再设置。");
            }
        }
    }

    /**
     * Returns the picture's localPath or the video's path, and null for any other data type;
     * UploadClickListener treats null as not uploadable.
     */
    private String getCurrentLocalPath() {
        if (isPicData()) {
            return ((WallpaperData)currentData).localPath;
        } else if (isVideoData()) {
            return ((VideoData)currentData).path;
        }

        return null;
    }

    /**
     * 初始化传过来的intent数据
     * @return 如果读取数据成功, 则返回true, 读取数据失败, 则返回false
     */
    private boolean loadIntentData() {
        Intent intent = getIntent();
        listId = intent.getIntExtra(KEY_LIST_ID, 0);
        listUploader = intent.getStringExtra(KEY_UPLOADER);
        listIntro = intent.getStringExtra(KEY_LIST_INTRO);
        // Position 0 is used when the extra is missing. A position outside the list makes
        // currentData null and the method return false.
        currentPosition = intent.getIntExtra(KEY_CURRENT_POSITION, 0);
        sexy = intent.getBooleanExtra(KEY_SEXY, false);

        DDLog.d(TAG, "initData: listId="+listId);
        DDLog.d(TAG, "initData: mListUploader="+listUploader);
        DDLog.d(TAG, "initData: mListIntro="+listIntro);
        DDLog.d(TAG, "initData: mCurPositoin="+ currentPosition);
        DDLog.d(TAG, "initData: mSexy="+sexy);

        boolean showDrawAd;
        if (listId == WallpaperListManager.LID_SEARCH_LIST) {
            dataList = WallpaperListManager.getInstance().getCurrentSearchList();
            WallpaperListManager.getInstance().setCurrentSearchList(null);
            showDrawAd = true;
        } else if (listId == WallpaperListManager.LID_TEMP_MEDIA_LIST) {
            dataList = WallpaperListManager.getInstance().getTempMediaList(listIntro);
            WallpaperListManager.getInstance().removeTempMediaList(listIntro);
            showDrawAd = false;
        } else {
            WallpaperList.ESortType sort = ConvertUtil.convertToSortType(intent.getStringExtra(KEY_SORT_TYPE));
            WallpaperList.EResType resType = ConvertUtil.convertToResType(intent.getStringExtra(KEY_RES_TYPE));
            String label = intent.getStringExtra(KEY_LABEL);
            dataList = WallpaperListManager.getInstance().getWallpaperList(listId, sort, resType, label);
            showDrawAd = true;
        }
        if (showDrawAd) {
            drawAd = new WallpaperddDrawAd("壁纸展示页面");
        }
        if(dataList == null) {
            return false;
        }

        currentData = dataList.getListData(currentPosition);
        return currentData != null;
    }

    /**
     * Finds every view, so updateTitle and updateActionPanel can run, and then prepares ads for
     * the first item. The order of the calls matters: event registration comes before init, which
     * creates the video setter, and the slider gets its listeners and starting position before the
     * adapter is attached.
     */
    private void initViews() {
        rootView = findViewById(R.id.root_view);
        titleBgView = findViewById(R.id.title_bg_view);
        titleView = findViewById(R.id.title_view);
        titleTv = findViewById(R.id.title_tv);
        titleSettingTv = findViewById(R.id.title_setting_tv);

        similarPicView = findViewById(R.id.action_panel_similar_pic_view);
        favorateView = findViewById(R.id.action_panel_favorate_view);
        setWallpaperView = findViewById(R.id.action_panel_set_wallpaper_view);
        sharePanelView = findViewById(R.id.action_panel_share_view);
        lockScreenView = findViewById(R.id.action_panel_set_lockscreen_view);

        updateTitle();
        updateActionPanel();

        findViewById(R.id.title_back_ib).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        shareButton = findViewById(R.id.btn_share_button);
        actionPanel = findViewById(R.id.wallpaper_action_panel);

        userHeadLayout = findViewById(R.id.user_head_rl);
        userHeadIv = findViewById(R.id.user_head_iv);
        attentionView = findViewById(R.id.user_attention_iv);

        commentLayout = findViewById(R.id.comment_ll);
        commentNumTv = findViewById(R.id.comment_num_tv);

        praiseLayout = findViewById(R.id.praise_ll);
        praiseNumTv = findViewById(R.id.praise_num_tv);

        dissLayout = findViewById(R.id.diss_ll);
        dissNumTv = findViewById(R.id.diss_num_tv);
        bottomBgView = findViewById(R.id.bottom_bg_view);
        hotcmtAuthorTv = findViewById(R.id.hotcmt_author_tv);
        hotcmtTv = findViewById(R.id.hotcmt_hotcmt_tv);


        bannerAdLayout = findViewById(R.id.banner_ad_fl);
        loadingBannerAdLayout = findViewById(R.id.loading_banner_ad_fl);
        loadingClickDisableLayout = findViewById(R.id.loading_click_disable_fl);
        loadingAdLayout = findViewById(R.id.loading_ad_fl);
        oneClickSetView = findViewById(R.id.btn_one_click_set);
        oneClickSetTv = findViewById(R.id.textview_oneclickset_button);
        albumIntroLayout = findViewById(R.id.album_intro_ll);
        albumSourceTv = findViewById(R.id.album_source_text_tv);
        albumIntroTv = findViewById(R.id.album_intro_text_tv);
        loadingView = findViewById(R.id.loading_iv);
        slider = findViewById(R.id.horizontal_slider_view);

        imageSlider = findViewById(R.id.image_slider_view);

        bannerAd = new WallpaperddFullscreenBannerAd();
        nativeAdIdle = true;
        bannerAdIdle = true;
        loadingClickDisableLayout.setVisibility(View.GONE);

        if (isPicData()) {
            WallpaperData wallpaperData = (WallpaperData)currentData;
            String pendingLocalPath = wallpaperData.localPath;
            if (pendingLocalPath == null || pendingLocalPath.length() == 0) {
                wallpaperData.localPath = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.IMAGE)
                        + currentData.getDataid() + ".jpg";
            }
            // A starting picture shows the full-screen banner at once; for a video, onVideoPlay
            // shows it.
            if (!bannerShown && bannerAd != null) {
                bannerShown = true;
                bannerAd.showBannerAd(bannerAdLayout);
            }
        } else if (isVideoData()) {
            // 视频路径为空时按 url 补全
            if (StringUtils.isEmpty(((VideoData)currentData).path)) {
                ((VideoData)currentData).path = CommonUtils.getVideoFilePath(((VideoData)currentData).url);
            }
            // Loading ads are shown only before the first playback of a network video that has not
            // been downloaded yet.
            if (!isLocalData() && !playedVideoIds.contains(currentData.getDataid()) && !FileUtil.fileExists(((VideoData)currentData).path)) {
                // 视频未播放过且未下载时展示 loading 广告
                showLoadingNativeAd();
                showLoadingBannerAd();
            }
        }

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPicData()) {
                    sharePic(shareButton, ((WallpaperData)currentData).category, listId);
                } else if (isVideoData()) {
                    sharePic(shareButton, 0, listId);
                }
            }
        });

        // One long-click handler on the set, one-click-set and share controls gives admin users a
        // shortcut to add the item to a list.
        AdminLongClickListener longClickListener = new AdminLongClickListener();
        setWallpaperView.setOnLongClickListener(longClickListener);
        oneClickSetView.setOnLongClickListener(longClickListener);
        shareButton.setOnLongClickListener(longClickListener);

        albumIntroTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (isAlbumList()) {
            // 如果是图集，首先显示图集信息
            if (listUploader != null && listUploader.length() > 0) {
                albumSourceTv.setText("上传网友: "+listUploader);
            }
            if (listIntro != null && listIntro.length() > 0) {
                albumIntroTv.setText("简介: "+listIntro);
            }
            albumIntroLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.wallpaperdd_preview_icon_slide_in));
            albumIntroLayout.setVisibility(View.VISIBLE);
            albumIntroLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    albumIntroLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
                    albumIntroLayout.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            albumIntroLayout.setVisibility(View.INVISIBLE);
        }

        updateFollowButton();
        bindCommentClick();
        bindPraiseAndDiss();
        bindHotComment();
        loadResDetail();

        EventManager.getInstance().registerEvent("event_user_attention_add", this);
        EventManager.getInstance().registerEvent("event_user_attention_delete", this);
        EventManager.getInstance().registerEvent("event_pic_addpraisenum", this);
        EventManager.getInstance().registerEvent("event_pic_adddissnum", this);
        EventManager.getInstance().registerEvent("event_video_addpraisenum", this);
        EventManager.getInstance().registerEvent("event_video_adddissnum", this);
        EventManager.getInstance().registerEvent("event_comment_add", this);
        EventManager.getInstance().registerEvent("event_user_status_changed", this);
        EventManager.getInstance().registerEvent("event_update_res_detail", this);

        init(R.id.wallpaper_action_panel);
        slider.setListener(imageSlider);
        imageSlider.setListener(this);
        imageSlider.setListId(listId);
        if (drawAd != null) {
            // Slider positions include the ad pages before the item. Example: list position 5 with
            // two ads before it starts the slider at 7.
            imageSlider.setCurrentPosition(currentPosition + drawAd.frontAdNumForListPos(currentPosition, 1));
        } else {
            imageSlider.setCurrentPosition(currentPosition);
        }


        // 设置 adapter 需要依赖 slider pager 的宽高，因此，必须要等 layout 创建完全才行。
        imageSlider.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                WallpaperSlideAdapter adapter = new WallpaperSlideAdapter(mActivity, dataList, drawAd);
                imageSlider.setAdapter(adapter);
                // Removing the listener means the adapter is created only once, on the first
                // layout pass.
                if (imageSlider != null && imageSlider.getViewTreeObserver() != null) {
                    imageSlider.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Album lists use ids in a fixed nine-digit band. Example: 812345678 is an album; 900000000 is
     * not.
     */
    private boolean isAlbumList() {
        // 判断是不是图集
        return listId > 800000000
                && listId <= 899999999;
    }

    private boolean isPicData() {
        return currentData instanceof WallpaperData;
    }

    /**
     * 是否是本地的data
     */
    private boolean isLocalData() {
        return currentData.getDataid() <= 0;
    }

    private boolean isVideoData() {
        return currentData instanceof VideoData;
    }

    /**
     * 设置滚屏壁纸
     */
    private void setScrollScreenWallpaper() {

        if (!isPicData()) { // 如果当前的数据不是图片，不执行本函数
            return;
        }
        if (mLoadingStatus != WALLPAPER_LOAD_STATUS.LOAD_FINISHED) { // 如果当前图片还没加载完毕
            ToastUtil.showShort("图片还没加载完毕，请稍后再设置。");
            return;
        }

        if (!isLocalData()) {
            UmengEvent.logWallpaperDetailSetScrollScreenWallpaper();
        }

        WallpaperData wallpaperData = (WallpaperData) currentData;
        UserWallpaperList wallpaperList;
        wallpaperList = (UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
        wallpaperList.addData(wallpaperData, true);
        SetWallpaperTask task  = new SetWallpaperTask(this);
        task.message = "正在设置滚屏壁纸...";
        task.wallpaperId = wallpaperData.getDataid();
        task.wallpaperData = new WallpaperData(wallpaperData);
        task.execute(getScrollBmp());

        logSetWallpaper();
    }

    /**
     * 获取视频播放的 loading banner ad
     */
    private void showLoadingBannerAd() {
        pendingVideoPosition = currentPosition;
        bannerAdIdle = false;
        loadingBannerAd = new WallpaperddLoadingBannerAd();
        loadingBannerAd.setLoadingNativeAdListener(new WallpaperddLoadingBannerAd.ILoadingAdListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onDismiss() {
                bannerAdIdle = true;
                if (imageSlider != null && videoPrepared && nativeAdIdle) {
                    imageSlider.playVideo();
                }
            }

            @Override
            public void forceClosed() {
                bannerAdIdle = true;
                if (nativeAdIdle && videoPrepared && imageSlider != null) {
                    imageSlider.playVideo();
                }
            }
        });
        loadingBannerAd.showBannerAd(loadingBannerAdLayout);
    }

    /**
     * Same blocking as the banner, but for the native ad, whose container is resized to the ad and
     * placed around the vertical centre. Example: screen height 1920, ad height 300 and 10 dp
     * equal to 30 px gives a top margin of 960 - 150 - 30 = 780.
     */
    private void showLoadingNativeAd() {
        pendingVideoPosition = currentPosition;
        nativeAdIdle = false;
        loadingNativeAd = new WallpaperddLoadingNativeAd("壁纸展示页面");

        // loading ad 显示在屏幕中心
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)loadingAdLayout.getLayoutParams();
        if (params != null) {
            params.width = loadingNativeAd.getAdSize().getWidth();
            params.height = loadingNativeAd.getAdSize().getHeight();
            params.topMargin = ScreenUtil.getScreenHeight() / 2 - params.height / 2 - CommonUtils.dip2px(10);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            loadingAdLayout.setLayoutParams(params);
        }

        loadingNativeAd.setLoadingNativeAdListener(new WallpaperddLoadingBannerAd.ILoadingAdListener() {
            @Override
            public void onShow() {
                // 显示广告时显示遮罩层拦截点击事件
                if (loadingClickDisableLayout != null) {
                    loadingClickDisableLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDismiss() {
                nativeAdIdle = true;
                if (imageSlider != null && videoPrepared && bannerAdIdle) {
                    if (loadingClickDisableLayout != null) {
                        loadingClickDisableLayout.setVisibility(View.GONE);
                    }
                    imageSlider.playVideo();
                }
            }

            @Override
            public void forceClosed() {
                nativeAdIdle = true;
                // A forced close hides the click blocker as soon as both ads are done, even if the
                // video is not prepared yet.
                if (bannerAdIdle) {
                    if (loadingClickDisableLayout != null) {
                        loadingClickDisableLayout.setVisibility(View.GONE);
                    }
                    if (videoPrepared && imageSlider != null) {
                        imageSlider.playVideo();
                    }
                }
            }
        });
        loadingNativeAd.showNativeAd(mActivity, loadingAdLayout, currentPosition);
    }

    /**
     * Similar-pictures and lock-screen buttons appear only for network pictures. For videos, the
     * setter is pointed at the new item and the download ring is re-synced.
     */
    private void updateActionPanel() {
        // 底部工具栏
        if (isPicData()) {
            if (isLocalData()) {
                similarPicView.setVisibility(View.GONE);
                lockScreenView.setVisibility(View.GONE);
            } else {
                similarPicView.setVisibility(View.VISIBLE);
                lockScreenView.setVisibility(View.VISIBLE);
            }
        } else if (isVideoData()) {
            similarPicView.setVisibility(View.GONE);
            lockScreenView.setVisibility(View.GONE);
            if (videoWallpaperSetter != null) {
                videoWallpaperSetter.changeVideo((VideoData)currentData);
                syncVideoDownloadStatus();
            }
        }
    }

    /**
     * 未请求过资源详情的网络资源，请求一次详情
     */
    private void loadResDetail() {
        if (currentData == null) {
            return;
        }
        // Requests details once per network item. An id counts as done only after update() applies
        // the reply, so a failed or pending request is sent again on the next visit.
        if ((refreshedDataIds == null || !refreshedDataIds.contains(currentData.getDataid())) && !isLocalData()) {
            if (isVideoData()) {
                AppDepend.Ins.provideDataManager().getVideoResDetail(String.valueOf(currentData.getDataid()))
                        .enqueue(new ResDetailCallback(listId));
            } else if (isPicData()) {
                AppDepend.Ins.provideDataManager().getPicResDetail(String.valueOf(currentData.getDataid()))
                        .enqueue(new ResDetailCallback(listId));
            }
        }
    }

    /**
     * Three modes: on an ad page only the bar and its background stay; in pure viewing or preview
     * mode the whole bar hides; otherwise the title and a context action show. That action is
     * upload for local files, advanced settings for network pictures, and nothing for videos.
     */
    private void updateTitle() {
        if (inNativeAd) {
            // 广告页时只保留标题栏背景，隐藏标题文字
            showViewAnimated(titleView);
            showViewAnimated(titleBgView);
            hideViewAnimated(titleTv);
            hideViewAnimated(titleSettingTv);
        } else if (bInPicViewMode || isPreviewMode) {
            // 纯图片模式，或预览模式时，带动画地隐藏标题栏
            hideView(titleView, true);
            hideView(titleBgView, true);
        } else {
            showViewAnimated(titleView);
            showViewAnimated(titleBgView);
            String title = currentData.getName();
            if (isAlbumList()) {
                // Albums add the position to the title. Example: position 4 in a list of 20 shows
                // "(5/20)".
                title += "(" + (currentPosition + 1) + "/" + dataList.getListSize() + ")";
            }
            titleTv.setText(title);
            showViewAnimated(titleTv);
            if (isLocalData()) {
                titleSettingTv.setText("上传");
                if (uploadListener == null) {
                    uploadListener = new UploadClickListener();
                }
                titleSettingTv.setOnClickListener(uploadListener);
                showViewAnimated(titleSettingTv);
            } else if (isPicData()) {
                titleSettingTv.setText("高级设置");
                if (titleSettingListener == null) {
                    titleSettingListener = new TitleSettingClickListener();
                }
                titleSettingTv.setOnClickListener(titleSettingListener);
                showViewAnimated(titleSettingTv);
            } else if (isVideoData()) {
                hideViewAnimated(titleSettingTv);
            }
        }
    }

    /**
     * Shows the author header for items with a positive uploader id that are not local. The follow
     * button appears only when the uploader is not the signed-in user and is not already followed;
     * otherwise the header or the button is made non-clickable.
     */
    void updateFollowButton() {
        if (currentData == null || userHeadLayout == null || attentionView == null) {
            return;
        }
        int suid;
        String userPicUrl;
        if (isVideoData()) {
            suid = ((VideoData) currentData).suid;
            userPicUrl = ((VideoData) currentData).user_pic_url;
        } else if (isPicData()) {
            suid = ((WallpaperData) currentData).suid;
            userPicUrl = ((WallpaperData) currentData).user_pic_url;
        } else {
            userPicUrl = null;
            suid = -1;
        }
        if (suid > 0 && !isLocalData()) {
            if (!bInPicViewMode && !isPreviewMode) {
                userHeadLayout.setVisibility(View.VISIBLE);
            }
            userHeadLayout.setOnClickListener(new UserHeadClickListener());
            if (!StringUtils.isEmpty(userPicUrl)) {
                ImageLoaderUtil.displayListImage(userPicUrl, userHeadIv,
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(false)
                                .cacheOnDisc(true)
                                .considerExifParams(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .showImageOnLoading(R.drawable.wallpaperdd_default_user_icon)
                                .imageScaleType(ImageScaleType.EXACTLY)
                                .build());
            }
            boolean followed = isPicData() ? ((WallpaperData) currentData).is_followee
                    : isVideoData() ? ((VideoData) currentData).is_followee : false;
            // 不是自己且未关注时才显示关注按钮
            if (!WallpaperLoginUtils.getInstance().isCurrentUser(suid, null) && !followed) {
                attentionView.setVisibility(View.VISIBLE);
                attentionView.setOnClickListener(new AttentionClickListener());
                return;
            }
            attentionView.setVisibility(View.INVISIBLE);
            attentionView.setOnClickListener(null);
            attentionView.setClickable(false);
            return;
        }
        userHeadLayout.setVisibility(View.INVISIBLE);
        userHeadLayout.setOnClickListener(null);
        userHeadLayout.setClickable(false);
        attentionView.setOnClickListener(null);
        attentionView.setClickable(false);
    }

    /**
     * Animates only views that change state. hideView uses GONE, whereas toggleInfoPanel uses
     * INVISIBLE.
     */
    private void showView(View view, boolean animated) {
        if (view.getVisibility() != View.VISIBLE) {
            if (animated) {
                view.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
            }
            view.setVisibility(View.VISIBLE);
        }
    }

    private void showViewAnimated(View view) {
        showView(view, true);
    }

    /**
     * Sets the counts, the selected state from earlier votes and new click handlers for the item
     * on screen. Local items hide both buttons, but their handlers are still bound.
     */
    void bindPraiseAndDiss() {
        if (currentData == null || praiseLayout == null || dissLayout == null
                || praiseNumTv == null || dissNumTv == null) {
            return;
        }
        if (isLocalData()) {
            praiseLayout.setVisibility(View.GONE);
            dissLayout.setVisibility(View.GONE);
        } else if (!bInPicViewMode && !isPreviewMode) {
            praiseLayout.setVisibility(View.VISIBLE);
            dissLayout.setVisibility(View.VISIBLE);
        }
        IPraiseAndDissClickListener.RES res;
        int suid;
        if (isPicData()) {
            praiseNumTv.setText(ConvertUtil.convertToWCount(((WallpaperData) currentData).praisenum));
            dissNumTv.setText(ConvertUtil.convertToWCount(((WallpaperData) currentData).dissnum));
            res = IPraiseAndDissClickListener.RES.PIC;
            suid = ((WallpaperData) currentData).suid;
        } else if (isVideoData()) {
            praiseNumTv.setText(ConvertUtil.convertToWCount(((VideoData) currentData).praisenum));
            dissNumTv.setText(ConvertUtil.convertToWCount(((VideoData) currentData).dissnum));
            res = IPraiseAndDissClickListener.RES.VIDEO;
            suid = ((VideoData) currentData).suid;
        } else {
            return;
        }
        praiseLayout.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(
                IPraiseAndDissClickListener.TYPE.PRAISE, res, currentData.getDataid()));
        praiseLayout.setOnClickListener(new PraiseAndDissClickListener(
                IPraiseAndDissClickListener.TYPE.PRAISE, res, currentData.getDataid(), suid, listId));
        dissLayout.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(
                IPraiseAndDissClickListener.TYPE.DISS, res, currentData.getDataid()));
        dissLayout.setOnClickListener(new PraiseAndDissClickListener(
                IPraiseAndDissClickListener.TYPE.DISS, res, currentData.getDataid(), suid, listId));
    }

    private void hideView(View view, boolean animated) {
        if (view.getVisibility() == View.VISIBLE) {
            if (animated) {
                view.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
            }
            view.setVisibility(View.GONE);
        }
    }

    private void hideViewAnimated(View view) {
        hideView(view, true);
    }

    /**
     * Shows the first hot comment when both its text and its author name exist. If the details
     * were fetched but no hot comment came back, it shows a prompt; otherwise the views stay
     * hidden until details arrive. The click goes to the comment page.
     */
    void bindHotComment() {
        if (hotcmtAuthorTv == null || hotcmtTv == null) {
            return;
        }
        boolean visible = !bInPicViewMode && !isPreviewMode;
        String text = null;
        String name = null;
        if (isPicData()) {
            WallpaperData data = (WallpaperData) currentData;
            if (data.hotcmt != null && data.hotcmt.get(0) != null) {
                text = data.hotcmt.get(0).getText();
                if (data.hotcmt.get(0).getUser() != null) {
                    name = data.hotcmt.get(0).getUser().getName();
                }
            }
        }
        if (isVideoData()) {
            VideoData data = (VideoData) currentData;
            if (data.hotcmt != null && data.hotcmt.get(0) != null) {
                text = data.hotcmt.get(0).getText();
                if (data.hotcmt.get(0).getUser() != null) {
                    name = data.hotcmt.get(0).getUser().getName();
                }
            }
        }
        if (text != null && name != null) {
            hotcmtTv.setText(text);
            hotcmtAuthorTv.setText(String.format("@%s", name));
        } else if (refreshedDataIds != null && refreshedDataIds.contains(currentData.getDataid())) {
            // 已请求过详情但没有热评
            hotcmtTv.setText("我要抢热评");
            hotcmtAuthorTv.setText("还没有热评哦");
        } else {
            visible = false;
        }
        if (visible) {
            hotcmtTv.setVisibility(View.VISIBLE);
            hotcmtAuthorTv.setVisibility(View.VISIBLE);
        } else {
            hotcmtTv.setVisibility(View.GONE);
            hotcmtAuthorTv.setVisibility(View.GONE);
        }
        if (hotCommentClickListener == null) {
            hotCommentClickListener = new CommentClickListener();
        }
        hotcmtTv.setOnClickListener(hotCommentClickListener);
        hotcmtAuthorTv.setOnClickListener(hotCommentClickListener);
    }

    /**
     * Local items have no comment entry. For network items the click opens PostDetailActivity with
     * the item converted to PostData and with this list id and type.
     */
    void bindCommentClick() {
        if (currentData == null || commentLayout == null || commentNumTv == null) {
            return;
        }
        if (isLocalData()) {
            commentLayout.setVisibility(View.GONE);
            return;
        }
        if (!bInPicViewMode && !isPreviewMode) {
            commentLayout.setVisibility(View.VISIBLE);
        }
        if (isPicData()) {
            commentNumTv.setText(ConvertUtil.convertToWCount(((WallpaperData) currentData).commentnum));
        } else if (isVideoData()) {
            commentNumTv.setText(ConvertUtil.convertToWCount(((VideoData) currentData).commentnum));
        }
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentList.COMMENT_TYPE type;
                PostData data;
                if (isPicData()) {
                    type = CommentList.COMMENT_TYPE.PIC;
                    data = ConvertUtil.convertToPostData((WallpaperData) currentData);
                } else if (isVideoData()) {
                    type = CommentList.COMMENT_TYPE.VIDEO;
                    data = ConvertUtil.convertToPostData((VideoData) currentData);
                } else {
                    return;
                }
                PostDetailActivity.start(mActivity, data, listId, type, sexy);
            }
        });
    }

    /**
     * Hands the picture to the system chooser, optionally limited to one package. It needs a URL
     * and a finished load, and it copies into the user folder first so the file exists; any
     * failure to start the chooser becomes a toast.
     */
    private void setSystemWallpaper(String pkgName) {
        if (!isPicData()) return;
        WallpaperData wallpaperData = (WallpaperData) currentData;
        File imgFile = new File(wallpaperData.localPath);
        // A non-empty url is needed before the loading check below.
        if (StringUtils.isEmpty(wallpaperData.url)) {
            ToastUtil.showShort("很抱歉，打开系统设置失败。");
            return;
        }
        if (!isLocalData()) {
            UmengEvent.logWallpaperDetailSystemSettingWallpaper();
        }
        if (mLoadingStatus != WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {//只有图片load完了，才能设置。
            ToastUtil.showShort("图片还没加载完毕，请稍后再设置。");
            return;
        }

        copy2UserDir(wallpaperData);
        if (!FileUtil.fileExists(imgFile)) {
            ToastUtil.showShort("很抱歉，打开系统设置失败。");
            return;
        }
        try {
            Intent intent = createSetAsIntent(imgFile, "image/jpeg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!StringUtils.isEmpty(pkgName)) {
                intent.setPackage(pkgName);
            }
            startActivity(Intent.createChooser(intent, "系统设置"));
        } catch (Exception e) {
            ToastUtil.showShort("很抱歉，打开系统设置失败。");
            return;
        }
    }

    /**
     * Replaces any earlier try-setup dialog. Install asks for the plugin; trying it sets the video
     * with preview enabled and the caller's sound and loop choices.
     */
    private void showTrySetUpDialog(VideoData data, boolean withSound, boolean withLoop) {
        if (trySetUpDialog != null) {
            if (trySetUpDialog.isShowing()) {
                trySetUpDialog.dismiss();
            }
            trySetUpDialog = null;
        }
        trySetUpDialog = new TrySetUpConfirmDialog.Builder(mActivity)
                .setOnInstallListener(dialog -> {
                    WPPluginInstall.getInstance().requestInstall(true);
                })
                .setOnTrySetUpListener(dialog -> {
                    if (videoWallpaperSetter != null && mActivity != null) {
                        videoWallpaperSetter.setVideoWallpaper(mActivity, data, false, withSound, withLoop, false);
                    }
                }).create();
        trySetUpDialog.show();
    }

    /**
     * Builds the similar-pictures panel on first use with the item name as keywords; later clicks
     * reuse it with new keywords.
     */
    private View.OnClickListener similarPicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (currentData == null) {
                ToastUtil.showShort("很抱歉，获取类似图片失败，请换张图片再试。");
                return;
            }

            StatisticsHelper.onEvent(WallpaperActivity_V2.this, "CLICK_SIMILAR_PIC");

            WallpaperActivity_V2 theActivity = WallpaperActivity_V2.this;
            if (mSimilarImagePanel == null) {

                mSimilarImagePanel = new SimilarImagePopup(theActivity,
                        currentData.getName(),
                        mActionPanelHeight,
                        sexy);
                mSimilarImagePanel.setAnimationStyle(R.style.wallpaperdd_similar_pic_popup_anim_style);
            } else {
                mSimilarImagePanel.setKeywords(currentData.getName());
            }

            showSimilarPics();

        }
    };

    /**
     * Videos go to the setter. Pictures are routed by device brand: the first pair of brands opens
     * the system chooser (limited to a gallery package on API 19+), the second pair uses the
     * ratio-based setSingleWallpaper, devices matched by DeviceInfo on API 24+ use a chooser
     * limited to their gallery package, and all other devices use setOneScreenWallpaper.
     */
    private View.OnClickListener oneClickSetListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isVideoData()) {
                videoWallpaperSetter.setVideoWallpaper(mActivity, (VideoData)currentData, false);
            } else if (isPicData()) {
                // 华为、荣耀走系统壁纸设置
                if ("huawei".equalsIgnoreCase(Build.BRAND) || "honor".equalsIgnoreCase(Build.BRAND)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        setSystemWallpaper("com.android.gallery3d");
                    } else {
                        setSystemWallpaper(null);
                    }
                } else if ("samsung".equalsIgnoreCase(Build.BRAND) || "yulong".equalsIgnoreCase(Build.BRAND)) {
                    // 三星和 yulong 设置单屏壁纸
                    setSingleWallpaper();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && DeviceInfo.isOppo(mActivity)) {
                        setSystemWallpaper("com.coloros.gallery3d");
                    } else {
                        setOneScreenWallpaper();
                    }
                }
            }
        }
    };

    /**
     * Saves the item to the user image list and logs network items before the load check. Once the
     * picture is loaded, it turns on the lock-screen preference, stores the picture URL, starts
     * the service and shows the popup, or shows the popup in permission-request mode.
     */
    protected View.OnClickListener onClickDDLock = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentData != null) {

                StatisticsHelper.onEvent(mActivity, "CLICK_DDLOCK");

                UserWallpaperList favorateList = (UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
                favorateList.addData(currentData, true);
                if (!isLocalData()) {
                    AppDepend.Ins.provideDataManager().logSetLockScreen(currentData.getDataid()).enqueue(null);
                }

                if (mLoadingStatus == WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
                    boolean hasPermission = true;
                    // Overlay permission is queried only on API 24 and above; older versions are
                    // treated as granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 检查悬浮窗权限
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            hasPermission = Settings.canDrawOverlays(CommonUtils.getAppContext());
                        }
                    }


                    if (hasPermission) {
                        // 打开锁屏服务
                        SPUtil.savePrefInt(mActivity, "PREF_ENABLE_DDLOCKSCREEN", 1);

                        SPUtil.savePrefString(mActivity, "pref_current_ddlock_picture", ((WallpaperData)currentData).url);

                        // Picks unlocker 1 only when no unlocker is stored yet (0 is the default),
                        // so an earlier choice is kept.
                        if (SPUtil.loadPrefInt(mActivity, "pref_current_ddlock_unlocker", 0) == 0) {
                            SPUtil.savePrefInt(mActivity, "pref_current_ddlock_unlocker", 1);
                        }
                        try {
                            mActivity.startService(new Intent(mActivity, DDLockScreenService.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (mSetDDLockPopup != null) {
                            mSetDDLockPopup.normalMode();
                            mSetDDLockPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        } else {
                            ToastUtil.showShort("设置失败");
                        }
                    } else {
                        if (mSetDDLockPopup != null) {
                            mSetDDLockPopup.permissionRequestedMode();
                            mSetDDLockPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        } else {
                            ToastUtil.showShort("设置失败");
                        }
                    }
                } else {
                    ToastUtil.showShort("图片还没加载完毕，请稍后再设置。");
                }
            }

        }
    };

    // 根据点击收藏的结果修改收藏标志
    private View.OnClickListener favorateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentData == null || mActivity == null) {
                return;
            }

            DDLog.d("favorate status", "set favorate status: id = " + currentData.getDataid());
            if (DDLog.DEBUG) {
                ToastUtil.showLong("id = " + currentData.getDataid());
            }
            DBList favorateList;
            if (isPicData()) {
                favorateList = (UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
            } else if (isVideoData()) {
                favorateList = (UserLiveWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);
            } else {
                return;
            }
            if (favorated) {
                // 出现提醒
                new DDAlertDialog.Builder(mActivity)
                        .setTitle(getResources().getString(R.string.wallpaperdd_alert_dialog_header))
                        .setMessage(getResources().getString(R.string.wallpaperdd_on_remove_favorate_prompt))
                        .setLeftButton(getResources().getString(R.string.wallpaperdd_text_ok_button),
                                new DDAlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(DDAlertDialog dlg) {
                                        if(currentData == null) return;

                                        favorateList.removeById(currentData.getDataid());

                                        favorateButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_favorate_normal));
                                        favorated = !favorated;
                                        dlg.dismiss();
                                    }
                                })
                        .setRightButton(getResources().getString(R.string.wallpaperdd_text_cancel_button), null)
                        .show();
            } else {
                logFavorate();
                StatisticsHelper.onEvent(mActivity, "CLICK_FAVORATE");

                if (mLoadingStatus == WALLPAPER_LOAD_STATUS.LOAD_FINISHED && isPicData()) {
                    // The thread gets a new WallpaperData built from the current item, so it does
                    // not read currentData, which onImageChange may replace in the meantime.
                    WallpaperData wallpaperData = new WallpaperData((WallpaperData)currentData);
                    new Thread() {
                        @Override
                        public void run() {
                            copy2UserDir(wallpaperData);
                        }
                    }.start();

                    ToastUtil.showLong(String.format(getResources().
                                    getString(R.string.wallpaperdd_favorate_success_prompt),
                            "图片",
                            DirManager.getInstance().getExternalFileChildDir() +
                                    EExternalFileDir.USER_IMAGE.getDirName()));
                }

                favorateList.addData(currentData, true);
                if (isVideoData()) {
                    ToastUtil.showShort("你选择的视频已收藏至\""
                            + DirManager.getInstance().getExternalFileChildDir()
                            + EExternalFileDir.USER_VIDEO.getDirName() + "\"目录下");
                }
                favorateButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_favorate_select));
                favorated = !favorated;
            }
        }

    };

    /**
     * Consumes the long click only for signed-in admin users; for everyone else it returns false
     * so the long press is not consumed.
     */
    private class AdminLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {
            if (WallpaperLoginUtils.getInstance().isLogin()
                    && WallpaperLoginUtils.getInstance().isAdmin()) {
                AdminUtil.dataAddToList((Activity) mActivity, currentData);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Captures the item values at bind time. bindPraiseAndDiss installs a new instance for each
     * item.
     */
    private static class PraiseAndDissClickListener implements View.OnClickListener {
        private IPraiseAndDissClickListener.TYPE mType;
        private IPraiseAndDissClickListener.RES mRes;
        private int mDataId;
        private int mSuid;
        private int mListId;

        public PraiseAndDissClickListener(
                IPraiseAndDissClickListener.TYPE type,
                IPraiseAndDissClickListener.RES res,
                int dataId,
                int suid,
                int listId
        ) {
            mType = type;
            mRes = res;
            mDataId = dataId;
            mSuid = suid;
            mListId = listId;
        }
        @Override
        public void onClick(View view) {
            new CommonPraiseAndDissClickListener().onPraiseAndDissClick(
                    mType, mRes, mDataId, mListId, mSuid);
        }
    }

    /**
     * Static and holding only the list id, so a late reply does not keep the activity. A reply
     * becomes an event_update_res_detail bus event, with type VIDEO when the video flag is 1 and
     * PIC otherwise.
     */
    private static class ResDetailCallback implements HttpCallback<MediaData> {
        private int listId;

        public ResDetailCallback(int listId) {
            this.listId = listId;
        }

        @Override
        public void onSuccess(ApiResponse<MediaData> response) {
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_LIST_ID, listId);
            CommentList.COMMENT_TYPE type = response.getData().getVideo() == 1 ? CommentList.COMMENT_TYPE.VIDEO : CommentList.COMMENT_TYPE.PIC;
            bundle.putString("key_comment_type", type.name());
            bundle.putParcelable("key_data", response.getData());
            EventManager.getInstance().sendEvent("event_update_res_detail", bundle);
        }

        /**
         * A failure sends no event, so the id stays unmarked and loadResDetail will request it
         * again.
         */
        @Override
        public void onFail(String error, int code) {

        }
    }

    /**
     * The selected state marks a follow request in flight and blocks repeat taps. Guests are sent
     * to login, and a negative uploader id is refused. A successful follow leaves the button
     * non-clickable.
     */
    private class AttentionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (mActivity == null || attentionView == null) {
                return;
            }
            if (attentionView.isSelected()) return;// 请求进行中，不重复处理

            if (!WallpaperLoginUtils.getInstance().isLogin()) {
                UserLoginActivity.start(mActivity);
                return;
            }
            int suid = -1;
            if (isVideoData()) {
                suid = ((VideoData)currentData).suid;
            } else if (isPicData()) {
                suid = ((WallpaperData) currentData).suid;
            }
            if(suid < 0){
                ToastUtil.showShort("关注失败，无法获取用户信息");
                return;
            }
            if (attentionView != null) attentionView.setSelected(true);

            CommonAttentionClickListener listener = new CommonAttentionClickListener()
                    .setRequestCallback(new CommonAttentionClickListener.RequestCallback<UserAttentionData>() {
                        @Override
                        public void onSuccess(UserAttentionData data, int resultSuid) {
                            if (attentionView != null) {
                                attentionView.setSelected(false);
                                attentionView.setClickable(false);
                            }
                        }

                        @Override
                        public void onFail(String error, int code, int tag, int resultSuid) {
                            if (attentionView != null) attentionView.setSelected(false);
                        }
                    });
            listener.onAttentionClick(suid, 0);
        }
    }

    /**
     * Forwards to the comment entry so that hot-comment taps open the same comment page.
     */
    private class CommentClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (commentLayout != null) {
                commentLayout.performClick();
            }
        }
    }

    /**
     * Rebuilds the settings drop-down each time, with system setting, scrolling wallpaper and
     * preview actions. Each action closes the dialog after it runs.
     */
    private class TitleSettingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            UmengEvent.logWallpaperDetailTitleSettingClick();

            if (titleSettingDialog != null) {
                if (titleSettingDialog.isShowing()) {
                    titleSettingDialog.dismiss();
                }
                titleSettingDialog = null;
            }
            titleSettingDialog = new WallpaperDetailTitleSettingDialog.Builder(mActivity)
                    .setOnSystemSettingClickListener(dialog -> {
                        // 系统级设置
                        setSystemWallpaper(null);
                        dialog.dismiss();
                    })
                    .setOnSetScrollScreenWallpaperClickListener(dialog -> {
                        // 设为滚屏壁纸
                        setScrollScreenWallpaper();
                        dialog.dismiss();
                    })
                    .setOnPreviewClickListener(dialog -> {
                        // 预览
                        showPreview();
                        dialog.dismiss();
                    })
                    .create();
            titleSettingDialog.showAsDropDown(titleSettingTv);
        }
    }

    /**
     * Opens the author page for the item on screen, using the user data of its type.
     */
    private class UserHeadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (isVideoData()) {
                new CommonUserHeadClickListener()
                        .setLogPage("壁纸详情")
                        .onUserHeadClick(mActivity, ((VideoData)currentData).getUserData());
            } else if (isPicData()) {
                new CommonUserHeadClickListener()
                        .setLogPage("壁纸详情")
                        .onUserHeadClick(mActivity, ((WallpaperData) currentData).getUserData());
            }
        }
    }

    private class UploadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String localPath = getCurrentLocalPath();
            if (localPath != null) {
                // Files whose path contains both "soldaren" and "wallpaper" are refused. Paths
                // already in the upload list are refused with their own message.
                if ((!(StringUtils.contains(localPath, "soldaren") &&
                        StringUtils.contains(localPath, "wallpaper")))) {
                    // 源路径不在duoduo目录下，可以上传
                    if (AppDepend.Ins.provideDataManager().getUploadPath().contains(localPath)) {
                        ToastUtil.showShort("该资源已经上传过了，不能多次上传!");
                        return;
                    }

                    // The login callback checks the file again, since it may have changed while
                    // the login screen was open, before starting the upload screen.
                    UserLogin.getInstance().login(mActivity, () -> {
                        if (!FileUtil.fileExists(getCurrentLocalPath())) {
                            ToastUtil.showShort("上传失败，文件不存在");
                            return;
                        }
                        UploadEntranceActivity.startForResult(mActivity, REQUEST_UPLOAD, currentData, false);
                    });
                    return;
                }
            }

            ToastUtil.showShort("该资源不能上传");
        }
    }

    /**
     * The caller fills the public fields and then calls execute with the bitmap. The worker copies
     * the picture into the user folder, sets the wallpaper and frees the bitmap. A weak reference
     * lets the activity be collected while the task runs.
     */
    static class SetWallpaperTask extends AsyncTask<Bitmap, Void, Boolean> {
        private WeakReference<WallpaperActivity_V2> activityRef;
        public int wallpaperId = -1;
        public WallpaperData wallpaperData;
        public boolean fitToScreen = true;
        private ProgressDialog progressDialog;
        public String message;
        public boolean ready = false;
        public SetWallpaperTask(WallpaperActivity_V2 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(Bitmap... object) {
            if (activityRef == null || activityRef.get() == null) {
                return false;
            }

            // Runs on the worker thread. copy2UserDir is synchronized, so it waits for any
            // favourite copy already running.
            activityRef.get().copy2UserDir(wallpaperData);

            Boolean result = false;
            if (object != null && object[0] != null) {
                Bitmap bmp = object[0];
                if (CommonUtils.setWallpaper(bmp, fitToScreen)) {
                    result = true;
                }
                // The activity may be gone after the wallpaper call, so the reference is checked
                // again before recycleBitmap.
                if (activityRef == null || activityRef.get() == null) {
                    return false;
                }
                activityRef.get().recycleBitmap(bmp);
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            // Dialog errors are swallowed; if showing fails, dismissal in onPostExecute is also
            // inside a try.
            try {
                progressDialog = new ProgressDialog(activityRef.get());
                progressDialog.setCancelable(false);
                progressDialog.setMessage(message);
                progressDialog.show();
            } catch (Exception e) {
                // ignored
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // ignored
            }

            // On success the list records the wallpaper id as the current wallpaper.
            if (result == true) {
                // record user's current wallpaper.
                UserWallpaperList list = ((UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST));
                list.setCurrentWallpaperID(wallpaperId);
                ToastUtil.showShort("设置壁纸成功！");
            } else {
                ToastUtil.showShort("很抱歉，设置壁纸失败。");
            }
        }
    }
}
