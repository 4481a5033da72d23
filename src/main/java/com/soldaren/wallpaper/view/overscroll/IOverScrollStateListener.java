/*
 * Callback receiving the decor and its old and new state codes.
 */
package com.soldaren.wallpaper.view.overscroll;

public interface IOverScrollStateListener {
    void onOverScrollStateChanged(IOverScrollDecor decor, int oldState, int newState);
}
