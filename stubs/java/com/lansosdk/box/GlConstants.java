/*
 * Stands in for the native video SDK (LanSong): the GPU drawing this class does in the SDK is not
 * available here, so it keeps only the state its callers read and draws nothing.
 */
package com.lansosdk.box;

public class GlConstants {
    /** The full-frame quad: x, y of its four corners. */
    public static final float[] DEFAULT_SHAPE = VertexShape.VERTICES;
    public static final float[] CUBE_VERTICES = VertexShape.VERTICES;
}
