/*
 * Binds a horizontal list of filter thumbnails and keeps exactly one item marked selected. The
 * thumbnail comes from the shared bitmap cache by adapter position. A click on an item that is not
 * selected moves the selected state to it and reports its position and FilterInfo to the listener.
 */
package com.soldaren.template.ui.aetemp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lansosdk.videoeditor.FilterLibrary;
import com.soldaren.common.ui.adapter.AdapterListData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.template.R;

import java.util.List;

public class VideoEditFilterAdapter extends CommonAdapter<VideoEditFilterAdapter.FilterInfo> {
    private IBitmapCache bitmapCache;

    /**
     * Starts at 0, so the first filter shows as selected before any click.
     */
    private int selectedPosition = 0;
    /**
     * The view currently marked selected. A click can clear it directly instead of rebinding the
     * list.
     */
    private View selectedView;

    private OnFilterSelectListener filterSelectListener;

    public static class FilterInfo {
        public FilterLibrary.FilterType filterType;
        public String name;

        public FilterInfo(String name, FilterLibrary.FilterType type) {
            this.filterType = type;
            this.name = name;
        }
    }

    public interface OnFilterSelectListener {
        void onFilterSelect(int position, FilterInfo info);
    }

    public VideoEditFilterAdapter(Activity context, IBitmapCache bitmapCache, List<FilterInfo> datas) {
        super(context, new AdapterListData(datas), R.layout.template_item_ae_temp_edit_filter);
        this.bitmapCache = bitmapCache;
    }

    public void setOnFilterSelectListener(OnFilterSelectListener filterSelectListener) {
        this.filterSelectListener = filterSelectListener;
    }

    @Override
    protected void convert(ViewHolder holder, FilterInfo info, int position) {
        // The cache index is assumed to match the list position. A null bitmap leaves the
        // ImageView's current content as it is.
        Bitmap bitmap = bitmapCache.get(position);
        if (bitmap != null) {
            ImageView imageView = holder.getView(R.id.image_iv);
            imageView.setImageBitmap(bitmap);
        }

        // 设置选中状态
        View convertView = holder.getConvertView();
        if (selectedPosition == position) {
            convertView.setSelected(true);
            // Binding the selected position also refreshes selectedView, so it follows recycled
            // views.
            selectedView = convertView;
        } else {
            convertView.setSelected(false);
        }

        convertView.setOnClickListener(v -> {
            // Reads the holder's position at click time, not the bound position. Clicking the item
            // that is already selected does nothing and does not call the listener.
            if (selectedPosition == holder.getAdapterPosition()) {
                return;
            }

            selectedPosition = holder.getAdapterPosition();
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            v.setSelected(true);
            selectedView = v;
            if (filterSelectListener != null) {
                filterSelectListener.onFilterSelect(selectedPosition, info);
            }
        });
    }
}
