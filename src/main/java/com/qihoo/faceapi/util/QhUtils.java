/*
 * Image helpers for the face pipeline. They read ARGB pixels, convert NV21 frames to Bitmaps, and
 * draw face boxes, landmarks and labels on a Canvas. They also rotate rectangles, points and
 * Bitmaps. NV21 conversion prefers RenderScript, keeping its objects and output Bitmap in static
 * fields that all callers share, and falls back to a JPEG round trip. The mirroring and rotation
 * helpers change the Rect and PointF objects passed to them in place.
 */
package com.qihoo.faceapi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.TimingLogger;

import java.io.ByteArrayOutputStream;

public class QhUtils 
{
	static final String TIMING_LOG_TAG = "CvUtils timing";
	
	public static Paint mRectRoundPaint = null;
	public static Paint mTextPaint = null;
	
	public static int[] getBGRAImageByte(Bitmap bmp)
	{
		int picw = bmp.getWidth();
		int pich = bmp.getHeight();
		int[] piexl = null;
		// Only ARGB_8888 bitmaps are read; any other config returns null. getPixels fills one
		// packed color int per pixel, row by row. A 4x3 bitmap yields 12 ints, with pixel (x, y)
		// at index y*4+x.
		if(bmp.getConfig().equals(Bitmap.Config.ARGB_8888)){ 
			piexl= new int[picw * pich]; 
			bmp.getPixels(piexl, 0, picw, 0, 0, picw, pich);     
		}
		
		return piexl;
	}
	
	static RenderScript mRS = null;
	static ScriptIntrinsicYuvToRGB mYuvToRgb = null;
	static Allocation ain = null;
	static Allocation aOut = null;
	static Bitmap bitmap = null;
	
	@SuppressLint("NewApi")
	public static Bitmap NV21ToRGBABitmap(byte[] data, int width, int height, Context context) {
		
		TimingLogger time = new TimingLogger(TIMING_LOG_TAG, "NV21ToRGBABitmap");

		Rect rect = new Rect(0, 0, width, height);
		try {
			// 检查 RenderScript 的 YUV 转换是否可用，不可用时抛出异常走 JPEG 方式
			Class.forName("android.renderscript.Element$DataKind").getField("PIXEL_YUV");
			Class.forName("android.renderscript.ScriptIntrinsicYuvToRGB");
			
			// The RenderScript context, script, allocations and output Bitmap are built only on
			// the first call. They are sized from that call's width and height and reused
			// afterward.
			if(mRS == null) {
				mRS = RenderScript.create(context);
				mYuvToRgb = ScriptIntrinsicYuvToRGB.create(mRS, Element.U8_4(mRS));

				Type.Builder yuvTypeBuilder = new Type.Builder(mRS, Element.createPixel(mRS, Element.DataType.UNSIGNED_8, Element.DataKind.PIXEL_YUV));
				yuvTypeBuilder.setX(width);
				yuvTypeBuilder.setY(height);
				yuvTypeBuilder.setMipmaps(false);
				yuvTypeBuilder.setYuvFormat(ImageFormat.NV21);
				ain = Allocation.createTyped(mRS, yuvTypeBuilder.create(), Allocation.USAGE_SCRIPT);
				time.addSplit("Prepare for ain");				
				Type.Builder rgbTypeBuilder = new Type.Builder(mRS, Element.RGBA_8888(mRS));
				rgbTypeBuilder.setX(width);
				rgbTypeBuilder.setY(height);
				rgbTypeBuilder.setMipmaps(false);
				aOut = Allocation.createTyped(mRS, rgbTypeBuilder.create(), 0);
				time.addSplit("Prepare for aOut");	
				// Every RenderScript-path call returns this static Bitmap, so each conversion
				// overwrites the pixels of the Bitmap handed out before.
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);			
				time.addSplit("Create Bitmap");
			}

			// data must be a full NV21 frame of width*height*3/2 bytes, for example 460800 for
			// 640x480. An exception anywhere in this block, not only in the capability check,
			// sends the frame to the JPEG path.
			ain.copyFrom(data);
			time.addSplit("ain copyFrom");
			mYuvToRgb.setInput(ain);
			time.addSplit("setInput ain");
			mYuvToRgb.forEach(aOut);
			time.addSplit("NV21 to ARGB forEach");
			aOut.copyTo(bitmap);
			time.addSplit("Allocation to Bitmap");
		} catch (Exception e) {
			// The fallback encodes the frame as JPEG at quality 90 and decodes it again. This is
			// lossy and allocates a new Bitmap, which also replaces the static field.
			YuvImage yuv = new YuvImage(data, ImageFormat.NV21, width, height, null);
			time.addSplit("NV21 bytes to YuvImage");
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			yuv.compressToJpeg(rect, 90, bas);
			byte[] jpeg = bas.toByteArray();
			time.addSplit("YuvImage crop and compress to Jpeg Bytes");
			bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			time.addSplit("Jpeg Bytes to Bitmap");
		}
		
		time.dumpToLog();
		
		return bitmap;
	}
	
	/**
	 * Always uses the JPEG round trip, at quality 100. Each call returns a new Bitmap and touches
	 * no shared state.
	 */
	public static Bitmap NV21ToRGBABitmap(byte[] data, int width, int height) {
		YuvImage yuv = new YuvImage(data, ImageFormat.NV21, width, height, null);

		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		yuv.compressToJpeg(new Rect(0, 0, width, height), 100, bas);
		byte[] jpeg = bas.toByteArray();
		
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	public static void drawFaceRect(Canvas canvas, Rect rect, int imgWidth, int imgHeight, boolean isMirror)
	{
		if(canvas!=null){
			Paint paint1 = new Paint();
			paint1.setColor(Color.argb(150, 0, 255, 0));
			paint1.setStrokeWidth(2);
			if(isMirror){
				// Mirrors the box horizontally by swapping its edges. With imgWidth 640, left 100
				// and right 200 become 440 and 540. The caller's Rect is changed, so mirroring the
				// same Rect twice restores it.
				int left = rect.left;
				rect.left = imgWidth - rect.right;
				rect.right = imgWidth - left;
			}
			paint1.setStyle(Paint.Style.STROKE);
			canvas.drawRect(rect, paint1);
		}
	}
	
	public static void drawPoints(Canvas canvas, PointF[] points, int imgWidth, int imgHeight, boolean isMirror)
	{
		if(canvas!=null){
			Paint paint2 = new Paint();
			paint2.setColor(Color.rgb(255, 255, 255));
			paint2.setStyle(Paint.Style.STROKE);
			paint2.setStrokeWidth(2);
			for(PointF pts : points){
				if(isMirror){
					// x is mirrored on the caller's own PointF, so the array holds mirrored
					// coordinates after drawing.
					pts.x = imgWidth - pts.x;
				}
				canvas.drawPoint(pts.x, pts.y, paint2);
			}
		}
	}


	public static void drawFaceRect2(Canvas canvas, Rect rect, int imgWidth, int imgHeight, boolean isMirror)
	{
		if(canvas!=null){
			Paint paint1 = new Paint();
			paint1.setColor(Color.rgb(57, 138, 243));
			// Stroke width is the box height divided by 8 and again by 8 in integer steps, with a
			// floor of 2. Height 200 gives 25 and then 3. Height 100 gives 12 and then 1, so 2 is
			// used instead.
			int temp = (rect.bottom - rect.top) / 8;
			if (temp / 8 >= 2){
				paint1.setStrokeWidth(temp/8);
			}else{
				paint1.setStrokeWidth(2);
			}

			if(isMirror){
				int left = rect.left;
				rect.left = imgWidth - rect.right;
				rect.right = imgWidth - left;
			}
			paint1.setStyle(Paint.Style.STROKE);
			canvas.drawRect(rect, paint1);
		}
	}

	public static void drawPoints2(Canvas canvas, PointF[] points, int imgWidth, int imgHeight, boolean isMirror)
	{
		if(canvas!=null){
			Paint paint2 = new Paint();
			paint2.setColor(Color.rgb(57, 138, 243));
			paint2.setStrokeWidth(2);
			paint2.setStyle(Paint.Style.STROKE);
			for(PointF pts : points){
				if(isMirror){
					pts.x = imgWidth - pts.x;
				}
				canvas.drawPoint(pts.x, pts.y, paint2);
			}
		}
	}
	
	public static float pts[] = new float[32];
	
	@SuppressLint("NewApi")
	public static void drawText(Canvas canvas, Rect rect, String text)
	{
		if(canvas!=null){		
			int rad = 6;
			//画框
			if(mRectRoundPaint == null){
				mRectRoundPaint = new Paint();
				mRectRoundPaint.setAntiAlias(true);//设置画笔的抗锯齿效果
				mRectRoundPaint.setColor(Color.argb(150, 0, 255, 0));
			}
			
			//画字
			if(mTextPaint == null){
				mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				mTextPaint.setColor(Color.rgb(255, 255, 255));
				mTextPaint.setTextSize(24);
			}

			Rect textRect = new Rect();
			mTextPaint.getTextBounds(text, 0, text.length(), textRect);
			int textWidth = textRect.width();
			int textHeigh = textRect.height();
			// Centres the text over the box and puts its baseline one text height above the box
			// top. A box from 100 to 300 with text width 50 gives left 175.
			int left = (rect.left+rect.right-textWidth)/2;
			int top = rect.top-textHeigh;

			
			// drawRoundRect with float coordinates needs API 21, so older devices draw only the
			// triangle and the text.
			if (Integer.valueOf(Build.VERSION.SDK) >= 21){
				canvas.drawRoundRect(left-8, top-textHeigh-2, left+textWidth+8, top+10, rad, rad, mRectRoundPaint);
			}

			//画倒三角
			Path path = new Path();
			path.moveTo(left+textWidth/2-10, top+10);
			path.lineTo(left+textWidth/2+10, top+10);
			path.lineTo(left+textWidth/2, top+20);
			path.close();
			canvas.drawPath(path, mRectRoundPaint);

			canvas.drawText(text, left, top, mTextPaint);
		}
	}
	
	public static Rect RotateDeg90(Rect rect, int imgW, int imgH)
	{
		// Rotates 90 degrees clockwise within an imgW x imgH image, sending (x, y) to (imgH - y,
		// x). With imgH 480, box 10,20,110,220 becomes 260,10,460,110. left is saved because it is
		// overwritten before top needs it.
		int tll = rect.left;
		rect.left = imgH - rect.bottom;
		rect.bottom = rect.right;
		rect.right = imgH - rect.top;
		rect.top = tll;
		return rect;
	}
	
	public static Rect RotateDeg270(Rect rect, int imgW, int imgH)
	{
		// Rotates 270 degrees clockwise, sending (x, y) to (y, imgW - x). With imgW 640, box
		// 10,20,110,220 becomes 20,530,220,630. right and bottom are each read before they are
		// replaced.
		int tll = rect.left;
		rect.left = rect.top;
		rect.top = imgW - rect.right;
		rect.right = rect.bottom;
		rect.bottom = imgW - tll;
		return rect;
	}
	
	public static PointF RotateDeg90(PointF pts, int imgW, int imgH)
	{
		float pll = pts.x;
		pts.x = imgH - pts.y;
		pts.y = pll;
		return pts;
	}
	
	public static PointF RotateDeg270(PointF pts, int imgW, int imgH)
	{
		float pll = pts.x;
		pts.x = pts.y;
		pts.y = imgW - pll;
		return pts;
	}

	/**
	 * rotate Bitmap.
	 */
	public static Bitmap getRotateBitmap(Bitmap b, int rotateDegree) {
		if (b != null && !b.isRecycled()) {
			Matrix matrix = new Matrix();

			// For 90 or 270 degrees the result has its width and height swapped. Null or recycled
			// input returns null, and the source Bitmap is left unrecycled.
			matrix.postRotate((float) rotateDegree);
			return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
		} else {
			return null;
		}
	}
	
	public static void recycleBitmap(Bitmap bitmap) {
		// The isRecycled check avoids recycling twice, and null input does nothing.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
