/*
 * A relative layout that offers each touch event to registered dispatchers before its children;
 * the first dispatcher returning true consumes the event. When a loading ad container is set and
 * not visible, the dispatcher list lasts one gesture: a press clears it, and a release or cancel
 * goes to the dispatchers in order before the list is cleared. Otherwise dispatchers persist until
 * removed or cleared and see every event.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class DispatchRelativeLayout extends RelativeLayout {
    public interface IEventDispatcher {
        boolean onDispatch(MotionEvent ev);
    }

    /**
     * Called in insertion order, and adding the same dispatcher twice makes it run twice per
     * event.
     */
    private List<IEventDispatcher> eventDispatchers = new ArrayList<>();
    private View loadingAdContainer;

    public DispatchRelativeLayout(Context context) {
        super(context);
    }

    public DispatchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addEventDispatcher(IEventDispatcher dispatcher) {
        if (eventDispatchers != null) {
            eventDispatchers.add(dispatcher);
        }
    }

    public void clearEventDispatcher() {
        if (eventDispatchers != null) {
            eventDispatchers.clear();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (loadingAdContainer != null && loadingAdContainer.getVisibility() != VISIBLE) {
            // 加载广告容器不可见时
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 按下时清除之前所有的监听器
                    clearEventDispatcher();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // 抬起或取消时，依次交给监听器处理，然后全部清除
                    if (eventDispatchers != null) {
                        boolean consumed = false;
                        for (IEventDispatcher dispatcher : eventDispatchers) {
                            if (dispatcher != null) {
                                if (dispatcher.onDispatch(ev)) {
                                    consumed = true;
                                    break;
                                }
                            }
                        }
                        // The list is cleared whether or not a dispatcher consumed the event. When
                        // none did, the loop below finds nothing and the event reaches the
                        // children.
                        clearEventDispatcher();
                        if (consumed) {
                            return true;
                        }
                    }
                    break;
            }
        }

        // 有监听器处理了事件则不再向下分发
        if (eventDispatchers != null) {
            // In the per-gesture case, this reaches only dispatchers added after the press, since
            // the press cleared the list.
            for (IEventDispatcher dispatcher : eventDispatchers) {
                if (dispatcher != null) {
                    if (dispatcher.onDispatch(ev)) {
                        return true;
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Removes only the first matching entry.
     */
    public void removeEventDispatcher(IEventDispatcher dispatcher) {
        if (eventDispatchers != null) {
            eventDispatchers.remove(dispatcher);
        }
    }

    /**
     * Passing null turns off the per-gesture clearing.
     */
    public void setLoadingAdContainer(View loadingAdContainer) {
        this.loadingAdContainer = loadingAdContainer;
    }
}
