/*
 * Runs one side of a one-to-one video call inside a PublicRoomFragment, chosen by
 * call.getIsCall(): as caller it asks MatchService to apply a call, as receiver it shows the
 * incoming call. The Call object comes from the intent, survives recreation through the saved
 * state and is handed to the fragment. Socket replies arrive as ClientReceivedMessage events on
 * EventBus. Each subscriber here receives every such event and acts only on its own type and on
 * the current call or peer id. Hang-ups, rejections and timeouts set one of the VIDEO_STATUSCODE
 * results, log a local chat entry on the receiver side and finish.
 */
package com.belrolia.mengliao.match.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.base.BaseActivity;
import com.belrolia.mengliao.commonUtils.NetWorkUtils;
import com.belrolia.mengliao.entities.Call;
import com.belrolia.mengliao.entities.CallManager;
import com.belrolia.mengliao.im.utils.TimeUtils;
import com.belrolia.mengliao.match.constants.MatchConstants;
import com.belrolia.mengliao.match.ui.dialog.LeaveRoomDialog;
import com.belrolia.mengliao.match.ui.fragment.PublicRoomFragment;
import com.belrolia.mengliao.mina.push.ClientReceivedMessage;
import com.belrolia.mengliao.mina.service.MatchService;
import com.belrolia.mengliao.timchat.model.CustomMessage;
import com.belrolia.mengliao.timchat.presentation.event.MessageEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRoomActivity extends BaseActivity {


    /**
     * Caller result codes: 10 when the call never starts (no network or the caller cancels), 11 on
     * call_timeout, 12 when a connected call ends (with a calltime extra), 13 when the peer
     * rejects.
     */
    public static final int VIDEO_STATUSCODE_0 = 10;
    public static final int VIDEO_STATUSCODE_1 = 11;
    public static final int VIDEO_STATUSCODE_2 = 12;
    public static final int VIDEO_STATUSCODE_3 = 13;

    FragmentManager mFragmentManager;
    PublicRoomFragment publicRoomFragment;

    /**
     * Shared by every handler; callID is filled in by the apply_call reply, and callDuration holds
     * the connect time in ms until onDestroy turns it into the elapsed time.
     */
    Call call;

    private LinearLayout layout_2;

    /**
     * extras must carry the Call under the key call, which initExtraData reads on a fresh start.
     */
    public static void actionStart(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, FriendRoomActivity.class);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_friend_room;
    }

    @Override
    protected void initExtraData(Bundle savedInstanceState) {
        if (null == savedInstanceState) {
            Intent intent = getIntent();
            // Requires the launching intent to carry extras; the Call is expected under the key
            // call.
            Bundle bundle = intent.getExtras();
            // call is read from the intent on a fresh start and from the saved state after a
            // restore.
            call = (Call) bundle.getSerializable("call");
        } else {
            call = (Call) savedInstanceState.getSerializable("call");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps call so a recreated activity restores it in initExtraData rather than from the
        // original intent.
        outState.putSerializable("call", call);
    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
        // These static MatchConstants values are shared with the other match screens and are
        // overwritten each time this activity initialises.
        MatchConstants.OUTPUT_H = 640;
        MatchConstants.OUTPUT_W = 360;

        MatchConstants.VIDEO_PROFILE = 33;
        layout_2 = (LinearLayout) findViewById(R.id.layout);
    }

    /**
     * Leaves 3000 ms for the user to read a toast before closing; the isFinishing check skips a
     * second finish if the activity is already closing.
     */
    private void finishActivityDelayed() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    finish();
                }
            }
        }, 3000);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.push_down_in, R.anim.push_no_anim);
        // Cycles the background between two ARGB colours over 2500 ms, reversing forever;
        // ArgbEvaluator blends each channel rather than interpolating the raw ints.
        final ValueAnimator bgAnim = ObjectAnimator.ofInt(layout_2, "backgroundColor",
                0xff429bf9, 0xff8631fc);
        bgAnim.setDuration(2500);
        bgAnim.setEvaluator(new ArgbEvaluator());
        bgAnim.setRepeatCount(ValueAnimator.INFINITE);
        bgAnim.setRepeatMode(ValueAnimator.REVERSE);
        bgAnim.start();

        showFragment();
    }

    /**
     * Needs call already set: typeUI 5 marks the caller and 6 the receiver, and the Call itself is
     * passed to the fragment as well.
     */
    private void showFragment() {
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        publicRoomFragment = PublicRoomFragment.newInstance();
        Bundle bundle = new Bundle();
        if (call.getIsCall()) {
            bundle.putInt("typeUI", 5);
        } else {
            bundle.putInt("typeUI", 6);
        }
        bundle.putSerializable("call", call);
        publicRoomFragment.setArguments(bundle);
        if (publicRoomFragment != null)
            transaction.replace(R.id.frame_layout, publicRoomFragment);
        transaction.commit();
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // Paired with show_all_notifys in onDestroy, so notifications stay cleared only while this
        // screen is alive.
        EventBus.getDefault().post("clear_all_notifys");
        // On the receiver side, posts a ClientReceivedMessage whose JSON has type
        // remove_call_from_vector and this peer_id, for other EventBus subscribers in the app.
        if (!call.getIsCall()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", "remove_call_from_vector");
                jsonObject.put("peer_id", call.getPeerID());
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            EventBus.getDefault().post(new ClientReceivedMessage(jsonObject.toString()));
        }

        // Without network, a caller reports VIDEO_STATUSCODE_0, while a receiver marks the call
        // unreceived and logs a rejection entry in the local chat; both close after 3000 ms.
        if (!NetWorkUtils.isNetworkAvailable(this)) {
            showToast(getResources().getString(R.string.not_wifi));
            if (call.getIsCall()) {
                setResult(VIDEO_STATUSCODE_0);
            } else {
                call.setIsReceived(false);
                sendMessage("已拒绝", call.getPeerID());
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }, 3000);

        } else if (call.getIsCall()) {
            // Only a caller with network stores the call and asks MatchService to apply; the
            // server's apply_call reply then reaches startCall.
            CallManager.getInstance().insertCall(call);
            startService(new Intent(this, MatchService.class)
                    .setAction("com.belrolia.mengliaoSocket_apply_call_action")
                    .putExtra("peer", call.getPeerID()));
        }
    }

    /**
     * Runs on a background thread; posting through mHandler schedules the reminder on that
     * handler's looper instead.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void startCall(ClientReceivedMessage result) {
        if (result.getType().equals("apply_call")) {
            try {
                JSONObject jsonObject = new JSONObject(result.getMessage());
                call.setCallID(jsonObject.getString("call_id"));
                // no_response_notify is a string of seconds: "30" gives a 30000 ms delay before
                // noResponseNotify runs.
                long time = Long.parseLong(jsonObject.getString("no_response_notify"));
                mHandler.postDelayed(noResponseNotify, time * 1000L);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Every ClientReceivedMessage reaches each subscriber here; the type check plus the peer or
     * call id check keep a message about another call from closing this one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void peerExit(ClientReceivedMessage result) {
        boolean isPeerExit = result.getType().equals("peer_exit");
        try {
            if (isPeerExit) {
                JSONObject jsonObject = new JSONObject(result.getMessage());
                if (jsonObject.getString("peer_id").equals(call.getPeerID())) {
                    showToast(getString(R.string.other_close_connection));
                    if (call.getIsCall()) {
                        // Elapsed time is now minus the connect time stored by acceptCall:
                        // connected at 1,000,000 ms and ended at 1,065,000 ms gives 65,000 ms to
                        // format.
                        setResult(VIDEO_STATUSCODE_2, new Intent().putExtra("calltime", TimeUtils.formatTime2Duration(Long.valueOf(System.currentTimeMillis() - call.getCallDuration()))));
                    } else {
                        sendMessage("聊天时长" + TimeUtils.formatTime2Duration(System.currentTimeMillis() - call.getCallDuration())
                                , call.getPeerID());
                    }
                    // Tells MatchService to leave the talk before finishing, as close() does for a
                    // local hang-up.
                    startService(new Intent(this, MatchService.class).setAction("com.belrolia.mengliaoSocket_quit_talk_action"));
                    finish();
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callTimeout(ClientReceivedMessage result) {
        boolean isCallTimeout = result.getType().equals("call_timeout");
        if (isCallTimeout) {
            try {
                JSONObject jsonObject = new JSONObject(result.getMessage());
                String callId = jsonObject.getString("call_id");
                // Compared with the id stored from apply_call, so a timeout for any other call is
                // ignored.
                if (callId.equals(call.getCallID())) {
                    showToast(getString(R.string.other_no_response));
                    setResult(VIDEO_STATUSCODE_1);
                    finishActivityDelayed();
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callMiss(ClientReceivedMessage result) {
        boolean isCallMiss = result.getType().equals("call_miss");
        if (isCallMiss) {
            try {
                JSONObject jsonObject = new JSONObject(result.getMessage());
                if (jsonObject.getString("call_id").equals(call.getCallID())) {
                    String missType = jsonObject.getString("miss_type");
                    // Only miss_type timeout closes the screen; any other miss type is ignored.
                    if ("timeout".equals(missType)) {
                        showToast(getString(R.string.other_close_connection));
                        finishActivityDelayed();
                    }
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callRejected(ClientReceivedMessage result) {
        boolean isCallReject = result.getType().equals("call_rejected");
        if (isCallReject) {
            try {
                JSONObject jsonObject = new JSONObject(result.getMessage());
                String callId = jsonObject.getString("call_id");
                if (callId.equals(call.getCallID())) {
                    showToast(getString(R.string.other_refused_you_call));
                    // Cancels the pending no-response reminder so it cannot show a toast after the
                    // rejection.
                    mHandler.removeCallbacks(noResponseNotify);
                    setResult(VIDEO_STATUSCODE_3);
                    finishActivityDelayed();
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callCanceled(ClientReceivedMessage result) {
        boolean isCallCancel = result.getType().equals("call_canceled");
        if (isCallCancel) {
            try {
                JSONObject jsonObject = new JSONObject(result.getMessage());
                String callId = jsonObject.getString("call_id");
                if (callId.equals(call.getCallID())) {
                    showToast(getString(R.string.other_close_connection));
                    finishActivityDelayed();
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Builds a custom VIDEO message for the C2C conversation with peer, marks it with custom int
     * 700, stores it locally with saveMessage and passes it to MessageEvent.onNewMessage; nothing
     * here sends it to the peer.
     */
    private void sendMessage(String content, String peer) {
        //首先获取会话
        TIMConversation conversation =
                TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer);
        /*
         * 自定义 消息体
         * */
        CustomMessage customMessage = new CustomMessage(CustomMessage.Type.VIDEO, content);
        //消息扩展用户不可见
        customMessage.getMessage().setCustomInt(700);

        // setConversation is not public, so it is invoked via reflection
        Class<?> cls = customMessage.getMessage().getClass();
        // If the reflective call fails, the exception is printed and the message is still saved
        // and published.
        try {
            Method method = cls.getDeclaredMethod("setConversation", TIMConversation.class);
            method.setAccessible(true);
            method.invoke(customMessage.getMessage(), conversation);
        } catch (NoSuchMethodException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (InvocationTargetException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IllegalAccessException e) {
            ThrowableExtension.printStackTrace(e);
        }

        conversation.saveMessage(customMessage.getMessage(), "保存聊天TIM会话", true);//将消息缓存到本地
        MessageEvent.getInstance().onNewMessage(customMessage.getMessage());
    }


    /**
     * Records the connect time in ms when accept_call or call_build arrives; the duration maths in
     * peerExit, close and onDestroy subtracts from this value.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void acceptCall(ClientReceivedMessage result) {
        if (result.getType().equals("accept_call") || result.getType().equals("call_build")) {
            call.setCallDuration(System.currentTimeMillis());
        }
    }


    /**
     * Shows the reminder only while the call is still unconnected and the screen is open.
     */
    private Runnable noResponseNotify = new Runnable() {
        @Override
        public void run() {
            if (!MatchConstants.isMatching.get() && !isFinishing()) {
                showToast(getString(R.string.other_phone_may_not_be_around));
            }
        }
    };

    /**
     * Ends the screen in one of three ways: a connected call quits the talk, an unconnected caller
     * cancels the call, and an unconnected receiver rejects it.
     */
    public void close() {
        if (MatchConstants.isMatching.get()) {
            if (call.getIsCall()) {
                setResult(VIDEO_STATUSCODE_2, new Intent()
                        .putExtra("calltime", TimeUtils.formatTime2Duration(Long.valueOf(System.currentTimeMillis() - call.getCallDuration()))));
            } else {
                sendMessage("聊天时长" + TimeUtils.formatTime2Duration(System.currentTimeMillis() - call.getCallDuration())
                        , call.getPeerID());
                // Receiver side: an existing Call for this peer has its unread count raised,
                // otherwise the call is inserted with an unread count of 1.
                if (CallManager.getInstance().isHasCall(call.getPeerID())) {
                    CallManager.getInstance().updateAddUnReadNum(call.getPeerID());
                } else {
                    call.setUnReadNum(1);
                    CallManager.getInstance().insertCall(call);
                }
            }
            startService(new Intent(this, MatchService.class).setAction("com.belrolia.mengliaoSocket_quit_talk_action"));
        } else if (call.getIsCall()) {
            startService(new Intent(this, MatchService.class)
                    .setAction("com.belrolia.mengliaoSocket_cancel_call_action")
                    .putExtra("callid", call.getCallID())
                    .putExtra("peer", call.getPeerID()));
            setResult(VIDEO_STATUSCODE_0);
        } else {
            call.setIsReceived(false);
            sendMessage("已拒绝", call.getPeerID());
            startService(new Intent(this, MatchService.class)
                    .setAction("com.belrolia.mengliaoSocket_reject_call_action")
                    .putExtra("callid", call.getCallID())
                    .putExtra("peer", call.getPeerID()));
            if (CallManager.getInstance().isHasCall(call.getPeerID())) {
                CallManager.getInstance().updateAddUnReadNum(call.getPeerID());
            } else {
                call.setUnReadNum(1);
                CallManager.getInstance().insertCall(call);
            }
        }
        finish();
    }

    /**
     * Asks MatchService to accept with the callID and peer; the connect time is recorded later in
     * acceptCall when accept_call or call_build arrives.
     */
    public void accept() {
        startService(new Intent(this, MatchService.class)
                .setAction("com.belrolia.mengliaoSocket_accept_call_action")
                .putExtra("callid", call.getCallID())
                .putExtra("peer", call.getPeerID()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post("show_all_notifys");
        // While still matching, callDuration changes from the connect time to the elapsed ms and
        // isMatching is cleared; close() and peerExit work out their durations before this
        // conversion.
        if (MatchConstants.isMatching.get()) {
            call.setIsReceived(true);
            call.setCallDuration(System.currentTimeMillis() - call.getCallDuration());
            MatchConstants.isMatching.set(false);
        }
    }

    /**
     * Centres the toast on screen; every message shown by this activity goes through here.
     */
    public void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back press (repeat count 0): before a connection close() runs at
        // once and the key is consumed; once connected, a LeaveRoomDialog asks first and close()
        // runs on confirm.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!MatchConstants.isMatching.get()) {
                close();
                return true;
            }
            final LeaveRoomDialog leaveRoomDialog = new LeaveRoomDialog(this, R.style.HangUpDialog, "matchroom");
            leaveRoomDialog.show();
            leaveRoomDialog.setClicklistener(new LeaveRoomDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    close();
                }
            });
        }
        return false;
    }


}
