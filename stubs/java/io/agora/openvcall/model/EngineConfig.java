package io.agora.openvcall.model;

/**
 * Stand-in for the Agora OpenVCall sample's engine settings: the current channel, uid and video profile.
 */
public class EngineConfig {
    public int mVideoProfile;
    public int mUid;
    public String mChannel;
    public String mEncryptionKey;
    public String mEncryptionMode;
    public int mCameraDirection;

    public void reset() {
        mChannel = null;
    }
}
