/*
 * Shows pending new-friend requests and lets the user follow each one from its row. doBusiness
 * fetches the list once, appends every returned user to requestList, gives it to
 * NewFriendsAdapter, then shows either the list or an empty message. Tapping a row's add button
 * sends a follow request, and on success that button is disabled and relabelled, the user is saved
 * locally and the friend list presenter updates. Opening the screen clears the shared unread flag
 * in ImConstants.
 */
package com.belrolia.mengliao.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.base.BaseActivity;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.commonUtils.NetWorkUtils;
import com.belrolia.mengliao.im.ImApi;
import com.belrolia.mengliao.im.constants.ImConstants;
import com.belrolia.mengliao.im.interfaces.OnItemClickListener;
import com.belrolia.mengliao.im.presenters.FriendsListPresenter;
import com.belrolia.mengliao.im.ui.adapter.NewFriendsAdapter;
import com.belrolia.mengliao.login.model.User;
import com.belrolia.mengliao.login.model.UserManager;
import com.belrolia.mengliao.login.ui.widgit.LoadingDialog;
import com.belrolia.mengliao.meinfo.ui.widget.DividerLine;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendActivity extends BaseActivity {
    private ProgressBar progressBar;
    private Toolbar toolBar;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private NewFriendsAdapter newFriendsAdapter;
    /**
     * Filled only by loadRequestlist and never cleared, so each load adds to the entries already
     * there.
     */
    ArrayList<User> requestList  = new ArrayList<>();
    /**
     * Replaced by a new dialog in each follow request's onBefore.
     */
    private LoadingDialog dialog;
    private TextView empty;

    public static void actionStart(Activity activity) {
        Intent intent = new Intent(activity, NewFriendActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_new_friend;
    }

    @Override
    protected void initExtraData(Bundle savedInstanceState) {
        // Clears the global unread marker as soon as the screen opens, before any list is fetched.
        ImConstants.unRead = false;
    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        empty = (TextView) findViewById(R.id.empty);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        newFriendsAdapter = new NewFriendsAdapter(this);
        findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                close();
            }
        });
        // Only onItemClick does anything here; the other two callbacks are empty.
        newFriendsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View mView, Object mO) {
                // Without a network, a centred toast is shown and no request is sent.
                if (!NetWorkUtils.isNetworkAvailable(NewFriendActivity.this)){
                    Toast mToast = Toast.makeText(NewFriendActivity.this, R.string.net_unavailable, Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                    return;
                }
                // The adapter passes the row's User and the tapped add view, which is cast to a
                // TextView so its label can change.
                final User user = (User) mO;
                final TextView tvAdd = (TextView) mView;
                ImApi.getInstance().followNew(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        dialog = new LoadingDialog(NewFriendActivity.this);
                        dialog.setCancelable(false);
                        dialog.show();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Only a parsed reply with an error key stops here; if parsing fails, the
                        // exception is logged and the row is still marked as added below.
                        try {
                            if (new JSONObject(response).has("error")) {
                                return;
                            }
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        // The button loses its background, is disabled and reads 已添加 in grey, so
                        // the same user cannot be followed twice from this row.
                        tvAdd.setBackground(null);
                        tvAdd.setEnabled(false);
                        tvAdd.setTextColor(Color.parseColor("#998B9E"));
                        tvAdd.setText("已添加");
                        // The followed user is stored locally, and the shared presenter is then
                        // told to update its user list.
                        UserManager.getInstance().insertOrReplaceUser(user);
                        FriendsListPresenter.getInstance().updateUserList();
                    }
                },GlobalConfig.getSig(NewFriendActivity.this),String.valueOf(user.getUid()));

            }

            @Override
            public void onOtherButtonClick(View mView, Object mO) {

            }

            @Override
            public void onHeaderClick(View headerView) {

            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setSupportActionBar(toolBar);
        mLinearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        // Rows are separated by a thin light grey divider.
        DividerLine dLine = new DividerLine(1);
        dLine.setSize(2);
        dLine.setColor(0xffdddddd);
        recyclerView.addItemDecoration(dLine);
        recyclerView.setAdapter(newFriendsAdapter);

    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        loadRequestlist();
    }


    /**
     * Without a network, only a toast is shown and the progress bar stays as it was; otherwise the
     * list is requested with the saved sig.
     */
    private void loadRequestlist() {
        if (!NetWorkUtils.isNetworkAvailable(NewFriendActivity.this)) {
            Toast mToast = Toast.makeText(NewFriendActivity.this, R.string.net_unavailable, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        }else {
            ImApi.getInstance().requestlist(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Toast.makeText(NewFriendActivity.this, "error!", Toast.LENGTH_SHORT).show();
                }


                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onResponse(String response, int id)  {

                    try {
                        JSONObject  jsonObject = new JSONObject(response);
                        // A reply with an error key changes neither the list nor which view is
                        // shown.
                        if (!jsonObject.has("error")){

                            JSONObject result = jsonObject.getJSONObject("result");
                            JSONArray newUsers  = result.getJSONArray("users");
                            int len = newUsers.length();
                            Gson gson = new Gson();
                            // Each entry of result.users is turned back into a string and mapped
                            // onto User by Gson, so three entries give three rows.
                            for(int i =0;i<len;i++){
                                User user = gson.fromJson(newUsers.getJSONObject(i).toString(), User.class);
                                requestList.add(user);
                            }
                            newFriendsAdapter.setNewFriendsList(requestList);
                            // An empty users array shows the empty text instead of the list, and a
                            // JSON failure does the same below.
                            if (requestList.size() != 0){
                                recyclerView.setVisibility(View.VISIBLE);
                                empty.setVisibility(View.GONE);
                            }else{
                                recyclerView.setVisibility(View.GONE);
                                empty.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                        recyclerView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                    }
                }
            },GlobalConfig.getSig(NewFriendActivity.this));
        }
    }
    /**
     * Back button handler, where the isFinishing check keeps the screen from being finished twice.
     */
    public void close() {
        if (!isFinishing()) {
            finish();
        }
    }


}
