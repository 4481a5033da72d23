/*
 * Enum singleton Ins that starts the video-template module by reflection and holds the template
 * service. init loads the class named by appClassName, creates it through its no-arg constructor,
 * casts it to IVideoTemplateComponent and passes app and config on. A missing class, failed
 * construction or failed cast is printed and otherwise ignored. init leaves the service field
 * untouched.
 */
package com.melnodex.componentbase.video_template;

import android.app.Application;
import android.support.annotation.NonNull;

import com.melnodex.componentbase.video_template.config.AppConfig;
import com.melnodex.componentbase.video_template.service.EmptyVideoTemplateService;
import com.melnodex.componentbase.video_template.service.IVideoTemplateService;

public enum VideoTemplateComponent {
    Ins;

    private static final String appClassName = "com.soldaren.template.App";

    public void init(@NonNull Application app) {
        init(app, null);
    }

    private IVideoTemplateService service;

    @NonNull
    public IVideoTemplateService service() {
        // Lazily stores an EmptyVideoTemplateService while no service is set, so service() never
        // returns null.
        if (null == service) {
            service = new EmptyVideoTemplateService();
        }
        return service;
    }

    public void setService(IVideoTemplateService service) {
        this.service = service;
    }

    public void init(@NonNull Application app, AppConfig config) {
        try {
            IVideoTemplateComponent component = (IVideoTemplateComponent) Class.forName(
                    appClassName).newInstance();
            component.init(app, config);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
