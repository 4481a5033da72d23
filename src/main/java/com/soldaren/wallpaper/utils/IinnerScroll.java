/*
 * Reports an inner scroller's state and accepts MotionEvents passed to handlEvent.
 */
package com.soldaren.wallpaper.utils;

import android.view.MotionEvent;

public interface IinnerScroll {   
	boolean isScrolled();
	boolean isNotStartPos(); 
	boolean handlEvent(MotionEvent ev);
}
