/*
 * Handles the user's pick in the resolution popup. It logs the pick, then either starts recording
 * at once or goes through the reward-ad chain. The ad chain runs when the resolution needs an ad,
 * no reward has been shown in this activity yet, and the app config enables reward ads; it pauses
 * playback and shows a loading popup. The source size and frame rate captured here reach
 * startRecord on either path.
 */
package com.soldaren.template.ui.aetemp;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.view.RewardLoadingPopupWindow;
import com.soldaren.template.App;

class ResolutionSelectListener implements SelectResolutionPopupWindow.OnSelectListener {

	final VideoEditActivity activity;
	final int sourceWidth;
	final int sourceHeight;
	final int frameRate;


	ResolutionSelectListener(VideoEditActivity activity, int sourceWidth, int sourceHeight, int frameRate) {
		this.activity = activity;
		this.sourceWidth = sourceWidth;
		this.sourceHeight = sourceHeight;
		this.frameRate = frameRate;
	}

	@Override
	public void onSelect(EResolution resolution) {
		if (resolution == null) {
			return;
		}

		StatisticsHelper.onEvent(BaseApplicatoin.getContext(), "EVENT_VIDEO_TEMPLATE_RESOLUTION_SELECT", String.valueOf(resolution.getWidth()));
		// rewardShown is set only in RewardVerifyListener.onRewardShow, so once one ad has
		// started, later ad-gated picks in this activity record directly.
		if (resolution.isShowAd() && !activity.rewardShown
			&& App.getConfig().config().isShowRewardAd()) {
			if (activity.drawPadView != null) {
				activity.playSeekView.changePlayStatus(false);
			}
			activity.onPlayStatusChanged(false);
			// The loader is built once; its dismiss listener is set on each pick, so a later pick
			// during the same session records the resolution just chosen.
			if (activity.rewardPopup == null) {
				activity.rewardPopup = new RewardLoadingPopupWindow(activity);
			}
			activity.rewardPopup.setOnDismissListener(new RewardDismissListener(this, resolution));
			activity.rewardPopup.show(activity);
		} else {
			activity.startRecord(sourceWidth, sourceHeight, frameRate, resolution);
		}
	}
}
