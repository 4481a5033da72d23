/*
 * Runs the home screen: a pager holds the topic and friends lists, and a frame above it swaps in
 * the conversation or personal-info screens. The activity also handles socket pushes for the whole
 * app through EventBus. Each ClientReceivedMessage handler checks the message type and ignores the
 * rest. The handlers update ApplicationInit's received-call list, CallManager's unread counts,
 * UserManager's records and the call notifications, which are keyed by peer id, and they often
 * post follow-up events. Whether frameLayout is visible is the only record of which mode is
 * showing. Login-gated buttons open an external login screen. Its result stores credentials in
 * GlobalConfig, logs in to IM and then starts the match-service login.
 */
package com.belrolia.mengliao.im.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;
import com.belrolia.mengliao.ApplicationInit;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.base.BaseActivity;
import com.belrolia.mengliao.commonUtils.DevicesUtils;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.commonUtils.NetWorkUtils;
import com.belrolia.mengliao.commonUtils.UiUtils;
import com.belrolia.mengliao.entities.Call;
import com.belrolia.mengliao.entities.CallManager;
import com.belrolia.mengliao.im.ImApi;
import com.belrolia.mengliao.im.constants.ImConstants;
import com.belrolia.mengliao.im.presenters.FriendRoomPresenter;
import com.belrolia.mengliao.im.presenters.FriendsListPresenter;
import com.belrolia.mengliao.im.presenters.TopicPresenter;
import com.belrolia.mengliao.im.ui.fragment.FriendsFragment;
import com.belrolia.mengliao.im.ui.fragment.TopicFragment;
import com.belrolia.mengliao.im.ui.widgit.HomeNavigationBar;
import com.belrolia.mengliao.login.LoginApi;
import com.belrolia.mengliao.login.model.User;
import com.belrolia.mengliao.login.model.UserManager;
import com.belrolia.mengliao.match.constants.MatchConstants;
import com.belrolia.mengliao.match.ui.FriendRoomActivity;
import com.belrolia.mengliao.match.ui.PublicRoomActivity;
import com.belrolia.mengliao.match.ui.RecordActivity;
import com.belrolia.mengliao.match.ui.dialog.StopMatchDialog;
import com.belrolia.mengliao.meinfo.ui.fragment.MeInfoFragment;
import com.belrolia.mengliao.mina.push.ClientReceivedMessage;
import com.belrolia.mengliao.mina.service.MatchService;
import com.belrolia.mengliao.timchat.model.CustomMessage;
import com.belrolia.mengliao.timchat.model.FriendshipInfo;
import com.belrolia.mengliao.timchat.model.GroupInfo;
import com.belrolia.mengliao.timchat.model.UserInfo;
import com.belrolia.mengliao.timchat.presentation.business.LoginBusiness;
import com.belrolia.mengliao.timchat.presentation.event.MessageEvent;
import com.belrolia.mengliao.timchat.ui.ConversationFragment;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 *
 */

public class HomeActivity extends BaseActivity implements View.OnClickListener, HomeNavigationBar.NavigationBarListener{
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Request code for the external login screen. Three login-gated clicks in onClick use it, and
     * onActivityResult only handles a result that carries this code.
     */
    public static final int MELNODEX_LOGIN_REQUESTCODE = 11010;
    private Toolbar toolBar;
    private ViewPager vp;
    private TextView toolbar_chat;
    private FrameLayout frameLayout;
    private TabLayout toolbar_homeNavigationBar;
    /**
     * Backs the pager adapter. doBusiness fills it with topic at index 0 and friends at index 1,
     * and the tab titles are set by those same indexes, so the two orders must match.
     */
    private ArrayList<Fragment> fragmentList;
    /**
     * Created on first use and then reused, so every switch to conversation mode puts the same
     * instance back into the frame.
     */
    private ConversationFragment conversationFragment;
    /**
     * Created and reused in the same way as conversationFragment, for the personal-info screen.
     */
    private MeInfoFragment meInfoFragment;
    private FragmentPagerAdapter viewPagerAdapter;
    private RelativeLayout toolbar_contact_layout;
    /**
     * Fetched on first use by the two show methods rather than in initVariables.
     */
    private FragmentManager mFragmentManager;
    private ImageView msgUnread;
    private RelativeLayout to_conversation;
    private ImageView conversationUnread;
    private ImageView meUnread;
    private RelativeLayout to_me;
    private ImageButton toolbar_me;
    private ImageButton toolbar_menu;
    /**
     * Drop-down add menu. toolbar_menu() shows it with a scale animation, and clicking the menu
     * itself or any of its entries hides it again.
     */
    private RelativeLayout head_add_layout;
    /**
     * Notification manager shared by messageNotify and every cancel call. Every notification id is
     * the peer id parsed as an int, so a cancel must use the same parsed peer id.
     */
    private NotificationManager manger;

    /**
     * Gives outside callers the chat title view, which is only visible in conversation mode.
     */
    public TextView getToolbar_chat() {
        return toolbar_chat;
    }

    /**
     * Starts the home screen from any activity, with no extras.
     */
    public static void actionStart(Activity activity) {
        activity.startActivity(new Intent(activity, HomeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers every @Subscribe method in this class. The matching unregister is in
        // onDestroy, so the handlers only run while this activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_home;
    }

    @Override
    protected void initExtraData(Bundle savedInstanceState) {
        if (GlobalConfig.getIsBind(this)) {

        }else {
        }
    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
        // Kept for the whole activity life so that notifications posted in one handler can be
        // cancelled in another.
        manger = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        vp = (ViewPager) findViewById(R.id.vp);
        frameLayout = (FrameLayout) findViewById(R.id.fragment);
        head_add_layout = (RelativeLayout) findViewById(R.id.head_add_layout);
        toolbar_chat = (TextView) findViewById(R.id.toolbar_chat);
        toolbar_me = (ImageButton) findViewById(R.id.toolbar_me);
        toolbar_menu = (ImageButton) findViewById(R.id.toolbar_menu);
        toolbar_contact_layout = (RelativeLayout) findViewById(R.id.toolbar_contact_layout);
        toolbar_homeNavigationBar = (TabLayout) findViewById(R.id.toolbar_nb);
        msgUnread = (ImageView) findViewById(R.id.tabUnread);
        to_conversation = (RelativeLayout) findViewById(R.id.to_conversation);
        conversationUnread  = (ImageView) findViewById(R.id.conversationUnread);
        to_me  = (RelativeLayout) findViewById(R.id.to_me);
        // Every tappable view gets this activity as its listener, and onClick sorts the clicks by
        // view id.
        toolbar_contact_layout.setOnClickListener(this);
        to_me.setOnClickListener(this);
        toolbar_me.setOnClickListener(this);
        toolbar_menu.setOnClickListener(this);
        head_add_layout.setOnClickListener(this);
        to_conversation.setOnClickListener(this);
        findViewById(R.id.to_topic).setOnClickListener(this);
        findViewById(R.id.to_match).setOnClickListener(this);
        findViewById(R.id.to_create_topic).setOnClickListener(this);
        findViewById(R.id.create_chat_live_btn).setOnClickListener(this);
        findViewById(R.id.head_record_btn).setOnClickListener(this);
        findViewById(R.id.head_addfriend_btn).setOnClickListener(this);
        // The toolbar_me button shows a close icon, and onClick finishes the activity when it is
        // tapped.
        toolbar_me.setImageResource(R.drawable.icon_chat_live_users_dialog_close);
        toolbar_menu.setImageResource(R.drawable.ic_add_friends);
        // Sets which entries the bottom area shows at start: conversation and match are hidden,
        // while me and create-topic are visible.
        to_conversation.setVisibility(View.GONE);
        to_me.setVisibility(View.VISIBLE);
        findViewById(R.id.to_create_topic).setVisibility(View.VISIBLE);
        findViewById(R.id.to_match).setVisibility(View.GONE);
        meUnread  = (ImageView) findViewById(R.id.to_me_unread);
        fragmentList = new ArrayList<>();
        // Reads fragmentList directly, so the count is 0 until doBusiness adds the two fragments.
        // The adapter has to be built before vp.setAdapter in doBusiness.
        viewPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        };
    }

    /**
     * Adds up the unread TIM messages and the missed-call unread counts for each conversation. It
     * also deletes any C2C conversation, with its local messages, whose peer UserManager doesn't
     * know. Example: peer A is known, with 3 unread messages and a Call whose unread count is 2,
     * and peer B is unknown. B is deleted and the result is 5.
     */
    private long getTotalUnreadNum() {
        long count = 0;
        List<TIMConversation> conversationLists = TIMManager.getInstance().getConversionList();
        for (int i = 0; i < conversationLists.size(); ++i) {
            TIMConversation conversation = conversationLists.get(i);
            // Deletion runs during the loop and that peer is skipped, so unknown peers add nothing
            // to the count.
            if (!UserManager.getInstance().hasUid(conversation.getPeer())) {
                TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C,conversation.getPeer());
                continue;
            }
            // Peers with no CallManager record add only their message count.
            Call call = CallManager.getInstance().getCallByID(conversation.getPeer());
            if (null!=call) {
                count += call.getUnReadNum();
            }
            count += conversation.getUnreadMessageNum();
        }
        return count;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Sets up the pager-mode layout: the tab bar and menu are visible, and the contact button,
        // chat title and frame are hidden.
        setSupportActionBar(toolBar);
        toolbar_me.setVisibility(View.VISIBLE);
        toolbar_homeNavigationBar.setVisibility(View.VISIBLE);
        toolbar_menu.setVisibility(View.VISIBLE);
        toolbar_contact_layout.setVisibility(View.GONE);
        toolbar_chat.setVisibility(View.GONE);
        frameLayout.setVisibility(View.GONE);
        // The topic entry starts selected with the accent colour, and the conversation title
        // starts with the muted colour. to_me, to_conversation and to_topic switch the same two
        // colours.
        findViewById(R.id.conversation_title).setSelected(false);
        ((TextView) findViewById(R.id.conversation_title)).setTextColor(Color.parseColor("#998B9E"));
        findViewById(R.id.to_topic).setSelected(true);
        ((TextView) findViewById(R.id.to_topic)).setTextColor(Color.parseColor("#8E82FF"));
    }
    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // A centred currently_mobile_network toast appears only when getNetWorkType returns 2 or
        // 3. Any other value shows nothing.
        if (NetWorkUtils.getNetWorkType(this) == 2 || NetWorkUtils.getNetWorkType(this) == 3) {
            Toast toast = Toast.makeText(this, R.string.currently_mobile_network, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        // The topic fragment must be added before the friends fragment so that positions 0 and 1
        // match the titles set below.
        fragmentList.add(TopicFragment.newInstance());
        fragmentList.add(FriendsFragment.newInstance(null));
        vp.setAdapter(viewPagerAdapter);
        // setupWithViewPager builds one tab per adapter item. getTabAt(0) and getTabAt(1) only
        // find tabs because both fragments were added above.
        toolbar_homeNavigationBar.setupWithViewPager(vp);
        toolbar_homeNavigationBar.setTabMode(TabLayout.MODE_FIXED);
        toolbar_homeNavigationBar.getTabAt(0).setText(R.string.topic);
        toolbar_homeNavigationBar.getTabAt(1).setText(R.string.friends);
        // Starts the match-service login once the pager is ready. onActivityResult calls it again
        // after a fresh login.
        loginMatchService();
    }

    /**
     * Watches for IM session loss. On a forced offline it shows a toast, calls
     * LoginBusiness.logout, and then clears local state through logout() whether that call
     * succeeds or fails. On an expired signature it clears local state directly.
     */
    private void setUserStatus() {

        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                Log.d(TAG, "receive force offline message");
                Toast.makeText(HomeActivity.this, "您的账号已在别处登录,请重新登陆", Toast.LENGTH_SHORT).show();
                LoginBusiness.logout(new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        logout();
                    }

                    @Override
                    public void onSuccess() {
                        logout();
                    }
                });
            }

            @Override
            public void onUserSigExpired() {
                //票据过期，需要重新登陆
                Toast.makeText(HomeActivity.this, getString(R.string.tls_expire), Toast.LENGTH_SHORT).show();
                logout();
            }
        });
    }

    /**
     * Asks ImApi.property for the connector address and starts MatchService with the login action
     * and HOSTNAME and PORT extras. It only runs when the network is up and the stored sig is not
     * "default". A response with an "error" key shows its errmsg. Network failures and malformed
     * JSON are only logged or ignored.
     */
    private void loginMatchService() {
        if (NetWorkUtils.isNetworkAvailable(HomeActivity.this)&&!"default".equals(GlobalConfig.getSig(HomeActivity.this))) { ImApi.getInstance().property(new StringCallback() {
                @Override
                public void onError(okhttp3.Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("error")) {
                            Toast.makeText(HomeActivity.this, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
                        } else {
                            // The address is read from result.connector. A missing key throws
                            // JSONException, which is caught below, so the service is not started.
                            jsonObject = jsonObject.getJSONObject("result");
                            JSONObject connectorJsonObject = jsonObject.getJSONObject("connector");
                            Intent intent = new Intent(HomeActivity.this, MatchService.class);
                            intent.setAction("com.belrolia.mengliaoSocket_login_action");
                            intent.putExtra("HOSTNAME", connectorJsonObject.getString("host"));
                            // The port is sent as a String extra, as read from the JSON, so
                            // MatchService must read it with the same type.
                            intent.putExtra("PORT", connectorJsonObject.getString("port"));
                            startService(intent);
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }, DevicesUtils.getVersionName(), GlobalConfig.getSig(HomeActivity.this));
        }
    }

    /**
     * Runs on a background thread for "login" pushes. It starts the worker thread with the app id
     * from the message, then checks which activity is on top of the task. If it isn't
     * ChatLiveRoomActivity, it asks the server whether this user still has a room open.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLogin(ClientReceivedMessage receivedMessage) {
        if (receivedMessage.getType().equals("login")) {
            try {
                JSONObject receivedMessageJSONObject = new JSONObject(receivedMessage.getMessage());
                String appid = receivedMessageJSONObject.getString("agora_appid");
                // The worker thread is only started when the ApplicationInit singleton exists.
                // Without it, this step is skipped and the room check still runs.
                if(ApplicationInit.getInstance() != null){
                    ApplicationInit.getInstance().initWorkerThread(appid,this);
                }
                ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
                String currentActivityName = null;
                // Only the top task is asked for. If the list is null or empty,
                // currentActivityName stays null, which counts as "not in a chat room" below.
                List<ActivityManager.RunningTaskInfo> runningTaskInfoList = manager.getRunningTasks(1);
                if (runningTaskInfoList != null && runningTaskInfoList.size() >0) {
                    ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfoList.get(0);
                    ComponentName componentName = runningTaskInfo.topActivity;
                    currentActivityName = componentName.getClassName();
                }
                if(TextUtils.isEmpty(currentActivityName) || !"com.belrolia.mengliao.im.ui.ChatLiveRoomActivity".equals(currentActivityName)){
                    // When the public room screen is on top, "reapply_match" is posted before the
                    // room query, so that screen can restart matching after the reconnect.
                    if (!TextUtils.isEmpty(currentActivityName) && "com.belrolia.mengliao.match.ui.PublicRoomActivity".equals(currentActivityName)){
                        EventBus.getDefault().post("reapply_match");
                    }
                    ImApi.getInstance().get_room_status(new StringCallback() {
                        @Override
                        public void onError(okhttp3.Call call, Exception e, int id) {

                        }
                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.has("error")) {
                                    Toast.makeText(HomeActivity.this, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
                                } else {
                                    jsonObject = jsonObject.getJSONObject("result");
                                    JSONObject topicObj = jsonObject.getJSONObject("topic");
                                    // rid, topic_id, title and cover are final because the dialog
                                    // callbacks below use them after this method has returned.
                                    final String rid = jsonObject.getString("rid");
                                    final String topic_id = topicObj.getString("topic_id");
                                    final String title = topicObj.getString("title");
                                    final String cover = topicObj.getString("cover");
                                    // A dialog only appears when the server gives a non-empty room
                                    // id. Confirm joins the room again through live_login, and
                                    // cancel closes it through destroy_room.
                                    if(rid != null && !TextUtils.isEmpty(rid)){
                                        StopMatchDialog dialog = new StopMatchDialog(HomeActivity.this, R.style.HangUpDialog,"stoptopic",title);
                                        dialog.setClicklistener(new StopMatchDialog.ClickListenerInterface() {
                                            @Override
                                            public void doConfirm() {
                                                // Each dialog button checks the network itself,
                                                // because the dialog may stay open for a long time
                                                // after the first query.
                                                if (!NetWorkUtils.isNetworkAvailable(HomeActivity.this)) {
                                                    Toast.makeText(HomeActivity.this, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    ImApi.getInstance().live_login(new StringCallback() {
                                                        @Override
                                                        public void onError(okhttp3.Call call, Exception e, int id) {

                                                        }
                                                        @Override
                                                        public void onResponse(String response, int id) {
                                                            try {
                                                                JSONObject jsonObject = new JSONObject(response);
                                                                if (jsonObject.has("error")) {
                                                                    Toast.makeText(HomeActivity.this, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
                                                                }else{
                                                                    // The server block gives the ip and port as separate
                                                                    // fields, and the port is read as an int here,
                                                                    // unlike the String port used for MatchService.
                                                                    jsonObject = jsonObject.getJSONObject("result");
                                                                    JSONObject serverObj = jsonObject.getJSONObject("server");
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putString("sig",jsonObject.getString("sig"));
                                                                    bundle.putString("ip",serverObj.getString("ip"));
                                                                    bundle.putInt("port",serverObj.getInt("port"));
                                                                    bundle.putString("rid",rid);
                                                                    bundle.putString("topic_id",topic_id);
                                                                    // The role is always 2 on this path. The room values
                                                                    // from the earlier query are sent along with the new
                                                                    // sig and server details.
                                                                    bundle.putInt("role",2);
                                                                    bundle.putString("cover",cover);
                                                                    bundle.putString("title",title);
                                                                    ChatLiveRoomActivity.actionStart(HomeActivity.this,bundle);
                                                                }
                                                            } catch (JSONException e) {
                                                                ThrowableExtension.printStackTrace(e);
                                                            }
                                                        }
                                                    },GlobalConfig.getSig(HomeActivity.this),topic_id,rid,GlobalConfig.getUserID(HomeActivity.this));
                                                }
                                            }
                                            @Override
                                            public void doCancel() {
                                                if (!NetWorkUtils.isNetworkAvailable(HomeActivity.this)) {
                                                    Toast.makeText(HomeActivity.this, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    ImApi.getInstance().destroy_room(new StringCallback() {
                                                        @Override
                                                        public void onError(okhttp3.Call call, Exception e, int id) {

                                                        }
                                                        @Override
                                                        public void onResponse(String response, int id) {
                                                            try {
                                                                JSONObject jsonObject = new JSONObject(response);
                                                                if (jsonObject.has("error")) {
                                                                    Toast.makeText(HomeActivity.this, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
                                                                } else {
                                                                    jsonObject = jsonObject.getJSONObject("result");
                                                                    String status = jsonObject.getString("value");
                                                                    // The topic is removed from both presenters only
                                                                    // when result.value is exactly "success". Any other
                                                                    // value leaves the lists as they are.
                                                                    if ("success".equals(status)) {
                                                                        TopicPresenter.getInstance().removeTopicBean(topic_id);
                                                                        FriendRoomPresenter.getInstance().removeFriendsRoom(topic_id);
                                                                    }
                                                                }
                                                            } catch (JSONException e) {
                                                                ThrowableExtension.printStackTrace(e);
                                                            }
                                                        }
                                                    },GlobalConfig.getSig(HomeActivity.this));
                                                }
                                            }
                                        });
                                        dialog.show();
                                    }
                                }
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    },GlobalConfig.getSig(this));
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Clears the message, user, friendship and group state held in memory, then the stored config.
     * It neither finishes this activity nor opens another screen.
     */
    public void logout(){
        MessageEvent.getInstance().clear();
        UserInfo.getInstance().setId(null);
        FriendshipInfo.getInstance().clear();
        GroupInfo.getInstance().clear();
        GlobalConfig.clearConfig(this);
    }

    private void showConversationFragment(){
        if(mFragmentManager == null){
            mFragmentManager = getSupportFragmentManager();
        }
        // replace removes whatever fragment the frame held before. The tag lets the fragment
        // manager find this instance again.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if(conversationFragment == null){
            conversationFragment = ConversationFragment.newInstance();
        }
        // commit is asynchronous, so the fragment appears after this method returns, while the
        // frame is made visible at once by the caller.
        transaction.replace(R.id.fragment,conversationFragment, "conversationFragment");
        transaction.commit();
    }

    private void showMeInfoFragment(){
        if(mFragmentManager == null){
            mFragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if(meInfoFragment == null){
            meInfoFragment = MeInfoFragment.newInstance();
        }
        // Same replace and commit steps as showConversationFragment, but for the personal-info
        // fragment and its tag.
        transaction.replace(R.id.fragment,meInfoFragment, "meInfoFragment");
        transaction.commit();
    }

    @Override
    public void onTabSelect(int index) {
        // Moves the pager with a smooth scroll; the index matches the fragmentList positions.
        vp.setCurrentItem(index,true);
    }

    /**
     * Works only while the frame is hidden, that is while the pager mode is showing. It also hides
     * the whole toolbar, unlike conversation mode.
     */
    public void to_me(){
        if(frameLayout.getVisibility() != View.VISIBLE){
            showMeInfoFragment();
            frameLayout.setVisibility(View.VISIBLE);
            vp.setVisibility(View.GONE);
            toolBar.setVisibility(View.GONE);
            findViewById(R.id.to_me).setSelected(true);
            findViewById(R.id.to_topic).setSelected(false);
            ((TextView) findViewById(R.id.to_me_text)).setTextColor(Color.parseColor("#8E82FF"));
            ((TextView) findViewById(R.id.to_topic)).setTextColor(Color.parseColor("#998B9E"));
        }
    }

    /**
     * Conversation mode keeps the toolbar but swaps its contents: the tab bar and menu are hidden,
     * and the contact button and chat title are shown. It runs only while the frame is hidden.
     */
    public void to_conversation(){
        if(frameLayout.getVisibility() != View.VISIBLE){
            showConversationFragment();
            frameLayout.setVisibility(View.VISIBLE);
            vp.setVisibility(View.GONE);
            toolbar_homeNavigationBar.setVisibility(View.GONE);
            toolbar_menu.setVisibility(View.GONE);
            toolbar_contact_layout.setVisibility(View.VISIBLE);
            toolbar_chat.setVisibility(View.VISIBLE);
            findViewById(R.id.conversation_title).setSelected(true);
            findViewById(R.id.to_topic).setSelected(false);
            ((TextView) findViewById(R.id.conversation_title)).setTextColor(Color.parseColor("#8E82FF"));
            ((TextView) findViewById(R.id.to_topic)).setTextColor(Color.parseColor("#998B9E"));
        }
    }

    /**
     * Works only while the frame is showing. It brings back the pager and the toolbar and gives
     * the accent colour back to the topic entry.
     */
    public void to_topic(){
        if(frameLayout.getVisibility() != View.GONE){
            frameLayout.setVisibility(View.GONE);
            vp.setVisibility(View.VISIBLE);
            toolBar.setVisibility(View.VISIBLE);
            findViewById(R.id.to_me).setSelected(false);
            findViewById(R.id.to_topic).setSelected(true);
            ((TextView) findViewById(R.id.to_me_text)).setTextColor(Color.parseColor("#998B9E"));
            ((TextView) findViewById(R.id.to_topic)).setTextColor(Color.parseColor("#8E82FF"));
        }
    }

    /**
     * Each drop-down entry hides the menu before it starts its screen, so the menu is closed when
     * the user comes back.
     */
    public void create_chat_live(){
        head_add_layout.setVisibility(View.GONE);
        CreateRoomActivity.actionStart(this);
    }

    public void head_record_btn(){
        head_add_layout.setVisibility(View.GONE);
        RecordActivity.actionStart(this);
    }

    public void head_addfriend_btn(){
        head_add_layout.setVisibility(View.GONE);
        AddFriendsActivity.actionStart(this);
    }

    /**
     * Toggles the drop-down menu. When opening, it sets the scale pivot near the top-right corner
     * and grows the menu from 0 to full size on both axes over 200 ms. Example: on a
     * 1080-pixel-wide screen, pivotX is 1080 minus the pixel value of 6dp, and pivotY is 45dp in
     * pixels.
     */
    public void toolbar_menu(){
        if(head_add_layout.getVisibility() == View.GONE){
            WindowManager wm = this.getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            int windthPixels = outMetrics.widthPixels;
            head_add_layout.setPivotX(windthPixels- UiUtils.dipToPx(6));
            head_add_layout.setPivotY(UiUtils.dipToPx(45));
            ObjectAnimator.ofFloat(head_add_layout, "scaleX", 0.f, 1.f).setDuration(200).start();
            ObjectAnimator.ofFloat(head_add_layout, "scaleY", 0.f, 1.f).setDuration(200).start();
            // The menu becomes visible right after the animators start, so the first frame draws
            // at scale 0 and not at full size.
            head_add_layout.setVisibility(View.VISIBLE);
        }else{
            head_add_layout.setVisibility(View.GONE);
        }
    }

    /**
     * true hides the me badge and false shows it.
     */
    public void setMsgUnread(boolean unread){
        meUnread.setVisibility(unread?View.GONE:View.VISIBLE);
    }

    /**
     * Background handler for the plain "network_dispose" string. It repeats the connector request
     * from loginMatchService but only checks the network, not the stored sig.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void networkDispose(String message) {
        if (message.equals("network_dispose")) {
            if(NetWorkUtils.isNetworkAvailable(HomeActivity.this)){
                ImApi.getInstance().property(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("error")) {
                                Toast.makeText(HomeActivity.this, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
                            } else {
                                jsonObject = jsonObject.getJSONObject("result");
                                JSONObject connectorJsonObject = jsonObject.getJSONObject("connector");
                                Intent intent = new Intent(HomeActivity.this, MatchService.class);
                                intent.setAction("com.belrolia.mengliaoSocket_login_action");
                                intent.putExtra("HOSTNAME", connectorJsonObject.getString("host"));
                                intent.putExtra("PORT", connectorJsonObject.getString("port"));
                                startService(intent);
                            }
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }, DevicesUtils.getVersionName(), GlobalConfig.getSig(HomeActivity.this));
            }
        }
    }

    /**
     * Runs on the main thread. When a heartbeat timeout push arrives and the network is up, it
     * tells MatchService to reconnect. It sends no host or port, unlike the login action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void heartbeat_timeout(ClientReceivedMessage receivedMessage) {
        if (receivedMessage.getType().equals("heartbeat_timeout")) {
            if (NetWorkUtils.isNetworkAvailable(this)) {
                Intent intent = new Intent(HomeActivity.this, MatchService.class);
                intent.setAction("com.belrolia.mengliaoSocket_reconnection");
                startService(intent);
            }
        }
    }

    /**
     * Records a missed call. A peer already known to CallManager gets its unread count raised, and
     * a new peer is stored with unread 1. It then shows the me badge and saves a local message for
     * that peer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void saveCallMiss(ClientReceivedMessage receivedMessage) {
        if (receivedMessage.getType().equals("call_miss")) {
            try {
                JSONObject receivedMessageJSONObject = new JSONObject(receivedMessage.getMessage());
                Call call = new Call();
                String fromID = receivedMessageJSONObject.getString("peer_id");
                call.setCallID(receivedMessageJSONObject.getString("call_id"));
                call.setPeerID(fromID);
                long nowtime = receivedMessageJSONObject.getLong("timestamp");
                // The server timestamp is in seconds and Call stores milliseconds. Example:
                // 1500000000 becomes 1500000000000. The product is a long, so it doesn't overflow.
                call.setCallTime(1000 * nowtime);
                call.setIsReceived(false);
                // The Call built above is only stored when the peer is new. For a known peer only
                // the count changes, and the new call id and time are dropped.
                if(CallManager.getInstance().isHasCall(fromID)){
                    CallManager.getInstance().updateAddUnReadNum(fromID);
                }else{
                    call.setUnReadNum(1);
                    CallManager.getInstance().insertCall(call);
                }
                meUnread.setVisibility(View.VISIBLE);
                sendMessage("对方已取消", "" + receivedMessageJSONObject.getString("peer_id"));

                // Only a "timeout" miss_type clears a pending incoming call: the matching call_id
                // is removed from the shared list, its notification is cancelled and
                // "remove_recv_call" is posted for that peer.
                if ("timeout".equals(receivedMessageJSONObject.getString("miss_type"))) {
                    for (Call callLD :ApplicationInit.getInstance().getRecvCallList()) {
                        if (receivedMessageJSONObject.getString("call_id").equals(callLD.getCallID())) {
                            ApplicationInit.getInstance().getRecvCallList().remove(callLD);
                            // The peer id must parse as an int; it is the same id messageNotify
                            // used when posting.
                            manger.cancel(Integer.valueOf(callLD.getPeerID()));
                            JSONObject sendMessageJSONObject = new JSONObject();
                            try {
                                sendMessageJSONObject.put("type", "remove_recv_call");
                                sendMessageJSONObject.put("peer_id", callLD.getPeerID());
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                            EventBus.getDefault().post(new ClientReceivedMessage(sendMessageJSONObject.toString()));
                        }
                    }
                } else if ("timeout".equals(receivedMessageJSONObject.getString("canceled"))) {
                } else {
                }

            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Background handler that removes every pending incoming call from the given peer, matched by
     * peer_id. It cancels no notification and posts no event.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void removeCallFromVector(ClientReceivedMessage receivedMessage) {
        if (receivedMessage.getType().equals("remove_call_from_vector")) {
            try {
                JSONObject receivedMessageJSONObject = new JSONObject(receivedMessage.getMessage());
                for (Call call : ApplicationInit.getInstance().getRecvCallList()) {
                    if (receivedMessageJSONObject.getString("peer_id").equals(call.getPeerID())) {
                        ApplicationInit.getInstance().getRecvCallList().remove(call);
                    }
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Runs on the main thread when the sender blocks this user. It deletes their user record and
     * refreshes the friends list. It then posts a conversation-removal event and then a
     * chat-screen close event, both carrying the sender id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void add_blacklist(ClientReceivedMessage receivedMessage) {
        if (receivedMessage.getType().equals("add_blacklist")) {
            try {
                JSONObject receivedMessageJSONObject = new JSONObject(receivedMessage.getMessage());
                UserManager.getInstance().deleteUserById(receivedMessageJSONObject.getString("from"));
                FriendsListPresenter.getInstance().updateUserList();

                //删除聊天列表对应的会话
                JSONObject sendJSONObj = new JSONObject();
                try {
                    sendJSONObj.put("type", "remove_conversation");
                    sendJSONObj.put("peer_id", receivedMessageJSONObject.getString("from"));
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // Other subscribers act on these re-posted messages. This class only handles its
                // own types, so it ignores both.
                EventBus.getDefault().post(new ClientReceivedMessage(sendJSONObj.toString()));

                //关闭聊天页面
                JSONObject sendJSONObject = new JSONObject();
                try {
                    sendJSONObject.put("type", "finish_chatActivity");
                    sendJSONObject.put("peer_id", receivedMessageJSONObject.getString("from"));
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                EventBus.getDefault().post(new ClientReceivedMessage(sendJSONObject.toString()));
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Background handler for an incoming call. It builds a Call with the time in milliseconds,
     * adds it to the shared list and posts "add_recv_call" for the peer.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void recvCall(ClientReceivedMessage receivedMessage) {
        if (receivedMessage.getType().equals("recv_call")) {
            try {
                JSONObject receivedMessageJSONObject = new JSONObject(receivedMessage.getMessage());
                Call call = new Call();
                call.setPeerID(receivedMessageJSONObject.getString("peer_id"));
                call.setCallID(receivedMessageJSONObject.getString("call_id"));
                long nowtime = receivedMessageJSONObject.getLong("timestamp");
                call.setCallTime(1000 * nowtime);
                call.setIsCall(false);
                ApplicationInit.getInstance().getRecvCallList().add(call);
                // No notification is shown while MatchConstants.isCalling is set, but the call is
                // still listed and announced. show_all_notifys can later show it.
                if(!MatchConstants.isCalling.get()){
                    messageNotify(call);
                }
                JSONObject sendMessageJSONObject = new JSONObject();
                try {
                    sendMessageJSONObject.put("type", "add_recv_call");
                    sendMessageJSONObject.put("peer_id", call.getPeerID());
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                EventBus.getDefault().post(new ClientReceivedMessage(sendMessageJSONObject.toString()));
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Cancels the notification of every pending call and posts "remove_recv_call" for each one.
     * The calls stay in the shared list, so show_all_notifys can post them again.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void clearAllNotifys(String receivedMessage) {
        if (receivedMessage.equals("clear_all_notifys")) {
            for (Call call : ApplicationInit.getInstance().getRecvCallList()) {
                String peer_id = call.getPeerID();
                manger.cancel(Integer.valueOf(peer_id));
                JSONObject sendMessageJSONObject = new JSONObject();
                try {
                    sendMessageJSONObject.put("type", "remove_recv_call");
                    sendMessageJSONObject.put("peer_id", peer_id);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                EventBus.getDefault().post(new ClientReceivedMessage(sendMessageJSONObject.toString()));
            }
        }
    }

    /**
     * Runs on the main thread. It posts a notification again for every pending call and announces
     * each with "add_recv_call". A peer whose user record is missing gets the event but no
     * notification.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showAllNotifys(String receivedMessage) {
        if (receivedMessage.equals("show_all_notifys")) {
            for (Call call : ApplicationInit.getInstance().getRecvCallList()) {
                messageNotify(call);

                JSONObject sendMessageJSONObject = new JSONObject();
                try {
                    sendMessageJSONObject.put("type", "add_recv_call");
                    sendMessageJSONObject.put("peer_id", call.getPeerID());
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                EventBus.getDefault().post(new ClientReceivedMessage(sendMessageJSONObject.toString()));
            }
        }
    }

    /**
     * Saves the report_count from the push in GlobalConfig, then posts the plain "reportInfo"
     * string for any screen that shows it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void reportInfo(ClientReceivedMessage receivedMessage) {
        if (receivedMessage.getType().equals("report")) {
            try {
                JSONObject receivedMessageJSONObject = new JSONObject(receivedMessage.getMessage());
                GlobalConfig.setReportCount(this,receivedMessageJSONObject.getInt("report_count"));
                EventBus.getDefault().post("reportInfo");
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * When the account is blocked, a toast is shown and local state is cleared after 3000 ms on
     * mHandler, which leaves time to read the toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void block(ClientReceivedMessage receivedMessage) {
        if (receivedMessage.getType().equals("block")) {
            Toast.makeText(HomeActivity.this, "您的账号已被封", Toast.LENGTH_SHORT).show();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    logout();
                }
            },3000);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // ImConstants.unRead is a shared flag that add_friend sets. The conversation badge is
        // brought back in line with it each time the screen returns.
        if(ImConstants.unRead){
            conversationUnread.setVisibility(View.VISIBLE);
        }else{
            conversationUnread.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a friend push. It always sets the shared unread flag. For ctype 1 it shows the
     * conversation badge. For ctype 2 it looks up the sender, stores the user and refreshes the
     * friends list. Other ctype values only set the flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void add_friend(ClientReceivedMessage receivedMessage){
        if (receivedMessage.getType().equals("add_friend")) {
            ImConstants.unRead = true;
            try {
                JSONObject receivedMessageJSONObject = new JSONObject(receivedMessage.getMessage());
                if(receivedMessageJSONObject.getInt("ctype") == 1){
                    conversationUnread.setVisibility(View.VISIBLE);
                }else if(receivedMessageJSONObject.getInt("ctype") == 2){
                    ImApi.getInstance().searchuser(new StringCallback() {
                        @Override
                        public void onError(okhttp3.Call call, Exception e, int id) {

                        }
                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.has("error")) {
                                    Toast toast = Toast.makeText(HomeActivity.this, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                } else {
                                    jsonObject = jsonObject.getJSONObject("result");
                                    // The whole result object is mapped onto User by Gson, so its
                                    // field names must match User's.
                                    User user = new Gson().fromJson(jsonObject.toString(), User.class);
                                    UserManager.getInstance().insertOrReplaceUser(user);
                                    FriendsListPresenter.getInstance().updateUserList();
                                }
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    },GlobalConfig.getSig(HomeActivity.this),receivedMessageJSONObject.getInt("from")+"");
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * When the caller cancels, the pending call with the same call_id is removed, its notification
     * is cancelled and "remove_recv_call" is posted. Calls are matched by call id, not by peer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callCanceled(ClientReceivedMessage receivedMessage) {
        if (receivedMessage.getType().equals("call_canceled")) {
            try {
                JSONObject receivedMessageJSONObject = new JSONObject(receivedMessage.getMessage());

                for (Call call : ApplicationInit.getInstance().getRecvCallList()) {
                    if (receivedMessageJSONObject.getString("call_id").equals(call.getCallID())) {
                        ApplicationInit.getInstance().getRecvCallList().remove(call);
                        manger.cancel(Integer.valueOf(call.getPeerID()));
                        JSONObject sendMessageJSONObject = new JSONObject();
                        try {
                            sendMessageJSONObject.put("type", "remove_recv_call");
                            sendMessageJSONObject.put("peer_id", call.getPeerID());
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        EventBus.getDefault().post(new ClientReceivedMessage(sendMessageJSONObject.toString()));
                    }
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Turns one "delConversation" push into two events for the same peer: one removes the
     * conversation from the list, and one closes its chat screen if it is open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delConversation(ClientReceivedMessage receivedMessage){
        if(receivedMessage.getType().equals("delConversation")){
            try {
                JSONObject receivedMessageJSONObject = new JSONObject(receivedMessage.getMessage());
                //删除聊天列表对应的会话
                JSONObject sendJSONObj = new JSONObject();
                try {
                    sendJSONObj.put("type", "remove_conversation");
                    sendJSONObj.put("peer_id", receivedMessageJSONObject.getString("peer_id"));
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                EventBus.getDefault().post(new ClientReceivedMessage(sendJSONObj.toString()));

                //关闭聊天页面
                JSONObject sendJSONObject = new JSONObject();
                try {
                    sendJSONObject.put("type", "finish_chatActivity");
                    sendJSONObject.put("peer_id", receivedMessageJSONObject.getString("peer_id"));
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                EventBus.getDefault().post(new ClientReceivedMessage(sendJSONObject.toString()));
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Stores a custom message in the C2C conversation with the given peer and hands it to
     * MessageEvent on the UI thread, so open chat lists show it. The message is stored with
     * saveMessage rather than sent, so only this device keeps it.
     */
    private void sendMessage(String text, String peer) {
        TIMConversation c2cCkt = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer);
        final CustomMessage message = new CustomMessage(CustomMessage.Type.VIDEO, text);
        // The custom int is fixed at 700 for every message built here.
        message.getMessage().setCustomInt(700);
        try {
            Class cls = message.getMessage().getClass();
            // The conversation is attached through a declared setConversation method found by
            // reflection. If any reflection step throws, it is only logged, and the message is
            // still saved below.
            Method method = cls.getDeclaredMethod("setConversation", TIMConversation.class);
            method.setAccessible(true);
            method.invoke(message.getMessage(), c2cCkt);
        } catch (NoSuchMethodException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (InvocationTargetException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IllegalAccessException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // The last argument, true, is passed with the fixed description string to saveMessage.
        c2cCkt.saveMessage(message.getMessage(), "保存聊天TIM会话", true);
        // MessageEvent observers are called on the main thread because this method can run from
        // any handler thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageEvent.getInstance().onNewMessage(message.getMessage());
            }
        });
    }

    /**
     * Shows a heads-up "calling you" notification for a pending call, but only when UserManager
     * has the caller's record. Otherwise nothing is shown. Both the notification id and the
     * PendingIntent request code are the peer id, so each caller has one notification. Example:
     * peer "1024" uses id 1024, and a second call from that peer replaces the first.
     */
    private void messageNotify(Call call) {
        User user = UserManager.getInstance().getUserInfoById(call.getPeerID());
        if (null!=user) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setTicker(user.getNickname() + "正在呼叫你...");
            builder.setContentTitle(user.getNickname());
            builder.setContentText("正在呼叫你...");
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.match_notify_icon);
            builder.setLargeIcon(BitmapFactory.decodeResource(HomeActivity.this.getResources(), R.mipmap.ic_launcher));
            Bundle mBundle = new Bundle();
            // The Call is passed whole as a Serializable extra, and tapping the notification opens
            // FriendRoomActivity with it.
            mBundle.putSerializable("call", call);
            Intent intent = new Intent(this, FriendRoomActivity.class);
            intent.putExtras(mBundle);
            // FLAG_UPDATE_CURRENT puts the newest Call's extras into an existing intent with the
            // same request code, so the tap always opens the latest call from that peer.
            PendingIntent pi = PendingIntent.getActivity(this, Integer.valueOf(call.getPeerID()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pi);
            // DEFAULT_ALL asks for the default sound, vibration and lights. setAutoCancel removes
            // the notification once it is tapped.
            builder.setDefaults(Notification.DEFAULT_ALL);
            Notification notification = builder.build();
            manger.notify(Integer.valueOf(call.getPeerID()), notification);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The match service is stopped with the home screen, so later pushes need a fresh
        // loginMatchService.
        stopService(new Intent(this, MatchService.class));
    }
    @Override
    public void onClick(View v) {
        // Sorts clicks by view id. The menu, me and create-topic entries first check for an IM
        // login user and open the external login screen when there is none.
        switch (v.getId()){
            case R.id.to_conversation:
                to_conversation();
                break;
            case R.id.to_topic:
                to_topic();
                break;
            case R.id.to_match:
                PublicRoomActivity.actionStart(this,false);
                break;
            case R.id.toolbar_contact_layout:
                ContactActivity.actionStart(this);
                break;
            case R.id.toolbar_me:
                // The close-icon button finishes the activity. The isFinishing check stops a
                // double tap from finishing it twice.
                if(!isFinishing()){
                    finish();
                }
                break;
            case R.id.create_chat_live_btn:
                create_chat_live();
                break;
            case R.id.head_record_btn:
                head_record_btn();
                break;
            case R.id.head_addfriend_btn:
                head_addfriend_btn();
                break;
            case R.id.toolbar_menu:
                // With no IM login user, the external login screen is opened by its action string,
                // and the result comes back to onActivityResult with MELNODEX_LOGIN_REQUESTCODE.
                if(TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())){
                    startActivityForResult(new Intent("soldaren.wallpaper.UserLoginActivity"), MELNODEX_LOGIN_REQUESTCODE);
                }else{
                    AddFriendsActivity.actionStart(this);
                }
                break;
            case R.id.head_add_layout:
                // Tapping the menu's own layout, outside its buttons, closes it without an action.
                head_add_layout.setVisibility(View.GONE);
                break;
            case R.id.to_me:
                if(TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())){
                    startActivityForResult(new Intent("soldaren.wallpaper.UserLoginActivity"), MELNODEX_LOGIN_REQUESTCODE);
                }else{
                to_me();
                }
                break;
            case R.id.to_create_topic:
                if(TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())){
                    startActivityForResult(new Intent("soldaren.wallpaper.UserLoginActivity"), MELNODEX_LOGIN_REQUESTCODE);
                }else{
                    create_chat_live();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request code is handled; other codes fall through to the super call.
        switch (requestCode){
            case MELNODEX_LOGIN_REQUESTCODE:
                // A cancelled or failed login does nothing, so the user stays logged out and can
                // tap again.
                if (resultCode== RESULT_OK){
                    // 用壁纸登录的用户登录聊天：注册(已有则登录)，保存uid和sig，登录IM，再登录匹配服务
                    LoginApi.getInstance().registerMelnoDex(new StringCallback() {
                        @Override
                        public void onError(okhttp3.Call call, Exception e, int id) {
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                // A response without "result" throws JSONException before any
                                // value is stored, so no partial credentials are saved.
                                JSONObject result = new JSONObject(response).getJSONObject("result");
                                GlobalConfig.setUserID(HomeActivity.this, result.getString("uid"));
                                GlobalConfig.setSig(HomeActivity.this, result.getString("sig"));
                                GlobalConfig.setTimSig(HomeActivity.this, result.getString("tim_sig"));
                                GlobalConfig.setNickName(HomeActivity.this, result.getString("nickname"));
                                // The IM login uses tim_sig, while the stored sig is what
                                // loginMatchService checks. The sig is saved first, so it is no
                                // longer "default" when loginMatchService runs.
                                LoginBusiness.loginIm(result.getString("uid"), result.getString("tim_sig"), null);
                                loginMatchService();
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }, data.getStringExtra("nickname"), "", data.getStringExtra("openkey"), data.getStringExtra("suid"), data.getStringExtra("openkey"));
                }
                break;
        }
    }
}
