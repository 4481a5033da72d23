package com.lansosdk.box;

/**
 * 一个时间区间, 单位微秒; 可带变速值或重复次数.
 */
public class LSOTimeRange {
    public long startUs;
    public long endUs;
    public float value = 1.0f;
    public int loopCnt = 1;

    public LSOTimeRange(long startUs, long endUs) {
        this.startUs = startUs;
        this.endUs = endUs;
    }

    public LSOTimeRange(long startUs, long endUs, int loopCnt) {
        this(startUs, endUs);
        this.loopCnt = loopCnt;
    }

    public LSOTimeRange(long startUs, long endUs, float value) {
        this(startUs, endUs);
        this.value = value;
    }
}
