/*
 * Gates and plays rewarded video ads for three reward kinds, each switched on by its own server
 * config flag and only inside the wallpaper app while the ad strategy does not hide ads.
 * checkShowRewardAd is the entry point: for live-wallpaper rewards it lets the caller's action go
 * ahead while a stored count is above zero, which subRemainCount lowers, and once the count
 * reaches zero it shows a confirmation dialog before the ad; the other two kinds go straight to
 * the ad. Ad events are relayed to the caller's OnRewardVerifyListener, and a verified close of a
 * live-wallpaper ad resets the stored count. The static rewardVerified flag carries the verify
 * result from the verify callback to the close callback.
 */
package com.soldaren.wallpaper.utils.advertisement.rewardad;

import android.app.Activity;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.melnodex.componentbase.video_template.config.OnRewardVerifyListener;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.advertisement.adutil.AdProvider;
import com.soldaren.common.advertisement.adutil.IADUtils;
import com.soldaren.common.advertisement.rewardad.WallpaperRewardAdListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.utils.StringUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.RewardToastUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.advertisement.AdStrategy;

/**
 * 视频激励广告控制
 *
 */
public class WallpaperddRewardAd {
	private static final String logTag = "WallpaperddRewardAd";

	/**
	 * Reward kind codes; each one selects its own enable key, ad util and statistics event below.
	 */
	public static final int LIVE_WP_REWARD = 1001;
	public static final int SLIDE_REWARD = 1002;
	public static final int TEMP_REWARD = 1003;

	@IntDef({LIVE_WP_REWARD, SLIDE_REWARD, TEMP_REWARD})
	public @interface RewardType{}

	//视频激励广告是否观看成功
	private static boolean rewardVerified = false;

	/**
	 * 检测是否需要弹窗，并回调是否弹窗了
	 *
	 * @param activity activity
	 * @param rewardType 激励广告类型
	 * @param rewardListener 激励广告回调
	 * @return true 执行{@link OnRewardVerifyListener}回调， false，则执行对应逻辑
	 */
	public static boolean checkShowRewardAd(Activity activity,
	                                        @RewardType int rewardType,
									 		OnRewardVerifyListener rewardListener) {

		// A false return means the caller carries on with its own action, which happens when the
		// kind is disabled or, for live wallpaper, while the stored count is still above zero.
		if (isShowRewardAd(rewardType)) {
			if (rewardType == LIVE_WP_REWARD) {
				if (AppDepend.Ins.provideDataManager().getRewardSettingCount(rewardType) > 0) {
					return false;
				}
			}

			// Only live-wallpaper rewards get the confirmation dialog; slide and template rewards
			// start the ad directly.
			if (rewardType == LIVE_WP_REWARD) {
				showRewardConfirmDialog(activity, rewardType, rewardListener);
			} else {
				showRewardAd(activity, rewardType, rewardListener);
			}
			return true;
		}
		return false;
	}

	/**
	 * 减少剩余次数
	 *
	 * @param rewardType 激励广告类型
	 */
	public static void subRemainCount(@RewardType int rewardType) {
		// The count is lowered only while the kind is enabled, so with the flag off the stored
		// count stays as it is.
		if (isShowRewardAd(rewardType)) {
			AppDepend.Ins.provideDataManager().subRewardSettingCount(rewardType);
			DDLog.d(logTag, "剩余设置次数" + AppDepend.Ins.provideDataManager().getRewardSettingCount(rewardType));
		}
	}

	/**
	 * 设置下载弹窗文案描述
	 *
	 * @param tvDownRewardCountTip tv控件
	 **/
	public static void setDownDialogRewardCountTip(TextView tvDownRewardCountTip) {
		if (isShowRewardAd(LIVE_WP_REWARD) && tvDownRewardCountTip != null) {
			long remainCount = AppDepend.Ins.provideDataManager().getRewardSettingCount(LIVE_WP_REWARD);
			// Shows the count left after the coming download: a stored 3 is displayed as 2, and a
			// stored 0 would give -1, which is clamped to 0.
			remainCount -= 1;
			if (remainCount < 0) {
				remainCount = 0;
			}
			String string = BaseApplicatoin.getContext().getString(R.string.wallpaperdd_video_down_remain_count,
					String.valueOf(remainCount));

			//重点色
			SpannableString spannableString = new SpannableString(string);

			// Colours the first occurrence of the number's digits in the formatted text; for
			// remainCount 12 the span starts where "12" is first found and covers 2 characters.
			spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplicatoin.getContext(),
					R.color.wallpaperdd_theme_color)),
					string.indexOf(String.valueOf(remainCount)), string.indexOf(String.valueOf(remainCount)) + String.valueOf(remainCount).length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tvDownRewardCountTip.setText(spannableString);
			tvDownRewardCountTip.setVisibility(View.VISIBLE);
		}
	}


	/*==============================================================
	 | private method
	 *==============================================================*/

	/**
	 * 显示激励二次确认弹窗
	 */
	private static void showRewardConfirmDialog(Activity activity,
												@RewardType int rewardType,
												OnRewardVerifyListener rewardListener) {
		// Built with setCancelable(false); unless the optional cancel button below is added,
		// watching is the dialog's only action.
		DDAlertDialog.Builder builder = new DDAlertDialog
				.Builder(activity)
				.setCancelable(false)
				.setTitle("温馨提示")
				.setMessage(getRewardMessage(rewardType))
				.setRightButtonTextColor(ContextCompat.getColor
						(BaseApplicatoin.getContext(), R.color.wallpaperdd_theme_color))
				.setRightButton("立即观看", new DDAlertDialog.OnClickListener() {
					@Override
					public void onClick(DDAlertDialog alertDialog) {
						alertDialog.dismiss();
						// The ad is started and the click logged only when an activity is
						// available to show it.
						if (activity != null) {
							showRewardAd(activity, rewardType, rewardListener);
							logRewardDialogAction(rewardType, "click");
						}
					}
				});

		// One global key, reward_ad_cancel_enable equal to 1, decides this whatever rewardType is.
		if (isCancelEnabled(rewardType)) {
			builder.setLeftButton("取消", new DDAlertDialog.OnClickListener() {
				@Override
				public void onClick(DDAlertDialog alertDialog) {
					alertDialog.dismiss();
				}
			});
		}

		builder.show();

		// Logged after showing; sendDialogStat records only live-wallpaper dialogs, the only kind
		// that reaches this method here.
		sendDialogStat(rewardType, "show");
	}

	/**
	 * 显示激励广告
	 */
	private static void showRewardAd(Activity activity,
									 @RewardType int rewardType,
									 OnRewardVerifyListener rewardListener) {
		IADUtils rewardAdUtil = getAdUtil(rewardType);

		// An unknown reward kind yields no ad util; that, like a null activity, is reported at
		// once through onAdFailed.
		if (rewardAdUtil != null && activity != null) {
			// Cleared before each load so a verify result from an earlier ad cannot count for this
			// one.
			rewardVerified = false;

			rewardAdUtil.loadRewardAd(activity, CommonUtils.getUserID(), new WallpaperRewardAdListener() {
				@Override
				public void onAdShow() {
					logAdShow(rewardType);

					if (rewardListener != null) {
						rewardListener.onRewardShow();
					}
				}

				@Override
				public void onAdClose() {
					// The reward is granted on close, not on verify, and only if onRewardVerify
					// reported true before the close; an unverified close sends nothing to the
					// listener.
					if (rewardVerified) {
						if (rewardType == LIVE_WP_REWARD) {
							// A verified live-wallpaper ad resets the stored count and shows a
							// reward toast, passing 3000 to it.
							AppDepend.Ins.provideDataManager().resetRewardSettingCount(rewardType);
							RewardToastUtil.show(rewardType, 3000);
						}

						if (rewardListener != null) {
							rewardListener.onRewardVerify();
						}
					}
				}

				@Override
				public void onRewardVerify(boolean verify) {
					rewardVerified = verify;
				}

				@Override
				public void onAdFailed(String reason) {
					// A non-empty failure reason is shown to the user before the listener hears of
					// the failure.
					if (!StringUtil.isEmpty(reason)) {
						ToastUtil.showShort(reason);
					}

					if (rewardListener != null) {
						rewardListener.onAdFailed();
					}
				}
			});
		} else {
			if (rewardListener != null) {
				rewardListener.onAdFailed();
			}
		}
	}

	/**
	 * 激励确认弹窗的提示文案
	 */
	private static String getRewardMessage(@RewardType int rewardType) {
		// Unknown kinds get an empty message; for live wallpaper with the default count the text
		// offers 5 more downloads.
		String message = "";
		switch (rewardType) {
			case LIVE_WP_REWARD:
				message = "您的免费下载次数已用完，观看视频增加" + getConfigRewardCount(rewardType) + "次下载机会";
				break;
			case SLIDE_REWARD:
				message = "观看视频不影响后台录制视频哦";
				break;
			case TEMP_REWARD:
				message = "观看视频不影响后台保存视频哦";
				break;
			default:
				break;
		}

		return message;
	}

	/**
	 * 统计弹窗操作
	 */
	private static void sendDialogStat(@RewardType int rewardType, String action) {
		if (rewardType == LIVE_WP_REWARD) {
			StatisticsHelper.onEvent(BaseApplicatoin.getContext(), "EVENT_REWARD_VIDEO_AD_DIALOG", action);
		}
	}


	/**
	 * Maps each reward kind to its own AdProvider util; any other value returns null, which
	 * showRewardAd treats as a failure.
	 */
	private static IADUtils getAdUtil(@RewardType int rewardType) {
		IADUtils rewardAdUtil = null;

		switch (rewardType) {
			case LIVE_WP_REWARD:
				rewardAdUtil = AdProvider.getRewardAdUtil();
				break;
			case SLIDE_REWARD:
				rewardAdUtil = AdProvider.getSlideRewardAdUtil();
				break;
			case TEMP_REWARD:
				rewardAdUtil = AdProvider.getTempRewardAdUtil();
				break;
			default:
				break;
		}
		return rewardAdUtil;
	}

	/**
	 * 确认弹窗是否显示取消按钮，默认不显示
	 * @param rewardType
	 * @return true 显示取消按钮， false 不显示
 	 */
	private static boolean isCancelEnabled(@RewardType int rewardType) {
		int isShowDialog = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("reward_ad_cancel_enable"), 0);

		return isShowDialog == 1;
	}

	//获取观看激励视频后增加的次数，如果服务器未配置，默认5次
	public static int getConfigRewardCount(@RewardType int rewardType) {
		// Only live wallpaper reads reward_ad_count, falling back to 5; the other kinds return 0.
		int count = 0;

		switch (rewardType) {
			case LIVE_WP_REWARD:
				count = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("reward_ad_count"), 5);
				break;
		}

		return count;
	}

	//激励视频展示统计
	private static void logAdShowEvent(@RewardType int rewardType) {
		switch (rewardType) {
			case LIVE_WP_REWARD:
				StatisticsHelper.onEvent(BaseApplicatoin.getContext(), "EVENT_REWARD_VIDEO_AD_SHOW");
				break;
			case SLIDE_REWARD:
				StatisticsHelper.onEvent(BaseApplicatoin.getContext(), "EVENT_SLIDE_REWARD_VIDEO_AD_SHOW");
				break;
			case TEMP_REWARD:
				StatisticsHelper.onEvent(BaseApplicatoin.getContext(), "EVENT_TEMP_REWARD_VIDEO_AD_SHOW");
				break;
			default:
				break;
		}
	}

	/**
	 * 激励设置是否展示，默认开关关闭
	 */
	public static boolean isShowRewardAd(@RewardType int rewardType) {
		// Checked before any config is read, so these two conditions turn off every reward kind.
		if (!BaseApplicatoin.isWallpaperApp() || AdStrategy.shouldHideAd()) {
			return false;
		} else {
			String key = "";
			switch (rewardType) {
				case LIVE_WP_REWARD:
					key = "reward_ad_enable";
					break;
				case SLIDE_REWARD:
					key = "slide_reward_ad_enable";
					break;
				case TEMP_REWARD:
					key = "temp_reward_ad_enable";
					break;
				default:
					break;
			}
			// Enabled only when the kind's value converts to exactly 1; anything else, including
			// the fallback of 0, keeps it off.
			int isShow = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig(key), 0);

			return isShow == 1;
		}
	}

	/*************package*************/

	/** 弹窗二次确认的统计**/
	static void logRewardDialogAction(int rewardType, String code) {
		// Package-level entry that goes through the same live-wallpaper-only dialog filter.
		sendDialogStat(rewardType, code);
	}

	/** 激励广告展示统计 **/
	static void logAdShow(int rewardType) {
		logAdShowEvent(rewardType);
	}


}
