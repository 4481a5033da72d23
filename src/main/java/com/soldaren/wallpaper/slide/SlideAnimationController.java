/*
 * Parcelable contract for slide animations that draw a frame on a Canvas or a DrawPad executor and
 * report their total time.
 */
package com.soldaren.wallpaper.slide;

import android.graphics.Canvas;
import android.os.Parcelable;

import com.lansosdk.videoeditor.DrawPadPictureExecute;

public interface SlideAnimationController extends Parcelable {
	void draw(Canvas canvas, int effectWidth, int effectHeight, long currentTime);
	void drawOnDrawPad(DrawPadPictureExecute executor, int currentTime, int totalTime);
	int getAllTime();
}
