/*
 * Extends the native ad data with video playback controls (whether playback may be interrupted,
 * and a pause icon bitmap with its size) and a registration call that takes separate lists of
 * views. Clickable views open the ad, while creative views trigger a click without opening the
 * landing page; with no clickable views the caller handles clicks on the container itself.
 */
package com.soldaren.common.advertisement.drawad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.advertisement.nativead.NativeAdData;

import java.util.List;

public abstract class DrawAdData extends NativeAdData{
    abstract public void setCanInterruptVideoPlay(boolean canInterrupt);

    abstract public void setPauseIcon(Bitmap drawable, int iconSize);

    /**
     * 渲染三方返回的广告View，包括点击事件处理
     * @param context 上下文
     * @param clickableViews 可以响应点击行为的view（包括按钮、文字等），如果clickableViews为空，调用方需要自己给广告view（adContainer）设置点击事件
     * @param creativeViews 会触发点击行为，但是默认不会跳转到落地页的view，比如图片等
     * @param adInteractionListener 广告交互事件监听
     */
    abstract public void registerViewForInteraction(Activity context, @NonNull ViewGroup adContainer,
                                                    @NonNull List<View> clickableViews, @Nullable List<View> creativeViews,
                                                    AdInteractionListener adInteractionListener);

}
