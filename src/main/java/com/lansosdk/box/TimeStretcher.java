/*
 * Converts a source time to output time. It walks the timeline in pieces that stop at each range
 * boundary and divides each piece by its speed.
 */
package com.lansosdk.box;

import java.util.ArrayList;

/**
 * 变速: 把源时间换算成输出时间. 区间内按区间的速度, 其余按整体速度; 速度2表示两倍快, 输出时间减半.
 */
public class TimeStretcher {
    private final ArrayList<LSOTimeRange> ranges = new ArrayList<LSOTimeRange>();
    private float speed = 1.0f;

    public void setSpeed(float speed) {
        // Zero and negative speeds are ignored, which keeps the division below nonzero.
        if (speed > 0) {
            this.speed = speed;
        }
    }

    public void addStretch(float speed, long startUs, long endUs) {
        // Empty or reversed ranges and non-positive speeds are dropped silently.
        if (speed > 0 && endUs > startUs) {
            ranges.add(new LSOTimeRange(startUs, endUs, speed));
        }
    }

    /**
     * 例: 整体速度1, 区间1s-2s速度2, 源时间3s得到输出时间 1 + 0.5 + 1 = 2.5s.
     */
    public long stretchTime(long time) {
        double out = 0;
        long pos = 0;
        while (pos < time) {
            LSOTimeRange inRange = null;
            long next = time;
            for (LSOTimeRange r : ranges) {
                // When ranges overlap, the last matching range in the list sets the speed for the
                // piece.
                if (pos >= r.startUs && pos < r.endUs) {
                    inRange = r;
                    next = Math.min(next, r.endUs);
                } else if (r.startUs > pos) {
                    next = Math.min(next, r.startUs);
                }
            }
            out += (next - pos) / (double) (inRange != null ? inRange.value : speed);
            pos = next;
        }
        // The sum is truncated to whole microseconds; a time of 0 or less gives 0.
        return (long) out;
    }
}
