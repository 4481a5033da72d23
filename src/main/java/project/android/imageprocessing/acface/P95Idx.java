/*
 * Every index starts at -1, meaning unused, and the constructors fill in only what the type calls
 * for.
 */
package project.android.imageprocessing.acface;

/**
 * 一个滤镜点由95点检测结果中的哪些点得出：
 * x2 &lt; 0 时取单点x1；y1 &lt; 0 时在x1、x2之间按比例插值；y1、y2都有效时取四点中心。
 */
public class P95Idx {

    public enum P95Type {
        I, // 单点
        N, // 与下一个点（序号+1）之间插值
        X, // 与上一个点（序号-1）之间插值
        L, // 与给定的第二点之间插值
        R, // 以两点为对角的区域中心
    }

    public int x1 = -1;
    public int x2 = -1;
    public int y1 = -1;
    public int y2 = -1;
    public final P95Type type;

    /**
     * Example: (10, N) gives x1 10 and x2 11, (10, X) gives x2 9, and (0, X) gives x2 -1; I, L and
     * R keep x2 at -1.
     */
    public P95Idx(int idx, P95Type type) {
        this.type = type;
        x1 = idx;
        switch (type) {
            case N:
                x2 = idx + 1;
                break;
            case X:
                x2 = idx - 1;
                break;
            default:
                break;
        }
    }

    /**
     * Only R copies both indexes into y1 and y2; every other type keeps y1 and y2 at -1.
     */
    public P95Idx(int idx1, int idx2, P95Type type) {
        this.type = type;
        x1 = idx1;
        x2 = idx2;
        if (type == P95Type.R) {
            y1 = idx1;
            y2 = idx2;
        }
    }
}
