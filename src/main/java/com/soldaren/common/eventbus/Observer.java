package com.soldaren.common.eventbus;

/**
 * Called on the main thread when sent through EventManager. eventInfo is null when
 * notifyObservers() is called without one.
 */
public interface Observer {
    /**
     * Receive notification about a change in event.
     *
     * @param o        the Observable instance calling this method.
     * @param eventInfo the object passed by the Observable
     */
    void update(Observable o, EventInfo eventInfo);
}
