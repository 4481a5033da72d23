/*
 * Holds one point-table entry in public final fields set once by the constructor; the only source
 * type declared is the 95-point track, matching the P95Idx field.
 */
package project.android.imageprocessing.acface;

/**
 * 滤镜点表的一项：序号、部位名、来源点及插值比例
 */
public class FaceTraceItem {

    public enum FaceTraceType {
        ACFaceTrackPoint95,
    }

    public final int mIdx;
    public final String mName;
    public final FaceTraceType mType;
    public final P95Idx mP95idx;
    public final float ratio;

    public FaceTraceItem(int idx, String name, FaceTraceType type, P95Idx p95idx, float ratio) {
        mIdx = idx;
        mName = name;
        mType = type;
        mP95idx = p95idx;
        this.ratio = ratio;
    }
}
