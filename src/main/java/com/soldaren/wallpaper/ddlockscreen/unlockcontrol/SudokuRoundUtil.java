package com.soldaren.wallpaper.ddlockscreen.unlockcontrol;

/**
 * 圆与圆心、半径 计算工具类
 * <p>
 * 宫格 解锁 圆周 计算工具
 *
 */
public class SudokuRoundUtil {

    /**
     * 检查点是否在圆内
     *
     * @param centerX  centerX 圆心x
     * @param centerY  centerY 圆心y
     * @param radius   radius 半径
     * @param pointX   pointX
     * @param pointY   pointY
     * @return  是否在圆内
     */
    public static boolean checkInRound(float centerX, float centerY, float radius, float pointX, float pointY) {
        // The test is strict, so a point on the edge is outside. For example, centre (0,0), radius
        // 5 and point (3,4) gives false.
        return Math.sqrt((centerX - pointX) * (centerX - pointX)
                + (centerY - pointY) * (centerY - pointY)) < radius;
    }
}
