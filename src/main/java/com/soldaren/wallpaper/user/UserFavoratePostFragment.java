/*
 * Shows the user's favorited posts as a load-more list, with no pull-to-refresh and no native ad,
 * backed by the list that WallpaperListManager hands out. The base list fragment gets its layout,
 * adapter and list from the overridden factory methods. initViews then adds the divider, an empty
 * view whose button closes this screen and switches the main screen's bottom tab, a load-more
 * footer, and the per-item click listeners. Five event-bus names are registered in initViews and
 * dropped in onDestroyView; update finds the affected post by id and asks the adapter for a
 * partial rebind with a named payload. List reloads and clears call onListUpdate, which shows or
 * hides the hosting activity's clear button.
 */
package com.soldaren.wallpaper.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.adapter.SimpleLoadMoreView;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.ui.view.LinearItemDecoration;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.PostListAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.UserFavoratePostList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonAttentionClickListener;
import com.soldaren.wallpaper.listeners.CommonFavorateClickListener;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.listeners.CommonPostShareClickListener;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.ui.home.CommunityHomeFragment;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.upload.PostDetailActivity;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddNativeAd;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;

/**
 * Implements Observer so EventManager can call update for each registered event name while the
 * view exists.
 */
public class UserFavoratePostFragment extends WallpaperBaseListFragment<UserFavoratePostList, PostListAdapter>
        implements Observer {

    // 列表ID，用于匹配详情页发出的更新事件
    private int listId = WallpaperListManager.LID_USER_FAVORATE_POST_LIST;

    // 清空收藏帖子列表
    public void clear() {
        // Nothing is removed until the user presses the left button; the right button passes no
        // listener.
        new DDAlertDialog.Builder(mActivity)
                .setTitle("提示")
                .setMessage("确认要删除所有收藏帖子吗？")
                .setLeftButton("确定", (dialog) -> {
                    // 清空收藏帖子ID列表
                    WallpaperListManager.getInstance().getUserFavoratePostIdList().removeAll(true);

                    // Clearing the list and then calling onListUpdate with type 0 and size 0 hides
                    // the activity's clear button before the base class handles the update.
                    if (mList != null) {
                        mList.removeAll();
                        onListUpdate(mList, 0);
                    }

                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }

                    // The empty view is shown directly here rather than waiting for a reload,
                    // because the list is now known to have size 0.
                    if (mList != null && mList.getListSize() == 0 && mEmptyFl != null) {
                        mEmptyFl.setVisibility(View.VISIBLE);
                    }

                    dialog.dismiss();
                })
                .setRightButton("取消", null)
                .show();
    }


    @Override
    protected void initViews() {
        super.initViews();
        // The divider height is read as a float dimension and truncated to whole pixels.
        addItemDecoration(new LinearItemDecoration((int) getResources().getDimension(R.dimen.wallpaperdd_list_divider_height)));

        // 处理empty view
        View emptyView = View.inflate(mActivity, R.layout.wallpaperdd_wallpaper_grid_list, null);
        TextView emptyTv = emptyView.findViewById(R.id.empty_prompt_tv);
        emptyTv.setText("您还没有收藏帖子，快去挑选帖子吧~");
        emptyView.findViewById(R.id.empty_tv).setOnClickListener(v -> {
            // The getView check makes a click that arrives after the view is destroyed do nothing.
            // The activity is finished first, and MainActivity's instance may be null, so each use
            // of it is guarded.
            if (mActivity != null && getView() != null) {
                mActivity.finish();
                MainActivity mainActivity = MainActivity.getInstance();
                // 仅壁纸应用需要切换Tab
                if (BaseApplicatoin.isWallpaperApp()) {
                    Fragment fragment = null;
                    if(mainActivity != null) {
                        // changeBottom returns the selected fragment; the inner tab is switched
                        // only when that fragment is a CommunityHomeFragment.
                        fragment = mainActivity.changeBottom(5);
                    }

                    if(fragment instanceof CommunityHomeFragment) {
                        ((CommunityHomeFragment) fragment).changeTab(107);
                    }
                } else {
                    if (mainActivity != null) {
                        mainActivity.changeBottom(4);
                    }
                }
            }
        });
        setEmptyView(emptyView);

        // The footer overrides only its layout, using the no-end variant.
        setLoadMoreView(new SimpleLoadMoreView() {
            @Override
            public int getLayoutId() {
                return R.layout.common_no_end_load_more_view;
            }
        });

        mAdapter.setOnUserHeadClickListener(new CommonUserHeadClickListener().setLogPage("用户收藏帖子列表"));
        mAdapter.setOnItemMediaClickListener(new CommonMediaClickListener().setLogName("用户收藏帖子"));
        mAdapter.setOnItemShareClickListener(new CommonPostShareClickListener());
        // A comment tap opens the same detail page as a tap on the item itself (see
        // CommentClickListener).
        mAdapter.setOnItemCommentClickListener(new CommentClickListener());
        mAdapter.setOnItemPraiseAndDissClickListener(new CommonPraiseAndDissClickListener());
        mAdapter.setOnItemAttentionClickListener(new CommonAttentionClickListener());
        mAdapter.setOnItemFavorateClickListener(new CommonFavorateClickListener());
        // After a favorite is deleted, onListUpdate runs again so the clear button disappears once
        // the last post is gone.
        mAdapter.setOnDeleteFavorateListener(new DeleteFavorateListener());

        // 注册各种事件
        EventManager.getInstance().registerEvent("event_post_addpraisenum", this);
        EventManager.getInstance().registerEvent("event_post_adddissnum", this);
        EventManager.getInstance().registerEvent("event_comment_add", this);
        EventManager.getInstance().registerEvent("event_share_success", this);
        EventManager.getInstance().registerEvent("event_update_res_detail", this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // These names must match the five registered in initViews one for one; a name left
        // registered would keep this fragment receiving events after its view is gone.
        EventManager.getInstance().unregisterEvent("event_post_addpraisenum", this);
        EventManager.getInstance().unregisterEvent("event_post_adddissnum", this);
        EventManager.getInstance().unregisterEvent("event_comment_add", this);
        EventManager.getInstance().unregisterEvent("event_share_success", this);
        EventManager.getInstance().unregisterEvent("event_update_res_detail", this);
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        super.onItemClick(view, holder, position);

        // The size check guards against a stale position once the list has shrunk, such as after
        // clear or a delete.
        if (mList != null && mList.getListSize() > position) {
            // 友盟统计
            BaseUmengEvent.logClickListItem("用户收藏帖子");
            AppDepend.Ins.provideDataManager().logClickListItem("用户收藏帖子").enqueue(null);

            // listId is passed along so detail-page events that carry key_list_id can be matched
            // to this list in update.
            PostDetailActivity.start(mActivity, mList.getListData(position), listId, CommentList.COMMENT_TYPE.POST);
        }
    }

    @Override
    protected void onListUpdate(MelnodexList list, int updateType) {
        // Only update types 0 and 32 toggle the clear button; every type, matched or not, still
        // reaches super.onListUpdate below.
        if (updateType == 0 ||
                updateType == 32) {
            if (list.getListSize() == 0) {
                if (mActivity instanceof UserFavoratePostActivity) {
                    // 列表为空时隐藏清空按钮
                    ((UserFavoratePostActivity) mActivity).showClearView(false);
                }
            } else {
                if (mActivity instanceof UserFavoratePostActivity) {
                    ((UserFavoratePostActivity) mActivity).showClearView(true);
                }
            }
        }

        super.onListUpdate(list, updateType);
    }

    @Override
    public void update(Observable obs, EventInfo info) {
        // Event names are compared case-insensitively. In each branch only the first post with a
        // matching id is rebound, and the search then stops.
        if (info.getEventName().equalsIgnoreCase("event_post_addpraisenum")) {
            if (mList == null || mAdapter == null) {
                return;
            }

            if (info.getBundle() == null) {
                return;
            }

            // A missing id reads as -1 and is rejected by the check below, so a bundle without
            // this key changes nothing.
            int id = info.getBundle().getInt("key_praiseanddiss_id", -1);
            if (id < 0) {
                return;
            }

            for (int i = 0; i < mList.getListSize(); i++) {
                if (mList.getListData(i) != null && mList.getListData(i).getId() == id) {
                    mAdapter.notifyDataItemChanged(i, "payloads_addpraisenum");
                    break;
                }
            }
        } else if (info.getEventName().equalsIgnoreCase("event_post_adddissnum")) {
            if (mList == null || mAdapter == null) {
                return;
            }

            if (info.getBundle() == null) {
                return;
            }

            int id = info.getBundle().getInt("key_praiseanddiss_id", -1);
            if (id < 0) {
                return;
            }

            for (int i = 0; i < mList.getListSize(); i++) {
                if (mList.getListData(i) != null && mList.getListData(i).getId() == id) {
                    mAdapter.notifyDataItemChanged(i, "payloads_adddissnum");
                    break;
                }
            }

        } else if (info.getEventName().equalsIgnoreCase("event_comment_add")) {
            // Unlike the two vote branches, a missing key_comment_id reads as 0 here and is not
            // rejected.
            if (info.getBundle() == null) {
                return;
            }

            Bundle bundle = info.getBundle();

            int id = bundle.getInt("key_comment_id");
            String commentClassName = bundle.getString("key_comment_type");
            if (commentClassName == null) {
                return;
            }

            // valueOf throws IllegalArgumentException when the string is not the exact name of a
            // COMMENT_TYPE constant.
            CommentList.COMMENT_TYPE type = CommentList.COMMENT_TYPE.valueOf(commentClassName);
            if (type == CommentList.COMMENT_TYPE.POST) {
                for (int i = 0; i < mList.getListSize(); i++) {
                    if (mList.getListData(i) != null && mList.getListData(i).getId() == id) {
                        mAdapter.notifyDataItemChanged(i, "payloads_addcommentnum");
                        break;
                    }
                }
            }
        } else if (info.getEventName().equalsIgnoreCase("event_share_success")) {
            if (info.getBundle() == null) {
                return;
            }

            Bundle bundle = info.getBundle();

            int id = bundle.getInt("key_share_id");
            String shareTypeStr = bundle.getString("key_share_type");
            if (shareTypeStr == null) {
                return;
            }

            // Only shares of posts matter here; the type string is compared to POST's typeStr
            // without regard to case.
            if (shareTypeStr.equalsIgnoreCase(WallpaperShareUtils.EShareType.POST.typeStr())) {
                for (int i = 0; i < mList.getListSize(); i++) {
                    if (mList.getListData(i) != null && mList.getListData(i).getId() == id) {
                        mAdapter.notifyDataItemChanged(i, "payloads_addsharenum");
                        break;
                    }
                }
            }
        } else if (info.getEventName().equalsIgnoreCase("event_update_res_detail")) {
            // 帖子更新了，通知列表刷新
            if (info.getBundle() == null) {
                return;
            }

            Bundle bundle = info.getBundle();

            // This local shadows the field. Events that were started from another list's detail
            // page carry a different id and are ignored. A missing key reads as 0.
            int listId = bundle.getInt("key_list_id");
            if (listId != this.listId) {
                return;
            }

            String commentClassName = bundle.getString("key_comment_type");
            if (commentClassName == null) {
                return;
            }

            CommentList.COMMENT_TYPE type = CommentList.COMMENT_TYPE.valueOf(commentClassName);
            if (type == CommentList.COMMENT_TYPE.POST) {
                // The changed post arrives as a Parcelable, and its id is used to find the row to
                // rebind with the detail payload.
                PostData data = bundle.getParcelable("key_data");
                if (data == null) {
                    return;
                }

                for (int i = 0; i < mList.getListSize(); i++) {
                    if (mList.getListData(i) != null && mList.getListData(i).getId() == data.getId()) {
                        mAdapter.notifyDataItemChanged(i, "payloads_update_res_detail");
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected boolean isCanRefresh() {
        // Pull-to-refresh is off; the list only grows through load-more.
        return false;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected PostListAdapter getAdapter() {
        // The adapter is built over mList, the same list that update searches by index.
        PostListAdapter adapter = new PostListAdapter(mActivity, mList);
        adapter.setFavoratePage(true);

        return adapter;
    }

    @Override
    protected WallpaperddNativeAd getWallpaperddNativeAd() {
        // No native ad object is supplied for this list.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_base_list;
    }

    @Override
    protected UserFavoratePostList getList() {
        // The list comes from the WallpaperListManager singleton, so it is the same object any
        // other caller of getUserFavoratePostList sees.
        return WallpaperListManager.getInstance().getUserFavoratePostList();
    }

    private class CommentClickListener implements PostListAdapter.OnItemCommentClickListener {

        @Override
        public void onCommentClick(View v, int pos, PostData data) {
            // No ViewHolder is passed (null), so super.onItemClick receives null for the holder.
            onItemClick(v, null, pos);
        }
    }

    private class DeleteFavorateListener implements PostListAdapter.OnDeleteFavorateListener {

        @Override
        public void onDeleteFavorate(int pos, PostData data) {
            // Update type 0 with the current list recomputes the clear button's visibility from
            // the list size.
            onListUpdate(mList, 0);
        }
    }

}
