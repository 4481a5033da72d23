package com.bralefen.effsurpport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Stand-in for the effect renderer's shape: holds the vertex and texture coordinates of a
 * prefab shape for the sticker drawing, which itself is not done here.
 */
public class Drawable2d {

    public enum Prefab {
        RECTANGLE,
    }

    /**
     * Unit square centred on the origin, as four x,y pairs. Texture t runs opposite to y, so
     * bottom vertices get t=1.
     */
    private static final float[] RECTANGLE_COORDS = {-0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f};
    private static final float[] RECTANGLE_TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final Prefab mPrefab;
    private final FloatBuffer mVertexArray;
    private final FloatBuffer mTexCoordArray;

    /**
     * Every prefab gets the rectangle coordinates. The shape is kept only for toString.
     */
    public Drawable2d(Prefab shape) {
        mPrefab = shape;
        mVertexArray = toBuffer(RECTANGLE_COORDS);
        mTexCoordArray = toBuffer(RECTANGLE_TEX_COORDS);
    }

    private static FloatBuffer toBuffer(float[] v) {
        // Direct buffer in native byte order, 4 bytes per float, so 8 floats take 32 bytes.
        // Position goes back to 0 so readers start at the first value.
        FloatBuffer b = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(v).position(0);
        return b;
    }

    public FloatBuffer getVertexArray() {
        return mVertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return mTexCoordArray;
    }

    public int getVertexCount() {
        return RECTANGLE_COORDS.length / 2;
    }

    @Override
    public String toString() {
        return "[Drawable2d: " + mPrefab + "]";
    }
}
