/*
 * Adds per-type strengths to the face-shape shader. setFaceShape stores a level for each type, and
 * every passShaderValues call writes level/10 to the uniform named "u_" plus the lowercase type
 * name, so level 5 for EYES becomes 0.5 in u_eyes. A type that was never set is written as 0. The
 * map is read and written only under its own lock.
 */
package project.android.imageprocessing.acface;

import android.opengl.GLES20;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * 内置脸型滤镜（大眼、瘦脸）：在FaceShapeFilter的点之外，每种脸型一个强度uniform（u_eyes、u_chin）。
 * 强度为档位/10，档位0为关闭。
 */
public class ACFaceShapeFilter extends FaceShapeFilter {

    public enum FaceShapeType {
        EYES,
        CHIN,
    }

    private final Map<FaceShapeType, Integer> mShapes = new EnumMap<FaceShapeType, Integer>(FaceShapeType.class);

    public ACFaceShapeFilter() {
        super();
    }

    public void setFaceShape(FaceShapeType type, int value) {
        synchronized (mShapes) {
            mShapes.put(type, value);
        }
    }

    public float getFaceShapeStrength(FaceShapeType type) {
        synchronized (mShapes) {
            Integer v = mShapes.get(type);
            return v == null ? 0f : v / 10f;
        }
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        for (FaceShapeType t : FaceShapeType.values()) {
            int handle = GLES20.glGetUniformLocation(programHandle, "u_" + t.name().toLowerCase(Locale.ROOT));
            GLES20.glUniform1f(handle, getFaceShapeStrength(t));
        }
    }
}
