/*
 * Shows a refreshable, pageable list of one user's fans, built from a UserAttentionList that
 * WallpaperListManager returns for the user id and token stored in the fragment arguments. Tapping
 * a row opens that user's detail screen. Tapping a row's follow button follows or unfollows that
 * user through the data manager: the row is changed before the request is sent and corrected when
 * the response arrives. Each success also updates the logged-in user's own attention list.
 * Attention add and delete events from the event manager redraw every row; the fragment registers
 * for them in onPause and unregisters in onResume and onDestroyView.
 */
package com.soldaren.wallpaper.user;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.adapter.SimpleLoadMoreView;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.UserAttentionAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.UserAttentionList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddNativeAd;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;

public class UserFansFragment extends WallpaperBaseListFragment<UserAttentionList,
        UserAttentionAdapter> implements Observer {
    /**
     * Argument keys shared by newInstance, which writes them, and getList, which reads them back.
     */
    private static final String KEY_USER_ID_NAME = "key_user_id";
    private static final String KEY_USER_TOKEN_NAME = "key_user_utoken";
    /**
     * Set when the activity is created and cleared after the first successful load that is not
     * outdated, so at most one extra refresh follows creation.
     */
    private boolean refreshOnStart = false;
    private int userId;
    private String userToken;

    /**
     * Fragments must be made here or given equivalent arguments; without arguments getList returns
     * null and no list is loaded.
     */
    public static UserFansFragment newInstance(int id, String utoken) {
        Bundle args = new Bundle();
        args.putInt(KEY_USER_ID_NAME, id);
        args.putString(KEY_USER_TOKEN_NAME, utoken);
        UserFansFragment fragment = new UserFansFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_user_fans;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    /**
     * No native ad is supplied for this list.
     */
    @Override
    protected WallpaperddNativeAd getWallpaperddNativeAd() {
        return null;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Called after super.initViews(), which the rest of this method relies on for mAdapter.
        mAdapter.setOnAttentionClickListener(new AttentionClickListener());
        // The load-more footer uses the common no-end layout.
        setLoadMoreView(new SimpleLoadMoreView() {
            @Override
            public int getLayoutId() {
                return R.layout.common_no_end_load_more_view;
            }
        });
    }

    @Override
    protected void onActivityCreatedRetrieveData() {
        // The flag is set before refreshing so the first onSuccessRetrieveData can see it.
        refreshOnStart =true;
        startRefreshing();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment is unsubscribed from both events when its view is destroyed, so no event
        // reaches a fragment without a view.
        EventManager.getInstance().unregisterEvent("event_user_attention_add", this);
        EventManager.getInstance().unregisterEvent("event_user_attention_delete", this);
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder vh, int position) {
        super.onItemClick(view, vh, position);
        // A null entry for the position ends the click without opening anything.
        UserAttentionData data = mList.getListData(position);
        if (data == null) {
            return;
        }
        // Copies the fan entry into a UserData for the detail screen; the picture URL fills both
        // pic and picurl.
        UserData userData = new UserData();
        userData.setSuid(data.getSuid());
        userData.setName(data.getUname());
        userData.setPic(data.getPicurl());
        userData.setPicurl(data.getPicurl());
        UserDetailActivity.start(mActivity, userData);
    }

    @Override
    protected void onLoadMoreFailedClick() {
        // Retrying a failed page only works once a list exists; if getList returned null for
        // missing arguments, the tap does nothing.
        if(mList==null){
            return;
        }

        mList.retrieveData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fragment stays subscribed from here until the next onResume, so attention events are
        // received only while it is not in the foreground.
        EventManager.getInstance().registerEvent("event_user_attention_add", this);
        EventManager.getInstance().registerEvent("event_user_attention_delete", this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventManager.getInstance().unregisterEvent("event_user_attention_add", this);
        EventManager.getInstance().unregisterEvent("event_user_attention_delete", this);
    }

    @Override
    protected void onSuccessRetrieveData(boolean outdated) {
        super.onSuccessRetrieveData(outdated);
        // Outdated results skip the extra refresh and leave refreshOnStart unchanged for a later
        // result.
        if(outdated){
            return;
        }
        // If the first fresh load after creation came from the network, one more refresh is
        // started; clearing the flag afterwards stops later loads from doing this again.
        if(refreshOnStart&&mList.isFromNet()){
            startRefreshing();
        }
        refreshOnStart=false;
    }

    @Override
    public void update(Observable o, EventInfo eventInfo) {
        // Event names are compared without regard to case; all other events are ignored.
        if ("event_user_attention_add".equalsIgnoreCase(eventInfo.getEventName()) || "event_user_attention_delete".equalsIgnoreCase(eventInfo.getEventName())) {
            if (mAdapter == null || mList == null) {
                return;
            }
            if (eventInfo.getBundle() == null) {
                return;
            }
            // The position only serves as a range check: with 20 rows, 5 passes while -1 or 20
            // drops the event. A missing key reads as 0 from the Bundle, which passes whenever the
            // list is non-empty.
            int startPosition = eventInfo.getBundle().getInt("key_position");
            if (startPosition < 0 || startPosition >= mList.getListSize()) {
                return;
            }
            // Every row from 0 to the list size is rebound with the attention payload, not only
            // the reported position.
            mAdapter.notifyItemRangeChanged(0, mList.getListSize(), "payloads_notify_attention_view");
        }
    }

    @Override
    protected UserAttentionAdapter getAdapter() {
        return new UserAttentionAdapter(mActivity, mList);
    }

    @Override
    protected UserAttentionList getList() {
        // Without arguments no list is created, and other code here checks mList for null.
        if (getArguments() == null) {
            return null;
        }
        // The id and token are kept in fields as well as being passed to the list manager.
        userId = getArguments().getInt(KEY_USER_ID_NAME);
        userToken = getArguments().getString(KEY_USER_TOKEN_NAME);
        // list type 2: the user's fans
        return WallpaperListManager.getInstance().getUserAttentionList(UserAttentionList.TYPE_USER_FANS, userId, userToken);
    }

    /**
     * Handles follow button taps, using each entry's temp value to mark a request in progress.
     */
    private class AttentionClickListener implements UserAttentionAdapter.OnAttentionClickListener {

        @Override
        public void onAttentionClick(final TextView atv, final ProgressBar progressBar, final int position, final UserAttentionData userAttentionData) {
            // Quick repeat taps and missing row views are ignored.
            if (CommonUtils.isFastClick() || atv == null || progressBar == null) {
                return;
            }

            String temp = userAttentionData.getTemp();
            // While either in-progress temp value is set, further taps on that row are ignored
            // until the callback resets temp.
            if (temp.equalsIgnoreCase("attention_status_loading_add") || temp.equalsIgnoreCase("attention_status_loading_delete")) {
                return;
            }

            // Unfollowing asks for confirmation in a dialog first; following starts the request at
            // once.
            if (userAttentionData.isIs_followee()) {
                new DDAlertDialog.Builder(mActivity).setCancelable(true).setCanceledOnTouchOutside(true)
                        .setMessage("您确定要取消关注吗？")
                        .setLeftButton("确定", new DDAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DDAlertDialog dialog) {
                                // The row is marked in progress and shown as not followed before
                                // the request is sent.
                                userAttentionData.setTemp("attention_status_loading_add");
                                userAttentionData.setIs_followee(false);

                                if(mAdapter!=null){
                                    mAdapter.notifyItemChanged(position, "payloads_notify_attention_view");
                                }

                                // The request runs asynchronously; both callbacks change the same
                                // entry object and redraw the row at the captured position.
                                AppDepend.Ins.provideDataManager().deleteUserAttention(userAttentionData.getSuid()).enqueue(new HttpCallback<Void>() {
                                    @Override
                                    public void onSuccess(ApiResponse<Void> response) {
                                        userAttentionData.setTemp("attention_status_loading_none");

                                        // On success the user is also removed from the logged-in
                                        // user's own attention list, found by that user's suid and
                                        // token.
                                        UserData muser = WallpaperLoginUtils.getInstance().getUserData();
                                        userAttentionData.setIs_followee(false);
                                        // list type 1: users the logged-in user follows
                                        WallpaperListManager.getInstance().getUserAttentionList(UserAttentionList.TYPE_USER_ATTENTION, muser.getSuid(), muser.getUtoken()).deleteData(userAttentionData.getSuid());
                                        if(mAdapter!=null){
                                            mAdapter.notifyItemChanged(position, "payloads_notify_attention_view");
                                        }

                                        ToastUtil.showShort("已取消关注");

                                    }

                                    @Override
                                    public void onFail(String message, int code) {

                                        // On failure the row goes back to followed and in-progress
                                        // is cleared, undoing the change made before the request.
                                        userAttentionData.setTemp("attention_status_loading_none");
                                        userAttentionData.setIs_followee(true);
                                        if(mAdapter!=null){
                                            mAdapter.notifyItemChanged(position, "payloads_notify_attention_view");
                                        }

                                        // The server message is shown when there is one, otherwise
                                        // a fixed fallback text.
                                        if(StringUtils.isEmpty(message)){
                                            ToastUtil.showShort("取消关注失败");
                                        }
                                        else{
                                            ToastUtil.showShort(message);
                                        }
                                    }
                                });

                                // The dialog closes as soon as the request is queued, without
                                // waiting for the response.
                                dialog.dismiss();
                            }
                        })
                        .setRightButton("取消", null)
                        .show();
            } else {

                // Only the in-progress marker is set here; the followed flag stays false until the
                // response arrives.
                userAttentionData.setTemp("attention_status_loading_delete");
                if(mAdapter!=null){
                    mAdapter.notifyItemChanged(position, "payloads_notify_attention_view");
                }

                AppDepend.Ins.provideDataManager().addUserAttention(userAttentionData.getSuid()).enqueue(new HttpCallback<UserAttentionData>() {
                    @Override
                    public void onSuccess(ApiResponse<UserAttentionData> response) {
                        userAttentionData.setTemp("attention_status_loading_none");

                        userAttentionData.setIs_followee(true);
                        UserData muser = WallpaperLoginUtils.getInstance().getUserData();
                        // The returned entry is marked followed before it is added to the
                        // logged-in user's attention list, so that list shows the correct state.
                        response.getData().setIs_followee(true);
                        WallpaperListManager.getInstance().getUserAttentionList(UserAttentionList.TYPE_USER_ATTENTION, muser.getSuid(), muser.getUtoken()).addData(response.getData());
                        if(mAdapter!=null){
                            mAdapter.notifyItemChanged(position, "payloads_notify_attention_view");
                        }
                        ToastUtil.showShort("已关注");
                    }

                    @Override
                    public void onFail(String message, int code) {
                        // In-progress is cleared for every failure code.
                        userAttentionData.setTemp("attention_status_loading_none");
                        // -4: already following this user
                        if (code == -4) {
                            // Code -4 leaves the row shown as followed; any other code leaves it
                            // not followed.
                            userAttentionData.setIs_followee(true);
                            if(mAdapter!=null){
                                mAdapter.notifyItemChanged(position, "payloads_notify_attention_view");
                            }
                        }
                        // The row is redrawn on every failure so the cleared in-progress state is
                        // shown.
                        if(mAdapter!=null){
                            mAdapter.notifyItemChanged(position, "payloads_notify_attention_view");
                        }

                        // Same message rule as the unfollow failure: server text if present, else
                        // a fallback.
                        if(StringUtils.isEmpty(message)){
                            ToastUtil.showShort("关注失败");
                        }
                        else{
                            ToastUtil.showShort(message);
                        }
                    }
                });
            }
        }
    }
}
