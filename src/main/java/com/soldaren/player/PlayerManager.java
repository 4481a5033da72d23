/*
 * Keeps one process-wide manager, created on the first getInstance. onDestroy stops and releases
 * both players and drops the instance, so the next getInstance builds a new manager with new
 * players.
 */
package com.soldaren.player;

/**
 * Holds one MelnodexPlayer and one SystemPlayer for the process. Both are built eagerly, and the
 * getters rebuild one if its field is null.
 */
public class PlayerManager {
    private static final String TAG = "PlayerManager";

    private static PlayerManager instance = null;
    private MelnodexPlayer melnodexPlayer = null;	// 本地播放器使用多朵内置播放器
    private SystemPlayer systemPlayer = null;

    private PlayerManager() {
        systemPlayer = new SystemPlayer();
        melnodexPlayer = new MelnodexPlayer();
    }

    /**
     * Synchronized on the class, so concurrent first calls cannot create two managers.
     */
    public synchronized static PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public BasePlayer getMelnodexPlayer() {
        if(melnodexPlayer == null) {
            melnodexPlayer = new MelnodexPlayer();
        }
        return melnodexPlayer;
    }

    public BasePlayer getSystemPlayer() {
        if (systemPlayer == null) {
            systemPlayer = new SystemPlayer();
        }
        return systemPlayer;
    }

    public void onDestroy() {
        if (systemPlayer != null) {
            systemPlayer.stop();
            systemPlayer.release();
        }
        if (melnodexPlayer != null) {
            melnodexPlayer.stop();
            melnodexPlayer.release();
        }
        // The players are released, but the fields still hold them; only the shared manager
        // reference is cleared.
        instance = null;
    }

}
