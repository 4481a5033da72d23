/*
 * Base stage of the chain: one GLES2 program, a full-screen quad, four rotated texture-coordinate
 * sets and a render size. onDrawFrame builds the program lazily on the GL thread, runs the
 * handleSizeChange hook for any pending size change, and draws texture_in at the current rotation.
 * It then runs the optional DrawAffter. Subclasses can change the shaders, handle lookup, uniform
 * setup and size handling by overriding those protected methods; setRenderSize pins the size
 * against setWidth and setHeight.
 */
package project.android.imageprocessing;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 渲染链中每一级的基类：保存着色器句柄、顶点与纹理坐标、渲染尺寸和旋转。
 * GL的编译与绘制只做最基本的调用（宿主测试环境下GLES20为空操作）。
 */
public abstract class GLRenderer {

    /**
     * 每帧绘制完本级后追加的绘制（如人脸特效）
     */
    public interface DrawAffter {
        /**
         * Called on the GL thread right after this stage's own draw, every frame.
         */
        void drawFrame();
    }

    private static final String TAG = "GLRenderer";

    /**
     * These names appear both in the shader source and in the bind and lookup calls, so renaming
     * one side breaks the lookups.
     */
    protected static final String ATTRIBUTE_POSITION = "position";
    protected static final String ATTRIBUTE_TEXCOORD = "inputTextureCoordinate";
    protected static final String VARYING_TEXCOORD = "textureCoordinate";
    protected static final String UNIFORM_TEXTUREBASE = "inputImageTexture";
    protected static final String UNIFORM_TEXTURE0 = UNIFORM_TEXTUREBASE + 0;

    /**
     * GL handles are filled in by initWithGLContext and stay 0 before then.
     */
    protected int programHandle;
    protected int positionHandle;
    protected int texCoordHandle;
    protected int textureHandle;
    /**
     * Id of the texture to sample; 0 means no input yet, and drawFrame then draws nothing.
     */
    protected int texture_in;

    protected FloatBuffer renderVertices;
    protected FloatBuffer[] textureVertices;
    /**
     * Index 0 to 3 into textureVertices, in 90-degree clockwise steps.
     */
    protected int curRotation;

    private int width;
    private int height;
    /**
     * Once true, setRenderSize has pinned the size and setWidth and setHeight stop changing it.
     */
    private boolean customSizeSet;
    private boolean initialized;
    /**
     * A pending size change, consumed by the next onDrawFrame.
     */
    private boolean sizeChanged;

    private DrawAffter mDrawAffter;

    public GLRenderer() {
        initialized = false;
        // Quad corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
        setRenderVertices(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});

        // 0, 90, 180, 270 度的纹理坐标
        textureVertices = new FloatBuffer[4];
        // The same four corners, with texture coordinates shifted one step per 90 degrees; at
        // index 1 the bottom-left vertex samples (1, 0).
        textureVertices[0] = toBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
        textureVertices[1] = toBuffer(new float[]{1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f});
        textureVertices[2] = toBuffer(new float[]{1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f});
        textureVertices[3] = toBuffer(new float[]{0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f});
        curRotation = 0;
    }

    protected static FloatBuffer toBuffer(float[] v) {
        // 4 bytes per float in a direct, native-order buffer as GL reads it; position is reset so
        // reads start at the first value.
        FloatBuffer b = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(v).position(0);
        return b;
    }

    protected void setRenderVertices(float[] vertices) {
        renderVertices = toBuffer(vertices);
    }

    public void setDrawFrame(DrawAffter drawAffter) {
        mDrawAffter = drawAffter;
    }

    /**
     * 固定渲染尺寸；之后输入源的尺寸不再改变它
     */
    public void setRenderSize(int width, int height) {
        customSizeSet = true;
        // The size is pinned even when it is unchanged, but sizeChanged is raised only for a real
        // change.
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            sizeChanged = true;
        }
    }

    protected void setWidth(int width) {
        // Sizes coming from the input are ignored once a custom size is set, and equal values do
        // not raise sizeChanged.
        if (!customSizeSet && this.width != width) {
            this.width = width;
            sizeChanged = true;
        }
    }

    protected void setHeight(int height) {
        if (!customSizeSet && this.height != height) {
            this.height = height;
            sizeChanged = true;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void rotateClockwise90Degrees(int numOfTimes) {
        // Wraps modulo 4: rotation 3 turned twice more becomes 1.
        curRotation = (curRotation + numOfTimes) % 4;
    }

    public void resetCurRotation() {
        curRotation = 0;
    }

    protected boolean isInitialized() {
        return initialized;
    }

    /**
     * 在GL线程调用：首次调用时建立着色器，然后绘制本级和追加的绘制
     */
    public void onDrawFrame() {
        // The program is built before the size change is handled, so handleSizeChange can use the
        // handles.
        if (!initialized) {
            initWithGLContext();
            initialized = true;
        }
        if (sizeChanged) {
            handleSizeChange();
            sizeChanged = false;
        }
        drawFrame();
        if (mDrawAffter != null) {
            mDrawAffter.drawFrame();
        }
    }

    protected void handleSizeChange() {
    }

    protected void drawFrame() {
        // With no input texture nothing is drawn, not even a clear, though DrawAffter still runs.
        if (texture_in == 0) {
            return;
        }
        // The viewport covers this stage's render size, not the surface size.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(programHandle);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        passShaderValues();
        // Four vertices as a triangle strip make the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    protected void initWithGLContext() {
        String vertexShader = getVertexShader();
        String fragmentShader = getFragmentShader();
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        programHandle = GLES20.glCreateProgram();
        // If program creation fails, attach and link are skipped, and the handle lookups then run
        // against program 0.
        if (programHandle != 0) {
            GLES20.glAttachShader(programHandle, vs);
            GLES20.glAttachShader(programHandle, fs);
            // Attributes are bound to slots 0 and 1 before linking, because a binding takes effect
            // only at link time.
            GLES20.glBindAttribLocation(programHandle, 0, ATTRIBUTE_POSITION);
            GLES20.glBindAttribLocation(programHandle, 1, ATTRIBUTE_TEXCOORD);
            GLES20.glLinkProgram(programHandle);
        }
        initShaderHandles();
    }

    private int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        // A null source yields a shader that is created but not compiled, and an error is logged;
        // a failed create with a source logs nothing.
        if (shader != 0 && source != null) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
        } else if (source == null) {
            Log.e(TAG, "no shader source for " + getClass().getSimpleName());
        }
        return shader;
    }

    protected void initShaderHandles() {
        textureHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_TEXTURE0);
        positionHandle = GLES20.glGetAttribLocation(programHandle, ATTRIBUTE_POSITION);
        texCoordHandle = GLES20.glGetAttribLocation(programHandle, ATTRIBUTE_TEXCOORD);
    }

    protected void passShaderValues() {
        renderVertices.position(0);
        // Stride 8 is two floats of 4 bytes each.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, renderVertices);
        GLES20.glEnableVertexAttribArray(positionHandle);
        // The current rotation selects which texture-coordinate set is sent.
        textureVertices[curRotation].position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, textureVertices[curRotation]);
        GLES20.glEnableVertexAttribArray(texCoordHandle);

        // The input is bound to texture unit 0, and the sampler uniform is pointed at that unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_in);
        GLES20.glUniform1i(textureHandle, 0);
    }

    /**
     * Pass-through vertex shader: the position goes out as is, and the texture coordinate is
     * handed to the fragment stage.
     */
    protected String getVertexShader() {
        return "attribute vec4 " + ATTRIBUTE_POSITION + ";\n"
                + "attribute vec2 " + ATTRIBUTE_TEXCOORD + ";\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  " + VARYING_TEXCOORD + " = " + ATTRIBUTE_TEXCOORD + ";\n"
                + "  gl_Position = " + ATTRIBUTE_POSITION + ";\n"
                + "}\n";
    }

    /**
     * Samples the input texture unchanged.
     */
    protected String getFragmentShader() {
        return "precision mediump float;\n"
                + "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(" + UNIFORM_TEXTURE0 + ", " + VARYING_TEXCOORD + ");\n"
                + "}\n";
    }

    /**
     * 下一次绘制时重新建立着色器（GL上下文重建后调用）
     */
    public void reInitialize() {
        // Only the flag is cleared, and the old program is not deleted. The next onDrawFrame
        // builds a fresh one in the current context.
        initialized = false;
    }

    /**
     * Deleting the program needs a current GL context, so call this on the GL thread. Resetting
     * the handle to 0 makes a second call do nothing.
     */
    public void destroy() {
        initialized = false;
        if (programHandle != 0) {
            GLES20.glDeleteProgram(programHandle);
            programHandle = 0;
        }
    }
}
