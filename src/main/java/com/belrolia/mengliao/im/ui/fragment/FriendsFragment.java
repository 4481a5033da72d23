/*
 * Shows friends' rooms in a list and opens a live room when one is tapped. newInstance stores the
 * optional list URL in the arguments, initExtraData reads it back, and loadData uses it to choose
 * between the ImApi friends_room request and a POST to that URL that carries the sig. Both paths
 * parse the JSON result array with Gson into the friendsRooms list and hand it to the adapter, and
 * the default path also passes it to FriendRoomPresenter. A matching EventBus string message
 * reloads the default list. A tap runs live_login and forwards its sig and server address in a
 * Bundle.
 */
package com.belrolia.mengliao.im.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.TIMManager;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.AESEncoder;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.commonUtils.NetWorkUtils;
import com.belrolia.mengliao.im.ImApi;
import com.belrolia.mengliao.im.interfaces.FriendsRoomListView;
import com.belrolia.mengliao.im.model.FriendsRoom;
import com.belrolia.mengliao.im.presenters.FriendRoomPresenter;
import com.belrolia.mengliao.im.ui.ChatLiveRoomActivity;
import com.belrolia.mengliao.im.ui.adapter.FriendsRoomAdapter;
import com.belrolia.mengliao.im.ui.widgit.EmptyRecyclerView;
import com.belrolia.mengliao.login.base.BaseFragment;
import com.belrolia.mengliao.meinfo.ui.widget.DividerLine;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists friends' rooms and enters a chosen room after a live login; the list comes either from the
 * default friends endpoint or from a URL passed in as listUrl.
 */
public class FriendsFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores listUrl and initExtraData reads it back.
     */
    private static final String ARG_LIST_URL = "param1";
    private String mListUrl;
    private FriendsRoomAdapter friendsRoomAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    EmptyRecyclerView recyclerView;
    LinearLayout empty_view;
    /**
     * One list instance reused across loads; after each fill it goes to the adapter and, on the
     * default path, to FriendRoomPresenter.
     */
    private ArrayList<FriendsRoom> friendsRooms = new ArrayList<>();

    /**
     * A null or empty listUrl makes loadData use the default friends request.
     */
    public static FriendsFragment newInstance(String listUrl) {
        FriendsFragment fragment = new FriendsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LIST_URL, listUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.fragment_friends;
    }

    @Override
    protected void initExtraData() {
        // Without arguments, mListUrl stays null, which selects the default request in loadData.
        if (getArguments() != null) {
            mListUrl = getArguments().getString(ARG_LIST_URL);
        }
    }

    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so a recreated view keeps receiving
        // refresh events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initVariables() {
        friendsRoomAdapter = new FriendsRoomAdapter(getActivity());
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
    }

    @Override
    protected void initViews() {
        recyclerView = (EmptyRecyclerView) mRootView.findViewById(R.id.recyclerView);
        empty_view = (LinearLayout) mRootView.findViewById(R.id.id_empty_view);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        DividerLine dividerItemDecoration = new DividerLine(1);
        dividerItemDecoration.setSize(2);
        dividerItemDecoration.setColor(0xffdddddd);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setEmptyView(empty_view);
        recyclerView.setAdapter(friendsRoomAdapter);
        friendsRoomAdapter.setmOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final FriendsRoom friendsRoom) {
                // When offline, a tap only shows a toast and no login request is made.
                if (!NetWorkUtils.isNetworkAvailable(mParentActivity)) {
                    Toast.makeText(mParentActivity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                } else {
                    // live_login is given the caller's sig plus the room's topic id, room id and
                    // owner uid; the room opens only from the response.
                    ImApi.getInstance().live_login(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // A response with an "error" key counts as a failure and its
                                // errmsg is shown; a missing errmsg throws JSONException, which is
                                // caught below.
                                if (object.has("error")) {
                                    Toast.makeText(mParentActivity, object.getString("errmsg"), Toast.LENGTH_SHORT).show();
                                } else {
                                    // On success, result.sig and result.server.ip and port must be
                                    // present; if any is missing, a getter throws and no screen
                                    // opens.
                                    JSONObject result = object.getJSONObject("result");
                                    JSONObject server = result.getJSONObject("server");
                                    // The Bundle combines the login result with the tapped room's
                                    // id, topic id, cover and title, and sets role to 2.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("sig", result.getString("sig"));
                                    bundle.putString("ip", server.getString("ip"));
                                    bundle.putInt("port", server.getInt("port"));
                                    bundle.putString("rid", friendsRoom.getRid());
                                    bundle.putString("topic_id", friendsRoom.getTopic().getTopic_id());
                                    bundle.putInt("role", 2);
                                    bundle.putString("cover", friendsRoom.getTopic().getCover());
                                    bundle.putString("title", friendsRoom.getTopic().getTitle());
                                    ChatLiveRoomActivity.actionStart(mParentActivity, bundle);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, GlobalConfig.getSig(mParentActivity), friendsRoom.getTopic().getTopic_id(),
                            friendsRoom.getRid(), friendsRoom.getRoom_owner().getUid());
                }
            }
        });
        // Registers a view callback on the shared FriendRoomPresenter, delivered through mHandler;
        // each update re-sends friendsRooms to the adapter.
        FriendRoomPresenter.getInstance().setFriendsRoomListView(new FriendsRoomListView() {
            @Override
            public void onFriendsRoomListUpdate(List<FriendsRoom> list) {
                friendsRoomAdapter.setFriendsRooms(friendsRooms);
            }
        }, mHandler);
    }

    @Override
    protected void loadData() {
        // With no listUrl the default friends room request is made; otherwise listUrl is taken as a
        // URL whose query part gets encoded.
        if (mListUrl == null || TextUtils.isEmpty(mListUrl)) {
            // Without network nothing is requested, and the list keeps its current contents.
            if (NetWorkUtils.isNetworkAvailable(mParentActivity)) {
                getFriendsRoom();
            }
        } else {
            // Splits on '?'; with no '?' in listUrl, the URL is used as given.
            String[] strings = mListUrl.split("\\u003F");
            // A listUrl of the form base?query becomes base + "?" + the AESEncoder output for
            // query; any text after a second "?" is left out.
            String url = strings.length < 2 ? mListUrl
                    : strings[0] + "?" + AESEncoder.getAESEncodeStrWithClearString(strings[1], "ztag");
            if (NetWorkUtils.isNetworkAvailable(mParentActivity)) {
                // The request goes out only while the TIM login user is non-empty, so nothing
                // loads before an IM login.
                if (!TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
                    // The caller's sig is sent as a form parameter next to the encoded query.
                    OkHttpUtils.post().url(url).addParams("sig", GlobalConfig.getSig(mParentActivity))
                            .build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.has("error")) {
                                    Toast.makeText(mParentActivity, object.getString("errmsg"), Toast.LENGTH_SHORT).show();
                                } else {
                                    JSONArray jsonArray = object.getJSONArray("result");
                                    int len = jsonArray.length();
                                    Gson gson = new Gson();
                                    for (int i = 0; i < len; i++) {
                                        friendsRooms.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), FriendsRoom.class));
                                    }
                                    friendsRoomAdapter.setFriendsRooms(friendsRooms);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Loads the default friends room list, but only when a TIM login user exists; it is called
     * from loadData and from the EventBus refresh.
     */
    private void getFriendsRoom() {
        if (!TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
            ImApi.getInstance().friends_room(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.has("error")) {
                            Toast.makeText(mParentActivity, object.getString("errmsg"), Toast.LENGTH_SHORT).show();
                        } else {
                            JSONArray jsonArray = object.getJSONArray("result");
                            int len = jsonArray.length();
                            Gson gson = new Gson();
                            // The clear comes only after the "result" array was read, so an error
                            // response leaves the previous rooms showing.
                            friendsRooms.clear();
                            for (int i = 0; i < len; i++) {
                                friendsRooms.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), FriendsRoom.class));
                            }
                            friendsRoomAdapter.setFriendsRooms(friendsRooms);
                            // The filled list is also handed to FriendRoomPresenter.
                            FriendRoomPresenter.getInstance().setListFriendsRoom(friendsRooms);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, GlobalConfig.getSig(mParentActivity));
        }
    }

    /**
     * Runs on the main thread; any other String posted on the default EventBus is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(String message) {
        if (message.equals("friends_fragment_refresh")) {
            getFriendsRoom();
        }
    }

    /**
     * Set on FriendsRoomAdapter to report which room was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(FriendsRoom friendsRoom);
    }
}
