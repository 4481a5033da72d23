/*
 * Lists the users on the current account's blacklist, loads them page by page as the list scrolls,
 * and lets a tapped user be taken off it. getData appends each page's users to blackUsers, the
 * list the adapter shows, and records the server's page_count, which bounds later page requests.
 * Removal takes two steps: the server's blacklistdel call must answer result "OK" before
 * FriendshipManagerPresenter.delBlackList runs, and only that second call's success removes the
 * user from blackUsers. Views bound in initVariables are used by initViews.
 */
package com.belrolia.mengliao.meinfo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.tencent.TIMFriendResult;
import com.tencent.TIMValueCallBack;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.base.BaseActivity;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.commonUtils.NetWorkUtils;
import com.belrolia.mengliao.im.ImApi;
import com.belrolia.mengliao.im.interfaces.FriendsListView;
import com.belrolia.mengliao.im.interfaces.OnItemClickListener;
import com.belrolia.mengliao.im.presenters.FriendsListPresenter;
import com.belrolia.mengliao.im.ui.adapter.FriendsAdapter;
import com.belrolia.mengliao.im.ui.widgit.EmptyRecyclerView;
import com.belrolia.mengliao.login.model.User;
import com.belrolia.mengliao.meinfo.dialog.DelBlackUserDialog;
import com.belrolia.mengliao.meinfo.ui.widget.DividerLine;
import com.belrolia.mengliao.timchat.presentation.presenter.FriendshipManagerPresenter;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackListActivity extends BaseActivity {
    private Toolbar toolBar;
    private LinearLayoutManager mLinearLayoutManager;
    private EmptyRecyclerView recyclerView;
    private LinearLayout emptyView;
    private FriendsAdapter friendsAdapter;
    /**
     * getData only appends to this list and never clears it, and the delete flow removes from it;
     * the adapter is handed this same list object.
     */
    private List<User> blackUsers = new ArrayList<>();
    /**
     * Total pages from the latest blacklist response; it is 0 until the first response arrives, so
     * no scroll-triggered page is requested before then.
     */
    private int pageCount;
    private ProgressBar progressBar;

    public static void actionStart(Activity context) {
        Intent intent = new Intent(context, BlackListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_black_list;
    }

    @Override
    protected void initExtraData(Bundle extraData) {

    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (EmptyRecyclerView) findViewById(R.id.recyclerView);
        emptyView = (LinearLayout) findViewById(R.id.id_empty_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        friendsAdapter = new FriendsAdapter(this);
        mLinearLayoutManager = new LinearLayoutManager(this);
        friendsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onHeaderClick(View view) {
            }

            @Override
            public void onItemClick(View view, Object data) {
                // Items come from blackUsers, so each one is a User; the dialog's confirmation
                // starts the two-step removal below.
                final User user = (User) data;
                DelBlackUserDialog dialog = new DelBlackUserDialog(BlackListActivity.this, R.style.HangUpDialog, user);
                dialog.show();
                dialog.setClickListenerInterface(new DelBlackUserDialog.ClickListenerInterface() {
                    @Override
                    public void delBlackUser() {
                        // Connectivity is checked before either network step, so with no network
                        // nothing is sent and the user stays listed.
                        if (!NetWorkUtils.isNetworkAvailable(BlackListActivity.this)){
                            Toast toast=Toast.makeText(BlackListActivity.this,R.string.net_unavailable,Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                            return;
                        }
                        // First step: removes the user on the app server, passing the uid as a
                        // string along with the session signature.
                        ImApi.getInstance().blacklistdel(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {

                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A response with an "error" key shows its errmsg and stops
                                    // here, so the IM-side removal is not attempted.
                                    if (jsonObject.has("error")) {
                                        Toast.makeText(BlackListActivity.this, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        String resultMsg = jsonObject.getString("result");
                                        // Only a result of exactly "OK" continues; any other
                                        // result leaves the user listed and shows no message.
                                        if ("OK".equals(resultMsg)) {
                                            // Second step: removes the same uid from the IM
                                            // blacklist; the local list changes only on success,
                                            // so the user stays shown when this step fails.
                                            FriendshipManagerPresenter.delBlackList(Collections.singletonList("" + user.getUid()), new TIMValueCallBack<List<TIMFriendResult>>() {
                                                @Override
                                                public void onError(int i, String s) {
                                                    Toast toast=Toast.makeText(BlackListActivity.this,R.string.add_friend_del_black_err,Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER,0,0);
                                                    toast.show();

                                                }

                                                @Override
                                                public void onSuccess(List<TIMFriendResult> timFriendResults) {
                                                    Toast toast=Toast.makeText(BlackListActivity.this,R.string.add_friend_del_black_succ,Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER,0,0);
                                                    toast.show();
                                                    // List.remove matches by User.equals; the whole list
                                                    // is then redrawn.
                                                    blackUsers.remove(user);
                                                    friendsAdapter.notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    }
                                } catch (JSONException e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        }, GlobalConfig.getSig(BlackListActivity.this), "" + user.getUid());
                    }
                });
            }

            @Override
            public void onOtherButtonClick(View v, Object data) {

            }
        });
        // Any friends-list update only refreshes the adapter with the blacklist, so this screen
        // keeps showing blocked users.
        FriendsListPresenter.getInstance().setFriendsListView(new FriendsListView() {
            @Override
            public void onFriendsListUpdate(List<User> contactsList) {
                friendsAdapter.setFriendsList(blackUsers);
            }
        }, new Handler());

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setSupportActionBar(toolBar);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        DividerLine dividerLine = new DividerLine(1);
        dividerLine.setSize(2);
        dividerLine.setColor(0xFFDDDDDD);
        recyclerView.addItemDecoration(dividerLine);
        recyclerView.setEmptyView(emptyView);
        // The adapter gets the list object that getData fills, so pages appended later show once
        // setFriendsList is called again.
        friendsAdapter.setFriendsList(blackUsers);
        recyclerView.setAdapter(friendsAdapter);
        // Page 1 comes from doBusiness; this listener asks for pages 2 and up, and only while the
        // page number is within pageCount.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                if (currentPage <= pageCount){
                    // Page size is fixed at 20 here and in doBusiness, and both values go to the
                    // server as strings.
                    getData("20",currentPage+"");
                }
            }
        });
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        getData("20","1");
    }


    /**
     * Calls onLoadMore when the last item scrolls into view, at most once per growth of the item
     * count. loading starts true and is cleared only when the item count rises above
     * previousTotal, so one load must arrive before the next is triggered.
     */
    public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
        private int previousTotal = 0;
        private boolean loading = true;
        int visibleItemCount, totalItemCount, firstVisibleItem;
        private int currentPage = 1;
        private LinearLayoutManager mLinearLayoutManager;

        public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
            this.mLinearLayoutManager = linearLayoutManager;
        }
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLinearLayoutManager.getItemCount();
            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
            if (loading){
                if (totalItemCount > previousTotal){
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // True when the last item is visible: with 20 items, 8 on screen and the first visible
            // at 12, 20 - 8 = 12 <= 12, so page 2 is requested.
            if (!loading && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem )){
                // currentPage grows even when onLoadMore declines the page, and loading then stays
                // true until the item count grows, so once pages run out scrolling sends no
                // further requests.
                currentPage++;
                onLoadMore(currentPage);
                loading = true;
            }
        }
        public abstract void onLoadMore(int currentPage);
    }
    /**
     * Requests one blacklist page for the current user, with the session signature and user id
     * read from GlobalConfig; pageSize and pageNum are decimal strings.
     */
    public void getData(String pageSize,String pageNum) {
        // With no network it shows a toast and returns before any request, so onAfter does not run
        // and the progress bar's visibility is left unchanged.
        if (!NetWorkUtils.isNetworkAvailable(this)){
            Toast toast=Toast.makeText(this,R.string.net_unavailable,Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
            return;
        }
        ImApi.getInstance().blacklist(new StringCallback() {

           @Override
           public void onAfter(int id) {
               super.onAfter(id);
               // onAfter is the callback's final hook, so the progress bar is hidden whether the
               // page loaded or failed.
               progressBar.setVisibility(View.GONE);
           }

           @Override
            public void onError(Call call, Exception e, int id) {

           }

            @Override
            public void onResponse(String s, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("error")) {
                        Toast.makeText(BlackListActivity.this, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonResult= jsonObject.getJSONObject("result");
                        // page_count replaces the stored total on each page, so the latest
                        // response bounds further scrolling.
                        pageCount = jsonResult.getInt("page_count");
                        JSONArray jsonArray = jsonResult.getJSONArray("users");
                        int arraySize = jsonArray.length();
                        Gson gson = new Gson();
                        // Each users element is turned back into a JSON string, parsed by Gson
                        // into a User and appended after earlier pages.
                        for (int i = 0; i < arraySize; i++) {
                            User user = gson.fromJson(jsonArray.getJSONObject(i).toString(), User.class);
                            blackUsers.add(user);
                        }
                        // Sets the same list again so the adapter redraws with the appended users.
                        friendsAdapter.setFriendsList(blackUsers);

                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }, GlobalConfig.getSig(this), GlobalConfig.getUserID(this), pageSize,pageNum);
    }
    public void close(){
        // Returning early when already finishing means repeated taps call finish only once.
        if (this.isFinishing()) {
            return;
        }
        this.finish();
    }
}
