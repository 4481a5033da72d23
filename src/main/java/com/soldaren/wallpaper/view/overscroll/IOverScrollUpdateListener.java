/*
 * Callback receiving the decor, its current state code and offset.
 */
package com.soldaren.wallpaper.view.overscroll;

public interface IOverScrollUpdateListener {
    void onOverScrollUpdated(IOverScrollDecor decor, int state, float offset);
}
