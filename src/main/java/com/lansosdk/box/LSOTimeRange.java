/*
 * Plain holder for a microsecond interval plus an optional speed or loop count; fields are public
 * and changed in place.
 */
package com.lansosdk.box;

/**
 * 一个时间区间, 单位微秒; 可带变速值或重复次数.
 */
public class LSOTimeRange {
    public long startUs;
    public long endUs;
    /**
     * TimeStretcher reads this as the speed of the interval; 1 means normal speed.
     */
    public float value = 1.0f;
    public int loopCnt = 1;
    /** 冻结区间在时间越过终点后关闭. */
    public boolean active = true;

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
