/*
 * An image view the user drags around inside its parent, clamped to the screen size reported by
 * ScreenUtil. A touch-down records the raw pointer position and notifies the listener. Each move
 * shifts the view by the pointer delta with layout() and stores the new bounds in fields. Touch-up
 * turns those bounds into RelativeLayout.LayoutParams margins so the position survives the next
 * layout pass, then notifies the listener again.
 */
package com.soldaren.wallpaper.ddlockscreen;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ScreenUtil;

/**
 * 锁屏界面中的拖动按钮，
 */
public class DragButton extends AppCompatImageView {
	private static final String TAG = DragButton.class.getSimpleName();
    /**
     * Last known bounds in parent coordinates, set both by onLayout and by each move; ACTION_UP
     * builds the layout params from these.
     */
    private int top;
    private int bottom;
    private int left;
    private int right;
    
    /**
     * Raw screen coordinates of the previous event, so each move applies only the delta since the
     * last one.
     */
    private int lastRawX;
    private int lastRawY;
    
    private IDragListener listener = null;
    
    public void setListener(IDragListener listener) {
		this.listener = listener;
	}
    
    public DragButton(Context context) {
        super(context);
    }
    
    public DragButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public DragButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        top = t;
        left = l;
        right = r;
        bottom = b;                
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	DDLog.d(TAG, "onTouchEvent");
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            	DDLog.d(TAG, "action_down");
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                if (null != listener) {
                	listener.onDragBegin(this);
                }
                // 按下时不重绘
                return true;
            case MotionEvent.ACTION_MOVE:
            	DDLog.d(TAG, "action_move");
                // Raw screen coordinates do not shift as the view itself moves, so the delta is
                // stable; e.g. last raw x 100 and now 130 gives dx 30.
                int dx = (int) event.getRawX() - lastRawX;
                int dy = (int) event.getRawY() - lastRawY;
        
                int left = getLeft() + dx;
                int top = getTop() + dy;
                int right = getRight() + dx;                
                int bottom = getBottom() + dy;     
                
                // Each edge clamp also moves the opposite edge by the view's size, so width and
                // height stay fixed; e.g. width 80, screen width 1080 and right at 1100 gives
                // right 1080 and left 1000.
                if (left < 0) {
                	left = 0;
                	right = left + getWidth();
                }
                if (right > ScreenUtil.getScreenWidth()) {
                	right = ScreenUtil.getScreenWidth();
                	left = right - getWidth();
                }
                if (top < 0) {
                	top = 0;
                	bottom = top + getHeight();
                }
                if (bottom > ScreenUtil.getScreenHeight()) {
                	bottom = ScreenUtil.getScreenHeight();
                	top = bottom - getHeight();
                }
                                
                // layout() moves the view at once, but the parent's next layout pass would put it
                // back; that is why ACTION_UP writes margins.
                layout(left, top, right, bottom);
                
                this.left = left;
                this.top = top;
                this.right = right;
                this.bottom = bottom;
                // Positions are re-read after the move so the next delta is measured from this
                // event.
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            	DDLog.d(TAG, "action_up");
            	// The margins place the view at the dragged spot only when the parent lays out
            	// children with RelativeLayout params.
            	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.right - this.left, this.bottom - this.top);
            	params.leftMargin = this.left;
            	params.topMargin = this.top;
            	setLayoutParams(params);
                if (null != listener) {
                	listener.onDragEnd(this);
                }
                break;
        }
        // ACTION_DOWN has already returned above, so only the other actions reach this redraw.
        invalidate();
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }
    
    public interface IDragListener {
    	/**
    	 * 当拖动快捷方式图标开始拖动时调用此方法，包含拖动基本信息
    	 * @param button
    	 */
    	public void onDragBegin(DragButton button);
    	
    	/**
    	 * 当拖动快捷方式图标结束时的回调
    	 * @param button
    	 */
    	public void onDragEnd(DragButton button);
    }
}
