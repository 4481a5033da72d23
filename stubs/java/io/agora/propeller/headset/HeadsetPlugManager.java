package io.agora.propeller.headset;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Agora sample's headset manager: receivers report plug changes here and every
 * registered listener is told.
 */
public class HeadsetPlugManager {
    public static final int BLUETOOTH = 2;
    public static final int WIRED = 1;

    private static final HeadsetPlugManager INSTANCE = new HeadsetPlugManager();
    private final CopyOnWriteArrayList<IHeadsetPlugListener> mListeners = new CopyOnWriteArrayList<>();

    public static HeadsetPlugManager getInstance() {
        return INSTANCE;
    }

    public void registerHeadsetPlugListener(IHeadsetPlugListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterHeadsetPlugListener(IHeadsetPlugListener listener) {
        mListeners.remove(listener);
    }

    public void notifyHeadsetPlugged(boolean plugged, Object... extraData) {
        for (IHeadsetPlugListener l : mListeners) {
            l.notifyHeadsetPlugged(plugged, extraData);
        }
    }
}
