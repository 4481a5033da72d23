/*
 * The builder gives each character in [start, end) its own JumpingBeanSpan. Each span owns an
 * endlessly repeating ValueAnimator that raises its character's baseline and invalidates the view.
 * JumpingBeans keeps the spans and a weak reference to the view. stopJumping stops every animator
 * and rewrites the text without these spans.
 */
package com.soldaren.wallpaper.view.jumpingbeans;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.SuperscriptSpan;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 让 TextView 中的一段文字逐个跳动（加载中提示）。
 * 用法：JumpingBeans.with(textView).makeTextJump(start, end).setIsWave(true).setLoopDuration(1000).build()，
 * 不再需要时调用 stopJumping 还原文字。
 */
public final class JumpingBeans {

	private final JumpingBeanSpan[] spans;
	/**
	 * Held weakly so the animation does not keep the TextView alive; spans whose view is gone tear
	 * themselves down on their next update.
	 */
	private final WeakReference<TextView> textView;

	private JumpingBeans(JumpingBeanSpan[] spans, TextView textView) {
		this.spans = spans;
		this.textView = new WeakReference<TextView>(textView);
	}

	public static Builder with(TextView textView) {
		return new Builder(textView);
	}

	/**
	 * 停止跳动并去掉文字上的跳动效果
	 */
	public void stopJumping() {
		// Stops every animator first, even when the view has already been collected.
		for (JumpingBeanSpan span : spans) {
			if (span != null) {
				span.teardown();
			}
		}
		TextView tv = textView.get();
		if (tv != null) {
			CharSequence text = tv.getText();
			// Text that is not Spanned has no spans to strip. Otherwise a copy without
			// JumpingBeanSpan is set back on the view.
			if (text instanceof Spanned) {
				SpannableStringBuilder sbb = new SpannableStringBuilder(text);
				for (JumpingBeanSpan span : sbb.getSpans(0, sbb.length(), JumpingBeanSpan.class)) {
					sbb.removeSpan(span);
				}
				tv.setText(sbb);
			}
		}
	}

	public static class Builder {
		private final TextView textView;
		private int startPos = 0;
		private int endPos = 0;
		private boolean wave = true;
		private int loopDuration = 1300;

		Builder(TextView textView) {
			this.textView = textView;
		}

		public Builder makeTextJump(int startPos, int endPos) {
			this.startPos = startPos;
			this.endPos = endPos;
			return this;
		}

		public Builder setIsWave(boolean wave) {
			this.wave = wave;
			return this;
		}

		public Builder setLoopDuration(int loopDuration) {
			this.loopDuration = loopDuration;
			return this;
		}

		public JumpingBeans build() {
			CharSequence text = textView.getText();
			// Clamps to the text: with length 10, startPos -2 and endPos 15 give 0 to 10. An
			// endPos below startPos gives count 0, so no spans are made but the text is still
			// reset.
			int start = Math.max(0, Math.min(startPos, text.length()));
			int end = Math.max(start, Math.min(endPos, text.length()));
			SpannableStringBuilder sbb = new SpannableStringBuilder(text);
			int count = end - start;
			JumpingBeanSpan[] spans = new JumpingBeanSpan[count];
			for (int i = 0; i < count; i++) {
				// 波浪效果时每个字符依次延迟起跳
				int delay = wave && count > 0 ? loopDuration * i / (count * 3) : 0;
				spans[i] = new JumpingBeanSpan(textView, loopDuration, delay);
				// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the character
				// from joining the span.
				sbb.setSpan(spans[i], start + i, start + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// The spanned copy replaces the view's text; the animators already started in the span
			// constructors.
			textView.setText(sbb);
			return new JumpingBeans(spans, textView);
		}
	}

	static final class JumpingBeanSpan extends SuperscriptSpan implements ValueAnimator.AnimatorUpdateListener {
		private final WeakReference<TextView> textView;
		private final ValueAnimator animator;
		private int shift = 0;

		JumpingBeanSpan(TextView textView, int loopDuration, int delay) {
			this.textView = new WeakReference<TextView>(textView);
			// Jump height is a quarter of the text size; 40 px text rises 10 px.
			int height = (int) (textView.getTextSize() / 4);
			// Four values make three equal segments: rise in the first third of the loop, fall in
			// the second, and rest at 0 in the last.
			animator = ValueAnimator.ofInt(0, height, 0, 0);
			animator.setDuration(loopDuration);
			animator.setStartDelay(delay);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.addUpdateListener(this);
			animator.start();
		}

		@Override
		public void updateDrawState(TextPaint tp) {
			// Replaces SuperscriptSpan's own shift with the animated one; subtracting raises the
			// glyph. The same change is made in measure and draw so both agree.
			tp.baselineShift -= shift;
		}

		@Override
		public void updateMeasureState(TextPaint tp) {
			tp.baselineShift -= shift;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			TextView tv = textView.get();
			if (tv == null) {
				teardown();
				return;
			}
			// Stores the value for the next draw, then invalidate makes the view redraw with it.
			shift = (Integer) animation.getAnimatedValue();
			tv.invalidate();
		}

		void teardown() {
			// Listeners are removed before cancel so no further update can touch the view.
			animator.removeAllUpdateListeners();
			animator.cancel();
		}
	}
}
