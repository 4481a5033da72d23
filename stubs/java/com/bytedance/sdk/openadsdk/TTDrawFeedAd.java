/*
 * Stand-in for the Toutiao/Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves.
 * There is no ad service on this machine: every load answers onError "no ad" on the main thread.
 * A full-screen video feed ad.
 */
package com.bytedance.sdk.openadsdk;

import android.graphics.Bitmap;

public interface TTDrawFeedAd extends TTFeedAd {
    void setCanInterruptVideoPlay(boolean canInterrupt);

    void setPauseIcon(Bitmap icon, int size);
}
