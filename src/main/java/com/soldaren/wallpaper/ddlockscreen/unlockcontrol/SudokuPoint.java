package com.soldaren.wallpaper.ddlockscreen.unlockcontrol;

/**
 * SudokuPoint point in view
 * 宫格中的点
 */
public class SudokuPoint {
    /**
     * 普通状态,代表完全没有经过或者尚未经过
     */
    public static int STATE_NORMAL = 0;
    /**
     * checking
     */
    public static int STATE_CHECK = 1;
    /**
     * check error
     */
    public static int STATE_CHECK_ERROR = 2;


    //location on the screen
    public float x;
    public float y;

    /**
     * state | SudokuPoint.STATE_CHECK,SudokuPoint.STATE_CHECK_ERROR,SudokuPoint.STATE_NORMAL
     */
    public int state = 0;

    /**
     * index for result
     */
    public int index = 0;

    /**
     * The point starts at (0,0) with state STATE_NORMAL and index 0.
     */
    public SudokuPoint() {
    }

    /**
     * Only the position is set; state and index keep their defaults.
     */
    public SudokuPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

}
