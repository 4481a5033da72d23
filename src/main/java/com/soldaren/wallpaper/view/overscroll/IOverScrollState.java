/*
 * Integer codes for overscroll phases: idle, dragging, drag ended, bouncing back.
 */
package com.soldaren.wallpaper.view.overscroll;

public interface IOverScrollState {
    int STATE_IDLE = 0;
    int STATE_DRAGGING = 1;
    int STATE_DRAG_END = 2;
    int STATE_BOUNCE_BACK = 3;
}
