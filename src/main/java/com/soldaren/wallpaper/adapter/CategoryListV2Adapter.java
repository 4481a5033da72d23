/*
 * Lays out one grid with an optional live wallpaper section on top (a title, N video cells, a
 * load-more row and a second title) and image wallpapers below, with native ad cells mixed in
 * among the images. getItemViewType and onBindViewHolder both turn an adapter position into an
 * index within a section, using curLiveWallpaperSize, while nativeAd decides which image slots
 * hold ads. The span lookup installed on attach gives videos three cells per row and images two.
 * The caller sets the two counts and swaps image data through setImageData, which sends the change
 * notifications. The scroll listener's onLoadMore forwards to OnLoadMoreListener, and the
 * load-more row's look follows loadMoreStatus.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.advertisement.EAdStyle;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.search.LoadMoreOnScrollListener;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddImageNativeAd;

public class CategoryListV2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = CategoryListV2Adapter.class.getSimpleName();
    /**
     * Grid width in spans; 6 divides by both column counts, so a video takes 2 spans (3 per row)
     * and an image 3 spans (2 per row).
     */
    public static final int ITEM_SPANCOUNT = 6;
    public static final int LIVEWALLPAPER_COLUMN = 3;
    public static final int IMAGE_COLUMN = 2;
    /**
     * States for setLoadMoreStatus; each one sets the text, color, clickability and background of
     * the video load-more row.
     */
    public static final int LOAD_MORE_STATUS_LOADING = 1;
    public static final int LOAD_MORE_STATUS_FAILED = 2;
    public static final int LOAD_MORE_STATUS_SUCCESS = 3;
    public static final int LOAD_MORE_STATUS_NOMORE = 4;

    /**
     * Codes returned by getItemViewType and switched on in onCreateViewHolder and the span lookup.
     */
    private static final int VIEW_TYPE_VIDEO = 1;
    private static final int VIEW_TYPE_VIDEO_LOADMORE = 2;
    private static final int VIEW_TYPE_IMAGE = 3;
    private static final int VIEW_TYPE_AD = 4;
    private static final int VIEW_TYPE_TITLE = 6;
    /**
     * Width over height for video thumbnails; bindVideoViewHolder divides the cell width by it to
     * get the height.
     */
    private static final float VIDEO_THUMB_RATIO = 0.74583334f;
    private static final float IMAGE_THUMB_RATIO = 0.74722224f;

    /**
     * Counts the layout is built from, read by every position mapping; they must match the data
     * before a notify call, since getItemCount and getItemViewType read them directly.
     */
    private int curImageSize;
    private int curLiveWallpaperSize;
    private Activity activity;
    /**
     * Sources for the two sections; imageList is replaced by setImageData, and videoList is read
     * by index in bindVideoViewHolder.
     */
    private WallpaperList imageList;
    private WallpaperList videoList;
    private LoadMoreOnScrollListener scrollListener;
    private OnLoadMoreListener loadMoreListener;
    private OnImageSortChangedListener imageSortChangedListener;
    private AdapterView.OnItemClickListener imageItemClickListener;
    private AdapterView.OnItemClickListener liveWallpaperItemClickListener;
    private View.OnClickListener liveWallpaperLoadMoreClickListener;
    /**
     * Last requested load-more state, kept so it can be replayed when the row is bound again.
     */
    private int loadMoreStatus = LOAD_MORE_STATUS_SUCCESS;
    /**
     * TextView of the most recently bound load-more row; while it is null, setLoadMoreStatus only
     * stores the state.
     */
    private TextView loadMoreView;
    /**
     * True for the hot sort; restores the toggle's selected state when the image title is rebound.
     */
    private boolean sortByHot = false;
    private WallpaperddImageNativeAd nativeAd;
    /**
     * Read once here; it decides the ad's span width and, in PICBLOCK style, the container size.
     */
    private EAdStyle adStyle;

    public CategoryListV2Adapter(Activity activity, String categoryName, WallpaperList imageList, WallpaperList videoList) {
        this.activity = activity;
        this.imageList = imageList;
        this.videoList = videoList;
        this.nativeAd = new WallpaperddImageNativeAd("分类-" + categoryName);
        this.adStyle = nativeAd.getAdStyle();
    }

    public int getCurImageSize() {
        return curImageSize;
    }

    public int getCurLiveWallpaperSize() {
        return curLiveWallpaperSize;
    }

    @Override
    public int getItemCount() {
        return computeItemCount(curImageSize);
    }

    @Override
    public int getItemViewType(int position) {
        // With N live wallpapers, rows run: 0 title, 1..N videos, N+1 load-more, N+2 image title,
        // then images and ads from N+3. For N=6: 0 title, 1-6 videos, 7 load-more, 8 title, 9
        // onward images. With N=0 none of these branches match, and every row is an image or an
        // ad.
        if (curLiveWallpaperSize > 0 && (position == 0 || position == curLiveWallpaperSize + 2)) {
            return VIEW_TYPE_TITLE;
        } else if (curLiveWallpaperSize > 0 && position < curLiveWallpaperSize + 1) {
            return VIEW_TYPE_VIDEO;
        } else if (curLiveWallpaperSize > 0 && position == curLiveWallpaperSize + 1) {
            return VIEW_TYPE_VIDEO_LOADMORE;
        } else {
            // 这里计算减去的位置，不需要考虑广告
            int pos =  position - (curLiveWallpaperSize > 0 ? curLiveWallpaperSize + 3 : 0);

            // pos is the slot index inside the image section, ads included; nativeAd decides from
            // it and the two-column layout.
            if (nativeAd.isAdPos(pos, IMAGE_COLUMN)) {
               return VIEW_TYPE_AD;
            }

            return VIEW_TYPE_IMAGE;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Spans are set only for a grid; with any other layout manager only the scroll listener is
        // added.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (getItemViewType(position)) {
                        case VIEW_TYPE_VIDEO:
                            return ITEM_SPANCOUNT / LIVEWALLPAPER_COLUMN;

                        case VIEW_TYPE_VIDEO_LOADMORE:
                        case VIEW_TYPE_TITLE:
                            return ITEM_SPANCOUNT;

                        // A FULLLINE ad spans the whole row; any other style falls through to the
                        // image case and takes 3 spans.
                        case VIEW_TYPE_AD:
                            if (adStyle == EAdStyle.FULLLINE) {
                                return ITEM_SPANCOUNT;
                            }
                        // 不需要break；
                        case VIEW_TYPE_IMAGE:
                        default:
                            return ITEM_SPANCOUNT / IMAGE_COLUMN;
                    }
                }
            });
        }

        // A new listener is created and added on each attach; loadMoreListener is looked up on
        // each call, so it may be registered later.
        scrollListener = new LoadMoreOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DDLog.d(TAG, "onBindViewHolder：position = " + position);
        if (holder instanceof TitleViewHolder) {
            bindTitleViewHolder((TitleViewHolder) holder, position);
        } else if (holder instanceof VideoViewHolder) {
            // Videos get position - 1 because of the title at 0, which gives indices 0..N-1; the
            // load-more row gets N.
            bindVideoViewHolder((VideoViewHolder) holder, position - 1);
        } else if (holder instanceof LoadMoreViewHolder) {
            bindLoadMoreViewHolder((LoadMoreViewHolder) holder, position - 1);
        } else if (holder instanceof ImageViewHolder) {
            // Removes the top section (N cells, the load-more row and two titles), then subtracts
            // the ad count nativeAd reports for this slot, giving an imageList index. For N=6,
            // position 12 is slot 3; with one ad counted there, it shows image 2.
            int itemPos = position - (curLiveWallpaperSize > 0 ? (curLiveWallpaperSize + 1 + 2) : 0);
            int adjust = itemPos - nativeAd.frontAdNum(itemPos, IMAGE_COLUMN);
            bindImageViewHolder((ImageViewHolder)holder, adjust);

        } else if (holder instanceof AdViewHolder) {
            int itemPos = position;
            if (curLiveWallpaperSize > 0) {
                // 减去视频壁纸、加载更多和两个标题所占的位置
                itemPos = position - (curLiveWallpaperSize + 1 + 2) ;
            }

            // The ad receives the number of ads up to and including it, which serves as its ad index.
            int adjust = nativeAd.frontAdNum(itemPos, IMAGE_COLUMN);
            bindAdViewHolder((AdViewHolder) holder, adjust);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_VIDEO:
                return new VideoViewHolder(View.inflate(activity, R.layout.wallpaperdd_item_category_v2_video_list, null));

            case VIEW_TYPE_TITLE:
                View view = View.inflate(activity, R.layout.wallpaperdd_item_category_v2_title, null);
                // 非壁纸应用中，所有的壁纸内容都要隐藏掉
                if (!BaseApplicatoin.isWallpaperApp()) {
                    view.setVisibility(View.GONE);
                }
                return new TitleViewHolder(view);

            case VIEW_TYPE_VIDEO_LOADMORE:
                return new LoadMoreViewHolder(View.inflate(activity, R.layout.wallpaperdd_item_category_v2_video_loadmore, null));

            case VIEW_TYPE_AD:
                view = View.inflate(activity, R.layout.wallpaperdd_item_ad_container, null);
                // Ad cells are hidden outside the wallpaper app, the same as the title and image
                // cells.
                if (!BaseApplicatoin.isWallpaperApp()) {
                    view.setVisibility(View.GONE);
                }
                return new AdViewHolder(view);

            case VIEW_TYPE_IMAGE:
            default:
                view = View.inflate(activity, R.layout.wallpaperdd_item_category_v2_image_list, null);
                // 非壁纸应用中，所有的壁纸内容都要隐藏掉
                if (!BaseApplicatoin.isWallpaperApp()) {
                    view.setVisibility(View.GONE);
                }
                return new ImageViewHolder(view);

        }
    }

    /**
     * Only the field changes and no notification is sent, so the caller must notify the adapter
     * itself.
     */
    public void setCurImageSize(int curImageSize) {
        this.curImageSize = curImageSize;
    }

    public void setCurLiveWallpaperSize(int curLiveWallpaperSize) {
        this.curLiveWallpaperSize = curLiveWallpaperSize;
    }

    public void setImageData(WallpaperList wallpaperList) {
        // The listener exists only after the adapter is attached, hence the null check.
        if (scrollListener != null) {
            scrollListener.clearLoadingStatus(false);
        }
        // Read before curImageSize changes, because getItemCount reads curImageSize.
        int oldCount = getItemCount();
        if (curLiveWallpaperSize == 0) {
            // 表示没有视频壁纸
            notifyItemRangeRemoved(0, oldCount);
            curImageSize = wallpaperList.getListSize();
            imageList = wallpaperList;
            notifyItemRangeInserted(0, getItemCount());

        } else {
            // 视频壁纸和图片壁纸都存在
            int newCount = computeItemCount(wallpaperList.getListSize());
            // Rows past the new end are announced removed when the list shrinks, and rows past the
            // old end inserted when it grows.
            if (newCount < oldCount) {
                notifyItemRangeRemoved(newCount, oldCount - newCount);
            } else if (newCount > oldCount) {
                notifyItemRangeInserted(oldCount, newCount - oldCount);
            }
            curImageSize = wallpaperList.getListSize();
            imageList = wallpaperList;
            // Rows from N+3, the first image slot, to the end are marked changed so kept rows
            // rebind with new data. For N=6, 30 images and no ads, newCount is 39 and the range is
            // 30 rows from 9.
            notifyItemRangeChanged(curLiveWallpaperSize + 3, newCount - curLiveWallpaperSize - 3);
        }
    }

    public void setLoadMoreStatus(int loadMoreStatus) {
        // Stored even when no row is bound; bindLoadMoreViewHolder replays it.
        this.loadMoreStatus = loadMoreStatus;
        if (loadMoreView != null) {
            // Only FAILED and SUCCESS leave the row clickable, so taps reach
            // liveWallpaperLoadMoreClickListener only in those states.
            switch (loadMoreStatus) {
                case LOAD_MORE_STATUS_LOADING:
                    loadMoreView.setText("加载中...");
                    loadMoreView.setTextColor(Color.rgb(106, 106, 106));
                    loadMoreView.setClickable(false);
                    loadMoreView.setBackgroundResource(R.drawable.wallpaperdd_livewallpaper_more_bg_selector);
                    break;

                case LOAD_MORE_STATUS_FAILED:
                    loadMoreView.setText("加载数据失败");
                    loadMoreView.setTextColor(Color.rgb(106, 106, 106));
                    loadMoreView.setClickable(true);
                    loadMoreView.setBackgroundResource(R.drawable.wallpaperdd_livewallpaper_more_bg_selector);
                    break;

                case LOAD_MORE_STATUS_NOMORE:
                    loadMoreView.setText("暂无更多内容");
                    loadMoreView.setTextColor(Color.rgb(153, 153, 153));
                    loadMoreView.setClickable(false);
                    // NOMORE is the one state that sets a flat color instead of the selector
                    // drawable.
                    loadMoreView.setBackgroundColor(Color.rgb(245, 245, 249));
                    break;

                case LOAD_MORE_STATUS_SUCCESS:
                    loadMoreView.setText("查看更多");
                    loadMoreView.setTextColor(Color.rgb(106, 106, 106));
                    loadMoreView.setClickable(true);
                    loadMoreView.setBackgroundResource(R.drawable.wallpaperdd_livewallpaper_more_bg_selector);
                    break;

                default:
                    break;
            }
        }
    }

    public void setOnImageItemClickListener(AdapterView.OnItemClickListener imageItemClickListener) {
        this.imageItemClickListener = imageItemClickListener;
    }

    public void setOnImageSortChangedListener(OnImageSortChangedListener imageSortChangedListener) {
        this.imageSortChangedListener = imageSortChangedListener;
    }

    public void setOnLiveWallpaperItemClickListener(AdapterView.OnItemClickListener liveWallpaperItemClickListener) {
        this.liveWallpaperItemClickListener = liveWallpaperItemClickListener;
    }

    public void setOnLiveWallpaperLoadMoreClickListener(View.OnClickListener liveWallpaperLoadMoreClickListener) {
        this.liveWallpaperLoadMoreClickListener = liveWallpaperLoadMoreClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Without live wallpapers the count is the images plus their ads: no titles and no load-more
     * row are added. Otherwise it is N + 1 load-more + images + ads + 2 titles.
     */
    private int computeItemCount(int imagePicCount) {
        // Reads curLiveWallpaperSize, so that field must already hold the section size. For N=6
        // and 20 images the count is 29 plus the ads for 20 images.
        if (curLiveWallpaperSize == 0) {
            // 表示没有视频壁纸
            return imagePicCount + nativeAd.getAdCount(imagePicCount, IMAGE_COLUMN);
        } else {
            return curLiveWallpaperSize + 1 + imagePicCount + nativeAd.getAdCount(imagePicCount, IMAGE_COLUMN) + 2;
        }
    }

    private void bindTitleViewHolder(final TitleViewHolder holder, int position) {
        // Position 0 heads the videos with no sort toggle; position N+2 heads the images and shows
        // the toggle.
        if (position == 0) {
            holder.titleView.setText("视频桌面");
            holder.sortView.setVisibility(View.GONE);

        } else if (position == curLiveWallpaperSize + 2) {
            holder.titleView.setText("图片壁纸");
            holder.sortView.setVisibility(View.VISIBLE);
            // Only the selected state is restored from sortByHot; the label is set on click.
            holder.sortView.setSelected(sortByHot);
            holder.sortView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the selection and sortByHot together, then reports the new
                    // value to imageSortChangedListener.
                    if (v.isSelected()) {
                        v.setSelected(false);
                        holder.sortView.setText("最新");
                        sortByHot = false;
                        if (imageSortChangedListener != null) {
                            imageSortChangedListener.onSortChanged(false);
                        }
                    } else {
                        v.setSelected(true);
                        sortByHot = true;
                        holder.sortView.setText("最热");
                        if (imageSortChangedListener != null) {
                            imageSortChangedListener.onSortChanged(true);
                        }
                    }
                }
            });
        }
    }

    private void bindVideoViewHolder(VideoViewHolder holder, final int position) {
        DDLog.d(TAG, "bindLiveWallpaperViewHolder：position = " + position);
        // Set on every bind because holders are reused at other positions; the click passes a null
        // parent and the video index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveWallpaperItemClickListener != null) {
                    liveWallpaperItemClickListener.onItemClick(null, v, position, v.getId());
                }
            }
        });
        BaseData baseData = videoList.getListData(position);
        if (baseData != null && baseData instanceof VideoData) {
            VideoData videoData = (VideoData) baseData;
            // The tag holds the last thumb URL shown; if it equals this one, title, badge, size
            // and image are all left as they are. A new holder has no tag.
            if (holder.thumbView.getTag() == null || !holder.thumbView.getTag().equals(videoData.thumb_url)) {
                holder.thumbView.setTag(videoData.thumb_url);

                holder.titleView.setText(videoData.getName());
                holder.newBadgeView.setVisibility(videoData.isnew == 1 ? View.VISIBLE : View.GONE);

                // 设置缩略图高度
                ViewGroup.LayoutParams layoutParams = holder.thumbView.getLayoutParams();
                // A third of the screen wide, with height from the ratio: a 1080 px screen gives
                // 360 px and 360 / 0.7458 ≈ 482 px.
                layoutParams.width = ScreenUtil.getScreenWidth() / LIVEWALLPAPER_COLUMN;
                layoutParams.height = (int) (layoutParams.width / VIDEO_THUMB_RATIO);
                holder.thumbView.setLayoutParams(layoutParams);

                ImageLoaderUtil.displayListImage(videoData.thumb_url, holder.thumbView);
            } else {
                DDLog.d(TAG, "相同的tag position = " + position);
            }
        }

    }

    private void bindLoadMoreViewHolder(final LoadMoreViewHolder holder, final int position) {
        DDLog.d(TAG, "bindLiveWallpaperLoadMoreViewHolder：position = " + position);
        // The tag is the position as an Integer, compared by equals; a holder already bound to
        // this position is not set up again.
        if (holder.loadMoreView.getTag() == null || !holder.loadMoreView.getTag().equals(position)) {
            // Kept so later setLoadMoreStatus calls restyle this view directly.
            loadMoreView = holder.loadMoreView;
            holder.loadMoreView.setTag(position);

            setLoadMoreStatus(loadMoreStatus);
            holder.loadMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (liveWallpaperLoadMoreClickListener != null) {
                        liveWallpaperLoadMoreClickListener.onClick(view);
                    }
                }
            });
        }
    }

    private void bindImageViewHolder(ImageViewHolder holder, final int position) {
        DDLog.d(TAG, "bindImageViewHolder：position = " + position);
        // position is the imageList index with ads already removed, so the click reports a data
        // index, not an adapter position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageItemClickListener != null) {
                    imageItemClickListener.onItemClick(null, view, position, view.getId());
                }
            }
        });

        BaseData baseData = imageList.getListData(position);
        if (baseData != null && baseData instanceof WallpaperData) {
            WallpaperData wallpaperData = (WallpaperData) baseData;
            if (holder.titleView != null) {
                holder.titleView.setText(wallpaperData.getName());
            }
            // Title and count are always updated; only the thumbnail work below is skipped when
            // the tag matches.
            holder.downloadCountView.setText(ConvertUtil.convertToWCount(wallpaperData.downnum));

          // Compared by reference, so this skips only when the tag is the same thumblink string
          // object.
          if (wallpaperData.thumblink == holder.thumbView.getTag()){
            return;
          }
            holder.thumbView.setTag(wallpaperData.thumblink);
            // 设置缩略图高度
            ViewGroup.LayoutParams layoutParams = holder.thumbView.getLayoutParams();
            // Size comes from App, not from the ratio constants.
            layoutParams.width = App.getImgWidth();
            layoutParams.height = App.getImgHeight();
            holder.thumbView.setLayoutParams(layoutParams);
            ImageLoaderUtil.displayListImage(wallpaperData.thumblink, holder.thumbView);
        }
    }

    private void bindAdViewHolder(AdViewHolder holder, int position) {
        DDLog.d(TAG, "bindAdViewHolder：position = " + position);

        FrameLayout ad_container_fl = holder.adContainer;
        // A PICBLOCK ad container is sized like an image cell plus 30 dp in height.
        if (adStyle == EAdStyle.PICBLOCK) {
            int w = App.getImgWidth();
            int h = App.getImgHeight() + CommonUtils.dip2px(30);

            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; w and h replace both right after.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
            layoutParams.width = w;
            layoutParams.height = h;
            holder.adContainer.setLayoutParams(layoutParams);
        }

        if (nativeAd != null) {
            // position is the ad index from onBindViewHolder, and the ad for that index fills the
            // container.
            nativeAd.showNativeAd(activity, ad_container_fl, position);
        }
    }

    /**
     * Views of one video cell, looked up once when the holder is created.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView thumbView;
        private ImageView newBadgeView;

        VideoViewHolder(View inflate) {
            super(inflate);
            thumbView = (ImageView) inflate.findViewById(R.id.pic_iv);
            titleView = (TextView) inflate.findViewById(R.id.title_tv);
            newBadgeView = (ImageView) inflate.findViewById(R.id.new_iv);
        }
    }

    private class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private TextView loadMoreView;
        LoadMoreViewHolder(View inflate) {
            super(inflate);
            loadMoreView = (TextView) inflate.findViewById(R.id.video_loadmore_tv);
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView sortView;

        TitleViewHolder(View inflate) {
            super(inflate);
            titleView = (TextView) inflate.findViewById(R.id.title_tv);
            sortView = (TextView) inflate.findViewById(R.id.sort_tv);
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView downloadCountView;
        private ImageView thumbView;

        ImageViewHolder(View inflate) {
            super(inflate);
            titleView = (TextView) inflate.findViewById(R.id.title_tv);
            downloadCountView = (TextView) inflate.findViewById(R.id.download_count_tv);
            thumbView = (ImageView) inflate.findViewById(R.id.pic_iv);
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout adContainer;

        AdViewHolder(View inflate) {
            super(inflate);
            adContainer = (FrameLayout) inflate.findViewById(R.id.ad_container_fl);
        }
    }

    /**
     * Called from the scroll listener's onLoadMore.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnImageSortChangedListener {
        /**
         * hot is the new value of sortByHot.
         */
        void onSortChanged(boolean hot);
    }
}
