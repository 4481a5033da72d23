/*
 * Two-input filter that draws a side-by-side split. Pixels with x at or below u_ratio sample the
 * first input, and pixels beyond it sample the second. Each side is shifted so it shows a
 * horizontally centred strip of its input. The ratio is kept in mRatio and pushed to the u_ratio
 * uniform in initShaderHandles and again each time passShaderValues runs. The second input's
 * coordinates come from a fixed unit-square buffer built in the constructor.
 */
package project.android.imageprocessing.filter.aichang;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import project.android.imageprocessing.filter.MultiInputFilter;

public class SplitFilter extends MultiInputFilter {

    private static final String TAG = "SplitFilter";

    private static final String UNIFORM_RATIO = "u_ratio";

    /**
     * Default only. The constructor always overwrites it, and setRatio updates it too.
     */
    private float mRatio = 0.5f;
    private int mTwoTextureCoordinateAttribute;

    /**
     * Stays -1 until initShaderHandles. OpenGL ES silently ignores glUniform1f at location -1, so
     * an early setRatio only stores the value.
     */
    private int mRatioHandle = -1;

    private ByteBuffer mTwoTexture2CoordinatesBuffer;

    /**
     * 2 is the input count. The shader samples inputImageTexture0 and inputImageTexture1.
     */
    public SplitFilter(float ratio) {
        super(2);

        this.mRatio = ratio;
        mTwoTexture2CoordinatesBuffer = getTextureVertice();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    protected String getVertexShader() {
        // Passes both coordinate attributes through unchanged. The fragment shader uses the first
        // for the left test and the second for the right test.
        final String VERTEX_SHADER_STRING =
                        "attribute vec4 position;\n" +
                                "attribute vec4 inputTextureCoordinate;\n" +
                                "attribute vec4 inputTextureCoordinate2;\n" +
                                " \n" +
                                "varying vec2 textureCoordinate;\n" +
                                "varying vec2 textureCoordinate2;\n" +
                                " \n" +
                                "void main()\n" +
                                "{\n" +
                                "    gl_Position = position;\n" +
                                "   textureCoordinate = inputTextureCoordinate.xy;\n" +
                                "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                                "}";
        return VERTEX_SHADER_STRING;
    }

    @Override
    protected String getFragmentShader() {
        // The offsets centre each side. With u_ratio 0.5, off is 0.25 and off2 is -0.25, so left
        // pixels x 0..0.5 read input 0 at 0.25..0.75 and right pixels read input 1 at 0.25..0.75.
        // When the two coordinates match, each pixel falls in exactly one branch. Otherwise the
        // second branch wins where both match, and a pixel matching neither is opaque black
        // because alpha is forced to 1.
        final String FRAGMENT_SHADER_STRING =
                        "precision highp float;" +
                                "varying highp vec2 textureCoordinate;" +
                                "varying highp vec2 textureCoordinate2;" +
                                "uniform sampler2D inputImageTexture0;\n" +
                                "uniform sampler2D inputImageTexture1;\n" +
                                "uniform lowp float u_ratio;" +
                                "void main()" +
                                "{" +
                                "\t\tlowp vec4 textureColor = vec4(0.0,0.0,0.0,0.0);" +
                                "\t\tlowp float off = (1.0 - u_ratio) / 2.0;" +
                                "\t\tlowp float off2 = -u_ratio/2.0;" +
                                "\t\tif (textureCoordinate.x <= u_ratio) {" +
                                "\t\t\ttextureColor = texture2D(inputImageTexture0, textureCoordinate + vec2(off, 0.0));" +
                                "\t\t}" +
                                "\t\tif (textureCoordinate2.x > u_ratio) {" +
                                "\t\t\ttextureColor = texture2D(inputImageTexture1, textureCoordinate2 + vec2(off2, 0.0));" +
                                "\t\t}" +
                                "\t\tgl_FragColor = vec4(textureColor.rgb, 1);" +
                                "}";
        return FRAGMENT_SHADER_STRING;
    }

    @Override
    protected void initShaderHandles() {

        super.initShaderHandles();

        // Relies on programHandle from the parent being valid by this point. A location of -1 here
        // means the attribute was not found in the linked program.
        mTwoTextureCoordinateAttribute =
                GLES20.glGetAttribLocation(programHandle, "inputTextureCoordinate2");

        mRatioHandle =
                GLES20.glGetUniformLocation(programHandle, UNIFORM_RATIO);

        // Sends the stored ratio as soon as the location is known.
        setRatio(mRatio);
    }

    /**
     * glUniform1f writes to whichever program is currently in use. It only reaches this shader on
     * the GL thread while this program is bound. The stored mRatio is re-sent by passShaderValues
     * either way.
     */
    public void setRatio(float ratio) {
        this.mRatio = ratio;
        GLES20.glUniform1f(mRatioHandle, mRatio);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        setRatio(mRatio);

        // Resets the position so GL reads from the first vertex. The attribute is 2 floats per
        // vertex, tightly packed (stride 0).
        mTwoTexture2CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(mTwoTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0,
                mTwoTexture2CoordinatesBuffer);
        GLES20.glEnableVertexAttribArray(mTwoTextureCoordinateAttribute);
    }

    /**
     * Returns a direct, native-order buffer holding four (s,t) pairs: (0,0), (1,0), (0,1), (1,1).
     * These corners must be in the same vertex order as the positions the parent draws, or input 1
     * maps onto the wrong corners.
     */
    public ByteBuffer getTextureVertice() {
        float textureVertices[] = new float[] {
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f,
        };

        // 4 bytes per float times 8 floats gives 32 bytes. The buffer is direct and in native
        // order because GL reads it as raw memory.
        ByteBuffer bb = ByteBuffer.allocateDirect(4 * textureVertices.length);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer textureVerticesBuffer = bb.asFloatBuffer();
        textureVerticesBuffer.put(textureVertices);
        // flip affects only the float view. The returned byte buffer still has position 0 and
        // spans all 32 bytes.
        textureVerticesBuffer.flip();

        return bb;
    }
}
