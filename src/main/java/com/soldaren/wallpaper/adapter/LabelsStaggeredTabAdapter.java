/*
 * Builds tab-style label views for a LabelsStaggeredGridView and keeps exactly one marked through
 * the view's selected state, with no animation. Each built tab is cached in tabViews by position.
 * setCurSelectPosition can then move the selection in code without rebuilding views, while clicks
 * move it only if the listener accepts the change. curSelectPosition and selectedView are shared
 * by getView, the click handler and setCurSelectPosition.
 */
package com.soldaren.wallpaper.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.view.LabelsStaggeredGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表标签适配器
 */

public class LabelsStaggeredTabAdapter extends LabelsStaggeredGridView.Adapter {

    private Context context;//适配器作用的上下文
    private List<String> labels;//标签数据集合
    private int curSelectPosition;//当前选中的标签位置
    private TextView selectedView;//当前选中的view
    private OnLabelStatusChangedListener onLabelClickListener;
    /**
     * Cache of built tabs indexed by position; setCurSelectPosition uses it to change the
     * selection without rebuilding views.
     */
    private List<TextView> tabViews;

    public LabelsStaggeredTabAdapter(Context context, @NonNull List<String> labels) {
        this.context = context;
        this.labels = labels;
        tabViews = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public View getView(final int position) {
        final String label = labels.get(position);
        //创建标签view
        final TextView labelTab = (TextView) View.inflate(context, R.layout.wallpaperdd_item_labels_staggered_tab, null);
        labelTab.setText(label);//设置内容
        // curSelectPosition defaults to 0, so the first tab starts selected unless
        // setCurSelectPosition runs before the views are built.
        if (curSelectPosition == position) {
            selectedView = labelTab;
            labelTab.setSelected(true);
        } else labelTab.setSelected(false);
        // The listener acts as a veto: the selection moves only when it returns true, or when no
        // listener is set. Clicking the tab that is already selected returns before the listener
        // is called.
        labelTab.setOnClickListener(v -> {
            if (selectedView == null) {//还没有选中标签，在初次展示标签使用
                boolean result;
                if (onLabelClickListener == null) {
                    result = true;
                } else {
                    result = onLabelClickListener.onLabelStatusChanged(position, label);
                }
                if (result) {
                    selectedView = labelTab;
                    curSelectPosition = position;
                    selectedView.setSelected(true);
                }
            } else {//之前已经点击选中了一个标签
                if (labelTab == selectedView) return;//点了已经选中的标签
                boolean result;
                if (onLabelClickListener == null) {
                    result = true;
                } else {
                    result = onLabelClickListener.onLabelStatusChanged(position, label);
                }
                if (result) {
                    selectedView.setSelected(false);
                    selectedView = labelTab;
                    curSelectPosition = position;
                    selectedView.setSelected(true);
                }
            }
        });

        // Replaces the cached view when that position is already present and appends otherwise. An
        // appended index equals the position only when tabs are built in order from 0.
        if (position < tabViews.size()) {
            tabViews.set(position, labelTab);
        } else {
            tabViews.add(labelTab);
        }
        return labelTab;
    }

    public void setCurSelectPosition(int curSelectPosition) {
        // Passing the same value returns at once and leaves the cached views as they are.
        if (this.curSelectPosition == curSelectPosition) {
            return;
        }

        if (tabViews == null) {
            this.curSelectPosition = curSelectPosition;
            return;
        }

        // The old tab is cleared only if its index lies within the cache. selectedView changes
        // only when the new position is cached too; otherwise it keeps its previous reference.
        if (this.curSelectPosition >= 0 && this.curSelectPosition < tabViews.size()) {
            TextView tv = tabViews.get(this.curSelectPosition);
            if (tv != null) {
                tv.setSelected(false);
            }
        }

        this.curSelectPosition = curSelectPosition;

        if (this.curSelectPosition >= 0 && this.curSelectPosition < tabViews.size()) {
            TextView tv = tabViews.get(this.curSelectPosition);
            if (tv != null) {
                tv.setSelected(true);
            }
            selectedView = tv;
        }
    }

    public void setOnLabelClickListener(OnLabelStatusChangedListener onLabelClickListener) {
        this.onLabelClickListener = onLabelClickListener;
    }

    public interface OnLabelStatusChangedListener {
        /**
         * Returning false leaves the current selection unchanged.
         */
        boolean onLabelStatusChanged(int position, String label);
    }
}
