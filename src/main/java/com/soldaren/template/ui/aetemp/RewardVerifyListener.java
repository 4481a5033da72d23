/*
 * Handles the reward-ad outcome by reaching back through the dismiss listener to the select
 * listener and its activity. Verification and failure only close the loading popup. When the ad
 * starts showing, it marks the reward as shown, closes the popup and records at the resolution
 * picked earlier.
 */
package com.soldaren.template.ui.aetemp;

import com.melnodex.componentbase.video_template.config.OnRewardVerifyListener;

class RewardVerifyListener implements OnRewardVerifyListener {

	final RewardDismissListener dismissListener;

	RewardVerifyListener(RewardDismissListener listener) {
		this.dismissListener = listener;
	}

	@Override
	public void onRewardVerify() {
		dismissListener.selectListener.activity.dismissRewardPopup();
	}

	@Override
	public void onAdFailed() {
		dismissListener.selectListener.activity.dismissRewardPopup();
	}

	@Override
	public void onRewardShow() {
		// 开始显示激励视频时记录已展示，并开始录制
		dismissListener.selectListener.activity.rewardShown = true;
		dismissListener.selectListener.activity.dismissRewardPopup();
		dismissListener.selectListener.activity.startRecord(dismissListener.selectListener.sourceWidth, dismissListener.selectListener.sourceHeight,
				dismissListener.selectListener.frameRate, dismissListener.resolution);
	}
}
