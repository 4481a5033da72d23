/*
 * A ScrollView that shares one vertical drag with an inner scrollable set through setInnerScroll.
 * A downward move while the inner content is not at its start, or an upward move once scrollY
 * reaches scrHeaderHeight, is handed to the inner one: the outer gesture is cancelled, a synthetic
 * DOWN is sent, and moves are forwarded. Other moves scroll the outer view by hand. lastRawX and
 * lastRawY are updated only after each dispatch, so intercept and touch handling compare against
 * the previous event.
 */
package com.soldaren.wallpaper.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class InnerScrollView extends ScrollView {
	private float lastRawX, lastRawY;//仅用来判断当父布局为listview或其他滚动容器时发生的滚动，点击或滚动事件不处理，手指移动时需要判断当前拦截的是否是纵向拖动或横向拖动
	private IinnerScroll innerScroll;
	/**
	 * 如果头部可以收缩，那么头部收缩多少后，因为内部list发生拖动呢
	 */
	private int scrHeaderHeight = 0;
	private int touchSlop = 5;
	/**
	 * True while the inner scrollable owns the gesture; reset on every DOWN.
	 */
	private boolean innerDispatching;
	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		// Returning 0 stops ScrollView from scrolling by itself to bring a focused child on
		// screen.
		return 0;
	}
	
	public InnerScrollView(Context context) {
		super(context);
	}
	public InnerScrollView( Context context,  AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void beginInnerDispatch(MotionEvent ev)
	{
		// The guard sends only one CANCEL and synthetic DOWN pair per hand-over, not one per move.
		if(innerDispatching)return;
		InnerScrollView.this.innerDispatching = true;
		this.dispatchToSelf(ev, MotionEvent.ACTION_CANCEL);
		this.dispatchToInner(ev, MotionEvent.ACTION_DOWN);
	}
	
	private void dispatchToSelf(MotionEvent ev, int action)
	{
		
		// Copy of the event with only the action replaced, at the same local x and y, recycled
		// after dispatch.
		MotionEvent newEvent = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), 
				action, ev.getX(), ev.getY(), 0); 
		try
		{
			super.dispatchTouchEvent(newEvent);
			newEvent.recycle();
			newEvent = null;
		}catch(Exception ex)
		{

		}
	}
	
	private void cancelInnerDispatch(MotionEvent ev)
	{
		if(!this.innerDispatching)
		{
			return;
		}
		this.innerDispatching = false;
		this.dispatchToInner(ev, MotionEvent.ACTION_CANCEL);
	}
	
	private void dispatchToInner(MotionEvent ev, int action)
	{
		MotionEvent newEvent = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), 
				action, ev.getX(),ev.getY(), 0); 
		try 
		{
			innerScroll.handlEvent(newEvent);
			newEvent.recycle();
			newEvent = null;
		} catch (Exception e) 
		{

		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		if (innerScroll == null)
		{
			return super.dispatchTouchEvent(ev);		
		}
		
		// A downward move while the inner content is at its start takes the gesture back before
		// ScrollView sees the event.
		if (ev.getRawY() - lastRawY > 0 && ev.getAction() == MotionEvent.ACTION_MOVE && !innerScroll.isNotStartPos()) 
		{
			InnerScrollView.this.cancelInnerDispatch(ev);
		}
		else if (ev.getAction() == MotionEvent.ACTION_DOWN) 
		{
			innerDispatching = false;
		}
		
		boolean on = super.dispatchTouchEvent(ev);
		lastRawX = ev.getRawX();
		lastRawY = ev.getRawY();
		return on;
	}
	
	public int getScrHeaderHeight(){
		return scrHeaderHeight;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Example: dx 8 and dy 3 leaves the move to children; dx 2 and dy 12 is intercepted.
			float deltaX=Math.abs(ev.getRawX() - lastRawX);
			float deltaY=Math.abs(ev.getRawY() - lastRawY);
			if (deltaX > deltaY || deltaY<touchSlop) {//如果水平方向移动大于纵向移动，或移动太小，则不进行拦截，满足父布局是ListView时的横向滚动
				return false;
			}
			// Called to keep ScrollView's own drag state in step; its result is replaced by true.
			super.onInterceptTouchEvent(ev);
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent ev) 
	{
		if (innerScroll == null) {
			return super.onTouchEvent(ev);
		}
		
		// Example: lastRawY 500 and y 480 is an upward move; if scrollY is at or past
		// scrHeaderHeight it goes to the inner scrollable, otherwise scrollTo adds 500 - 480 = 20
		// to scrollY.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) 
		{
			
			int y = (int) ev.getRawY();//Get the current point positions differ from the previous
			if ((y > lastRawY && innerScroll.isNotStartPos())//Determine fingers above the list to move down or just begin moving up the interior list
					|| (y < lastRawY && (getScrollY() >= scrHeaderHeight))) {
				//以下代码控制innerscrollview与表格的拖动事件交换，当向下拖动表格已经拉到
				//list最顶部时椒图拖动，或向上拖动表格已经拉到底时再移动表格，将交换
				//处理到listview的onTuch事件中进行拖动
				beginInnerDispatch(ev);
				try {

					return  innerScroll.handlEvent(ev);
				} catch (Exception e) 
				{
					return false;
				}
			} else {
				cancelInnerDispatch(ev);
				//Condition:If it is not to move up on the list under the gesture Now the reverse of the normal logic to make it move down
				scrollTo(getScrollX(), (int) (lastRawY - y) + getScrollY());
				return true;
			}

		}
		else if (ev.getAction() == MotionEvent.ACTION_UP) {
			
			// Ends the inner gesture with UP if it reports having scrolled, otherwise with CANCEL;
			// the event is consumed either way.
			if(innerDispatching)
			{
				if(innerScroll.isScrolled())
				{
					dispatchToInner(ev,MotionEvent.ACTION_UP);
				}
				else
				{
					dispatchToInner(ev, MotionEvent.ACTION_CANCEL);
				}
				return true;
			}
		}
		
		try {
			return super.onTouchEvent(ev);
		} catch (Exception e) {

		}
		return false;
	}

	public void setInnerScroll(IinnerScroll innerScroll) {
		this.innerScroll = innerScroll;
	}
    public void setScrHeaderHegiht(int hegiht){
    	scrHeaderHeight = hegiht;
    }
}
