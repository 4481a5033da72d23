/*
 * Collects one texture from each registered source. The source at position 0 supplies texture_in
 * and the output size, and the source at position p supplies texture[p-1] on unit p. Once all
 * numOfInputs sources have reported since the last draw, it draws once and starts counting again.
 */
package project.android.imageprocessing.filter;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * 多输入滤镜：每个输入源先用registerFilterLocation登记位置（登记顺序即纹理序号），
 * 所有输入的纹理都到齐后才画一帧。
 */
public class MultiInputFilter extends BasicFilter {

    private final int numOfInputs;
    protected int[] textureHandle;
    protected int[] texture;
    private final List<GLTextureOutputRenderer> texturesReceived = new ArrayList<GLTextureOutputRenderer>();
    private final List<GLTextureOutputRenderer> filterLocations = new ArrayList<GLTextureOutputRenderer>();

    public MultiInputFilter(int numOfInputs) {
        super();
        this.numOfInputs = numOfInputs;
        // Position 0 uses the inherited input, so only numOfInputs-1 slots are needed; numOfInputs
        // must be at least 1, because 0 gives a negative array size.
        textureHandle = new int[numOfInputs - 1];
        texture = new int[numOfInputs - 1];
    }

    public int getNumOfInputs() {
        return numOfInputs;
    }

    public void registerFilterLocation(GLTextureOutputRenderer filter) {
        if (!filterLocations.contains(filter)) {
            filterLocations.add(filter);
        }
    }

    public void registerFilterLocation(GLTextureOutputRenderer filter, int location) {
        filterLocations.remove(filter);
        // A location past the end appends: with [A, B], registering C at 5 puts it at 2. The
        // filter is removed first, so moving A to 1 gives [B, A]. A negative location makes
        // ArrayList.add throw.
        if (location > filterLocations.size()) {
            location = filterLocations.size();
        }
        filterLocations.add(location, filter);
    }

    public void clearRegisteredFilterLocations() {
        filterLocations.clear();
        texturesReceived.clear();
    }

    @Override
    public synchronized void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        int pos = filterLocations.lastIndexOf(source);
        if (pos < 0) {
            return;
        }
        if (newData) {
            markAsDirty();
        }
        // A source that reports twice before the others arrive only overwrites its texture and is
        // counted once.
        if (!texturesReceived.contains(source)) {
            texturesReceived.add(source);
        }
        if (pos == 0) {
            texture_in = texture;
            setWidth(source.getWidth());
            setHeight(source.getHeight());
        } else {
            this.texture[pos - 1] = texture;
        }
        // Draws only when every input has arrived; with fewer registered sources than numOfInputs
        // it never draws.
        if (texturesReceived.size() == numOfInputs) {
            onDrawFrame();
            texturesReceived.clear();
        }
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        for (int i = 0; i < textureHandle.length; i++) {
            textureHandle[i] = GLES20.glGetUniformLocation(programHandle, UNIFORM_TEXTUREBASE + (i + 1));
        }
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        for (int i = 0; i < texture.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[i]);
            GLES20.glUniform1i(textureHandle[i], i + 1);
        }
    }
}
