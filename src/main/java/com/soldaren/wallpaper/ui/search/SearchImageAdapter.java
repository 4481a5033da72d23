/*
 * Builds one RecyclerView grid for search results from two SearchWallpaperList sources: live
 * wallpaper videos with their titles and load-more row, then images with ad slots mixed in, then
 * an optional footer. The caller sets the two counts with setCurLiveWallpaperSize and
 * setCurImageSize. getItemCount, getItemViewType and onBindViewHolder each rebuild the same slot
 * layout from those counts, so all three must change together. onAttachedToRecyclerView adds a
 * span lookup for a six-span grid and a scroll listener that forwards load-more requests. The
 * first title row can show a recommended app and registers the adapter for package-install
 * callbacks, and destory removes that registration.
 */
package com.soldaren.wallpaper.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.advertisement.EAdStyle;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.SearchWallpaperList;
import com.soldaren.wallpaper.model.AppData2;
import com.soldaren.wallpaper.model.AppRecommendData;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.BdImgActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.InstallPackageManager;
import com.soldaren.wallpaper.utils.JsonParserUtil;
import com.soldaren.wallpaper.utils.MarketInstallUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddImageNativeAd;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面图片列表的适配器，当为壁纸版时，具备显示动态壁纸的列表
 */

public class SearchImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements InstallPackageManager.OnPackageAddedListener {
    private static final String TAG = "SearchImageAdapter";

    /**
     * View type ids returned by getItemViewType; onCreateViewHolder maps each one to a holder
     * class and treats any other id as an image cell.
     */
    private static final int VIEW_TYPE_VIDEO = 1;//动态壁纸
    private static final int VIEW_TYPE_LOAD_MORE = 2;//加载更多
    private static final int VIEW_TYPE_IMAGE = 3;//图片壁纸
    private static final int VIEW_TYPE_AD = 4;//广告位
    private static final int VIEW_TYPE_BAIDU_SEARCH = 5;
    private static final int VIEW_TYPE_TITLE = 6;//标题栏，包含“视频桌面”和“图片壁纸”
    private static final int VIEW_TYPE_RESOURCE_AUDIT=7;//资源审核完毕的视图
    /**
     * Their product, 6, is the span count the lookup assumes, so a video takes 2 spans (3 per row)
     * and an image takes 3 spans (2 per row).
     */
    public static final int LIVEWALLPAPER_COLUMN = 3;
    public static final int IMAGE_COLUMN = 2;
    public static final int SEARCH_SPANCOUNT = LIVEWALLPAPER_COLUMN * IMAGE_COLUMN;

    /**
     * States applied to the load-more text by setLoadMoreStatus; only SUCCESS and FAILED leave it
     * clickable, so a failed load can be retried by tapping.
     */
    public static final int LOAD_MORE_STATUS_LOADING = 1;
    public static final int LOAD_MORE_STATUS_FAILED = 2;
    public static final int LOAD_MORE_STATUS_SUCCESS = 3;
    public static final int LOAD_MORE_STATUS_NOMORE = 4;
    //视频壁纸预览图的宽高比
    private static final float VIDEO_ASPECT_RATIO = 0.74583334F;
    private static final float ASPECT_RATIO_ALT = 0.74722224F;

    private Activity activity;

    private SearchWallpaperList videoList;
    private SearchWallpaperList imageList;
    /**
     * Kept even while no load-more view is bound, so bindLoadMoreViewHolder can apply the latest
     * state when the row appears.
     */
    private int loadMoreStatus = LOAD_MORE_STATUS_SUCCESS;
    /**
     * Both counts come only from the setters, not from the lists, and the slot math trusts them;
     * an index past the list's real size reaches getListData unchecked.
     */
    private int liveWallpaperCount;//video数量
    private int imageCount;
    private AdapterView.OnItemClickListener liveWallpaperItemClickListener;
    private View.OnClickListener liveWallpaperLoadMoreClickListener;
    private AdapterView.OnItemClickListener imageItemClickListener;
    private AdapterView.OnItemLongClickListener imageItemLongClickListener;
    private LoadMoreListener loadMoreListener;
    /**
     * The text of the most recently bound load-more row, kept so later setLoadMoreStatus calls can
     * restyle it without a rebind.
     */
    private TextView loadMoreView;

    private boolean showBaiduSearch;
    private boolean showResourceAudit;
    private WallpaperddImageNativeAd adWrapper;
    private EAdStyle adStyle;
    private ResourceAuditFinishListener resourceAuditFinishListener;
    /**
     * Set when the first title row shows a recommendation, so onPackageAdded can hide it once the
     * app is installed.
     */
    private View appRecommendView = null;//标题栏中显示推荐应用的view
    /**
     * Once chosen, the app is reused on every rebind, so scrolling does not reshuffle the weighted
     * pick.
     */
    private AppData2 recommendApp = null;

    /**
     * @param activity   所在的Activity
     * @param imageList  图片列表
     * @param videoList  动态壁纸列表
     * @param showResourceAudit 是否为资源审核模式
     */
    public SearchImageAdapter(Activity activity, SearchWallpaperList imageList, SearchWallpaperList videoList, boolean showResourceAudit) {
        // The title row's "视频桌面" label is hardcoded, so this adapter is meant for the search
        // screen's mixed video and image results.
        this.activity = activity;
        this.imageList = imageList;
        this.videoList = videoList;
        this.showResourceAudit = showResourceAudit;
        // In audit mode the wrapper is subclassed so isShowAd and showNativeAd report false; both
        // branches read the ad style because span sizes and container sizing use it.
        if (showResourceAudit) {
            adWrapper = new WallpaperddImageNativeAd("搜索") {
                @Override
                public boolean isShowAd() {
                    return false;
                }

                @Override
                public boolean showNativeAd(Activity activity, @NonNull ViewGroup adContainerGroup, int position) {
                    return false;
                }
            };
            adStyle = adWrapper.getAdStyle();
        } else {
            adWrapper = new WallpaperddImageNativeAd("搜索");
            adStyle = adWrapper.getAdStyle();
        }
    }

    /**
     * The host should call this when the screen goes away, because bindTitleViewHolder registers
     * the adapter with the InstallPackageManager singleton.
     */
    public void destory() {
        InstallPackageManager.getInstance().removePackageAddedListener(this);
    }
    /**
     * 获取当前显示的图片列表的大小
     */
    public int getCurImageSize() {
        return imageCount;
    }

    /**
     * 获取当前显示的动态壁纸列表的大小
     */
    public int getCurLiveWallpaperSize() {
        return liveWallpaperCount;
    }

    /**
     * Worked example with 3 videos, 10 images, a footer, and getAdCount returning 2: 3 videos + 1
     * load-more + 10 images + 2 ads + 1 footer + 2 titles = 19 rows.
     */
    @Override
    public int getItemCount() {
        // This count must agree with the slot layout in getItemViewType and onBindViewHolder.
        // Without wallpapers there are no titles and no load-more row. Only the images, their ads
        // and an optional footer are counted.
        if (liveWallpaperCount == 0) { //没有video
            // getAdCount is asked about the image count alone, because ads only sit among images.
            int adNum = adWrapper.getAdCount(imageCount, IMAGE_COLUMN);
            if (showResourceAudit || showBaiduSearch) {
                return imageCount + adNum + 1; //图片列表+广告+底部Button
            } else {
                return imageCount + adNum;
            }
        } else {
            // The number of ads is derived from the image count and the two-column image grid.
            int adNum = adWrapper.getAdCount(imageCount, IMAGE_COLUMN);
            int itemCount;
            if (showResourceAudit || showBaiduSearch) {
                //视频列表+加载更多+图片列表+广告+底部Button
                itemCount = liveWallpaperCount + 1 + imageCount + adNum + 1;
            } else {
                //视频列表+加载更多+图片列表+广告
                itemCount = liveWallpaperCount + 1 + imageCount + adNum;
            }
            // The titles sit at position 0 and at liveWallpaperCount + 2, the same positions
            // getItemViewType tests first.
            itemCount += 2;//上下两个标题栏
            return itemCount;
        }
    }

    /**
     * With 3 videos the layout is: 0 title, 1–3 videos, 4 load-more, 5 second title, 6 onward
     * images and ads, and the footer last.
     */
    @Override
    public int getItemViewType(int position) {
        // Titles are tested first because position 0 would also pass the video test below.
        if (liveWallpaperCount > 0 && (position == 0 || position == liveWallpaperCount + 2)) {
            return VIEW_TYPE_TITLE;
        } else if (liveWallpaperCount > 0 && position < liveWallpaperCount + 1) {
            //video列表
            return VIEW_TYPE_VIDEO;
        } else if (liveWallpaperCount > 0 && position == liveWallpaperCount + 1) {
            //“加载更多”放在video列表的最后
            return VIEW_TYPE_LOAD_MORE;
        } else if (showResourceAudit && position == getItemCount() - 1) {
            // Only one footer slot is counted, so when both flags are set the audit view takes the
            // last position and the search button is never shown.
            return VIEW_TYPE_RESOURCE_AUDIT;
        } else if (showBaiduSearch && position == getItemCount() - 1) {
            return VIEW_TYPE_BAIDU_SEARCH;
        } else {
            // Turns the position into a slot index in the image-and-ad region; with 3 videos,
            // position 6 becomes slot 0, because 2 titles and 3 + 1 video rows come before it.
            int imagePos = position;
            if (liveWallpaperCount > 0) {//计算image列表的
                imagePos -= 2;
                imagePos -= liveWallpaperCount + 1;
            }

            int imageShowPos = imagePos - 0;
            // Whether a slot is an ad depends only on its slot index and the two-column image
            // grid, so the layout is the same in audit mode even though images there use three
            // columns.
            if (adWrapper.isAdPos(imageShowPos, IMAGE_COLUMN)) {
                return VIEW_TYPE_AD;
            } else {
                return VIEW_TYPE_IMAGE;
            }
        }
    }

    public boolean isShowBaiduSearch() {
        return showBaiduSearch;
    }

    public boolean isShowResourceAudit() {
        return showResourceAudit;
    }

    /**
     * The span lookup is installed only for a GridLayoutManager, but the load-more scroll listener
     * is added for any layout manager.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        //如果是GridLayoutManager,则设置每一个item所占的跨度
        if (layoutManager instanceof GridLayoutManager) {

            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // All sizes assume a grid of SEARCH_SPANCOUNT spans; full-width rows return
                    // all 6.
                    switch (getItemViewType(position)) {
                        case VIEW_TYPE_IMAGE:
                            // In audit mode images use 2 spans, which gives three per row instead
                            // of two.
                            if(showResourceAudit){
                                return SEARCH_SPANCOUNT / LIVEWALLPAPER_COLUMN;//每行3张
                            }else{
                                return SEARCH_SPANCOUNT / IMAGE_COLUMN;//每行2张
                            }
                        case VIEW_TYPE_VIDEO:
                            return SEARCH_SPANCOUNT / LIVEWALLPAPER_COLUMN;
                        case VIEW_TYPE_LOAD_MORE:
                        case VIEW_TYPE_BAIDU_SEARCH:
                        case VIEW_TYPE_RESOURCE_AUDIT:
                        case VIEW_TYPE_TITLE:
                            return SEARCH_SPANCOUNT; //占满全行
                        case VIEW_TYPE_AD:
                            // A FULLLINE ad fills its row; any other style takes the same width as
                            // an image cell.
                            if (adStyle == EAdStyle.FULLLINE) {//全行
                                return SEARCH_SPANCOUNT;   //占满全行
                            } else {
                                if(showResourceAudit){
                                    return SEARCH_SPANCOUNT / LIVEWALLPAPER_COLUMN;//每行3个
                                }else{
                                    return SEARCH_SPANCOUNT / IMAGE_COLUMN;//每行2个
                                }
                            }
                        default://每行2张
                            return SEARCH_SPANCOUNT / IMAGE_COLUMN;
                    }
                }
            });
        }

        // The listener calls loadMoreListener when it decides the list needs more data; if no
        // listener is set, the request is dropped.
        recyclerView.addOnScrollListener(new LoadMoreOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();

                }

            }
        });
    }

    /**
     * Each branch turns the adapter position into the index its bind method expects, repeating the
     * slot math from getItemViewType.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DDLog.d(TAG, "onBindViewHolder：position = " + position);
        if (holder instanceof TitleViewHolder) {
            bindTitleViewHolder((TitleViewHolder) holder, position);
        } else if (holder instanceof VideoViewHolder) {
            // Removes the leading title so the first video gets index 0 for videoList.getListData
            // and the click callback.
            position -= 1;
            bindVideoViewHolder((VideoViewHolder) holder, position);
        } else if (holder instanceof LoadMoreViewHolder) {
            // After removing the title, the load-more row's index equals liveWallpaperCount, and
            // bindLoadMoreViewHolder stores that value as the view's tag.
            position -= 1;
            bindLoadMoreViewHolder((LoadMoreViewHolder) holder, position);
        } else if (holder instanceof ImageViewHolder) {
            // Skips the 2 titles and the video rows plus load-more, leaving a slot index in the
            // image-and-ad region.
            if (liveWallpaperCount > 0) {//计算image列表的
                position -= 2;
                position -= liveWallpaperCount + 1;
            }
            int imageShowPos = position - 0;
            // Takes off the ads adWrapper counts up to this slot, so the index points into
            // imageList; the click and long-click listeners get this data index, not the adapter
            // position.
            imageShowPos -= adWrapper.frontAdNum(imageShowPos, IMAGE_COLUMN);
            bindImageViewHolder((ImageViewHolder) holder, imageShowPos);
        } else if (holder instanceof AdViewHolder) {
            // Uses the same offsets as the image branch, so ad slots and image slots share one
            // numbering.
            int imageShowPos = position;
            if (liveWallpaperCount > 0) {
                imageShowPos -= 2;
                imageShowPos -= liveWallpaperCount + 1;
            }
            imageShowPos -= 0;
            // An ad receives the number of ads up to and including its slot, which serves as its index for
            // showNativeAd.
            bindAdViewHolder((AdViewHolder) holder, adWrapper.frontAdNum(imageShowPos, IMAGE_COLUMN));
        } else if (holder instanceof ResourceAuditViewHolder) {
            bindResourceAuditViewHolder((ResourceAuditViewHolder) holder);
        } else if (holder instanceof BaiduSearchViewHolder) {
            bindBaiduSearchViewHolder((BaiduSearchViewHolder) holder);
        }
    }

    /**
     * View.inflate is passed no parent, so each item view takes its LayoutParams from RecyclerView
     * rather than from the root of its layout file.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType) {
            case VIEW_TYPE_VIDEO:
                itemView = View.inflate(activity, R.layout.wallpaperdd_item_search_video_list, null);
                return new VideoViewHolder(itemView);
            case VIEW_TYPE_LOAD_MORE:
                itemView = View.inflate(activity, R.layout.wallpaperdd_item_search_video_loadmore, null);
                return new LoadMoreViewHolder(itemView);
            case VIEW_TYPE_IMAGE:
                itemView = View.inflate(activity, R.layout.wallpaperdd_item_search_image_list, null);
                // Outside the wallpaper app, image, ad, title and search-button rows are created
                // hidden; video, load-more and audit rows are not.
                if (!BaseApplicatoin.isWallpaperApp()) {
                    itemView.setVisibility(View.GONE);
                }
                return new ImageViewHolder(itemView);
            case VIEW_TYPE_AD:
                itemView = View.inflate(activity, R.layout.wallpaperdd_item_ad_container, null);
                if (!BaseApplicatoin.isWallpaperApp()) {
                    itemView.setVisibility(View.GONE);
                }
                return new AdViewHolder(itemView);
            case VIEW_TYPE_TITLE:
                itemView = View.inflate(activity, R.layout.wallpaperdd_item_search_title, null);
                if (!BaseApplicatoin.isWallpaperApp()) {
                    itemView.setVisibility(View.GONE);
                }
                return new TitleViewHolder(itemView);
            case VIEW_TYPE_RESOURCE_AUDIT://资源审核完毕的视图
                itemView = View.inflate(activity, R.layout.wallpaperdd_item_resource_audit, null);
                return new ResourceAuditViewHolder(itemView);
            case VIEW_TYPE_BAIDU_SEARCH://可以跳转百度图片搜索
                itemView = View.inflate(activity, R.layout.wallpaperdd_bdimg_search_button, null);
                if (!BaseApplicatoin.isWallpaperApp()) {
                    itemView.setVisibility(View.GONE);
                }
                return new BaiduSearchViewHolder(itemView);
            default:
                itemView = View.inflate(activity, R.layout.wallpaperdd_item_search_image_list, null);
                if (!BaseApplicatoin.isWallpaperApp()) {
                    itemView.setVisibility(View.GONE);
                }
                return new ImageViewHolder(itemView);
        }
    }
    /**
     * 设置当前显示的图片列表的大小
     *
     */
    public void setCurImageSize(int size) {
        imageCount = size;
    }

    /**
     * 设置当前显示的动态壁纸列表的大小
     *
     */
    public void setCurLiveWallpaperSize(int size) {
        liveWallpaperCount = size;
    }
    /**
     * 设置当前的loadmore状态
     *
     * @param loadMoreStatus 当前的loadmore状态
     */
    public void setLoadMoreStatus(int loadMoreStatus) {
        // Stores the state first, then restyles the bound view if one exists; a status other than
        // the four constants leaves the view as it is.
        this.loadMoreStatus = loadMoreStatus;

        // Before any load-more row has been bound there is nothing to restyle; the stored state is
        // applied on the first bind.
        if (loadMoreView == null) {
            return;
        }

        switch (loadMoreStatus) {
            case LOAD_MORE_STATUS_NOMORE:
                loadMoreView.setText("暂无更多内容");
                loadMoreView.setTextColor(Color.rgb(153, 153, 153));
                // The no-more state turns off clicks and swaps the selector background for a flat
                // color, so the row no longer reacts to taps.
                loadMoreView.setClickable(false);
                loadMoreView.setBackgroundColor(Color.rgb(245, 245, 249));
                break;
            case LOAD_MORE_STATUS_LOADING:
                loadMoreView.setText("加载中...");
                loadMoreView.setTextColor(Color.rgb(106, 106, 106));
                loadMoreView.setClickable(false);
                loadMoreView.setBackgroundResource(R.drawable.wallpaperdd_livewallpaper_more_bg_selector);
                break;
            case LOAD_MORE_STATUS_SUCCESS:
                loadMoreView.setText("查看更多");
                loadMoreView.setTextColor(Color.rgb(106, 106, 106));
                loadMoreView.setClickable(true);
                loadMoreView.setBackgroundResource(R.drawable.wallpaperdd_livewallpaper_more_bg_selector);
                break;
            case LOAD_MORE_STATUS_FAILED:
                loadMoreView.setText("加载数据失败");
                loadMoreView.setTextColor(Color.rgb(106, 106, 106));
                loadMoreView.setClickable(true);
                loadMoreView.setBackgroundResource(R.drawable.wallpaperdd_livewallpaper_more_bg_selector);
                break;
        }
    }

    public void setOnImageItemClickListener(AdapterView.OnItemClickListener listener) {
        imageItemClickListener = listener;
    }

    public void setOnImageItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        imageItemLongClickListener = listener;
    }

    public void setOnLiveWallpaperItemClickListener(AdapterView.OnItemClickListener listener) {
        liveWallpaperItemClickListener = listener;
    }

    public void setOnLiveWallpaperLoadMoreClickListener(View.OnClickListener listener) {
        liveWallpaperLoadMoreClickListener = listener;
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnResourceAuditFinishClickListener(ResourceAuditFinishListener listener) {
        this.resourceAuditFinishListener = listener;
    }

    public void setShowBaiduSearch(boolean showBaiduSearch) {
        this.showBaiduSearch = showBaiduSearch;
    }

    /**
     * Holds the thumbnail, name and "new" badge views of one live wallpaper cell.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder {

        private ImageView picImage;
        private TextView titleText;
        private ImageView newImage;

        VideoViewHolder(View itemView) {
            super(itemView);
            picImage = (ImageView) itemView.findViewById(R.id.pic_iv);
            titleText = (TextView) itemView.findViewById(R.id.title_tv);
            newImage = (ImageView) itemView.findViewById(R.id.new_iv);
        }
    }

    /**
     * Holds the name, download count and thumbnail views of one image cell.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView downloadCountText;
        private ImageView picImage;

        ImageViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title_tv);
            downloadCountText = (TextView) itemView.findViewById(R.id.download_count_tv);
            picImage = (ImageView) itemView.findViewById(R.id.pic_iv);
        }
    }

    /**
     * Holds the FrameLayout that adWrapper fills with a native ad.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout adContainer;

        AdViewHolder(View itemView) {
            super(itemView);
            adContainer = (FrameLayout) itemView.findViewById(R.id.ad_container_fl);
        }
    }

    /**
     * Used for both title rows; only the first row fills and shows the app recommendation views,
     * and the second row hides them.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private RelativeLayout appRecommendLayout;
        private ImageView adImage;
        private TextView adTitle, adDescription;
        private ImageView adCloseImage;
        private TextView adInstallText;

        TitleViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title_tv);

            appRecommendLayout = (RelativeLayout) itemView.findViewById(R.id.app_recommend_rl);
            adImage = (ImageView) itemView.findViewById(R.id.ad_image);
            adTitle = (TextView) itemView.findViewById(R.id.ad_title);
            adDescription = (TextView) itemView.findViewById(R.id.ad_description);
            adCloseImage = (ImageView) itemView.findViewById(R.id.ad_close_iv);
            adInstallText = (TextView) itemView.findViewById(R.id.ad_install_tv);
        }
    }

    /**
     * Holds the text view that shows the load-more state and takes the retry tap.
     */
    private class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        private TextView loadMoreText;

        LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadMoreText = (TextView) itemView.findViewById(R.id.video_loadmore_tv);
        }
    }

    /**
     * Holds the button that fires ResourceAuditFinishListener.onFinish.
     */
    private class ResourceAuditViewHolder extends RecyclerView.ViewHolder {

        private Button finishButton;

        ResourceAuditViewHolder(View itemView) {
            super(itemView);
            finishButton = (Button) itemView.findViewById(R.id.resource_audit_finish_btn);
        }
    }

    /**
     * Holds the no-result prompt and the button that opens BdImgActivity.
     */
    private class BaiduSearchViewHolder extends RecyclerView.ViewHolder {

        private View noResultPrompt;
        private Button bdimgSearchButton;

        BaiduSearchViewHolder(View itemView) {
            super(itemView);
            noResultPrompt = itemView.findViewById(R.id.no_search_result_prompt);
            bdimgSearchButton = (Button) itemView.findViewById(R.id.bdimg_search_button);
        }
    }

    /**
     * Called from the scroll listener added in onAttachedToRecyclerView.
     */
    interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Called when the finish button on the audit footer is tapped.
     */
    interface ResourceAuditFinishListener {
        void onFinish();
    }

    /**
     * 绑定标题栏，第一个标题栏中按权重随机显示一个推荐应用
     */
    private void bindTitleViewHolder(TitleViewHolder titleViewHolder, int position) {
        // The recommendation depends on the server config key "app_recomm_search"; a missing value
        // is parsed as "{}".
        if (position == 0) {
            titleViewHolder.titleText.setText("视频桌面");
            Object config = ServerConfig.getInstance().getConfig("app_recomm_search");
            String configStr = ConvertUtil.convertToString(config, "{}");
            AppRecommendData data = JsonParserUtil.jsonToBean(configStr, AppRecommendData.class);
            if (data.getEnable() == 0) {
                titleViewHolder.appRecommendLayout.setVisibility(View.GONE);
                return;
            }
            List<AppData2> list = data.getList();
            if (list == null || list.size() == 0) {
                titleViewHolder.appRecommendLayout.setVisibility(View.GONE);
                return;
            }

            List<AppData2> recommendApps = new ArrayList<>();
            double totalWeight = 0;
            for (AppData2 app : list) {
                // Entries with any missing display field or package name are skipped, so every
                // bind step below has the values it needs.
                if (app == null || app.getDesp() == null || app.getIcon() == null || app.getName() == null
                        || app.getPkg() == null) {
                    continue;
                }
                // Only apps with a positive weight that are not already installed stay as
                // candidates, and their weights add up to totalWeight.
                if (app.getWeight() > 0 && !CommonUtils.isAppInstalled(app.getPkg())) {
                    recommendApps.add(app);
                    totalWeight += app.getWeight();
                }
            }


            if (recommendApps.size() == 0) {
                titleViewHolder.appRecommendLayout.setVisibility(View.GONE);

                return;
            }

            // Weighted pick: with weights 1 and 3 the total is 4; a random factor of 0.6 gives
            // 2.4, subtracting 1 leaves 1.4, and subtracting 3 leaves -1.6, so the second app is
            // chosen.
            if (recommendApp == null) {
                // 根据这里的 weight 选择 app 进行展示
                double curWeight = totalWeight * Math.random();
                for (AppData2 app : recommendApps) {
                    curWeight -= app.getWeight();
                    if (curWeight <= 0) {
                        recommendApp = app;
                        break;
                    }
                }

                // If the loop ends without a pick, the last candidate is used, so a non-null app
                // always follows.
                if (null == recommendApp) {
                    recommendApp = recommendApps.get(recommendApps.size() - 1);
                }
            }

            // The layout is kept so the install callback can hide it later without knowing which
            // holder is bound.
            appRecommendView = titleViewHolder.appRecommendLayout;

            // The check stops repeated binds of this row from adding the same listener more than
            // once.
            if (!InstallPackageManager.getInstance().hasPackageAddedListener(this)) {
                InstallPackageManager.getInstance().addPackageAddedListener(this);
            }

            titleViewHolder.appRecommendLayout.setVisibility(View.VISIBLE);
            // 需要对所有 view 填写数据
            ImageLoaderUtil.displayListImage(recommendApp.getIcon(), titleViewHolder.adImage);
            titleViewHolder.adTitle.setText(recommendApp.getName());
            titleViewHolder.adDescription.setText(recommendApp.getDesp());
            titleViewHolder.adCloseImage.setVisibility(View.GONE);

            // The handler reads the cached recommendApp when tapped, not when bound, and a
            // fast-click guard drops rapid repeats.
            titleViewHolder.adInstallText.setOnClickListener(v -> {
                if (CommonUtils.isFastClick()) {
                    return;
                }

                AppData2 curApp = recommendApp;

                if (curApp == null) {
                    return;
                }

                UmengEvent.logSearchResultRecommendAppClick(curApp.getId(), curApp.getName());

                // The market route is tried first; only when it returns false does the code fall
                // back to a direct download from the app's url.
                if (MarketInstallUtil.marketDownAndInstall(curApp.getPkg(), curApp.getMarket())) {
                    return;
                }

                if (curApp.getUrl() != null && !curApp.getUrl().isEmpty()) {
                    MarketInstallUtil.selfDownAndInstall(activity, curApp.getUrl(), curApp.getPkg(), curApp.getName());
                } else {
                    ToastUtil.showShort("下载失败");
                }
            });

        } else if (position == liveWallpaperCount + 2) {
            // In audit mode the second title also shows the current image count.
            if (showResourceAudit) {
                titleViewHolder.titleText.setText("图片壁纸（共" + imageCount + "张）");
            } else {
                titleViewHolder.titleText.setText("图片壁纸");
            }

            titleViewHolder.appRecommendLayout.setVisibility(View.GONE);
        }
    }

    private void bindVideoViewHolder(VideoViewHolder videoViewHolder, final int position) {
        DDLog.d(TAG, "bindLiveWallpaperViewHolder：position = " + position);
        // The listener is set before the tag check, so a recycled holder always reports its
        // current index even when the thumbnail is reused.
        videoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveWallpaperItemClickListener != null) {
                    liveWallpaperItemClickListener.onItemClick(null, v, position, v.getId());
                }
            }
        });

        // A list item that is not VideoData leaves the cell with its old content, but with the new
        // click listener.
        BaseData videoData = videoList.getListData(position);
        if (!(videoData instanceof VideoData)) {
            return;
        }

        VideoData hotlive = (VideoData) videoData;
        if (videoViewHolder.picImage.getTag() != null
                && videoViewHolder.picImage.getTag().equals(hotlive.thumb_url)) {
            DDLog.d(TAG, "相同的tag position = " + position);
            return;
        }
        // The tag check above skips rebinding when the thumbnail URL matches, and that skip also
        // covers the title and badge.
        videoViewHolder.picImage.setTag(hotlive.thumb_url);
        videoViewHolder.titleText.setText(hotlive.getName());
        videoViewHolder.newImage.setVisibility(hotlive.isnew == 1?View.VISIBLE:View.GONE);
        ViewGroup.LayoutParams layoutParams = videoViewHolder.picImage.getLayoutParams();
        // Worked example: on a 1080-pixel-wide screen each cell is 360 wide, and 360 / 0.74583334
        // ≈ 482.7, which is cut to 482 high.
        layoutParams.width = ScreenUtil.getScreenWidth() / LIVEWALLPAPER_COLUMN;
        layoutParams.height = (int) (layoutParams.width / VIDEO_ASPECT_RATIO);
        videoViewHolder.picImage.setLayoutParams(layoutParams);
        ImageLoaderUtil.displayListImage(hotlive.thumb_url, videoViewHolder.picImage);
    }

    private void bindLoadMoreViewHolder(LoadMoreViewHolder loadMoreViewHolder, int position) {
        DDLog.d(TAG, "bindLiveWallpaperLoadMoreViewHolder：position = " + position);
        // If the tag already equals this index (liveWallpaperCount), the view was set up before,
        // so the remaining steps are skipped.
        if (loadMoreViewHolder.loadMoreText.getTag() != null && loadMoreViewHolder.loadMoreText.getTag().equals(position)) {

            return;
        }

        // Saved before the status is applied so setLoadMoreStatus styles this same view now and in
        // later calls.
        loadMoreView = loadMoreViewHolder.loadMoreText;

        loadMoreViewHolder.loadMoreText.setTag(position);

        setLoadMoreStatus(loadMoreStatus);

        loadMoreViewHolder.loadMoreText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (liveWallpaperLoadMoreClickListener != null) {
                    liveWallpaperLoadMoreClickListener.onClick(v);
                }

            }
        });
    }

    private void bindImageViewHolder(final ImageViewHolder imageViewHolder, final int position) {
        DDLog.d(TAG, "bindImageViewHolder：position = " + position);
        imageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageItemClickListener != null) {
                    imageItemClickListener.onItemClick(null, v, position, v.getId());
                }
            }
        });

        // The long-click listener is only added in audit mode, and it does not consume the event.
        if (showResourceAudit) {
            imageViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (imageItemLongClickListener != null) {
                        imageItemLongClickListener.onItemLongClick(null, v, position, v.getId());
                    }

                    return false;
                }
            });
        }
        BaseData imageData = imageList.getListData(position);
        if (!(imageData instanceof WallpaperData)) {
            return;
        }

        WallpaperData wallpaperData = (WallpaperData) imageData;

        if (imageViewHolder.titleText != null) {
            if (showResourceAudit) {
                // In audit mode titles are numbered from 1: data index 0 shows as "1：" followed by
                // the name.
                imageViewHolder.titleText.setText((position + 1) + "：" + wallpaperData.getName());
            } else {
                imageViewHolder.titleText.setText(wallpaperData.getName());
            }
        }
        imageViewHolder.downloadCountText.setText(ConvertUtil.convertToWCount(wallpaperData.downnum));

        // This is a reference comparison, so the image is reloaded unless the tag holds the very
        // same String object; the download count above is updated in either case.
        if (wallpaperData.thumblink == imageViewHolder.picImage.getTag()) {
            return;
        }
        imageViewHolder.picImage.setTag(wallpaperData.thumblink);
        ViewGroup.LayoutParams layoutParams = imageViewHolder.picImage.getLayoutParams();
        layoutParams.width = App.getImgWidth();
        layoutParams.height = App.getImgHeight();
        imageViewHolder.picImage.setLayoutParams(layoutParams);
        ImageLoaderUtil.displayListImage(wallpaperData.thumblink, imageViewHolder.picImage);
    }

    private void bindAdViewHolder(final AdViewHolder adViewHolder, int position) {
        DDLog.d(TAG, "bindAdViewHolder：position = " + position);
        FrameLayout adContainer = adViewHolder.adContainer;

        // PICBLOCK ads are sized to an image cell plus 30 dp of extra height; other styles keep
        // the container's own size.
        if (adStyle == EAdStyle.PICBLOCK) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.width = App.getImgWidth();
            rlp.height = App.getImgHeight() + CommonUtils.dip2px(30.0F);

            adViewHolder.adContainer.setLayoutParams(rlp);
        }

        // The index passed is the ad count from frontAdNum, not the adapter position.
        if (adWrapper != null) {
            adWrapper.showNativeAd(activity, adContainer, position);
        }
    }

    /**
     * The footer stays hidden until imageList has stopped retrieving and has no more data, and
     * then it is shown with a white background.
     */
    private void bindResourceAuditViewHolder(ResourceAuditViewHolder resourceAuditViewHolder) {
        // 当加载图片列表结束后，resource audit 视图才会显示
        if (imageList.isRetrieving() || imageList.hasMoreData()) {
            resourceAuditViewHolder.itemView.setVisibility(View.GONE);
            return;
        }

        resourceAuditViewHolder.itemView.setVisibility(View.VISIBLE);
        resourceAuditViewHolder.itemView.setBackgroundResource(R.color.wallpaperdd_white);

        resourceAuditViewHolder.finishButton.setOnClickListener(v -> {
            if (null != resourceAuditFinishListener) {
                resourceAuditFinishListener.onFinish();
            }
        });
    }

    private void bindBaiduSearchViewHolder(BaiduSearchViewHolder baiduSearchViewHolder) {
        DDLog.d(TAG, "bindBaiduSearchViewHolder：");

        if (imageList.isRetrieving() || imageList.hasMoreData()) {
            baiduSearchViewHolder.itemView.setVisibility(View.GONE);
            return;
        }

        baiduSearchViewHolder.itemView.setVisibility(View.VISIBLE);
        baiduSearchViewHolder.itemView.setBackgroundResource(R.color.wallpaperdd_white);

        // The no-result prompt shows only when the image count is zero; otherwise only the search
        // button is visible.
        if (imageCount == 0) {
            baiduSearchViewHolder.noResultPrompt.setVisibility(View.VISIBLE);
        } else {
            baiduSearchViewHolder.noResultPrompt.setVisibility(View.GONE);
        }

        baiduSearchViewHolder.bdimgSearchButton.setOnClickListener(view -> {
            // The URL format comes from config key "bdimg_search_url"; if it is missing or empty,
            // the tap does nothing.
            String searchUrlFormat = StatisticsHelper.getConfigParams(activity, "bdimg_search_url");
            if (searchUrlFormat != null && searchUrlFormat.length() > 0) {
                String keyword = imageList.getKeyword();
                // " 壁纸" is added unless the keyword already contains it, so a keyword of "猫" is
                // searched as "猫 壁纸".
                if (!imageList.getKeyword().contains("壁纸")) {
                    keyword += " 壁纸";
                }
                // The keyword is URL-encoded before it fills the format, so the space becomes "+".
                String searchURL = String.format(searchUrlFormat, URLEncoder.encode(keyword));
                DDLog.d(TAG, "searchURL = " + searchURL);
                // The original keyword, without the added suffix, is logged and sent as the
                // activity extra, and the call's result is not handled.
                AppDepend.Ins.provideDataManager().logBdsearch(imageList.getKeyword()).enqueue(null);

                Intent i = new Intent(activity, BdImgActivity.class);
                i.putExtra("url", searchURL);
                i.putExtra("keyword", imageList.getKeyword());
                activity.startActivity(i);
            }
        });
    }

    @Override
    public void onPackageAdded(@NonNull String pkg) {
        // This does nothing until a recommendation has been shown.
        if (null == appRecommendView || recommendApp == null) {
            return;
        }
        // The pkg argument is not compared; each install event instead re-checks whether the
        // recommended package is now installed, and if so hides the row and stops listening.
        if (CommonUtils.isAppInstalled(recommendApp.getPkg())) {
            appRecommendView.setVisibility(View.GONE);
            InstallPackageManager.getInstance().removePackageAddedListener(this);
        }
    }
}
