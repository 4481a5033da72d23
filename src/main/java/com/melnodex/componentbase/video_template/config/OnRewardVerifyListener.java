/*
 * Callbacks that a reward ad reports through: verified, shown or failed.
 */
package com.melnodex.componentbase.video_template.config;

public interface OnRewardVerifyListener {
    void onRewardVerify();
    void onRewardShow();
    void onAdFailed();
}
