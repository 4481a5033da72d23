/*
 * Immutable pair of a configured point name and its table index, held in public final fields.
 */
package project.android.imageprocessing.acface;

/**
 * 配置中的点名称与ITEM_TABLE序号的对应
 */
public class FaceTraceNameIndex {
    public final String mName;
    public final int mP106idx;

    public FaceTraceNameIndex(String name, int p106idx) {
        mName = name;
        mP106idx = p106idx;
    }
}
