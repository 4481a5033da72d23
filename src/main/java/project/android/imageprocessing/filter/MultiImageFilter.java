/*
 * setBitmap only stores the array and raises a flag. The next passShaderValues deletes the old
 * textures and uploads the new set, and after that every draw binds bitmap i to texture unit i+1.
 * Both methods lock the instance, so a swap never lands halfway through an upload.
 */
package project.android.imageprocessing.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * 带若干张查找图的滤镜：图片在GL线程里上传为纹理1..n（inputImageTexture1..n），纹理0为上一级的画面。
 * resizeSynchronized为true时，渲染尺寸跟随上一级的改变同步处理。
 */
public class MultiImageFilter extends BasicFilter {

    protected final boolean mResizeSynchronized;
    private Bitmap[] mBitmaps;
    private boolean mBitmapsChanged;
    private int[] mImageTextures;
    private int[] mImageHandles;

    public MultiImageFilter(boolean resizeSynchronized) {
        super();
        mResizeSynchronized = resizeSynchronized;
    }

    /**
     * 设置查找图，下一帧在GL线程上传；数组中的null位置不上传
     */
    public synchronized void setBitmap(Bitmap[] bitmaps) {
        mBitmaps = bitmaps;
        mBitmapsChanged = true;
    }

    public synchronized Bitmap[] getBitmaps() {
        return mBitmaps;
    }

    public synchronized int getBitmapCount() {
        return mBitmaps == null ? 0 : mBitmaps.length;
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // A rebuilt program has new uniform locations, so the handles are dropped and the flag is
        // set to force a fresh upload on the next draw.
        mImageHandles = null;
        mBitmapsChanged = true;
    }

    @Override
    protected synchronized void passShaderValues() {
        super.passShaderValues();
        if (mBitmaps == null) {
            return;
        }
        // Null handles also force a load, which covers the first draw after construction.
        if (mBitmapsChanged || mImageHandles == null) {
            loadImageTextures();
            mBitmapsChanged = false;
        }
        // Unit 0 is left for the source frame: with three bitmaps, bitmap 0 goes to unit 1 with
        // the uniform UNIFORM_TEXTUREBASE plus "1", and so on up to unit 3.
        for (int i = 0; i < mImageTextures.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mImageTextures[i]);
            GLES20.glUniform1i(mImageHandles[i], i + 1);
        }
    }

    private void loadImageTextures() {
        if (mImageTextures != null) {
            GLES20.glDeleteTextures(mImageTextures.length, mImageTextures, 0);
        }
        // One texture and one handle are made per slot, null slots included, so slot numbers and
        // unit numbers stay aligned.
        mImageTextures = new int[mBitmaps.length];
        mImageHandles = new int[mBitmaps.length];
        GLES20.glGenTextures(mImageTextures.length, mImageTextures, 0);
        for (int i = 0; i < mBitmaps.length; i++) {
            mImageHandles[i] = GLES20.glGetUniformLocation(programHandle, UNIFORM_TEXTUREBASE + (i + 1));
            // A null or recycled bitmap leaves its generated texture empty, and that texture is
            // still bound at draw time.
            if (mBitmaps[i] == null || mBitmaps[i].isRecycled()) {
                continue;
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mImageTextures[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmaps[i], 0);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (mImageTextures != null) {
            GLES20.glDeleteTextures(mImageTextures.length, mImageTextures, 0);
            mImageTextures = null;
        }
    }
}
