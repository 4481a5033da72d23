package com.soldaren.wallpaper.ddlockscreen.unlockcontrol;

/**
 * 宫格 解锁数学工具类
 *
 */
public class SudokuMathUtil {

    /**
     * Calculate the distance between two points
     *
     * @param c1x x of the first point
     * @param c1y y of the first point
     * @param c2x x of the second point
     * @param c2y y of the second point
     * @return distance
     */
    public static double distance(double c1x, double c1y, double c2x, double c2y) {
        // Euclidean distance; for example, (0,0) to (3,4) gives 5.
        return Math.sqrt(Math.abs(c1x - c2x) * Math.abs(c1x - c2x) + Math.abs(c1y - c2y) * Math.abs(c1y - c2y));
    }

    /**
     * double to degrees
     *
     * @param sinx sinx
     * @param cosx cosx
     * @return degrees
     */
    public static double pointTotoDegrees(double sinx, double cosx) {
        // atan2 takes the sine side first and returns degrees in (-180, 180]; for example, sin 1
        // and cos 0 give 90.
        return Math.toDegrees(Math.atan2(sinx, cosx));
    }
}
