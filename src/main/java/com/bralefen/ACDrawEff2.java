/*
 * Holds face-effect state for one session: a public stack of face landmark arrays with its own
 * lock object, on/off flags for sticker and mask effects, a cache count and the current animation
 * frame. drawEffect and drawEffectMask move the sprite to the centre of the given face points, and
 * drawEffect also steps the frame through the effect's PNG sequence. ClearCache resets both
 * counters, and GetQhTracker lazily creates one detector per instance.
 */
package com.bralefen;

import android.graphics.PointF;

import com.bralefen.effsurpport.MaskManager;
import com.bralefen.effsurpport.Sprite2d;
import com.bralefen.effsurpport.Texture2dProgram;
import com.belrolia.mengliao.commonUtils.Utilities;
import com.qihoo.faceapi.QhFaceApi;
import com.qihoo.faceapi.util.QhFaceInfo;

import java.util.Stack;

/**
 * 人脸特效的状态：检测线程压入的人脸关键点栈、特效开关、帧缓存数量、当前帧号。
 * 贴纸与面具的GL绘制是渲染器的事，这里只做一个不绘制的替身（按人脸中心摆放精灵、推进帧号）。
 */
public class ACDrawEff2 {

    /**
     * 人脸检测，交给360人脸SDK
     */
    public static class QhTracker {
        /**
         * Set before initialisation runs, so init is attempted at most once per tracker, even if
         * it throws.
         */
        private boolean mInited = false;

        /**
         * 检测库与模型同在下载的本地库目录 libs/aichang_so_1.0.0 中，首次检测前初始化
         */
        private void init() {
            if (!mInited) {
                mInited = true;
                // Model files are read from a folder inside the app's private "libs" directory.
                String dir = Utilities.getApplicationContext().getDir("libs", 0).getAbsolutePath()
                        + "/aichang_so_1.0.0";
                QhFaceApi.qhFaceDetectInit(dir, QhFaceApi.RESIZE_320);
            }
        }

        public QhFaceInfo DetectedFace(byte[] i420, int width, int height) {
            try {
                init();
                QhFaceInfo[] faces = QhFaceApi.FaceDetectYUV(i420, width, height, QhFaceApi.RESIZE_320);
                // Only the first face reported is used; no face, or any Throwable such as a
                // missing native library, gives null.
                if (faces == null || faces.length == 0) {
                    return null;
                }
                return faces[0];
            } catch (Throwable e) {
                // 本地库不可用时当作没有人脸
                return null;
            }
        }
    }

    public final Object stack_lock = new Object();
    public final Stack<PointF[]> stack_faces = new Stack<PointF[]>();

    private QhTracker mTracker;
    private boolean mUseEff = false;
    private boolean mUseEffMask = false;
    private int mCacheNum = 0;
    private int mFrame = 0;

    public QhTracker GetQhTracker() {
        // Created on first use and then reused, so each instance initialises the detector once.
        if (mTracker == null) {
            mTracker = new QhTracker();
        }
        return mTracker;
    }

    /**
     * 从特效资源的config读出类型：1 贴纸特效，2 面具；读不出时为0
     */
    public static int parseFaceType(String path) {
        if (path == null) {
            return 0;
        }
        ACEffectManager m = new ACEffectManager();
        // Uses a fresh ACEffectManager with no Context; any non-zero parse result counts as
        // failure and gives 0, the same as a null path.
        if (m.parseFaceConfig(null, path) != 0) {
            return 0;
        }
        return m.getType();
    }

    public void ClearCache() {
        // Resetting mFrame restarts an animated effect at its first frame.
        mCacheNum = 0;
        mFrame = 0;
    }

    public void SetCacheNum(int num) {
        mCacheNum = num;
    }

    public int GetCacheNum() {
        return mCacheNum;
    }

    public void SetUseEff(boolean use) {
        mUseEff = use;
    }

    public boolean GetUseEff() {
        return mUseEff;
    }

    public void SetUseEffMask(boolean use) {
        mUseEffMask = use;
    }

    public boolean GetUseEffMask() {
        return mUseEffMask;
    }

    public void drawEffect(PointF[] points, int faceW, int faceH, int outW, int outH, float[] projection,
                           int scaleX, int scaleY, ACEffectManager effect, Texture2dProgram program,
                           Sprite2d sprite, boolean flipX, boolean flipY, boolean drawFace) {
        placeSprite(points, scaleX, scaleY, sprite);
        int total = effect.GetPngTotalNum();
        // Wraps the frame index within the PNG count: with 5 frames, frame 4 advances to 0; a
        // count of 0 or less pins it at 0.
        mFrame = total > 0 ? (mFrame + 1) % total : 0;
    }

    public void drawEffectMask(PointF[] points, int faceW, int faceH, int outW, int outH, float[] projection,
                               int scaleX, int scaleY, MaskManager mask, Texture2dProgram program,
                               Sprite2d sprite, boolean flipX, boolean flipY, boolean drawFace) {
        placeSprite(points, scaleX, scaleY, sprite);
    }

    private void placeSprite(PointF[] points, int scaleX, int scaleY, Sprite2d sprite) {
        // Without points or a sprite nothing moves, so the sprite keeps its last position.
        if (points == null || points.length == 0 || sprite == null) {
            return;
        }
        float x = 0;
        float y = 0;
        for (PointF p : points) {
            x += p.x;
            y += p.y;
        }
        // Position is the mean of the points scaled per axis: (10,20) and (30,40) average to
        // (20,30), and scales 2 and 3 give (40,90).
        sprite.setPosition(x / points.length * scaleX, y / points.length * scaleY);
    }
}
