/*
 * Shows one comment as a fixed header above a paged list of its replies, and lets the user post a
 * new reply with optional pictures or videos. The root comment and the source information are read
 * from the arguments built by newInstance inside getList, and getAdapter and initViews both read
 * the comment field that getList sets. A send goes through the BCSUpload singleton: putObjects
 * receives the selected media and a callback whose reportToServer adds the reply target held in
 * replyee, posts the comment, and hands the new row to the UI thread for insertion at the top.
 * Praise, diss and detail-refresh events from EventManager keep the header counts and row views
 * current. The source link fetches the parent resource and opens its detail page.
 */
package com.soldaren.wallpaper.ui.upload;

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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.adapter.SimpleLoadMoreView;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.PraiseView;
import com.soldaren.common.ui.view.SafeLinearLayoutManager;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.PostDetailCommentAdapter;
import com.soldaren.wallpaper.adapter.SendCommentMediaAdatper;
import com.soldaren.wallpaper.data.api.BCSUpload;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.CommentReplyeeData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.SendCommentResponseData_Temp;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.UserLoginActivity;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalDataOption;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddNativeAd;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDetailFragment extends WallpaperBaseListFragment<CommentList, PostDetailCommentAdapter> implements Observer {
    private static final String TAG = "CommentDetailFragment";

    /**
     * Request code passed to LocalDataActivity.startForResult and checked again in
     * onActivityResult; results carrying any other code are ignored by this fragment.
     */
    private static final int requestCodeSelectPic = 101;

    private static final String commentDataKey = "key_comment_data";
    /**
     * The string values of listIdKey and commentTypeKey equal the literal keys that
     * UpdateResDetailCallback and the send path write into event bundles, which is why update can
     * read those bundles with these constants.
     */
    private static final String listIdKey = "key_list_id";
    private static final String commentTypeKey = "key_comment_type";
    private static final String postIdKey = "key_post_id";
    private static final String postSuidKey = "key_post_suid";
    private static final String lookAtSourceKey = "key_look_at_source"; //是否可以查看来源


    /**
     * Target of the next reply: initViews sets it to the root comment, onItemClick sets it to a
     * tapped row, and the header listener sets it back; reportToServer adds reply fields only when
     * it differs from the root.
     */
    private CommentData replyee;//回复谁就是谁
    /**
     * Root comment read from the arguments in getList; it is shown as the header, keys the comment
     * list, and is the id every reply is posted under.
     */
    private CommentData comment;
    private RecyclerView sendMediaRecyclerView;

    /**
     * The same list instance is handed to sendMediaAdapter, to the picker option and to
     * BCSUpload.putObjects; DeleteMediaClickListener and the success path remove entries from it
     * directly.
     */
    private ArrayList<BaseData> selectedMedia;
    private SendCommentMediaAdatper sendMediaAdapter;

    private int listId;
    private CommentList.COMMENT_TYPE commentType;
    /**
     * Id of the resource the root comment belongs to; LookAtSourceClickListener sends it to the
     * detail endpoint chosen by commentType.
     */
    private int postId;
    private int postSuid;

    private LinearLayout commentSendLayout;
    private EditText commentEditText;
    /**
     * Incremented once per successful send and reset to zero whenever the views are rebuilt.
     */
    private int addedCount;

    private ProgressDialog loadingDialog;
    private ProgressDialog sendingDialog;

    /**
     * Gates onBeginLoadList and the cache fallback in onListUpdate; it is cleared only in
     * onListUpdate's failed-first-load branch.
     */
    private boolean firstLoad = true;

    /**
     * Copied into the header adapter so the header comment can show its source link.
     */
    private boolean lookAtSource = false;

    public static CommentDetailFragment newInstance(int listId, CommentList.COMMENT_TYPE commentType, int postId, int postSuid,
                                                    CommentData comment, boolean canViewSource) {
        // commentType is stored by its enum name and turned back into the enum with valueOf in
        // getList, so it must not be null here or name() throws.
        Bundle args = new Bundle();
        args.putParcelable(commentDataKey, comment);
        args.putInt(postIdKey, postId);
        args.putInt(postSuidKey, postSuid);
        args.putString(commentTypeKey, commentType.name());
        args.putInt(listIdKey, listId);
        args.putBoolean(lookAtSourceKey, canViewSource);

        CommentDetailFragment fragment = new CommentDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Reset on every view creation so a rebuilt view starts with a first load, no added
        // replies and the root comment as the reply target.
        firstLoad = true;
        addedCount = 0;
        replyee = comment;

        // The header is null when createCommentHeaderView cannot fill its list; the page then has
        // no header, and every header branch in update and updateHeaderCounts skips because
        // getHeaderView(0) is null.
        View headerView = createCommentHeaderView();
        if (headerView != null) {
            mAdapter.addHeaderView(headerView);
            // Tapping anywhere on the header switches the reply target back to the root comment.
            headerView.setOnClickListener(new ReplyClickListener());
        }

        TextView emptyTV = (TextView) mListFailedView.findViewById(R.id.text_tv);
        emptyTV.setText("评论详情加载失败，点击重试");

        // Replaces the load-more footer layout with the common_no_end variant for this page.
        setLoadMoreView(new SimpleLoadMoreView() {
            @Override
            public int getLayoutId() {
                return R.layout.common_no_end_load_more_view;
            }
        });
        mAdapter.setContentViewBackGroudColor(Color.rgb(245, 246, 247));

        mAdapter.setEmptyView(R.layout.wallpaperdd_comment_detail_empty_default);

        // The same -1 group positions are set on the header adapter in createCommentHeaderView.
        mAdapter.setHotGroupPos(-1);
        mAdapter.setNewGroupPos(-1);

        addItemDecoration(new CommentDetailItemDecoration());

        // These ids are looked up in mView, so the layout returned by getLayoutId must contain
        // them; sendMediaRecyclerView has to be assigned before initSendMediaList uses it.
        commentEditText = (EditText) mView.findViewById(R.id.comment_et);
        commentSendLayout = (LinearLayout) mView.findViewById(R.id.comment_send_ll);
        sendMediaRecyclerView = (RecyclerView) mView.findViewById(R.id.comment_send_media_rv);
        initSendMediaList();

        mView.findViewById(R.id.select_pic_iv).setOnClickListener(new SelectPicClickListener());
        mView.findViewById(R.id.comment_send_tv).setOnClickListener(new SendCommentClickListener());

        mAdapter.setOnUserHeadClickListener(new CommonUserHeadClickListener().setLogPage("评论详情"));
        mAdapter.setOnItemPraiseAndDissClickListener(new CommonPraiseAndDissClickListener());
        mAdapter.setOnItemCommentClickListener(new ListCommentClickListener());

        mAdapter.setOnItemMediaClickListener(new CommonMediaClickListener().setLogName("评论详情评论图片/视频"));

        // The three event names registered here are the ones handled in update and unregistered in
        // onDestroyView.
        EventManager.getInstance().registerEvent("event_comment_addpraisenum", this);
        EventManager.getInstance().registerEvent("event_comment_adddissnum", this);
        EventManager.getInstance().registerEvent("event_update_res_detail", this);
    }

    @Override
    protected void onActivityCreatedRetrieveData() {
        // Marks the load as first before refreshing, so onBeginLoadList runs the base behaviour
        // and a failure can fall back to the cache.
        firstLoad = true;
        startRefreshing();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this fragment's own request code is handled; a cancelled
        // picker leaves the current selection as it was.
        if (requestCode != requestCodeSelectPic || resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }

        // The picker returns its selection under key_select_datas; it replaces the adapter data,
        // and every item is rebound with the payload used to refresh item decorations.
        ArrayList<BaseData> selectedData = data.getParcelableArrayListExtra("key_select_datas");
        sendMediaAdapter.setData(selectedData);
        sendMediaAdapter.notifyItemRangeChanged(0, sendMediaAdapter.getItemCount(), "payloads_update_itemdecoration");
    }

    @Override
    protected void onBeginLoadList() {
        if (firstLoad) {  // 只在首次加载时读取数据
            // firstLoad is cleared only when the first load fails, so after a successful first
            // load this still calls the base method.
            super.onBeginLoadList();
        }
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder vh, int position) {
        super.onItemClick(view, vh, position);
        // Positions at or past the list size have no comment data behind them and are ignored.
        if (position >= mList.getListSize()) {
            return;
        }
        CommentData commentData = mList.getListData(position);
        if (commentData == null) {
            return;
        }
        // The tapped reply becomes the reply target, and the hint names its author so the user
        // sees whom the next send answers.
        replyee = commentData;

        if (commentEditText != null && commentData.getUser() != null) {
            commentEditText.setHint("回复 " + commentData.getUser().getName() + "：");
        }

        CommonUtils.showSoftKeyboard(commentEditText, mActivity);
    }

    @Override
    protected void onListUpdate(MelnodexList list, int retcode) {
        super.onListUpdate(list, retcode);
        if (commentSendLayout != null) {
            // The send bar takes the list's visibility, so it hides whenever the base class hides
            // the list.
            commentSendLayout.setVisibility(mListRv.getVisibility());
        }

        // 首次加载失败时，读取缓存后再显示列表内容
        if (firstLoad && mListFailedView.getVisibility() == View.VISIBLE) {
            // Cleared before the nested onListUpdate call so that call does not enter this branch
            // again; for example, a failed first load with an empty list reads the cache once,
            // redraws once and stops.
            firstLoad = false;
            if (list.getListSize() == 0) {
                mList.readCache();
            }
            // Runs the update again with retcode 0 so the base class redraws from whatever
            // readCache loaded.
            onListUpdate(list, 0);
            if (mList.getListSize() > 0) {
                // 跳过头部评论
                ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(1, 0);
            }
        }
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_comment_detail;
    }

    @Override
    protected WallpaperddNativeAd getWallpaperddNativeAd() {
        return null;
    }

    @Override
    protected void onSuccessRetrieveDataForListEmpty() {
        // An empty successful load still shows the list, because the header row holding the root
        // comment is part of it, and hides the empty container.
        mListRv.setVisibility(View.VISIBLE);
        mEmptyFl.setVisibility(View.GONE);
    }

    @Override
    protected void onRefresh() {
        // Besides reloading the replies, fetches the root comment's current detail;
        // UpdateResDetailCallback broadcasts it, and update applies the praise and diss counts to
        // the header.
        super.onRefresh();
        if (comment != null) {
            AppDepend.Ins.provideDataManager().getCommentResDetail(String.valueOf(comment.getId()))
                    .enqueue(new UpdateResDetailCallback());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The sending dialog is dismissed before its reference is dropped so it is not left on
        // screen after the view goes away.
        dismissSendingDialog();
        sendingDialog = null;
        // Unregisters the same three names registered in initViews, then tells the BCSUpload
        // singleton the page is being destroyed.
        EventManager.getInstance().unregisterEvent("event_comment_addpraisenum", this);
        EventManager.getInstance().unregisterEvent("event_comment_adddissnum", this);
        EventManager.getInstance().unregisterEvent("event_update_res_detail", this);
        BCSUpload.getInstance().onDestroy();
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        // Events can arrive before the list, the adapter or the root comment exist, or after they
        // are gone; these are ignored.
        if (mList == null || mAdapter == null || comment == null) {
            return;
        }

        if (arg.getBundle() == null) {
            return;
        }

        // Praise and diss events with no id, or a negative one, are ignored.
        int id = arg.getBundle().getInt("key_praiseanddiss_id", -1);
        // The update_res_detail event carries no praise id, so it is exempt from the id check.
        if (id < 0 && !arg.getEventName().equalsIgnoreCase("event_update_res_detail")) {
            return;
        }
        if (arg.getEventName().equalsIgnoreCase("event_comment_addpraisenum")) {
            // When the event targets the root comment, the header is updated in place: for
            // example, id 42 with a root comment 42 at praisenum 7 sets it to 8, shows
            // convertToWCount(8) and plays a +1 animation above the praise button.
            if (id == comment.getId() && mAdapter.getHeaderView(0) != null) {
                comment.setPraisenum(comment.getPraisenum() + 1);
                TextView praiseTV = (TextView) mAdapter.getHeaderView(0).findViewById(R.id.praise_tv);
                if (praiseTV != null) {
                    praiseTV.setText(ConvertUtil.convertToWCount(comment.getPraisenum()));
                }
                LinearLayout praiseLL = (LinearLayout) mAdapter.getHeaderView(0).findViewById(R.id.praise_ll);
                if (praiseLL != null) {
                    PraiseView praiseView = new PraiseView(mActivity);
                    praiseView.setText("+1");
                    praiseView.show(praiseLL, -CommonUtils.dip2px(10));
                    praiseLL.setSelected(true);
                }
            } else {
                // Otherwise the first reply with a matching id is rebound with a payload, so only
                // its praise part is redrawn; no match leaves the list unchanged.
                for (int i = 0; i < mList.getListSize(); i++) {
                    if (mList.getListData(i) != null && mList.getListData(i).getId() == id) {
                        mAdapter.notifyDataItemChanged(i, "payloads_addpraisenum");
                        break;
                    }
                }
            }
        } else if (arg.getEventName().equalsIgnoreCase("event_comment_adddissnum")) {
            if (id == comment.getId() && mAdapter.getHeaderView(0) != null) {
                // Mirrors the praise branch for diss counts, with its own text view, button and
                // animation colour.
                comment.setDissnum(comment.getDissnum() + 1);
                TextView dissTV = (TextView) mAdapter.getHeaderView(0).findViewById(R.id.diss_tv);
                if (dissTV != null) {
                    dissTV.setText(ConvertUtil.convertToWCount(comment.getDissnum()));
                }
                LinearLayout dissLL = (LinearLayout) mAdapter.getHeaderView(0).findViewById(R.id.diss_ll);
                if (dissLL != null) {
                    PraiseView praiseView = new PraiseView(mActivity);
                    praiseView.setText("+1");
                    praiseView.setTextColor(Color.argb(0xff, 0xff, 0x6c, 0x88));
                    praiseView.show(dissLL, -CommonUtils.dip2px(10));
                    dissLL.setSelected(true);
                }
            } else {
                for (int i = 0; i < mList.getListSize(); i++) {
                    if (mList.getListData(i) != null && mList.getListData(i).getId() == id) {
                        mAdapter.notifyDataItemChanged(i, "payloads_adddissnum");
                        break;
                    }
                }
            }
        } else if (arg.getEventName().equalsIgnoreCase("event_update_res_detail")) {
            if (arg.getBundle() == null) {
                return;
            }

            Bundle bundle = arg.getBundle();

            // Only detail updates from the comment list for the COMMENT type are taken; valueOf
            // throws IllegalArgumentException for a name that is not in the enum.
            int listId = bundle.getInt(listIdKey, -1);
            if (listId != WallpaperListManager.LID_COMMENT_LIST) {
                return;
            }

            String strCommentType = bundle.getString(commentTypeKey, null);
            if (strCommentType == null) {
                return;
            }

            CommentList.COMMENT_TYPE eCommentType = CommentList.COMMENT_TYPE.valueOf(strCommentType);
            if (eCommentType != CommentList.COMMENT_TYPE.COMMENT) {
                return;
            }

            CommentData commentData = bundle.getParcelable("key_data");
            // Only the detail of this page's root comment; another open comment page sends its own.
            if (commentData == null || commentData.getId() != comment.getId()) {
                return;
            }

            // Sets the absolute counts from the fetched detail instead of adding one, so the
            // header matches the server after a refresh.
            updateHeaderCounts(commentData.getPraisenum(), commentData.getDissnum());
        }
    }

    private void setupListViews() {

        // Only dismisses the loading dialog; each source callback calls it first on both success
        // and failure.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void dismissSendingDialog() {
        // Safe to call when no send is in progress, because it checks that the dialog exists and
        // is showing.
        if (sendingDialog != null && sendingDialog.isShowing()) {
            sendingDialog.dismiss();
        }
    }


    /**
     * Builds the header by putting only the root comment into a new CommentList, writing it
     * through reflection into the mData field declared by CommentList's superclass, then creating
     * and binding the position-0 holder of a separate adapter. If the field lookup or write
     * throws, the error is logged and null is returned.
     */
    private View createCommentHeaderView() {
        CommentList list = new CommentList(CommentList.COMMENT_TYPE.COMMENT, 0, false);

        ArrayList<CommentData> dataList = new MyArrayList<>();
        dataList.add(comment);

        Class<? super CommentList> listClass = CommentList.class.getSuperclass();
        Field f;
        try {
            f = listClass.getDeclaredField("mData");
            f.setAccessible(true);
            // MyArrayList holds the single root comment, so the header adapter sees a one-item
            // list.
            f.set(list, dataList);
        } catch (Exception e) {
            DDLog.e(TAG, "createCommentView: " + e.getMessage());
            return null;
        }

        PostDetailCommentAdapter adapter = new PostDetailCommentAdapter(mActivity, list, -1);
        adapter.setNewGroupPos(-1);
        adapter.setHotGroupPos(-1);
        adapter.setShowCommentPreview(false);
        adapter.setLookAtSource(lookAtSource);

        // mView serves as the parent ViewGroup for inflation; binding with a null payload does a
        // full bind of the root comment.
        ViewHolder holder = adapter.onCreateViewHolder((ViewGroup) mView, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0, null);

        // The header adapter gets its own listener set; its comment-click listener is
        // HeaderCommentClickListener, whose handler is empty.
        adapter.setOnUserHeadClickListener(new CommonUserHeadClickListener().setLogPage("评论详情"));
        adapter.setOnItemMediaClickListener(new CommonMediaClickListener().setLogName("帖子详情评论图片/视频"));
        adapter.setOnItemPraiseAndDissClickListener(new CommonPraiseAndDissClickListener());
        adapter.setOnItemCommentClickListener(new HeaderCommentClickListener());
        // The source link calls LookAtSourceClickListener, which uses the commentType and postId
        // read from the arguments.
        adapter.setOnLookAtSourceClickListener(new LookAtSourceClickListener());

        return holder.getConvertView();
    }


    private void initSendMediaList() {
        // Creates the selection list that the picker, the send path and this adapter share.
        selectedMedia = new ArrayList<>();
        sendMediaAdapter = new SendCommentMediaAdatper(selectedMedia);

        sendMediaAdapter.setOnItemChildClickListener(new DeleteMediaClickListener());
        // Tapping a thumbnail opens the common media viewer on the whole selection, starting at
        // the tapped index.
        sendMediaAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CommonMediaClickListener mediaClickListener = new CommonMediaClickListener();
                mediaClickListener.onMediaClick(mActivity, position, selectedMedia);
            }
        });

        // Drag-to-reorder on the horizontal strip: the callback wraps the adapter, and
        // enableDragItem receives the helper before it is attached to the RecyclerView.
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(sendMediaAdapter);
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);

        sendMediaRecyclerView.setLayoutManager(new SafeLinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        sendMediaRecyclerView.addItemDecoration(new SendCommentMediaItemDecoration());

        sendMediaAdapter.enableDragItem(itemTouchHelper);
        itemTouchHelper.attachToRecyclerView(sendMediaRecyclerView);

        sendMediaRecyclerView.setAdapter(sendMediaAdapter);
    }

    private void showLoadingDialog() {
        // Created once and reused; it cannot be cancelled by back or outside touch, so it stays
        // until a source callback dismisses it.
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

    private void showSendingDialog() {
        // Created once per view; the upload listener rewrites its message with progress, and the
        // fragment dismisses it on failure, on success and when the view is destroyed.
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

    @Override
    protected PostDetailCommentAdapter getAdapter() {
        // Depends on comment having been set by getList; the root comment's id is passed to the
        // adapter.
        return new PostDetailCommentAdapter(mActivity, mList, comment.getId());
    }

    @Override
    protected CommentList getList() {
        // Without arguments there is no root comment and no list is returned.
        if (getArguments() == null) {
            return null;
        }

        comment = getArguments().getParcelable(commentDataKey);
        listId = getArguments().getInt(listIdKey);
        commentType = CommentList.COMMENT_TYPE.valueOf(getArguments().getString(commentTypeKey));
        postId = getArguments().getInt(postIdKey);
        // A missing post suid argument defaults to -1.
        postSuid = getArguments().getInt(postSuidKey, -1);
        lookAtSource = getArguments().getBoolean(lookAtSourceKey, false);
        // The list is always the COMMENT list keyed by the root comment's id, whatever commentType
        // was passed in the arguments.
        return WallpaperListManager.getInstance().getCommentList(
                CommentList.COMMENT_TYPE.COMMENT, comment.getId());
    }


    private class SelectPicClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (selectedMedia == null) {
                return;
            }

            // Opens LocalDataActivity in selection mode with the current selection preset, so
            // already chosen items appear selected; the result returns through onActivityResult.
            LocalDataOption option = new LocalDataOption();
            option.setPageType(LocalDataOption.EPageType.SELECT);
            option.setDataType(252);
            option.setSelectDatas(selectedMedia);

            LocalDataActivity.startForResult(CommentDetailFragment.this, requestCodeSelectPic, option);
        }
    }

    private class DeleteMediaClickListener implements BaseQuickAdapter.OnItemChildClickListener {

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Child clicks other than the delete icon are ignored.
            if (view.getId() != R.id.delete_iv || sendMediaAdapter == null || selectedMedia == null) {
                return;
            }

            sendMediaAdapter.notifyItemRemoved(position);
            selectedMedia.remove(position);
            // Later items shift down one place, so they are rebound with an index payload; for
            // example, removing position 0 of three leaves two items and rebinds positions 0 and
            // 1.
            if (position < selectedMedia.size()) {
                // 重设 index 变化的图片数据
                sendMediaAdapter.notifyItemRangeChanged(position, selectedMedia.size(), "payloads_update_index");
            }
        }
    }


    private class SendCommentClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Checks run in order: send interval, empty input, repeated text, login, phone
            // binding; the first one that fails shows a toast or opens a page and stops the send.
            if (mActivity == null || commentEditText == null || selectedMedia == null) {
                return;
            }

            long last = AppDepend.Ins.provideDataManager().getLastCommentTime();
            final long now = System.currentTimeMillis();
            // The interval comes from server config in seconds, default 20, converted to
            // milliseconds; for example, a last send 5000 ms ago against 20000 ms is refused.
            int sep = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("comment_interval"), 20) * 1000;
            if (now - last < sep) {
                ToastUtil.showShort(ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("comment_interval_text"),
                        "您评论的太快了，休息一下在评论吧"));
                return;
            }

            // Text or media alone is enough; only a send with blank text and no media is refused.
            if (StringUtils.isEmpty(commentEditText.getText().toString()) && selectedMedia.size() == 0) {
                ToastUtil.showShort("您还没有输入评论哦");
                return;
            }

            if (StringUtils.checkCommentRepeat(Constant.COMMENTS, commentEditText.getText().toString())) {
                ToastUtil.showShort("不能发送重复评论");
                return;
            }

            // A user who is not logged in is sent to the login page and has to tap send again
            // afterwards.
            if (!WallpaperLoginUtils.getInstance().isLogin()) {
                UserLoginActivity.start(mActivity);
                return;
            }

            // When bindPhone returns true the send stops here.
            if (WallpaperLoginUtils.getInstance().bindPhone("phone_verify_comment_enable", mActivity)) {
                return;
            }

            showSendingDialog();

            // 上传进度监听
            BCSUpload.getInstance().setListener(new BCSUpload.UploadListener() {
                @Override
                public void onUploadBegin() {
                    if (sendingDialog != null) {
                        sendingDialog.setMessage("正在发送(0%)...");
                    }
                }

                @Override
                public void onUploadProgress(long uploaded, long total) {
                    if (sendingDialog != null) {
                        // Integer percent of the bytes sent so far; for example, 512 of 2048 gives
                        // 25.
                        long progress = uploaded * 100 / total;
                        sendingDialog.setMessage("正在发送(" + progress + "%)...");
                    }
                }

                @Override
                public void onUploadFailed(int failedCode, Object obj) {
                    if (mActivity == null) {
                        return;
                    }

                    String strPrompt;
                    // Known failure codes map to fixed prompts; code 1003 and unknown codes prefer
                    // the text carried in obj and fall back to a fixed prompt when it is empty.
                    switch (failedCode) {
                        case 1000:
                            strPrompt = "发送失败！文件未找到";
                            break;
                        case 1001:
                            strPrompt = "发送失败！";
                            break;
                        case 1003:
                            String prompt = ConvertUtil.convertToString(obj, "");
                            if (!StringUtils.isEmpty(prompt)) {
                                strPrompt = prompt;
                            } else {
                                strPrompt = "发送失败！";
                            }
                            break;
                        case 1002:
                            strPrompt = "发送失败！网络错误";
                            break;
                        default:
                            strPrompt = ConvertUtil.convertToString(obj, "");
                            if (StringUtils.isEmpty(strPrompt)) {
                                strPrompt = "很抱歉，发送失败了，请稍后重试。";
                            }
                            break;
                    }

                    ToastUtil.showShort(strPrompt);

                    dismissSendingDialog();
                }

                @Override
                public void onAllSuccess() {
                    // Stores the click time captured in now, not the completion time, so the next
                    // interval counts from when this send was tapped.
                    AppDepend.Ins.provideDataManager().setLastCommentTime(now);
                }

                @Override
                public void onOneSuccess(int insertPostionStart, int itemCount) {

                }
            });

            BCSUpload.getInstance().putObjects(selectedMedia, new BCSUpload.ReportToServerCallback() {
                @Override
                public BCSUpload.ReportResult reportToServer(JSONObject jsonData) {
                    // reportToServer returns a ReportResult; false with an optional prompt reports
                    // failure back to BCSUpload.
                    if (comment == null || commentEditText == null) {
                        dismissSendingDialog();
                        return new BCSUpload.ReportResult(false, null);
                    }

                    try {
                        // Reply fields are added only when the target is a different comment with
                        // a positive id, and reply_suid only when its user's suid is positive; a
                        // JSON failure is logged and the comment is still posted.
                        if (replyee != null && replyee.getId() > 0 && replyee.getId() != comment.getId()) {
                            jsonData.put("reply_cmtid", replyee.getId());
                            if (replyee.getUser() != null) {
                                if (replyee.getUser().getSuid() > 0) {
                                    jsonData.put("reply_suid", replyee.getUser().getSuid());
                                }
                            }
                        }
                    } catch (JSONException e) {
                        DDLog.e(TAG, "reportToServer: " + e.getMessage());
                    }

                    // The comment is posted with the root comment's id and owner suid (-1 when it
                    // has no user) and the current text; the call runs with execute() and its
                    // response is checked right here.
                    final ApiResponse<SendCommentResponseData_Temp> response = AppDepend.Ins.provideDataManager().reportComment(jsonData,
                            CommentList.COMMENT_TYPE.COMMENT, comment.getId(), comment.getUser() == null ? -1 : comment.getUser().getSuid(), commentEditText.getText().toString())
                            .execute();

                    if (!response.isSucceed()) {
                        dismissSendingDialog();
                        return new BCSUpload.ReportResult(false, response.getPrompt());
                    }

                    // The UI changes are posted through runOnUiThread; buildCommentData runs
                    // inside the runnable before the text and selection are cleared, because it
                    // reads both.
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 加入本地评论列表显示
                            mList.addData(0, buildCommentData(response.getData()));
                            addedCount++;
                            dismissSendingDialog();
                            ToastUtil.showShort("评论成功");
                            if (mAdapter != null) {
                                // The insert at 0 is followed by rebinding the rows after it,
                                // which lets their positions refresh.
                                mAdapter.notifyDataItemInserted(0);
                                if (mAdapter.getItemCount() > 1) {
                                    mAdapter.notifyItemRangeChanged(1, mAdapter.getItemCount());
                                }
                            }

                            if (commentEditText != null) {
                                commentEditText.setText("");
                            }

                            CommonUtils.closeSoftKeyboard(mActivity);

                            if (selectedMedia != null && sendMediaAdapter != null) {
                                selectedMedia.clear();
                                sendMediaAdapter.notifyDataSetChanged();
                            }

                            Bundle bundle = new Bundle();
                            bundle.putString("key_comment_type", CommentList.COMMENT_TYPE.COMMENT.name());
                            bundle.putInt("key_comment_id", comment.getId());
                            bundle.putInt("key_list_id", WallpaperListManager.LID_COMMENT_LIST);
                            // Broadcasts event_comment_add with the root comment's id, its type
                            // and the comment list id.
                            EventManager.getInstance().sendEvent("event_comment_add", bundle);
                        }
                    });


                    // Success is returned as soon as the UI work is posted, not after it runs.
                    return new BCSUpload.ReportResult(true, null);
                }
            });
        }
    }


    //组装发送成功后本地的CommentData数据
    private CommentData buildCommentData(SendCommentResponseData_Temp dataTemp) {
        // Builds the local copy shown at the top of the list from the server response, the
        // logged-in user, replyee, the edit text and selectedMedia; a null response gives an empty
        // CommentData.
        CommentData commentData = new CommentData();

        if (dataTemp == null) {
            return commentData;
        }

        commentData.setId(dataTemp.getId());
        commentData.setUser(WallpaperLoginUtils.getInstance().getUserData());

        // The replyee block is filled whenever replyee is set, the root comment included; suid and
        // name are copied only when the target has a user.
        if (replyee != null) {
            CommentReplyeeData reply = new CommentReplyeeData();
            if (replyee.getUser() != null) {
                reply.setSuid(replyee.getUser().getSuid());
                reply.setName(replyee.getUser().getName());
            }
            reply.setCmtid(replyee.getId());
            commentData.setReplyee(reply);
        }

        commentData.setText(commentEditText.getText().toString());

        ArrayList<MediaData> mediaList = new ArrayList<>();
        if (selectedMedia != null && selectedMedia.size() > 0) {
            for (int i = 0; i < selectedMedia.size(); i++) {
                BaseData localData = selectedMedia.get(i);
                // Server media ids are matched to local items by index and written into them; for
                // example, two local items and one returned id give only the first item an id.
                if (dataTemp.getMedia() != null && dataTemp.getMedia().size() > i) {
                    localData.setDataid(dataTemp.getMedia().get(i));
                }

                MediaData mediaData = null;
                // Only WallpaperData and VideoData are converted; other selected types are left
                // out of the media list.
                if (localData instanceof WallpaperData) {
                    mediaData = ((WallpaperData) localData).convertToMediaData();
                } else if (localData instanceof VideoData) {
                    mediaData = ((VideoData) localData).convertToMediaData();
                }
                if (mediaData != null) {
                    mediaList.add(mediaData);
                }
            }
        }

        commentData.setMedia(mediaList);

        commentData.setTime(dataTemp.getTime());
        // A new comment starts with every counter at zero and no nested replies.
        commentData.setPraisenum(0);
        commentData.setDissnum(0);
        commentData.setCommentnum(0);
        commentData.setSharenum(0);
        commentData.setViewnum(0);

        commentData.setReply(null);
        commentData.setDev(CommonUtils.getDeviceName());

        MediaData mediaData = null;
        // The root comment's first media item, if any, becomes the preview in to_comment, so the
        // new row shows what it answers.
        if (comment.getMedia() != null && comment.getMedia().size() > 0) {
            mediaData = comment.getMedia().get(0);
        }
        commentData.setTo_comment(ConvertUtil.convertToCommentToData(CommentList.COMMENT_TYPE.COMMENT,
                comment.getText(),
                comment.getId(),
                comment.getUser(),
                mediaData));

        return commentData;
    }

    /**
     * 更新点赞数和点踩数
     *
     * @param newPraisenum 点赞数
     * @param newDissnum   点踩数
     */
    void updateHeaderCounts(int newPraisenum, int newDissnum) {
        // Each count is written to the model only when its text view exists in the header, so
        // model and display change together.
        if (comment == null || mAdapter == null || mAdapter.getHeaderView(0) == null) {
            return;
        }

        TextView praiseTV = ((TextView) mAdapter.getHeaderView(0).findViewById(R.id.praise_tv));
        if (praiseTV != null) {
            comment.setPraisenum(newPraisenum);
            praiseTV.setText(ConvertUtil.convertToWCount(comment.getPraisenum()));
        }

        TextView dissTV = ((TextView) mAdapter.getHeaderView(0).findViewById(R.id.diss_tv));
        if (dissTV != null) {
            comment.setDissnum(newDissnum);
            dissTV.setText(ConvertUtil.convertToWCount(comment.getDissnum()));
        }
    }


    private class ReplyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (comment == null || mActivity == null) {
                return;
            }

            // Reply target goes back to the root comment, and the hint is reset to the default
            // prompt.
            replyee = comment;

            if (commentEditText != null && comment.getUser() != null) {
                commentEditText.setHint("吐槽什么尽管来吧");
            }

            CommonUtils.showSoftKeyboard(commentEditText, mActivity);
        }
    }


    /**
     * Comment-button taps on list rows do nothing on this page.
     */
    private class ListCommentClickListener implements PostDetailCommentAdapter.OnItemCommentClickListener {
        @Override
        public void onCommentClick(View view, int position, CommentData commentData) {
        }
    }


    private class HeaderCommentClickListener implements PostDetailCommentAdapter.OnItemCommentClickListener {
        @Override
        public void onCommentClick(View view, int position, CommentData commentData) {
        }
    }


    /**
     * Picks the detail endpoint by commentType and sends postId; each branch shows the loading
     * dialog, which its callback dismisses, and any other type does nothing.
     */
    private class LookAtSourceClickListener implements PostDetailCommentAdapter.OnLookAtSourceClickListener {
        @Override
        public void onLookAtSourceClick(int position) {
            if (commentType == CommentList.COMMENT_TYPE.POST) {
                showLoadingDialog();
                AppDepend.Ins.provideDataManager().getPostResDetail(String.valueOf(postId))
                        .enqueue(new PostDetailCallback());
            } else if (commentType == CommentList.COMMENT_TYPE.VIDEO) {
                showLoadingDialog();
                AppDepend.Ins.provideDataManager().getVideoResDetail(String.valueOf(postId))
                        .enqueue(new MediaDetailCallback());
            } else if (commentType == CommentList.COMMENT_TYPE.PIC) {
                showLoadingDialog();
                AppDepend.Ins.provideDataManager().getPicResDetail(String.valueOf(postId))
                        .enqueue(new MediaDetailCallback());
            } else if (commentType == CommentList.COMMENT_TYPE.COMMENT) {
                showLoadingDialog();
                AppDepend.Ins.provideDataManager().getCommentResDetail(String.valueOf(postId))
                        .enqueue(new CommentSourceCallback());
            }
        }
    }


    private class CommentSourceCallback implements HttpCallback<CommentData> {

        @Override
        public void onFail(String error, int code) {
            setupListViews();

            // A server error containing the deletion text is shown as sent; any other failure gets
            // a generic prompt.
            if (error != null && error.contains("删除")) {
                ToastUtil.showShort(error);
            } else {
                ToastUtil.showShort("打开页面失败");
            }
        }

        @Override
        public void onSuccess(ApiResponse<CommentData> response) {
            setupListViews();

            if (mActivity == null || mList == null) {
                return;
            }

            // The parent is taken from the first to_* field that is set, checked in the order
            // post, video, pic, comment, and its id is parsed with a default of 0; if none is set,
            // id stays -1 and type stays null.
            CommentData commentData = response.getData();
            int id = -1;
            int suid = -1;
            CommentList.COMMENT_TYPE type = null;
            if (commentData.getTo_post() != null) {
                id = ConvertUtil.convertToInt(commentData.getTo_post().getTo_post_id(), 0);
                if (commentData.getTo_post().getUser() != null) {
                    suid = commentData.getTo_post().getUser().getSuid();
                }
                type = CommentList.COMMENT_TYPE.POST;
            } else if (commentData.getTo_video() != null) {
                id = ConvertUtil.convertToInt(commentData.getTo_video().getTo_video_id(), 0);
                if (commentData.getTo_video().getUser() != null) {
                    suid = commentData.getTo_video().getUser().getSuid();
                }
                type = CommentList.COMMENT_TYPE.VIDEO;
            } else if (commentData.getTo_pic() != null) {
                id = ConvertUtil.convertToInt(commentData.getTo_pic().getTo_pic_id(), 0);
                if (commentData.getTo_pic().getUser() != null) {
                    suid = commentData.getTo_pic().getUser().getSuid();
                }
                type = CommentList.COMMENT_TYPE.PIC;
            } else if (commentData.getTo_comment() != null) {
                id = ConvertUtil.convertToInt(commentData.getTo_comment().getTo_comment_id(), 0);
                if (commentData.getTo_comment().getUser() != null) {
                    suid = commentData.getTo_comment().getUser().getSuid();
                }
                type = CommentList.COMMENT_TYPE.COMMENT;
            }

            // Opens another comment detail page for the fetched comment, with source viewing
            // always enabled.
            CommentDetailActivity.start(mActivity, listId, type, id, suid, commentData, true);
        }
    }

    private class MediaDetailCallback implements HttpCallback<MediaData> {

        @Override
        public void onFail(String error, int code) {
            setupListViews();

            if (StringUtils.isEmpty(error)) {
                ToastUtil.showShort("打开页面失败");
            } else {
                ToastUtil.showShort(error);
            }
        }

        @Override
        public void onSuccess(ApiResponse<MediaData> response) {
            setupListViews();

            if (mActivity == null) {
                return;
            }

            PostData postData = ConvertUtil.convertToPostData(response.getData());
            CommentList.COMMENT_TYPE type = null;
            // getVideo() equal to 1 opens the video page type; any other value is treated as a
            // picture.
            if (response.getData().getVideo() == 1) {
                type = CommentList.COMMENT_TYPE.VIDEO;
            } else {
                type = CommentList.COMMENT_TYPE.PIC;
            }
            PostDetailActivity.start(mActivity, postData, listId, type);
        }
    }

    private class PostDetailCallback implements HttpCallback<PostData> {

        @Override
        public void onFail(String error, int code) {
            setupListViews();

            if (StringUtils.isEmpty(error)) {
                ToastUtil.showShort("打开页面失败");
            } else {
                ToastUtil.showShort(error);
            }
        }

        @Override
        public void onSuccess(ApiResponse<PostData> response) {
            setupListViews();

            if (mActivity == null) {
                return;
            }

            PostDetailActivity.start(mActivity, response.getData(), listId, CommentList.COMMENT_TYPE.POST);
        }
    }

    /**
     * Static, so it keeps no reference to the fragment; the result is delivered through the event
     * bus to update, and failures are ignored.
     */
    private static class UpdateResDetailCallback implements HttpCallback<CommentData> {
        @Override
        public void onFail(String error, int code) {

        }

        @Override
        public void onSuccess(ApiResponse<CommentData> response) {
            Bundle bundle = new Bundle();
            bundle.putInt("key_list_id", WallpaperListManager.LID_COMMENT_LIST);
            bundle.putString("key_comment_type", CommentList.COMMENT_TYPE.COMMENT.name());
            // The fetched comment goes under key_data with the list id and type that update checks
            // before applying the counts.
            bundle.putParcelable("key_data", response.getData());
            EventManager.getInstance().sendEvent("event_update_res_detail", bundle);
        }
    }

}
