package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

/**
 * Stand-in for the Agora RTC engine (io.agora.rtc:full-sdk, not served): no audio or video leaves this
 * machine. It keeps the settings the app makes (speakerphone, role, muted video, remote stream types,
 * remote views) so callers can read them back, and renders nothing.
 */
public class RtcEngine {
    private boolean speakerphone;
    private boolean localVideoMuted;
    private int clientRole;
    private final java.util.Map<Integer, Integer> remoteStreamTypes = new java.util.HashMap<>();
    private final java.util.Map<Integer, VideoCanvas> remoteVideos = new java.util.HashMap<>();

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * Like every setter here, always returns 0; the Agora engine returns 0 on success and a
     * negative error code on failure.
     */
    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public boolean isLocalVideoMuted() {
        return localVideoMuted;
    }

    public int setClientRole(int role, String permissionKey) {
        clientRole = role;
        return 0;
    }

    public int getClientRole() {
        return clientRole;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        remoteStreamTypes.put(uid, streamType);
        return 0;
    }

    public Integer getRemoteVideoStreamType(int uid) {
        return remoteStreamTypes.get(uid);
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteVideos.put(canvas.uid, canvas);
        return 0;
    }

    public VideoCanvas getRemoteVideo(int uid) {
        return remoteVideos.get(uid);
    }
}
