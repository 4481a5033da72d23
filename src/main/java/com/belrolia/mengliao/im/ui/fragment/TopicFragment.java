/*
 * Shows live topic rooms in a two-column grid, with an optional image banner above it, and loads
 * both from the server through ImApi callbacks. loadData fetches the room list and the banner
 * once, if the network is up. A pull to refresh waits two seconds, clears the list, fetches the
 * rooms again and posts a refresh string on EventBus. The shared topicBeans list is filled by
 * getDataFromNet and handed to TopicAdapter and to the TopicPresenter singleton, and the
 * presenter's update callback redraws the adapter from that same list. Tapping a room, or a
 * LiveRoom banner item, calls live_login and opens ChatLiveRoomActivity with the returned server
 * address, signature and room details.
 */
package com.belrolia.mengliao.im.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SparseItemRemoveAnimator;
import com.squareup.picasso.Picasso;
import com.tencent.TIMManager;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.AESEncoder;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.commonUtils.NetWorkUtils;
import com.belrolia.mengliao.entities.TopicBean;
import com.belrolia.mengliao.im.ImApi;
import com.belrolia.mengliao.im.interfaces.TopicsListView;
import com.belrolia.mengliao.im.model.Adv;
import com.belrolia.mengliao.im.model.FriendsRoom;
import com.belrolia.mengliao.im.presenters.TopicPresenter;
import com.belrolia.mengliao.im.ui.ChatLiveRoomActivity;
import com.belrolia.mengliao.im.ui.HomeActivity;
import com.belrolia.mengliao.im.ui.adapter.TopicAdapter;
import com.belrolia.mengliao.im.ui.widgit.CustomGridLayoutManager;
import com.belrolia.mengliao.im.ui.widgit.PaddingItemDecoration;
import com.belrolia.mengliao.im.ui.widgit.banner.BGABanner;
import com.belrolia.mengliao.login.base.BaseFragment;
import com.belrolia.mengliao.meinfo.ui.WebViewActivity;
import com.belrolia.mengliao.meinfo.ui.ZhuChangActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the swipe-refresh listener for the list, and also as the banner's image adapter and
 * click delegate, so banner callbacks land in fillBannerItem and onBannerItemClick below.
 */
public class TopicFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BGABanner.Adapter<ImageView, String>, BGABanner.Delegate< ImageView,String> {
    SuperRecyclerView recyclerView;
    private TopicAdapter topicAdapter;
    /**
     * The same list instance is passed to the adapter and to TopicPresenter; refresh clears it and
     * each room-list response appends to it.
     */
    private ArrayList<TopicBean> topicBeans = new ArrayList<>();
    private CustomGridLayoutManager gridLayoutManager;
    private SparseItemRemoveAnimator mSparseAnimator;
    /**
     * advs, bannerImgs and bannerTips are parallel lists filled in one loop, so banner position n
     * refers to advs[n]; each banner response appends to them, and nothing here clears them.
     */
    public List<Adv> advs = new ArrayList<>();
    public List<String> bannerImgs = new ArrayList<>();
    public List<String> bannerTips = new ArrayList<>();

    /**
     * Lets the adapter report a tapped room together with its item view, so the handler can
     * disable that view while a login request is in flight.
     */
    public interface OnItemClickListener {
        void onItemClick(TopicBean topicBean, View itemView);
    }

    @Override
    public void onRefresh() {
        // mHandler comes from BaseFragment; the actual reload runs two seconds after the pull
        // gesture, not at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        },2000);
    }

    public void refresh() {
        // With no network the old list is kept and only a centered toast is shown.
        if (!NetWorkUtils.isNetworkAvailable(mParentActivity)) {
            Toast toast = android.widget.Toast.makeText(mParentActivity, R.string.net_unavailable, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }else {
            // Clearing before the request means topicBeans stays empty if the request then fails,
            // because onError in getDataFromNet does nothing.
            topicBeans.clear();
            getDataFromNet();
            // Other screens subscribed on the default EventBus receive this plain string as their
            // cue to refresh alongside this list.
            EventBus.getDefault().post("friends_fragment_refresh");
        }
    }

    private BGABanner mBanner;

    /**
     * Expects a response shaped like {"items":[{"items":[...]}]} and reads only the first outer
     * entry; each inner entry gives one Adv plus its image and title strings. A response with an
     * "error" key shows its errmsg in a toast, and network failures are ignored.
     */
    public void getBannerFromNet() {
        ImApi.getInstance().getBanner(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
            }

            @Override
            public void onResponse(String response, int i) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("error")) {
                        Toast toast = android.widget.Toast.makeText(mParentActivity, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("items");
                        // An empty outer array adds no header at all, so the grid starts directly
                        // with rooms.
                        if (jsonArray.length() != 0) {
                            JSONArray result = jsonArray.getJSONObject(0).getJSONArray("items");
                            int length = result.length();
                            Gson gson = new Gson();
                            for (int h = 0; h < length; h++) {
                                advs.add(gson.fromJson(result.getJSONObject(h).toString(), Adv.class));
                                bannerImgs.add(result.getJSONObject(h).getString("image"));
                                bannerTips.add(result.getJSONObject(h).getString("title"));
                            }
                            // The header is inflated against recyclerView for its layout params
                            // but not attached, since the adapter places it as the header row
                            // itself.
                            View headerView = LayoutInflater.from(mParentActivity).inflate(R.layout.topic_header, recyclerView, false);
                            mBanner = (BGABanner) headerView.findViewById(R.id.banner);
                            mBanner.setAdapter(TopicFragment.this);
                            mBanner.setDelegate(TopicFragment.this);
                            topicAdapter.setHeaderView(headerView);
                            if (mBanner != null) {
                                // setData pairs each image URL with the tip at the same index;
                                // fillBannerItem then loads the image for each page.
                                mBanner.setData(bannerImgs, bannerTips);
                            }
                        }

                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Reads the "result" array and appends one TopicBean per entry to topicBeans, without clearing
     * first (refresh clears it beforehand; loadData does not), then pushes the whole list to the
     * adapter and to TopicPresenter.
     */
    public void getDataFromNet() {
        ImApi.getInstance().getRoomList(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
            }

            @Override
            public void onResponse(String response, int i) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("error")) {
                        Toast toast = android.widget.Toast.makeText(mParentActivity, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        JSONArray result = jsonObject.getJSONArray("result");
                        int length = result.length();
                        Gson gson = new Gson();
                        for (int index = 0; index < length; index++) {
                            topicBeans.add(gson.fromJson(result.getJSONObject(index).toString(), TopicBean.class));
                        }
                        topicAdapter.setTopicBeans(topicBeans);
                        TopicPresenter.getInstance().setListTopics(topicBeans);
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    public static TopicFragment newInstance() {
        TopicFragment fragment = new TopicFragment();
        return fragment;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.fragment_topic;
    }

    @Override
    protected void initExtraData() {

    }

    @Override
    protected void initVariables() {
        topicAdapter = new TopicAdapter(mParentActivity);
        // Two columns per row; PaddingItemDecoration in initViews spaces the cells.
        gridLayoutManager = new CustomGridLayoutManager(mParentActivity, 2);
        topicAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(TopicBean topicBean, View itemView) {
                // Disabling the view blocks repeated taps while a check or request is pending;
                // every path re-enables it: no network, not logged in, request error, and after
                // any response, including a JSON parse failure, since the catch falls through to
                // setEnabled(true).
                itemView.setEnabled(false);
                if (!NetWorkUtils.isNetworkAvailable(mParentActivity)) {
                    Toast.makeText(mParentActivity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                    itemView.setEnabled(true);
                } else if (TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
                    mParentActivity.startActivityForResult(new Intent("soldaren.wallpaper.UserLoginActivity"), HomeActivity.MELNODEX_LOGIN_REQUESTCODE);
                    itemView.setEnabled(true);
                } else {
                    // live_login is sent the stored sig, the topic id, the room id and the room
                    // owner's uid; the response carries a new sig and the server ip and port.
                    ImApi.getInstance().live_login(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            itemView.setEnabled(true);
                        }

                        @Override
                        public void onResponse(String response, int i) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.has("error")) {
                                    Toast toast = android.widget.Toast.makeText(mParentActivity, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT);
                                    toast.show();
                                } else {
                                    JSONObject result = jsonObject.getJSONObject("result");
                                    JSONObject server = result.getJSONObject("server");
                                    Bundle bundle = new Bundle();
                                    // ChatLiveRoomActivity reads these keys from the bundle; role
                                    // is always 2 on this path, with cover and title taken from
                                    // the tapped room's topic.
                                    bundle.putString("sig", result.getString("sig"));
                                    bundle.putString("ip", server.getString("ip"));
                                    bundle.putInt("port", server.getInt("port"));
                                    bundle.putString("rid", topicBean.getRid());
                                    bundle.putString("topic_id", topicBean.getTopic().getTopic_id());
                                    bundle.putInt("role", 2);
                                    bundle.putString("cover", topicBean.getTopic().getCover());
                                    bundle.putString("title", topicBean.getTopic().getTitle());
                                    ChatLiveRoomActivity.actionStart(mParentActivity, bundle);
                                }
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                            itemView.setEnabled(true);
                        }
                    }, GlobalConfig.getSig(mParentActivity), topicBean.getTopic().getTopic_id(), topicBean.getRid(), topicBean.getRoom_owner().getUid());
                }
            }
        });
        // The presenter is given this callback and mHandler; the callback redraws from this
        // fragment's own topicBeans rather than the list it is handed.
        TopicPresenter.getInstance().setTopicsListView(new TopicsListView() {
            @Override
            public void onTopicsListUpdate(List<TopicBean> topicBean) {
                topicAdapter.setTopicBeans(topicBeans);
            }
        }, mHandler);
    }

    @Override
    protected void initViews() {
        // SuperRecyclerView wraps a RecyclerView; the item animator has to be set on the inner
        // view returned by getRecyclerView.
        recyclerView = (SuperRecyclerView) mRootView.findViewById(R.id.rv_content);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new PaddingItemDecoration());
        // initViews uses the adapter and grid manager built in initVariables, so it relies on that
        // method having run first.
        topicAdapter.setTopicBeans(topicBeans);
        recyclerView.setAdapter(topicAdapter);
        mSparseAnimator = new SparseItemRemoveAnimator();
        recyclerView.getRecyclerView().setItemAnimator(mSparseAnimator);
        // Pulling down calls onRefresh on this fragment; the four colours are cycled by the
        // refresh spinner.
        recyclerView.setRefreshListener(this);
        recyclerView.setRefreshingColorResources(R.color.gradual_change_2, R.color.gradual_change_1, R.color.gradual_change_0, R.color.gradual_change_2);
    }

    @Override
    protected void loadData() {
        // Without a network nothing is loaded and, unlike refresh, no toast is shown.
        if (NetWorkUtils.isNetworkAvailable(mParentActivity)) {
            getDataFromNet();
            getBannerFromNet();
        }
    }

    @Override
    public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
        // Tagging requests with this fragment lets Picasso group all of this banner's image loads
        // under one tag.
        Picasso.with(mParentActivity)
                .load(model)
                .tag(this).into(itemView);
    }

    @Override
    public void onBannerItemClick(BGABanner banner, ImageView itemView, String model, int position) {
        // Dispatches on the ad's data_type: WebView and Player both open the URL in
        // WebViewActivity, UserList opens ZhuChangActivity, LiveRoom joins a room, and any other
        // type does nothing. Each comparison calls equals on getData_type, so it expects a
        // non-null type.
        if (advs.get(position).getData_type().equals("WebView")) {
            WebViewActivity.actionStart(mParentActivity, advs.get(position).getUrl());
        } else if (advs.get(position).getData_type().equals("Player")) {
            WebViewActivity.actionStart(mParentActivity, advs.get(position).getUrl());
        } else if (advs.get(position).getData_type().equals("UserList")) {
            ZhuChangActivity.actionStart(mParentActivity, advs.get(position).getUrl());
        } else if (advs.get(position).getData_type().equals("LiveRoom")) {
            if (advs.get(position).getUrl() == null || TextUtils.isEmpty(advs.get(position).getUrl())) {
                return;
            }
            String[] split = advs.get(position).getUrl().split("\\u003F");
            String url = split[0] + "?" + AESEncoder.getAESEncodeStrWithClearString(split[1], "ztag");
            // The encoded URL is posted with the user's sig; its "result" object is read as a
            // FriendsRoom, which then goes through the same live_login flow as a grid tap.
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("sig", GlobalConfig.getSig(mParentActivity))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                        }

                        @Override
                        public void onResponse(String response, int i) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.has("error")) {
                                    Toast toast = android.widget.Toast.makeText(mParentActivity, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT);
                                    toast.show();
                                } else {
                                    JSONObject result = jsonObject.getJSONObject("result");
                                    // Declared final because the nested live_login callback below
                                    // reads its rid, topic and owner.
                                    final FriendsRoom friendsRoom = new Gson().fromJson(result.toString(), FriendsRoom.class);
                                    ImApi.getInstance().live_login(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int i) {
                                        }

                                        @Override
                                        public void onResponse(String response, int i) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                if (jsonObject.has("error")) {
                                                    Toast toast = android.widget.Toast.makeText(mParentActivity, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT);
                                                    toast.show();
                                                } else {
                                                    JSONObject result = jsonObject.getJSONObject("result");
                                                    JSONObject server = result.getJSONObject("server");
                                                    Bundle bundle = new Bundle();
                                                    // Builds the same bundle as a grid tap, with role 2,
                                                    // but takes rid, topic id, cover and title from the
                                                    // FriendsRoom instead of a TopicBean.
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
                                                ThrowableExtension.printStackTrace(e);
                                            }
                                        }
                                    }, GlobalConfig.getSig(mParentActivity), friendsRoom.getTopic().getTopic_id(), friendsRoom.getRid(), friendsRoom.getRoom_owner().getUid());
                                }
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    });
        }
    }
}
