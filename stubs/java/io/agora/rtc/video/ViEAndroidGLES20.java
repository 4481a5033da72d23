package io.agora.rtc.video;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for Agora's GL video view: a GLSurfaceView set up with the requested translucency, depth and
 * stencil sizes, with nothing rendered into it. IsSupported answers whether the device reports OpenGL
 * ES 2.0.
 */
public class ViEAndroidGLES20 extends GLSurfaceView {

    public ViEAndroidGLES20(Context context, boolean translucent, int depth, int stencil) {
        super(context);
        setEGLContextClientVersion(2);
        if (translucent) {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        setEGLConfigChooser(translucent ? 8 : 5, translucent ? 8 : 6, translucent ? 8 : 5, translucent ? 8 : 0, depth, stencil);
    }

    public static boolean IsSupported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info != null && info.reqGlEsVersion >= 0x20000;
    }
}
