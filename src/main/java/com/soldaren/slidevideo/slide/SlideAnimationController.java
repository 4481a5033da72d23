package com.soldaren.slidevideo.slide;

import android.graphics.Canvas;
import android.os.Parcelable;

import com.lansosdk.videoeditor.DrawPadAutoExecute;

/**
 * 动画接口
 */
public interface SlideAnimationController extends Parcelable {

    /**
     * 增加相应的图层信息给 DrawPad 对象，以便 DrawPad 管理
     * @param drawPad 控制画板
     * @param bitmapWidth bitmap 的宽度
     * @param bitmapHeight bitmap 的高度
     */
    void addLayer(DrawPadAutoExecute drawPad, int bitmapWidth, int bitmapHeight);

    /**
     * 由 DrawPad 对象执行图层的绘制
     * @param canvas 画布
     * @param canvasWidth 宽
     * @param canvasHeight 高
     * @param currentTime 动画当前时间
     */
    void doDraw(Canvas canvas, int canvasWidth, int canvasHeight, long currentTime);

    /**
     * 返回动画的播放的时长。
     * @return 动画的总时长。
     */
    int getAllTime();

}
