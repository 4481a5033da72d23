/*
 * Wraps the legacy android.hardware.Camera API: copies facing and mount orientation into
 * CameraInfo2, scans every camera id to test for a given facing, and combines the mount angle with
 * the current display rotation to get the preview rotation. Each method queries the framework
 * afresh and nothing is cached.
 */
package com.belrolia.mengliao.camerautils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

/**
 * 摄像头工具：查询前后摄像头、打开摄像头、计算预览的显示角度
 */
@SuppressWarnings("deprecation")
public class CameraHelper {

    private final Context mContext;

    public CameraHelper(Context context) {
        mContext = context;
    }

    /*摄像头信息：朝向和安装角度*/
    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int id) {
        return Camera.open(id);
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Returns on the first camera with the requested facing; with zero cameras the loop is skipped
     * and false is returned.
     */
    private boolean hasCamera(int facing) {
        int n = getNumberOfCameras();
        for (int i = 0; i < n; i++) {
            CameraInfo2 info = new CameraInfo2();
            getCameraInfo(i, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    /**
     * 预览需要旋转的角度：前置摄像头按镜像补偿
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            // An unknown rotation value leaves degrees at 0.
            default:
                break;
        }
        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(cameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: add the display rotation, then negate modulo 360 to undo the mirror;
            // e.g. mount 270 and rotation 90 give (270+90)%360=0, then (360-0)%360=0.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Back camera: subtract the display rotation, adding 360 first to keep the value
            // non-negative; e.g. mount 90 and rotation 270 give (90-270+360)%360=180.
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }
}
