/*
 * Holds an event name and an optional Bundle payload, with getters only. EventManager builds one
 * per delivered event and hands it to every observer.
 */
package com.soldaren.common.eventbus;

import android.os.Bundle;

public class EventInfo {
    private String eventName;
    private Bundle bundle;

    public EventInfo(String eventName) {
        this.eventName = eventName;
        bundle = null;
    }

    public EventInfo(String eventName, Bundle b) {
        this.eventName = eventName;
        bundle = b;
    }


    public Bundle getBundle() {
        return bundle;
    }

    public String getEventName() {
        return eventName;
    }
}
