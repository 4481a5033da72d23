/*
 * Exposes a native face library to Java. The static block loads the shared library from the app's
 * private "libs" directory. The public static wrappers then forward to private native methods,
 * adapting arguments on the way. NV21 camera frames pass through QhUtils to become a Bitmap before
 * feature extraction. Mask rendering flattens PointF landmarks into an x,y float array. Detection
 * and masks each have a matching init and destroy wrapper.
 */
package com.qihoo.faceapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.Surface;

import com.qihoo.faceapi.util.QhFaceInfo;
import com.qihoo.faceapi.util.QhUtils;
import com.belrolia.mengliao.commonUtils.Utilities;

public class QhFaceApi {

    //人脸方向，左：3，右：1，上：0，下：2

    public final static int FACE_UP = 0;
    public final static int FACE_RIGHT = 1;
    public final static int FACE_DOWN = 2;
    public final static int FACE_LEFT = 3;
    //对齐方式
    public static boolean bUseAlignment = true;

    public final static int RESIZE_320 = 0;
    public final static int RESIZE_640 = 1;
    public final static int RESIZE_1280 = 2;

    // 从应用私有目录加载人脸 SDK 本地库
    static {
        // Runs once when the class loads. getDir with mode 0 opens the app-private directory, and
        // System.load needs an absolute path. Every native method here depends on the file being
        // there; without it, class loading fails with UnsatisfiedLinkError.
        System.load(Utilities.getApplicationContext().getDir("libs", 0).getAbsolutePath()
                + "/aichang_so_1.0.0/libqhfacesdk.so");
    }

    //人脸检测初始化
    public static int qhFaceDetectInit(String modelDir, int mode) {
        return FaceDetectInit(modelDir, mode);
    }

    //人脸检测销毁
    public static void qhFaceDetectDestroy() {
        FaceDetectDestroy();
    }

    // 人脸特征提取（NV21 数据先转为 Bitmap）
    public static float[] FaceRecogYUV(byte[] yuv, int width, int height, int ram, Context context) {
        // On devices with RenderScript YUV support, this Bitmap is a static one cached in QhUtils,
        // so the next conversion reuses it. needAligh is passed as 0.
        Bitmap bitmap = QhUtils.NV21ToRGBABitmap(yuv, width, height, context);
        return FaceRecogBitmap(bitmap, 0, ram);
    }

    /*********************************************
     * 面具初始化函数，初始化完成后才能进行换面具操作。
     * maskType: 化妆模式
     * useHairStyle: 是否使用发型
     * bMirror: 是否镜像
     * *********************************************/
    public static int qhFaceMaskInit(int maskType, int useHairStyle, boolean bMirror) {
        // The native side takes the mirror flag as an int, so true becomes 1 and false becomes 0.
        return SetMaskList(maskType, useHairStyle, bMirror ? 1 : 0);
    }

    /*********************************************
     * srcbitmap: bitmap图像,RGBA
     * modelpath: 姿势表情模型文件
     * classPath: 面具类别模型文件
     * faceArray: 人脸关键点列表
     * maskid:    面具图片id
     * ram:       计算量
     * 返回:      处理后的图像；无关键点或无图像时返回 null
     * *********************************************/
    public static Bitmap qhGetFaceMaskBitmap(String modelpath, String classPath, PointF[] faceArray, int maskid, int ram, Bitmap srcbitmap) {
        // An empty landmark list returns null before any native work is done. A null array throws
        // here instead.
        if (faceArray.length <= 0) {
            return null;
        }
        if (srcbitmap == null) {
            return null;
        }
        // Landmarks are interleaved as x,y pairs. Two points give [x0, y0, x1, y1], and the count
        // passed on is half the array length.
        float[] fArray = new float[faceArray.length * 2];
        for (int i = 0; i < faceArray.length; i++) {
            fArray[i * 2] = faceArray[i].x;
            fArray[i * 2 + 1] = faceArray[i].y;
        }

        // The int result of GetFaceMask is discarded. The method returns the same Bitmap object
        // that was passed in, not a copy.
        GetFaceMask(srcbitmap, modelpath, classPath, fArray, faceArray.length, maskid, ram);
        return srcbitmap;
    }

    /*********************************************
     * 面具资源释放，换面具结束后，需要调用此函数释放面具资源。
     * *********************************************/
    public static void qhFaceMaskDestroy() {
        FaceMaskDestroy();
    }
    /*********************************************
     * ***************** QhFaceApi导出函数 *********
     * *********************************************/

    public native static QhFaceInfo[] FaceDetectYUV(byte[] yuv, int width, int height, int ram);

    public native static QhFaceInfo[] FaceDetectBitmap(Bitmap bitmap, int ram, int getPoint);

    public native static QhFaceInfo[] FaceDetectFile(String fileName, int ram, int getPoint);

    //人脸检测初始化
    private static native int FaceDetectInit(String modelDir, int mode);

    //人脸检测销毁
    private static native void FaceDetectDestroy();

    // 人脸特征提取
    public native static float[] FaceRecogBitmap(Bitmap bitmap, int needAligh, int ram);

    // 人脸特征提取
    public native static float[] FaceRecogFile(String fileName, int needAligh, int ram);
    
    // 相似度判别
    public native static boolean FaceRecogVerify(float[] f1, float[] f2);


    private native static String FaceDetect(byte[] image, int width, int height, int useSize);

    private native static int FaceMakeUp(Surface surface, byte[] yuvImage, int imageWidth, int imageHeight, int level, int style, int angle);

    private native static int SetMaskList(int maskType, int useHairStyle, int bMirror);

    private native static int GetFaceMask(Bitmap bitmap, String modelpath, String classPath, float[] facearray, int faceNum, int maskid, int ram);

    private native static void FaceMaskDestroy();

}
