/*
 * Empty implementations of both overscroll listener interfaces. They are implicitly public and
 * static, and serve as no-op listeners or as bases that override only the callback needed.
 */
package com.soldaren.wallpaper.view.overscroll;

public interface ListenerStubs {
    class OverScrollUpdateListenerStub implements IOverScrollUpdateListener {

        @Override
        public void onOverScrollUpdated(IOverScrollDecor decor, int state, float offset) {}

    }
    class OverScrollStateListenerStub implements IOverScrollStateListener {

        @Override
        public void onOverScrollStateChanged(IOverScrollDecor decor, int oldState, int newState) {}

    }
}
