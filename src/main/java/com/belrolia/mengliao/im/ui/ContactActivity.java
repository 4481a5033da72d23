package com.belrolia.mengliao.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.TIMConversationType;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.base.BaseActivity;
import com.belrolia.mengliao.im.constants.ImConstants;
import com.belrolia.mengliao.im.interfaces.FriendsListView;
import com.belrolia.mengliao.im.interfaces.OnItemClickListener;
import com.belrolia.mengliao.im.presenters.FriendsListPresenter;
import com.belrolia.mengliao.im.ui.adapter.FriendsAdapter;
import com.belrolia.mengliao.im.ui.fragment.SearchFragment;
import com.belrolia.mengliao.login.model.User;
import com.belrolia.mengliao.login.model.UserManager;
import com.belrolia.mengliao.meinfo.ui.widget.DividerLine;
import com.belrolia.mengliao.mina.push.ClientReceivedMessage;
import com.belrolia.mengliao.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactActivity extends BaseActivity implements SearchFragment.SearchCancleCallBack {
    private Toolbar toolBar;
    private RecyclerView recyclerView;
    private FriendsAdapter friendsAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private LinearLayout searchLayout;
    private FrameLayout searchFrameLayout;
    private FragmentManager mFragmentManager;
    private SearchFragment searchFragment;
    private TextView searchHint;

    private List<User> friends = new ArrayList<>();

    public static void actionStart(Activity activity) {
        Intent intent = new Intent(activity, ContactActivity.class);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_contact;
    }

    /**
     * Redraws the list on return, so the unread state changed elsewhere in ImConstants is shown
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (friendsAdapter!=null)
        friendsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initExtraData(Bundle savedInstanceState) {

    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        searchFrameLayout=(FrameLayout)findViewById(R.id.search_fragment);
        searchHint = (TextView) findViewById(R.id.search_hint);
        mFragmentManager = getSupportFragmentManager();

        findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                FragmentTransaction transaction = mFragmentManager.beginTransaction();

                // The search fragment is created and added once; later opens only show it again.
                if (searchFragment != null) {
                    transaction.show(searchFragment);


                } else {

                    searchFragment = SearchFragment.newInstance();
                    searchFragment.setSearchCancleCallBack(ContactActivity.this);
                    transaction.add(R.id.search_fragment, searchFragment);

                }
                transaction.commit();

                // Search and the friend list swap visibility: while searching, the search bar and
                // list are hidden.
                searchFrameLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
        });

        friendsAdapter = new FriendsAdapter(this);
        mLinearLayoutManager = new LinearLayoutManager(this);

        friendsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                User user = (User) data;

                Intent intent = new Intent(ContactActivity.this, ChatActivity.class);
                // Opens a one-to-one chat keyed by the friend's uid as text.
                intent.putExtra("identify", user.getUid().toString());
                intent.putExtra("type", TIMConversationType.C2C);
                startActivity(intent);

            }

            @Override
            public void onHeaderClick(View view) {
                if (view.getId() == R.id.add_fiend) {
                    AddFriendsActivity.actionStart(ContactActivity.this);
                } else if (view.getId() == R.id.apply_friend) {

                    NewFriendActivity.actionStart(ContactActivity.this);

                }
            }


            @Override
            public void onOtherButtonClick(View view, Object data) {

            }
        });

        // The presenter is a shared singleton, so each new ContactActivity replaces the view it
        // pushes updates to; updates go through mHandler.
        FriendsListPresenter.getInstance().setFriendsListView(new FriendsListView() {
            @Override
            public void onFriendsListUpdate(List<User> users) {

                friendsAdapter.setFriendsList(users);

            }


        }, mHandler);


    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setSupportActionBar(toolBar);
        searchHint.setText(R.string.melnodex_search_text);

        recyclerView.setLayoutManager(mLinearLayoutManager);
        DividerLine divider = new DividerLine(1);
        divider.setSize(2);
        divider.setColor(0xffdddddd);
        recyclerView.addItemDecoration(divider);

        // The adapter holds the same list that doBusiness fills afterwards, and that list is
        // passed on to the presenter.
        friendsAdapter.setFriendsList(friends);
        View headerView = LayoutInflater.from(this).inflate(R.layout.item_friend_header, recyclerView, false);
        friendsAdapter.setHeaderView(headerView);

        recyclerView.setAdapter(friendsAdapter);


    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {

        // Loads the locally stored users; it appends without clearing, so the list assumes this
        // runs once per instance.
        friends.addAll(UserManager.getInstance().loadAllUsers());
        FriendsListPresenter.getInstance().setUserList(friends);

    }

    @Override
    public void cancle() {
        // This transaction removes the fragment but is never committed, so the fragment stays
        // attached; only the visibility changes below take effect.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();


        if (searchFragment != null) {
            transaction.remove(searchFragment);

        }

        searchFrameLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void add_friend(ClientReceivedMessage message) {
        if (message.getType().equals("add_friend")){
            // A new friend request clears the unread flag and redraws the list, which includes the
            // header.
            ImConstants.unRead = false;
            friendsAdapter.notifyDataSetChanged();

        }
    }

    public void close() {
        if (!isFinishing()) {

            // Back first lets the search fragment close itself; the activity finishes only when
            // there is no search fragment or its close() returns false.
            if (searchFragment == null) {
                finish();
            } else if (!searchFragment.close()) {

                finish();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
