/*
 * Shows one post, picture, video or comment as a header above its paged comment list, and lets the
 * user write and send a new comment with images or videos attached. newInstance packs the
 * arguments, and createPostCommentList reads them back into postData, listId and commentType while
 * building the comment data source. initViews builds the header view, wires the send bar and
 * registers for eleven bus events, which onDestroyView unregisters. Sending goes through the
 * PostSender singleton: the reply becomes a comment inserted at the top of the list, and an
 * event_comment_add broadcast lets this and other screens raise their comment counts. Pull refresh
 * fetches fresh detail data, and its callbacks post event_update_res_detail, which onEvent matches
 * by list id and type to rewrite the header counts and hot comments.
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
import com.soldaren.wallpaper.adapter.PostHeaderAdapter;
import com.soldaren.wallpaper.adapter.SendCommentMediaAdatper;
import com.soldaren.wallpaper.adapter.base.CommonViewHolder;
import com.soldaren.wallpaper.adapter.base.LoadMoreView;
import com.soldaren.wallpaper.adapter.base.ViewAdapter;
import com.soldaren.wallpaper.list.CommentDataSource;
import com.soldaren.wallpaper.list.PostHeaderData;
import com.soldaren.wallpaper.list.DataListProvider;
import com.soldaren.wallpaper.list.CommentTypes;
import com.soldaren.wallpaper.list.DataSource;
import com.soldaren.wallpaper.handler.EmptyDecoration;
import com.soldaren.wallpaper.handler.ItemTypes;
import com.soldaren.wallpaper.handler.PreviewHelper;
import com.soldaren.wallpaper.handler.SpaceDecoration;
import com.soldaren.wallpaper.handler.TitleDecoration;
import com.soldaren.wallpaper.handler.TypeDecoration;
import com.soldaren.wallpaper.data.BaseData;
import com.soldaren.wallpaper.data.CommentData;
import com.soldaren.wallpaper.data.MediaData;
import com.soldaren.wallpaper.data.PostData;
import com.soldaren.wallpaper.data.SendCommentResponseData_Temp;
import com.soldaren.wallpaper.data.VideoData;
import com.soldaren.wallpaper.data.WallpaperData;
import com.soldaren.wallpaper.kernel.DataList;
import com.soldaren.wallpaper.local.LocalDataActivity;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.ToastUtils;
import com.soldaren.wallpaper.utils.UserManager;
import com.soldaren.wallpaper.utils.loading.LoadingHelper;
import com.soldaren.wallpaper.utils.DeviceUtils;
import com.soldaren.wallpaper.utils.NumberUtils;
import com.soldaren.wallpaper.utils.CommentApi;
import com.soldaren.wallpaper.utils.event.EventBus;
import com.soldaren.wallpaper.utils.event.Event;
import com.soldaren.wallpaper.utils.event.EventSource;
import com.soldaren.wallpaper.utils.event.EventListener;
import com.soldaren.wallpaper.utils.log.Logger;
import com.soldaren.wallpaper.utils.stat.Statistics;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;
import com.soldaren.wallpaper.view.SafeLinearLayoutManager;
import com.soldaren.wallpaper.view.FloatTipView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

// 帖子评论详情界面
public class PostDetailFragment extends WallpaperBaseListFragment implements EventListener {
    /**
     * Bundle keys under which newInstance stores the arguments and createPostCommentList reads
     * them back.
     */
    private static final String KEY_POST_DATA = "key_post_data";
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_COMMENT_TYPE = "key_comment_type";

    /**
     * Ties the media picker started by SelectMediaClickListener to the matching branch in
     * onActivityResult.
     */
    private static final int REQUEST_SELECT_MEDIA = 101; // 选择图片/视频的请求码

    /**
     * The header item. onEvent and updateCounts change its count fields in place, so the header
     * text and this object stay in step.
     */
    private PostData postData; // 介绍帖子内容

    private int listId; // 帖子所在列表的id
    private CommentTypes.CommentType commentType; // 评论的资源类型
    /**
     * initViews and onRetryClick set this back to true. While it is true, showLoading shows the
     * full loading view, and onDataUpdate clears it once the error view has been seen.
     */
    private boolean firstLoad = true; // 需要特殊处理第一次加载的逻辑

    private ProgressDialog sendingDialog; // 正在提交数据的提示框

    private EditText commentEditText; // 评论编辑框
    private LinearLayout commentSendLayout; // 发送评论相关的布局，包括评论框，发送按钮等
    private RecyclerView mediaRecyclerView; // 选择的图片或视频
    /**
     * The same list backs mediaAdapter, is handed to the picker and to PostSender, and is cleared
     * after a successful send.
     */
    private ArrayList<BaseData> mediaList; // 选择的图片或视频列表
    private SendCommentMediaAdatper mediaAdapter; // 选择的媒体文件

    /**
     * 创建评论fragment
     *
     * @param postData 评论主要的资源信息
     * @param _listId  帖子所在的列表类型
     * @param _cmtType 资源类型，需要根据资源id获取所有的评论数据和相关的主资源信息
     * @return PostDetailFragment的实例
     */
    public static PostDetailFragment newInstance(PostData postData, int _listId, CommentTypes.CommentType _cmtType) {
        // The enum is stored by name and turned back with valueOf in createPostCommentList, so
        // _cmtType must not be null.
        Bundle args = new Bundle();
        args.putParcelable(KEY_POST_DATA, postData);
        args.putInt(KEY_LIST_ID, _listId);
        args.putString(KEY_COMMENT_TYPE, _cmtType.name());
        PostDetailFragment fragment = new PostDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_post_detail;
    }

    /**
     * Assigns postData, listId and commentType, which are set nowhere else, then wraps the comment
     * list that DataListProvider holds for this type and post id. With no arguments it returns
     * null and those fields stay unset.
     */
    protected CommentDataSource createPostCommentList() {
        if (getArguments() == null) {
            return null;
        }
        postData = getArguments().getParcelable(KEY_POST_DATA);
        listId = getArguments().getInt(KEY_LIST_ID);
        commentType = CommentTypes.CommentType.valueOf(getArguments().getString(KEY_COMMENT_TYPE));
        return new CommentDataSource(DataListProvider.getInstance().getCommentList(commentType, postData.getId()));
    }

    protected CommentAdapter createCommentAdapter() {
        return new CommentAdapter(activity, dataList, -1);
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected LoadingHelper getLoadingHelper() {
        return null;
    }

    @Override
    protected DataSource newDataList() {
        return createPostCommentList();
    }

    @Override
    protected ViewAdapter newAdapter() {
        return createCommentAdapter();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Reset so that each view setup starts with the first-load handling in showLoading and
        // onDataUpdate.
        firstLoad = true;

        // 设置头部的帖子视图
        View postVw = createPostView();
        // createPostView returns null when its reflection step fails; the list then shows without
        // a header.
        if (postVw != null) {
            ((CommentAdapter) adapter).setHeaderView(postVw);
        }

        // 设置当前fragment数据加载失败时的提示文字
        TextView errorVw = errorView.findViewById(R.id.text_tv);
        // Picks the error text by resource type; any other type keeps the layout's default text.
        switch (commentType) {
            case COMMENT:
                errorVw.setText("评论详情加载失败，点击重试");
                break;
            case POST:
                errorVw.setText("帖子详情加载失败，点击重试");
                break;
            case PIC:
                errorVw.setText("图片详情加载失败，点击重试");
                break;
            case VIDEO:
                errorVw.setText("视频详情加载失败，点击重试");
                break;
            default:
                break;
        }

        // 设置加载更多的布局
        setLoadMoreView(new LoadMoreView() {
            @Override
            public int getLayoutId() {
                return R.layout.wallpaperdd_no_end_load_more_view;
            }
        });

        // 设置列表为空时的布局
        ((CommentAdapter) adapter).setEmptyView(R.layout.wallpaperdd_comment_list_empty_default);

        // RecyclerView的footer view
        CommentFooter commentFooter = new CommentFooter((CommentDataSource) dataList);
        // The footer is built on the same CommentDataSource that backs the list.
        setLoadMoreFooterView(commentFooter);

        // 重置热门评论的范围
        ((CommentAdapter) adapter).setHotStart(-1);
        ((CommentAdapter) adapter).setHotCount(-1);

        // initial the widgets of comment view
        commentEditText = rootView.findViewById(R.id.comment_et);

        commentSendLayout = rootView.findViewById(R.id.comment_send_ll);

        // mediaRecyclerView must be found before initMediaList, which sets its layout manager and
        // adapter.
        mediaRecyclerView = rootView.findViewById(R.id.comment_send_media_rv);
        initMediaList();

        // Both listeners are inner classes that read the fields set just above, so they must be
        // attached after those lookups.
        rootView.findViewById(R.id.select_pic_iv).setOnClickListener(new SelectMediaClickListener());
        rootView.findViewById(R.id.comment_send_tv).setOnClickListener(new SendCommentClickListener());

        // 设置统计相关
        TitleDecoration mTitleDecoration = new TitleDecoration().setName("帖子详情列表");
        ((CommentAdapter) adapter).setTitleDecoration(mTitleDecoration);
        ((CommentAdapter) adapter).setSpaceDecoration(new SpaceDecoration());
        // 添加RecycleView的item单击事件监听器
        ((CommentAdapter) adapter).setOnCommentClickListener(new CommentItemClickListener());
        // 设置图片预览
        ((CommentAdapter) adapter).setPreviewHelper(new PreviewHelper().setName("帖子详情评论图片/视频"));

        // 注册EventBus
        EventBus.getInstance().register("event_post_addpraisenum", this);
        // Together with the registration just before, these make eleven events. Each is dispatched
        // to onEvent and unregistered in onDestroyView.
        EventBus.getInstance().register("event_post_adddissnum", this);
        EventBus.getInstance().register("event_video_addpraisenum", this);
        EventBus.getInstance().register("event_video_adddissnum", this);
        EventBus.getInstance().register("event_pic_addpraisenum", this);
        EventBus.getInstance().register("event_pic_adddissnum", this);
        EventBus.getInstance().register("event_comment_addpraisenum", this);
        EventBus.getInstance().register("event_comment_adddissnum", this);
        EventBus.getInstance().register("event_comment_add", this);
        EventBus.getInstance().register("event_share_success", this);
        EventBus.getInstance().register("event_update_res_detail", this);
    }

    /**
     * Builds the horizontal strip of pending attachments. mediaList is the adapter's backing list,
     * child clicks handle deletion, item clicks open a preview, and an ItemTouchHelper driven by
     * the library's drag callback lets the user reorder items by dragging.
     */
    private void initMediaList() {
        mediaList = new ArrayList<>();
        mediaAdapter = new SendCommentMediaAdatper(mediaList);
        mediaAdapter.setOnItemChildClickListener(new MediaItemChildClickListener());
        mediaAdapter.setOnItemClickListener( new MediaItemClickListener());
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(mediaAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);

        LinearLayoutManager lm = new SafeLinearLayoutManager(activity, LinearLayout.HORIZONTAL, false);
        mediaRecyclerView.setLayoutManager(lm);
        mediaRecyclerView.addItemDecoration(new MediaItemSpacing());
        // Reordering needs both steps: the adapter is given the helper to enable dragging, and the
        // helper is attached to this RecyclerView.
        mediaAdapter.enableDragItem(itemTouchHelper);
        itemTouchHelper.attachToRecyclerView(mediaRecyclerView);
        mediaRecyclerView.setAdapter(mediaAdapter);
    }

    private class SelectMediaClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the local media picker for a result and passes the current selection. The
            // chosen items come back in onActivityResult under REQUEST_SELECT_MEDIA.
            if (mediaList != null) {
                LocalDataActivity.startForResult(PostDetailFragment.this,
                        1,
                        252,
                        true, false, false,
                        9, REQUEST_SELECT_MEDIA, mediaList);
            }
        }
    }

    private class MediaItemClickListener implements BaseQuickAdapter.OnItemClickListener {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Previews the attachments not yet sent, starting at the tapped position, using a
            // PreviewHelper with no name set.
            PreviewHelper previewHelper = new PreviewHelper();
            previewHelper.showPreview(activity, position, mediaList);
        }
    }

    private class MediaItemChildClickListener implements BaseQuickAdapter.OnItemChildClickListener {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.delete_iv: {
                    if (mediaAdapter != null && mediaList != null) {
                        // After the removal, items behind the removed slot are rebound with the
                        // index payload so their number badges shift down. For example, with four
                        // items and position 1 removed, three remain and rows from position 1 are
                        // refreshed. Removing the last item leaves nothing behind it, so the size
                        // check skips the refresh.
                        mediaAdapter.notifyItemRemoved(position);
                        mediaList.remove(position);
                        if (position < mediaList.size()) {
                            // 更新position之后的图片角标
                            mediaAdapter.notifyItemRangeChanged(position, mediaList.size(), "payloads_update_index");
                        }
                    }
                    break;
                }
            }
        }
    }

    private class SendCommentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Stops a click that arrives after the activity or the views are gone.
            if (activity == null || commentEditText == null || mediaList == null) {
                return;
            }

            // A comment needs text or at least one attachment; only the case where both are empty
            // is rejected.
            if (StringUtils.isEmpty(commentEditText.getText().toString()) && mediaList.size() == 0) {
                ToastUtils.show("您还没有输入评论哦");
                return;
            }

            // Users who are not logged in are sent to login and nothing is sent. The typed text
            // and attachments stay for a later try.
            if (!UserManager.getInstance().isLogin()) {
                UserLoginActivity.start(activity);
                return;
            }

            // The progress callback goes on the shared PostSender singleton and replaces any
            // callback set before. It must be installed before send is called so the dialog gets
            // the first updates.
            showSendingDialog();
            PostSender.getInstance().setProgressCallback(new PostSender.ProgressCallback() {
                @Override
                public void onStart() {
                    if (sendingDialog != null) {
                        sendingDialog.setMessage("正在发送(0%)...");
                    }
                }

                @Override
                public void onUploadProgress(int sended, int total) {
                    // Upload percentage for the dialog, capped at 100. For example, 512 of 2048
                    // sent gives 100*512/2048 = 25.
                    int percent = 100 * sended / total;
                    if (percent > 100) {
                        percent = 100;
                    }
                    if (sendingDialog != null) {
                        sendingDialog.setMessage("正在发送(" + percent + "%)...");
                    }
                }

                @Override
                public void onSendProgress(int sended, int total) {
                    // Same rule for the send phase. Both phases write the same message, so the
                    // dialog shows whichever phase reported last.
                    int percent = 100 * sended / total;
                    if (percent > 100) {
                        percent = 100;
                    }
                    if (sendingDialog != null) {
                        sendingDialog.setMessage("正在发送(" + percent + "%)...");
                    }
                }

                @Override
                public void onError(int errcode, Object extra) {
                    // Maps PostSender error codes to messages, and any other code gets the generic
                    // retry text. The dialog is only dismissed while activity is still set.
                    if (activity != null) {
                        String errString = "";
                        switch (errcode) {
                            case 1000:
                                errString = "发送失败！文件未找到";
                                break;
                            case 1001:
                                errString = "发送失败！";
                                break;
                            case 1002:
                                errString = "发送失败！网络错误";
                                break;
                            case 1003:
                                errString = "发送失败！";
                                break;
                            default:
                                errString = "很抱歉，发送失败了，请稍后重试。";
                                break;
                        }
                        Toast.makeText(activity, errString, Toast.LENGTH_SHORT).show();
                        dismissSendingDialog();
                    }
                }

                // Nothing happens here. The dialog is closed in onError or along the response
                // path.
                @Override
                public void onComplete() {

                }
            });
            // send uploads mediaList and passes the server reply to onResponse, which creates the
            // comment through CommentApi.sendComment using the text still in the edit box.
            PostSender.getInstance().send(mediaList, new PostSender.ResponseCallback() {
                @Override
                public boolean onResponse(JSONObject response) {
                    // Without the target or the edit box no comment can be built, so the dialog
                    // closes and false is returned.
                    if (postData == null || commentType == null || commentEditText == null) {
                        dismissSendingDialog();
                        return false;
                    }

                    String text = commentEditText.getText().toString();
                    // passId is the suid of the post's author, or -1 when the post has no user.
                    int passId = (postData.getUser() != null) ? postData.getUser().getSuid() : -1;

                    SendCommentResponseData_Temp rsp = CommentApi.sendComment(response, commentType, postData.getId(), passId, text);

                    // A null result means the comment was not created. The dialog closes and the
                    // input is left in place.
                    if (rsp == null) {
                        dismissSendingDialog();
                        return false;
                    } else {
                        // 如果成功，插入评论列表头部
                        ((CommentDataSource) dataList).insertItem(0, buildComment(rsp));

                        // buildComment has already read the edit text and mediaList in the insert
                        // just above. The runnable below clears both, so that order must stay.
                        final int postId = postData.getId();
                        // All view work after a success is posted through
                        // DeviceUtils.runOnUiThread.
                        DeviceUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissSendingDialog();
                                ToastUtils.show("评论成功");
                                if (adapter != null) {
                                    // When hot comments exist, they are reported from index 0
                                    // again, with the count the data source holds after the
                                    // insert.
                                    if (((CommentDataSource) dataList).getHotCount() > 0) {
                                        ((CommentAdapter) adapter).setHotStart(0);
                                        ((CommentAdapter) adapter).setHotCount(((CommentDataSource) dataList).getHotCount());
                                    }

                                    ((CommentAdapter) adapter).notifyDataSetChanged();
                                }

                                // Input is cleared only on success, so a failed send keeps the
                                // text and attachments.
                                if (commentEditText != null) {
                                    commentEditText.setText("");
                                }
                                DeviceUtils.hideSoftInput(activity);
                                if (mediaList != null && mediaAdapter != null) {
                                    mediaList.clear();
                                    mediaAdapter.notifyDataSetChanged();
                                }

                                // This fragment also receives the broadcast, and onEvent then adds
                                // one to the header comment count. key_comment_id carries the post
                                // id, not the new comment's id.
                                Bundle extra = new Bundle();
                                extra.putString("key_comment_type", commentType.name());
                                extra.putInt("key_comment_id", postId);
                                extra.putInt("key_list_id", listId);
                                // Index 0 is the comment just inserted, passed along as a preview.
                                if (dataList != null && ((CommentDataSource) dataList).getItem(0) != null) {
                                    extra.putParcelable("key_comment_preview_data", ((CommentDataSource) dataList).getItem(0));
                                }
                                EventBus.getInstance().post("event_comment_add", extra);
                            }
                        });
                        return true;
                    }
                }
            });
        }
    }

    /**
     * Releases the comment data source before the base class tears down the view, closes the
     * sending dialog and drops it, and removes every bus registration made in initViews so that no
     * event reaches a destroyed view.
     */
    @Override
    public void onDestroyView() {
        if (dataList != null) {
            ((CommentDataSource) dataList).release();
        }
        super.onDestroyView();
        dismissSendingDialog();
        // With the reference dropped, showSendingDialog builds a new dialog for the next view.
        sendingDialog = null;
        EventBus.getInstance().unregister("event_post_addpraisenum", this);
        EventBus.getInstance().unregister("event_post_adddissnum", this);
        EventBus.getInstance().unregister("event_video_addpraisenum", this);
        EventBus.getInstance().unregister("event_video_adddissnum", this);
        EventBus.getInstance().unregister("event_pic_addpraisenum", this);
        EventBus.getInstance().unregister("event_pic_adddissnum", this);
        EventBus.getInstance().unregister("event_comment_addpraisenum", this);
        EventBus.getInstance().unregister("event_comment_adddissnum", this);
        EventBus.getInstance().unregister("event_comment_add", this);
        EventBus.getInstance().unregister("event_share_success", this);
        EventBus.getInstance().unregister("event_update_res_detail", this);
    }

    /**
     * Only POST refreshes the header detail on retry. Every type then reloads the comments with
     * firstLoad set, so the full loading view shows again.
     */
    @Override
    protected void onRetryClick() {
        // 重新请求网络数据
        if (commentType == CommentTypes.CommentType.POST && postData != null) {
            CommentApi.requestPostDetail(postData.getId() + "", new PostDataCallback(listId));
        }

        firstLoad = true;
        super.loadData();
    }

    /**
     * POST, VIDEO and PIC each request their own detail, and COMMENT gets no header refresh. The
     * callbacks post event_update_res_detail with this listId, which onEvent uses to rewrite the
     * header counts. The base class then reloads the comments.
     */
    @Override
    protected void onPullRefresh() {
        // 重新请求网络数据
        if (commentType == CommentTypes.CommentType.POST && postData != null) {
            CommentApi.requestPostDetail(postData.getId() + "", new PostDataCallback(listId));
        } else if (commentType == CommentTypes.CommentType.VIDEO && postData != null) {
            CommentApi.requestVideoDetail(postData.getId() + "", new MediaDataCallback(listId));
        } else if (commentType == CommentTypes.CommentType.PIC && postData != null) {
            CommentApi.requestPicDetail(postData.getId() + "", new MediaDataCallback(listId));
        }
        super.onPullRefresh();
    }

    // 重载父类方法，处理PostHeaderView的问题
    @Override
    protected void onDataUpdate(DataSource data, int curIdx) {
        // The send bar follows the content view's visibility, so it hides together with the list.
        super.onDataUpdate(data, curIdx);
        if (commentSendLayout != null) {
            int visibility = contentView.getVisibility();
            commentSendLayout.setVisibility(visibility);
        }

        // Runs once. When the first load ends on the error view, an empty source gets a
        // placeholder, and the method calls itself with firstLoad already false, so the recursion
        // stops after one level. The list is then scrolled to position 1, the row after the
        // header.
        if (firstLoad && errorView.getVisibility() == View.VISIBLE) {
            firstLoad = false;
            if (data.size() == 0) {
                ((CommentDataSource)dataList).addPlaceholder();
            }

            onDataUpdate(data, 0);
            if (((CommentDataSource)dataList).size() > 0) {
                ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(1, 0);
            }
        }
    }

    @Override
    protected void showLoading() {
        // Only the first load shows the full loading view; pull refresh and load more keep the
        // list visible.
        if (firstLoad) {
            super.showLoading();
        }
    }

    @Override
    protected void showContent() {
        // Replaces the base behaviour without calling it: the content is shown and the loading
        // view is hidden.
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    // 创建头部显示的帖子View
    private View createPostView() {
        // Builds the header row by running a PostHeaderAdapter once over a one-item list holding
        // postData, then returns the bound item view, which initViews places in the comment
        // adapter's header.
        PostHeaderData headerData = new PostHeaderData(listId, false);
        DataList<PostData> list = new DataList<PostData>();
        list.add(postData);

        // PostHeaderData gets its list through the superclass field mData, set by reflection. Any
        // failure is logged and null is returned, so the list appears without a header.
        Class cls = headerData.getClass().getSuperclass();
        //mData设置为传入项
        try {
            Field field = cls.getDeclaredField("mData");
            field.setAccessible(true);
            field.set(headerData, list);
        } catch (Exception e) {
            Logger.error(TAG, "createPostView: " + e.getMessage());
            return null;
        }
        PostHeaderAdapter headerAdapter = new PostHeaderAdapter(activity, headerData);
        // Item clicks on the header are off. The post click listener opens the keyboard on the
        // comment box instead.
        headerAdapter.setItemClickable(false);
        headerAdapter.setOnPostClickListener(new PostHeaderAdapter.OnPostClickListener() {
            @Override
            public void onPostClick(View view, int position, PostData data) {
                DeviceUtils.showSoftInput(commentEditText, activity);
            }
        });

        // Maps the comment type onto the header item type, with POST as the fallback for any type
        // not listed.
        ItemTypes.ItemType itemType = ItemTypes.ItemType.POST;
        switch (commentType) {
            case POST:
                itemType = ItemTypes.ItemType.POST;
                break;
            case PIC:
                itemType = ItemTypes.ItemType.PIC;
                break;
            case VIDEO:
                itemType = ItemTypes.ItemType.VIDEO;
                break;
            case COMMENT:
                itemType = ItemTypes.ItemType.COMMENT;
                break;
            default:
                break;
        }
        headerAdapter.setItemType(itemType);
        // A holder is created under rootView for position 0 and bound once, so the header shows
        // postData as it was at this moment. Later count changes are written straight into its
        // views by onEvent and updateCounts.
        CommonViewHolder tempHolder = headerAdapter.createHolder((ViewGroup) rootView, headerAdapter.getItemViewType(0));
        headerAdapter.bindHolder(tempHolder, 0, null);

        TitleDecoration mTitleDecoration = new TitleDecoration().setName("帖子详情列表");
        // Previewing header media also reports a view action for the post, with the author's suid
        // or -1.
        PreviewHelper mClickDecoration = new PreviewHelper() {
            @Override
            public void showPreview(Activity activity, int position, ArrayList datalist) {
                super.showPreview(activity, position, datalist);
                // 数据统计
                int id = postData.getId();
                int passId = (postData.getUser() != null) ? postData.getUser().getSuid() : -1;
                String msg = "view";
                CommentApi.reportPostAction(id, passId, msg);
            }
        }.setName("帖子详情");
        headerAdapter.setTitleDecoration(mTitleDecoration);
        headerAdapter.setPreviewHelper(mClickDecoration);
        headerAdapter.setSpaceDecoration(new SpaceDecoration());
        headerAdapter.setTypeDecoration(new TypeDecoration().setItemType(itemType).setListInfo(0, listId));
        headerAdapter.setEmptyDecoration(new EmptyDecoration());

        // 返回View
        return tempHolder.getItemView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result for REQUEST_SELECT_MEDIA that carries data is handled.
        // The selection is handed to the adapter, and every item is rebound with the decoration
        // payload.
        if (requestCode == REQUEST_SELECT_MEDIA && resultCode == Activity.RESULT_OK && data != null) {
            // 获取选择的图片/视频
            ArrayList<BaseData> images = data.getParcelableArrayListExtra("key_select_datas");
            mediaAdapter.setSelectedData(images);
            mediaAdapter.notifyItemRangeChanged(0, mediaAdapter.getItemCount(), "payloads_update_itemdecoration");
        }
    }

    /**
     * Creates the dialog once and reuses it. It cannot be dismissed by back or by an outside
     * touch, so it stays until onError, the response path or onDestroyView closes it.
     */
    private void showSendingDialog() {
        if (sendingDialog == null) {
            sendingDialog = new ProgressDialog(activity);
            sendingDialog.setMessage("正在发送...");
            sendingDialog.setCancelable(false); //不可通过返回键取消
            sendingDialog.setCanceledOnTouchOutside(false); //点击对话框外部不取消
        }
        if (!sendingDialog.isShowing()) {
            sendingDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never made or is already hidden, so every path that closes
     * it can call it without checks.
     */
    private void dismissSendingDialog() {
        if (sendingDialog != null && sendingDialog.isShowing()) {
            sendingDialog.dismiss();
        }
    }

    /**
     * Builds a local CommentData for the comment just sent so it can be shown before any reload.
     * The text comes from the edit box and the attachments from mediaList, so this must run before
     * those are cleared. All counts start at zero and there are no replies.
     */
    private CommentData buildComment(SendCommentResponseData_Temp data) {
        CommentData comment = new CommentData();
        if (data != null) {
            comment.setId(data.getId());
            comment.setUser(UserManager.getInstance().getCurrentUser());
            comment.setText(commentEditText.getText().toString());

            ArrayList<MediaData> para = new ArrayList<>();
            if (mediaList != null && mediaList.size() > 0) {
                // Server media ids are matched to attachments by position: the ith id in the reply
                // goes to the ith item of mediaList. With three attachments and two ids, for
                // example, the third keeps its old dataid. Only WallpaperData and VideoData become
                // MediaData; other items are left out.
                for (int index = 0; index < mediaList.size(); index++) {
                    BaseData media = mediaList.get(index);
                    if (data.getMedia() != null && data.getMedia().size() > index) {
                        media.dataid = data.getMedia().get(index);
                    }

                    MediaData dt = null;
                    if (media instanceof WallpaperData) {
                        dt = ((WallpaperData) media).convertToMediaData();
                    } else if (media instanceof VideoData) {
                        dt = ((VideoData) media).convertToMediaData();
                    }

                    if (dt != null) {
                        para.add(dt);
                    }
                }
            }

            comment.setMedia(para);
            comment.setTime(data.getTime());
            comment.setPraisenum(0);
            comment.setDissnum(0);
            comment.setCommentnum(0);
            comment.setSharenum(0);
            comment.setViewnum(0);
            comment.setTotal_reply(0);
            comment.setReply(null);
            comment.setDev(DeviceUtils.getDeviceInfo());

            // The target is built from postData and its first media item, or from null media when
            // it has none. The COMMENT type sets no target.
            if (postData != null) {
                switch (commentType) {
                    case POST: {
                        comment.setTo_post(NumberUtils.buildCommentTarget(commentType, postData.getText(), postData.getId(), postData.getUser(),
                                postData.getMedia() != null && postData.getMedia().size() > 0 ? postData.getMedia().get(0) : null));
                        break;
                    }
                    case PIC: {
                        comment.setTo_pic(NumberUtils.buildCommentTarget(commentType, postData.getText(), postData.getId(), postData.getUser(),
                                postData.getMedia() != null && postData.getMedia().size() > 0 ? postData.getMedia().get(0) : null));
                        break;
                    }
                    case VIDEO: {
                        comment.setTo_video(NumberUtils.buildCommentTarget(commentType, postData.getText(), postData.getId(), postData.getUser(),
                                postData.getMedia() != null && postData.getMedia().size() > 0 ? postData.getMedia().get(0) : null));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        return comment;
    }

    /**
     * Dispatches by event name, compared ignoring case. Praise, diss, comment-add and share events
     * raise one header count by one. Comment praise, comment diss and comment detail updates
     * rebind matching rows. event_update_res_detail with this listId replaces all header counts.
     */
    @Override
    public void onEvent(EventSource eventSource, Event event) {
        // A praise event counts only when its resource kind matches commentType, since ids of
        // different kinds can be equal. A COMMENT fragment never takes this branch.
        if (event.getName().equalsIgnoreCase("event_post_addpraisenum") && commentType == CommentTypes.CommentType.POST ||
                event.getName().equalsIgnoreCase("event_video_addpraisenum") && commentType == CommentTypes.CommentType.VIDEO ||
                event.getName().equalsIgnoreCase("event_pic_addpraisenum") && commentType == CommentTypes.CommentType.PIC) {
            if (event.getParams() == null) {
                return;
            }
            Bundle bundle = event.getParams();
            // The id is -1 when the key is missing, and it must be positive and equal the header's
            // id.
            int resId = bundle.getInt("key_praiseanddiss_id", -1);
            // 更新主页显示的信息
            if (postData != null && resId > 0 && resId == postData.getId()) {
                // 获取PostHeaderView数据
                if (((CommentAdapter) adapter).getHeaderView(0) == null) {
                    return;
                }
                // The postData count rises only when the praise text view exists, which keeps the
                // object and the view in step.
                TextView praiseTextView = ((CommentAdapter) adapter).getHeaderView(0).findViewById(R.id.praise_tv);
                if (praiseTextView != null) {
                    postData.setPraisenum(postData.getPraisenum() + 1);
                    praiseTextView.setText(NumberUtils.formatCount(postData.getPraisenum()));
                }

                LinearLayout praiseLayout = ((CommentAdapter) adapter).getHeaderView(0).findViewById(R.id.praise_ll);
                if (praiseLayout != null) {
                    // A floating +1 tip is shown at the praise button with a -10 dp offset, and
                    // the button is marked selected.
                    FloatTipView tip = new FloatTipView(activity);
                    tip.setText("+1");
                    tip.show(praiseLayout, -DeviceUtils.dip2px(10.0F));
                    praiseLayout.setSelected(true);
                }
            }
        } else if (event.getName().equalsIgnoreCase("event_post_adddissnum") && commentType == CommentTypes.CommentType.POST ||
                event.getName().equalsIgnoreCase("event_video_adddissnum") && commentType == CommentTypes.CommentType.VIDEO ||
                event.getName().equalsIgnoreCase("event_pic_adddissnum") && commentType == CommentTypes.CommentType.PIC) {
            // Same steps as the praise branch, but for the diss count and with a tinted tip. The
            // local praiseLayout here holds the diss_ll view.
            if (event.getParams() == null) {
                return;
            }
            Bundle bundle = event.getParams();
            int resId = bundle.getInt("key_praiseanddiss_id", -1);
            // 更新主页显示的信息
            if (postData != null && resId > 0 && resId == postData.getId()) {
                // 获取PostHeaderView数据
                if (((CommentAdapter) adapter).getHeaderView(0) == null) {
                    return;
                }
                TextView dissTextView = ((CommentAdapter) adapter).getHeaderView(0).findViewById(R.id.diss_tv);
                if (dissTextView != null) {
                    postData.setDissnum(postData.getDissnum() + 1);
                    dissTextView.setText(NumberUtils.formatCount(postData.getDissnum()));
                }

                LinearLayout praiseLayout = ((CommentAdapter) adapter).getHeaderView(0).findViewById(R.id.diss_ll);
                if (praiseLayout != null) {
                    FloatTipView tip = new FloatTipView(activity);
                    tip.setText("+1");
                    tip.setTextColor(Color.argb(0xFF, 0xFF, 0x6C, 0x88));
                    tip.show(praiseLayout, -DeviceUtils.dip2px(10.0F));
                    praiseLayout.setSelected(true);
                }
            }
        } else if (event.getName().equalsIgnoreCase("event_comment_addpraisenum")) {
            // 更新某一条评论的顶数量
            if (dataList == null || adapter == null || event.getParams() == null) {
                return;
            }
            // Comment rows are matched by id across the whole source. Hot comments sit at the
            // start, and the same comment can also appear below them. A match inside the hot range
            // keeps the loop going, and the first match at or past getHotCount ends it. For
            // example, with hotCount 3 and the id at indexes 1 and 7, both rows get the payload
            // and the loop stops at 7.
            Bundle bundle = event.getParams();
            int resId = bundle.getInt("key_praiseanddiss_id", -1);
            if (resId < 0) {
                return;
            }

            for (int i = 0; i < ((CommentDataSource) dataList).size(); i++) {
                if (((CommentDataSource) dataList).getItem(i) != null && ((CommentDataSource) dataList).getItem(i).getId() == resId) {
                    ((CommentAdapter) adapter).notifyDataItemChanged(i, "payloads_addpraisenum");
                    if (i >= ((CommentDataSource) dataList).getHotCount()) {
                        break;
                    }
                }
            }
        } else if (event.getName().equalsIgnoreCase("event_comment_adddissnum")) {
            // 更新某一条评论的踩数量
            if (dataList == null || adapter == null || event.getParams() == null) {
                return;
            }
            // Same scan as the praise case, with the diss payload.
            Bundle bundle = event.getParams();
            int resId = bundle.getInt("key_praiseanddiss_id", -1);
            if (resId < 0) {
                return;
            }

            for (int i = 0; i < ((CommentDataSource) dataList).size(); i++) {
                if (((CommentDataSource) dataList).getItem(i) != null && ((CommentDataSource) dataList).getItem(i).getId() == resId) {
                    ((CommentAdapter) adapter).notifyDataItemChanged(i, "payloads_adddissnum");
                    if (i >= ((CommentDataSource) dataList).getHotCount()) {
                        break;
                    }
                }
            }
        } else if (event.getName().equalsIgnoreCase("event_comment_add")) {
            // 通知评论总数增加1
            if (event.getParams() == null) {
                return;
            }
            // Type and post id must both match before the header comment count goes up by one.
            // This also runs for comments sent from this fragment.
            Bundle bundle = event.getParams();
            int resId = bundle.getInt("key_comment_id");
            CommentTypes.CommentType type = CommentTypes.CommentType.valueOf(bundle.getString("key_comment_type"));
            if (type != commentType || postData == null || resId != postData.getId()) {
                return;
            }

            // 获取PostHeaderView数据
            if (((CommentAdapter) adapter).getHeaderView(0) == null) {
                return;
            }
            TextView commentTextView = ((CommentAdapter) adapter).getHeaderView(0).findViewById(R.id.comment_tv);
            if (commentTextView != null) {
                postData.setCommentnum(postData.getCommentnum() + 1);
                commentTextView.setText(NumberUtils.formatCount(postData.getCommentnum()));
            }
        } else if (event.getName().equalsIgnoreCase("event_share_success")) {
            // 通知分享总数增加1
            if (event.getParams() == null) {
                return;
            }
            // The share type string is matched against commentType ignoring case. A missing type,
            // a mismatch or a different id ends the handling here.
            Bundle bundle = event.getParams();
            int resId = bundle.getInt("key_share_id");
            String type = bundle.getString("key_share_type");
            if (type == null || !(type.equalsIgnoreCase("post") && commentType == CommentTypes.CommentType.POST ||
                    type.equalsIgnoreCase("video") && commentType == CommentTypes.CommentType.VIDEO ||
                    type.equalsIgnoreCase("pic") && commentType == CommentTypes.CommentType.PIC)
                    || postData == null || resId != postData.getId()) {
                return;
            }

            // 获取PostHeaderView数据
            if (((CommentAdapter) adapter).getHeaderView(0) == null) {
                return;
            }
            TextView shareTextView = ((CommentAdapter) adapter).getHeaderView(0).findViewById(R.id.share_tv);
            if (shareTextView != null) {
                postData.setSharenum(postData.getSharenum() + 1);
                shareTextView.setText(NumberUtils.formatCount(postData.getSharenum()));
            }
        } else if (event.getName().equalsIgnoreCase("event_update_res_detail")) {
            // 帖子详情中可能包括主帖子，图片，视频的更新，也可能包括最新评论的更新，还需要区分是否要通知到本页面
            if (event.getParams() == null) {
                return;
            }
            Bundle bundle = event.getParams();
            int _listId = bundle.getInt("key_list_id", -1);
            // This list id routes to comment updates. Only COMMENT payloads are used, and rows
            // with the same id are rebound using the same hot-range scan as the praise case.
            if (_listId == 999999984) {
                // 更新评论, 需要根据id去找到对应的评论数据
                String typeStr = bundle.getString("key_comment_type", null);
                if (typeStr == null || CommentTypes.CommentType.valueOf(typeStr) != CommentTypes.CommentType.COMMENT) {
                    return;
                }

                CommentData data = bundle.getParcelable("key_data");
                if (data == null) {
                    return;
                }

                for (int i=0; i<((CommentDataSource) dataList).size(); i++) {
                    if (((CommentDataSource) dataList).getItem(i) != null && ((CommentDataSource) dataList).getItem(i).getId() == data.getId()) {
                        ((CommentAdapter)adapter).notifyDataItemChanged(i, "payloads_update_res_detail");
                        if (i >= ((CommentDataSource) dataList).getHotCount()) {
                            break;
                        }
                    }
                }
            } else if (_listId == listId) {
                // 更新主帖子，视频，图片,需要和type类型同时匹配，否则可能和主帖子的id冲突
                String typeStr = bundle.getString("key_comment_type", null);
                if (typeStr == null) {
                    return;
                }

                CommentTypes.CommentType type = CommentTypes.CommentType.valueOf(typeStr);
                if (type != commentType) {
                    return;
                }


                // Post data and media data name their counts differently, so each is read with its
                // own getters. updateCounts then writes absolute values, unlike the +1 events
                // above.
                if (type == CommentTypes.CommentType.POST) {
                    PostData data = bundle.getParcelable("key_data");
                    if (data == null) {
                        return;
                    }
                    updateCounts(data.getPraisenum(), data.getDissnum(), data.getCommentnum(), data.getSharenum());
                } else if (type == CommentTypes.CommentType.VIDEO || type == CommentTypes.CommentType.PIC) {
                    MediaData data = bundle.getParcelable("key_data");
                    if (data == null) {
                        return;
                    }

                    // Counts are written first. A non-empty hot comment list then replaces the
                    // source's hot comments, and the adapter is told they start at index 0 with
                    // that count.
                    updateCounts(data.getPraise(), data.getDiss(), data.getComment(), data.getShare());

                    // 更新最新评论数据
                    if (data.getHotcmt() != null && data.getHotcmt().size() > 0
                            && dataList != null && adapter != null) {
                        ((CommentDataSource) dataList).setHotComments(data.getHotcmt());
                        ((CommentAdapter) adapter).setHotStart(0);
                        ((CommentAdapter) adapter).setHotCount(data.getHotcmt().size());
                        ((CommentAdapter) adapter).notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Writes absolute counts into postData and into the header's four count views, setting each
     * field only when its view exists. Without a header it returns early and postData is left
     * unchanged.
     */
    private void updateCounts(int praiseCnt, int dissCnt, int cmtCnt, int shareCnt) {
        if (postData == null || adapter == null || ((CommentAdapter) adapter).getHeaderView(0) == null) {
            return;
        }

        TextView praiseTextView = ((CommentAdapter) adapter).getHeaderView(0).findViewById(R.id.praise_tv);
        if (praiseTextView != null) {
            postData.setPraisenum(praiseCnt);
            praiseTextView.setText(NumberUtils.formatCount(postData.getPraisenum()));
        }

        TextView dissTextView = ((CommentAdapter) adapter).getHeaderView(0).findViewById(R.id.diss_tv);
        if (dissTextView != null) {
            postData.setDissnum(dissCnt);
            dissTextView.setText(NumberUtils.formatCount(postData.getDissnum()));
        }

        TextView cmtTextView = ((CommentAdapter) adapter).getHeaderView(0).findViewById(R.id.comment_tv);
        if (cmtTextView != null) {
            postData.setCommentnum(cmtCnt);
            cmtTextView.setText(NumberUtils.formatCount(postData.getCommentnum()));
        }

        TextView shareTextView = ((CommentAdapter) adapter).getHeaderView(0).findViewById(R.id.share_tv);
        if (shareTextView != null) {
            postData.setSharenum(shareCnt);
            shareTextView.setText(NumberUtils.formatCount(postData.getSharenum()));
        }
    }

    // 评论item的单击事件
    private class CommentItemClickListener implements CommentAdapter.OnCommentClickListener {
        @Override
        public void onCommentClick(View view, int position, CommentData data) {
            // Forwards the comment adapter's click with a null ViewHolder. onItemClick only passes
            // the ViewHolder on to the base method.
            PostDetailFragment.this.onItemClick(view, null, position);
        }
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder vh, int position) {
        super.onItemClick(view, vh, position);

        // After the base handling, a click on an existing item logs a statistics event for POST,
        // PIC and VIDEO, then opens CommentDetailActivity for that comment. COMMENT skips the
        // statistics.
        if (activity == null || ((CommentDataSource) dataList).getItem(position) == null || postData == null) {
            return;
        }
        String typeStr = null;
        switch (commentType) {
            case POST:
                typeStr = "帖子详情";
                break;
            case PIC:
                typeStr = "图片详情";
                break;
            case VIDEO:
                typeStr = "视频详情";
                break;
            default:
                break;
        }
        // 数据统计
        if (typeStr != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("name", typeStr);
            Statistics.onEvent(activity, "CLICK_LIST_ITEM", params);
            CommentApi.logListItemClick(typeStr);
        }

        int id = postData != null ? postData.getId() : -1;
        int passId = (postData != null && postData.getUser() != null) ? postData.getUser().getSuid() : -1;
        CommentDetailActivity.start(activity, listId, commentType, id, passId, ((CommentDataSource) dataList).getItem(position), false);
    }

    /**
     * Holds only the list id and no reference to the fragment. A fresh post detail is broadcast as
     * event_update_res_detail tagged POST, and onEvent receives it through the bus. Failures are
     * dropped.
     */
    private static class PostDataCallback implements CommentApi.Callback<PostData> {
        private int listId;

        public PostDataCallback(int listId) {
            this.listId = listId;
        }

        @Override
        public void onSuccess(PostData data) {
            Bundle params = new Bundle();
            params.putInt("key_list_id", listId);
            params.putString("key_comment_type", CommentTypes.CommentType.POST.name());
            params.putParcelable("key_data", data);
            EventBus.getInstance().post("event_update_res_detail", params);
        }

        @Override
        public void onFailure(String errMsg, int errCode) {
        }
    }

    private static class MediaDataCallback implements CommentApi.Callback<MediaData> {
        private int listId;
        public MediaDataCallback(int listId) {
            this.listId = listId;
        }

        @Override
        public void onSuccess(MediaData data) {
            Bundle params = new Bundle();
            params.putInt("key_list_id", listId);
            // The type is VIDEO when getVideo() returns 1 and PIC otherwise, so the receiver's
            // type check matches the right fragment.
            params.putString("key_comment_type", data.getVideo() == 1 ? CommentTypes.CommentType.VIDEO.name() : CommentTypes.CommentType.PIC.name());
            params.putParcelable("key_data", data);
            EventBus.getInstance().post("event_update_res_detail", params);
        }

        @Override
        public void onFailure(String errMsg, int errCode) {
        }
    }
}
