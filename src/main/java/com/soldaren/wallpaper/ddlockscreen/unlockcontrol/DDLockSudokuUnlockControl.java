/*
 * Draws a 3x3 grid of circles and records the order in which a finger touches them. Touch events
 * go through checkPoint, which marks at most one untouched point per event and appends it to
 * selectedPoints. onDraw reads that list to draw the connecting lines and colours each point by
 * its state. When the finger lifts, getPassword turns the list into a string of indices for the
 * listener. Point positions depend on view size and padding, so layoutPoints runs from both
 * onSizeChanged and setPadding.
 */
package com.soldaren.wallpaper.ddlockscreen.unlockcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 锁屏
 * <p>
 * 九宫格解锁控件: 3x3 的点, 手指划过的点按顺序连成密码 (点的序号 0-8 组成的字符串),
 * 抬起手指时通过 OnCompleteListener 交出.
 */
public class DDLockSudokuUnlockControl extends DDLockUnlockBaseControl {

    /**
     * 密码输入结束时的回调
     */
    public interface OnCompleteListener {
        void onComplete(String password);
    }

    private static final int COLUMNS = 3;

    /**
     * Indices 0-8 run row by row from the top left, so index 4 is the centre.
     */
    private final SudokuPoint[] points = new SudokuPoint[COLUMNS * COLUMNS];
    /**
     * Holds each point at most once, in touch order, since only points still in STATE_NORMAL can
     * be added.
     */
    private final List<SudokuPoint> selectedPoints = new ArrayList<>();
    private OnCompleteListener onCompleteListener;
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int paddingHorizontal = 0;
    private int paddingVertical = 0;
    /**
     * A quarter of a cell; it is the drawn circle size, the hit radius and the minimum gap before
     * the line to the finger is drawn.
     */
    private float radius = 0;
    /**
     * Last touch position, used by onDraw for the line from the last point to the finger.
     */
    private float moveX, moveY;
    private boolean moving = false;

    public DDLockSudokuUnlockControl(Context context) {
        super(context);
        init();
    }

    public DDLockSudokuUnlockControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DDLockSudokuUnlockControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        for (int i = 0; i < points.length; i++) {
            points[i] = new SudokuPoint();
            points[i].index = i;
        }
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setStrokeWidth(4);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(8);
        linePaint.setColor(Color.WHITE);
    }

    /**
     * 宫格距控件左右、上下的边距
     */
    public void setPadding(int horizontal, int vertical) {
        paddingHorizontal = horizontal;
        paddingVertical = vertical;
        // Before the view has a size, getWidth and getHeight are 0 and layoutPoints returns at
        // once; onSizeChanged lays the points out later.
        layoutPoints(getWidth(), getHeight());
        invalidate();
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.onCompleteListener = listener;
    }

    /**
     * 清除已划过的点, 回到未输入状态
     */
    public void clearPassword() {
        for (SudokuPoint point : points) {
            point.state = SudokuPoint.STATE_NORMAL;
        }
        selectedPoints.clear();
        moving = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutPoints(w, h);
    }

    private void layoutPoints(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // 宫格取正方形, 在控件中居中
        float side = Math.min(width - 2 * paddingHorizontal, height - 2 * paddingVertical);
        // When the padding leaves no room, the grid falls back to the full shorter side.
        if (side <= 0) {
            side = Math.min(width, height);
        }
        // Example: width 300, height 400 and no padding give side 300, cell 100, left 0, top 50,
        // radius 25, and point 4 at (150, 200).
        float cell = side / COLUMNS;
        float left = (width - side) / 2;
        float top = (height - side) / 2;
        radius = cell / 4;
        for (int i = 0; i < points.length; i++) {
            points[i].x = left + cell * (i % COLUMNS) + cell / 2;
            // i % COLUMNS picks the column and the integer division i / COLUMNS picks the row.
            points[i].y = top + cell * (i / COLUMNS) + cell / 2;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke starts by clearing the previous pattern.
                clearPassword();
                checkPoint(x, y);
                moving = true;
                break;
            case MotionEvent.ACTION_MOVE:
                checkPoint(x, y);
                break;
            case MotionEvent.ACTION_UP:
                checkPoint(x, y);
                moving = false;
                // Lifting the finger without touching any point reports nothing.
                if (!selectedPoints.isEmpty() && onCompleteListener != null) {
                    onCompleteListener.onComplete(getPassword());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPassword();
                break;
            default:
                break;
        }
        moveX = x;
        moveY = y;
        invalidate();
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    private void checkPoint(float x, float y) {
        for (SudokuPoint point : points) {
            if (point.state == SudokuPoint.STATE_NORMAL
                    && SudokuRoundUtil.checkInRound(point.x, point.y, radius, x, y)) {
                point.state = SudokuPoint.STATE_CHECK;
                selectedPoints.add(point);
                // Returning after the first hit adds at most one point per touch event.
                return;
            }
        }
    }

    private String getPassword() {
        StringBuilder builder = new StringBuilder();
        for (SudokuPoint point : selectedPoints) {
            // Each index is a single digit, so touching points 0, 4 and 8 yields "048".
            builder.append(point.index);
        }
        return builder.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 1; i < selectedPoints.size(); i++) {
            SudokuPoint from = selectedPoints.get(i - 1);
            SudokuPoint to = selectedPoints.get(i);
            canvas.drawLine(from.x, from.y, to.x, to.y, linePaint);
        }
        if (moving && !selectedPoints.isEmpty()) {
            SudokuPoint last = selectedPoints.get(selectedPoints.size() - 1);
            // The line is drawn only once the finger is more than radius from the last point's
            // centre, so no stub line shows inside that circle.
            if (SudokuMathUtil.distance(last.x, last.y, moveX, moveY) > radius) {
                canvas.drawLine(last.x, last.y, moveX, moveY, linePaint);
            }
        }
        for (SudokuPoint point : points) {
            // Green for checked, red for STATE_CHECK_ERROR, white otherwise.
            if (point.state == SudokuPoint.STATE_CHECK) {
                pointPaint.setColor(Color.GREEN);
            } else if (point.state == SudokuPoint.STATE_CHECK_ERROR) {
                pointPaint.setColor(Color.RED);
            } else {
                pointPaint.setColor(Color.WHITE);
            }
            canvas.drawCircle(point.x, point.y, radius, pointPaint);
        }
    }

    @Override
    protected void lock() {
        // Both lock and unlock reset any partly drawn pattern.
        clearPassword();
    }

    @Override
    protected void unlock() {
        clearPassword();
    }

    @Override
    protected void onLock() {
        invalidate();
    }

    @Override
    protected void onUnlock() {
        invalidate();
    }
}
