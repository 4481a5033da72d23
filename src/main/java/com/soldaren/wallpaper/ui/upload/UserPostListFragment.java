/*
 * Shows one user's posts, identified by a server user id and token carried in the fragment
 * arguments. getList reads those arguments into fields and fetches the shared list from
 * WallpaperListManager. getAdapter then uses the same fields to tell the adapter whether the list
 * belongs to the logged-in user; before getList runs they still hold 0 and null. initViews wires
 * the row listeners, picks an empty view and registers five event names that onDestroyView
 * unregisters. update turns each event into a payload refresh of the one matching row, and
 * onActivityResult reloads the list after an upload returns OK.
 */
package com.soldaren.wallpaper.ui.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.ui.adapter.SimpleLoadMoreView;
import com.soldaren.common.ui.view.LinearItemDecoration;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.UserPostListAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.UserPostList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.listeners.CommonPostShareClickListener;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddNativeAd;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddUserPostNativeAd;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;

/**
 * 类描述：用户帖子列表
 * onActivityResult 只处理从发布入口发布后的列表刷新
 */
public class UserPostListFragment extends WallpaperBaseListFragment<UserPostList, UserPostListAdapter>
        implements Observer {
    /**
     * Argument keys shared by newInstance, initViews and getList.
     */
    private static final String KEY_SERVER_USER_ID = "key_server_user_id";
    private static final String KEY_USER_TOKEN = "key_user_token";

    /**
     * Passed to UploadEntranceActivity.startForResult and matched again in onActivityResult, so
     * both sides must use this constant.
     */
    private static final int UPLOAD_REQUEST_CODE = 2004;
    /**
     * Assigned only in getList from the arguments and read by getAdapter.
     */
    private int serverUserId;
    private String userToken;
    /**
     * Created lazily by getWallpaperddNativeAd; onResume and onDestroyView forward to it only once
     * it exists.
     */
    private WallpaperddUserPostNativeAd nativeAd;

    /**
     * Values go into the arguments Bundle rather than fields so Android can restore them when it
     * recreates the fragment.
     */
    public static UserPostListFragment newInstance(int serverUserId, String userToken) {
        Bundle args = new Bundle();
        args.putInt(KEY_SERVER_USER_ID, serverUserId);
        args.putString(KEY_USER_TOKEN, userToken);

        UserPostListFragment fragment = new UserPostListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected WallpaperddNativeAd getWallpaperddNativeAd() {
        if (nativeAd == null) {
            nativeAd = new WallpaperddUserPostNativeAd("用户帖子");
        }

        return nativeAd;
    }

    @Override
    protected void initViews() {
        // The divider height comes from a dimension resource, and the cast truncates any fraction
        // of a pixel.
        addItemDecoration(new LinearItemDecoration((int) getResources().getDimension(R.dimen.wallpaperdd_list_divider_height)));
        mAdapter.setOnItemMediaClickListener(new CommonMediaClickListener());
        mAdapter.setOnItemShareClickListener(new CommonPostShareClickListener());
        mAdapter.setOnItemPraiseAndDissClickListener(new CommonPraiseAndDissClickListener());
        mAdapter.setOnItemCommentClickListener(new CommentClickHandler());

        // 判断是否为当前登录用户，来设置不同的空页面
        int serverUserId = AppDepend.Ins.provideDataManager().getUserServerId();
        String userToken = AppDepend.Ins.provideDataManager().getUserToken();
        // Returning here skips the empty view, the load-more view and all five event registrations
        // below.
        if (getArguments() == null) {
            return;
        }
        int listServerUserId = getArguments().getInt(KEY_SERVER_USER_ID);
        String listUserToken = getArguments().getString(KEY_USER_TOKEN);
        // Own list when the logged-in id is positive and equals the list id, or when the logged-in
        // token is non-empty and equals the list token ignoring case; a logged-in id of 0
        // therefore falls through to the token test.
        if ((serverUserId > 0 && listServerUserId == serverUserId) || (!StringUtils.isEmpty(userToken) && userToken.equalsIgnoreCase(listUserToken))) {
            // 如果是当前登录用户，显示发布按钮
            View emptyView = View.inflate(mActivity, R.layout.wallpaperdd_my_user_post_list_empty, null);
            emptyView.findViewById(R.id.upload_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starting from the fragment routes the result back to this fragment's
                    // onActivityResult with UPLOAD_REQUEST_CODE.
                    UploadEntranceActivity.startForResult(UserPostListFragment.this, UPLOAD_REQUEST_CODE, null, true);
                }
            });
            setEmptyView(emptyView);
        } else {
            // 如果不是当前用户，只显示一个空布局就行了
            View emptyView = View.inflate(mActivity, R.layout.wallpaperdd_user_post_list_empty, null);
            setEmptyView(emptyView);
        }

        setLoadMoreView(new NoEndLoadMoreView());

        // Every name registered here has a matching unregisterEvent in onDestroyView.
        EventManager.getInstance().registerEvent("event_post_addpraisenum", this);
        EventManager.getInstance().registerEvent("event_post_adddissnum", this);
        EventManager.getInstance().registerEvent("event_comment_add", this);
        EventManager.getInstance().registerEvent("event_share_success", this);
        EventManager.getInstance().registerEvent("event_update_res_detail", this);
    }

    /**
     * Returns without doing anything while the list is null or already retrieving. A post within
     * the last 600000 ms (10 × 60 × 1000) triggers a full refresh; otherwise an empty list is
     * loaded and a non-empty cached one is just rebound. With the default 0 (no upload recorded)
     * the difference equals the current time, so the refresh branch is never taken.
     */
    @Override
    protected void onActivityCreatedRetrieveData() {
        // 读取上次发布成功的时间（毫秒），若在10分钟内则刷新列表
        long lastSuccessTime = SPUtil.loadPrefLong(CommonUtils.getAppContext(), "pref_upload_last_time", 0);

        if (mList != null && !mList.isRetrieving()) {
            if (System.currentTimeMillis() - lastSuccessTime <= 10 * 60 * 1000) {
                startRefreshing();
            } else if (mList.getListSize() == 0) {
                mList.retrieveData();
            } else {
                mAdapter.setHasMoreData(mList.hasMoreData());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled uploads fall through to the superclass only.
        if (requestCode == UPLOAD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (mList != null) {
                // forceRetrieveData is used here instead of retrieveData, which
                // onActivityCreatedRetrieveData calls only when the list is empty.
                mList.forceRetrieveData();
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
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registrations in initViews.
        EventManager.getInstance().unregisterEvent("event_post_addpraisenum", this);
        EventManager.getInstance().unregisterEvent("event_post_adddissnum", this);
        EventManager.getInstance().unregisterEvent("event_comment_add", this);
        EventManager.getInstance().unregisterEvent("event_share_success", this);
        EventManager.getInstance().unregisterEvent("event_update_res_detail", this);

        if (nativeAd != null) {
            nativeAd.onDestroy();
        }
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        super.onItemClick(view, holder, position);
        // Guards against stale positions; CommentClickHandler also calls this with a null holder.
        if (mList != null && mList.getListSize() > position) {
            // 跳转到帖子详情页面
            PostDetailActivity.start(mActivity, mList.getListData(position), WallpaperListManager.LID_USER_POST_LIST, CommentList.COMMENT_TYPE.POST);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (nativeAd != null) {
            nativeAd.onResume();
        }
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        // Dispatch is by event name ignoring case. Each branch notifies only the first row whose
        // post id matches, with a payload string the adapter uses to rebind that row.
        if (arg.getEventName().equalsIgnoreCase("event_post_addpraisenum")) {
            if (mList == null || mAdapter == null || arg.getBundle() == null) {
                return;
            }
            // A missing id reads as -1 and is rejected below, so only ids of 0 or more are looked
            // up.
            int postId = arg.getBundle().getInt("key_praiseanddiss_id", -1);
            if (postId < 0) {
                return;
            }
            for (int i = 0; i < mList.getListSize(); i++) {
                PostData postData = mList.getListData(i);
                if (postData != null && postData.getId() == postId) {
                    mAdapter.notifyDataItemChanged(i, "payloads_addpraisenum");
                    break;
                }
            }
        } else if (arg.getEventName().equalsIgnoreCase("event_post_adddissnum")) {
            if (mList == null || mAdapter == null || arg.getBundle() == null) {
                return;
            }
            // Same lookup as the praise branch, differing only in the payload.
            int postId = arg.getBundle().getInt("key_praiseanddiss_id", -1);
            if (postId < 0) {
                return;
            }
            for (int i = 0; i < mList.getListSize(); i++) {
                PostData postData = mList.getListData(i);
                if (postData != null && postData.getId() == postId) {
                    mAdapter.notifyDataItemChanged(i, "payloads_adddissnum");
                    break;
                }
            }
        } else if (arg.getEventName().equalsIgnoreCase("event_comment_add")) {
            // 如果某个资源评论数量改变，刷新列表该资源所在的行
            if (arg.getBundle() == null) {
                return;
            }

            Bundle bundle = arg.getBundle();
            // getInt yields 0 when the key is absent, and the value is compared against post ids.
            int commentId = bundle.getInt("key_comment_id");
            String type = bundle.getString("key_comment_type");
            if (type == null) {
                return;
            }

            // valueOf throws IllegalArgumentException when the string names no COMMENT_TYPE
            // constant; only POST comments touch this list.
            if (CommentList.COMMENT_TYPE.valueOf(type) == CommentList.COMMENT_TYPE.POST) {
                for (int i = 0; i < mList.getListSize(); i++) {
                    PostData postData = mList.getListData(i);
                    if (postData != null && postData.getId() == commentId) {
                        mAdapter.notifyDataItemChanged(i, "payloads_addcommentnum");
                        break;
                    }
                }
            }
        } else if (arg.getEventName().equalsIgnoreCase("event_share_success")) {
            // 如果某个资源分享数量改变，刷新列表该资源所在的行
            if (arg.getBundle() == null) {
                return;
            }

            Bundle bundle = arg.getBundle();
            int shareId = bundle.getInt("key_share_id");
            String type = bundle.getString("key_share_type");
            if (type == null) {
                return;
            }

            // Share types are compared as strings ignoring case against the POST type string.
            if (type.equalsIgnoreCase(WallpaperShareUtils.EShareType.POST.typeStr())) {
                for (int i = 0; i < mList.getListSize(); i++) {
                    PostData postData = mList.getListData(i);
                    if (postData != null && postData.getId() == shareId) {
                        mAdapter.notifyDataItemChanged(i, "payloads_addsharenum");
                        break;
                    }
                }
            }
        } else if (arg.getEventName().equalsIgnoreCase("event_update_res_detail")) {
            if (arg.getBundle() == null) {
                return;
            }
            Bundle bundle = arg.getBundle();
            // Detail updates carry the list they came from; events for any other list id are
            // dropped.
            int listId = bundle.getInt("key_list_id");
            if (listId != WallpaperListManager.LID_USER_POST_LIST) {
                // 不是用户投稿列表刷新的消息
                return;
            }

            String type = bundle.getString("key_comment_type");
            if (type == null) {
                return;
            }
            if (CommentList.COMMENT_TYPE.valueOf(type) == CommentList.COMMENT_TYPE.POST) {
                // 更新帖子
                PostData postData = bundle.getParcelable("key_data");
                if (postData == null) {
                    return;
                }

                // Rows are matched on the id of the parcelled post, and the row is only notified
                // with a payload; mList is not written here.
                for (int i = 0; i < mList.getListSize(); i++) {
                    PostData thisPostData = mList.getListData(i);
                    if (thisPostData != null && thisPostData.getId() == postData.getId()) {
                        mAdapter.notifyDataItemChanged(i, "payloads_update_res_detail");
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected UserPostListAdapter getAdapter() {
        // Relies on the fields filled by getList.
        boolean isCurrentUser = WallpaperLoginUtils.getInstance().isCurrentUser(serverUserId, userToken);
        return new UserPostListAdapter(mActivity, mList, isCurrentUser);
    }

    @Override
    protected UserPostList getList() {
        // Without arguments no list is produced.
        if (getArguments() == null) {
            return null;
        }
        serverUserId = getArguments().getInt(KEY_SERVER_USER_ID);
        userToken = getArguments().getString(KEY_USER_TOKEN);
        // The manager supplies the list for this user id and token, and the adapter built in
        // getAdapter shares it.
        return WallpaperListManager.getInstance().getUserPostList(serverUserId, userToken);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_user_post_list;
    }

    /**
     * Swaps in the common_no_end_load_more_view layout for the footer.
     */
    private class NoEndLoadMoreView extends SimpleLoadMoreView {
        @Override
        public int getLayoutId() {
            return R.layout.common_no_end_load_more_view;
        }
    }

    /**
     * A comment tap is routed to onItemClick, so it opens the same post detail page as tapping the
     * row.
     */
    private class CommentClickHandler implements UserPostListAdapter.OnItemCommentClickListener {
        @Override
        public void onCommentClick(View view, int itemPosition, PostData postData) {
            UserPostListFragment.this.onItemClick(view, null, itemPosition);
        }
    }
}
