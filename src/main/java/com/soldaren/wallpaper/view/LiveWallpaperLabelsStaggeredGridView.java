/*
 * Lays out text labels as absolutely positioned children of a FrameLayout, in at most two rows,
 * with one shared background view that moves and resizes to mark the selected label. setData
 * stores the list and calls layoutLabels, which rebuilds every child. The background is added
 * first at index 0, then one TextView per label, so label i is child i + 1. Rows are filled
 * greedily and their spare width is spread as padding. Labels that would need a third row are not
 * shown. A click updates the selection fields at once and animates the background and the text
 * colors; the listener is called only when the animation ends.
 */
package com.soldaren.wallpaper.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Live Wallpaper tops bar
 */

public class LiveWallpaperLabelsStaggeredGridView extends FrameLayout {
    private static final String TAG = LiveWallpaperLabelsStaggeredGridView.class.getSimpleName();
    /**
     * Rows past this count are not built, so their labels have no child view.
     */
    private static final int MAX_ROWS = 2;

    private List<String> labels;

    private int itemSpacing;
    private int lineSpacing;
    private int minItemPadding;
    private int maxPadding;
    private int verticalPadding;

    /**
     * Used as the length of select and deselect animations and also as the debounce window for
     * clicks; the switch animation has its own fixed length.
     */
    private long animDuration = 100;
    private OnLabelClickListener onLabelClickListener;

    /**
     * Points at a child of the current layout. A rebuild removes that child, and the runnable
     * posted by setData sets this field again.
     */
    private TextView selectedView; // 当前选择的label
    /**
     * Indexes the list passed to setData; -1 means nothing is selected, after a deselect.
     */
    private int selectedPosition; // 当前选择的position
    private View selectBackground;
    // 是否允许通过再次点击选中的view来取消选择
    private boolean canDeselect;
    /**
     * Red, green and blue kept as floats so the animations can blend each channel separately.
     */
    private float[] normalColor, selectedColor;

    public LiveWallpaperLabelsStaggeredGridView(Context context) {
        super(context);
        initDefaults();
    }

    public LiveWallpaperLabelsStaggeredGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public LiveWallpaperLabelsStaggeredGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }

    private void initDefaults() {
        this.itemSpacing = DeviceUtils.dp2px(10);
        this.lineSpacing = DeviceUtils.dp2px(8);
        this.minItemPadding = DeviceUtils.dp2px(5);
        this.maxPadding = DeviceUtils.dp2px(20);
        this.verticalPadding = DeviceUtils.dp2px(5);

        this.onLabelClickListener = null;
        this.selectedView = null;
        // Position 0 starts selected, so the first label is highlighted after the first setData.
        this.selectedPosition = 0;
        this.canDeselect = false;

        int nColor = getResources().getColor(R.color.wallpaperdd_label_textcolor_normal);
        int selectColor = getResources().getColor(R.color.wallpaperdd_label_textcolor_select);
        normalColor = new float[]{Color.red(nColor), Color.green(nColor), Color.blue(nColor)};
        selectedColor = new float[]{Color.red(selectColor), Color.green(selectColor), Color.blue(selectColor)};
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.onLabelClickListener = listener;
    }

    /**
     * Only stores the index; it takes effect when labels are next built by setData.
     */
    public void setCurSelectPosition(int idx) {
        this.selectedPosition = idx;
    }

    public void setCanDissmissSelect(boolean can) {
        this.canDeselect = can;
    }

    public void setData(final List<String> labelList) {
        this.labels = labelList;
        // Uses the current width. If this runs before the view has been measured, width is 0 and
        // the labels are laid out again once onSizeChanged reports the real width.
        layoutLabels();
        // Posted so that the children have been laid out and have a real width and height before
        // the background is sized to the selected one.
        post(new Runnable() {
            @Override
            public void run() {
                // If the selected label fell beyond the second row it has no child, getChildAt
                // returns null, and nothing is highlighted.
                if (selectedPosition >= 0 && selectedPosition < labelList.size()) {
                    // The offset of 1 skips selectBackground, which is always child 0.
                    View view = getChildAt(selectedPosition + 1);
                    if (view instanceof TextView) {
                        ((TextView) view).setTextColor(
                                Color.rgb((int) selectedColor[0],
                                        (int) selectedColor[1],
                                        (int) selectedColor[2])
                        );
                        selectedView = (TextView) view;
                        int width = view.getWidth();
                        int height = view.getHeight();
                        int left = ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin;
                        int top = ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin;
                        LayoutParams params = (LayoutParams) selectBackground.getLayoutParams();
                        if (params == null) {
                            params = new LayoutParams(0, 0);
                        }
                        params.width = width;
                        params.height = height;
                        params.leftMargin = left;
                        params.topMargin = top;
                        selectBackground.setLayoutParams(params);
                    }
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change triggers a rebuild, since row breaking depends on width alone. The
        // rebuild is posted so that it runs after the current layout pass.
        if (w != oldw && labels != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (labels != null) {
                        setData(labels);
                    }
                }
            });
        }
    }

    private void layoutLabels() {
        if (getChildCount() > 0) {
            // Removes the old background as well as the labels, so addSelectBackground below must
            // create a new one each time.
            removeAllViews();
        }
        if (labels == null) {
            return;
        }

        addSelectBackground();

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        List<View> rowList = new ArrayList<>();
        int rowWidth = 0;
        int usedHeight = 0; // 实际已占用的高度
        int rowCount = 0;// 当前的行数
        for (int i = 0; i < labels.size(); ++i) {
            // An empty rowList means the previous row was just placed, so this label opens a new
            // row.
            if (rowList.size() == 0) {
                rowCount++;
            }
            // rowList is empty at this point, so returning drops no label already taken. All
            // labels from index i onward stay hidden.
            if (rowCount > MAX_ROWS) {
                // 已经到了最大行数,不再显示
                return;
            }
            String label = labels.get(i);
            final View childView = createLabelView(i, label);
            rowList.add(childView);
            DeviceUtils.measureView(childView);
            rowWidth += childView.getMeasuredWidth();
            int rowItemNum = rowList.size(); // 每行的view数量
            // This is the width left over once the labels and the gaps between them are placed.
            // Example at 1 px per dp, with width 300 and each label 60 wide: after three labels it
            // is 300 − 180 − 20 = 100, which is at most 20 × 2 × 3 = 120. The row closes with
            // padding 100 / 3 / 2 = 16 on each side of each label. A label wider than the row
            // makes this negative, and the padding is then raised to minItemPadding.
            int totalLeftPadding = width - rowWidth - (rowItemNum - 1) * itemSpacing;
            if (totalLeftPadding <= maxPadding * 2 * rowItemNum) {
                // 剩余宽度不超过最大内边距总和时,排布当前行
                int singlePadding = totalLeftPadding / rowItemNum / 2;
                if (singlePadding < minItemPadding) {
                    singlePadding = minItemPadding;
                }
                layoutRow(rowList, singlePadding, usedHeight);
                // The height was measured before layoutRow set the new padding, so verticalPadding
                // is added on both sides, plus lineSpacing.
                usedHeight += rowList.get(0).getMeasuredHeight() + verticalPadding * 2 + lineSpacing;
                rowList.clear();
                rowWidth = 0;
            }
        }
        if (rowList.size() > 0) {
            // 最后一行的处理(如果label太少未填满一整行)
            layoutRow(rowList, (minItemPadding + maxPadding) / 2, usedHeight);
        }
    }

    private void layoutRow(List<View> list, int singlePadding, int height) {
        int tempLeft = 0;
        for (View view : list) {
            view.setPadding(singlePadding, verticalPadding, singlePadding, verticalPadding);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = height;
            params.leftMargin = tempLeft;
            // The next label starts after this one's measured width, its new padding on both sides
            // and itemSpacing.
            tempLeft += view.getMeasuredWidth() + singlePadding * 2 + itemSpacing;
            view.setLayoutParams(params);
            addView(view);
        }
    }

    private View createLabelView(final int position, String label) {
        final TextView labelView = (TextView) View.inflate(getContext(),
                R.layout.wallpaperdd_item_livewallpaper_top_labels, null);
        // The selected label gets plain text, and the others get a "#" prefix drawn at 13 dp. The
        // prefix reflects selectedPosition at the last rebuild and does not change on a click.
        if (position == selectedPosition) {
            labelView.setText(label);
        } else {
            SpannableString string = new SpannableString("#" + label);
            string.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            labelView.setText(string);
        }
        labelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that come within animDuration of the last accepted one are ignored, so
                // animations do not overlap.
                if (DeviceUtils.isFastClick(animDuration)) {
                    // track operation frequent, do not respond the request
                    return;
                }
                if (selectedView == null) {
                    animateSelect(true, labelView, position);
                    selectedView = labelView;
                    selectedPosition = position;
                } else if (labelView == selectedView) {
                    // When canDeselect is off, clicking the selected label again does nothing and
                    // the listener is not called.
                    if (canDeselect) {
                        animateSelect(false, labelView, position);
                        // -1 makes the next setData highlight nothing.
                        selectedPosition = -1;
                        selectedView = null;
                    }
                } else {
                    animateSwitch(selectedView, labelView, position);
                    selectedView = labelView;
                    selectedPosition = position;
                }
            }
        });
        return labelView;
    }

    private void addSelectBackground() {
        selectBackground = View.inflate(getContext(), R.layout.wallpaperdd_item_livewallpaper_top_labels_selectbg, null);
        selectBackground.setSelected(true);
        selectBackground.setLayoutParams(new LayoutParams(0, 0));
        addView(selectBackground);
    }

    /**
     * Select grows the background from zero at the label's center to the label's full size, and
     * deselect shrinks it back. The text color blends between the normal and selected colors in
     * step.
     */
    private void animateSelect(boolean select, final TextView label, final int position) {
        if (selectBackground != null) {
            // Reads laid-out sizes and margins, so it relies on the label having been placed by
            // layoutRow and laid out.
            final int width = label.getWidth();
            final int height = label.getHeight();
            int left = ((FrameLayout.LayoutParams) label.getLayoutParams()).leftMargin;
            int top = ((FrameLayout.LayoutParams) label.getLayoutParams()).topMargin;
            final int leftMargin = left;
            final int topMargin = top;
            // Allocated once and reused on every frame of the animation.
            final float[] rgb = new float[3];
            ValueAnimator animator;
            if (select) {
                animator = ValueAnimator.ofFloat(0f, 1f);
            } else {
                animator = ValueAnimator.ofFloat(1f, 0f);
            }
            animator.setDuration(animDuration);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float curValue = (float) animation.getAnimatedValue();
                    FrameLayout.LayoutParams params = (LayoutParams) selectBackground.getLayoutParams();
                    if (params == null) {
                        params = new LayoutParams(0, 0);
                    }
                    params.width = (int) (width * curValue);
                    params.height = (int) (height * curValue);
                    // Keeps the box centered. For example, with width 80 at value 0.5 the box is
                    // 40 wide and shifted right by 20.
                    params.leftMargin = leftMargin + (width - params.width) / 2;
                    params.topMargin = topMargin + (height - params.height) / 2;
                    selectBackground.setLayoutParams(params);

                    rgb[0] = normalColor[0] + (selectedColor[0] - normalColor[0]) * curValue;
                    rgb[1] = normalColor[1] + (selectedColor[1] - normalColor[1]) * curValue;
                    rgb[2] = normalColor[2] + (selectedColor[2] - normalColor[2]) * curValue;

                    label.setTextColor(Color.rgb((int) rgb[0], (int) rgb[1], (int) rgb[2]));
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    return;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Also runs after a deselect, with the deselected label's position and text.
                    if (onLabelClickListener != null) {
                        onLabelClickListener.onLabelClick(position, labels.get(position));
                    }
                    return;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    return;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    return;
                }
            });
            animator.start();
        }
    }

    /**
     * Moves and resizes the background from the old label's box to the new one's. The old label's
     * text fades to the normal color while the new one's fades to the selected color.
     */
    private void animateSwitch(final TextView lastLabel, final TextView label, final int position) {
        if (selectBackground != null) {
            final int lastLabelWidth = lastLabel.getWidth();
            final int lastLabelHeight = lastLabel.getHeight();
            final int labelWidth = label.getWidth();
            final int labelHeight = label.getHeight();
            final int lastLabelLeft = ((FrameLayout.LayoutParams) lastLabel.getLayoutParams()).leftMargin;
            final int lastLabelTop = ((FrameLayout.LayoutParams) lastLabel.getLayoutParams()).topMargin;
            final int labelLeft = ((FrameLayout.LayoutParams) label.getLayoutParams()).leftMargin;
            final int labelTop = ((FrameLayout.LayoutParams) label.getLayoutParams()).topMargin;
            final float[] oldRgb = new float[3];
            final float[] newRgb = new float[3];
            ValueAnimator animator;
            animator = ValueAnimator.ofFloat(0f, 1f);
            // Fixed at 150 ms and not tied to animDuration, though the click debounce still uses
            // animDuration.
            animator.setDuration(150);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float curValue = (float) animation.getAnimatedValue();
                    FrameLayout.LayoutParams params = (LayoutParams) selectBackground.getLayoutParams();
                    if (params == null) {
                        params = new LayoutParams(0, 0);
                    }
                    params.width = (int) (lastLabelWidth + (labelWidth - lastLabelWidth) * curValue);
                    params.height = (int) (lastLabelHeight + (labelHeight - lastLabelHeight) * curValue);
                    params.leftMargin = (int) (lastLabelLeft + (labelLeft - lastLabelLeft) * curValue);
                    params.topMargin = (int) (lastLabelTop + (labelTop - lastLabelTop) * curValue);
                    selectBackground.setLayoutParams(params);

                    // 1 − curValue runs the old label from the selected color down to the normal
                    // color.
                    oldRgb[0] = normalColor[0] + (selectedColor[0] - normalColor[0]) * (1 - curValue);
                    oldRgb[1] = normalColor[1] + (selectedColor[1] - normalColor[1]) * (1 - curValue);
                    oldRgb[2] = normalColor[2] + (selectedColor[2] - normalColor[2]) * (1 - curValue);
                    lastLabel.setTextColor(Color.rgb((int) oldRgb[0], (int) oldRgb[1], (int) oldRgb[2]));

                    newRgb[0] = normalColor[0] + (selectedColor[0] - normalColor[0]) * curValue;
                    newRgb[1] = normalColor[1] + (selectedColor[1] - normalColor[1]) * curValue;
                    newRgb[2] = normalColor[2] + (selectedColor[2] - normalColor[2]) * curValue;
                    label.setTextColor(Color.rgb((int) newRgb[0], (int) newRgb[1], (int) newRgb[2]));
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    return;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (onLabelClickListener != null) {
                        onLabelClickListener.onLabelClick(position, labels.get(position));
                    }
                    return;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    return;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    return;
                }
            });
            animator.start();
        }
    }

    /**
     * position indexes the list passed to setData, and value is the label text at that index.
     */
    public interface OnLabelClickListener {
        void onLabelClick(int position, String value);
    }
}
