/*
 * Handle to an attached overscroll effect: its view, state, listeners, and detaching.
 */
package com.soldaren.wallpaper.view.overscroll;

import android.view.View;

public interface IOverScrollDecor {

    View getView();

    void detach();

    int getCurrentState();

    void addStateListener(IOverScrollStateListener listener);

    void addUpdateListener(IOverScrollUpdateListener listener);
}
