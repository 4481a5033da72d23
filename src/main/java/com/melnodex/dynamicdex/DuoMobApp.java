package com.melnodex.dynamicdex;

import android.app.Application;

/**
 * Stand-in for the host side of the DuoMob dynamic-dex ad plugin: it keeps the Application the
 * plugin would be loaded into. The plugin itself (a dex shipped in assets) is not part of this
 * project.
 */
public enum DuoMobApp {
    Ins;

    private Application application;

    public void init(Application application) {
        // Only the first init is kept; later calls are ignored, even with another application.
        if (this.application == null) {
            this.application = application;
        }
    }

    public Application getApplication() {
        return application;
    }
}
