/*
 * Shows the items of one list, either images or videos, in a full-screen pager the user can swipe.
 * The list is chosen by the id passed to start(). It keeps the overlay controls (title bar,
 * uploader head and follow button, comments, praise and diss, hot comment, download and
 * lock-screen buttons) in step with whichever item is current. onCreate runs initData to resolve
 * the list and the draw-ad helper, then initViews binds the views, fills the overlays, registers
 * event-bus names and gives the pager its adapter after the first layout. The pager calls back
 * onImageChange, onScroll, onPrepared and onVideoPlay, and each page change refreshes mPicData,
 * the overlays and a detail request. That request's result comes back through the event bus into
 * update(). Loading-ad flags gate playback through canPlay, while preview mode and picture-view
 * mode hide or restore the overlays.
 */
package com.soldaren.wallpaper.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.soldaren.common.advertisement.EAdSource;
import com.soldaren.common.advertisement.adutil.IADUtils;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.WallpaperSlideAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.kernel.PicSize;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.UserLiveWallpaperList;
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
import com.soldaren.wallpaper.ui.FullScreenPicActivity;
import com.soldaren.wallpaper.ui.UserLoginActivity;
import com.soldaren.wallpaper.ui.upload.PostDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.HorizontalSlider;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.MyImageSlider;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.advertisement.bannerad.WallpaperddFullscreenBannerAd;
import com.soldaren.wallpaper.utils.advertisement.bannerad.WallpaperddLoadingBannerAd;
import com.soldaren.wallpaper.utils.advertisement.drawad.WallpaperddDrawAd;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddLoadingNativeAd;
import com.soldaren.wallpaper.view.DispatchRelativeLayout;
import com.soldaren.wallpaper.view.LoadingAdFrameLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 展示一个列表的图片，可以左右滑动。
 */

@StatisticsPage(value = "壁纸详情页面")
public class WallpaperActivity extends FullScreenPicActivity implements MyImageSlider.OnImageSlider, Observer {
    private static final String TAG = "WallpaperActivity";

    /**
     * Intent extra keys written by the full start() overload and read back in initData. KEY_INTRO
     * is read twice: as album text, and as the lookup key for a temporary media list. KEY_SORT,
     * KEY_RESTYPE and KEY_LABEL are read only for list ids that fall to the default branch of
     * initData.
     */
    private final static String KEY_LIST_ID         = "key_list_id";
    private final static String KEY_SERIAL_NO       = "key_serial_no";
    private final static String KEY_UPLOADER        = "key_uploader";
    private final static String KEY_INTRO           = "key_intro";
    private final static String KEY_SORT            = "key_sort";
    private final static String KEY_SEXY            = "key_sexy";
    private final static String KEY_RESTYPE        = "key_restype";
    private final static String KEY_LABEL          = "key_label";

    /**
     * 传递进来的list的id
     */
    private int listId;
    /**
     * 当前显示的图片序号
     */
    private int serialNo;
    /**
     * 专辑的上传者（只对专辑有效）
     */
    private String uploader;
    /**
     * 专辑的简介（只对专辑有效）
     */
    private String intro;
    /**
     * 当前列表。
     */
    private MelnodexList<BaseData> wallpaperList;
    /* 全屏广告 */
    private WallpaperddDrawAd drawAd = null;
    /* 全屏banner广告 */
    private WallpaperddFullscreenBannerAd fullscreenBannerAd;
    /**
     * Makes sure the full-screen banner is shown at most once per activity instance. It is set
     * either in initViews, when the first item is a wallpaper, or in onVideoPlay on the first
     * video that plays.
     */
    private boolean bannerAdShown = false;
    /* loading广告 */
    private WallpaperddLoadingNativeAd loadingNativeAd = null;
    /**
     * Created only in showLoadingBannerAd, which runs only from initViews for the first video.
     * While it is non-null, onScroll moves its container along with the page drag.
     */
    private WallpaperddLoadingBannerAd loadingBannerAd = null;
    /**
     * This flag and bannerAdFinished start true, meaning no loading ad is holding playback back.
     * Each drops to false when its ad starts and returns to true when the ad's listener reports
     * dismiss or forced close. canPlay needs both to be true at adStartPos.
     */
    private boolean nativeAdFinished = true;
    private boolean bannerAdFinished = true;
    /**
     * List position where the latest loading ad was started. The initial -1 can never equal a list
     * index, so canPlay answers true everywhere until an ad starts.
     */
    private int adStartPos = -1;
    /**
     * Reset to false on every switch to a video page and set by onPrepared. The ad-close listeners
     * call playVideo only when this is true.
     */
    private boolean mediaPrepared = false;
    /**
     * True while the pager rests on a draw-ad page. onImageChange then returns before touching
     * serialNo or mPicData, and updateOverlayVisibility hides everything except the title bar.
     */
    private boolean inFrontAd = false;

    /**
     * Anchor for the preview popups and the similar-images panel. While a loading native ad shows,
     * its event dispatchers are replaced so touches reach both the ad layout and the pager.
     */
    private DispatchRelativeLayout rootView; // 根view
    private View titleBgView; // 标题栏背景
    private View titleView; // 最上面的标题栏
    private TextView titleText; // 标题
    private ImageButton backButton; // 返回
    private TextView settingText; // 设置
    private ImageButton shareButton; // 分享
    private View actionPanel; // action按钮所在容器
    private View userHeadLayout; // 用户头像布局
    private ImageView userHeadImage; // 用户头像
    private View attentionView; // 关注
    private View commentLayout; // 评论
    private TextView commentNumText;
    private View praiseLayout; // 点赞
    private TextView praiseNumText;
    private View dissLayout; // 点踩
    private TextView dissNumText;
    private View bottomBgView;
    private TextView hotCmtAuthorText; // 热评人
    private TextView hotCmtText; // 热评内容
    private FrameLayout bannerAdContainer; // banner广告容器
    private FrameLayout loadingBannerAdContainer; // loading广告banner广告容器
    private FrameLayout loadingClickDisableLayout; // 加载loading广告的时候，使得所有上层控件不可点击
    /**
     * Its size and top margin are set once, from the native ad's size, when showLoadingNativeAd
     * first creates the ad.
     */
    private LoadingAdFrameLayout loadingAdLayout; // loading广告容器
    private View oneClickSetLayout; // 一键设置容器
    private View oneClickSetButton; // 一键设置按钮
    private TextView oneClickSetText; // 一键设置文字显示位置
    private LinearLayout albumIntroLayout; // 专辑简介布局
    private TextView albumSourceText;
    private TextView albumIntroText;
    private ImageView loadingImage;
    /**
     * Shown only for wallpaper items whose image has finished loading. initViews makes imageSlider
     * its listener, so dragging it drives the pager.
     */
    private HorizontalSlider horizontalSlider;
    /**
     * The swipeable pager. It reports page changes, scrolls and video events back through
     * OnImageSlider, and supplies the bitmaps the base class uses to set a wallpaper.
     */
    private MyImageSlider imageSlider;
    private FrameLayout downloadLayout; // 下载布局
    private FrameLayout lockScreenLayout; // 设为锁屏布局
    private ImageView uploadImage; // 上传视频入口

    /**
     * Created on the first call to refreshVideoDownloadStatus and reused after that. It only
     * forwards a tap to the comment layout.
     */
    private View.OnClickListener hotCmtClickListener;
    /**
     * Static, so every instance of this activity in the process shares it. onVideoPlay adds the id
     * of each video that starts playing. The loading-ad checks skip any video whose id is already
     * here, and this class only ever adds to the set.
     */
    private static final Set<Integer> viewedVideoIds = new HashSet<>();
    // 记录已经获取过详情信息的资源id，避免重复获取。
    private Set<Integer> hotCmtShownIds;

    // 用户交互相关变量
    private float downX, downY; // 屏幕按下的位置
    /**
     * Together with downX/downY, these feed the 35-pixel tap test in onTouchEvent while preview
     * mode is active.
     */
    private float upX, upY; // 屏幕放开的位置
    /**
     * Set by showPreview only when it actually hid the album intro. exitPreviewMode then restores
     * the intro and clears the flag, so it never shows an intro the user had closed.
     */
    protected boolean showIntroTextWhenExitPreview = false;
    /**
     * onScroll treats distanceX as the drag's running offset and scrolls only by the change. For
     * example, 30 then 50 scrolls the container by 30, then by 20. onScrollFinish resets this to 0
     * for the next drag.
     */
    private int lastScrollX = 0; // 上次滚动的位置，用于loading广告随着滑动一起移动

    /**
     * Read once in initViews from server config "hide_wpplugin_lock" with fallback true. The
     * lock-screen button stays hidden unless the config turns the flag off.
     */
    private boolean lockScreenHidden; // 是否隐藏设为锁屏按钮

    /**
     * Convenience overload: no resource type, no label and the sexy flag false.
     */
    public static void start(Context context, int listId, int position, @Nullable String uploader,
                             @Nullable String intro, @Nullable String sort) {
        start(context, listId, position, uploader, intro, sort, null, null, false);
    }

    /**
     * Same as above, but passes the sexy flag through.
     */
    public static void start(Context context, int listId, int position, @Nullable String uploader,
                             @Nullable String intro, @Nullable String sort, boolean bSexy) {
        start(context, listId, position, uploader, intro, sort, null, null, bSexy);
    }

    /**
     * Packs every argument into the launch intent. sort and resType, when non-empty, must be names
     * of WallpaperList.ESortType and WallpaperList.EResType constants, because initData parses
     * them with valueOf, which throws IllegalArgumentException for any other string.
     */
    public static void start(Context context, int listId, int position, @Nullable String uploader,
                             @Nullable String intro, @Nullable String sort, @Nullable String resType,
                             @Nullable String label, boolean bSexy) {
        Intent intent = new Intent(context, WallpaperActivity.class);
        intent.putExtra(KEY_LIST_ID, listId);
        intent.putExtra(KEY_SERIAL_NO, position);
        intent.putExtra(KEY_UPLOADER, uploader);
        intent.putExtra(KEY_INTRO, intro);
        intent.putExtra(KEY_SORT, sort);
        intent.putExtra(KEY_RESTYPE, resType);
        intent.putExtra(KEY_LABEL, label);
        intent.putExtra(KEY_SEXY, bSexy);
        context.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so AUDIO_SERVICE lookups are answered by the application context.
        // Every other service still resolves through the normal activity chain.
        ContextWrapper newContextWrapper = new ContextWrapper(newBase){
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        };
        super.attachBaseContext(newContextWrapper);
    }

    /**
     * Lets the pager play a video unless the current item is the one where a loading ad started
     * and either ad is still open. For example, with adStartPos 4, position 4 waits until both
     * flags are true, while positions 3 and 5 play at once.
     */
    @Override
    public boolean canPlay() {
        return adStartPos != serialNo || (nativeAdFinished && bannerAdFinished);
    }

    @Override
    protected void exitPreviewMode() {
        // 移除预览界面
        if (mPreviewTopWnd.isShowing()) {
            mPreviewTopWnd.dismiss();
        }
        if (mPreviewBottomWnd.isShowing()) {
            mPreviewBottomWnd.dismiss();
        }
        if (mPreviewAppIconWnd.isShowing()) {
            mPreviewAppIconWnd.dismiss();
        }

        // 显示标题栏和设置按钮
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (actionPanel != null) {
            actionPanel.setVisibility(View.VISIBLE);
        }
        // The horizontal slider only serves wallpapers, so a video page keeps it hidden.
        if (mPicData instanceof WallpaperData) {
            horizontalSlider.setVisibility(View.VISIBLE);
        }
        // Album ids lie between 800000000 and 899999999. The intro comes back only if showPreview
        // hid it.
        if (showIntroTextWhenExitPreview &&
                listId > 800000000 && listId <= 899999999) {
            albumIntroLayout.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.wallpaperdd_preview_icon_slide_in));
            albumIntroLayout.setVisibility(View.VISIBLE);
            showIntroTextWhenExitPreview = false;
        }
        // Preview mode is cleared before pager touch is re-enabled, so onTouchEvent goes back to
        // passing events to super.
        isPreviewMode = false;
        imageSlider.enableTouchEvent(true);

        // 显示关注和评论的icon
        if (null != userHeadLayout) {
            // The uploader head returns only when the item has a positive suid and a positive data
            // id, the same rule tryShowPluginGuide uses.
            int suid = -1;
            if (mPicData instanceof VideoData) {
                suid = ((VideoData) mPicData).suid;
            } else if (mPicData instanceof WallpaperData) {
                suid = ((WallpaperData) mPicData).suid;
            }
            if (suid > 0 && userHeadLayout.getVisibility() != View.VISIBLE && mPicData.getDataid() > 0) {
                userHeadLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
                userHeadLayout.setVisibility(View.VISIBLE);
            }
        }
        // Each overlay slides in only if it is not already visible, so a repeated call does not
        // restart its animation. Items with a non-positive data id keep these social controls
        // hidden.
        if (null != commentLayout && commentLayout.getVisibility() != View.VISIBLE && mPicData.getDataid() > 0) {
            commentLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
            commentLayout.setVisibility(View.VISIBLE);
        }
        if (null != praiseLayout && praiseLayout.getVisibility() != View.VISIBLE && mPicData.getDataid() > 0) {
            praiseLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
            praiseLayout.setVisibility(View.VISIBLE);
        }
        if (null != dissLayout && dissLayout.getVisibility() != View.VISIBLE && mPicData.getDataid() > 0) {
            dissLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
            dissLayout.setVisibility(View.VISIBLE);
        }
        if (null != titleBgView && titleBgView.getVisibility() != View.VISIBLE && mPicData.getDataid() > 0) {
            titleBgView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
            titleBgView.setVisibility(View.VISIBLE);
        }
        if (null != bottomBgView && bottomBgView.getVisibility() != View.VISIBLE && mPicData.getDataid() > 0) {
            bottomBgView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
            bottomBgView.setVisibility(View.VISIBLE);
        }
        if (null != hotCmtText && hotCmtText.getVisibility() != View.VISIBLE && mPicData.getDataid() > 0) {
            hotCmtText.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
            hotCmtText.setVisibility(View.VISIBLE);
        }
        if (null != hotCmtAuthorText && hotCmtAuthorText.getVisibility() != View.VISIBLE && mPicData.getDataid() > 0) {
            hotCmtAuthorText.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
            hotCmtAuthorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * All four bitmap getters delegate to the pager. getWallpaperBmp(false) gives the
     * single-screen crop and getWallpaperBmp(true) the scrolling-width image.
     */
    @Override
    protected Bitmap getBitmap(int width, int height) {
        return imageSlider.getOneKeySetBitmap1(width, height);
    }

    @Override
    protected Bitmap getOneScreenBmp() {
        return imageSlider.getWallpaperBmp(false);
    }

    /**
     * Reports the loaded image's original pixel size, as the pager measured it.
     */
    @Override
    protected PicSize getPicSize() {
        return imageSlider.getOriginalBmpSize();
    }

    @Override
    protected View getRootView() {
        return rootView;
    }

    @Override
    protected Bitmap getScrollBmp() {
        return imageSlider.getWallpaperBmp(true);
    }

    /**
     * True only when the video has a non-empty local path and a file exists at that path.
     */
    public boolean hasDownload(VideoData wpData) {
        return !StringUtils.isEmpty(wpData.path) && new File(wpData.path).exists();
    }

    @Override
    protected void logFavorate() {
        if (wallpaperList != null) {
            BaseData data = wallpaperList.getListData(serialNo);
            if (data == null) {
                return;
            }
            if (data instanceof WallpaperData) {
                WallpaperData wallpaperData = (WallpaperData) data;
                AppDepend.Ins.provideDataManager().logFavorate(wallpaperData.getDataid(), wallpaperData.category,
                        wallpaperList.getListID(), wallpaperData.suid).enqueue(null);
            } else if (data instanceof VideoData) {
                VideoData videoData = (VideoData) data;
                AppDepend.Ins.provideDataManager().logFavorate(videoData.getDataid(), videoData.category,
                        wallpaperList.getListID(), videoData.suid).enqueue(null);
            }
        }
    }

    @Override
    protected void logSetWallpaper() {
        if (wallpaperList != null) {
            WallpaperData wallpaperData = (WallpaperData) wallpaperList.getListData(serialNo);
            if (wallpaperData != null) {
                AppDepend.Ins.provideDataManager().logSetWallpaper(wallpaperData.getDataid(), wallpaperData.category, wallpaperList.getListID()).enqueue(null);
            }
        }
    }

    @Override
    public void onClickCurrentImage() {
        bInPicViewMode = !bInPicViewMode;
        updateOverlayVisibility();
    }

    // 当Activity初次创建时调用
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before initViews looks up its views. A failed initData
        // finishes the activity early, so initViews only ever runs with a non-null list and
        // current item.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_wallpaper_detail);
        if (!initData()) {
            ToastUtil.showShort("很抱歉，打开壁纸失败。");
            finish();
            return;
        }
        initViews();
    }

    @Override
    public void onDestroy() {
        // Releases the ads and detaches listeners. It also nulls the pager fields, so that late
        // callbacks such as setLoadingStatus find null and return without acting.
        DDLog.d(TAG, "onDestroy");
        super.onDestroy();

        if (null != fullscreenBannerAd) {
            fullscreenBannerAd.destoryBannerView(bannerAdContainer);
        }
        if (null != loadingNativeAd) {
            loadingNativeAd.destory();
        }
        if (null != loadingBannerAd) {
            loadingBannerAd.destoryBannerView(loadingBannerAdContainer);
        }
        if (null != horizontalSlider) {
            horizontalSlider.setListener(null);
            horizontalSlider = null;
        }
        if (this.imageSlider != null) {
            this.imageSlider.onDestroy();
            this.imageSlider.setListener(null);
            this.imageSlider = null;
        }
        // These fields belong to the base class and are dropped here. The similar-image panel and
        // the set-wallpaper animation are stopped first.
        mSetWallpaperPanel = null;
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

        // Mirrors the nine registerEvent calls in initViews. A name added there must also be
        // removed here, or the bus keeps a reference to this activity.
        EventManager.getInstance().unregisterEvent("event_user_attention_add", this);
        EventManager.getInstance().unregisterEvent("event_user_attention_delete", this);
        EventManager.getInstance().unregisterEvent("event_pic_addpraisenum", this);
        EventManager.getInstance().unregisterEvent("event_pic_adddissnum", this);
        EventManager.getInstance().unregisterEvent("event_video_addpraisenum", this);
        EventManager.getInstance().unregisterEvent("event_video_adddissnum", this);
        EventManager.getInstance().unregisterEvent("event_comment_add", this);
        EventManager.getInstance().unregisterEvent("event_user_status_changed", this);
        EventManager.getInstance().unregisterEvent("event_update_res_detail", this);
        System.gc();
    }

    @Override
    public void onImageChange(int pos) {
        DDLog.d(TAG, "scroll: onImageChange");
        if (drawAd != null) {
            if (drawAd.isAdPos(pos, 1)) {
                inFrontAd = true;
                updateOverlayVisibility();
                return;
            } else if (inFrontAd) {
                inFrontAd = false;
                updateOverlayVisibility();
            }
            // Turns a pager position into a list position by removing the ad pages in front of it.
            // For example, with 2 ads before page 7, the result is serialNo 5.
            pos -= drawAd.frontAdNum(pos, 1);
        }

        serialNo = pos;
        mPicData = wallpaperList.getListData(serialNo);

        if (mPicData instanceof WallpaperData) {
            WallpaperData wallpaperData = (WallpaperData) mPicData;
            // Fills localPath from the image URL when the item arrives without one, so later save
            // and set steps have a target path.
            if (null == wallpaperData.localPath || wallpaperData.localPath.length() == 0) {
                wallpaperData.localPath = CommonUtils.getImageFilePath(wallpaperData.url);
            }

            // 设置text标题
            showPicActionBar();

            oneClickSetLayout.setVisibility(View.VISIBLE);
            // The "vwp_setting" config is read with fallback 3, and only the value 1 relabels the
            // one-click button for wallpapers.
            if (ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3) == 1) {
                oneClickSetText.setText("设为壁纸");
            }

            if (horizontalSlider != null && !bInPicViewMode && !isPreviewMode) {
                horizontalSlider.setVisibility(View.VISIBLE);
            }

            // Download and lock-screen buttons apply only to videos, so a wallpaper page hides
            // both.
            if (downloadLayout != null) {
                downloadLayout.setVisibility(View.GONE);
            }
            if (lockScreenLayout != null) {
                lockScreenLayout.setVisibility(View.GONE);
            }

            // The upload entry is hidden while the overlay is hidden. Otherwise the base class's
            // showUploadBtn decides.
            if (uploadImage != null) {
                if (bInPicViewMode || isPreviewMode) {
                    uploadImage.setVisibility(View.GONE);
                } else {
                    showUploadBtn(uploadImage);
                }
            }
        } else if (mPicData instanceof VideoData) {
            // The new video has not reported onPrepared yet, so ad-close listeners must not start
            // it.
            mediaPrepared = false;
            if (StringUtils.isEmpty(((VideoData) mPicData).path)) {
                ((VideoData) mPicData).path = CommonUtils.getVideoFilePath(((VideoData) mPicData).url);
            }
            showVideoActionBar();
            // On a swipe, a loading native ad is shown only when four things hold: the video has a
            // positive id, it has not played in this process, its file is not already downloaded,
            // and "loading_ad_slide_enable" is 1 (fallback 1). Unlike the first item, no loading
            // banner ad is added.
            if (mPicData.getDataid() > 0 && !viewedVideoIds.contains(mPicData.getDataid()) &&
                    !FileUtil.fileExists(((VideoData) mPicData).path) &&
                    1 == ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("loading_ad_slide_enable"),
                            1)) {
                showLoadingNativeAd();
            }

            // A "vwp_setting" of 0 removes the one-click button for videos, and 1 relabels it.
            oneClickSetLayout.setVisibility(ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3) == 0 ? View.GONE : View.VISIBLE);
            if (ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3) == 1) {
                oneClickSetText.setText("下载视频");
            }

            if (horizontalSlider != null) {
                horizontalSlider.setVisibility(View.INVISIBLE);
            }

            if (downloadLayout != null) {
                if (mPicData.getDataid() > 0 && !bInPicViewMode) {
                    downloadLayout.setVisibility(View.VISIBLE);
                } else {
                    downloadLayout.setVisibility(View.GONE);
                }
            }
            // This branch can only make the lock-screen button visible. Switching to a wallpaper
            // page is what hides it again.
            if (lockScreenLayout != null) {
                if (mPicData.getDataid() > 0 && !lockScreenHidden) {
                    lockScreenLayout.setVisibility(View.VISIBLE);
                }
            }
            if (uploadImage != null) {
                if (bInPicViewMode) {
                    uploadImage.setVisibility(View.GONE);
                } else {
                    showUploadBtn(uploadImage);
                }
            }
        }

        // For album ids, the title gets a 1-based counter; for example, serialNo 2 in a list of 10
        // shows "name(3/10)". Out-of-range positions leave the old title.
        int listSize = wallpaperList.getListSize();
        if (serialNo >= 0 && serialNo < listSize) {
            String titleParam = "";
            if (wallpaperList.getListData(serialNo) != null) {
                titleParam = wallpaperList.getListData(serialNo).getName();
            }
            String text = titleParam;
            if (listId > 800000000 && listId <= 899999999) {
                text = titleParam + "(" + (serialNo + 1) + "/" + listSize + ")";
            }
            titleText.setText(text);
            setFavorateStatus();
            horizontalSlider.resetSlider();
        }
        // These refreshers run on the new item's cached data now. fetchResDetail may then trigger
        // update(), which runs the same refreshers again with server counts.
        tryShowPluginGuide();
        setSingleScreenWallpaper();
        setOneScreenWallpaper();
        refreshVideoDownloadStatus();
        fetchResDetail();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes the activity and consumes the key. Every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPrepared() {
        mediaPrepared = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the similar-image panel's list as the current search list again. That way, a detail
        // page opened from it with the search list id resolves to that list in initData.
        if (mSimilarImagePanel != null && mSimilarImagePanel.isShowing()) {
            WallpaperListManager.getInstance().setCurrentSearchList(mSimilarImagePanel.getList());
        }
        if (imageSlider != null) {
            imageSlider.onResume();
        }
    }

    @Override
    public void onScroll(int distanceX) {
        if (null != loadingBannerAd && null != loadingBannerAdContainer) {
            loadingBannerAdContainer.scrollBy(distanceX - lastScrollX, 0);
            lastScrollX = distanceX;
        }
    }

    @Override
    public void onScrollFinish() {
        lastScrollX = 0;
    }

    // 用户预览屏幕
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside preview mode, events go to super. In preview mode, DOWN and UP are consumed and
        // MOVE goes to super. Any other action falls to the final super call.
        if (!isPreviewMode) {
            return super.onTouchEvent(event);
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                return super.onTouchEvent(event);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                upX = event.getX();
                upY = event.getY();
                // 滑动距离过小时，算作点击事件，点击后退出预览模式
                if (Math.abs(upX - downX) < 35 && Math.abs(upY - downY) < 35) {
                    exitPreviewMode();
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onVideoPlay() {
        if (loadingClickDisableLayout != null) {
            loadingClickDisableLayout.setVisibility(View.GONE);
        }
        if (!bannerAdShown && null != fullscreenBannerAd) {
            bannerAdShown = true;
            fullscreenBannerAd.showBannerAd(bannerAdContainer);
        }
        viewedVideoIds.add(mPicData.getDataid());
    }

    /* 当前窗口获得焦点时调用 */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Starts the loading spinner's frame animation once the window has focus, by which point
        // the image view is attached to a window.
        super.onWindowFocusChanged(hasFocus);
        if (loadingImage == null) {
            return;
        }
        Drawable drawable = loadingImage.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    @Override
    protected void recycleBitmap(Bitmap bitmap) {
        // Recycles a set-wallpaper bitmap only when the pager's recycleWallpaperBmp flag is on and
        // the device brand is neither of the two named here (compared ignoring case). Otherwise
        // the bitmap is left for the garbage collector.
        if (imageSlider != null && imageSlider.recycleWallpaperBmp
                && !"ZTE".equalsIgnoreCase(Build.BRAND)
                && !"nubia".equalsIgnoreCase(Build.BRAND)) {
            bitmap.recycle();
        }
    }

    @Override
    public void setLoadingStatus(final int id, final Constant.WALLPAPER_LOAD_STATUS loadStatus) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The pager and slider fields are nulled in onDestroy, so a post that runs after
                // destruction stops here.
                if (wallpaperList == null || mLoadingStatus == null
                        || loadingImage == null || horizontalSlider == null) {
                    return;
                }
                // While loading, the spinner replaces the slider.
                if (loadStatus == Constant.WALLPAPER_LOAD_STATUS.LOADING) {
                    if (serialNo < 0 || serialNo >= wallpaperList.getListSize()) {
                        return;
                    }
                    BaseData data = wallpaperList.getListData(serialNo);
                    if (id == data.getDataid()) {
                        mLoadingStatus = Constant.WALLPAPER_LOAD_STATUS.LOADING;
                        loadingImage.setVisibility(View.VISIBLE);
                        horizontalSlider.setVisibility(View.INVISIBLE);
                    }
                } else if (loadStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FAILED) {
                    if (serialNo < 0 || serialNo >= wallpaperList.getListSize()) {
                        return;
                    }
                    BaseData wallpaperData = wallpaperList.getListData(serialNo);
                    if (id == wallpaperData.getDataid()) {
                        // On failure, both the spinner and the slider stay hidden.
                        mLoadingStatus = Constant.WALLPAPER_LOAD_STATUS.LOAD_FAILED;
                        loadingImage.setVisibility(View.INVISIBLE);
                        horizontalSlider.setVisibility(View.INVISIBLE);
                    }
                } else if (loadStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
                    if (serialNo < 0 || serialNo >= wallpaperList.getListSize()) {
                        return;
                    }
                    if (id == wallpaperList.getListData(serialNo).getDataid()) {
                        // Acts only on the first FINISHED report for the current item, so repeated
                        // reports do not log the download twice. A later LOADING report resets the
                        // status.
                        if (mLoadingStatus != Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
                            mLoadingStatus = Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED;
                            loadingImage.setVisibility(View.INVISIBLE);
                            BaseData data = wallpaperList.getListData(serialNo);
                            if (data instanceof VideoData) {
                                horizontalSlider.setVisibility(View.INVISIBLE);
                            } else if (data instanceof WallpaperData) {
                                final WallpaperData wallpaperData = (WallpaperData) data;
                                // In picture-view mode the slider stays hidden, and the download
                                // log and local save are skipped as well.
                                if (!bInPicViewMode) {
                                    horizontalSlider.setVisibility(View.VISIBLE);

                                    AppDepend.Ins.provideDataManager().logDownload(data.getDataid(),
                                            wallpaperData.category, wallpaperList.getListID()).enqueue(null);

                                    // 保存到“我的壁纸”目录
                                    if (listId == WallpaperListManager.LID_USER_IMAGE_LIST) {
                                        // 保存到本地图片目录下
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                String url = wallpaperData.url;
                                                File cacheFile = ImageLoaderUtil.findInCache(url);
                                                File outputFile = new File(CommonUtils.getImageFilePath(url));
                                                FullScreenPicActivity.copy2UserDir(cacheFile, outputFile);

                                                // 保存到图片存储目录下
                                                String imagePath = CommonUtils.getImageStoragePath(url);
                                                outputFile = new File(imagePath);
                                                if (FullScreenPicActivity.copy2UserDir(cacheFile, outputFile)) {
                                                    // 通知系统媒体库扫描
                                                    CommonUtils.sysMediaScanImage(imagePath);
                                                }
                                            }
                                        }.start();
                                    }
                                    DDLog.d(TAG, "now log download. id = " + id);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void showPreview() {
        // 隐藏标题栏和设置按钮
        if (listId > 800000000 &&
                listId <= 899999999 &&
                albumIntroLayout.getVisibility() == View.VISIBLE) {
            albumIntroLayout.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.wallpaperdd_preview_icon_slide_out));
            albumIntroLayout.setVisibility(View.INVISIBLE);
            showIntroTextWhenExitPreview = true;
        }
        if (titleView != null) {
            titleView.setVisibility(View.INVISIBLE);
        }
        if (actionPanel != null) {
            actionPanel.setVisibility(View.INVISIBLE);
        }
        horizontalSlider.setVisibility(View.INVISIBLE);

        // 加载布局，构建popup window
        if (mPreviewBottomWnd == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View contentView = inflater.inflate(R.layout.wallpaperdd_popup_preview_bottom, null);
            mPreviewBottomWnd = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            mPreviewBottomWnd.setAnimationStyle(R.style.wallpaperdd_menuPopupStyle);
        }
        if (mPreviewTopWnd == null) {
            LayoutInflater topInflater = LayoutInflater.from(mActivity);
            View topContentView = topInflater.inflate(R.layout.wallpaperdd_popup_preview_top, null);
            if (mTextViewDate == null) {
                mTextViewDate = (TextView) topContentView.findViewById(R.id.textview_date);
            }
            if (mTextViewTime == null) {
                mTextViewTime = (TextView) topContentView.findViewById(R.id.textview_time);
            }
            mPreviewTopWnd = new PopupWindow(topContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            mPreviewTopWnd.setAnimationStyle(R.style.wallpaperdd_previewtop_anim_style);
        }
        if (mPreviewAppIconWnd == null) {
            LayoutInflater appIconInflater = LayoutInflater.from(this);
            View appIconContentView = appIconInflater.inflate(R.layout.wallpaperdd_popup_preview_melnodex_family, null);
            mPreviewAppIconWnd = new PopupWindow(appIconContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            mPreviewAppIconWnd.setAnimationStyle(R.style.wallpaperdd_previewicon_anim_style);
        }

        // 刷新时间
        SimpleDateFormat ymdSdf = new SimpleDateFormat("M月d日 E", Locale.getDefault());
        SimpleDateFormat hmSdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date date = new Date(System.currentTimeMillis());
        String ymdStr = ymdSdf.format(date);
        String hmStr = hmSdf.format(date);
        mTextViewDate.setText(ymdStr);
        mTextViewTime.setText(hmStr);

        // 展示popup
        mPreviewTopWnd.showAtLocation(rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ScreenUtil.getScreenRealHeight() / 10);
        mPreviewBottomWnd.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER, 0, 0);
        mPreviewAppIconWnd.showAtLocation(rootView, Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 0);

        isPreviewMode = true;
        // Pager swipes are disabled so every touch reaches onTouchEvent, which decides when
        // preview ends.
        imageSlider.enableTouchEvent(false);

        // 隐藏用户头像，关注，评论等布局
        if (null != userHeadLayout && userHeadLayout.getVisibility() == View.VISIBLE) {
            userHeadLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
            userHeadLayout.setVisibility(View.INVISIBLE);
        }
        if (null != commentLayout && commentLayout.getVisibility() == View.VISIBLE) {
            commentLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
            commentLayout.setVisibility(View.INVISIBLE);
        }
        if (null != praiseLayout && praiseLayout.getVisibility() == View.VISIBLE) {
            praiseLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
            praiseLayout.setVisibility(View.INVISIBLE);
        }
        if (null != dissLayout && dissLayout.getVisibility() == View.VISIBLE) {
            dissLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
            dissLayout.setVisibility(View.INVISIBLE);
        }
        if (null != titleBgView && titleBgView.getVisibility() == View.VISIBLE) {
            titleBgView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
            titleBgView.setVisibility(View.INVISIBLE);
        }
        if (null != bottomBgView && bottomBgView.getVisibility() == View.VISIBLE) {
            bottomBgView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
            bottomBgView.setVisibility(View.INVISIBLE);
        }
        if (null != hotCmtText && hotCmtText.getVisibility() == View.VISIBLE) {
            hotCmtText.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
            hotCmtText.setVisibility(View.INVISIBLE);
        }
        if (null != hotCmtAuthorText && hotCmtAuthorText.getVisibility() == View.VISIBLE) {
            hotCmtAuthorText.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
            hotCmtAuthorText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void showSetWallpaperPanel() {
        // Opens the set-wallpaper panel below the settings text and locks the pager. The dismiss
        // listener created in initViews unlocks it again. Nothing opens if settingText was not
        // found.
        DDLog.d(TAG, "mActionPanelHeight = " + mActionPanelHeight);
        if (settingText != null) {
            int paddingBottom = settingText.getPaddingBottom();
            int paddingTop = settingText.getPaddingTop();
            int paddingRight = settingText.getPaddingRight();
            int paddingLeft = settingText.getPaddingLeft();
            settingText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            mSetWallpaperPanel.showAsDropDown(settingText);
            imageSlider.enableTouchEvent(false);
        }
    }

    @Override
    protected void showSimilarPics() {
        // The similar-images panel covers the root view from its top-start corner.
        mSimilarImagePanel.showAtLocation(rootView, Gravity.TOP | Gravity.START, 0, 0);
    }

    @Override
    public void update(Observable observable, EventInfo eventInfo) {
        if ("event_user_attention_add".equalsIgnoreCase(eventInfo.getEventName())) {
            if (eventInfo.getBundle() == null) {
                return;
            }
            // A follow for the current item's uploader marks the item as followed and hides the
            // follow button. Items with no positive suid never match.
            int suid = eventInfo.getBundle().getInt("key_oper_suid");
            int curSuid = -1;
            if (mPicData instanceof VideoData) {
                curSuid = ((VideoData) mPicData).suid;
            } else if (mPicData instanceof WallpaperData) {
                curSuid = ((WallpaperData) mPicData).suid;
            }
            if (curSuid > 0 && curSuid == suid) {
                if (null == attentionView) {
                    return;
                }
                if (mPicData instanceof VideoData) {
                    ((VideoData) mPicData).is_followee = true;
                } else if (mPicData instanceof WallpaperData) {
                    ((WallpaperData) mPicData).is_followee = true;
                }
                attentionView.setVisibility(View.INVISIBLE);
                attentionView.setOnClickListener(null);
                attentionView.setClickable(false);
            }
        } else if ("event_user_attention_delete".equalsIgnoreCase(eventInfo.getEventName())) {
            if (eventInfo.getBundle() == null) {
                return;
            }
            int suid = eventInfo.getBundle().getInt("key_oper_suid");
            int curSuid = -1;
            if (mPicData instanceof VideoData) {
                curSuid = ((VideoData) mPicData).suid;
            } else if (mPicData instanceof WallpaperData) {
                curSuid = ((WallpaperData) mPicData).suid;
            }
            if (curSuid > 0 && curSuid == suid) {
                if (null == attentionView) {
                    return;
                }

                if (mPicData instanceof VideoData) {
                    ((VideoData) mPicData).is_followee = false;
                } else if (mPicData instanceof WallpaperData) {
                    ((WallpaperData) mPicData).is_followee = false;
                }
                tryShowPluginGuide();
                attentionView.setVisibility(View.VISIBLE);
                attentionView.setOnClickListener(new AttentionClickListener());
            }
        } else if ("event_pic_addpraisenum".equalsIgnoreCase(eventInfo.getEventName())) {
            if (!(mPicData instanceof WallpaperData)) {
                return;
            }
            if (eventInfo.getBundle() == null) {
                return;
            }

            // The bundle only supplies the id to match, with -1 when absent. The count shown is
            // read from the item's own praisenum field.
            int id = eventInfo.getBundle().getInt("key_praiseanddiss_id", -1);
            if (mPicData.getDataid() != id) {
                return;
            }

            if (null != praiseNumText) {
                praiseNumText.setText(ConvertUtil.convertToWCount(((WallpaperData) mPicData).praisenum));
            }
            if (null != praiseLayout) {
                praiseLayout.setSelected(true);
            }
        } else if ("event_pic_adddissnum".equalsIgnoreCase(eventInfo.getEventName())) {
            if (!(mPicData instanceof WallpaperData)) {
                return;
            }
            if (eventInfo.getBundle() == null) {
                return;
            }

            int id = eventInfo.getBundle().getInt("key_praiseanddiss_id", -1);
            if (mPicData.getDataid() != id) {
                return;
            }

            if (null != dissNumText) {
                dissNumText.setText(ConvertUtil.convertToWCount(((WallpaperData) mPicData).dissnum));
            }
            if (null != dissLayout) {
                dissLayout.setSelected(true);
            }
        } else if ("event_video_addpraisenum".equalsIgnoreCase(eventInfo.getEventName())) {
            // The video praise and diss branches mirror the picture ones but require a VideoData
            // item.
            if (!(mPicData instanceof VideoData)) {
                return;
            }
            if (eventInfo.getBundle() == null) {
                return;
            }

            int id = eventInfo.getBundle().getInt("key_praiseanddiss_id", -1);
            if (mPicData.getDataid() != id) {
                return;
            }

            if (null != praiseNumText) {
                praiseNumText.setText(ConvertUtil.convertToWCount(((VideoData) mPicData).praisenum));
            }
            if (null != praiseLayout) {
                praiseLayout.setSelected(true);
            }
        } else if ("event_video_adddissnum".equalsIgnoreCase(eventInfo.getEventName())) {
            if (!(mPicData instanceof VideoData)) {
                return;
            }
            if (eventInfo.getBundle() == null) {
                return;
            }

            int id = eventInfo.getBundle().getInt("key_praiseanddiss_id", -1);
            if (mPicData.getDataid() != id) {
                return;
            }

            if (null != dissNumText) {
                dissNumText.setText(ConvertUtil.convertToWCount(((VideoData) mPicData).dissnum));
            }
            if (null != dissLayout) {
                dissLayout.setSelected(true);
            }
        } else if ("event_comment_add".equalsIgnoreCase(eventInfo.getEventName())) {
            if (eventInfo.getBundle() == null) {
                return;
            }
            Bundle bundle = eventInfo.getBundle();
            int id = bundle.getInt("key_comment_id");
            // The type string must be a COMMENT_TYPE constant name, because valueOf throws for
            // anything else. A missing string ends the handling early.
            String typeStr = bundle.getString("key_comment_type");
            if (typeStr == null) {
                return;
            }
            CommentList.COMMENT_TYPE type = CommentList.COMMENT_TYPE.valueOf(typeStr);

            if (type == CommentList.COMMENT_TYPE.VIDEO && mPicData instanceof VideoData) {
                if (mPicData.getDataid() == id) {
                    if (null != commentNumText) {
                        commentNumText.setText(ConvertUtil.convertToWCount(((VideoData) mPicData).commentnum));
                    }
                    // The count comes from the item itself, and the hot-comment row is refreshed
                    // too.
                    refreshVideoDownloadStatus();
                }
            } else if (type == CommentList.COMMENT_TYPE.PIC && mPicData instanceof WallpaperData) {
                if (mPicData.getDataid() == id) {
                    if (null != commentNumText) {
                        commentNumText.setText(ConvertUtil.convertToWCount(((WallpaperData) mPicData).commentnum));
                    }
                    refreshVideoDownloadStatus();
                }
            }
        } else if ("event_user_status_changed".equalsIgnoreCase(eventInfo.getEventName())) {
            // A login or logout can change whether the uploader is the current user, so the follow
            // button is re-evaluated.
            tryShowPluginGuide();
        } else if ("event_update_res_detail".equalsIgnoreCase(eventInfo.getEventName())) {
            // Carries a ResDetailCallback result. The list id from the request must match this
            // activity's, and the data id must match the current item; otherwise the user has
            // moved on and the result is dropped.
            Bundle bundle = eventInfo.getBundle();
            if (bundle == null) {
                return;
            }

            int listId = bundle.getInt("key_list_id", -1);
            if (listId != this.listId) {
                return;
            }
            String typeStr = bundle.getString("key_comment_type", null);
            if (typeStr == null) {
                return;
            }
            CommentList.COMMENT_TYPE type = CommentList.COMMENT_TYPE.valueOf(typeStr);
            if (type == CommentList.COMMENT_TYPE.PIC && mPicData instanceof WallpaperData) {
                MediaData data = bundle.getParcelable("key_data");
                if (data == null || data.getId() != mPicData.getDataid()) {
                    return;
                }
                ((WallpaperData) mPicData).praisenum = data.getPraise();
                ((WallpaperData) mPicData).dissnum = data.getDiss();
                ((WallpaperData) mPicData).commentnum = data.getComment();
                ((WallpaperData) mPicData).share_count = data.getShare();
                ((WallpaperData) mPicData).hotcmt = data.getHotcmt();
                ((WallpaperData) mPicData).is_followee = data.isIs_followee();
                // Uploader fields are taken from the server only when the item has no positive
                // suid yet, so existing uploader data is kept.
                if (((WallpaperData) mPicData).suid <= 0) {
                    ((WallpaperData) mPicData).suid = data.getSuid();
                    ((WallpaperData) mPicData).user_pic_url = data.getUser_pic_url();
                    ((WallpaperData) mPicData).uname = data.getUname();
                }
                tryShowPluginGuide();
                setSingleScreenWallpaper();
                setOneScreenWallpaper();
                if (hotCmtShownIds == null) {
                    hotCmtShownIds = new HashSet<>();
                }
                // Recording the id stops fetchResDetail from asking again. It also lets the
                // hot-comment row show its placeholder when there is no hot comment.
                hotCmtShownIds.add(mPicData.getDataid());
                refreshVideoDownloadStatus();
            } else if (type == CommentList.COMMENT_TYPE.VIDEO && mPicData instanceof VideoData) {
                MediaData data = bundle.getParcelable("key_data");
                if (data == null || data.getId() != mPicData.getDataid()) {
                    return;
                }
                ((VideoData) mPicData).praisenum = data.getPraise();
                ((VideoData) mPicData).dissnum = data.getDiss();
                ((VideoData) mPicData).commentnum = data.getComment();
                ((VideoData) mPicData).sharenum = data.getShare();
                ((VideoData) mPicData).hotcmt = data.getHotcmt();
                ((VideoData) mPicData).is_followee = data.isIs_followee();
                // Same copy for videos, except that the share count goes into sharenum.
                if (((VideoData) mPicData).suid <= 0) {
                    ((VideoData) mPicData).suid = data.getSuid();
                    ((VideoData) mPicData).user_pic_url = data.getUser_pic_url();
                    ((VideoData) mPicData).uname = data.getUname();
                }
                tryShowPluginGuide();
                setSingleScreenWallpaper();
                setOneScreenWallpaper();
                if (hotCmtShownIds == null) {
                    hotCmtShownIds = new HashSet<>();
                }
                hotCmtShownIds.add(mPicData.getDataid());
                refreshVideoDownloadStatus();
            }
        }
    }

    /**
     * 根据是否处于广告页或看图模式，显示或隐藏浮在图片上层的控件
     */
    private void updateOverlayVisibility() {
        // Top half: on an ad page or in picture-view mode, the settings and title text are
        // removed; otherwise they are restored.
        if (inFrontAd || bInPicViewMode) {
            // 如果是在广告中或看图模式，隐藏顶部的信息
            if (settingText != null && settingText.getVisibility() == View.VISIBLE) {
                settingText.setVisibility(View.GONE);
            }
            if (titleText != null && titleText.getVisibility() == View.VISIBLE) {
                titleText.setVisibility(View.GONE);
            }
        } else {
            // 否则显示顶部信息
            if (settingText != null && settingText.getVisibility() == View.GONE) {
                // 设置pic item
                if (isWallpaperData()) {
                    showPicActionBar();
                } else if (isVideoData()) {
                    // 设置video item
                    showVideoActionBar();
                }
            }
            if (titleText != null && titleText.getVisibility() == View.GONE) {
                titleText.setVisibility(View.VISIBLE);
            }
        }

        // Bottom half: the same condition hides or shows the album intro, slider, action panel and
        // social controls.
        if (inFrontAd || bInPicViewMode) {
            // 如果是在广告中或看图模式，则隐藏底部的信息
            if (listId > 800000000 &&
                    listId <= 899999999 &&
                    albumIntroLayout.getVisibility() == View.VISIBLE) {
                albumIntroLayout.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                albumIntroLayout.setVisibility(View.INVISIBLE);
            }

            if (mPicData instanceof WallpaperData) {
                horizontalSlider.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                horizontalSlider.setVisibility(View.INVISIBLE);
            }

            if (null != actionPanel) {
                actionPanel.setAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                actionPanel.setVisibility(View.INVISIBLE);
            }

            if (null != userHeadLayout && userHeadLayout.getVisibility() == View.VISIBLE) {
                userHeadLayout.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                userHeadLayout.setVisibility(View.INVISIBLE);
            }
            if (null != commentLayout && commentLayout.getVisibility() == View.VISIBLE) {
                commentLayout.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                commentLayout.setVisibility(View.INVISIBLE);
            }
            if (null != praiseLayout && praiseLayout.getVisibility() == View.VISIBLE) {
                praiseLayout.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                praiseLayout.setVisibility(View.INVISIBLE);
            }
            if (null != dissLayout && dissLayout.getVisibility() == View.VISIBLE) {
                dissLayout.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                dissLayout.setVisibility(View.INVISIBLE);
            }
            // In picture-view mode the title bar slides out too. On an ad page it is kept visible,
            // and its background slides in only for items with a positive data id.
            if (!inFrontAd) {
                if (null != titleBgView && titleBgView.getVisibility() == View.VISIBLE) {
                    titleBgView.setAnimation(AnimationUtils.loadAnimation(mActivity,
                            R.anim.wallpaperdd_preview_icon_slide_out));
                    titleBgView.setVisibility(View.INVISIBLE);
                }
                if (null != titleView && titleView.getVisibility() == View.VISIBLE) {
                    titleView.setAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.wallpaperdd_preview_icon_slide_out));
                    titleView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (null != titleBgView && titleBgView.getVisibility() != View.VISIBLE && mPicData.getDataid() > 0) {
                    titleBgView.setAnimation(AnimationUtils.loadAnimation(mActivity,
                            R.anim.wallpaperdd_preview_icon_slide_in));
                    titleBgView.setVisibility(View.VISIBLE);
                }
                if (null != titleView && titleView.getVisibility() != View.VISIBLE) {
                    titleView.setAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.wallpaperdd_preview_icon_slide_in));
                    titleView.setVisibility(View.VISIBLE);
                }
            }
            if (null != bottomBgView && bottomBgView.getVisibility() == View.VISIBLE) {
                bottomBgView.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                bottomBgView.setVisibility(View.INVISIBLE);
            }
            if (null != hotCmtText && hotCmtText.getVisibility() == View.VISIBLE) {
                hotCmtText.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                hotCmtText.setVisibility(View.INVISIBLE);
            }
            if (null != hotCmtAuthorText && hotCmtAuthorText.getVisibility() == View.VISIBLE) {
                hotCmtAuthorText.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                hotCmtAuthorText.setVisibility(View.INVISIBLE);
            }
            if (null != downloadLayout && downloadLayout.getVisibility() == View.VISIBLE) {
                downloadLayout.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                downloadLayout.setVisibility(View.INVISIBLE);
            }
            if (null != lockScreenLayout && lockScreenLayout.getVisibility() == View.VISIBLE) {
                lockScreenLayout.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                lockScreenLayout.setVisibility(View.INVISIBLE);
            }
            if (null != uploadImage && uploadImage.getVisibility() == View.VISIBLE) {
                uploadImage.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                uploadImage.setVisibility(View.INVISIBLE);
            }
        } else {
            // 否则显示底部的信息
            if (listId > 800000000 && listId <= 899999999) {
                albumIntroLayout.setAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.wallpaperdd_preview_icon_slide_in));
                albumIntroLayout.setVisibility(View.VISIBLE);
            }

            // 只有当加载完成的时候才能显示滑动条
            if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
                if (mPicData instanceof WallpaperData) {
                    horizontalSlider.setAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.wallpaperdd_preview_icon_slide_in));
                    horizontalSlider.setVisibility(View.VISIBLE);
                }
            }

            if (null != actionPanel) {
                actionPanel.setAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.wallpaperdd_preview_icon_slide_in));
                actionPanel.setVisibility(View.VISIBLE);
            }

            if (null != userHeadLayout) {
                int suid = -1;
                if (mPicData instanceof VideoData) {
                    suid = ((VideoData) mPicData).suid;
                } else if (mPicData instanceof WallpaperData) {
                    suid = ((WallpaperData) mPicData).suid;
                }
                if (suid > 0 && userHeadLayout.getVisibility() != View.VISIBLE && mPicData.getDataid() > 0) {
                    userHeadLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
                    userHeadLayout.setVisibility(View.VISIBLE);
                }
            }
            if (null != commentLayout && commentLayout.getVisibility() != View.VISIBLE && mPicData.getDataid() > 0) {
                commentLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
                commentLayout.setVisibility(View.VISIBLE);
            }
            if (null != praiseLayout && praiseLayout.getVisibility() != View.VISIBLE && mPicData.getDataid() > 0) {
                praiseLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
                praiseLayout.setVisibility(View.VISIBLE);
            }
            if (null != dissLayout && dissLayout.getVisibility() != View.VISIBLE && mPicData.getDataid() > 0) {
                dissLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
                dissLayout.setVisibility(View.VISIBLE);
            }
            // Unlike the social controls, the title bar and its backgrounds come back whatever the
            // item's data id.
            if (null != titleBgView && titleBgView.getVisibility() != View.VISIBLE) {
                titleBgView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
                titleBgView.setVisibility(View.VISIBLE);
            }
            if (null != titleView && titleView.getVisibility() != View.VISIBLE) {
                titleView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.wallpaperdd_preview_icon_slide_in));
                titleView.setVisibility(View.VISIBLE);
            }
            if (null != bottomBgView && bottomBgView.getVisibility() != View.VISIBLE) {
                bottomBgView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
                bottomBgView.setVisibility(View.VISIBLE);
            }
            if (null != hotCmtText && hotCmtText.getVisibility() != View.VISIBLE && mPicData.getDataid() > 0) {
                hotCmtText.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
                hotCmtText.setVisibility(View.VISIBLE);
            }
            if (null != hotCmtAuthorText && hotCmtAuthorText.getVisibility() != View.VISIBLE && mPicData.getDataid() > 0) {
                hotCmtAuthorText.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
                hotCmtAuthorText.setVisibility(View.VISIBLE);
            }
            // Download and lock-screen buttons return only for videos with a positive id, and the
            // lock-screen button also respects lockScreenHidden.
            if (null != downloadLayout && downloadLayout.getVisibility() != View.VISIBLE && mPicData instanceof VideoData && mPicData.getDataid() > 0) {
                downloadLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
                downloadLayout.setVisibility(View.VISIBLE);
            }
            if (null != lockScreenLayout && lockScreenLayout.getVisibility() != View.VISIBLE && mPicData instanceof VideoData && mPicData.getDataid() > 0 && !lockScreenHidden) {
                lockScreenLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
                lockScreenLayout.setVisibility(View.VISIBLE);
            }
            // Upload entry visibility follows the base class's isShowUploadBtn, and the click
            // handler is re-attached each time.
            if (null != uploadImage && uploadImage.getVisibility() != View.VISIBLE && isShowUploadBtn()) {
                uploadImage.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
                uploadImage.setVisibility(View.VISIBLE);
                uploadImage.setOnClickListener(onClickUpload);
            }
        }
    }

    private boolean isWallpaperData() {
        return mPicData instanceof WallpaperData;
    }

    /**
     * Uses the same cut-off as the checks elsewhere in this class: ids of zero or less count as
     * invalid.
     */
    private boolean isDataIdInvalid() {
        return mPicData.getDataid() <= 0;
    }

    private boolean isVideoData() {
        return mPicData instanceof VideoData;
    }

    private boolean initData() {
        // Reads the launch extras and resolves the list. It returns false, which makes onCreate
        // finish, when there is no list or no item at serialNo. The draw-ad helper is set up
        // before that check, so it exists even on failure.
        Intent intent = getIntent();
        listId = intent.getIntExtra(KEY_LIST_ID, 0);
        serialNo = intent.getIntExtra(KEY_SERIAL_NO, 0);
        uploader = intent.getStringExtra(KEY_UPLOADER);
        intro = intent.getStringExtra(KEY_INTRO);
        mSexy = intent.getBooleanExtra(KEY_SEXY, false);
        DDLog.d(TAG, "list id = " + listId + ", mPicNo = " + serialNo);

        boolean beNeedDrawAd = true;
        // User lists are looked up by id, and search uses the current search list.
        // Plugin-recommend and temporary media lists get no draw ads.
        switch (listId) {
            case WallpaperListManager.LID_USER_IMAGE_LIST:
            case WallpaperListManager.LID_USER_SELFIE_LIST:
            case WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST:
                wallpaperList = WallpaperListManager.getInstance().getWallpaperList(listId);
                break;
            case WallpaperListManager.LID_SEARCH_LIST:
                wallpaperList = WallpaperListManager.getInstance().getCurrentSearchList();
                break;
            case WallpaperListManager.LID_PLUGIN_RECOMMEND_LIST:
                wallpaperList = WallpaperListManager.getInstance().getPluginRecommendList();
                beNeedDrawAd = false;
                break;
            case WallpaperListManager.LID_TEMP_MEDIA_LIST:
                // The temporary media list is keyed by the intro string and is removed from the
                // manager right after it is read.
                wallpaperList = WallpaperListManager.getInstance().getTempMediaList(intro);
                WallpaperListManager.getInstance().removeTempMediaList(intro);
                beNeedDrawAd = false;
                break;
            default:
                // Other ids build a list from the sort, resource type and label. Empty or absent
                // values fall back to RES_IMAGE and SORT_NO_USE.
                String sort = intent.getStringExtra(KEY_SORT);
                String resType = intent.getStringExtra(KEY_RESTYPE);
                String label = intent.getStringExtra(KEY_LABEL);
                WallpaperList.EResType res_type = WallpaperList.EResType.RES_IMAGE;
                if (!StringUtils.isEmpty(resType)) {
                    res_type = WallpaperList.EResType.valueOf(resType);
                }
                WallpaperList.ESortType sort_type = WallpaperList.ESortType.SORT_NO_USE;
                if (!StringUtils.isEmpty(sort)) {
                    sort_type = WallpaperList.ESortType.valueOf(sort);
                }
                wallpaperList = WallpaperListManager.getInstance().getWallpaperList(listId, sort_type, res_type, label);
                break;
        }

        // Each ad source's draw-ad utility gets its size and is initialised only if it has not
        // been initialised already.
        if (beNeedDrawAd) {
            drawAd = new WallpaperddDrawAd("壁纸展示页面");
            for (EAdSource e : drawAd.getAdSource()) {
                IADUtils util = drawAd.getADUtil(e);
                if (!util.hasInitDrawAd()) {
                    util.setDrawAdSize(drawAd.getAdSize());
                    util.initDrawAd();
                }
            }
        }
        if (wallpaperList == null) {
            return false;
        }
        mPicData = wallpaperList.getListData(serialNo);
        return mPicData != null;
    }

    private void initViews() {
        // Needs initData to have succeeded, since it reads mPicData and wallpaperList without null
        // checks.
        rootView = (DispatchRelativeLayout) findViewById(R.id.root_view);
        titleBgView = findViewById(R.id.title_bg_view);
        titleView = findViewById(R.id.title_view);
        titleText = (TextView) findViewById(R.id.title_tv);
        backButton = (ImageButton) findViewById(R.id.back_ib);
        settingText = (TextView) findViewById(R.id.setting_tv);
        shareButton = (ImageButton) findViewById(R.id.btn_share_button);
        actionPanel = findViewById(R.id.wallpaper_action_panel);
        userHeadLayout = findViewById(R.id.user_head_rl);
        userHeadImage = (ImageView) findViewById(R.id.user_head_iv);
        attentionView = findViewById(R.id.user_attention_iv);
        commentLayout = findViewById(R.id.comment_ll);
        commentNumText = (TextView) findViewById(R.id.comment_num_tv);
        praiseLayout = findViewById(R.id.praise_ll);
        praiseNumText = (TextView) findViewById(R.id.praise_num_tv);
        dissLayout = findViewById(R.id.diss_ll);
        dissNumText = (TextView) findViewById(R.id.diss_num_tv);
        bottomBgView = findViewById(R.id.bottom_bg_view);
        hotCmtAuthorText = (TextView) findViewById(R.id.hotcmt_author_tv);
        hotCmtText = (TextView) findViewById(R.id.hotcmt_hotcmt_tv);
        bannerAdContainer = (FrameLayout) findViewById(R.id.banner_ad_fl);
        loadingBannerAdContainer = (FrameLayout) findViewById(R.id.loading_banner_ad_fl);
        loadingClickDisableLayout = (FrameLayout) findViewById(R.id.loading_click_disable_fl);
        loadingAdLayout = (LoadingAdFrameLayout) findViewById(R.id.loading_ad_fl);
        oneClickSetLayout = findViewById(R.id.btn_one_click_set_layout);
        oneClickSetButton = findViewById(R.id.btn_one_click_set);
        oneClickSetText = (TextView) findViewById(R.id.textview_oneclickset_button);
        albumIntroLayout = (LinearLayout) findViewById(R.id.album_intro_ll);
        albumSourceText = (TextView) findViewById(R.id.album_source_text_tv);
        albumIntroText = (TextView) findViewById(R.id.album_intro_text_tv);
        loadingImage = (ImageView) findViewById(R.id.loading_iv);
        horizontalSlider = (HorizontalSlider) findViewById(R.id.horizontal_slider_view);
        imageSlider = (MyImageSlider) findViewById(R.id.image_slider_view);
        downloadLayout = (FrameLayout) findViewById(R.id.download_fl);
        lockScreenLayout = (FrameLayout) findViewById(R.id.lockscreen_fl);
        uploadImage = (ImageView) findViewById(R.id.upload_iv);

        this.fullscreenBannerAd = new WallpaperddFullscreenBannerAd();
        // Both ad flags start true so canPlay passes until a loading ad begins.
        nativeAdFinished = true;
        bannerAdFinished = true;
        loadingClickDisableLayout.setVisibility(View.GONE);

        // 设置布局的 UI 效果
        showUploadBtn(uploadImage);
        // For a wallpaper, the full-screen banner shows right away. For a video, it waits for
        // onVideoPlay.
        if (mPicData instanceof WallpaperData) {
            WallpaperData wallpaperData = (WallpaperData) mPicData;
            // 初始化本地路径
            if (null == wallpaperData.localPath || wallpaperData.localPath.length() == 0) {
                wallpaperData.localPath = CommonUtils.getImageFilePath(wallpaperData.url);
            }
            // 设置text标题
            showPicActionBar();
            if (!bannerAdShown && null != fullscreenBannerAd) {
                bannerAdShown = true;
                fullscreenBannerAd.showBannerAd(bannerAdContainer);
            }
        } else if (mPicData instanceof VideoData) {
            // 初始化本地路径
            if (StringUtils.isEmpty(((VideoData) mPicData).path)) {
                ((VideoData) mPicData).path = CommonUtils.getVideoFilePath(((VideoData) mPicData).url);
            }
            showVideoActionBar();
            // The first video gets both the native and the banner loading ads, without the config
            // check used on swipes. This is the only place a loading banner ad is started.
            if (mPicData.getDataid() > 0 && !viewedVideoIds.contains(mPicData.getDataid()) &&
                    !FileUtil.fileExists(((VideoData) mPicData).path)) {
                showLoadingNativeAd();
                showLoadingBannerAd();
            }
        }

        // 显示顶部标题栏的text
        int listSize = wallpaperList.getListSize();
        // Same title rule as onImageChange, including the "(n/size)" counter for album ids.
        if (listSize > 0 && serialNo < listSize) {
            String titleParam = wallpaperList.getListData(serialNo).getName();
            String title = titleParam;
            if (listId > 800000000 && listId <= 899999999) {
                title = titleParam + "(" + (serialNo + 1) + "/" + listSize + ")";
            }
            titleText.setText(title);
        }

        // 返回，结束activity
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 分享
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wallpapers share with their category, and videos pass category 0.
                if (mPicData instanceof WallpaperData) {
                    WallpaperData pic = (WallpaperData) mPicData;
                    sharePic(shareButton, pic.category, listId);
                } else if (mPicData instanceof VideoData) {
                    sharePic(shareButton, 0, listId);
                }
            }
        });

        // 管理员长按操作
        AdminLongClickListener adminLongClick = new AdminLongClickListener();
        // One listener serves all three views. It returns true only for a logged-in admin, so
        // other users' long presses are not consumed.
        oneClickSetLayout.setOnLongClickListener(adminLongClick);
        oneClickSetButton.setOnLongClickListener(adminLongClick);
        shareButton.setOnLongClickListener(adminLongClick);

        // 专辑简介
        albumIntroText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Album ids show uploader and intro text. A tap hides the block until preview exit or an
        // overlay toggle shows it again.
        if (listId > 800000000 && listId <= 899999999) {
            if (uploader != null && uploader.length() > 0) {
                albumSourceText.setText("上传网友: " + uploader);
            }
            if (intro != null && intro.length() > 0) {
                albumIntroText.setText("简介: " + intro);
            }
            albumIntroLayout.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.wallpaperdd_preview_icon_slide_in));
            albumIntroLayout.setVisibility(View.VISIBLE);

            albumIntroLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    albumIntroLayout.setAnimation(AnimationUtils.loadAnimation(mActivity,
                            R.anim.wallpaperdd_preview_icon_slide_out));
                    albumIntroLayout.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            albumIntroLayout.setVisibility(View.INVISIBLE);
        }

        // 设置壁纸面板关闭时恢复滑动
        mSetWallpaperPanelDismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs when the set-wallpaper panel closes and turns pager touch back on, but only
                // if settingText was found.
                if (null != settingText) {
                    int paddingBottom = settingText.getPaddingBottom();
                    int paddingTop = settingText.getPaddingTop();
                    int paddingRight = settingText.getPaddingRight();
                    int paddingLeft = settingText.getPaddingLeft();
                    settingText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    imageSlider.enableTouchEvent(true);
                }
            }
        };

        // 下载
        downloadLayout.setOnClickListener(view -> {
            // Ignored unless the button is visible, the item is a video and the base class has a
            // video setter. Items from other lists are first added to the user live-wallpaper list
            // if they are absent.
            if (downloadLayout == null || downloadLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            if (!(mPicData instanceof VideoData)) {
                return;
            }
            if (mSetVideoWallpaper == null) {
                return;
            }

            VideoData data = (VideoData) mPicData;

            if (listId != WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST) {
                UserLiveWallpaperList videoList = (UserLiveWallpaperList) WallpaperListManager.getInstance()
                        .getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);
                if (!videoList.isInList(data.getDataid())) {
                    videoList.addData(data, true);
                    updateFavorateStatus();
                }
            }

            // An existing download only shows a toast. Otherwise the video is set with the current
            // mSetFromLockScreen value, which the lock-screen button sets to true.
            if (mSetVideoWallpaper.hasDownload(data)) {
                ToastUtil.showLong("视频已经下载，可以到我的视频桌面中查看");
                return;
            }

            mSetVideoWallpaper.setVideoWallpaper(mActivity, data, mSetFromLockScreen);
        });
        if (mPicData instanceof VideoData && mPicData.getDataid() > 0) {
            downloadLayout.setVisibility(View.VISIBLE);
        } else {
            downloadLayout.setVisibility(View.GONE);
        }

        // 设为锁屏
        lockScreenHidden = ConvertUtil.convertToBoolean(ServerConfig.getInstance().getConfig("hide_wpplugin_lock"),
                true);
        // The lock-screen button needs a video with a positive id and the config flag turned off.
        if (mPicData instanceof VideoData && mPicData.getDataid() > 0 && !lockScreenHidden) {
            lockScreenLayout.setVisibility(View.VISIBLE);
        } else {
            lockScreenLayout.setVisibility(View.GONE);
        }
        lockScreenLayout.setOnClickListener(view -> {
            // Marks the request as a lock-screen one before handing the current video to the base
            // class's setter.
            mSetFromLockScreen = true;
            mSetVideoWallpaper.setVideoWallpaper(mActivity, (VideoData) mPicData, mSetFromLockScreen);
            mSetVideoWallpaper.setNeedSetVideo((VideoData) mPicData);
        });

        // Fills the head, comment, praise/diss and hot-comment views for the first item, then
        // requests server detail that arrives later through update().
        tryShowPluginGuide();
        setSingleScreenWallpaper();
        setOneScreenWallpaper();
        refreshVideoDownloadStatus();
        fetchResDetail();

        // 注册事件处理
        EventManager.getInstance().registerEvent("event_user_attention_add", this);
        // Each name registered in this block is removed again in onDestroy, and update() branches
        // on the same names.
        EventManager.getInstance().registerEvent("event_user_attention_delete", this);
        EventManager.getInstance().registerEvent("event_pic_addpraisenum", this);
        EventManager.getInstance().registerEvent("event_pic_adddissnum", this);
        EventManager.getInstance().registerEvent("event_video_addpraisenum", this);
        EventManager.getInstance().registerEvent("event_video_adddissnum", this);
        EventManager.getInstance().registerEvent("event_comment_add", this);
        EventManager.getInstance().registerEvent("event_user_status_changed", this);
        EventManager.getInstance().registerEvent("event_update_res_detail", this);

        // Hands the action panel's id to the base class setup.
        init(R.id.wallpaper_action_panel);

        // The horizontal slider drives the pager, and the pager reports back to this activity.
        horizontalSlider.setListener(imageSlider);
        imageSlider.setListener(this);
        imageSlider.setListId(listId);
        // For example, serialNo 5 with one ad in front starts the pager at page 6.
        if (drawAd != null) {
            // serialNo为列表位置，需加上其前面的广告个数
            imageSlider.setCurrentPosition(serialNo + drawAd.frontAdNumForListPos(serialNo, 1));
        } else {
            imageSlider.setCurrentPosition(serialNo);
        }

        // The adapter is attached on the first layout pass, when the pager has been measured.
        // Removing the listener afterwards stops later layouts from replacing the adapter.
        imageSlider.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                WallpaperSlideAdapter adapter = new WallpaperSlideAdapter(mActivity, wallpaperList, drawAd);
                imageSlider.setAdapter(adapter);
                if (imageSlider != null && imageSlider.getViewTreeObserver() != null) {
                    imageSlider.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    private void showLoadingBannerAd() {
        // Records where the ad began and holds playback. A dismiss or a forced close releases the
        // banner flag, and either one plays the video if the native ad is also done and the media
        // is prepared.
        adStartPos = serialNo;
        bannerAdFinished = false;
        loadingBannerAd = new WallpaperddLoadingBannerAd();
        loadingBannerAd.setLoadingNativeAdListener(new WallpaperddLoadingBannerAd.ILoadingAdListener() {
            @Override
            public void forceClosed() {
                bannerAdFinished = true;
                if (nativeAdFinished && mediaPrepared && imageSlider != null) {
                    imageSlider.playVideo();
                }
            }

            @Override
            public void onDismiss() {
                bannerAdFinished = true;
                if (imageSlider != null && mediaPrepared && nativeAdFinished) {
                    imageSlider.playVideo();
                }
            }

            @Override
            public void onShow() {

            }
        });
        loadingBannerAd.showBannerAd(loadingBannerAdContainer);
    }

    private void showLoadingNativeAd() {
        // Holds playback at serialNo. The ad, its layout size and its listener are created only on
        // the first call; later calls reuse them and just show the ad for the new position.
        adStartPos = serialNo;
        nativeAdFinished = false;
        if (loadingNativeAd == null) {
            rootView.setLoadingAdContainer(loadingClickDisableLayout);
            loadingNativeAd = new WallpaperddLoadingNativeAd("壁纸展示页面");
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) loadingAdLayout.getLayoutParams();
            if (null != params) {
                params.width = loadingNativeAd.getAdSize().getWidth();
                params.height = loadingNativeAd.getAdSize().getHeight();
                // Centres the ad vertically, then raises it by 10 dp. For example, a 1920 px
                // screen, a 600 px ad and 30 px for 10 dp give 960 - 300 - 30 = 630.
                params.topMargin = ScreenUtil.getScreenHeight() / 2 - params.height / 2 - CommonUtils.dip2px(10.0F);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                loadingAdLayout.setLayoutParams(params);
            }
            loadingNativeAd.setLoadingNativeAdListener(new WallpaperddLoadingBannerAd.ILoadingAdListener() {
                @Override
                public void forceClosed() {
                    // A forced close lifts the click block once the banner is done, even before
                    // the media is prepared. The dismiss path below lifts it only together with
                    // playVideo.
                    nativeAdFinished = true;
                    if (bannerAdFinished) {
                        if (loadingClickDisableLayout != null) {
                            loadingClickDisableLayout.setVisibility(View.GONE);
                        }
                        if (mediaPrepared && imageSlider != null) {
                            imageSlider.playVideo();
                        }
                    }
                }

                @Override
                public void onDismiss() {
                    nativeAdFinished = true;
                    if (imageSlider != null && mediaPrepared && bannerAdFinished) {
                        if (loadingClickDisableLayout != null) {
                            loadingClickDisableLayout.setVisibility(View.GONE);
                        }
                        imageSlider.playVideo();
                    }
                }

                @Override
                public void onShow() {
                    // While the ad shows, a layer blocks clicks on the controls. If sliding is
                    // enabled in config, the root sends touches to both the ad and the pager so
                    // swiping still works.
                    if (loadingClickDisableLayout != null) {
                        loadingClickDisableLayout.setVisibility(View.VISIBLE);
                        if (1 == ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("loading_ad_slide_enable"),
                                1)) {
                            rootView.clearEventDispatcher();
                            rootView.addEventDispatcher(loadingAdLayout);
                            rootView.addEventDispatcher(imageSlider);
                        }
                    }
                }
            });
        }

        loadingNativeAd.showNativeAd(mActivity, loadingAdLayout, serialNo);
    }

    private void fetchResDetail() {
        // Requests detail only for positive ids not yet recorded in hotCmtShownIds. The callback
        // carries listId so update() can drop results meant for another list.
        if (mPicData != null && (hotCmtShownIds == null || !hotCmtShownIds.contains(mPicData.getDataid()))) {
            if (mPicData.getDataid() > 0) {
                if (mPicData instanceof VideoData) {
                    AppDepend.Ins.provideDataManager()
                            .getVideoResDetail(String.valueOf(mPicData.getDataid()))
                            .enqueue(new ResDetailCallback(listId));
                } else if (mPicData instanceof WallpaperData) {
                    AppDepend.Ins.provideDataManager()
                            .getPicResDetail(String.valueOf(mPicData.getDataid()))
                            .enqueue(new ResDetailCallback(listId));
                }
            }
        }
    }

    void refreshVideoDownloadStatus() {
        // Fills the hot-comment row from the item's first hot comment, which needs both text and
        // an author name. If there is none but detail has been fetched, placeholder text appears.
        // Otherwise the row is hidden, and it is also hidden in picture-view and preview mode.
        if (null == hotCmtAuthorText || null == hotCmtText) {
            return;
        }
        boolean needShow = true;
        if (bInPicViewMode || isPreviewMode) {
            needShow = false;
        }
        String hotCmt = null;
        String author = null;
        if (mPicData instanceof WallpaperData && ((WallpaperData) mPicData).hotcmt != null
                && !((WallpaperData) mPicData).hotcmt.isEmpty()
                && ((WallpaperData) mPicData).hotcmt.get(0) != null) {
            hotCmt = ((WallpaperData) mPicData).hotcmt.get(0).getText();
            if (((WallpaperData) mPicData).hotcmt.get(0).getUser() != null) {
                author = ((WallpaperData) mPicData).hotcmt.get(0).getUser().getName();
            }
        }
        if (mPicData instanceof VideoData && ((VideoData) mPicData).hotcmt != null
                && !((VideoData) mPicData).hotcmt.isEmpty()
                && ((VideoData) mPicData).hotcmt.get(0) != null) {
            hotCmt = ((VideoData) mPicData).hotcmt.get(0).getText();
            if (((VideoData) mPicData).hotcmt.get(0).getUser() != null) {
                author = ((VideoData) mPicData).hotcmt.get(0).getUser().getName();
            }
        }
        if (hotCmt != null && author != null) {
            hotCmtText.setText(hotCmt);
            // For example, author "lin" is shown as "@lin".
            hotCmtAuthorText.setText(String.format("@%s", author));
        } else if (hotCmtShownIds != null && hotCmtShownIds.contains(mPicData.getDataid())) {
            hotCmtText.setText("我要抢热评");
            hotCmtAuthorText.setText("还没有热评哦");
        } else {
            needShow = false;
        }
        if (needShow) {
            hotCmtText.setVisibility(View.VISIBLE);
            hotCmtAuthorText.setVisibility(View.VISIBLE);
        } else {
            hotCmtText.setVisibility(View.GONE);
            hotCmtAuthorText.setVisibility(View.GONE);
        }
        if (hotCmtClickListener == null) {
            hotCmtClickListener = new HotCmtClickListener();
        }
        hotCmtText.setOnClickListener(hotCmtClickListener);
        hotCmtAuthorText.setOnClickListener(hotCmtClickListener);
    }

    void setOneScreenWallpaper() {
        // 初始化点赞、点踩
        if (null == mPicData || null == praiseLayout || null == dissLayout
                || null == praiseNumText || null == dissNumText) {
            return;
        }
        if (mPicData.getDataid() <= 0) {
            praiseLayout.setVisibility(View.GONE);
            dissLayout.setVisibility(View.GONE);
        } else {
            if (!bInPicViewMode && !isPreviewMode) {
                praiseLayout.setVisibility(View.VISIBLE);
                dissLayout.setVisibility(View.VISIBLE);
            }
        }

        int suid;
        IPraiseAndDissClickListener.RES resType;
        if (mPicData instanceof WallpaperData) {
            praiseNumText.setText(ConvertUtil.convertToWCount(((WallpaperData) mPicData).praisenum));
            dissNumText.setText(ConvertUtil.convertToWCount(((WallpaperData) mPicData).dissnum));
            suid = ((WallpaperData) mPicData).suid;
            resType = IPraiseAndDissClickListener.RES.PIC;
        } else if (mPicData instanceof VideoData) {
            praiseNumText.setText(ConvertUtil.convertToWCount(((VideoData) mPicData).praisenum));
            dissNumText.setText(ConvertUtil.convertToWCount(((VideoData) mPicData).dissnum));
            suid = ((VideoData) mPicData).suid;
            resType = IPraiseAndDissClickListener.RES.VIDEO;
        } else {
            return;
        }

        // 赞
        boolean hasPraise = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, resType, mPicData.getDataid());
        // The selected state reflects a praise already recorded for this id. A new listener is
        // bound on each refresh, carrying the current item's id, suid and list.
        praiseLayout.setSelected(hasPraise);
        PraiseDissClickListener praiseClick = new PraiseDissClickListener(
                IPraiseAndDissClickListener.TYPE.PRAISE,
                resType,
                mPicData.getDataid(),
                suid,
                listId);
        praiseLayout.setOnClickListener(praiseClick);

        // 踩
        boolean hasDiss = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS, resType, mPicData.getDataid());
        dissLayout.setSelected(hasDiss);
        PraiseDissClickListener dissClick = new PraiseDissClickListener(
                IPraiseAndDissClickListener.TYPE.DISS,
                resType,
                mPicData.getDataid(),
                suid,
                listId);
        dissLayout.setOnClickListener(dissClick);
    }

    void tryShowPluginGuide() {
        // Shows the uploader head and follow button when the item has a positive suid and data id.
        // Otherwise the head is hidden and both controls are made unclickable.
        if (null == mPicData || null == userHeadLayout || attentionView == null) {
            return;
        }
        int suid = -1;
        String user_pic_url = null;
        if (mPicData instanceof VideoData) {
            suid = ((VideoData) mPicData).suid;
            user_pic_url = ((VideoData) mPicData).user_pic_url;
        } else if (mPicData instanceof WallpaperData) {
            suid = ((WallpaperData) mPicData).suid;
            user_pic_url = ((WallpaperData) mPicData).user_pic_url;
        }
        final int curSuid = suid;
        if (curSuid > 0 && mPicData.getDataid() > 0) {
            if (!bInPicViewMode && !isPreviewMode) {
                userHeadLayout.setVisibility(View.VISIBLE);
            }
            userHeadLayout.setOnClickListener(new UserHeadClickListener());
            if (!StringUtils.isEmpty(user_pic_url)) {
                // The avatar is cached on disk only and decoded as RGB_565 at exact size, with a
                // default icon while it loads.
                ImageLoaderUtil.displayListImage(user_pic_url, userHeadImage,
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(false)
                                .cacheOnDisc(true)
                                .considerExifParams(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .showImageOnLoading(R.drawable.wallpaperdd_default_user_icon)
                                .imageScaleType(ImageScaleType.EXACTLY)
                                .build());
            }
            boolean followed = false;
            if (mPicData instanceof WallpaperData) {
                followed = ((WallpaperData) mPicData).is_followee;
            } else if (mPicData instanceof VideoData) {
                followed = ((VideoData) mPicData).is_followee;
            }

            // The follow button is hidden for the viewer's own uploads and for uploaders already
            // followed.
            if (WallpaperLoginUtils.getInstance().isCurrentUser(curSuid, null) || followed) {
                attentionView.setVisibility(View.INVISIBLE);
                attentionView.setOnClickListener(null);
                attentionView.setClickable(false);
            } else {
                attentionView.setVisibility(View.VISIBLE);
                attentionView.setOnClickListener(new AttentionClickListener());
            }
        } else {
            userHeadLayout.setVisibility(View.INVISIBLE);
            userHeadLayout.setOnClickListener(null);
            userHeadLayout.setClickable(false);
            attentionView.setOnClickListener(null);
            attentionView.setClickable(false);
        }
    }

    void setSingleScreenWallpaper() {
        // Sets the comment count and its click target. Non-positive ids hide the comment entry and
        // return before any listener is attached.
        if (null == mPicData || null == commentLayout || null == commentNumText) {
            return;
        }
        if (mPicData.getDataid() <= 0) {
            commentLayout.setVisibility(View.GONE);
            return;
        } else {
            if (!bInPicViewMode && !isPreviewMode) {
                commentLayout.setVisibility(View.VISIBLE);
            }
        }

        if (mPicData instanceof WallpaperData) {
            commentNumText.setText(ConvertUtil.convertToWCount(((WallpaperData) mPicData).commentnum));
        } else if (mPicData instanceof VideoData) {
            commentNumText.setText(ConvertUtil.convertToWCount(((VideoData) mPicData).commentnum));
        }

        // The click reads mPicData when tapped, not when bound, so it always opens comments for
        // the item on screen.
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PostData post;
                CommentList.COMMENT_TYPE type;
                if (mPicData instanceof WallpaperData) {
                    type = CommentList.COMMENT_TYPE.PIC;
                    post = ConvertUtil.convertToPostData((WallpaperData) mPicData);
                } else if (mPicData instanceof VideoData) {
                    type = CommentList.COMMENT_TYPE.VIDEO;
                    post = ConvertUtil.convertToPostData((VideoData) mPicData);
                } else {
                    return;
                }
                PostDetailActivity.start(mActivity, post, listId, type, mSexy);
            }
        });
    }

    private class AdminLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // Admins get the current item added through AdminUtil. For anyone else the long press
            // passes on unhandled.
            if (WallpaperLoginUtils.getInstance().isLogin() && WallpaperLoginUtils.getInstance().isAdmin()) {
                AdminUtil.dataAddToList((Activity) mActivity, mPicData);
                return true;
            }
            return false;
        }
    }

    /**
     * 关注
     */
    private class AttentionClickListener implements View.OnClickListener {
        /**
         * The selected state marks a request in flight: it is set before the request, cleared in
         * both callbacks, and clicks are ignored while it is set. Logged-out users are sent to
         * login, and a negative suid only shows a toast.
         */
        @Override
        public void onClick(View view) {
            if (mActivity == null || attentionView == null) {
                return;
            }
            if (attentionView.isSelected()) {
                return;
            }

            if (!WallpaperLoginUtils.getInstance().isLogin()) { // 如果当前没有登录
                UserLoginActivity.start(mActivity);
                return;
            }

            int suid = -1;
            if (mPicData instanceof VideoData) {
                suid = ((VideoData) mPicData).suid;
            } else if (mPicData instanceof WallpaperData) {
                suid = ((WallpaperData) mPicData).suid;
            }
            final int curSuid = suid;
            if (curSuid < 0) {
                ToastUtil.showShort("关注失败，无法获取用户信息");
                return;
            }
            if (attentionView != null) {
                attentionView.setSelected(true);
            }
            new CommonAttentionClickListener()
                    .setRequestCallback(new CommonAttentionClickListener.RequestCallback<UserAttentionData>() {
                        @Override
                        public void onSuccess(UserAttentionData data, int requestCode) {
                            // On success the button also stops taking clicks. Its visibility is
                            // left to the attention event handled in update().
                            if (attentionView != null) {
                                attentionView.setSelected(false);
                                attentionView.setClickable(false);
                            }
                        }

                        @Override
                        public void onFail(String msg, int code, int errCode, int requestCode) {
                            if (attentionView != null) {
                                attentionView.setSelected(false);
                            }
                        }
                    })
                    .onAttentionClick(curSuid, 0);
        }
    }

    /**
     * 点击头像进入用户主页
     */
    private class UserHeadClickListener implements View.OnClickListener {
        /**
         * Opens the uploader's page for the current item, tagging the visit with the page label.
         */
        @Override
        public void onClick(View view) {
            if (mPicData instanceof VideoData) {
                new CommonUserHeadClickListener()
                        .setLogPage("壁纸详情")
                        .onUserHeadClick(mActivity, ((VideoData) mPicData).getUserData());
            } else if (mPicData instanceof WallpaperData) {
                new CommonUserHeadClickListener()
                        .setLogPage("壁纸详情")
                        .onUserHeadClick(mActivity, ((WallpaperData) mPicData).getUserData());
            }
        }
    }

    /**
     * Static and built with fixed values, so a click acts on the item that was current when
     * setOneScreenWallpaper bound it.
     */
    private static class PraiseDissClickListener implements View.OnClickListener {
        private IPraiseAndDissClickListener.TYPE clickType;
        private IPraiseAndDissClickListener.RES resType;
        private int dataId;
        private int suid;
        private int listId;

        public PraiseDissClickListener(IPraiseAndDissClickListener.TYPE clickType, IPraiseAndDissClickListener.RES resType, int dataId, int suid, int listId) {
            this.clickType = clickType;
            this.resType = resType;
            this.dataId = dataId;
            this.suid = suid;
            this.listId = listId;
        }

        @Override
        public void onClick(View v) {
            CommonPraiseAndDissClickListener listener = new CommonPraiseAndDissClickListener();
            listener.onPraiseAndDissClick(clickType, resType, dataId, listId, suid);
        }
    }

    /**
     * Makes a tap on the hot comment behave exactly like a tap on the comment entry.
     */
    private class HotCmtClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (commentLayout != null) {
                commentLayout.performClick();
            }
        }
    }

    /**
     * Static and holding only the list id, so it keeps no reference to the activity. It hands the
     * result to update() through the event bus.
     */
    private static class ResDetailCallback implements HttpCallback<MediaData> {
        private int listId;

        public ResDetailCallback(int listId) {
            this.listId = listId;
        }

        @Override
        public void onSuccess(ApiResponse<MediaData> response) {
            Bundle bundle = new Bundle();
            bundle.putInt("key_list_id", listId);
            // A getVideo() value of 1 tags the result as VIDEO, and any other value as PIC.
            // update() compares this tag with the current item's type.
            String typeStr = (response.getData().getVideo() == 1 ? CommentList.COMMENT_TYPE.VIDEO : CommentList.COMMENT_TYPE.PIC).name();
            bundle.putString("key_comment_type", typeStr);
            bundle.putParcelable("key_data", response.getData());
            EventManager.getInstance().sendEvent("event_update_res_detail", bundle);
        }

        /**
         * Failures are ignored, and the id is not added to hotCmtShownIds, so revisiting the item
         * requests detail again.
         */
        @Override
        public void onFail(String msg, int code) {
        }
    }
}
