/*
 * Runs the room screen of a live video chat: six seat slots that show local or remote video
 * through the RtcEngine, a scrolling comment list, and gift banners whose queue and views come
 * from BaseGiftFragment. Requests leave as Intents with an action string sent to ChatLiveService.
 * Server replies come back as ClientReceivedMessage events on EventBus, where every @Subscribe
 * handler receives each message and acts only when getType() matches its own name. Each slot's tag
 * holds the uid shown in it, or 0 when empty, and currentBigPosition records which slot is
 * enlarged, or -1 when none is. initViews disables the slots; a successful live_login reply fills
 * them from the server's seat list, joins the channel and enables them, after which a tap asks for
 * a seat, enlarges one's own preview, or enlarges a remote video and loads that user's profile.
 */
package com.belrolia.mengliao.im.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.CircleImageView;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.commonUtils.NetWorkUtils;
import com.belrolia.mengliao.commonUtils.UiUtils;
import com.belrolia.mengliao.im.ImApi;
import com.belrolia.mengliao.im.model.ChatLiveMessage;
import com.belrolia.mengliao.im.popwindow.ChatLiveRoomMoreDialog;
import com.belrolia.mengliao.im.popwindow.ChatLiveUsersDialog;
import com.belrolia.mengliao.im.popwindow.FriendSetPopwindow;
import com.belrolia.mengliao.im.popwindow.MessageInputDialog;
import com.belrolia.mengliao.im.presenters.FriendRoomPresenter;
import com.belrolia.mengliao.im.presenters.FriendsListPresenter;
import com.belrolia.mengliao.im.presenters.TopicPresenter;
import com.belrolia.mengliao.im.ui.ChatLiveRoomActivity;
import com.belrolia.mengliao.im.ui.TopicEndActivity;
import com.belrolia.mengliao.im.ui.adapter.ChatLiveMessageAdapter;
import com.belrolia.mengliao.im.ui.widgit.ChatLiveInput;
import com.belrolia.mengliao.login.model.User;
import com.belrolia.mengliao.login.model.UserManager;
import com.belrolia.mengliao.login.ui.widgit.LoadingDialog;
import com.belrolia.mengliao.match.MatchApi;
import com.belrolia.mengliao.match.model.GaveGiftDetails;
import com.belrolia.mengliao.match.ui.fragment.BaseGiftFragment;
import com.belrolia.mengliao.meinfo.ui.ReportActivity;
import com.belrolia.mengliao.mina.push.ClientReceivedMessage;
import com.belrolia.mengliao.mina.service.ChatLiveService;
import com.zhy.http.okhttp.callback.StringCallback;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.ViEAndroidGLES20;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives every click on the seat slots and toolbar buttons in its own onClick, which dispatches
 * on view id. Names used below but not declared here, such as mRecorderView, mEffectCamera,
 * mHandler, mSmallWidth, giftBottomSheets and selectGift, are inherited from BaseGiftFragment or
 * its ancestors.
 */
public class ChatLiveRoomFragment extends BaseGiftFragment implements View.OnClickListener {

    private RelativeLayout chat_panel_layout;
    private RelativeLayout chatMessageLayout;
    private RelativeLayout chatVideoFoot;
    private RelativeLayout chatVideoToolbar;
    /**
     * The six seat frames; the digit in each name is the index it gets in videoLayouts, the number
     * onClick passes to viedoLayoutOnClick, and the position used by the margin arithmetic in
     * changeVideoBig.
     */
    private FrameLayout viedo_layout_0;
    private FrameLayout viedo_layout_1;
    private FrameLayout viedo_layout_2;
    private FrameLayout viedo_layout_3;
    private FrameLayout viedo_layout_4;
    private FrameLayout viedo_layout_5;
    private RecyclerView chatRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private ChatLiveMessageAdapter chatLiveMessageAdapter;
    /**
     * Row container whose left and top margins changeVideoBig makes negative for slots 3 to 5, and
     * changeVideoSmall sets back to 0.
     */
    private LinearLayout viedoLayoutLayout1;
    /**
     * Row container whose left margin changeVideoBig makes negative: one or two small widths for
     * slots 1 and 2, a full screen width for slots 3 to 5.
     */
    private LinearLayout viedoLayoutLayout0;
    /**
     * Channel key and name come from live_params in a successful live_login reply, and joinChannel
     * is called only when both are non-null.
     */
    private String channel_key;
    private String channel_name;
    /**
     * Latest viewer count, written by live_login and audience_count_notify; each write is copied
     * into the activity's counter text as a decimal string.
     */
    private int audience_count;
    /**
     * Holds the hbtime integer from the live_login reply; nothing else in this class reads it.
     */
    private int hbtime;
    private LoadingDialog dialog;


    /**
     * Has an empty body; this class attaches remote renderers in live_login and video_notify,
     * driven by the server's seat list.
     */
    @Override
    protected void doRenderRemoteUI(int uid) {

    }

    @Override
    protected void onFirstLocalVideoFrame() {

    }


    /**
     * Tears down the seats when the connection drops. For the slot showing this user it mutes the
     * local stream, sets the activity role to 2 and shuts the effect camera down. Every slot is
     * then emptied, its tag is reset to 0 and its placeholder is restored, and the channel is left
     * only after the loop has finished.
     */
    @Override
    protected void onConnectionInterrupted() {
        // 如果中断，关闭
        for (int i = 0;i < 6; i++) {
            FrameLayout frameLayout = videoLayouts.get(i);
            // The tag is stored as an int, so it is turned into a string and compared with the
            // stored user id; only the slot holding the local preview matches.
            int tag = (int) frameLayout.getTag();
            if (GlobalConfig.getUserID(mParentActivity).equals(tag + "")) {
                worker().getRtcEngine().muteLocalVideoStream(true);
                ((ChatLiveRoomActivity) mParentActivity).setRole(2);
                // mEffectCamera can be null, so both calls on it are guarded; the order is pause,
                // then cleanTarget, then destroy, the same sequence used in chat_video_video_off
                // and video_closed_notify.
                if (mEffectCamera != null){
                    mEffectCamera.onPause();
                }
                cleanTarget();
                if (mEffectCamera != null){
                    mEffectCamera.destroy();
                }
            }
            // removeAllViews detaches any renderer surface, and the tag 0 marks the slot empty,
            // which is what viedoLayoutOnClick and video_notify test for.
            frameLayout.removeAllViews();
            frameLayout.setTag(0);
            // Even slots 0, 2 and 4 get the first placeholder and odd slots the second, the same
            // alternation used in video_notify and changeVideoSmall.
            if (i == 0 || i == 2|| i == 4) {
                frameLayout.setBackgroundResource(R.drawable.video_default_bg_0);
            } else {
                frameLayout.setBackgroundResource(R.drawable.video_default_bg_1);
            }
        }
        leaveChannel();
    }

    /**
     * Callback that turns on the owner's camera. initViews installs it only when the activity role
     * is 1, and live_login calls it after a successful login when this user is the owner and the
     * role is still 1.
     */
    public interface OwnerVideoOnListener {
        void videoOn();
    }
    /**
     * Stays null unless initViews took the role-1 branch; live_login checks for null before
     * calling it.
     */
    OwnerVideoOnListener ownerVideoOnListener;
    public void setOwnerVideoOnListener(OwnerVideoOnListener ownerVideoOnListener) {
        this.ownerVideoOnListener = ownerVideoOnListener;
    }

    /**
     * Callback that turns a granted seat into a local preview. setLocalVideo replaces it on every
     * tap of an empty slot and video_on calls it when the server reports success, so the slot
     * filled is the one tapped most recently.
     */
    public interface OnVideoOnListener {
        void success();
    }

    OnVideoOnListener onVideoOnListener;

    public void setOnVideoOnListener(OnVideoOnListener onVideoOnListener) {
        this.onVideoOnListener = onVideoOnListener;
    }


    // 6个小视频View的集合
    public final ArrayList<FrameLayout> videoLayouts = new ArrayList<>();
    // 当前的大视频
    private int currentBigPosition = -1;

    /**
     * Raised by ChatLiveMessageAdapter when an avatar in the comment list is tapped; initVariables
     * supplies the handler.
     */
    public interface OnHeadClickListener{
        void onHeadClick(ChatLiveMessage chatLiveMessage);
    }

    public static ChatLiveRoomFragment newInstance(){
        return new ChatLiveRoomFragment();
    }

    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.fragment_chat_live_room;
    }

    @Override
    protected void initExtraData() {

    }
    /**
     * Comment list shared by reference with ChatLiveMessageAdapter through setMessageList and with
     * each MessageInputDialog through its constructor. initViews seeds it with one tip entry and
     * comment_notify appends incoming comments.
     */
    private ArrayList chatMessages = new ArrayList<>();
    /**
     * uid of the room owner from the live_login reply; live_login compares it with this user, and
     * chat_video_more passes it to the more dialog.
     */
    private int owner;
    /**
     * Creates the layout manager and adapter that initViews attaches to the RecyclerView.
     * stackFromEnd is off, so the list does not keep the newest item in view on its own;
     * comment_notify and the dialog detach callback scroll to the last position explicitly.
     */
    @Override
    protected void initVariables() {
        linearLayoutManager = new LinearLayoutManager(mParentActivity);
        linearLayoutManager.setStackFromEnd(false);
        chatLiveMessageAdapter = new ChatLiveMessageAdapter(mParentActivity);
        // A tapped avatar first closes any open input dialog, then shows the user popup centred on
        // the chat panel, built from the tapped message.
        chatLiveMessageAdapter.setOnHeadClickListener(new OnHeadClickListener() {
            @Override
            public void onHeadClick(ChatLiveMessage chatLiveMessage) {
                if (messageInputDialog != null){
                    messageInputDialog.dismiss();
                }
                FriendSetPopwindow friendSetPopwindow = new FriendSetPopwindow(mParentActivity,chatLiveMessage);
                friendSetPopwindow.setOnSendUserGiftListener(new FriendSetPopwindow.OnSendUserGiftListener() {
                    @Override
                    public void onSendUserGift(User user) {
                        ChatLiveRoomFragment.this.user = user;
                        showGiftDescription(user);
                        showGiftBottom();
                    }
                });
                friendSetPopwindow.setAnimationStyle(R.style.popwindow_anim_style);
                friendSetPopwindow.showAtLocation(chat_panel_layout, Gravity.CENTER,0,0);
            }
        });
    }

    /**
     * Adds a broadcast comment to the list. It parses live_comment and builds a ChatLiveMessage
     * from uid, nickname, avatar, content and gender. A missing field throws JSONException, which
     * is printed and the comment dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void comment_notify(ClientReceivedMessage clientReceivedMessage) {
        if (clientReceivedMessage.getType().equals("comment_notify")) {
            try {
                JSONObject jsonObject = new JSONObject(clientReceivedMessage.getMessage());
                JSONObject live_comment = jsonObject.getJSONObject("live_comment");
                // Comments whose uid equals this user's own id are skipped; the id string is
                // parsed to an int so the comparison is numeric.
                if (Integer.parseInt(GlobalConfig.getUserID(mParentActivity)) != live_comment.getInt("uid")){
                    ChatLiveMessage chatLiveMessage = new ChatLiveMessage(
                            live_comment.getInt("uid"),
                            live_comment.getString("nickname"),
                            live_comment.getString("avatar"),
                            live_comment.getString("content"),
                            live_comment.getInt("gender")
                    );
                    chatMessages.add(chatLiveMessage);
                    // Scrolls to getItemCount() - 1, which here is the index the new entry takes
                    // once notifyDataSetChanged refreshes the adapter; the open input dialog, if
                    // any, is told through its own comment_notify.
                    linearLayoutManager.scrollToPositionWithOffset(chatLiveMessageAdapter.getItemCount() - 1, 0);
                    if (messageInputDialog != null){
                        messageInputDialog.comment_notify();
                    }
                    chatLiveMessageAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Holds only the most recent dialog; showMessageDialog overwrites it on each call, and the
     * avatar handler and comment_notify use it only when it is non-null.
     */
    private MessageInputDialog messageInputDialog;
    /**
     * Builds a new input dialog over the shared list and adapter in the given mode. While it is
     * attached, the chat panel and comment list are hidden. On detach they reappear and scroll to
     * the newest entry, so comments added meanwhile are in view.
     */
    private void showMessageDialog(ChatLiveInput.InputMode mode) {
        messageInputDialog = new MessageInputDialog(mParentActivity, R.style.HangUpDialog,chatMessages,mode,chatLiveMessageAdapter);
        messageInputDialog.setOnMessageInputDialogListener(new MessageInputDialog.OnMessageInputDialogListener() {
            @Override
            public void onAttachedToWindow() {
                chat_panel_layout.setVisibility(View.GONE);
                chatRecyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onDetachedFromWindow() {
                chat_panel_layout.setVisibility(View.VISIBLE);
                chatRecyclerView.setVisibility(View.VISIBLE);
                linearLayoutManager.scrollToPositionWithOffset(chatLiveMessageAdapter.getItemCount() - 1, 0);
            }
        });
        messageInputDialog.show();
    }
    /**
     * Opens the member list dialog for the room id that ChatLiveRoomActivity holds.
     */
    public void chat_panel_users(){
        new ChatLiveUsersDialog(mParentActivity, R.style.HangUpDialog, ((ChatLiveRoomActivity) mParentActivity).getRid()).show();
    }
    /**
     * The text button and the emoticon button open the same dialog and differ only in the starting
     * InputMode.
     */
    public void chat_message_input(){
        showMessageDialog(ChatLiveInput.InputMode.TEXT);

    }
    public void chat_message_emoticon(){
        showMessageDialog(ChatLiveInput.InputMode.EMOTICON);
    }


    /**
     * Sets up the seat grid after the base views exist. Every slot gets the small size and tag 0,
     * and is disabled until live_login succeeds. The comment list receives its tip entry and is
     * placed, and for role 1 the local preview goes into slot 0 straight away.
     */
    @Override
    protected void initViews() {
        super.initViews();
        findViews();

        // One LayoutParams object is shared by all six slots; changeVideoSmall and changeVideoBig
        // later give the slot they change a fresh one.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mSmallWidth, mSmallHeight);
        viedo_layout_0.setLayoutParams(params);
        viedo_layout_1.setLayoutParams(params);
        viedo_layout_2.setLayoutParams(params);
        viedo_layout_3.setLayoutParams(params);
        viedo_layout_4.setLayoutParams(params);
        viedo_layout_5.setLayoutParams(params);
        viedo_layout_0.setTag(0);
        viedo_layout_1.setTag(0);
        viedo_layout_2.setTag(0);
        viedo_layout_3.setTag(0);
        viedo_layout_4.setTag(0);
        viedo_layout_5.setTag(0);
        // A disabled slot does not fire onClick, so no seat request can be sent before live_login
        // enables all six.
        viedo_layout_0.setEnabled(false);
        viedo_layout_1.setEnabled(false);
        viedo_layout_2.setEnabled(false);
        viedo_layout_3.setEnabled(false);
        viedo_layout_4.setEnabled(false);
        viedo_layout_5.setEnabled(false);
        // Insertion order fixes the index, so videoLayouts.get(n) is viedo_layout_n; every loop
        // over six slots and every position argument depends on this order.
        videoLayouts.add(viedo_layout_0);
        videoLayouts.add(viedo_layout_1);
        videoLayouts.add(viedo_layout_2);
        videoLayouts.add(viedo_layout_3);
        videoLayouts.add(viedo_layout_4);
        videoLayouts.add(viedo_layout_5);

        chatRecyclerView.setLayoutManager(linearLayoutManager);
        // The first entry is a local tip built from two string resources, with a null avatar and
        // gender 0.
        chatMessages.add(new ChatLiveMessage(455, getString(R.string.chat_tip), null, getString(R.string.chat_message_tip),0));
        chatLiveMessageAdapter.setMessageList(chatMessages);
        chatRecyclerView.setAdapter(chatLiveMessageAdapter);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatMessageLayout.getLayoutParams();
        // Places the comment area two thirds of the screen width from the top, dividing first: a
        // width of 1080 gives 360 * 2 = 720 px and a width of 1000 gives 333 * 2 = 666 px.
        layoutParams.topMargin = UiUtils.getScreenWidthPixels() / 3 * 2;
        chatMessageLayout.setLayoutParams(layoutParams);

        init();
        // With activity role 1 the preview view is created and put into slot 0, and the slot is
        // tagged with this user's id. The stream stays muted, because live_login mutes it, until
        // the owner listener runs.
        if (((ChatLiveRoomActivity) mParentActivity).getRole() == 1) {
            initVideoViews();
            FrameLayout.LayoutParams params0 = new FrameLayout.LayoutParams(mSmallWidth, mSmallHeight);
            mRecorderView.setLayoutParams(params0);
            viedo_layout_0.removeAllViews();
            viedo_layout_0.addView(mRecorderView);
            viedo_layout_0.setTag(Integer.parseInt(GlobalConfig.getUserID(mParentActivity)));

            // When live_login calls it, videoOn unmutes the local stream, sets client role 1 and
            // asks the service to take seat position 0.
            setOwnerVideoOnListener(new OwnerVideoOnListener() {
                @Override
                public void videoOn() {
                    worker().getRtcEngine().muteLocalVideoStream(false);
                    worker().getRtcEngine().setClientRole(1, "");
                    mParentActivity.startService(new Intent(mParentActivity, ChatLiveService.class).setAction("com.belrolia.mengliaoSocket_live_video_on_action").putExtra("position", 0));
                }
            });
        }
    }
    /**
     * Binds the fields to the layout ids and routes every clickable view, the six slots and the
     * toolbar, footer and chat buttons, to this fragment's onClick.
     */
    private void findViews(){
        viedo_layout_0 = (FrameLayout) mRootView.findViewById(R.id.viedo_layout_0);
        viedo_layout_1 = (FrameLayout) mRootView.findViewById(R.id.viedo_layout_1);
        viedo_layout_2 = (FrameLayout) mRootView.findViewById(R.id.viedo_layout_2);
        viedo_layout_3 = (FrameLayout) mRootView.findViewById(R.id.viedo_layout_3);
        viedo_layout_4 = (FrameLayout) mRootView.findViewById(R.id.viedo_layout_4);
        viedo_layout_5 = (FrameLayout) mRootView.findViewById(R.id.viedo_layout_5);
        chatVideoFoot = (RelativeLayout) mRootView.findViewById(R.id.chat_video_foot);
        chatVideoToolbar = (RelativeLayout) mRootView.findViewById(R.id.chat_video_toolbar);
        chatMessageLayout = (RelativeLayout) mRootView.findViewById(R.id.chat_message_layout);
        chat_panel_layout = (RelativeLayout) mRootView.findViewById(R.id.chat_panel_layout);
        viedoLayoutLayout1 = (LinearLayout) mRootView.findViewById(R.id.viedo_layout_layout_1);
        viedoLayoutLayout0 = (LinearLayout) mRootView.findViewById(R.id.viedo_layout_layout_0);
        chatRecyclerView = (RecyclerView) mRootView.findViewById(R.id.chat_recyclerView);
        viedo_layout_0.setOnClickListener(this);
        viedo_layout_1.setOnClickListener(this);
        viedo_layout_2.setOnClickListener(this);
        viedo_layout_3.setOnClickListener(this);
        viedo_layout_4.setOnClickListener(this);
        viedo_layout_5.setOnClickListener(this);
        mRootView.findViewById(R.id.switch_camera).setOnClickListener(this);
        mRootView.findViewById(R.id.chat_video_video_off).setOnClickListener(this);
        mRootView.findViewById(R.id.chat_video_face).setOnClickListener(this);
        mRootView.findViewById(R.id.chat_video_filter).setOnClickListener(this);
        mRootView.findViewById(R.id.chat_video_more).setOnClickListener(this);
        mRootView.findViewById(R.id.chat_video_gift).setOnClickListener(this);
        mRootView.findViewById(R.id.chat_video_change_size).setOnClickListener(this);
        mRootView.findViewById(R.id.blackview).setOnClickListener(this);
        mRootView.findViewById(R.id.chat_panel_users).setOnClickListener(this);
        mRootView.findViewById(R.id.chat_message_input).setOnClickListener(this);
        mRootView.findViewById(R.id.chat_message_emoticon).setOnClickListener(this);
    }
    /**
     * Maps each view id to its handler; ids not listed fall through with no action.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.viedo_layout_0) {
            viedoLayoutOnClick(0);
        } else if (id == R.id.viedo_layout_1) {
            viedoLayoutOnClick(1);
        } else if (id == R.id.viedo_layout_2) {
            viedoLayoutOnClick(2);
        } else if (id == R.id.viedo_layout_3) {
            viedoLayoutOnClick(3);
        } else if (id == R.id.viedo_layout_4) {
            viedoLayoutOnClick(4);
        } else if (id == R.id.viedo_layout_5) {
            viedoLayoutOnClick(5);
        } else if (id == R.id.switch_camera) {
            switchCamera();
        } else if (id == R.id.chat_video_video_off) {
            chat_video_video_off();
        } else if (id == R.id.chat_video_face) {
            chat_video_face();
        } else if (id == R.id.chat_video_filter) {
            chat_video_filter();
        } else if (id == R.id.chat_video_more) {
            chat_video_more();
        } else if (id == R.id.chat_video_gift) {
            chat_video_gift();
        }else if (id == R.id.chat_video_change_size) {
            chat_video_change_size();
        } else if (id == R.id.blackview) {
            blackview();
        } else if (id == R.id.chat_panel_users){
            chat_panel_users();
        } else if (id == R.id.chat_message_input){
            chat_message_input();
        } else if (id == R.id.chat_message_emoticon){
            chat_message_emoticon();
        }
    }
    /**
     * Gives up this user's seat. It asks the service to turn video off, empties the enlarged slot,
     * mutes the local stream, shuts the effect camera down and shrinks the slot. It reads
     * currentBigPosition, which is a valid index only while a slot is enlarged; the toolbar
     * holding this button is made visible only by changeVideoBig and hidden again by
     * changeVideoSmall.
     */
    public void chat_video_video_off(){
        mParentActivity.startService(new Intent(mParentActivity, ChatLiveService.class).setAction("com.belrolia.mengliaoSocket_live_video_off_action"));
        videoLayouts.get(currentBigPosition).removeAllViews();
        videoLayouts.get(currentBigPosition).setTag(0);
        worker().getRtcEngine().muteLocalVideoStream(true);
        if (mEffectCamera != null){
            mEffectCamera.onPause();
        }
        cleanTarget();
        if (mEffectCamera != null){
            mEffectCamera.destroy();
        }
        // Shrinking last restores the placeholder and sets currentBigPosition back to -1 and user
        // back to null.
        changeVideoSmall(currentBigPosition);
    }
    /**
     * The face and filter sheets replace the footer; blackview hides whichever sheet is open and
     * shows the footer again while a slot is enlarged.
     */
    public void chat_video_face(){
        chatVideoFoot.setVisibility(View.GONE);
        showFaceBottom();
    }
    public void chat_video_filter(){
        chatVideoFoot.setVisibility(View.GONE);
        showFilterBottom();
    }
    /**
     * Opens the more dialog for an enlarged remote slot, with the owner uid passed in. Each action
     * reads the uid from the enlarged slot's tag, so currentBigPosition must be a valid index when
     * an action runs.
     */
    public void chat_video_more(){
        ChatLiveRoomMoreDialog chatLiveRoomMoreDialog = new ChatLiveRoomMoreDialog(mParentActivity, R.style.HangUpDialog, owner);
        chatLiveRoomMoreDialog.show();
        chatLiveRoomMoreDialog.setClicklistener(new ChatLiveRoomMoreDialog.ClickListenerInterface() {
            @Override
            public void defriend() {
                // The uid is kept in blockUid because the block_user reply that arrives later
                // needs it for the blacklist call.
                blockUid = videoLayouts.get(currentBigPosition).getTag() + "";
                mParentActivity.startService(new Intent(mParentActivity, ChatLiveService.class).setAction("com.belrolia.mengliaoSocket_live_block_user_action")
                        .putExtra("uid",blockUid));
            }
            @Override
            public void report() {
                // report uses the profile loaded by searchuser; if that request has not returned
                // yet, user is still null and nothing opens.
                if (user != null) {
                    ReportActivity.actionStart(mParentActivity,user.getUid() + "");
                }
            }
            @Override
            public void video_off() {
                // Asks the service to close the video of the enlarged slot's uid; the close_video
                // reply then shrinks the slot.
                mParentActivity.startService(new Intent(mParentActivity, ChatLiveService.class).setAction("com.belrolia.mengliaoSocket_live_close_video_action").putExtra("uid",videoLayouts.get(currentBigPosition).getTag() + ""));
            }
        });
    }
    /**
     * Hides the footer and shows the gift sheet; giftUserSend then sends to the user loaded for
     * the enlarged slot.
     */
    public void chat_video_gift() {
        chatVideoFoot.setVisibility(View.GONE);
        showGiftBottom();
    }
    /**
     * Shrinks the enlarged slot back to the grid. For this user's own slot it resizes the preview
     * view and keeps it drawn on top. For a remote slot it resizes the renderer and switches that
     * uid back to stream type 1, the type set whenever a remote video is shown small.
     */
    public void chat_video_change_size() {
        int uid = (int) videoLayouts.get(currentBigPosition).getTag();
        if (GlobalConfig.getUserID(mParentActivity).equals(uid + "")) {
            changeViewSize(mRecorderView, true);
            mRecorderView.setZOrderOnTop(true);
            mRecorderView.setZOrderMediaOverlay(true);
        } else {
            changeViewSize(videoLayouts.get(currentBigPosition).getChildAt(0), true);
            worker().getRtcEngine().setRemoteVideoStreamType(uid,1);
        }
        changeVideoSmall(currentBigPosition);
    }
    /**
     * Hides whichever of the gift, face and filter sheets are not GONE, then shows the footer
     * again only when a slot is enlarged, since the footer's buttons act on currentBigPosition.
     */
    public void blackview() {
        if (giftBottomSheets.getVisibility() != View.GONE) {
            hideGiftBottom();
        }
        if (faceBottomSheets.getVisibility() != View.GONE) {
            hideFaceBottom();
        }
        if (filterBottomSheets.getVisibility() != View.GONE) {
            hideFilterBottom();
        }
        if (currentBigPosition != -1) {
            chatVideoFoot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
    }



    /**
     * The gift goes to the user field, set from a loaded profile or from the avatar popup; with no
     * user nothing is sent.
     */
    @Override
    protected void giftUserSend() {
        if (user != null) {
            sendUserGift(user.getUid() + "");
        }
    }
    /**
     * Sends the selected gift only when one is selected and the network is up; otherwise it shows
     * a centred toast. The request carries gift id, recipient uid, room id and session signature.
     */
    private void sendUserGift(String uid) {
        if (selectGift != null) {
            if (!NetWorkUtils.isNetworkAvailable(mParentActivity)) {
                Toast toast = Toast.makeText(mParentActivity, R.string.net_unavailable, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                MatchApi.getInstance().buygift(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            final JSONObject jsonObject = new JSONObject(response);
                            // Only a reply containing an "error" key is handled, by showing its
                            // errmsg; a successful reply, a network error or unparsable JSON shows
                            // nothing here.
                            if (jsonObject.has("error")) {
                                Toast toast = Toast.makeText(mParentActivity, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                return;
                            }
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }, selectGift.getGid(), uid, ((ChatLiveRoomActivity) mParentActivity).getRid(), GlobalConfig.getSig(mParentActivity));
            }
        }
    }

    /**
     * Fills one public gift item: sender avatar with a default image, sender name, recipient line,
     * gift image, and the count as bold-italic "X" plus the count. It then pops the count once and
     * hands the item on through EventBus.
     */
    @Override
    protected void addPublicGiftAnimationItemInitView(final GaveGiftDetails gaveGiftDetails, final View public_gave_gift_item_anim) {
        CircleImageView iv_userhead_image = (CircleImageView) public_gave_gift_item_anim.findViewById(R.id.iv_userhead_image);
        TextView tv_public_gave_gift_username = (TextView) public_gave_gift_item_anim.findViewById(R.id.tv_public_gave_gift_username);
        TextView tv_public_gave_gift_username_buttom = (TextView) public_gave_gift_item_anim.findViewById(R.id.tv_public_gave_gift_username_buttom);
        ImageView iv_public_gave_gift_giftimage = (ImageView) public_gave_gift_item_anim.findViewById(R.id.iv_public_gave_gift_giftimage);
        TextView tv_public_gave_gift_giftnumber = (TextView) public_gave_gift_item_anim.findViewById(R.id.tv_public_gave_gift_giftnumber);
        Picasso.with(mParentActivity).load(gaveGiftDetails.getFrom_avatar()).error(R.drawable.photo_nan_default).placeholder(R.drawable.photo_nan_default).tag(this).into(iv_userhead_image);
        iv_userhead_image.setOnClickListener(null);
        // The avatar has no click action; its tag holds the sender's id.
        iv_userhead_image.setTag(gaveGiftDetails.getFrom_id());
        tv_public_gave_gift_username.setText(gaveGiftDetails.getFrom_nickname());
        tv_public_gave_gift_username_buttom.setText("送给" + gaveGiftDetails.getTo_nickname());
        Picasso.with(mParentActivity).load(gaveGiftDetails.getBean().getImage()).tag(this).into(iv_public_gave_gift_giftimage);
        SpannableString spannableString = new SpannableString("X" + gaveGiftDetails.getCount());
        spannableString.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_public_gave_gift_giftnumber.setText(spannableString);
        // Both axes go 1 to 1.5 to 1 over 500 ms, so the count grows by half and settles back
        // once.
        PropertyValuesHolder propertyValuesHolderX_1 = PropertyValuesHolder.ofFloat("scaleX", 1, 1.5f, 1);
        PropertyValuesHolder propertyValuesHolderY_1 = PropertyValuesHolder.ofFloat("scaleY", 1, 1.5f, 1);
        ObjectAnimator objectAnimator_1 = ObjectAnimator.ofPropertyValuesHolder(tv_public_gave_gift_giftnumber, propertyValuesHolderY_1, propertyValuesHolderX_1);
        objectAnimator_1.setDuration(500);
        objectAnimator_1.start();
        // The listener is added after start(), but onAnimationEnd still fires because the end
        // comes in a later frame on the same thread.
        objectAnimator_1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // 300 ms after the pop ends, the item and its view are posted as a
                // GaveGiftDetailsAndView event tagged "LIVE_CHAT_ANIM_GIVE_GIFT_1" for whichever
                // subscriber handles that tag.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new GaveGiftDetailsAndView(gaveGiftDetails,public_gave_gift_item_anim,"LIVE_CHAT_ANIM_GIVE_GIFT_1"));
                    }
                },300);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Shows one large gift banner at a time from mBigGaveGiftDetailsList_All. If the banner is
     * already visible the call does nothing and the entry waits in the list; the running chain
     * picks it up when its banner ends.
     */
    @Override
    protected void sendBigGiftAnimation_ALL(final GaveGiftDetails gaveGiftDetails) {
        if (ll_anim_give_big_gift.getVisibility() != View.VISIBLE) {
            // Removes index 0 on the assumption that the argument is the head of the list; the
            // recursive call below always passes get(0).
            mBigGaveGiftDetailsList_All.remove(0);
            gift_big_text_1.setText(gaveGiftDetails.getFrom_nickname());
            gift_big_text_2.setText("送给"+gaveGiftDetails.getTo_nickname());
            Picasso.with(mParentActivity).load(gaveGiftDetails.getBean().getImage()).tag(this).into(gift_big_image);
            Picasso.with(mParentActivity).load(gaveGiftDetails.getFrom_avatar()).error(R.drawable.photo_nan_default).placeholder(R.drawable.photo_nan_default).tag(this).into(gift_big_photo);
            ll_anim_give_big_gift.setVisibility(View.VISIBLE);
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f);
            PropertyValuesHolder alphaGone = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(ll_anim_give_big_gift, pvhX, pvhY);
            ObjectAnimator vanishAnimator = ObjectAnimator.ofPropertyValuesHolder(ll_anim_give_big_gift, alphaGone);
            // AnimatorSet.setDuration gives each child 2200 ms, so scale-in and fade-out together
            // take 4400 ms; with the 1000 ms delay below each big gift holds the banner for about
            // 5.4 s.
            animatorSet.playSequentially(objectAnimator, vanishAnimator);
            animatorSet.setDuration(2200);
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Alpha goes back to 1 and scale to 0.5 so the next run starts from
                            // the same values the animators expect.
                            ll_anim_give_big_gift.setVisibility(View.GONE);
                            ll_anim_give_big_gift.setAlpha(1f);
                            ll_anim_give_big_gift.setScaleX(0.5f);
                            ll_anim_give_big_gift.setScaleY(0.5f);
                            // Chains straight to the next queued gift; the banner is now GONE, so
                            // the recursive call passes the visibility check.
                            if (mBigGaveGiftDetailsList_All.size() > 0) {
                                GaveGiftDetails gaveGiftDetails = (GaveGiftDetails) mBigGaveGiftDetailsList_All.get(0);
                                sendBigGiftAnimation_ALL(gaveGiftDetails);
                            }
                        }
                    },1000);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
    }




    /**
     * Handles the room login reply. On success it stores the counters and room info, fills the
     * seats from video_info, mutes the local stream, starts the owner's camera when that applies,
     * joins the RTC channel and enables the slots. Any other errmsg sends the user to the end
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void live_login(ClientReceivedMessage clientReceivedMessage) {
        if (clientReceivedMessage.getType().equals("live_login")) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(clientReceivedMessage.getMessage());
                if ("success".equals(jsonObject.getString("errmsg"))) {
                    hbtime = jsonObject.getInt("hbtime");
                    audience_count = jsonObject.getInt("audience_count");
                    ((ChatLiveRoomActivity) mParentActivity).getChat_audience_count().setText(audience_count + "");
                    JSONObject room_info = jsonObject.getJSONObject("room_info");
                    owner = room_info.getInt("owner");
                    // The toolbar_set view is shown only to users who are not the owner.
                    if (!GlobalConfig.getUserID(mParentActivity).equals(owner + "")) {
                        ((ChatLiveRoomActivity) mParentActivity).getToolbar_set().setVisibility(View.VISIBLE);
                    }
                    JSONObject live_params = room_info.getJSONObject("live_params");
                    channel_key = live_params.getString("channel_key");
                    channel_name = live_params.getString("channel_name");
                    JSONArray video_info = room_info.getJSONArray("video_info");
                    // Reads exactly six seat entries; a shorter array throws JSONException, which
                    // is printed and skips the rest, including joinChannel and enabling the slots.
                    for (int i = 0; i < 6 ; i++) {
                        int uid = video_info.getJSONObject(i).getInt("uid");
                        FrameLayout frameLayout = videoLayouts.get(i);
                        int tag = (int) frameLayout.getTag();
                        // When the server already lists this user on a seat, a video-off request
                        // is sent instead of showing anything in that slot.
                        if (GlobalConfig.getUserID(mParentActivity).equals(uid + "")) {
                            mParentActivity.startService(new Intent(mParentActivity, ChatLiveService.class).setAction("com.belrolia.mengliaoSocket_live_video_off_action"));
                        } else if (uid != 0 && tag == 0 && !GlobalConfig.getUserID(mParentActivity).equals(uid + "")) {
                            SurfaceView surfaceView = RtcEngine.CreateRendererView(mParentActivity);
                            VideoCanvas videoCanvas = new VideoCanvas(surfaceView, 1, uid);
                            videoCanvas.uid = uid;
                            rtcEngine().setupRemoteVideo(videoCanvas);
                            frameLayout.removeAllViews();
                            frameLayout.addView(surfaceView);
                            frameLayout.setTag(uid);
                            worker().getRtcEngine().setRemoteVideoStreamType(uid,1);
                        }
                    }
                    // The local stream is muted for everyone after login; the owner with role 1 is
                    // then unmuted at once through videoOn.
                    worker().getRtcEngine().muteLocalVideoStream(true);
                    if (GlobalConfig.getUserID(mParentActivity).equals(owner + "")) {
                        if (ownerVideoOnListener != null){
                            if (((ChatLiveRoomActivity) mParentActivity).getRole() == 1) {
                                ownerVideoOnListener.videoOn();
                            }
                        }
                    }
                    if (channel_key != null && channel_name != null) {
                        joinChannel(channel_name, channel_key);
                    }
                    // Slots become clickable only now, after the seat tags reflect the server's
                    // list.
                    viedo_layout_0.setEnabled(true);
                    viedo_layout_1.setEnabled(true);
                    viedo_layout_2.setEnabled(true);
                    viedo_layout_3.setEnabled(true);
                    viedo_layout_4.setEnabled(true);
                    viedo_layout_5.setEnabled(true);
                } else {
                    TopicPresenter.getInstance().removeTopicBean(((ChatLiveRoomActivity) mParentActivity).getTopic_id());
                    FriendRoomPresenter.getInstance().removeFriendsRoom(((ChatLiveRoomActivity) mParentActivity).getTopic_id());
                    Bundle bundle = new Bundle();
                    bundle.putString("cover",((ChatLiveRoomActivity) mParentActivity).getCover());
                    bundle.putInt("audience_count",0);
                    bundle.putString("title",((ChatLiveRoomActivity) mParentActivity).getChatTitle());
                    TopicEndActivity.actionStart(mParentActivity,bundle);
                    mParentActivity.finish();
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * A successful seat request runs the listener setLocalVideo registered, which puts the preview
     * into the requested slot; any other errmsg is shown as a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void video_on(ClientReceivedMessage clientReceivedMessage) {
        if (clientReceivedMessage.getType().equals("video_on")) {
            try {
                final JSONObject jsonObject = new JSONObject(clientReceivedMessage.getMessage());
                if ("success".equals(jsonObject.getString("errmsg"))) {
                    if (onVideoOnListener != null) {
                        onVideoOnListener.success();
                    }
                } else {
                    Toast toast = Toast.makeText(mParentActivity, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
    /**
     * The video-off reply changes nothing locally; the slot was already cleared when the request
     * was sent, and only a non-success errmsg is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void video_off (ClientReceivedMessage clientReceivedMessage) {
        if (clientReceivedMessage.getType().equals("video_off")) {
            try {
                final JSONObject jsonObject = new JSONObject(clientReceivedMessage.getMessage());
                if (!"success".equals(jsonObject.getString("errmsg"))) {
                    Toast toast = Toast.makeText(mParentActivity, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Syncs the slots with a broadcast seat list unless the activity is finishing. Entries for
     * this user are ignored, because the local slot is managed by this user's own actions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void video_notify(ClientReceivedMessage clientReceivedMessage) {
        if (clientReceivedMessage.getType().equals("video_notify")) {
            JSONObject jsonObject;
            try {
                if (!getActivity().isFinishing()) {

                    jsonObject = new JSONObject(clientReceivedMessage.getMessage());
                    JSONObject room_info = jsonObject.getJSONObject("room_info");
                    JSONArray video_info = room_info.getJSONArray("video_info");
                    for (int i = 0; i < 6; i++) {
                        int uid = video_info.getJSONObject(i).getInt("uid");
                        FrameLayout frameLayout = videoLayouts.get(i);
                        int tag = (int) frameLayout.getTag();
                        if (!GlobalConfig.getUserID(mParentActivity).equals(uid + "")) {
                            // Only an empty slot takes a new renderer; when a seat goes from one
                            // nonzero uid straight to another, the slot keeps its current view
                            // until an update reports it empty.
                            if (uid != 0 && tag == 0 && !GlobalConfig.getUserID(mParentActivity).equals(uid + "")) {
                                SurfaceView surfaceView = RtcEngine.CreateRendererView(mParentActivity);
                                VideoCanvas videoCanvas = new VideoCanvas(surfaceView, 1, uid);
                                videoCanvas.uid = uid;
                                rtcEngine().setupRemoteVideo(videoCanvas);
                                frameLayout.removeAllViews();
                                frameLayout.addView(surfaceView);
                                frameLayout.setTag(uid);
                                worker().getRtcEngine().setRemoteVideoStreamType(uid,1);
                            }
                            // A seat the server reports as empty (uid 0) clears a slot that still
                            // has a tag, and restores the even or odd placeholder.
                            if (uid == 0 && tag != 0) {
                                frameLayout.removeAllViews();
                                frameLayout.setTag(0);

                                if (i == 0 || i == 2|| i == 4) {
                                    frameLayout.setBackgroundResource(R.drawable.video_default_bg_0);
                                } else {
                                    frameLayout.setBackgroundResource(R.drawable.video_default_bg_1);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
    /**
     * On a successful close the enlarged slot is shrunk 2000 ms later, if one is still enlarged,
     * and a centred toast is shown at once; a failure shows its errmsg.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void close_video(ClientReceivedMessage clientReceivedMessage) {
        if (clientReceivedMessage.getType().equals("close_video")) {
            try {
                final JSONObject jsonObject = new JSONObject(clientReceivedMessage.getMessage());
                if ("success".equals(jsonObject.getString("errmsg"))) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (currentBigPosition != -1) {
                                changeVideoSmall(currentBigPosition);
                            }
                        }
                    },2000);
                    Toast toast = Toast.makeText(mParentActivity, "此视频已断开连接", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(mParentActivity, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Handles the room being closed: a toast shows at once, and after 2000 ms the topic is removed
     * from both presenters, the end screen opens with the total_user count from the message, and
     * the activity finishes. A missing total_user skips all of this.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void room_close_notify(ClientReceivedMessage clientReceivedMessage) {
        if (clientReceivedMessage.getType().equals("room_close_notify")) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(clientReceivedMessage.getMessage());
                final int total_user = jsonObject.getInt("total_user");
                Toast toast = Toast.makeText(mParentActivity, "本话题被关闭", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                mHandler.postDelayed(new Runnable(){
                    public void run() {
                        TopicPresenter.getInstance().removeTopicBean(((ChatLiveRoomActivity) mParentActivity).getTopic_id());
                        FriendRoomPresenter.getInstance().removeFriendsRoom(((ChatLiveRoomActivity) mParentActivity).getTopic_id());
                        Bundle bundle = new Bundle();
                        bundle.putString("cover",((ChatLiveRoomActivity) mParentActivity).getCover());
                        bundle.putInt("audience_count",total_user);
                        bundle.putString("title",((ChatLiveRoomActivity) mParentActivity).getChatTitle());
                        TopicEndActivity.actionStart(mParentActivity,bundle);
                        mParentActivity.finish();
                    }

                },2000);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
    /**
     * Keeps the viewer counter current; a message without audience_count is printed and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void audience_count_notify(ClientReceivedMessage clientReceivedMessage) {
        if (clientReceivedMessage.getType().equals("audience_count_notify")) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(clientReceivedMessage.getMessage());
                audience_count = jsonObject.getInt("audience_count");
                ((ChatLiveRoomActivity) mParentActivity).getChat_audience_count().setText(audience_count + "");
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
    /**
     * Shows a toast and finishes the activity 2000 ms later; the message body is not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void blocked_notify(ClientReceivedMessage clientReceivedMessage) {
        if (clientReceivedMessage.getType().equals("blocked_notify")) {
            Toast toast = Toast.makeText(mParentActivity, "被房主移出房间", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mParentActivity.finish();
                }
            },2000);
        }
    }
    /**
     * Handles the reply to a block request sent from chat_video_more. On success the enlarged slot
     * is shrunk 2000 ms later and the blocked uid is added to the blacklist through ImApi. A
     * failure shows the server's errmsg.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void block_user (ClientReceivedMessage clientReceivedMessage) {
        if (clientReceivedMessage.getType().equals("block_user")) {
            try {
                final JSONObject jsonObject = new JSONObject(clientReceivedMessage.getMessage());
                if ("success".equals(jsonObject.getString("errmsg"))) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (currentBigPosition != -1) {
                                changeVideoSmall(currentBigPosition);
                            }
                        }
                    },2000);
                    Toast toast = Toast.makeText(mParentActivity, "此视频已断开连接", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // blockUid is copied into a final local when the reply is handled, so the
                    // blacklist call and its callback use that uid even if defriend runs again
                    // before the response.
                    final String blockedUid = blockUid;
                    ImApi.getInstance().addblacklist(new StringCallback() {
                                                         @Override
                                                         public void onError(Call call, Exception e, int id) {
                                                         }

                                                         @Override
                                                         public void onResponse(String response, int id) {
                                                             try {
                                                                 final JSONObject jsonObject = new JSONObject(response);
                                                                 if ("OK".equals(jsonObject.getString("result"))) {
                                                                     // On success the blocked user's local record is
                                                                     // deleted by the uid that was blocked.
                                                                     UserManager.getInstance().deleteUserById(blockedUid);
                                                                 } else {
                                                                     Toast toast = Toast.makeText(mParentActivity, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT);
                                                                     toast.setGravity(Gravity.CENTER, 0, 0);
                                                                     toast.show();
                                                                 }
                                                             } catch (JSONException e) {
                                                                 ThrowableExtension.printStackTrace(e);
                                                             }
                                                         }
                                                     }, GlobalConfig.getSig(mParentActivity), blockedUid);
                } else {
                    Toast toast = Toast.makeText(mParentActivity, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
    /**
     * Handles this user being removed from a seat. The slot whose tag equals this user's id is
     * emptied, the local stream is muted and the effect camera shut down; the slot is shrunk only
     * if it is enlarged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void video_closed_notify (ClientReceivedMessage clientReceivedMessage) {
        if (clientReceivedMessage.getType().equals("video_closed_notify")) {
            for (int i = 0; i < 6; i++) {
                if (GlobalConfig.getUserID(mParentActivity).equals(videoLayouts.get(i).getTag() + "")) {
                    Toast toast = Toast.makeText(mParentActivity, "被房主踢下麦", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    videoLayouts.get(i).removeAllViews();
                    videoLayouts.get(i).setTag(0);
                    worker().getRtcEngine().muteLocalVideoStream(true);
                    if (mEffectCamera != null){
                        mEffectCamera.onPause();
                    }
                    cleanTarget();
                    if (mEffectCamera != null){
                        mEffectCamera.destroy();
                    }
                    // The measured size is larger than the small size in both dimensions only
                    // while changeVideoBig's full-screen params are in effect, so a slot still in
                    // the grid is not passed to changeVideoSmall.
                    if (videoLayouts.get(i).getWidth() > mSmallWidth && videoLayouts.get(i).getHeight() > mSmallHeight) {
                        changeVideoSmall(i);
                    }
                }
            }
        }
    }


    /**
     * Does not show anything itself: it only replaces the OnVideoOnListener so a later successful
     * video_on reply fills this position. A refused request leaves the slot empty.
     */
    private void setLocalVideo(final int position) {

                setOnVideoOnListener(new OnVideoOnListener() {
                    @Override
                    public void success() {
                        // After the seat is granted the preview is created and reset to defaults,
                        // sized small, placed in the slot and tagged with this user's id; the
                        // stream is then unmuted and the client role set to 1.
                        initVideoViews();
                        initDefault();
                        FrameLayout.LayoutParams params0 = new FrameLayout.LayoutParams(mSmallWidth, mSmallHeight);
                        mRecorderView.setLayoutParams(params0);
                        videoLayouts.get(position).removeAllViews();
                        videoLayouts.get(position).addView(mRecorderView);
                        videoLayouts.get(position).setTag(Integer.parseInt(GlobalConfig.getUserID(mParentActivity)));
                        worker().getRtcEngine().muteLocalVideoStream(false);
                        worker().getRtcEngine().setClientRole(1, "");
                    }
                });

    }
    /**
     * Returns an enlarged slot to the grid. It undoes changeVideoBig's negative margins, gives the
     * slot the small size and its placeholder, and enables it again. It shows the activity toolbar
     * and comment area and hides the footer and video toolbar. currentBigPosition goes back to -1
     * and user to null.
     */
    private void changeVideoSmall(int position) {
        RelativeLayout.LayoutParams layoutParams0 = (RelativeLayout.LayoutParams)viedoLayoutLayout0.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)viedoLayoutLayout1.getLayoutParams();
        // Slot 0 has no margin change to undo; slots 1 and 2 reset only the first row, and slots 3
        // to 5 reset both rows.
        if (position == 1 || position == 2) {
            layoutParams0.leftMargin = 0;
            viedoLayoutLayout0.setLayoutParams(layoutParams0);
        } else if (position == 3 || position == 4 || position == 5) {
            layoutParams1.leftMargin = 0;
            layoutParams1.topMargin = 0;
            layoutParams0.leftMargin = 0;
            viedoLayoutLayout1.setLayoutParams(layoutParams1);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mSmallWidth, mSmallHeight);
        videoLayouts.get(position).setLayoutParams(params);
        if (position == 0 || position == 2|| position == 4) {
            videoLayouts.get(position).setBackgroundResource(R.drawable.video_default_bg_0);
        } else {
            videoLayouts.get(position).setBackgroundResource(R.drawable.video_default_bg_1);
        }
        videoLayouts.get(position).setEnabled(true);
        ((ChatLiveRoomActivity) mParentActivity).getToolBar().setVisibility(View.VISIBLE);
        chatMessageLayout.setVisibility(View.VISIBLE);
        chatVideoFoot.setVisibility(View.GONE);
        chatVideoToolbar.setVisibility(View.GONE);
        currentBigPosition = -1;
        user = null;
    }
    /**
     * Enlarges a slot to full screen by moving the rows with negative margins until the slot sits
     * at the top-left origin. Example for position 4: the second row moves left by one small width
     * and up by one small height, and the first row moves left by a full screen width. The slot is
     * sized to the screen, the grid controls are swapped for the footer and video toolbar, and
     * currentBigPosition is recorded.
     */
    private void changeVideoBig(int position) {
        RelativeLayout.LayoutParams layoutParams0 = (RelativeLayout.LayoutParams)viedoLayoutLayout0.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)viedoLayoutLayout1.getLayoutParams();
        if (position == 1) {
            layoutParams0.leftMargin = - mSmallWidth;
            viedoLayoutLayout0.setLayoutParams(layoutParams0);
        } else if (position == 2) {
            layoutParams0.leftMargin = - mSmallWidth * 2;
            viedoLayoutLayout0.setLayoutParams(layoutParams0);
        } else if (position == 3) {
            layoutParams1.topMargin = - mSmallHeight;
            layoutParams0.leftMargin = - UiUtils.getScreenWidthPixels();
            viedoLayoutLayout1.setLayoutParams(layoutParams1);
        } else if (position == 4) {
            layoutParams1.leftMargin = - mSmallWidth;
            layoutParams1.topMargin = - mSmallHeight;
            layoutParams0.leftMargin = - UiUtils.getScreenWidthPixels();
            viedoLayoutLayout1.setLayoutParams(layoutParams1);
        } else if (position == 5) {
            layoutParams1.leftMargin = - mSmallWidth * 2;
            layoutParams1.topMargin = - mSmallHeight;
            layoutParams0.leftMargin = - UiUtils.getScreenWidthPixels();
            viedoLayoutLayout1.setLayoutParams(layoutParams1);
        }
        // Full screen size in pixels, as UiUtils reports it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.getScreenWidthPixels(), UiUtils.getScreenHeightPixels());
        videoLayouts.get(position).setLayoutParams(params);
        // Replaces the placeholder drawable with a flat colour; changeVideoSmall puts the drawable
        // back.
        videoLayouts.get(position).setBackgroundColor(Color.parseColor("#100B2F"));
        // The enlarged slot is disabled, so tapping it does not run viedoLayoutOnClick again; it
        // returns to the grid through chat_video_change_size, chat_video_video_off or one of the
        // reply handlers.
        videoLayouts.get(position).setEnabled(false);
        ((ChatLiveRoomActivity) mParentActivity).getToolBar().setVisibility(View.GONE);
        chatMessageLayout.setVisibility(View.GONE);
        chatVideoFoot.setVisibility(View.VISIBLE);
        chatVideoToolbar.setVisibility(View.VISIBLE);
        currentBigPosition = position;
    }
    /**
     * Resizes a video view inside its slot, to the small size when isSmall is true and to
     * BigVideoWidth by BigVideoHeight otherwise; a null view, such as an empty slot's missing
     * child, is ignored.
     */
    private void changeViewSize(View view,boolean isSmall) {
        if (view != null) {
            int width = BigVideoWidth;
            int height = BigVideoHeight;
            if (isSmall) {
                width = mSmallWidth;
                height = mSmallHeight;
            }
            FrameLayout.LayoutParams params0 = new FrameLayout.LayoutParams(width, height);
            view.setLayoutParams(params0);
        }
    }
    /**
     * Profile of the user being viewed or gifted. searchuser sets it, and so does the avatar
     * popup's gift choice; viedoLayoutOnClick and changeVideoSmall set it back to null.
     */
    private User user;
    /**
     * uid taken from the enlarged slot when defriend is chosen; the block_user reply reads it.
     */
    private String blockUid;
    /**
     * Acts on a tapped slot according to its tag. On an empty slot it requests a seat, on this
     * user's slot it enlarges the preview with camera controls, and on a remote slot it enlarges
     * the video and loads the profile. user is cleared first, so gifts and reports never reach the
     * previous slot's user.
     */
    private void viedoLayoutOnClick(final int position) {
        user = null;
        final int uid = (int) videoLayouts.get(position).getTag();
        if (uid == 0) {
            // The seat request carries the slot position; setLocalVideo then waits for the
            // video_on reply before the preview is attached.
            mParentActivity.startService(new Intent(mParentActivity, ChatLiveService.class).setAction("com.belrolia.mengliaoSocket_live_video_on_action").putExtra("position", position));
            setLocalVideo(position);
        } else if (GlobalConfig.getUserID(mParentActivity).equals(uid + "")) {
            // The preview is resized before the slot so it fills the enlarged frame; setting
            // z-order on top and media overlay keeps the surface visible over the slot.
            changeViewSize(mRecorderView, false);
            mRecorderView.setZOrderOnTop(true);
            mRecorderView.setZOrderMediaOverlay(true);
            changeVideoBig(position);
            // For one's own video, the profile widgets and the progress view are hidden; switch
            // camera and video off are shown, along with face and filter, while more and gift are
            // hidden.
            chatVideoToolbar.findViewById(R.id.chat_video_photo).setVisibility(View.GONE);
            chatVideoToolbar.findViewById(R.id.chat_video_name).setVisibility(View.GONE);
            chatVideoToolbar.findViewById(R.id.chat_video_friends_state).setVisibility(View.GONE);
            chatVideoToolbar.findViewById(R.id.progress_toolbar).setVisibility(View.GONE);
            chatVideoToolbar.findViewById(R.id.switch_camera).setVisibility(View.VISIBLE);
            chatVideoToolbar.findViewById(R.id.chat_video_video_off).setVisibility(View.VISIBLE);
            chatVideoFoot.findViewById(R.id.chat_video_face).setVisibility(View.VISIBLE);
            chatVideoFoot.findViewById(R.id.chat_video_filter).setVisibility(View.VISIBLE);
            chatVideoFoot.findViewById(R.id.chat_video_more).setVisibility(View.GONE);
            chatVideoFoot.findViewById(R.id.chat_video_gift).setVisibility(View.GONE);
        } else {
            // For a remote video the progress view stays up until searchuser returns. Only the
            // more button is left in the footer; the gift button stays hidden here.
            chatVideoToolbar.findViewById(R.id.progress_toolbar).setVisibility(View.VISIBLE);
            chatVideoToolbar.findViewById(R.id.chat_video_photo).setVisibility(View.GONE);
            chatVideoToolbar.findViewById(R.id.chat_video_name).setVisibility(View.GONE);
            chatVideoToolbar.findViewById(R.id.chat_video_friends_state).setVisibility(View.GONE);
            chatVideoToolbar.findViewById(R.id.switch_camera).setVisibility(View.GONE);
            chatVideoToolbar.findViewById(R.id.chat_video_video_off).setVisibility(View.GONE);
            chatVideoFoot.findViewById(R.id.chat_video_face).setVisibility(View.GONE);
            chatVideoFoot.findViewById(R.id.chat_video_filter).setVisibility(View.GONE);
            chatVideoFoot.findViewById(R.id.chat_video_more).setVisibility(View.VISIBLE);
            chatVideoFoot.findViewById(R.id.chat_video_gift).setVisibility(View.GONE);
            giftDescriptionPhoto.setVisibility(View.VISIBLE);
            giftDescriptionName.setVisibility(View.VISIBLE);
            changeVideoBig(position);
            changeViewSize(videoLayouts.get(position).getChildAt(0), false);
            // Stream type 0 is requested for the uid while enlarged; chat_video_change_size
            // switches it back to 1 when shrinking.
            worker().getRtcEngine().setRemoteVideoStreamType(uid,0);
            // Loads the tapped user's profile by uid with the session signature; a reply with an
            // "error" key shows its errmsg and leaves the progress view showing.
            ImApi.getInstance().searchuser(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        final JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("error")) {
                            Toast toast = Toast.makeText(mParentActivity, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            JSONObject result = jsonObject.getJSONObject("result");

                            Gson gson = new Gson();
                            // Gson maps the result object onto User and the fragment keeps it as
                            // the current user for gifts, reports and friend actions.
                            user = gson.fromJson(result.toString(), User.class);

                            showGiftDescription(user);

                            TextView chat_video_name = (TextView) chatVideoToolbar.findViewById(R.id.chat_video_name);
                            chat_video_name.setText(user.getNickname());
                            chat_video_name.setVisibility(View.VISIBLE);
                            ImageView chat_video_photo = (ImageView) chatVideoToolbar.findViewById(R.id.chat_video_photo);
                            // Gender "0" loads the face uncropped with the photo_nan default; any
                            // other value crops it to a circle with the photo_nv default.
                            if ("0".equals(user.getGender())) {
                                Picasso.with(mParentActivity).load(result.getString("face")).error(R.drawable.photo_nan_default).placeholder(R.drawable.photo_nan_default).tag(this).into(chat_video_photo);
                            } else {
                                Picasso.with(mParentActivity).load(result.getString("face")).transform(new CropCircleTransformation()).error(R.drawable.photo_nv_default).placeholder(R.drawable.photo_nv_default).tag(this).into(chat_video_photo);
                            }
                            chat_video_photo.setVisibility(View.VISIBLE);
                            final TextView chat_video_friends_state = (TextView) chatVideoToolbar.findViewById(R.id.chat_video_friends_state);
                            chat_video_friends_state.setVisibility(View.VISIBLE);
                            final View progress_toolbar = chatVideoToolbar.findViewById(R.id.progress_toolbar);
                            progress_toolbar.setVisibility(View.GONE);
                            // An empty friend status hides the button. "未加好友" and "接受" make it
                            // tappable; "等待验证" and "已添加" show it disabled. Any other value leaves
                            // it visible with its current text.
                            if ("".equals(user.getFriend_status())) {
                                chat_video_friends_state.setVisibility(View.GONE);
                            } else {
                                chat_video_friends_state.setVisibility(View.VISIBLE);
                                // For "未加好友" the button reads "加好友" and a tap sends a friend
                                // request for this user's uid.
                                if ("未加好友".equals(user.getFriend_status())) {
                                    chat_video_friends_state.setText("加好友");
                                    changeStatusUI(0,chat_video_friends_state);
                                    chat_video_friends_state.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!NetWorkUtils.isNetworkAvailable(mParentActivity)) {
                                                Toast toast = Toast.makeText(mParentActivity, R.string.net_unavailable, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                            } else {
                                                // The button is disabled before the request so
                                                // repeated taps send only one. A failed request
                                                // enables it again.
                                                chat_video_friends_state.setEnabled(false);
                                                ImApi.getInstance().addRequest(new StringCallback() {
                                                    @Override
                                                    public void onError(Call call, Exception e, int id) {
                                                        Toast toast = Toast.makeText(mParentActivity, R.string.net_unavailable, Toast.LENGTH_SHORT);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        // changeStatusUI(0) makes the button tappable again
                                                        // after a network error or an error reply; a success
                                                        // turns it to the disabled "等待验证" state.
                                                        changeStatusUI(0,chat_video_friends_state);
                                                    }

                                                    @Override
                                                    public void onResponse(String response, int id) {
                                                        try {
                                                            final JSONObject jsonObject = new JSONObject(response);
                                                            if (jsonObject.has("error")) {
                                                                Toast toast = Toast.makeText(mParentActivity, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                changeStatusUI(0,chat_video_friends_state);
                                                            } else {
                                                                changeStatusUI(1,chat_video_friends_state);
                                                                chat_video_friends_state.setText("等待验证");
                                                            }
                                                        } catch (JSONException e) {
                                                            ThrowableExtension.printStackTrace(e);
                                                        }
                                                    }
                                                }, GlobalConfig.getSig(mParentActivity), String.valueOf(user.getUid()));
                                            }
                                        }
                                    });
                                } else if ("等待验证".equals(user.getFriend_status())) {
                                    chat_video_friends_state.setText("等待验证");
                                    changeStatusUI(1,chat_video_friends_state);
                                } else if ("已添加".equals(user.getFriend_status())) {
                                    chat_video_friends_state.setText("已添加");
                                    changeStatusUI(1,chat_video_friends_state);
                                } else if ("接受".equals(user.getFriend_status())) {
                                    // For "接受" the button stays tappable and a tap calls followNew
                                    // for this user's uid.
                                    chat_video_friends_state.setText("接受");
                                    changeStatusUI(0,chat_video_friends_state);
                                    chat_video_friends_state.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!NetWorkUtils.isNetworkAvailable(mParentActivity)) {
                                                Toast toast = Toast.makeText(mParentActivity, R.string.net_unavailable, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                            } else {
                                                chat_video_friends_state.setEnabled(false);
                                                // The profile is captured at tap time, so the record
                                                // stored on success is that user even if the user
                                                // field is cleared by another slot tap before the
                                                // reply.
                                                final User followed = user;
                                                ImApi.getInstance().followNew(new StringCallback() {
                                                    @Override
                                                    public void onError(Call call, Exception e, int id) {
                                                        Toast toast = Toast.makeText(mParentActivity, R.string.net_unavailable, Toast.LENGTH_SHORT);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        changeStatusUI(0,chat_video_friends_state);
                                                    }

                                                    @Override
                                                    public void onResponse(String response, int id) {
                                                        try {
                                                            final JSONObject jsonObject = new JSONObject(response);
                                                            if (jsonObject.has("error")) {
                                                                Toast toast = Toast.makeText(mParentActivity, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                changeStatusUI(0,chat_video_friends_state);
                                                            } else {
                                                                chat_video_friends_state.setText("已添加");
                                                                // On success the followed user is written to the
                                                                // local store and the friends list is refreshed
                                                                // before the button is shown as "已添加".
                                                                UserManager.getInstance().insertOrReplaceUser(followed);
                                                                FriendsListPresenter.getInstance().updateUserList();
                                                                changeStatusUI(1,chat_video_friends_state);
                                                            }
                                                        } catch (JSONException e) {
                                                            ThrowableExtension.printStackTrace(e);
                                                        }
                                                    }
                                                }, GlobalConfig.getSig(mParentActivity), String.valueOf(user.getUid()));
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }, GlobalConfig.getSig(mParentActivity), uid + "");
        }
    }

    /**
     * Status 0 draws the button as an actionable white-text control and enables it; any other
     * status removes the background, greys the text and disables it.
     */
    private void changeStatusUI(int status,TextView textView){
        if (status == 0){
            textView.setBackgroundResource(R.drawable.im_addfriend_state_bg);
            textView.setEnabled(true);
            textView.setTextColor(Color.parseColor("#FFFFFF"));
        }else{
            textView.setBackground(null);
            textView.setEnabled(false);
            textView.setTextColor(Color.parseColor("#998B9E"));
        }
    }

    /**
     * Builds a translucent renderer surface that draws on top: a ViEAndroidGLES20 view when the
     * device supports it, otherwise a plain SurfaceView.
     */
    public static SurfaceView CreateRendererView(Context context) {
        SurfaceView mRemoteView;
        if (ViEAndroidGLES20.IsSupported(context))
            mRemoteView = new ViEAndroidGLES20(context, true,16,0);
        else
            mRemoteView = new SurfaceView(context);
        mRemoteView.setZOrderOnTop(true);
        mRemoteView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mRemoteView.setVisibility(View.VISIBLE);
        return mRemoteView;
    }
}
