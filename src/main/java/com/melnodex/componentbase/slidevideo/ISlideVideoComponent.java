/*
 * Module entry point: SlideVideoComponent instantiates the implementing class reflectively, then
 * passes it the application and config.
 */
package com.melnodex.componentbase.slidevideo;

import android.app.Application;
import android.support.annotation.NonNull;

import com.melnodex.componentbase.slidevideo.config.SlideVideoAppConfig;

public interface ISlideVideoComponent {
    void init(@NonNull Application app, SlideVideoAppConfig config);
}
