/*
 * Holds three points and offers static helpers for frame data. The instance part stores a start, a
 * control and an end PointF, which its setters change in place. The static part interpolates ARGB
 * colors in linear light through the sRGB decode and encode pair. It forwards texture blends and
 * YUV scaling, copying, slicing and rotation to LayerShader, and copies a raw resource into the
 * temp directory once. The rotate and crop helpers all go through sliceYuvFrame, which checks the
 * buffer size and, for 90 and 270 degrees, the output width before slicing.
 */
package com.lansosdk.LanSongAe.core;

import android.content.Context;
import android.graphics.PointF;

import com.lansosdk.box.LSOLog;
import com.lansosdk.box.LanSoEditorBox;
import com.lansosdk.box.LayerShader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class  FrameUtils{
	private final PointF start;
    private final PointF control;
    private final PointF end;

    public FrameUtils() {
        this.start = new PointF();
        this.control = new PointF();
        this.end = new PointF();
    }

    /**
     * The given points are kept by reference, so the setters and any caller holding them change
     * the same objects.
     */
    public FrameUtils(PointF start, PointF control, PointF end) {
        this.start = start;
        this.control = control;
        this.end = end;
    }
    
	/**
	 * Returns the live point, not a copy; changing it changes this object.
	 */
	public final PointF getStart() {
		return this.start;
	}

	public final void setStart(float x, float y) {
		this.start.set(x, y);
	}

	public final PointF getControl() {
		return this.control;
	}

	public final void setControl(float x, float y) {
		this.control.set(x, y);
	}

	public final PointF getEnd() {
		return this.end;
	}

	public final void setEnd(float x, float y) {
		this.end.set(x, y);
	}
    
	/**
	 * sRGB-to-linear conversion with a linear segment at or below 0.04045; for example, 0.5
	 * becomes about 0.214.
	 */
	private static float decodeSrgb(float value) {
		return value <= 0.04045f ? value / 12.92f : (float) Math.pow((value + 0.055f) / 1.055f, 2.4f);
	}

	/**
	 * Inverse of decodeSrgb: the exponent 5/12 is 1/2.4, so 0.214 maps back to about 0.5.
	 */
	private static float encodeSrgb(float value) {
		return value <= 0.0031308f ? value * 12.92f : (float) (1.055f * Math.pow(value, 5.0f / 12.0f) - 0.055f);
	}
	// 在线性颜色空间中对两个ARGB颜色做插值.
	public static  int interpolateArgb(float fraction, int startValue, int endValue) {
		// The unsigned shift keeps alpha in 0..255 even when its top bit makes the int negative.
		float startA = ((startValue >>> 24) / 255f);
		float startR = decodeSrgb(((startValue >> 16) & 0xff) / 255f);
		float startG = decodeSrgb(((startValue >> 8) & 0xff) / 255f);
		float startB = decodeSrgb((startValue & 0xff) / 255f);
		float endA = ((endValue >>> 24) / 255f);
		float endR = decodeSrgb(((endValue >> 16) & 0xff) / 255f);
		float endG = decodeSrgb(((endValue >> 8) & 0xff) / 255f);
		float endB = decodeSrgb((endValue & 0xff) / 255f);
		// Color channels are mixed after decoding, while alpha is mixed as is. Example: fraction
		// 0.5 from 0xFF000000 to 0xFFFFFFFF gives linear 0.5, which encodes to about 0.7354; times
		// 255 that rounds to 188, so the result is 0xFFBCBCBC rather than 0xFF808080.
		float r = startR + (fraction * (endR - startR));
		float a = startA + (fraction * (endA - startA));
		float g = startG + (fraction * (endG - startG));
		float b = startB + (fraction * (endB - startB));
		r = encodeSrgb(r) * 255f;
		g = encodeSrgb(g) * 255f;
		b = encodeSrgb(b) * 255f;
		return (Math.round(a * 255) << 24) | (Math.round(r) << 16) | (Math.round(g) << 8) | Math.round(b);
	}
	
	public static long blendIntFrame(long alphaTXTid,long maskTXTid,long outTXTid,int [] pixels){
		return LayerShader.fox22(alphaTXTid, maskTXTid,outTXTid,pixels);
	}
	
	public static long blendByteFrame(long alphaTXTid,long maskTXTid,byte[] data){
		// -1 goes in the output texture slot, where blendIntFrame passes its outTXTid.
		return  LayerShader.foxByte22(alphaTXTid, maskTXTid,-1,data);
	}
	
	public static String copyRawResource(Context context,int raw){ 
         // The resource's string value is read as a path, and only the part after its last slash
         // is used as the file name.
         String resourcePath = context.getResources().getString(raw); 
         String filename = resourcePath.substring(resourcePath.lastIndexOf("/")+1); 
         // The temp directory string is joined to the name with no separator added here.
         String destPath = LanSoEditorBox.getTempFileDir() + filename; 
         // On any exception the partial file is deleted and null is returned instead of a path.
         try {
        	 File dfile = new File(destPath);
			 // An existing file of that name is reused as is, so a later change to the resource is
			 // not copied over it.
			 if( !dfile.exists() ){ 
				InputStream is =  context.getResources().openRawResource(raw); 
				FileOutputStream fos = new FileOutputStream(destPath); byte[] buf = new byte[1024*7]; 
				int count = 0; 
				// Copies in 7 KB chunks until read returns -1 at the end of the stream.
				while((count =  is.read(buf)) > 0) { 
					fos.write(buf,0,count); 
					} 
				fos.close(); 
				is.close(); 
			} 
         }catch(Exception e){ e.printStackTrace(); new File(destPath).delete(); return  null; 
         }
         return  destPath;
    } 
	
	public static void scaleYuvFrame(byte[] srcData,int len,int srcWidth,int srcHeight,byte[] dstData,byte[] tmpdata){
		// Null or empty input is skipped without touching dstData.
		if(srcData!=null && len >0){
			LayerShader.RN1(srcData,len, srcWidth, srcHeight,dstData, tmpdata);
		}	
	}
	public static void copyYuvPlanes(byte[] srcData,int offsetsrc,byte[] dstData,int offsetdst,int width,int height){
		 LayerShader.RN3(srcData, offsetsrc, dstData,offsetdst, width, height);
	}
	/**
	 * @param img  源数据
	 * @param len  源数据的长度
	 * @param data  输出数据
	 * @param productWidth 目标宽度
	 * @param offsetx  剪切源数据时的x偏移
	 * @param offsety  剪切源数据时的y偏移
	 * @param width   素材在原数据上剪切的宽度
	 * @param height    素材在原数据上剪切的高度
	 * @param originWidth   源数据的宽度
	 * @param originHeight  源数据的高度
	 * @param rotateDegree  输出的数据,是否经过旋转
	 */
	private static void sliceYuvFrame(byte[] img,int len, byte[] data, int productWidth,
			int offsetx, int offsety,
			int width, int height, int originWidth, int originHeight,
			int rotateDegree) {
		// Expected size of a 4:2:0 frame; for example, 640x480 gives 460,800 bytes. A mismatch
		// only logs a warning, and slicing still runs.
		int size= width * height * 3 / 2;
		if(len!= size){
			LSOLog.w("slice1 video common editor  maybe error.");
		}
		// For 90 and 270 degrees the output width must equal the source height; otherwise an error
		// is logged and the output buffer is left as it was.
		if ((rotateDegree == 90 || rotateDegree == 270)
				&& originHeight != productWidth) {
			LSOLog.e("slice1 video common editor ERROR. ERROR  stride is not equal...");
		} else {
			LayerShader.slice1(img,len, data, productWidth,
					offsetx, offsety, width, height, originWidth,
					originHeight, rotateDegree);
		}
	}
	
	/** 赋值的素材也是YUV格式的 **/
	public static void rotateYuv90(byte[] data,byte[] mCameraNV21Byte,int width,int height){
		int size=width*height*3/2;
		// height is passed as the output width, which meets the 90-degree check because the source
		// height is also height.
		sliceYuvFrame(data, size, mCameraNV21Byte, height, 0, 0, width, height,width,height, 90);
	}
	public static void sliceYuvRegion(byte[] img,byte[] data,int width,int height,int haldWidth,int halfHeight){
		LayerShader.slice2(img, width, data, haldWidth, width, height, haldWidth, halfHeight, 3);
	}
	public static void cropYuvFrame(byte[] srcData,byte[] dstData 
			, int width, int height, int offsetx, int offsety, int originWidth, int originHeight){
	  
	  // An odd x offset only warns; the slice still runs.
	  if(offsetx%2!=0){
		  LSOLog.w(" slice1 input value must be 2X....");
	  }
	  
	  int size=width*height*3/2;
	  // Rotation 0 skips the width check, and the output width is the full source width.
	  sliceYuvFrame(srcData, size, dstData, originWidth, offsetx, offsety, width, height, originWidth,originHeight, 0);
	 }
	
	 public static void sliceYuvQuarter(byte[] img,int len,byte[] data,int Stride,int w,int h){
		 LayerShader.slice120(img,len,data,Stride,w,h);
	 }
	 public static void rotateYuv180(byte[] data,byte[] mCameraNV21Byte,int width,int height){
			int size=width*height*3/2;
			// At 180 degrees width and height don't swap, so width is the output width.
			sliceYuvFrame(data, size, mCameraNV21Byte, width, 0, 0, width, height,width,height, 180);
		}
	public static void sliceYuvStrip(byte[] img,int size,byte[] data,int Stride,int w,int h){
		LayerShader.slice5(img,size,data,Stride,w,h);
	}
	/** 赋值的素材也是YUV格式的 **/ 
	public static void rotateYuv270(byte[] data,byte[] mCameraNV21Byte,int width,int height){
		int size=width*height*3/2;
		// As in rotateYuv90 but at 270 degrees, again with height as the output width.
		sliceYuvFrame(data, size, mCameraNV21Byte, height, 0, 0, width, height,width,height, 270);
	}
}
