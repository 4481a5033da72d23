/*
 * Spaces out search results in two grids: live wallpapers in three columns at positions 1 to
 * liveWallpaperSize, and image wallpapers in two columns from liveWallpaperSize + 3 (or from 0
 * when there are no live wallpapers). getItemOffsets reads both counts from SearchImageAdapter,
 * picks the block, rebases the position to an index inside it, and passes that index to a helper
 * that sets only the left and top gaps. Under the full-line ad style, positions that isAdPos flags
 * get no gap, and the other items are shifted down by frontAdNum before the column tests. Every
 * position outside these blocks, including the last one, gets no offset.
 */
package com.soldaren.wallpaper.ui.search;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldaren.common.advertisement.EAdStyle;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddImageNativeAd;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddNativeAd;

/**
 * 搜索结果页的 ItemDecoration
 */

public class SearchResultImageItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * The live-wallpaper grid uses fixed 1dp gaps, while the image grid uses App.getImgSpacing();
     * all four values are read once, when the class loads.
     */
    private static final int smallSpacing = CommonUtils.dip2px(1.0F);
    private static final int smallSpacingBottom = CommonUtils.dip2px(1.0F);
    private static final int imgHorizontalSpacing = App.getImgSpacing();
    private static final int imgVerticalSpacing = App.getImgSpacing();

    private static void setImgOffsets(Rect outRect, int spanCount, int pos) {
        int horizontalSpace = imgHorizontalSpacing;
        int verticalSpace = imgVerticalSpacing;

        // Only columns after the first get a left gap, and only rows after the first get a top
        // gap. With 2 columns, index 0 gets (0,0), index 1 gets (gap,0) and index 3 gets
        // (gap,gap).
        int left = pos % spanCount == 0 ? 0 : horizontalSpace;
        int top = pos > spanCount - 1 ? verticalSpace : 0;

        outRect.set(left, top, 0, 0);
    }

    private static void setSmallOffsets(Rect outRect, int spanCount, int pos) {
        int horizontalSpace = smallSpacing;
        int verticalSpace = smallSpacingBottom;

        int left = pos % spanCount == 0 ? 0 : horizontalSpace;
        int top = pos > spanCount - 1 ? verticalSpace : 0;

        outRect.set(left, top, 0, 0);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        final SearchImageAdapter adapter = (SearchImageAdapter) parent.getAdapter();

        final int pos = parent.getChildLayoutPosition(view);
        final int size = adapter.getItemCount();

        final int liveWallpaperSize = adapter.getCurLiveWallpaperSize();
        final int imageSize = adapter.getCurImageSize();

        WallpaperddNativeAd wallpaperddNativeAd = new WallpaperddImageNativeAd("");

        // 动态壁纸按 3 列排列，图片壁纸按 2 列排列
        if (liveWallpaperSize > 0 && pos >= 1 && pos <= liveWallpaperSize) {
            // Subtracting 1 makes the first live wallpaper index 0 of its three-column grid.
            setSmallOffsets(outRect, 3, pos - 1);
        } else if (imageSize > 0 && liveWallpaperSize > 0 && pos >= liveWallpaperSize + 3 && pos <= size - 2) {
            // 有动态壁纸，也有图片壁纸
            if (wallpaperddNativeAd.getAdStyle() == EAdStyle.FULLLINE) {
                // Rebases the position so that the first image is index 0; with 6 live wallpapers,
                // position 9 becomes index 0.
                int fixPos = pos - liveWallpaperSize - 3;
                if (wallpaperddNativeAd.isAdPos(fixPos, 2)) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    fixPos = fixPos - wallpaperddNativeAd.frontAdNum(fixPos, 2);
                    setImgOffsets(outRect, 2, fixPos);
                }
            } else {
                setImgOffsets(outRect, 2, pos - liveWallpaperSize - 3);
            }

        } else if (imageSize > 0 && liveWallpaperSize == 0 && pos >= 0 && pos <= size - 2) {
            // 只有图片壁纸
            if (wallpaperddNativeAd.getAdStyle() == EAdStyle.FULLLINE) {
                if (wallpaperddNativeAd.isAdPos(pos, 2)) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    int fixPos = pos;
                    fixPos = fixPos - wallpaperddNativeAd.frontAdNum(fixPos, 2);
                    setImgOffsets(outRect, 2, fixPos);
                }
            } else {
                setImgOffsets(outRect, 2, pos);
            }
        } else {
            // 其他位置不留间距
            outRect.set(0, 0, 0, 0);
        }

    }

}
