/*
 * An enum singleton that starts an IYoukuVideoComponent, loaded by class name through reflection,
 * and holds the IYoukuVideoService that others read. When no service has been set, service()
 * creates and keeps an EmptyYoukuVideoService, so it never returns null.
 */
package com.melnodex.componentbase.youkuvideo;

import android.app.Application;
import android.support.annotation.NonNull;

import com.melnodex.componentbase.youkuvideo.config.YoukuVideoAppConfig;
import com.melnodex.componentbase.youkuvideo.service.EmptyYoukuVideoService;
import com.melnodex.componentbase.youkuvideo.service.IYoukuVideoService;

public enum YoukuVideoComponent {
    Ins;

    private static final String APP_CLASS_NAME = "com.soldaren.youku.App";

    private IYoukuVideoService service;

    public void init(Application appContext) {
        // Passes a null config on to the component.
        init(appContext, null);
    }

    @NonNull
    public IYoukuVideoService service() {
        if (service == null) {
            service = new EmptyYoukuVideoService();
        }
        return service;
    }

    public void setService(IYoukuVideoService service) {
        this.service = service;
    }

    @SuppressWarnings("all")
    public void init(Application appContext, YoukuVideoAppConfig config) {
        try {
            Class<?> appClass = Class.forName(APP_CLASS_NAME);
            // newInstance needs a public no-argument constructor. A missing class, a failed cast,
            // or an exception thrown by init is printed and otherwise ignored, which leaves the
            // component uninitialised.
            IYoukuVideoComponent component = (IYoukuVideoComponent) appClass.newInstance();
            component.init(appContext, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
