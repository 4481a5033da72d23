/*
 * Each incoming texture marks the stage dirty if the source had new data, adopts the source's
 * size, then draws at once, so the draw runs inside the source's own onDrawFrame call.
 */
package project.android.imageprocessing.filter;

import project.android.imageprocessing.input.GLTextureOutputRenderer;
import project.android.imageprocessing.output.GLTextureInputRenderer;

/**
 * 单输入滤镜：收到上一级的纹理后按自己的着色器画一帧，再交给下一级。尺寸跟随上一级。
 */
public class BasicFilter extends GLTextureOutputRenderer implements GLTextureInputRenderer {

    public BasicFilter() {
        super();
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        if (newData) {
            markAsDirty();
        }
        texture_in = texture;
        setWidth(source.getWidth());
        setHeight(source.getHeight());
        onDrawFrame();
    }
}
