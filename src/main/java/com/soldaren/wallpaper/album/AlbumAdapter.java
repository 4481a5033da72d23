/*
 * Binds each album row of a list: uploader header, counters, praise, collect toggle, share, and a
 * horizontal strip of preview thumbnails whose scroll offset is remembered per row. Tapping a row
 * or a thumbnail goes through handleAlbumClick. It logs statistics chosen by the backing list id,
 * then opens the album's picture list at once, or, when that list is empty, shows a blocking
 * dialog, loads the list and continues in onAlbumListLoaded. Mode 0 leads to the wallpaper detail
 * screen and mode 1 to the slide preview. onDestroy clears the activity and the scroll map, after
 * which the delayed and asynchronous callbacks return early.
 */
package com.soldaren.wallpaper.album;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.ui.view.PraiseView;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.UserAlbumList;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.IUserHeadClickListener;
import com.soldaren.wallpaper.model.AlbumData;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity_V2;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.SlideLsboxUtils;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.view.ShareBottomPopupWindow;

import java.util.List;

public class AlbumAdapter extends CommonAdapter<BaseData> {
    /**
     * Partial-bind key: when the first payload equals this string, convert with payloads refreshes
     * only the praise count and selection and plays the "+1" animation, instead of rebinding the
     * whole row.
     */
    public static final String PAYLOADS_ADDPRAISENUM = "payloads_addpraisenum";
    /**
     * Click modes for handleAlbumClick: MODE_FIRST opens the wallpaper detail screen and
     * MODE_SECOND the slide preview, and each also picks a different statistics label.
     */
    private static final int MODE_FIRST = 0;
    private static final int MODE_SECOND = 1;
    private static final String TAG = "AlbumAdapter";
    private String sourceTag;
    /**
     * Last scroll state of each row's preview strip, keyed by the row's adapter position.
     * ScrollRecordListener writes it, setupPreviewList reads it back, and it is null after
     * onDestroy.
     */
    private SparseArray<ScrollPosition> scrollPositions;
    private OnDeleteFavorateListener deleteFavorateListener;
    private boolean showPraise;//是否显示点赞
    private IPraiseAndDissClickListener praiseAndDissClickListener;
    private IUserHeadClickListener userHeadClickListener;
    private boolean sexy;//是否为性感套图
    /**
     * At most one loading dialog exists: showLoadingDialog creates it, and
     * attachAdVisibilityListener dismisses it and clears the field so the next load can show a new
     * one.
     */
    private ProgressDialog progressDialog;


    public AlbumAdapter(Activity context, MelnodexList<BaseData> dataList, String sourceTag) {
        super(context, dataList, R.layout.wallpaperdd_album_list_item);
        this.sourceTag = sourceTag;
        this.scrollPositions = new SparseArray<>();
        // Praise is shown by default until setShowPraise turns it off.
        showPraise = true;
    }

    public void onDestroy() {
        // With mActivity null, the delayed "+1" runnable, the list-load callback and the open and
        // preview methods return early; with scrollPositions null, ScrollRecordListener stops
        // recording.
        mActivity = null;
        scrollPositions = null;
    }

    public void setOnDeleteFavorateListener(OnDeleteFavorateListener listener) {
        this.deleteFavorateListener = listener;
    }

    public void setOnItemPraiseAndDissClickListener(IPraiseAndDissClickListener listener) {
        praiseAndDissClickListener = listener;
    }

    public void setOnUserHeadClickListener(IUserHeadClickListener listener) {
        userHeadClickListener = listener;
    }

    public void setSexy(boolean sexy) {
        this.sexy = sexy;
    }

    public void setShowPraise(boolean showPraise) {
        this.showPraise = showPraise;
    }

    /**
     * The source label comes from the backing list id: 5, 6 and 999999995 have their own labels,
     * and every other id or non-MelnodexList data gives "未知".
     */
    private void previewSlide(final AlbumData albumData) {
        if (mActivity == null || albumData == null) {
            return;
        }
        String from = "未知";
        if (mData instanceof MelnodexList) {
            int listId = ((MelnodexList) mData).getListID();
            if (listId == 5) {
                from = "套图";
            } else if (listId == 6) {
                from = "性感套图";
            } else if (listId == WallpaperListManager.LID_USER_ALBUM_LIST) {
                from = "用户套图";
            }
        }
        // Looks up the album's picture list by its data id plus ALBUM_ID_START_ID and hands its
        // converted entries to the slide preview screen.
        WallpaperList wallpaperList = (WallpaperList) (WallpaperListManager.getInstance().getWallpaperList(albumData.getDataid() + WallpaperListManager.ALBUM_ID_START_ID));
        SlideVideoComponent.Ins.service().startSlidePreviewActivity(mActivity, from, albumData.getName(), albumData.getDataid(),
                ConvertUtil.convertToSlideDataList(wallpaperList, 9));
    }

    @Override
    protected void convert(ViewHolder holder, BaseData data, int position,
                           List<Object> payloads) {
        // Only the first payload is checked; any other payload, or none, falls through to the full
        // bind in super.convert.
        if (payloads != null && payloads.size() > 0) {
            Object payload = payloads.get(0);
            if (payload != null && payload.equals(PAYLOADS_ADDPRAISENUM)) {
                // A praise payload on a non-album item is dropped without any rebinding.
                if (!(data instanceof AlbumData)) {
                    return;
                }
                AlbumData albumData = (AlbumData) data;
                LinearLayout llPriase = holder.getView(R.id.praise_ll);
                TextView tvPraise = (TextView) holder.getView(R.id.praise_tv);
                tvPraise.setText(ConvertUtil.convertToWCount(albumData.praise));
                llPriase.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, IPraiseAndDissClickListener.RES.ALBUM, albumData.getDataid()));
                // The "+1" bubble is posted 50 ms later and shown on the praise layout with an
                // offset of -10 dp; if the adapter was destroyed meanwhile, mActivity is null and
                // nothing is shown.
                CommonUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity == null) {
                            return;
                        }
                        PraiseView praiseView = new PraiseView(mActivity);
                        praiseView.setText("+1");
                        praiseView.show(llPriase, -CommonUtils.dip2px(10));
                    }
                }, 50);
                return;
            }
        }
        super.convert(holder, data, position, payloads);
    }


    private void showLoadingDialog() {
        if (mActivity == null) {
            return;
        }
        // The guard keeps repeated clicks during a pending load from stacking dialogs. The dialog
        // is not cancelable, so it stays until attachAdVisibilityListener dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setTitle("");
            progressDialog.setMessage("正在获取图片，请稍候...");
            progressDialog.show();
        }
    }

    @Override
    protected void convert(ViewHolder holder, BaseData data, int position) {
        // Rows whose data is not an AlbumData are left as they are, keeping whatever a previous
        // binding put in the views.
        if (!(data instanceof AlbumData)) {
            return;
        }

        final AlbumData albumData = (AlbumData) data;
        TextView tvName = (TextView) holder.getView(R.id.name_tv);
        TextView tvDate = (TextView) holder.getView(R.id.date_tv);
        ImageView ivUserPic = (ImageView) holder.getView(R.id.user_pic_iv);
        ImageView ivNewTag = (ImageView) holder.getView(R.id.new_iv);
        TextView tvViewCount = (TextView) holder.getView(R.id.view_count_tv);
        // The share_tv view shows the share count and opens the share window via shareAlbum.
        TextView tvPraiseCount = holder.getView(R.id.share_tv);
        TextView tvCollectCount = holder.getView(R.id.collect_tv);
        LinearLayout llPraise = holder.getView(R.id.praise_ll);
        TextView tvPraise = (TextView) holder.getView(R.id.praise_tv);
        TextView tvDesc = holder.getView(R.id.desc_tv);
        RecyclerView recyclerView = holder.getView(R.id.preview_rv);
        TextView tvPageCount = holder.getView(R.id.page_num_tv);
        tvViewCount.setText(ConvertUtil.convertToWCount(albumData.view));
        tvPraiseCount.setText(ConvertUtil.convertToWCount(albumData.share));

        // When showPraise is false the whole praise block is hidden; the partial-bind path in the
        // payload overload does not check this flag.
        if (showPraise) {
            llPraise.setVisibility(View.VISIBLE);
            tvPraise.setText(ConvertUtil.convertToWCount(albumData.praise));
            // The selected state marks whether a praise was already recorded for this album id.
            llPraise.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, IPraiseAndDissClickListener.RES.ALBUM, albumData.getDataid()));
            llPraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fires only when the backing data is a MelnodexList, because its list id is
                    // reported with the praise.
                    if (praiseAndDissClickListener != null && mData != null && mData instanceof MelnodexList) {
                        praiseAndDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.PRAISE, IPraiseAndDissClickListener.RES.ALBUM,
                                albumData.getDataid(), ((MelnodexList) mData).getListID(), albumData.suid);
                    }
                }
            });
        } else {
            llPraise.setVisibility(View.GONE);
        }

        // A tap on the cover is refused with a toast while another video is recording. Otherwise
        // SlideLsboxUtils runs its template check with an AlbumDataReadyListener that receives
        // this adapter and the album.
        holder.getView(R.id.pic_album_iv).setOnClickListener(v -> {
            if (SlideVideoComponent.Ins.service().isRecording()) {
                ToastUtil.showShort("正在录制其它视频");
                return;
            }
            SlideLsboxUtils.Ins.checkAETempReady(mActivity, new AlbumDataReadyListener(this, albumData));
        });

        // A tap anywhere else on the row opens the detail screen at the first picture (index 0,
        // MODE_FIRST).
        holder.getConvertView().setOnClickListener(v -> {
            handleAlbumClick(albumData, 0, 0);
        });

        // Reset to the default icon first, so a recycled row never shows a previous uploader's
        // avatar while the new one loads or when there is no URL.
        ivUserPic.setImageResource(R.drawable.wallpaperdd_default_user_icon);
        if (!StringUtils.isEmpty(albumData.user_pic_url)) {
            ImageLoaderUtil.displayImage(albumData.user_pic_url, ivUserPic);
        }

        String date = DateFormatController.getInstance().formatAlbumDate(albumData.date);
        boolean hasUser = true;
        // suid <= 0 means there is no uploader: only the date is shown, at 14sp instead of 12sp,
        // and the avatar and name are hidden.
        if (albumData.suid <= 0) {
            hasUser = false;
            ivUserPic.setVisibility(View.GONE);
            tvDate.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.GONE);
            tvDate.setText(date);
            tvDate.setTextSize(14);
        } else {
            ivUserPic.setVisibility(View.VISIBLE);
            tvDate.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
            tvDate.setText(date);
            tvDate.setTextSize(12);

            tvName.setText(albumData.uname);

            ivUserPic.setOnClickListener(v -> {
                if (userHeadClickListener != null) {
                    userHeadClickListener.onUserHeadClick(mActivity, albumData.getUserData());
                }
            });
        }

        //有上传者信息,才显示图集简介
        if (StringUtils.isEmpty(albumData.intro) || !hasUser) {
            tvDesc.setVisibility(View.GONE);
        } else {
            tvDesc.setVisibility(View.VISIBLE);
            String intro = albumData.intro.trim();
            tvDesc.setText(intro);
        }

        // The page count gets a trailing P; for example, a count of 12 shows "12P".
        tvPageCount.setText(String.format("%sP", albumData.count));
        String currentDate = DateFormatController.getInstance().formatAlbumDate(System.currentTimeMillis());
        DDLog.d(TAG, "curDate = " + currentDate + "  oldDate = " + albumData.date);
        // The new badge appears only when the album date and the current time format to the same
        // string (compared ignoring case).
        if (StringUtils.equalsIgnoreCase(date, currentDate)) {
            ivNewTag.setVisibility(View.VISIBLE);
        } else {
            ivNewTag.setVisibility(View.GONE);
        }

        // The user's collected-album list sets the initial collect selection. The click handler
        // below reuses this reference for adding but fetches the list again for removal.
        final UserAlbumList list = (UserAlbumList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_ALBUM_LIST);
        tvCollectCount.setSelected(list.isInList(albumData.getDataid()));
        tvCollectCount.setText(ConvertUtil.convertToWCount(albumData.collect));
        tvCollectCount.setOnClickListener(v -> {
            // Selected means already collected, so a tap asks for confirmation before removing.
            if (tvCollectCount.isSelected()) {
                new DDAlertDialog.Builder(mActivity).setTitle("提示").setMessage(
                        "确定要移除“" + albumData.getName() + "”吗？").setLeftButton("确定", alertDialog -> {
                    UserAlbumList collectList = (UserAlbumList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_ALBUM_LIST);
                    // Removal updates the list, the selection and the local counter.
                    // deleteFavorateListener receives the row position captured at bind time.
                    collectList.removeById(albumData.getDataid());
                    tvCollectCount.setSelected(false);
                    albumData.collect -= 1;
                    tvCollectCount.setText(ConvertUtil.convertToWCount(albumData.collect));


                    if (deleteFavorateListener != null) {
                        deleteFavorateListener.onDeleteFavorate(position, albumData);
                    }
                    alertDialog.dismiss();
                }).setRightButton("取消", null).show();
            } else {
                // Guards against adding twice when the view's selection and the list disagree.
                if (list.isInList(albumData.getDataid())) {
                    return;
                }
                // Reported to the server with a null callback, so the local add, selection and +1
                // counter happen whatever the result.
                AppDepend.Ins.provideDataManager().logAlbumCollect(albumData.getDataid()).enqueue(null);
                list.addData(albumData, true);
                tvCollectCount.setSelected(true);
                albumData.collect += 1;
                tvCollectCount.setText(ConvertUtil.convertToWCount(albumData.collect));

                ToastUtil.showShort("已收藏至“我的套图”页面中");
            }
        });

        tvPraiseCount.setOnClickListener(v -> shareAlbum(albumData));
        setupPreviewList(recyclerView, position, albumData);

    }

    /**
     * Each share target chosen in the bottom window shares the album with its id, first thumbnail,
     * name and page count.
     */
    private void shareAlbum(final AlbumData albumData) {
        new ShareBottomPopupWindow.Builder(mActivity)
                .setOnMediaSelectListener((ShareBottomPopupWindow window, ShareMedia media) -> {
                    WallpaperShareUtils.shareAlbum(mActivity, albumData.getDataid(), albumData.thumblink1, albumData.getName(),
                            albumData.getDataid(), albumData.count, media);
                }).show();
    }

    /**
     * Scroll listener for one row's preview strip. It records where the strip is scrolled and, at
     * either end, shows an edge toast and lets the parent list take over touches for 2 seconds.
     */
    class ScrollRecordListener extends RecyclerView.OnScrollListener {
        private int position;
        private AlbumHorizontalRecyclerView recyclerView;
        /**
         * Direction of the latest onScrolled delta: true only for dx > 0, so a zero delta counts
         * as leftward.
         */
        private boolean scrolledRight = false;
        /**
         * Cleared after an edge toast and set back by resetHandler, which allows at most one edge
         * toast per 2-second window.
         */
        private boolean edgeToastEnabled = true;
        /**
         * Main-thread handler whose single delayed message re-enables the edge toast and withdraws
         * the parent-intercept permission.
         */
        private Handler resetHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                edgeToastEnabled = true;
                if (recyclerView!=null){
                    recyclerView.setEnableEndPointParentIntercept(false);
                }
            }
        };

        public ScrollRecordListener(int position) {
            this.position = position;
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            super.onScrollStateChanged(view, newState);
            // After onDestroy the map is null, and nothing is recorded or toasted.
            if (scrollPositions == null) {
                return;
            }
            // The view reference comes from the callback because the constructor only gets the row
            // position; a plain RecyclerView never gets edge toasts.
            if (view instanceof AlbumHorizontalRecyclerView){
                recyclerView = (AlbumHorizontalRecyclerView) view;
            }
            if (!(view.getLayoutManager() instanceof LinearLayoutManager)) {
                return;
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
            // getChildAt(0) is the leftmost attached child. Its adapter position and left edge
            // (negative when partly scrolled off) are what scrollToPositionWithOffset needs later.
            View firstItem = layoutManager.getChildAt(0);
            int postion = 0;
            if (firstItem != null) {
                postion = layoutManager.getPosition(firstItem);
                scrollPositions.put(position, new ScrollPosition(postion, firstItem.getLeft()));
                DDLog.d(TAG, "record scroll state：postion = " + position + "，topViewPostion = " + postion + "，lastOffset = " + firstItem.getLeft());
            }


            // The edge check runs only once scrolling stops, toasts are enabled and the last
            // gesture was horizontal. Example: in a strip of 9 items, a rightward fling that ends
            // with item 8 fully visible shows "已到达最后一张".
            if (newState == RecyclerView.SCROLL_STATE_IDLE&&edgeToastEnabled&&recyclerView!=null&&recyclerView.isHorizontalScroll()) {
                int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();
                if ((firstVisible == 0&&!scrolledRight) || (lastVisible == itemCount - 1&&scrolledRight)) {
                    ToastUtil.showShort(scrolledRight ? "已到达最后一张":"已到达第一张");
                    edgeToastEnabled = false;
                    recyclerView.setEnableEndPointParentIntercept(true);
                    // Dropping earlier messages leaves one pending reset, due 2000 ms from now.
                    resetHandler.removeCallbacksAndMessages(null);
                    resetHandler.sendEmptyMessageDelayed(1,2000);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            scrolledRight = dx>0;
        }
    }

    /**
     * Saved strip state: the adapter position of the leftmost child and its left edge in pixels.
     */
    class ScrollPosition {
        public int position;
        public int offset;

        public ScrollPosition(int position, int offset) {
            this.position = position;
            this.offset = offset;
        }
    }

    private void setupPreviewList(RecyclerView recyclerView, int position, AlbumData albumData) {
        ViewGroup.LayoutParams param = recyclerView.getLayoutParams();

        if (param == null) {
            param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Item width is a third of the screen minus a twenty-fourth, and the height is 4:3, all in
        // integer division. Example: width 1080 gives 360 - 45 = 315 and height 315 * 4 / 3 = 420.
        int itemWidth = ScreenUtil.getScreenWidth() / 3 - ScreenUtil.getScreenWidth() / 24;
        int totalHeight = itemWidth * 4 / 3;
        param.height = totalHeight;
        recyclerView.setLayoutParams(param);

        AlbumItemImageAdapter adapter;
        // The layout manager, decoration and adapter are set only the first time the view is
        // bound; a recycled strip keeps them, so decorations never stack.
        if (!(recyclerView.getAdapter() instanceof AlbumItemImageAdapter)) {
            adapter = new AlbumItemImageAdapter(mActivity);
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addItemDecoration(new AlbumItemImageDecoration());
            recyclerView.setAdapter(adapter);
        } else {
            adapter = (AlbumItemImageAdapter) recyclerView.getAdapter();
        }

        // Replaced on every bind, so a thumbnail tap opens this row's album at the tapped index.
        adapter.setOnItemClickListener((AdapterView<?> parent, View view, int clickPos, long id) -> {
            handleAlbumClick(albumData, clickPos, 0);
        });

        // Old listeners are cleared so a recycled strip does not keep recording under another
        // row's position.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new ScrollRecordListener(position));
        // Restores this row's saved offset. Without a saved state the strip goes back to the
        // start, since a recycled view would otherwise keep the previous row's scroll.
        ScrollPosition scrollPosition = scrollPositions.get(position);
        if (scrollPosition != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(scrollPosition.position, scrollPosition.offset);
        } else {
            recyclerView.getLayoutManager().scrollToPosition(0);
        }
        adapter.setData(albumData);
    }

    /**
     * Logs the click first, then checks the album's picture list (data id plus 800000000). If it
     * already has items, mode 0 opens detail and mode 1 the preview at once. Otherwise the load
     * listener is replaced, so the latest clickPos and mode win, and a load with the dialog starts
     * only if none is running.
     */
    void handleAlbumClick(final AlbumData albumData, final int clickPos, final int mode) {
        isFooterPosition(mode);
        MelnodexList wallpaperList = (WallpaperList) (WallpaperListManager.getInstance().getWallpaperList(albumData.getDataid() + 800000000));
        if (wallpaperList.getListSize() > 0) {
            if (mode == MODE_FIRST) {
                openAlbumDetail(albumData, clickPos);
            }
            if (mode == MODE_SECOND) {
                previewSlide(albumData);
            }
        } else {
            wallpaperList.setListener((list, result) -> onAlbumListLoaded(list, result, albumData, clickPos, mode));
            if (!wallpaperList.isRetrieving()) {
                showLoadingDialog();
                wallpaperList.retrieveData();
            }
        }
    }

    /**
     * 打开套图详情.
     *
     * @param albumData 图集数据.
     * @param clickPos 点击的图片位置.
     */
    private void openAlbumDetail(final AlbumData albumData, final int clickPos) {
        if(mActivity == null || albumData == null) {
            return;
        }
        // Uses the same id offset as handleAlbumClick, so the detail screen shows the list that
        // was just checked or loaded.
        int listid = albumData.getDataid() + 800000000;
        String desc = null;
        if (albumData.intro != null) {
            desc = albumData.intro.trim();
        }

        AppDepend.Ins.provideDataManager().logAlbumClick(albumData.getDataid()).enqueue(null);

        // The trimmed intro (null when absent) and the sexy flag are passed along to the detail
        // screen.
        WallpaperActivity_V2.start(mActivity, listid, clickPos, albumData.getUploader(), desc,
                null, null, null,sexy);
    }

    private void onAlbumListLoaded(MelnodexList dataList, int result,
                                   final AlbumData albumData,
                                   final int clickPos, final int mode) {
        if (mActivity == null || albumData == null) {
            return;
        }

        // Results 1 and 2 close the dialog and show a network-failure toast, and 0 and 32 close it
        // and continue. Result 31 and any other value leave the dialog showing.
        switch (result) {
            case 1:
            case 2:
                attachAdVisibilityListener();
                ToastUtil.showLong("加载套图列表失败，请检查您的网络连接。");
                break;
            case 0:
            case 32:
                attachAdVisibilityListener();
                // A click index past the loaded size falls back to the first picture; for example,
                // clickPos 5 with 3 pictures opens index 0.
                listData(dataList, clickPos >= dataList.getListSize() ? 0 : clickPos,
                        albumData, mode);
                break;
            case 31:
                break;
        }
    }

    private void listData(MelnodexList dataList, final int clickPos,
                          final AlbumData albumData,
                          final int mode) {
            // Mode 0 opens detail and mode 1 the slide preview; any other mode does nothing.
            if (mode == MODE_FIRST) {
                openAlbumDetail(albumData, clickPos);
            }
            if (mode == MODE_SECOND) {
                previewSlide(albumData);
            }
    }

    /**
     * Only dismisses and clears the loading dialog, and does nothing when there is none.
     */
    private void attachAdVisibilityListener() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Only records click statistics. Ids 5, 6 and LID_USER_ALBUM_LIST each log through their own
     * UmengEvent method, with the mode choosing the label; other ids log nothing.
     */
    private void isFooterPosition(int mode) {
        if (mActivity == null || !(mData instanceof MelnodexList)) {
            return;
        }

        int listid = ((MelnodexList) mData).getListID();
        switch (listid) {
            case 5:
                DDLog.d(TAG,"log album");
                if (mode == MODE_SECOND) {
                    UmengEvent.logAlbumClick("图片转视频");
                } else if (mode == MODE_FIRST) {
                    UmengEvent.logAlbumClick("壁纸详情");
                    StatisticsHelper.onEvent(mActivity, "CLICKPIC_IN_LIST_ALBUM");
                    BaseUmengEvent.logClickListItem("套图");
                    AppDepend.Ins.provideDataManager()
                            .logClickListItem("套图")
                            .enqueue(null);
                }
                break;

            case 6:
                DDLog.d(TAG,"log sexy");
                if (mode == MODE_SECOND) {
                    UmengEvent.logSexyAlbumClick("图片转视频");
                } else if (mode == MODE_FIRST) {
                    UmengEvent.logSexyAlbumClick("壁纸详情");
                    StatisticsHelper.onEvent(mActivity, "CLICKPIC_IN_LIST_SEXY");
                    BaseUmengEvent.logClickListItem("性感");
                    AppDepend.Ins.provideDataManager()
                            .logClickListItem("性感")
                            .enqueue(null);
                }
                break;

            // Unlike ids 5 and 6, this branch sends no StatisticsHelper event.
            case WallpaperListManager.LID_USER_ALBUM_LIST:
                if (mode == MODE_SECOND) {
                    UmengEvent.logUserAlbumClick("图片转视频");
                } else if (mode == MODE_FIRST) {
                    UmengEvent.logUserAlbumClick("壁纸详情");
                    BaseUmengEvent.logClickListItem("我的套图");
                    AppDepend.Ins.provideDataManager()
                            .logClickListItem("我的套图")
                            .enqueue(null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Notified after a confirmed removal from the collected list, with the row's adapter position
     * at bind time and its album.
     */
    public interface OnDeleteFavorateListener {
        void onDeleteFavorate(int pos, AlbumData albumData);
    }

}
