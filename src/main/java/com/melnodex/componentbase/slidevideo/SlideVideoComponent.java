/*
 * Enum singleton Ins that starts the slide-video module by reflection and keeps the slide-video
 * service. init builds the class named by appClassName with its no-arg constructor, casts it to
 * ISlideVideoComponent and hands over app and config. Exceptions from loading, construction or the
 * cast are printed, and init returns normally. The service is assigned only through setService.
 */
package com.melnodex.componentbase.slidevideo;

import android.app.Application;
import android.support.annotation.NonNull;

import com.melnodex.componentbase.slidevideo.config.SlideVideoAppConfig;
import com.melnodex.componentbase.slidevideo.service.EmptySlideVideoService;
import com.melnodex.componentbase.slidevideo.service.ISlideVideoService;

public enum SlideVideoComponent {
    Ins;

    private static final String appClassName = "com.soldaren.slidevideo.App";

    public void init(@NonNull Application app) {
        init(app, null);
    }

    private ISlideVideoService service;

    @NonNull
    public ISlideVideoService service() {
        // An empty service stands in whenever none is set, so service() never returns null.
        if (null == service) {
            service = new EmptySlideVideoService();
        }
        return service;
    }

    public void setService(ISlideVideoService service) {
        this.service = service;
    }

    public void init(@NonNull Application app, SlideVideoAppConfig config) {
        try {
            ISlideVideoComponent component = (ISlideVideoComponent) Class.forName(
                    appClassName).newInstance();
            component.init(app, config);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
