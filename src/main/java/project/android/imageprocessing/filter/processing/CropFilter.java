/*
 * Every size the stage is given is scaled by the crop span before it is stored, so the output
 * matches the cropped region: a 1280x720 source cropped to x 0.25..0.75 and y 0..0.5 renders at
 * 640x360.
 */
package project.android.imageprocessing.filter.processing;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * 裁剪滤镜：只取纹理坐标(x1,y1)-(x2,y2)之间的部分，渲染尺寸按裁剪比例缩小。
 */
public class CropFilter extends BasicFilter {

    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;

    public CropFilter(float x1, float y1, float x2, float y2) {
        super();
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        // 四个方向的纹理坐标都换成裁剪区域
        textureVertices[0] = toBuffer(new float[]{x1, y1, x2, y1, x1, y2, x2, y2});
        textureVertices[1] = toBuffer(new float[]{x2, y1, x2, y2, x1, y1, x1, y2});
        textureVertices[2] = toBuffer(new float[]{x2, y2, x1, y2, x2, y1, x1, y1});
        textureVertices[3] = toBuffer(new float[]{x1, y2, x1, y1, x2, y2, x2, y1});
    }

    @Override
    protected void setWidth(int width) {
        // x2 must exceed x1, and y2 must exceed y1, for a positive size; the result is rounded to
        // the nearest pixel.
        super.setWidth(Math.round(width * (x2 - x1)));
    }

    @Override
    protected void setHeight(int height) {
        super.setHeight(Math.round(height * (y2 - y1)));
    }
}
