package io.agora.openvcall.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.agora.rtc.RtcEngine;

/**
 * Stand-in for the Agora OpenVCall sample's worker thread: keeps the channel state on this machine.
 * Joining a channel succeeds at once (onJoinChannelSuccess, then onFirstLocalVideoFrame on the first
 * delivered frame); no remote user ever appears. Frames delivered are counted, not sent.
 */
public class WorkerThread extends Thread {
    private final Context mContext;
    private final String mAppId;
    private final EngineConfig mEngineConfig = new EngineConfig();
    private final MyEngineEventHandler mEngineEventHandler = new MyEngineEventHandler();
    private final RtcEngine mRtcEngine = new RtcEngine();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mReady;
    private volatile boolean mExit;
    private volatile long mDeliveredFrames;

    public WorkerThread(Context context, String appId) {
        super("WorkerThread");
        mContext = context;
        mAppId = appId;
    }

    /**
     * Only waits until exit; the sample's worker runs a Looper here, creates the engine and queues
     * its other calls onto this thread, while in this stub every call runs on the caller's thread.
     */
    @Override
    public void run() {
        synchronized (this) {
            mReady = true;
            notifyAll();
            while (!mExit) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public synchronized void waitForReady() {
        while (!mReady) {
            try {
                wait(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public synchronized void exit() {
        mExit = true;
        notifyAll();
    }

    public String getAppId() {
        return mAppId;
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    public EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public MyEngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }

    public void configEngine(int videoProfile, String encryptionKey, String encryptionMode, int cameraDirection) {
        mEngineConfig.mVideoProfile = videoProfile;
        mEngineConfig.mEncryptionKey = encryptionKey;
        mEngineConfig.mEncryptionMode = encryptionMode;
        mEngineConfig.mCameraDirection = cameraDirection;
    }

    /**
     * channelKey is ignored and no engine join is made; the sample reports success only from the
     * engine's own callback.
     */
    public void joinChannel(final String channel, final int uid, String channelKey) {
        mEngineConfig.mChannel = channel;
        mEngineConfig.mUid = uid;
        mDeliveredFrames = 0;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mEngineEventHandler.onJoinChannelSuccess(channel, uid, 0);
            }
        });
    }

    public void leaveChannel(String channel) {
        if (channel != null && channel.equals(mEngineConfig.mChannel)) {
            mEngineConfig.reset();
        }
    }

    public void DeliverVideoFrame(byte[] data, final int width, final int height) {
        if (mEngineConfig.mChannel == null) {
            return;
        }
        if (mDeliveredFrames++ == 0) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mEngineEventHandler.onFirstLocalVideoFrame(width, height, 0);
                }
            });
        }
    }

    public long getDeliveredFrames() {
        return mDeliveredFrames;
    }
}
