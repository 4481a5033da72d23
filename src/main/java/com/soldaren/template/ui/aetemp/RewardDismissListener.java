/*
 * When the reward loading popup closes, asks the app config to check for and show a reward ad. It
 * passes a RewardVerifyListener that holds this listener, so the chosen resolution and source
 * settings can still reach startRecord.
 */
package com.soldaren.template.ui.aetemp;

import com.soldaren.common.ui.view.RewardLoadingPopupWindow;
import com.soldaren.template.App;

class RewardDismissListener implements RewardLoadingPopupWindow.OnDismissListener {
	final ResolutionSelectListener selectListener;
	final EResolution resolution;

	RewardDismissListener(ResolutionSelectListener selectListener, EResolution resolution) {
		this.selectListener = selectListener;
		this.resolution = resolution;
	}

	@Override
	public void onDismiss() {
		// 加载框消失后检查并显示激励视频
		App.getConfig().config().checkShowRewardAd(selectListener.activity, new RewardVerifyListener(this));
	}
}
