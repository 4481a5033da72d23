/*
 * Gives item spacing for a RecyclerView backed by CategoryListV2Adapter. Live wallpapers sit at
 * positions 1..liveSize, and image items start at liveSize+3, or at 0 when there are no live
 * wallpapers. getItemOffsets turns each position into an index within its section. A helper then
 * adds a top gap on every row but the first and a left gap on every column but the first, using 3
 * columns for live items and 2 for images. In FULLLINE ad style, ad slots get no spacing and
 * earlier ads are subtracted from the index.
 */
package com.soldaren.wallpaper.video;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldaren.common.advertisement.EAdStyle;
import com.soldaren.wallpaper.adapter.CategoryListV2Adapter;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddImageNativeAd;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddNativeAd;

/**
 * 分类列表(视频壁纸与静态壁纸)的条目间隔
 */
public class CategoryListImageItemDecoration extends RecyclerView.ItemDecoration {

    // 视频壁纸的水平方向间隔
    private static final int liveHorizontalSpacing = CommonUtils.dip2px(1);
    // 视频壁纸的垂直方向间隔
    private static final int liveVerticalSpacing = CommonUtils.dip2px(1);

    // 静态壁纸的水平方向间隔
    private static final int imageHorizontalSpacing = App.getImgSpacing();
    // 静态壁纸的垂直方向间隔
    private static final int imageVerticalSpacing = App.getImgSpacing();

    /**
     * For a 2-column grid: index 0 gets (0,0), 1 gets only a left gap, 2 only a top gap, and 3
     * both. Right and bottom are always 0, so each gap comes from the item to the right or below.
     */
    private void setImageOffsets(Rect outRect, int columnCount, int relativePos) {
        int horizontalSpacing = imageHorizontalSpacing;
        int verticalSpacing = imageVerticalSpacing;

        int top = relativePos > (columnCount - 1) ? verticalSpacing : 0;
        int left = relativePos % columnCount == 0 ? 0 : horizontalSpacing;

        outRect.set(left, top, 0, 0);
    }

    /**
     * Same rule with the 1dp live spacing. With 3 columns, index 4 is row 1, column 1 and gets
     * both gaps.
     */
    private void setLiveOffsets(Rect outRect, int columnCount, int relativePos) {
        int horizontalSpacing = liveHorizontalSpacing;
        int verticalSpacing = liveVerticalSpacing;

        int top = relativePos > (columnCount - 1) ? verticalSpacing : 0;
        int left = relativePos % columnCount == 0 ? 0 : horizontalSpacing;

        outRect.set(left, top, 0, 0);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The cast requires the RecyclerView's adapter to be a CategoryListV2Adapter.
        CategoryListV2Adapter adapter = (CategoryListV2Adapter)parent.getAdapter();
        int pos = parent.getChildLayoutPosition(view);
        int mDataNum = adapter.getItemCount();
        int mLiveWallpaperSize = adapter.getCurLiveWallpaperSize();
        int mImageSize = adapter.getCurImageSize();

        int relativePos;

        // Created on each call only to ask for the ad style, ad slots and the count of earlier
        // ads.
        WallpaperddNativeAd wallpaperddNativeAd= new WallpaperddImageNativeAd("");
        // Positions 1..liveSize fall through to the live branch at the end; every other position
        // is handled in this block, which returns early.
        if (!(mLiveWallpaperSize > 0 && pos >= 1 && pos <= mLiveWallpaperSize)) {
            // 静态壁纸从视频壁纸之后第3个位置开始
            if (mImageSize > 0 && mLiveWallpaperSize > 0 && pos >= mLiveWallpaperSize + 3 && pos <= mDataNum - 1) {
                if (wallpaperddNativeAd.getAdStyle() == EAdStyle.FULLLINE) {
                    // For example, with liveSize 6, position 9 is image index 0 and position 12 is
                    // index 3.
                    relativePos = pos - mLiveWallpaperSize - 3;
                    // An ad slot gets zero offsets. Other items subtract the ads before them, so
                    // the column parity counts images only.
                    if (wallpaperddNativeAd.isAdPos(relativePos, 2)) {
                        outRect.set(0,0,0,0);
                        return;
                    } else {
                        relativePos -= wallpaperddNativeAd.frontAdNum(relativePos, 2);
                        setImageOffsets(outRect, 2, relativePos);
                    }
                } else {
                    relativePos = pos - mLiveWallpaperSize - 3;
                    setImageOffsets(outRect, 2, relativePos);
                }
            } else if (mImageSize > 0 && mLiveWallpaperSize == 0 && pos >= 0 && pos <= mDataNum -1) {
                if (wallpaperddNativeAd.getAdStyle() == EAdStyle.FULLLINE) {
                    relativePos = pos;
                    if (wallpaperddNativeAd.isAdPos(relativePos, 2)) {
                        outRect.set(0,0,0,0);
                        return;
                    } else {
                        relativePos -= wallpaperddNativeAd.frontAdNum(relativePos, 2);
                        setImageOffsets(outRect, 2, relativePos);
                    }
                } else {
                    relativePos = pos;
                    setImageOffsets(outRect, 2, relativePos);
                }

            } else {
                // Position 0 when live items exist, the two positions right after the live block,
                // and any position when there are no images all get no spacing.
                outRect.set(0, 0, 0, 0);
            }
            return;
        }

        // Live items start at position 1, so position 1 becomes index 0 of the 3-column grid.
        relativePos = pos - 1;
        setLiveOffsets(outRect, 3, relativePos);
    }
}
