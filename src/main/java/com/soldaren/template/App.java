/*
 * Application entry point that keeps a static AppConfig and registers this module's
 * VideoTemplateService with VideoTemplateComponent when it starts.
 */
package com.soldaren.template;

import android.app.Application;
import android.support.annotation.NonNull;

import com.melnodex.componentbase.video_template.IVideoTemplateComponent;
import com.melnodex.componentbase.video_template.VideoTemplateComponent;
import com.melnodex.componentbase.video_template.config.AppConfig;
import com.soldaren.common.BaseApplicatoin;

public class App extends BaseApplicatoin implements IVideoTemplateComponent {
    private static AppConfig config;
    @NonNull
    public static AppConfig getConfig() {
        // Builds a default config when getConfig runs before init, so the result is never null.
        if (config == null) {
            config = DefaultConfigFactory.createDefaultConfig();
        }
        return config;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init(this, DefaultConfigFactory.createDefaultConfig());
    }

    @Override
    public void init(Application context, AppConfig config) {
        // Replaces any config set earlier, including the default from onCreate, when a caller
        // passes its own config.
        App.config = config;
        VideoTemplateComponent.Ins.setService(new VideoTemplateService());
    }

    private static class DefaultConfigFactory {
        static AppConfig createDefaultConfig() {
            return new AppConfig.Builder().build();
        }
    }
}
