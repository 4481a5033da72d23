package project.android.imageprocessing.output;

import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * 渲染链中接收上一级纹理的一级
 */
public interface GLTextureInputRenderer {
    /**
     * @param texture 上一级的输出纹理
     * @param source  上一级
     * @param newData 上一级是否有新数据
     */
    void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData);
}
