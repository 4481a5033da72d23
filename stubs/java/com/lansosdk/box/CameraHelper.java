/*
 * Stands in for the native video SDK (LanSong): its camera holder. Opens and releases the platform's
 * camera, one at a time.
 */
package com.lansosdk.box;

import android.hardware.Camera;

public class CameraHelper {
    private static Camera camera;

    public static Camera openCamera(int id) {
        releaseCamera();
        camera = Camera.open(id);
        return camera;
    }

    public static void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
