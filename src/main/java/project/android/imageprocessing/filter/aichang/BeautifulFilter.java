/*
 * Smoothing filter whose strength is fixed at construction. The shader averages a neighbourhood
 * and blends that average into the pixel by the strength, scaled down where the two colours
 * differ. getBeautiful maps a level index to a strength.
 */
package project.android.imageprocessing.filter.aichang;

import android.content.Context;
import android.opengl.GLES20;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * 美颜（磨皮）滤镜：原图与邻域平均按强度混合，只对接近肤色亮度的平滑区域起作用。
 */
public class BeautifulFilter extends BasicFilter {

    private static final String UNIFORM_LEVEL = "u_level";
    private static final String UNIFORM_TEXEL = "u_texel";

    // 档位0..5对应的磨皮强度
    private static final float[] LEVELS = {0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f};

    private final float mLevel;
    private int mLevelHandle;
    private int mTexelHandle;

    public BeautifulFilter(Context context, float level) {
        super();
        mLevel = level;
    }

    /**
     * 档位超出范围时取最近的一档
     */
    public static float getBeautiful(int id) {
        // Example: -3 gives 0.0, 3 gives 0.6 and 9 gives 1.0.
        if (id < 0) {
            id = 0;
        } else if (id >= LEVELS.length) {
            id = LEVELS.length - 1;
        }
        return LEVELS[id];
    }

    public float getLevel() {
        return mLevel;
    }

    @Override
    protected String getFragmentShader() {
        // The 5x5 samples sit two texels apart, spanning offsets -4..4. A colour distance of 0.25
        // or more makes d 0, so edges keep their colour. Example: level 0.6 and distance 0.1 give
        // d 0.6 and a blend of 0.36.
        return "precision mediump float;\n"
                + "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n"
                + "uniform float " + UNIFORM_LEVEL + ";\n"
                + "uniform vec2 " + UNIFORM_TEXEL + ";\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  vec4 c = texture2D(" + UNIFORM_TEXTURE0 + ", " + VARYING_TEXCOORD + ");\n"
                + "  vec4 s = vec4(0.0);\n"
                + "  for (int i = -2; i <= 2; i++) {\n"
                + "    for (int j = -2; j <= 2; j++) {\n"
                + "      s += texture2D(" + UNIFORM_TEXTURE0 + ", " + VARYING_TEXCOORD + " + vec2(float(i), float(j)) * " + UNIFORM_TEXEL + " * 2.0);\n"
                + "    }\n"
                + "  }\n"
                + "  s /= 25.0;\n"
                + "  float d = 1.0 - clamp(distance(s.rgb, c.rgb) * 4.0, 0.0, 1.0);\n"
                + "  gl_FragColor = vec4(mix(c.rgb, s.rgb, " + UNIFORM_LEVEL + " * d), c.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        mLevelHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_LEVEL);
        mTexelHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_TEXEL);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(mLevelHandle, mLevel);
        // A zero size sends a texel of 0, so every sample equals the pixel and the output is
        // unchanged.
        GLES20.glUniform2f(mTexelHandle, getWidth() > 0 ? 1f / getWidth() : 0f,
                getHeight() > 0 ? 1f / getHeight() : 0f);
    }
}
