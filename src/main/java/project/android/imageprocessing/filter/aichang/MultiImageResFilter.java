/*
 * Multi-image filter whose shader sources and texture bitmaps come from raw app resources. Those
 * bytes pass through ACkey.decodebyte2 before use. A subclass passes shader resource ids to a
 * constructor, then calls setRawRes (or setRes for resources BitmapFactory can decode directly),
 * and either one hands the bitmaps to setBitmap. Shader source is read only when the parent asks
 * getVertexShader or getFragmentShader. An id of zero or less selects the inherited default
 * shader.
 */
package project.android.imageprocessing.filter.aichang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.symetix.aichang.aichangkey.ACkey;

import project.android.imageprocessing.filter.MultiImageFilter;

public class MultiImageResFilter extends MultiImageFilter {
    /**
     * -1 selects the inherited vertex shader. The boolean constructor never sets this field, so it
     * stays -1 there.
     */
    protected int mVerTexShader = -1;
    protected int mFragmentShader = -1;

    private Context mContext = null;

    public MultiImageResFilter(Context context, int verTexShader, int fragmentShader) {
        super(false);
        mVerTexShader = verTexShader;
        mFragmentShader = fragmentShader;
        mContext = context;
    }

    /**
     * Only the fragment shader can come from resources here, because the vertex shader id keeps
     * its -1 default.
     */
    public MultiImageResFilter(Context context, int fragmentShader, boolean ResizeSynchronized) {
        super(ResizeSynchronized);
        mContext = context;
        mFragmentShader = fragmentShader;
    }

    /**
     * A null or empty array returns without calling setBitmap. inScaled false stops BitmapFactory
     * from scaling by screen density, so the textures keep their stored pixel size. A resource
     * that cannot be decoded leaves a null element in the array.
     */
    public void setRes(int[] ResArray) {
        if (null == ResArray || ResArray.length == 0) {
            return;
        }

        Bitmap[] bitmaps = new Bitmap[ResArray.length];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        for (int i = 0; i < ResArray.length; i++) {
            bitmaps[i] = BitmapFactory.decodeResource(mContext.getResources(), ResArray[i], options);
        }

        setBitmap(bitmaps);
    }

    public void setRawRes(int[] ResArray) {

        if (null == ResArray || ResArray.length == 0) {
            return;
        }

        Bitmap[] bitmaps = new Bitmap[ResArray.length];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        byte[] buf;
        byte[] outbuff;
        for (int i = 0; i < ResArray.length; i++) {
            // If the read hits an IOException it returns null, and buf.length then throws
            // NullPointerException, which aborts the calling constructor.
            buf = RawResourceReader.readFileFromRawResource(mContext, ResArray[i]);
            outbuff = ACkey.decodebyte2(buf, buf.length);
            bitmaps[i] = BitmapFactory
                    .decodeByteArray(outbuff, 0, outbuff.length, options);
        }

        setBitmap(bitmaps);
    }

    private String getRawShader(int rawres) {
        byte[] buf = RawResourceReader.readFileFromRawResource(mContext, rawres);
        byte[] outbuff = ACkey.decodebyte2(buf, buf.length);
        // new String(byte[]) uses the platform default charset.
        return new String(outbuff);
    }

    @Override
    protected String getVertexShader() {
        // Any id above zero is read and decoded on each call. Example: a subclass passing -1 gets
        // super.getVertexShader().
        return mVerTexShader > 0 ? getRawShader(mVerTexShader)
                : super.getVertexShader();
    }

    @Override
    protected String getFragmentShader() {
        return mFragmentShader > 0 ? getRawShader(mFragmentShader)
                : super.getFragmentShader();
    }

}
