/*
 * Shows a centered reward toast built from a layout and re-shows it every 3 seconds until duration
 * milliseconds pass, then cancels it. Toast creation runs on the main thread. Two Timer threads
 * share the static toast, showTimer and cancelTimer; timer setup and teardown lock on the class.
 */
package com.soldaren.wallpaper.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.advertisement.rewardad.WallpaperddRewardAd;

import java.util.Timer;
import java.util.TimerTask;

public class RewardToastUtil {

	@SuppressLint("StaticFieldLeak")
	private static Toast toast;
	private static Timer showTimer;
	private static Timer cancelTimer;

	public static void show(@WallpaperddRewardAd.RewardType int rewardType, int duration) {
		// Off the main thread, the same call is posted to the main executor and this call returns
		// at once, so the toast is always built on the main looper.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			AppExecutors.getInstance().mainThread().execute(new Runnable() {
				@Override
				public void run() {
					show(rewardType, duration);
				}
			});
			return;
		}

		if (toast != null) {
			toast.cancel();
		}
		toast = createToast(BaseApplicatoin.getContext());
		toast = bindRewardText(BaseApplicatoin.getContext(), toast, rewardType);

		// A duration of 0 builds the toast but never shows it, since showing happens only in the
		// timer task.
		if (duration != 0) {
			synchronized (RewardToastUtil.class) {
			if (showTimer == null) {
				showTimer = new Timer();
			}
			// Each call adds another repeating 3000 ms task to the shared showTimer; all of them
			// stop together when the cancel task cancels that timer.
			showTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (toast != null) {
						toast.show();
					}
				}
			}, 0, 3000L);

			// Only the newest call's end time counts. For example, show(t, 5000) and then show(t,
			// 5000) two seconds later keeps the toast cycling until about seven seconds.
			if (cancelTimer != null) {
				cancelTimer.cancel();
				cancelTimer = null;
			}

			final Timer timer = new Timer();
			cancelTimer = timer;
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (RewardToastUtil.class) {
					// A cancel task that fires after a newer call replaced cancelTimer sees a
					// different timer here and leaves the newer display alone.
					if (cancelTimer != timer) {
						return;
					}
					if (toast != null) {
						toast.cancel();
					}

					if (cancelTimer != null) {
						cancelTimer = null;
					}

					if (showTimer != null) {
						showTimer.cancel();
						showTimer = null;
					}
					}
				}
			}, duration);
			}
		}
	}

	/**
	 * Also assigns the static field itself; show then overwrites it with the same object.
	 */
	private static Toast createToast(Context context) {
		toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		View normalToastView = View.inflate(context, R.layout.common_reward_toast_normal, null);
		if (normalToastView != null) {
			toast.setView(normalToastView);
		}
		return toast;
	}

	private static Toast bindRewardText(Context context, Toast toast,
										@WallpaperddRewardAd.RewardType int rewardType) {
		View toastView = toast.getView();
		if (toastView == null) {
			return toast;
		}

		// Types 1001 to 1003 each pick a tip string, and only 1001 formats the configured reward
		// count into it. Any other type leaves the text empty.
		String activedText = "";
		String rewardCountText = String.valueOf(
				WallpaperddRewardAd.getConfigRewardCount(rewardType));
		switch (rewardType) {
			case 1001:
				activedText = context.getString(R.string.wallpaperdd_live_wp_reward_ad_reward_tip,
						rewardCountText);
				break;
			case 1002:
				activedText = context.getString(R.string.wallpaperdd_slide_reward_ad_reward_tip);
				break;
			case 1003:
				activedText = context.getString(R.string.wallpaperdd_temp_reward_ad_reward_tip);
				break;
			default:
				break;
		}

		if (rewardType != 1001) {
			((TextView)toastView.findViewById(R.id.text_tv)).setText(activedText);
		} else {
			SpannableString styledText = new SpannableString(activedText);
			// Colors and enlarges the first occurrence of the count in the tip: count 5 styles the
			// single character at the index of "5". If the count is absent, indexOf gives -1,
			// setSpan throws and the unstyled text is shown.
			try {
				// 给奖励数量加上彩色并放大
				styledText.setSpan(new ForegroundColorSpan(
								ContextCompat.getColor(context, R.color.wallpaperdd_theme_color)),
						activedText.indexOf(rewardCountText),
						activedText.indexOf(String.valueOf(rewardCountText)) + String.valueOf(rewardCountText).length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				styledText.setSpan(new RelativeSizeSpan(1.2f),
						activedText.indexOf(rewardCountText),
						activedText.indexOf(String.valueOf(rewardCountText)) + String.valueOf(rewardCountText).length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			} catch (Exception ignored) {}

			((TextView)toastView.findViewById(R.id.text_tv)).setText(styledText);
		}

		return toast;
	}

}
