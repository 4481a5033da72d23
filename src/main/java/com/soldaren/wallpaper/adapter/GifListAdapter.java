/*
 * Binds GifList entries to list rows, scaling each picture to the column width while keeping the
 * GIF's proportions, and showing its name, popularity count and thumbnail.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.gif.GifList;
import com.soldaren.wallpaper.gif.GifListData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;

public class GifListAdapter extends CommonAdapter<GifListData> {
    /**
     * Read only in convert, so it must be set before rows are bound.
     */
    private int column = 2;

    public GifListAdapter(Activity activity, GifList gifList) {
        super(activity, gifList, R.layout.wallpaperdd_gif_list);
    }

    public void setColumn(int column) {
        this.column = column;
    }

    @Override
    protected void convert(ViewHolder holder, GifListData gifListData, int position) {
        // A null entry leaves the reused row showing what it had before.
        if (gifListData == null) {
            return;
        }
        TextView DownloadCountView = holder.getView(R.id.share_count_tv);
        ImageView picView = holder.getView(R.id.pic_iv);
        TextView titleView = holder.getView(R.id.title_tv);

        // Two columns on a 1080 px screen at density 3: (1080 - 24) / 2 - 24 = 504 px.
        int itemWidth = (ScreenUtil.getScreenWidth() - CommonUtils.dip2px(4 * column)) / column - CommonUtils.dip2px(8);
        // Keeps the GIF's proportions: a 300 x 400 GIF at 504 px wide gets 672 px; getWidth() must
        // be nonzero.
        int itemHeight = (int)(gifListData.getHeight() * itemWidth / gifListData.getWidth());
        ViewGroup.LayoutParams layoutParams = picView.getLayoutParams();
        // Covers a view that has no params yet.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        picView.setLayoutParams(layoutParams);

        titleView.setText(gifListData.getName());
        // Counts of zero or less hide the label, though the text is still set.
        DownloadCountView.setVisibility(gifListData.getDownnum() > 0 ? View.VISIBLE : View.GONE);
        DownloadCountView.setText(String.format("人气：%s", ConvertUtil.convertToWCount(gifListData.getDownnum())));

        ImageLoaderUtil.displayListImage(gifListData.getThumblink(), picView);
    }

}
