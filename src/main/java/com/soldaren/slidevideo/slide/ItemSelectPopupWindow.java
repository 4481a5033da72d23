/*
 * Shows a horizontal list of strings in a popup placed beside an anchor view and slides it in from
 * the right. Builder collects the activity, anchor view, items, selected index and listener, and
 * build wraps them in a window. show then inflates the list, sizes the popup to the anchor and
 * starts the slide-in. dismiss is overridden to slide the content back out, and the window only
 * really closes when that animation ends. A tap on a row is passed to the listener together with
 * the window, so the caller can close it.
 */
package com.soldaren.slidevideo.slide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.PopupWindow;

import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.ViewUtil;
import com.soldaren.slidevideo.R;

import java.util.List;

public class ItemSelectPopupWindow extends PopupWindow {

    /**
     * Length of each slide in milliseconds; animateSlide also uses it as the minimum gap between
     * two slides.
     */
    private static final int ANIMATION_DURATION = 400;

    private View contentView;
    private Builder builder;
    /**
     * Start time of the last slide; the initial zero lets the first call run.
     */
    private long lastAnimationTime = 0;

    @Override
    public void dismiss() {
        // Without the content view or the anchor nothing is dismissed at all; with them, the real
        // dismiss only runs from the slide-out animation's end listener.
        if(this.contentView != null && builder != null && this.builder.itemView != null) {
            animateSlide(false, contentView, this.builder.itemView.getMeasuredWidth());
        }
    }

    public void show() {
        // Returns silently unless the activity, anchor view and item list are all set.
        if(this.builder == null || this.builder.activity == null || this.builder.itemView == null || builder.items == null) {
            return;
        }
        // An anchor that has not been laid out yet has measured height 0, so it is measured ahead
        // of time to get the size the popup copies.
        if(this.builder.itemView.getMeasuredHeight() == 0){
            ViewUtil.advanceMeasureView(this.builder.itemView);
        }
        contentView = View.inflate(this.builder.activity, R.layout.slidevideo_item_select_popup_window, null);
        RecyclerView contentRv = contentView.findViewById(R.id.content_rv);
        contentRv.setLayoutManager(new LinearLayoutManager(this.builder.activity, LinearLayoutManager.HORIZONTAL, false));
        ItemAdapter contentAdapter = new ItemAdapter();
        contentRv.setAdapter(contentAdapter);

        // The content starts offset by the anchor width and moves to 0, so it enters from the
        // right.
        animateSlide(true, contentView, this.builder.itemView.getMeasuredWidth());
        setContentView(contentView);
        setWidth(this.builder.itemView.getMeasuredWidth());
        setHeight(this.builder.itemView.getMeasuredHeight());
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set together with outside touchability; a close caused by an
        // outside touch still goes through the overridden dismiss and its slide-out.
        setBackgroundDrawable(new ColorDrawable());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Offsets x by the anchor width and y by minus its height. For a 300 by 100 px anchor, the
        // popup's top-left lands 300 px right of and 100 px above the anchor's bottom-left, which
        // is the anchor's top-right corner.
        showAsDropDown(this.builder.itemView, this.builder.itemView.getMeasuredWidth(), - this.builder.itemView.getMeasuredHeight());

    }

    private ItemSelectPopupWindow(Builder builder) {
        this.builder = builder;
    }

    private void animateSlide(boolean animatedIn, final View container, int itemWidth) {
        // A call within 400 ms of the previous slide is dropped, so a dismiss right after show
        // leaves the window open, and a second show or dismiss during a slide does nothing.
        if(System.currentTimeMillis() - lastAnimationTime < ANIMATION_DURATION){
            return;
        }
        lastAnimationTime = System.currentTimeMillis();
        if (animatedIn) {
            ObjectAnimator sliderAnimator = ObjectAnimator.ofFloat(container, "translationX", itemWidth, 0);
            sliderAnimator.setDuration(ANIMATION_DURATION);
            sliderAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            sliderAnimator.start();
        } else {
            // Slides out from 0 to the anchor width, then calls PopupWindow's own dismiss through
            // super, which bypasses this class's override.
            ObjectAnimator sliderAnimator = ObjectAnimator.ofFloat(container, "translationX", 0, itemWidth);
            sliderAnimator.setDuration(ANIMATION_DURATION);
            sliderAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            sliderAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ItemSelectPopupWindow.super.dismiss();
                }
            });
            sliderAnimator.start();
        }
    }

    /**
     * Holds the popup's settings; the window reads them through its builder field, so builder
     * changes made after build still apply when the window shows or binds rows.
     */
    public static class Builder {
        private Activity activity;
        private View itemView;
        private List<String> items;
        /**
         * Row drawn as selected; the default is 0, so the first row is highlighted unless
         * setSelect is called.
         */
        private int selectedIndex;
        private OnSelectListener listener;
        public Builder(@NonNull Activity activity) {
           this.activity = activity;
        }

        public ItemSelectPopupWindow build() {
            return new ItemSelectPopupWindow(this);
        }

        public Builder setItemView(View itemView) {
            this.itemView = itemView;
            return this;
        }

        public Builder setList(List<String> items) {
            this.items = items;
            return this;
        }

        public Builder setOnSelectListener(OnSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setSelect(int index) {
            this.selectedIndex = index;
            return this;
        }

        /**
         * Builds a new window on every call and shows it at once.
         */
        public void show() {
            this.build().show();
        }

    }

    /**
     * Reads the items, selection and listener directly from the builder.
     */
    private class ItemAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return builder.items.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.setText(R.id.text_tv, builder.items.get(position))
                    .setSelected(R.id.text_tv, builder.selectedIndex == position)
                    .setOnClickListener(R.id.text_tv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the holder's current layout position and checks it against the list
                    // size before reading the item.
                    if(builder.listener != null && builder.items != null && holder.getLayoutPosition() < builder.items.size()) {
                        builder.listener.onSelect(ItemSelectPopupWindow.this, holder.getLayoutPosition(), builder.items.get(holder.getLayoutPosition()));
                    }
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return ViewHolder.createViewHolder(builder.activity, parent, R.layout.slidevideo_item_item_select_popup_window);
        }
    }

    public interface OnSelectListener {
        void onSelect(ItemSelectPopupWindow selectPopupWindow, int position, String name);
    }
}
