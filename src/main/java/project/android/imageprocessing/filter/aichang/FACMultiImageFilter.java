/*
 * Passes -1 and the given shader resource to the parent unchanged, and keeps the Context in a
 * protected field for subclasses.
 */
package project.android.imageprocessing.filter.aichang;

import android.content.Context;

/**
 * 片元着色器来自加密的raw资源、查找图由子类自己解码后用setBitmap设置的滤镜
 */
public class FACMultiImageFilter extends MultiImageResFilter {

    protected Context context;

    public FACMultiImageFilter(Context context, int fragmentShader) {
        super(context, -1, fragmentShader);
        this.context = context;
    }
}
