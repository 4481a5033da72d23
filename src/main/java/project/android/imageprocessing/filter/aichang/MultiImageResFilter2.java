/*
 * Has the same structure as MultiImageResFilter, but turns raw bytes into data differently.
 * Bitmaps pass through ACkey.decodebyte, and shader source comes straight from ACkey.urldecode on
 * the raw bytes. ZiRan2Filter is the shown subclass. Resource ids above zero are loaded when the
 * parent asks for a shader, and -1 keeps the inherited one.
 */
package project.android.imageprocessing.filter.aichang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.symetix.aichang.aichangkey.ACkey;

import project.android.imageprocessing.filter.MultiImageFilter;

public class MultiImageResFilter2 extends MultiImageFilter {
    /**
     * -1 selects the inherited vertex shader. The boolean constructor leaves this value in place.
     */
    protected int mVerTexShader = -1;
    protected int mFragmentShader = -1;

    private Context mContext = null;

    public MultiImageResFilter2(Context context, int verTexShader, int fragmentShader) {
        super(false);
        mVerTexShader = verTexShader;
        mFragmentShader = fragmentShader;
        mContext = context;
    }

    public MultiImageResFilter2(Context context, int fragmentShader, boolean ResizeSynchronized) {
        super(ResizeSynchronized);
        mFragmentShader = fragmentShader;
        mContext = context;
    }

    /**
     * A null or empty array returns without touching the current bitmaps. inScaled false keeps the
     * decoded pixel size independent of screen density.
     */
    public void setRes(int[] ResArray) {
        if (null == ResArray || ResArray.length == 0) {
            return;
        }

        Bitmap[] bitmaps = new Bitmap[ResArray.length];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        for (int i = 0; i < ResArray.length; i++) {
            bitmaps[i] = BitmapFactory.decodeResource(mContext.getResources(), ResArray[i],
                    options);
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
            buf = RawResourceReader.readFileFromRawResource(mContext, ResArray[i]);
            // This call differs from MultiImageResFilter, which uses decodebyte2 with an explicit
            // length. A null buf from a failed read makes this call fail.
            outbuff = ACkey.decodebyte(buf);
            bitmaps[i] = BitmapFactory
                    .decodeByteArray(outbuff, 0, outbuff.length, options);
        }

        setBitmap(bitmaps);
    }

    /**
     * The String comes directly from ACkey.urldecode, with no charset chosen here.
     */
    private String getRawShader(int rawres) {
        byte[] buf = RawResourceReader.readFileFromRawResource(mContext, rawres);
        return ACkey.urldecode(buf);
    }

    @Override
    protected String getVertexShader() {
        // Resource ids above zero are read on every call, and -1 falls back to the parent's
        // shader.
        return mVerTexShader > 0 ? getRawShader(mVerTexShader)
                : super.getVertexShader();
    }

    @Override
    protected String getFragmentShader() {
        return mFragmentShader > 0 ? getRawShader(mFragmentShader)
                : super.getFragmentShader();
    }

}
