/*
 * Module entry point: VideoTemplateComponent instantiates the implementing class reflectively,
 * then passes it the application and config.
 */
package com.melnodex.componentbase.video_template;

import android.app.Application;
import android.support.annotation.NonNull;

import com.melnodex.componentbase.video_template.config.AppConfig;

public interface IVideoTemplateComponent {
    void init(@NonNull Application app, AppConfig config);
}
