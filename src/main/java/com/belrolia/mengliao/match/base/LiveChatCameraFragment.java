/*
 * Ties the camera preview to a real-time call. init() schedules permission requests, routes each
 * captured YUV frame to the shared worker thread while pubVideo is set, and registers wired and
 * Bluetooth headset listeners. joinChannel() registers this fragment as an engine event handler on
 * first use, configures the engine, then joins under the user's numeric ID and sets pubVideo and
 * the global isMatching flag; leaveChannel() clears both. Headset state, kept in mWithHeadset,
 * decides whether audio goes to the loudspeaker, and subclasses supply the abstract hooks for
 * remote rendering, the first local frame and lost connections. onDestroy() leaves the channel,
 * removes the handler and unregisters the receivers.
 */
package com.belrolia.mengliao.match.base;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belrolia.mengliao.ApplicationInit;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.match.constants.MatchConstants;

import io.agora.openvcall.model.AGEventHandler;
import io.agora.openvcall.model.EngineConfig;
import io.agora.openvcall.model.MyEngineEventHandler;
import io.agora.openvcall.model.WorkerThread;
import io.agora.propeller.headset.HeadsetBroadcastReceiver;
import io.agora.propeller.headset.HeadsetPlugManager;
import io.agora.propeller.headset.IHeadsetPlugListener;
import io.agora.propeller.headset.bluetooth.BluetoothHeadsetBroadcastReceiver;
import io.agora.rtc.RtcEngine;

import java.util.List;

public abstract class LiveChatCameraFragment extends BaseCameraFragment implements AGEventHandler, IHeadsetPlugListener {

    private static final String TAG = LiveChatCameraFragment.class.getSimpleName();
    private SurfaceView mPlayView = null;
    private YUVOutputCallBack mRecordCallback = null;
    /**
     * Written by the plug and Bluetooth listener callbacks and read inside the UI-thread runnable
     * in onJoinChannelSuccess; volatile so that read sees the latest write.
     */
    private volatile boolean mWithHeadset = false;
    /*声音相关*/
    private HeadsetBroadcastReceiver mHeadsetListener;
    private BluetoothAdapter mBtAdapter;
    /**
     * Headset profile proxy handed over in onServiceConnected; closed and cleared in
     * optionalDestroy.
     */
    private BluetoothProfile mBluetoothProfile;
    private BluetoothHeadsetBroadcastReceiver mBluetoothHeadsetBroadcastListener;

    public void init() {
        // Permission requests run 500 ms later, so init() finishes its setup before any dialog
        // appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A fragment removed meanwhile (a restored room replaces it) has no activity to ask.
                if (isAdded()) {
                    checkSelfPermissions();
                }
            }
        }, 500);
        // Frames reach the engine only between joinChannel and leaveChannel, which set and clear
        // pubVideo; outside that window they are dropped.
        mRecordCallback = new YUVOutputCallBack() {
            @Override
            public void yuvDataCreated(byte[] data, int width, int height) {
                if (pubVideo) {
                    worker().DeliverVideoFrame(data, width, height);
                }
            }
        };
        setOutputCall(mRecordCallback);
        optional();
    }

    /**
     * Listens for wired plugs through both the plug manager and a broadcast receiver, and for
     * Bluetooth headset connection, audio and SCO state changes. If a Bluetooth headset is already
     * connected, a profile proxy is requested and its listener sets speaker routing from the
     * connected device list. Volume keys are bound to the voice-call stream.
     */
    private void optional() {
        HeadsetPlugManager.getInstance().registerHeadsetPlugListener(this);
        mHeadsetListener = new HeadsetBroadcastReceiver();
        getActivity().registerReceiver(mHeadsetListener, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        mBluetoothHeadsetBroadcastListener = new BluetoothHeadsetBroadcastReceiver();
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter != null) {
            if (BluetoothProfile.STATE_CONNECTED == mBtAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                mBtAdapter.getProfileProxy(getContext(), mBluetoothHeadsetListener, BluetoothProfile.HEADSET);
                mBtAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            }
        }
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        getActivity().registerReceiver(mBluetoothHeadsetBroadcastListener, filter);
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * Each field is nulled after release, so a second call skips it instead of unregistering a
     * receiver twice, which Android rejects with IllegalArgumentException.
     */
    private void optionalDestroy() {
        if (mBtAdapter != null) {
            mBtAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothProfile);
            mBluetoothProfile = null;
            mBtAdapter = null;
        }
        if (mBluetoothHeadsetBroadcastListener != null) {
            getActivity().unregisterReceiver(mBluetoothHeadsetBroadcastListener);
            mBluetoothHeadsetBroadcastListener = null;
        }
        if (mHeadsetListener != null) {
            getActivity().unregisterReceiver(mHeadsetListener);
            mHeadsetListener = null;
        }
        HeadsetPlugManager.getInstance().unregisterHeadsetPlugListener(this);
    }
    /**
     * check permissions
     *
     * @return pass the permission check or not
     */
    private boolean checkSelfPermissions() {
        // The && short-circuits: once one permission is missing and requested, the later ones are
        // not checked in this call. Request codes 2, 3 and 4 tell the result callback which
        // permission it answers.
        return checkSelfPermission(Manifest.permission.RECORD_AUDIO, 2)
                && checkSelfPermission(Manifest.permission.CAMERA, 3)
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
    }

    /**
     * check permissions
     *
     * @param permission
     * @param requestCode
     * @return pass the permission check or not
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        // No request is made while the parent activity is finishing; the method then returns true
        // even if the permission is not granted.
        if (!mParentActivity.isFinishing() && ContextCompat.checkSelfPermission(getActivity(),
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{permission},
                    requestCode);
            return false;
        }
        return true;
    }

    protected RtcEngine rtcEngine() {
        return ApplicationInit.getInstance().getWorkerThread().getRtcEngine();
    }

    protected final WorkerThread worker() {
        return ApplicationInit.getInstance().getWorkerThread();
    }

    protected final EngineConfig config() {
        // Null when the application has no worker thread yet.
        return (worker() != null) ? worker().getEngineConfig() : null;
    }

    /**
     * event handler registered into RTC engine
     *
     * @return MyEngineEventHandler
     */
    protected final MyEngineEventHandler event() {
        return (worker() != null) ? worker().eventHandler() : null;
    }

    protected boolean pubVideo = false;

    /**
     * Leaves any current channel first so a second call switches channels, then ensures the
     * handler is registered and the engine configured. The user ID string is parsed with
     * Integer.valueOf, so a non-numeric ID throws NumberFormatException before the join.
     */
    public void joinChannel(String channelName, String channelKey) {
        Log.e(TAG, "joinchannel: " + worker());
        leaveChannel(); // Switch channels
        initUIandEvent();
        Log.e(TAG, "joinChannel: " + channelName);
        String userID = GlobalConfig.getUserID(getContext());
        worker().joinChannel(channelName, Integer.valueOf(userID), channelKey);
        pubVideo = true;
        MatchConstants.isMatching.set(true);
    }

    public void leaveChannel() {
        pubVideo = false;
        MatchConstants.isMatching.set(false);
        if (worker() != null) {
            // The channel name comes from the engine config, so callers need not remember which
            // channel they joined.
            worker().leaveChannel(config().mChannel);
        }
    }

    private void doConfigEngine(int cameraDirection, String encryptionKeyet, String encryptionMode) {
        worker().configEngine(MatchConstants.VIDEO_PROFILE, encryptionKeyet, encryptionMode, cameraDirection);
    }

    //所有的交互事件的注册事件
    public void initUIandEvent() {
        // isInited stops the handler being added twice when joinChannel is called repeatedly;
        // deInitUIandEvent resets it so the next join registers again.
        if(!isInited){
            event().addEventHandler(this);

            // Passes camera direction 1, a null key and the AES-128-XTS mode, along with
            // MatchConstants.VIDEO_PROFILE.
            doConfigEngine(1,null, "AES-128-XTS");

            isInited = true;
        }
    }
    boolean isInited = false;
    /**
     * 退出界面时，销毁注册的事件
     */
    public void deInitUIandEvent() {
        leaveChannel();
        if (event() != null) {
            event().removeEventHandler(this);
        }
        isInited =false;
    }

    @Override
    public void onDestroy() {
        deInitUIandEvent();
        optionalDestroy();
        super.onDestroy();
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        Log.e(TAG, "onJoinChannelSuccess: " + channel + "; uid: " + uid + "; elapsed: " + elapsed);
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(!getActivity().isFinishing()){
                    // Speakerphone is on only when no headset is recorded; for example
                    // mWithHeadset true turns it off. Skipped once the activity is finishing.
                    worker().getRtcEngine().setEnableSpeakerphone(mWithHeadset ? false : true);
                }
            }
        });
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        Log.e(TAG, "onFirstRemoteVideoDecoded: " + uid + ", " + width + "x" + height + "; elapsed: " + elapsed);
        // Not posted to the UI thread here, so doRenderRemoteUI runs on whatever thread delivered
        // the callback.
        doRenderRemoteUI(uid);
    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        onFirstLocalVideoFrame();
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        Log.e(TAG, "onUserOffline: " + uid + "; reason: " + reason);
    }

    @Override
    public void onExtraCallback(final int type, final Object... data) {
        // Handled on the UI thread and dropped if the parent activity is finishing.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(mParentActivity!=null&&mParentActivity.isFinishing()){
                    return;
                }
                doHandleExtraCallback(type, data);
            }
        });
    }

    private void doHandleExtraCallback(int type, Object... data) {
        Log.e(TAG, "handleExtraCallback: " + type);
        switch (type) {
            // connection problem: a reported code of 3 interrupts the chat
            case 13: {
                // Type 13 must carry an Integer as its first item; it is unboxed to int before the
                // comparison.
                int result = (int) data[0];
                if (result == 3) {
                    onConnectionInterrupted();

                }
                break;
            }
            default:
                break;
        }
    }

    protected abstract void doRenderRemoteUI(int uid);

    protected abstract void onFirstLocalVideoFrame();

    /**
     * 网络断开后的处理
     */
    protected abstract void onConnectionInterrupted();

    @Override
    public void notifyHeadsetPlugged(boolean plug, Object... extraData) {
        if (extraData != null && extraData.length > 0 && (Integer) extraData[0] == 2) {
        }
        // Routing is switched from plug before mWithHeadset is updated, so a join succeeding in
        // between still reads the old value.
        headsetPlugged(plug);
        mWithHeadset = plug;
    }


    private void headsetPlugged(boolean plug) {
        // Example: plug true gives enable false, so the loudspeaker is turned off and audio stays
        // on the headset.
        final boolean enable = !plug;
        final boolean useLoudSpeakerAuto = enable;
        // A fresh thread waits 200 ms before changing the route, then skips it if the activity is
        // finishing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (!getActivity().isFinishing()) {
                    rtcEngine().setEnableSpeakerphone(useLoudSpeakerAuto);
                }
            }
        }).start();
    }

    /**
     * Any connected headset device counts as plugged; an empty or null list turns the loudspeaker
     * back on and clears mWithHeadset.
     */
    private BluetoothProfile.ServiceListener mBluetoothHeadsetListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothProfile = proxy;
                boolean isBluetoothConnected;
                List<BluetoothDevice> deviceList = proxy.getConnectedDevices();
                isBluetoothConnected = deviceList != null && !deviceList.isEmpty();
                headsetPlugged(isBluetoothConnected);
                mWithHeadset = isBluetoothConnected;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // Only the proxy reference is dropped; mWithHeadset keeps its last value.
            mBluetoothProfile = null;
        }
    };

}
