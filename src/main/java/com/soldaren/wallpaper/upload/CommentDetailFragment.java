/*
 * Shows one comment with its replies and lets the user reply with text and media. The comment
 * itself is drawn as a list header by a separate one-item adapter. The replies come from the
 * COMMENT-type data list keyed by that comment's id. Sending first uploads the selected media
 * through CommentMediaUploader, then posts the comment through CommentApi, inserts it at the top
 * locally and broadcasts "event_comment_add". The fragment also observes praise, dislike and
 * detail-update events so the header counts and reply rows stay in sync. Arguments must be set
 * through newInstance before the data list is created, because later setup reads the fields it
 * fills.
 */
package com.soldaren.wallpaper.upload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.UserLoginActivity;
import com.soldaren.wallpaper.adapter.CommentAdapter;
import com.soldaren.wallpaper.adapter.SendCommentMediaAdatper;
import com.soldaren.wallpaper.adapter.base.BaseRecyclerAdapter;
import com.soldaren.wallpaper.adapter.base.BaseRecyclerHolder;
import com.soldaren.wallpaper.adapter.base.LoadMoreFooter;
import com.soldaren.wallpaper.data.BaseData;
import com.soldaren.wallpaper.data.CommentData;
import com.soldaren.wallpaper.data.CommentReplyeeData;
import com.soldaren.wallpaper.data.MediaData;
import com.soldaren.wallpaper.data.PostData;
import com.soldaren.wallpaper.data.SendCommentResponseData_Temp;
import com.soldaren.wallpaper.data.VideoData;
import com.soldaren.wallpaper.data.WallpaperData;
import com.soldaren.wallpaper.datalist.BaseDataList;
import com.soldaren.wallpaper.datalist.CommentTypes;
import com.soldaren.wallpaper.datalist.DataListProvider;
import com.soldaren.wallpaper.handler.MediaClickHandler;
import com.soldaren.wallpaper.handler.PraiseClickHandler;
import com.soldaren.wallpaper.handler.UserClickHandler;
import com.soldaren.wallpaper.kernel.DataArrayList;
import com.soldaren.wallpaper.local.LocalDataActivity;
import com.soldaren.wallpaper.utils.CommentApi;
import com.soldaren.wallpaper.utils.DeviceUtils;
import com.soldaren.wallpaper.utils.NumberUtils;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.ToastUtils;
import com.soldaren.wallpaper.utils.UserManager;
import com.soldaren.wallpaper.utils.event.EventInfo;
import com.soldaren.wallpaper.utils.event.EventManager;
import com.soldaren.wallpaper.utils.event.EventObserver;
import com.soldaren.wallpaper.utils.event.EventSender;
import com.soldaren.wallpaper.utils.loading.LoadingHelper;
import com.soldaren.wallpaper.utils.log.LogUtils;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;
import com.soldaren.wallpaper.view.FloatTipView;
import com.soldaren.wallpaper.view.SafeLinearLayoutManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as an EventObserver in initView and unregisters in onDestroyView, so events are
 * only received while the view exists.
 */
public class CommentDetailFragment extends WallpaperBaseListFragment implements EventObserver {

    @Override
    protected BaseRecyclerAdapter onCreateAdapter() {
        // createAdapter reads mCommentData, which createDataList sets from the arguments, so the
        // data list has to be created before the adapter.
        return createAdapter();
    }
    @Override
    protected BaseDataList onCreateDataList() {
        return createDataList();
    }

    /**
     * Argument keys. KEY_LIST_ID and KEY_COMMENT_TYPE are also reused as keys inside the event
     * bundles this class posts and reads.
     */
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_COMMENT_TYPE = "key_comment_type";
    private static final String KEY_POST_ID = "key_post_id";
    private static final String KEY_POST_SUID = "key_post_suid";
    private static final String KEY_COMMENT_DATA = "key_comment_data";
    private static final String KEY_LOOK_AT_SOURCE = "key_look_at_source";

    /**
     * The comment this page shows. It supplies the header, the id of the reply list, and the
     * target and summary of every reply sent from here.
     */
    private CommentData mCommentData;
    /**
     * Passed on unchanged when opening another detail page from OpenCommentCallback,
     * OpenPostCallback or OpenMediaCallback.
     */
    private int mListId;
    /**
     * Type of the item the shown comment belongs to. OpenSourceListener uses it to choose which
     * detail API to call.
     */
    private CommentTypes.CommentType mCommentType;
    /**
     * Id of the item the shown comment belongs to, used by OpenSourceListener for all four types.
     */
    private int mPostId;
    /**
     * Read with a default of -1 when the argument is absent.
     */
    private int mPostSuid;
    /**
     * Stays true until onDataStatusChanged has run its one-time fallback for the failed view;
     * showLoadingView only shows the spinner while it is true.
     */
    private boolean needLoad = true;
    private boolean lookAtSource = false;
    /**
     * Comment that the next sent reply answers. It starts as mCommentData, a tap on a reply row
     * switches it to that reply, and a tap on the header switches it back. While it equals the
     * shown comment, no reply fields are added to the request.
     */
    private CommentData replyer;
    private EditText commentEdit;
    private LinearLayout sendLayout;
    private ProgressDialog sendingDialog;
    private ProgressDialog loadingDialog;
    private RecyclerView mediaRecyclerView;
    /**
     * Media picked for the next comment. Sending requires it to be non-null, reads it when
     * building the local copy, and clears it after success.
     */
    private ArrayList<BaseData> mediaList;
    private SendCommentMediaAdatper mediaAdapter;
    /**
     * Request code that links the media picker launched in SelectMediaClickListener to
     * onActivityResult.
     */
    private final static int REQUEST_SELECT_MEDIA = 101;
    private int sentCount;        // 由我发表的评论数目
    /**
     * Only a successful media-picker result carrying an intent is handled. Cancelled or unrelated
     * results fall through to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_SELECT_MEDIA && resultCode == Activity.RESULT_OK && intent != null) {
            ArrayList<BaseData> list = intent.getParcelableArrayListExtra("key_select_datas");

            // The picked list replaces the adapter's current list. All rows are then rebound with
            // a payload so their item decorations are recomputed.
            mediaAdapter.setMediaList(list);
            mediaAdapter.notifyItemRangeChanged(0, mediaAdapter.getItemCount(), "payloads_update_itemdecoration");
        }
    }
    /**
     * Packs every value into the argument bundle. commentType is stored by name() and restored
     * with valueOf, so a null type throws here.
     */
    public static CommentDetailFragment newInstance(int listId, CommentTypes.CommentType commentType, int post_id, int postSuid, CommentData cmtData, boolean lookAtSource) {
        Bundle args = new Bundle();

        args.putParcelable(KEY_COMMENT_DATA, cmtData);
        args.putInt(KEY_POST_ID, post_id);
        args.putInt(KEY_POST_SUID, postSuid);
        args.putString(KEY_COMMENT_TYPE, commentType.name());
        args.putInt(KEY_LIST_ID, listId);
        args.putBoolean(KEY_LOOK_AT_SOURCE, lookAtSource);

        CommentDetailFragment fragment = new CommentDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_comment_detail;
    }

    /**
     * Restores all fields from the arguments and returns the reply list for the shown comment. The
     * list is always of COMMENT type and keyed by the comment's id, whatever mCommentType is.
     * Without arguments it returns null and no fields are set.
     */
    protected CommentTypes createDataList() {
        if (getArguments() == null) {
            return null;
        }
        mCommentData = getArguments().getParcelable(KEY_COMMENT_DATA);
        mListId = getArguments().getInt(KEY_LIST_ID);
        // valueOf throws on a missing or unknown name, so the type string must come from
        // newInstance.
        mCommentType = CommentTypes.CommentType.valueOf(getArguments().getString(KEY_COMMENT_TYPE));
        mPostId = getArguments().getInt(KEY_POST_ID);
        mPostSuid = getArguments().getInt(KEY_POST_SUID, -1);
        lookAtSource = getArguments().getBoolean(KEY_LOOK_AT_SOURCE, false);
        return DataListProvider.getInstance().getCommentList(CommentTypes.CommentType.COMMENT, mCommentData.getId());
    }

    /**
     * The shown comment's id is passed as the adapter's third argument; the header adapter built
     * in createHeaderView passes -1 there instead.
     */
    protected CommentAdapter createAdapter() {
        return new CommentAdapter(mActivity, mDataList, mCommentData.getId());
    }

    @Override
    protected boolean enableLoadMore() {
        return true;
    }

    @Override
    protected boolean enableRefresh() {
        return true;
    }

    @Override
    protected LoadingHelper createLoadingHelper() {
        return null;
    }

    /**
     * Resets needLoad, sentCount and the reply target each time the view is built, so a recreated
     * view starts with a fresh state.
     */
    @Override
    protected void initView() {
        super.initView();
        needLoad = true;
        sentCount = 0;
        replyer = mCommentData;

        // 添加Header
        View header = createHeaderView();
        // When createHeaderView fails it returns null, and the page then shows the reply list
        // without a header and without the header's reply tap.
        if (header != null) {
            ((CommentAdapter) mAdapter).addHeaderView(header);
            header.setOnClickListener(new ReplyClickListener());
        }

        TextView emptyTextView = mFailedView.findViewById(R.id.text_tv);
        // Sets the failed view's text ("comment detail failed to load, tap to retry"); tapping it
        // triggers onFailedViewClick.
        emptyTextView.setText("评论详情加载失败，点击重试");
        setLoadMoreFooter(new LoadMoreFooter () {
            @Override
            public int getLayoutId() {
                return R.layout.wallpaperdd_no_end_load_more_view;
            }
        });
        ((CommentAdapter) mAdapter).setItemBackgroundColor(Color.rgb(245, 246, 247));
        ((CommentAdapter) mAdapter).setEmptyLayout(R.layout.wallpaperdd_comment_detail_empty_default);
        ((CommentAdapter) mAdapter).setMaxTextLines(-1);
        ((CommentAdapter) mAdapter).setMaxReplyCount(-1);
        addListDecoration(new CommentListDecoration());
        commentEdit = mRootView.findViewById(R.id.comment_et);
        sendLayout = mRootView.findViewById(R.id.comment_send_ll);
        mediaRecyclerView = mRootView.findViewById(R.id.comment_send_media_rv);
        setupMediaList();
        mRootView.findViewById(R.id.select_pic_iv).setOnClickListener(new SelectMediaClickListener());
        mRootView.findViewById(R.id.comment_send_tv).setOnClickListener(new SendCommentClickListener());

        ((CommentAdapter) mAdapter).setUserClickHandler(new UserClickHandler().setFrom("评论详情"));
        ((CommentAdapter) mAdapter).setPraiseClickHandler(new PraiseClickHandler());
        ((CommentAdapter) mAdapter).setOnCommentClickListener(new DetailCommentClickListener());
        ((CommentAdapter) mAdapter).setMediaClickHandler(new MediaClickHandler().setFrom("评论详情评论图片/视频"));

        // Each name registered here is unregistered in onDestroyView, and onEvent branches on
        // exactly these three names.
        EventManager.getInstance().register("event_comment_addpraisenum", this);
        EventManager.getInstance().register("event_comment_adddissnum", this);
        EventManager.getInstance().register("event_update_res_detail", this);
    }

    /**
     * Builds the horizontal strip of selected attachments. Tapping an item opens the media viewer
     * at that position within mediaList. The delete button is handled by MediaChildClickListener.
     * Drag-to-reorder is wired by enabling dragging on the adapter with the ItemTouchHelper and
     * then attaching that helper to the RecyclerView.
     */
    private void setupMediaList() {
        mediaList = new ArrayList<>();
        mediaAdapter = new SendCommentMediaAdatper(mediaList);
        mediaAdapter.setOnItemChildClickListener(new MediaChildClickListener());
        mediaAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adpter, View view, int position) {
                new MediaClickHandler().open(mActivity, position, mediaList);
            }
        });
        ItemDragAndSwipeCallback callback = new ItemDragAndSwipeCallback(mediaAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        mediaRecyclerView.setLayoutManager(new SafeLinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        mediaRecyclerView.addItemDecoration(new SendMediaDecoration());
        mediaAdapter.enableDragItem(itemTouchHelper);
        itemTouchHelper.attachToRecyclerView(mediaRecyclerView);
        mediaRecyclerView.setAdapter(mediaAdapter);
    }

    /**
     * Besides the base retry, refetches the shown comment. RefreshCommentCallback posts the result
     * as an event, and this fragment's own onEvent then updates the header counts.
     */
    @Override
    protected void onFailedViewClick() {
        super.onFailedViewClick();
        if (mCommentData != null) {
            CommentApi.getCommentDetail(String.valueOf(mCommentData.getId()), new RefreshCommentCallback());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed and dropped so that a later showSendingDialog builds a new one
        // on the current activity.
        dismissSendingDialog();

        sendingDialog = null;
        EventManager.getInstance().unregister("event_comment_addpraisenum", this);
        EventManager.getInstance().unregister("event_comment_adddissnum", this);
        EventManager.getInstance().unregister("event_update_res_detail", this);
    }

    /**
     * Refetches the comment detail for the header counts, re-arms needLoad so the loading view and
     * the failed-view fallback can run again, then reloads the replies.
     */
    @Override
    protected void onRetry() {
        CommentApi.getCommentDetail(String.valueOf(mCommentData.getId()), new RefreshCommentCallback());
        needLoad = true;
        reloadList();
    }

    /**
     * Static, so it holds no reference to the fragment. It broadcasts the fetched comment as
     * "event_update_res_detail" with the same list-id marker and COMMENT type that onEvent checks,
     * so every registered page receives it and filters by comment id.
     */
    private static class RefreshCommentCallback implements CommentApi.Callback<CommentData> {
        @Override
        public void onSuccess(CommentData data) {
            // 通知原列表刷新页面
            Bundle bundle = new Bundle();
            bundle.putInt("key_list_id", 999999984);
            bundle.putString(KEY_COMMENT_TYPE, CommentTypes.CommentType.COMMENT.name());
            bundle.putParcelable("key_data", data);
            EventManager.getInstance().post("event_update_res_detail", bundle);
        }

        @Override
        public void onFailed(String errMsg, int errCode) {
            // 什么都不做
        }
    }

    /**
     * Keeps the send bar visible exactly when the content view is visible. The first time the
     * failed view appears while needLoad is true, it adds a loading placeholder to an empty list
     * and re-enters itself with status 0. needLoad is cleared first, so that nested call cannot
     * run the fallback again.
     */
    @Override
    protected void onDataStatusChanged(BaseDataList data, int status) {
        super.onDataStatusChanged(data, status);
        if (sendLayout != null) {
            sendLayout.setVisibility(mContentView.getVisibility());
        }
        if (needLoad && mFailedView.getVisibility() == View.VISIBLE) {
            needLoad = false;
            if (data.getListSize() == 0) {
                ((CommentTypes) mDataList).addLoadingData();
            }
            onDataStatusChanged(data, 0);

            //滑到第一条评论
            if (((CommentTypes) mDataList).getListSize() > 0) {
                ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(1, 0);
            }
        }
    }

    @Override
    protected void showLoadingView() {
        // Once the fallback in onDataStatusChanged has run, later loads (refresh, load more) keep
        // the current content instead of showing the spinner.
        if (needLoad) {
            super.showLoadingView();
        }
    }

    @Override
    protected void showListView() {
        // Unlike the base class, only toggles content and loading visibility, leaving other state
        // views as they are.
        mContentView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Renders the shown comment with a throwaway CommentAdapter and returns its item view for use
     * as the list header. A one-item list is built and injected by reflection into the superclass
     * field "mData" of a fresh CommentTypes. If that field lookup or assignment fails, the error
     * is logged and null is returned. The holder is created with mRootView as parent and bound at
     * position 0 before the click handlers are set on that adapter.
     */
    private View createHeaderView() {
        CommentTypes datalist = new CommentTypes(CommentTypes.CommentType.COMMENT, 0, false);
        DataArrayList<CommentData> data = new DataArrayList();
        data.add(mCommentData);
        // 通过反射把当前评论写入父类的 mData 字段
        Class superClass = datalist.getClass().getSuperclass();
        try {
            Field field = superClass.getDeclaredField("mData");
            field.setAccessible(true);
            field.set(datalist, data);
        } catch (Exception e) {
            LogUtils.error(TAG, "createCommentView: " + e.getMessage());
            return null;
        }

        CommentAdapter myAdapter = new CommentAdapter(mActivity, datalist, -1);
        myAdapter.setMaxReplyCount(-1);
        myAdapter.setMaxTextLines(-1);
        myAdapter.setShowEndTip(false);
        myAdapter.setLookAtSource(lookAtSource);

        BaseRecyclerHolder header = myAdapter.onCreateItemHolder((ViewGroup) mRootView, myAdapter.getItemViewType(0));
        myAdapter.onBindItemHolder(header, 0, null);

        myAdapter.setUserClickHandler(new UserClickHandler().setFrom("评论详情"));
        myAdapter.setMediaClickHandler(new MediaClickHandler().setFrom("帖子详情评论图片/视频"));
        myAdapter.setPraiseClickHandler(new PraiseClickHandler());
        myAdapter.setOnCommentClickListener(new CommentClickListener());
        myAdapter.setOnSourceClickListener(new OpenSourceListener());
        return header.getItemView();
    }

    /**
     * Builds the local copy of a just-sent comment from the server response and the current input.
     * It must run before the edit box and mediaList are cleared, because it reads both. With a
     * null response it returns an empty CommentData.
     */
    private CommentData buildSentComment(SendCommentResponseData_Temp data) {
        CommentData comment = new CommentData();
        if (data != null) {
            comment.setId(data.getId()); // 评论的id
            comment.setUser(UserManager.getInstance().getUser());        // 评论的用户
            // The replyee is always filled from replyer, which may be the shown comment itself; it
            // is only the request built in reportToServer that omits reply fields in that case.
            if (replyer != null) {
                CommentReplyeeData replyUser = new CommentReplyeeData();
                if (replyer.getUser() != null) {
                    replyUser.setSuid(replyer.getUser().getSuid());
                    replyUser.setName(replyer.getUser().getName());
                }
                replyUser.setCmtid(replyer.getId());
                comment.setReplyee(replyUser); // 回复的用户
            }
            comment.setText(commentEdit.getText().toString());
            ArrayList<MediaData> sentMediaList = new ArrayList<>();
            if (mediaList != null && mediaList.size() > 0) {
                // Media ids from the server are matched by index. For example, with two local
                // items and one returned id, only the first item gets its dataid replaced and the
                // second keeps its own. Items that are neither WallpaperData nor VideoData are
                // left out of the copy.
                for (int i = 0; i < mediaList.size(); i++) {
                    BaseData d = mediaList.get(i);
                    if (data.getMedia() != null && data.getMedia().size() > i) {
                        // This writes the server id into the BaseData objects held by mediaList
                        // itself, not into copies.
                        d.dataid = data.getMedia().get(i);
                    }
                    MediaData m = null;
                    if (d instanceof WallpaperData) {
                        m = ((WallpaperData)d).convertToMediaData();
                    } else if (d instanceof VideoData) {
                        m = ((VideoData)d).convertToMediaData();
                    }
                    if (m != null) {
                        sentMediaList.add(m);
                    }
                }
            }
            comment.setMedia(sentMediaList);
            comment.setTime(data.getTime());    // 服务器返回的评论时间
            // A new comment starts with all counters at zero and no nested replies; the time comes
            // from the server response.
            comment.setPraisenum(0);
            comment.setDissnum(0);
            comment.setCommentnum(0);
            comment.setSharenum(0);
            comment.setViewnum(0);
            comment.setReply(null);
            comment.setDev(DeviceUtils.getDeviceInfo());

            // The "to comment" summary always describes the shown comment, using its first media
            // item or null when it has none.
            MediaData firstMedia = null;
            if (mCommentData.getMedia() != null && mCommentData.getMedia().size() > 0) {
                firstMedia = mCommentData.getMedia().get(0);
            }
            comment.setTo_comment(NumberUtils.buildToComment(CommentTypes.CommentType.COMMENT, mCommentData.getText(), mCommentData.getId(), mCommentData.getUser(), firstMedia));
        }
        return comment;
    }

    @Override
    public void onEvent(EventSender sender, EventInfo data) {
        // Events are dropped until the list, adapter and shown comment exist, and any event
        // without a bundle is dropped too.
        if (mDataList != null && mAdapter != null && mCommentData != null) {
            if (data.getData() == null) {
                return;
            }
            // Praise and dislike events without a non-negative "key_praiseanddiss_id" are ignored
            // here. Detail-update bundles carry only list id, type and data and are let through.
            int id = data.getData().getInt("key_praiseanddiss_id", -1);

            if (id >= 0 || data.getName().equalsIgnoreCase("event_update_res_detail")) {
                if (data.getName().equalsIgnoreCase("event_comment_addpraisenum")) {
                    // When the praise is for the shown comment and the header exists, the local
                    // count is incremented by one, redrawn, and a "+1" tip floats above the praise
                    // button. Otherwise the reply with that id is looked up and its row gets a
                    // praise payload; a missing id changes nothing.
                    if (id == mCommentData.getId() && ((CommentAdapter) mAdapter).getHeaderView(0) != null) {
                        mCommentData.setPraisenum(mCommentData.getPraisenum() + 1);
                        TextView praiseTV = ((CommentAdapter) mAdapter).getHeaderView(0).findViewById(R.id.praise_tv);
                        if (praiseTV != null) {
                            praiseTV.setText(NumberUtils.formatCount(mCommentData.getPraisenum()));
                        }
                        LinearLayout praiseLL = ((CommentAdapter) mAdapter).getHeaderView(0).findViewById(R.id.praise_ll);
                        if (praiseLL != null) {
                            FloatTipView ftv = new FloatTipView(mActivity);
                            ftv.setTipText("+1");
                            ftv.showAbove(praiseLL, -DeviceUtils.dip2px(10.0F));
                            praiseLL.setSelected(true);
                        }
                    } else {
                        for (int i = 0; i < ((CommentTypes) mDataList).getListSize(); i++) {
                            // Only the first match is notified. The index passed is the position
                            // in the data list.
                            if (((CommentTypes) mDataList).getItem(i) != null && ((CommentTypes) mDataList).getItem(i).getId() == id) {
                                ((CommentAdapter) mAdapter).notifyItemPayload(i, "payloads_addpraisenum");
                                break;
                            }
                        }
                    }
                } else if (data.getName().equalsIgnoreCase("event_comment_adddissnum")) {
                    // Mirrors the praise branch for dislikes, with the floating tip drawn in a
                    // pink-red color.
                    if (id == mCommentData.getId() && ((CommentAdapter) mAdapter).getHeaderView(0) != null) {
                        mCommentData.setDissnum(mCommentData.getDissnum() + 1);
                        TextView dissTV = ((CommentAdapter) mAdapter).getHeaderView(0).findViewById(R.id.diss_tv);
                        if (dissTV != null) {
                            dissTV.setText(NumberUtils.formatCount(mCommentData.getDissnum()));
                        }

                        LinearLayout dissLL = ((CommentAdapter) mAdapter).getHeaderView(0).findViewById(R.id.diss_ll);
                        if (dissLL != null) {
                            FloatTipView ftv = new FloatTipView(mActivity);
                            ftv.setTipText("+1");
                            ftv.setTipColor(Color.argb(0xff, 0xff, 0x6c, 0x88));
                            ftv.showAbove(dissLL, -DeviceUtils.dip2px(10.0F));
                            dissLL.setSelected(true);
                        }
                    } else {
                        for (int i = 0; i < ((CommentTypes) mDataList).getListSize(); i++) {
                            if (((CommentTypes) mDataList).getItem(i) != null && ((CommentTypes) mDataList).getItem(i).getId() == id) {
                                ((CommentAdapter) mAdapter).notifyItemPayload(i, "payloads_adddissnum");
                                break;
                            }
                        }
                    }
                } else if (data.getName().equalsIgnoreCase("event_update_res_detail") && data.getData() != null) {
                    Bundle bundle = data.getData();
                    // Only bundles with the fixed list-id marker and COMMENT type are accepted,
                    // the same values RefreshCommentCallback writes. valueOf throws if the type
                    // string is not a CommentType name.
                    if (bundle.getInt(KEY_LIST_ID, -1) == 999999984) {
                        String commentType = bundle.getString(KEY_COMMENT_TYPE, null);
                        if (commentType != null && CommentTypes.CommentType.valueOf(commentType) == CommentTypes.CommentType.COMMENT) {
                            CommentData commentData = bundle.getParcelable("key_data");
                            // Only the detail of this page's comment; another open comment page sends its own.
                            if (commentData != null && commentData.getId() == mCommentData.getId()) {
                                setPraiseAndDissCount(commentData.getPraisenum(), commentData.getDissnum());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike the event increments, this overwrites the counts with server values. Each count is
     * stored and redrawn only when its own text view exists in the header.
     */
    void setPraiseAndDissCount(int praiseCount, int dissCount) {
        if (mCommentData == null || mAdapter == null || ((CommentAdapter) mAdapter).getHeaderView(0) == null) {
            return;
        }
        TextView praiseTV = ((CommentAdapter) mAdapter).getHeaderView(0).findViewById(R.id.praise_tv);
        if (praiseTV != null) {
            mCommentData.setPraisenum(praiseCount);
            praiseTV.setText(NumberUtils.formatCount(mCommentData.getPraisenum()));
        }
        TextView dissTV = ((CommentAdapter) mAdapter).getHeaderView(0).findViewById(R.id.diss_tv);
        if (dissTV != null) {
            mCommentData.setDissnum(dissCount);
            dissTV.setText(NumberUtils.formatCount(mCommentData.getDissnum()));
        }
    }

    private class CommentClickListener implements CommentAdapter.OnCommentClickListener {
        @Override
        public void onCommentClick(View v, int pos, CommentData data) {
            // 什么都不做
        }
    }

    private class DetailCommentClickListener implements CommentAdapter.OnCommentClickListener {
        @Override
        public void onCommentClick(View v, int pos, CommentData data) {
            // 什么都不做
        }
    }

    /**
     * Tapping the header makes the next reply target the shown comment again, sets a generic
     * prompt as hint and opens the keyboard.
     */
    private class ReplyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (mCommentData == null || mActivity == null) {
                return;
            }

            replyer = mCommentData;
            if (commentEdit != null && mCommentData.getUser() != null) {
                commentEdit.setHint("吐槽什么尽管来吧");
            }
            DeviceUtils.showSoftInput(commentEdit, mActivity);
        }
    }

    /**
     * Positions at or beyond the data size, such as the footer, are ignored. A reply row becomes
     * the reply target, and its author's name goes into the hint; for an author "A" the hint reads
     * "回复 A：". The keyboard opens whenever the item is non-null, even if it has no user.
     */
    @Override
    protected void onListItemClick(View view, RecyclerView.ViewHolder viewHolder, int pos) {
        super.onListItemClick(view, viewHolder, pos);
        if (pos < ((CommentTypes) mDataList).getListSize()) {
            CommentData data = ((CommentTypes) mDataList).getItem(pos);
            if (data != null) {
                replyer = data;
                if (commentEdit != null && data.getUser() != null)  {
                    commentEdit.setHint("回复 " + data.getUser().getName() + "：");
                }
                DeviceUtils.showSoftInput(commentEdit, mActivity);
            }
        }
    }

    /**
     * Creates the non-cancelable dialog once and reuses it. The upload listener rewrites its
     * message with progress.
     */
    private void showSendingDialog() {
        if (sendingDialog == null) {
            sendingDialog = new ProgressDialog(mActivity);
            sendingDialog.setMessage("正在发送...");
            sendingDialog.setCancelable(false);
            sendingDialog.setCanceledOnTouchOutside(false);
        }

        if (!sendingDialog.isShowing()) {
            sendingDialog.show();
        }
    }

    private void dismissSendingDialog() {
        if (sendingDialog != null && sendingDialog.isShowing()) {
            sendingDialog.dismiss();
        }
    }

    /**
     * Shown while the source item is fetched in OpenSourceListener; every Open*Callback dismisses
     * it on both success and failure.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(mActivity);
            loadingDialog.setMessage("正在获取资源，请稍后...");
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Sending requires text or at least one media item and a logged-in user; otherwise it shows a
     * toast or opens the login screen. The upload listener is set on the shared uploader before
     * upload starts. The reporter then posts the comment once the media is uploaded.
     */
    private class SendCommentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (mActivity == null || commentEdit == null || mediaList == null) {
                return;
            }
            // Text and media are both checked, so a comment with only pictures or only text is
            // allowed.
            if (StringUtils.isEmpty(commentEdit.getText().toString()) && mediaList.size() == 0) {
                ToastUtils.show("您还没有输入评论哦");
                return;
            }
            if (!UserManager.getInstance().isLogin()) {
                UserLoginActivity.start(mActivity);
            } else {
                showSendingDialog();
                CommentMediaUploader.getInstance().setUploadListener(new CommentMediaUploader.UploadListener() {
                    @Override
                    public void onStart() {
                        if (sendingDialog != null) {
                            sendingDialog.setMessage("正在发送(0%)...");
                        }
                    }

                    @Override
                    public void onProgress(int current, int total) {
                        // Integer percent, capped at 100. For example, current 3 of total 4 gives
                        // 300 / 4 = 75.
                        int pro = current * 100 / total;
                        if (pro > 100) {
                            pro = 100;
                        }
                        if (sendingDialog != null) {
                            sendingDialog.setMessage("正在发送(" + pro + "%)...");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, Object retObj) {
                        if (mActivity != null) {
                            String errMsg;
                            // Codes 1000 and 1002 get specific messages (file not found, network
                            // error). 1001 and 1003 get a bare failure message, and any other code
                            // gets a generic "try again later" message.
                            switch (errorCode) {
                                case 1000:
                                    errMsg = "发送失败！文件未找到";
                                    break;
                                case 1001:
                                    errMsg = "发送失败！";
                                    break;
                                case 1002:
                                    errMsg = "发送失败！网络错误";
                                    break;
                                case 1003:
                                    errMsg = "发送失败！";
                                    break;
                                default:
                                    errMsg = "很抱歉，发送失败了，请稍后重试。";
                            }
                            Toast.makeText(mActivity, errMsg, Toast.LENGTH_SHORT).show();
                            dismissSendingDialog();
                        }
                    }

                    @Override
                    public void onFileProgress(int current, int total) {
                        int pro = current * 100 / total;
                        if (pro > 100) {
                            pro = 100;
                        }
                        if (sendingDialog != null) {
                            sendingDialog.setMessage("正在发送(" + pro + "%)...");
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                });
                CommentMediaUploader.getInstance().upload(mediaList, new CommentMediaUploader.ServerReporter () {
                    @Override
                    public boolean reportToServer(JSONObject imgurl) {
                        if (mCommentData == null || commentEdit == null) {
                            dismissSendingDialog();
                            return false;
                        }

                        try {
                            // Reply fields are added only when replying to a reply. If replyer is
                            // the shown comment or has a non-positive id, the comment goes to the
                            // shown comment alone. reply_suid is added only for a positive user
                            // id.
                            if (replyer != null && replyer.getId() > 0 && replyer.getId() != mCommentData.getId()) {
                                imgurl.put("reply_cmtid", replyer.getId());
                                if (replyer.getUser() != null && replyer.getUser().getSuid() > 0) {
                                    imgurl.put("reply_suid", replyer.getUser().getSuid());
                                }
                            }
                        } catch (JSONException e) {
                            LogUtils.error(TAG, "reportToServer: " + e.getMessage());
                        }

                        // The shown comment's user id is sent as -1 when that comment has no user.
                        final SendCommentResponseData_Temp commentResponseData = CommentApi.sendComment(imgurl, CommentTypes.CommentType.COMMENT, mCommentData.getId(), mCommentData.getUser() == null? -1 : mCommentData.getUser().getSuid(), commentEdit.getText().toString());
                        if (commentResponseData == null) {
                            dismissSendingDialog();
                            return false;
                        }

                        sentCount++;    // 发出1个评论
                        DeviceUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ((CommentTypes) mDataList).addData(0, buildSentComment(commentResponseData));
                                dismissSendingDialog();
                                ToastUtils.show("评论成功");
                                if (mAdapter != null) {
                                    ((CommentAdapter) mAdapter).notifyDataInserted(0);
                                    // Every row after the new one is rebound, since all their
                                    // positions moved down by one.
                                    if (((CommentAdapter) mAdapter).getItemCount() > 1) {
                                        ((CommentAdapter) mAdapter).notifyItemRangeChanged(1, ((CommentAdapter) mAdapter).getItemCount());
                                    }
                                }
                                if (commentEdit != null) {
                                    commentEdit.setText("");
                                }
                                DeviceUtils.hideSoftInput(mActivity);
                                if (mediaList != null && mediaAdapter != null) {
                                    mediaList.clear();
                                    mediaAdapter.notifyDataSetChanged();
                                }

                                // Lets other lists learn that the shown comment gained a reply.
                                // The bundle carries the same list-id marker and type keys that
                                // onEvent reads for detail updates.
                                Bundle bundle = new Bundle();
                                bundle.putString(CommentDetailFragment.KEY_COMMENT_TYPE, CommentTypes.CommentType.COMMENT.name());
                                bundle.putInt("key_comment_id", mCommentData.getId());
                                bundle.putInt(KEY_LIST_ID, 999999984);
                                EventManager.getInstance().post("event_comment_add", bundle);
                            }
                        });
                        return true;
                    }
                });
            }
        }
    }

    private class SelectMediaClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (mediaList != null) {
                // The current mediaList is handed to the picker so the earlier selection is kept.
                // The result arrives in onActivityResult under REQUEST_SELECT_MEDIA.
                LocalDataActivity.startForResult(CommentDetailFragment.this, 1, 252, true, false, false, 9, REQUEST_SELECT_MEDIA, mediaList);
            }
        }
    }

    private class MediaChildClickListener implements BaseQuickAdapter.OnItemChildClickListener {
        @Override
        public void onItemChildClick(BaseQuickAdapter adpter, View view, int position) {
            switch (view.getId()) {
                case R.id.delete_iv:
                    if (mediaAdapter != null && mediaList != null) {
                        // The removal is announced before the item is taken out of mediaList. Rows
                        // that moved up are then rebound with an index payload. For example,
                        // deleting position 0 of three items leaves two, and rows 0 and 1 are
                        // rebound.
                        mediaAdapter.notifyItemRemoved(position);
                        mediaList.remove(position);
                        if (position < mediaList.size()) {
                            mediaAdapter.notifyItemRangeChanged(position, mediaList.size(), "payloads_update_index");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens a new comment detail page for the fetched comment, marking lookAtSource as true. The
     * target type is taken from the first non-null link in the order post, video, pic, comment.
     * The id is parsed with a fallback of 0. With no link at all, the page is opened with a null
     * type and -1 for id and suid.
     */
    private class OpenCommentCallback implements CommentApi.Callback<CommentData> {
        @Override
        public void onSuccess(final CommentData data) {
            dismissLoadingDialog();
            if (mActivity == null || mDataList == null) {
                return;
            }
            int id = -1;
            CommentTypes.CommentType type = null;
            int suid = -1;
            if (data.getTo_post() != null) {
                id = NumberUtils.parseInt(data.getTo_post().getTo_post_id(), 0);
                suid = data.getTo_post().getUser() == null ? -1 : data.getTo_post().getUser().getSuid();
                type = CommentTypes.CommentType.POST;
            } else if (data.getTo_video() != null) {
                id = NumberUtils.parseInt(data.getTo_video().getTo_video_id(), 0);
                suid = data.getTo_video().getUser() == null ? -1 : data.getTo_video().getUser().getSuid();
                type = CommentTypes.CommentType.VIDEO;
            } else if (data.getTo_pic() != null) {
                id = NumberUtils.parseInt(data.getTo_pic().getTo_pic_id(), 0);
                suid = data.getTo_pic().getUser() == null ? -1 : data.getTo_pic().getUser().getSuid();
                type = CommentTypes.CommentType.PIC;
            } else if (data.getTo_comment() != null) {
                id = NumberUtils.parseInt(data.getTo_comment().getTo_comment_id(), 0);
                suid = data.getTo_comment().getUser() == null ? -1 : data.getTo_comment().getUser().getSuid();
                type = CommentTypes.CommentType.COMMENT;
            }
            CommentDetailActivity.start(mActivity, mListId,type, id, suid, data, true);
        }

        @Override
        public void onFailed(String errMsg, int errCode) {
            dismissLoadingDialog();
            // A server message containing "删除" (deleted) is shown as is; any other failure shows a
            // generic "could not open page" toast.
            if (errMsg != null && errMsg.contains("删除")) {
                ToastUtils.show(errMsg);
            } else {
                ToastUtils.show("打开页面失败");
            }
        }
    }

    private class OpenPostCallback implements CommentApi.Callback<PostData> {
        @Override
        public void onSuccess(final PostData data) {
            dismissLoadingDialog();
            if (mActivity == null) {
                return;
            }
            // The fetched post is opened in PostDetailActivity with the current list id and POST
            // type.
            PostDetailActivity.start(mActivity, data, mListId, CommentTypes.CommentType.POST);
        }

        @Override
        public void onFailed(String errMsg, int errCode) {
            dismissLoadingDialog();
            if (errMsg != null && errMsg.contains("删除")) {
                ToastUtils.show(errMsg);
            } else {
                ToastUtils.show("打开页面失败");
            }
        }
    }

    private class OpenMediaCallback implements CommentApi.Callback<MediaData> {
        @Override
        public void onSuccess(MediaData data) {
            dismissLoadingDialog();
            if (mActivity == null) {
                return;
            }
            // A video flag of 1 opens the page as VIDEO; any other value opens it as PIC.
            PostDetailActivity.start(mActivity, NumberUtils.convertToBaseData(data), mListId, data.getVideo() == 1? CommentTypes.CommentType.VIDEO : CommentTypes.CommentType.PIC);
        }

        @Override
        public void onFailed(String errMsg, int errCode) {
            dismissLoadingDialog();
            if (errMsg != null && errMsg.contains("删除")) {
                ToastUtils.show(errMsg);
            } else {
                ToastUtils.show("打开页面失败");
            }
        }
    }

    /**
     * Fetches the item the shown comment belongs to, using mCommentType and mPostId, and opens it
     * through the matching callback. The loading dialog is shown only for the four known types;
     * any other type does nothing.
     */
    private class OpenSourceListener implements CommentAdapter.OnSourceClickListener {

        @Override
        public void onSourceClick(int pos) {
            if (mCommentType == CommentTypes.CommentType.POST) {
                showLoadingDialog();
                CommentApi.getPostDetail(String.valueOf(mPostId), new OpenPostCallback());
            } else if (mCommentType == CommentTypes.CommentType.VIDEO) {
                showLoadingDialog();
                CommentApi.getVideoDetail(String.valueOf(mPostId), new OpenMediaCallback());
            } else if (mCommentType == CommentTypes.CommentType.PIC) {
                showLoadingDialog();
                CommentApi.getPicDetail(String.valueOf(mPostId), new OpenMediaCallback());
            } else if (mCommentType == CommentTypes.CommentType.COMMENT) {
                showLoadingDialog();
                CommentApi.getCommentDetail(String.valueOf(mPostId), new OpenCommentCallback());
            }
        }
    }
}
