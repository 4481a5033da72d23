/*
 * A builder-style pulse: with(view), then scaleFrom, scaleTo, in and after set the fields that
 * start reads. start scales X and Y together from scaleFrom to scaleTo and back, and restarts the
 * set from onAnimationEnd until cancel sets mCanceled. cancel also puts the view back at
 * scaleFrom.
 */
package com.soldaren.wallpaper.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 心跳动画：控件从 scaleFrom 缩放到 scaleTo 再恢复，每次跳动用时 in 毫秒，两次跳动间隔 after 毫秒，
 * 一直重复直到 cancel。
 */
public class HeartBeatAnimationUtil {

	private final View mView;
	private float mScaleFrom = 1f;
	private float mScaleTo = 1f;
	private long mDuration = 100;
	private long mDelay = 0;
	private AnimatorSet mAnimatorSet;
	private boolean mCanceled = false;

	private HeartBeatAnimationUtil(View view) {
		mView = view;
	}

	public static HeartBeatAnimationUtil with(View view) {
		return new HeartBeatAnimationUtil(view);
	}

	public HeartBeatAnimationUtil scaleFrom(float scale) {
		mScaleFrom = scale;
		return this;
	}

	public HeartBeatAnimationUtil scaleTo(float scale) {
		mScaleTo = scale;
		return this;
	}

	public HeartBeatAnimationUtil in(long duration) {
		mDuration = duration;
		return this;
	}

	public HeartBeatAnimationUtil after(long delay) {
		mDelay = delay;
		return this;
	}

	public void start() {
		// Resetting the flag lets a pulse that was cancelled earlier run again.
		mCanceled = false;
		ObjectAnimator shrinkX = ObjectAnimator.ofFloat(mView, "scaleX", mScaleFrom, mScaleTo, mScaleFrom);
		ObjectAnimator shrinkY = ObjectAnimator.ofFloat(mView, "scaleY", mScaleFrom, mScaleTo, mScaleFrom);
		mAnimatorSet = new AnimatorSet();
		mAnimatorSet.playTogether(shrinkX, shrinkY);
		// The set lasts twice the in value, so in(100) gives a 200 ms beat. Each restart applies
		// the start delay again, so the delay comes before every beat.
		mAnimatorSet.setDuration(mDuration * 2);
		mAnimatorSet.setStartDelay(mDelay);
		mAnimatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// AnimatorSet.cancel also fires onAnimationEnd, which is why cancel sets mCanceled
				// before cancelling the set, so the restart is not triggered.
				if (!mCanceled) {
					animation.start();
				}
			}
		});
		mAnimatorSet.start();
	}

	public void cancel() {
		mCanceled = true;
		if (mAnimatorSet != null) {
			mAnimatorSet.cancel();
			mAnimatorSet = null;
		}
		// The scale is reset even if start was never called.
		mView.setScaleX(mScaleFrom);
		mView.setScaleY(mScaleFrom);
	}
}
