/*
 * Hosts the video room for random matching and friend calls. The arguments choose the mode and the
 * call. initViews shows the local preview at full size inside the video layout, and EventBus
 * messages drive everything after that. A match_succ or call_build push sets the peer and joins
 * the channel. When the base class asks for a remote user to be rendered, doRenderRemoteUI fills
 * the remote frame and shrinks the local preview to the small corner spot. peerId is the shared
 * state: it gates the gift panel and gift sending. Hang-up goes through the host activity before
 * the channel is left.
 */
package com.belrolia.mengliao.match.ui.fragment;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.entities.Call;
import com.belrolia.mengliao.match.MatchApi;
import com.belrolia.mengliao.match.constants.MatchConstants;
import com.belrolia.mengliao.match.model.GaveGiftDetails;
import com.belrolia.mengliao.match.ui.FriendRoomActivity;
import com.belrolia.mengliao.mina.push.ClientReceivedMessage;
import com.zhy.http.okhttp.callback.StringCallback;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 视频匹配和好友视频通话的房间。typeUI：4 随机匹配，5 呼叫好友，6 好友来电。
 * 服务器推送match_succ或call_build(带channel和channel_key)后加入频道，
 * 对方的画面显示在大窗口、自己的缩小到角上；可以送礼、换面具和滤镜、挂断。
 */
public class PublicRoomFragment extends BaseGiftFragment implements View.OnClickListener {

    /**
     * Defaults to matching mode when there are no arguments or no TYPEUI key. It decides the
     * status text and whether the accept button shows.
     */
    private int typeUI = MatchConstants.matchUI;
    private Call call;
    /**
     * Taken from the call argument and overwritten by peer_id from a push. While it is null the
     * gift panel won't open and giftUserSend does nothing.
     */
    private String peerId;
    private AbsoluteLayout videoLayout;
    private FrameLayout remoteLayout;
    private TextView statusText;

    public static PublicRoomFragment newInstance() {
        return new PublicRoomFragment();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.fragment_public_room;
    }

    @Override
    protected void initExtraData() {
        // Without arguments the fragment stays in matching mode, with no call and no peer.
        Bundle bundle = getArguments();
        if (bundle != null) {
            typeUI = bundle.getInt(MatchConstants.TYPEUI, MatchConstants.matchUI);
            call = (Call) bundle.getSerializable("call");
            if (call != null) {
                peerId = call.getPeerID();
            }
        }
    }

    @Override
    protected void initVariables() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes onRoomMessage and onCloseTalk. The matching unregister is in onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        videoLayout = (AbsoluteLayout) mRootView.findViewById(R.id.video_layout);
        remoteLayout = (FrameLayout) mRootView.findViewById(R.id.remote_video_layout);
        statusText = (TextView) mRootView.findViewById(R.id.match_status);
        mRootView.findViewById(R.id.blackview).setOnClickListener(this);
        mRootView.findViewById(R.id.switch_camera).setOnClickListener(this);
        mRootView.findViewById(R.id.mask_changing).setOnClickListener(this);
        mRootView.findViewById(R.id.filter).setOnClickListener(this);
        mRootView.findViewById(R.id.send_gift).setOnClickListener(this);
        mRootView.findViewById(R.id.hang_up_btn).setOnClickListener(this);
        View accept = mRootView.findViewById(R.id.accept_btn);
        accept.setOnClickListener(this);
        // Only the called side of an incoming friend call sees the accept button. onClick hides it
        // again once it is tapped.
        accept.setVisibility(typeUI == MatchConstants.isCalledUI ? View.VISIBLE : View.GONE);
        if (typeUI == MatchConstants.callUI) {
            statusText.setText(R.string.match_calling);
        } else if (typeUI == MatchConstants.isCalledUI) {
            statusText.setText(R.string.match_called);
        } else {
            statusText.setText(R.string.match_matching);
        }

        initVideoViews();
        // The layout is cleared first so mRecorderView has no parent when it is added; addView
        // throws if the child already has one. The preview starts at the big size and position and
        // is shrunk only in doRenderRemoteUI.
        videoLayout.removeAllViews();
        mRecorderView.setLayoutParams(new AbsoluteLayout.LayoutParams(BigVideoWidth, BigVideoHeight, BigX, BigY));
        mLastRawX = mMaxCenterX;
        mLastRawY = mMaxCenterY;
        videoLayout.addView(mRecorderView);
        init();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The black overlay closes all three bottom panels together, whichever one is open.
        if (id == R.id.blackview) {
            hideGiftBottom();
            hideFaceBottom();
            hideFilterBottom();
        } else if (id == R.id.switch_camera) {
            switchCamera();
        } else if (id == R.id.mask_changing) {
            showFaceBottom();
        } else if (id == R.id.filter) {
            showFilterBottom();
        } else if (id == R.id.send_gift) {
            // The gift panel opens only once a peer is known, from either the call argument or a
            // push.
            if (peerId != null) {
                showGiftBottom();
            }
        } else if (id == R.id.accept_btn) {
            v.setVisibility(View.GONE);
            // Accepting only has an effect inside FriendRoomActivity. In matching mode the button
            // is hidden from the start.
            if (mParentActivity instanceof FriendRoomActivity) {
                ((FriendRoomActivity) mParentActivity).accept();
            }
        } else if (id == R.id.hang_up_btn) {
            hangUp();
        }
    }

    /*挂断：好友通话交给FriendRoomActivity.close处理(它按是否接通发quit_talk或cancel_call，所以之后才离开频道)，匹配直接退出*/
    private void hangUp() {
        if (mParentActivity instanceof FriendRoomActivity) {
            ((FriendRoomActivity) mParentActivity).close();
        } else {
            mParentActivity.finish();
        }
        leaveChannel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomMessage(ClientReceivedMessage message) {
        String type = message.getType();
        // Only the two push types that carry a channel to join are handled. Every other
        // ClientReceivedMessage is ignored.
        if (!"match_succ".equals(type) && !"call_build".equals(type)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(message.getMessage());
            // peer_id is optional. Without it, the peer taken from the call argument stays, for
            // example on an outgoing friend call that already knows who it called.
            if (object.has("peer_id")) {
                peerId = object.getString("peer_id");
            }
            statusText.setText(R.string.match_connected);
            // A missing channel throws into the catch, which shows the network toast, and no join
            // happens. A missing channel_key is passed as null.
            joinChannel(object.getString("channel"), object.optString("channel_key", null));
        } catch (Exception e) {
            Toast.makeText(mParentActivity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /*匹配界面点确认离开后，结束通话并退出*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseTalk(String event) {
        if ("close_talk".equals(event)) {
            hangUp();
        }
    }

    @Override
    protected void doRenderRemoteUI(final int uid) {
        // Posted to the UI thread because it creates views and attaches them to the layout.
        mParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SurfaceView surfaceView = RtcEngine.CreateRendererView(mParentActivity);
                // Only one remote video is shown. Rendering a new uid replaces the previous
                // surface.
                remoteLayout.removeAllViews();
                remoteLayout.addView(surfaceView);
                rtcEngine().setupRemoteVideo(new VideoCanvas(surfaceView, 1, uid));
                // Reuses the AbsoluteLayout params set in initViews, changing only size and
                // position to the small corner values.
                AbsoluteLayout.LayoutParams l = (AbsoluteLayout.LayoutParams) mRecorderView.getLayoutParams();
                l.width = mSmallWidth;
                l.height = mSmallHeight;
                l.x = SmallX;
                l.y = SmallY;
                mRecorderView.setLayoutParams(l);
            }
        });
    }

    @Override
    protected void onFirstLocalVideoFrame() {
    }

    @Override
    protected void onConnectionInterrupted() {
        Toast.makeText(mParentActivity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
    }

    /*送礼给当前通话的对方*/
    @Override
    protected void giftUserSend() {
        // Without a chosen gift or a known peer nothing is sent and no message is shown.
        if (selectGift == null || peerId == null) {
            return;
        }
        final String gid = selectGift.getGid();
        // gid and the receiver are captured now, so the thread sends what was current when the
        // user confirmed, even if peerId changes before it runs.
        final String touid = peerId;
        final StringCallback callback = new StringCallback() {
            @Override
            public void onError(okhttp3.Call c, Exception e, int id) {
                Toast.makeText(mParentActivity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A server error comes back as an error key with errmsg. Success shows nothing
                    // here.
                    if (object.has("error")) {
                        Toast.makeText(mParentActivity, object.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // 格式不对时不提示
                }
            }
        };
        // The sig is read on the calling thread and handed to the worker thread as a final value.
        final String sig = GlobalConfig.getSig(mParentActivity);
        // MatchApi会等待配置接口返回，所以在后台线程调用
        new Thread(new Runnable() {
            @Override
            public void run() {
                MatchApi.getInstance().buygift(callback, gid, touid, "", sig);
            }
        }, "buygift").start();
    }

    @Override
    protected void addPublicGiftAnimationItemInitView(GaveGiftDetails gaveGiftDetails, View view) {
    }

    @Override
    protected void sendBigGiftAnimation_ALL(GaveGiftDetails gaveGiftDetails) {
    }
}
