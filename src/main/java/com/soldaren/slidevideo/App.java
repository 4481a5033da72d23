/*
 * Registers the slide video component when the application starts. onCreate passes a default
 * config to init, which stores it in a static field and installs a new SlideVideoService into
 * SlideVideoComponent.Ins. getConfig falls back to a newly built default when init has not yet
 * run.
 */
package com.soldaren.slidevideo;

import android.app.Application;
import android.support.annotation.NonNull;

import com.melnodex.componentbase.slidevideo.ISlideVideoComponent;
import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.melnodex.componentbase.slidevideo.config.SlideVideoAppConfig;
import com.soldaren.common.BaseApplicatoin;

public class App extends BaseApplicatoin implements ISlideVideoComponent {
    private static SlideVideoAppConfig config;

    @NonNull
    public static SlideVideoAppConfig getConfig() {
        // Built lazily, so callers get a non-null config even before onCreate.
        if (config == null) {
            config = SlideVideoConfigFactory.createDefaultConfig();
        }
        return config;
    }
    @Override
    public void init(Application application,SlideVideoAppConfig config) {
        App.config = config;
        SlideVideoComponent.Ins.setService(new SlideVideoService());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init(this,SlideVideoConfigFactory.createDefaultConfig());
    }

    private static class SlideVideoConfigFactory{
        static SlideVideoAppConfig createDefaultConfig(){
            return new SlideVideoAppConfig.Builder().build();
        }
    }

}
