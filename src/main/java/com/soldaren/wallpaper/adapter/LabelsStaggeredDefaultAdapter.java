/*
 * Builds the label views for a LabelsStaggeredGridView and keeps at most one label selected. A
 * single shared background view is moved under the selected label. getBackgroundView creates that
 * background and places it under the label marked during getView. Clicks then animate it: growing
 * from the label's centre on select, shrinking on deselect, or sliding and resizing between two
 * labels on a switch. Text colour is blended at the same time. selectedView and curSelectPosition
 * hold the selection, and the listener is told only after an animation ends.
 */
package com.soldaren.wallpaper.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.view.LabelsStaggeredGridView;

import java.util.List;

/**
 * 标签适配器
 */

public class LabelsStaggeredDefaultAdapter extends LabelsStaggeredGridView.Adapter {

	private Context context;//适配器作用的上下文
	private List<String> labels;//标签数据集合
	private String labelPrefix;//标签文本头前缀
	/**
	 * Colours are stored as float red, green and blue parts so each animation frame can blend
	 * between them.
	 */
	private float[] normalColor;//文本默认颜色
	private float[] selectColor;//文本选中颜色
	private final long animDuration = 100;//选中动画时长
	/**
	 * The label whose text currently uses the select colour; null means nothing is selected.
	 */
	private TextView selectedView;//选中的view
	/**
	 * Defaults to 0, so unless setCurSelectPosition runs before the views are built, the first
	 * label becomes selectedView in getView.
	 */
	private int curSelectPosition;//当前选中的标签位置
	/**
	 * False by default, so clicking the selected label is ignored unless
	 * setCanDissmissSelect(true) is called.
	 */
	private boolean canDismissSelect;//标记选中的标签可否取消
	/**
	 * Stays null until getBackgroundView runs, and both animations return early while it is null.
	 */
	private View selectBgView;//选中的背景view
	private OnLabelStatusChangedListener onLabelClickListener;//标签点击回调接口

	public LabelsStaggeredDefaultAdapter(Context context, @NonNull List<String> labels) {
		this.context = context;
		this.labels = labels;
		/*初始化默认的颜色*/
		int def = context.getResources().getColor(R.color.wallpaperdd_label_textcolor_normal);
		int select = context.getResources().getColor(R.color.wallpaperdd_label_textcolor_select);
		normalColor = new float[]{Color.red(def), Color.green(def), Color.blue(def)};
		selectColor = new float[]{Color.red(select), Color.green(select), Color.blue(select)};
	}

	/**
	 * 创建选中背景view，并按当前选中的标签重置其位置
	 *
	 * @return 选中背景view
	 */
	@Override
	public View getBackgroundView() {
		/* 每次都重新创建新对象 */
		selectBgView = View.inflate(context, R.layout.wallpaperdd_item_labels_staggered_selectbg, null);
		selectBgView.setSelected(true);
		selectBgView.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
		// The background is placed under the marked label with no animation by copying its size
		// and margins. Views that are not yet laid out report a width and height of 0.
		if (selectedView != null) {
			/*重置选中状态文本颜色及背景位置*/
			selectedView.setTextColor(Color.rgb((int) selectColor[0], (int) selectColor[1], (int) selectColor[2]));
			int width = selectedView.getWidth();
			int height = selectedView.getHeight();
			int left = ((FrameLayout.LayoutParams) selectedView.getLayoutParams()).leftMargin;
			int top = ((FrameLayout.LayoutParams) selectedView.getLayoutParams()).topMargin;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) selectBgView.getLayoutParams();
			params = params == null ? new FrameLayout.LayoutParams(0, 0) : params;
			params.width = width;
			params.height = height;
			params.leftMargin = left;
			params.topMargin = top;
			selectBgView.setLayoutParams(params);
		}
		return selectBgView;
	}

	@Override
	public int getCount() {
		return labels.size();
	}

	/**
	 * 创建一个标签view
	 *
	 * @param position 标签位置
	 * @return 标签view
	 */
	@Override
	public View getView(final int position) {
		final String label = labels.get(position);
		final TextView labelView = (TextView) View.inflate(context, R.layout.wallpaperdd_item_labels_staggered, null);
		if (labelPrefix != null && !labelPrefix.isEmpty())
			labelView.setText(String.format("%s%s", labelPrefix, label));//设置标签文本
		else
			labelView.setText(label);//不设置标签头的就显示默认的内容
		// Only the reference is stored here; the select text colour is applied later, in
		// getBackgroundView.
		if (curSelectPosition == position)
			selectedView = labelView;//锁定选中的view
		labelView.setOnClickListener(v -> {
			// Clicks for which CommonUtils.isFastClick(100) returns true are dropped before any
			// state changes.
			if (CommonUtils.isFastClick(100)) {
				return;
			}
			if (selectedView == null) {//还没有选中标签，在初次展示标签使用
				animateSelection(true, labelView, position);
				selectedView = labelView;
				curSelectPosition = position;
			} else {//之前已经点击选中了一个标签
				if (labelView == selectedView) {//点了已经选中的标签
					if (canDismissSelect) {//可以取消选中
						animateSelection(false, labelView, position);
						// -1 matches no position, so later getView calls mark no label.
						curSelectPosition = -1;
						selectedView = null;
					} else {//不可取消选中，什么都不做
						return;
					}
				} else {//点了还没被选中的标签
					animateSwitch(selectedView, labelView, position);
					selectedView = labelView;
					curSelectPosition = position;
				}
			}
		});
		return labelView;
	}

	public void setCanDissmissSelect(boolean canDissmissSelect) {
		this.canDismissSelect = canDissmissSelect;
	}

	/**
	 * Only stores the value; views that are already built keep their state until getView runs
	 * again.
	 */
	public void setCurSelectPosition(int curSelectPosition) {
		this.curSelectPosition = curSelectPosition;
	}

	public void setLabelPrefix(String prefix) {
		labelPrefix = prefix;
	}

	public void setOnLabelClickListener(OnLabelStatusChangedListener onLabelClickListener) {
		this.onLabelClickListener = onLabelClickListener;
	}


	/**
	 * 开启由无选中到选中或由选中到无选中的动画
	 *
	 * @param selectTrue   true为由无选中到选中；false为由选中到无选中
	 * @param target       操作的目标view
	 * @param itemPosition 操作的标签的位置
	 */
	private void animateSelection(boolean selectTrue, final TextView target, final int itemPosition) {
		if (selectBgView == null) {//未完成初始化，不响应点击
			return;
		}
		// The bounds are read when the click happens, so the background matches the label's
		// laid-out size.
		final int tarWidth = target.getWidth();
		final int tarHeight = target.getHeight();
		final int tarLeft = ((FrameLayout.LayoutParams) target.getLayoutParams()).leftMargin;
		final int tarTop = ((FrameLayout.LayoutParams) target.getLayoutParams()).topMargin;
		final float[] rgbNow = new float[3];
		ValueAnimator animator;
		if (selectTrue) animator = ValueAnimator.ofFloat(0f, 1f);
		else animator = ValueAnimator.ofFloat(1f, 0f);
		animator.setDuration(animDuration);
		animator.setInterpolator(new AccelerateInterpolator());
		animator.addUpdateListener(animation -> {
			float now = (float) animation.getAnimatedValue();
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) selectBgView.getLayoutParams();
			params = params == null ? new FrameLayout.LayoutParams(0, 0) : params;
			// The background scales about the label's centre. With tarWidth 100 and now 0.4, the
			// width is 40 and leftMargin is tarLeft + 30. Running from 1 to 0 shrinks it back to a
			// point.
			params.width = (int) (tarWidth * now);
			params.height = (int) (tarHeight * now);
			params.leftMargin = tarLeft + (tarWidth - params.width) / 2;
			params.topMargin = tarTop + (tarHeight - params.height) / 2;
			selectBgView.setLayoutParams(params);

			// Each channel moves linearly from normal to select; for example, a normal red of 0
			// and a select red of 200 at now 0.5 gives 100.
			rgbNow[0] = normalColor[0] + (selectColor[0] - normalColor[0]) * now;
			rgbNow[1] = normalColor[1] + (selectColor[1] - normalColor[1]) * now;
			rgbNow[2] = normalColor[2] + (selectColor[2] - normalColor[2]) * now;
			target.setTextColor(Color.rgb((int) rgbNow[0], (int) rgbNow[1], (int) rgbNow[2]));
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Fires once the animation ends, with the clicked position and label, and it does
				// so for deselection as well as selection.
				if (onLabelClickListener != null && labels != null) {
					onLabelClickListener.onLabelStatusChanged(itemPosition, labels.get(itemPosition));
				}
			}
		});
		animator.start();
	}

	/**
	 * 开启由当前选中跳转到另一个选中的切换动画
	 *
	 * @param old          之前选中的旧view
	 * @param now          当前选中的标签view
	 * @param itemPosition 当前选中的标签位置
	 */
	private void animateSwitch(final TextView old, final TextView now, final int itemPosition) {
		if (selectBgView == null) {//未完成初始化，不响应点击
			return;
		}
		final int oldWidth = old.getWidth();
		final int oldHeight = old.getHeight();
		final int nowWidth = now.getWidth();
		final int nowHeight = now.getHeight();
		final int oldLeft = ((FrameLayout.LayoutParams) old.getLayoutParams()).leftMargin;
		final int oldTop = ((FrameLayout.LayoutParams) old.getLayoutParams()).topMargin;
		final int nowLeft = ((FrameLayout.LayoutParams) now.getLayoutParams()).leftMargin;
		final int nowTop = ((FrameLayout.LayoutParams) now.getLayoutParams()).topMargin;
		final float[] rgbOld = new float[3];
		final float[] rgbNow = new float[3];

		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		// The switch runs for 150 ms with accelerate-decelerate easing, longer than the
		// animDuration used for select and deselect.
		animator.setDuration(150);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				applySwitchFrame(oldWidth, nowWidth, oldHeight, nowHeight, oldLeft, nowLeft, oldTop, nowTop,
						rgbOld, old, rgbNow, now, animation);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (onLabelClickListener != null && labels != null) {
					onLabelClickListener.onLabelStatusChanged(itemPosition, labels.get(itemPosition));
				}
			}
		});
		animator.start();
	}

	/* 切换动画每一帧：移动背景并渐变新旧标签的文本颜色 */
	public void applySwitchFrame(int oldWidth, int nowWidth, int oldHeight, int nowHeight, int oldLeft,
								 int nowLeft, int oldTop, int nowTop, float[] oldRgb, TextView oldTarget,
								 float[] nowRgb, TextView nowTarget, ValueAnimator animation) {
		// Reads selectBgView with no null check, so it relies on animateSwitch having returned
		// early when that view is null.
		float now = (float) animation.getAnimatedValue();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) selectBgView.getLayoutParams();
		params = params == null ? new FrameLayout.LayoutParams(0, 0) : params;
		// Bounds move linearly from the old label to the new one; for example, oldLeft 20 and
		// nowLeft 120 at now 0.25 give a leftMargin of 45.
		params.width = (int) (oldWidth + (nowWidth - oldWidth) * now);
		params.height = (int) (oldHeight + (nowHeight - oldHeight) * now);
		params.leftMargin = (int) (oldLeft + (nowLeft - oldLeft) * now);
		params.topMargin = (int) (oldTop + (nowTop - oldTop) * now);
		selectBgView.setLayoutParams(params);

		// The old label fades from select to normal using 1 - now while the new label fades the
		// other way, so at now 0.5 both show the midpoint colour.
		oldRgb[0] = normalColor[0] + (selectColor[0] - normalColor[0]) * (1 - now);
		oldRgb[1] = normalColor[1] + (selectColor[1] - normalColor[1]) * (1 - now);
		oldRgb[2] = normalColor[2] + (selectColor[2] - normalColor[2]) * (1 - now);
		oldTarget.setTextColor(Color.rgb((int) oldRgb[0], (int) oldRgb[1], (int) oldRgb[2]));
		nowRgb[0] = normalColor[0] + (selectColor[0] - normalColor[0]) * (now);
		nowRgb[1] = normalColor[1] + (selectColor[1] - normalColor[1]) * (now);
		nowRgb[2] = normalColor[2] + (selectColor[2] - normalColor[2]) * (now);
		nowTarget.setTextColor(Color.rgb((int) nowRgb[0], (int) nowRgb[1], (int) nowRgb[2]));
	}

	/**
	 * 标签状态改变回调接口
	 */
	public interface OnLabelStatusChangedListener {
		/**
		 * Called only from the end of a select, deselect or switch animation, never straight from
		 * the click.
		 */
		void onLabelStatusChanged(int position, String label);
	}


}
