/*
 * Enum singleton Ins that starts a ringtone module by reflection and holds the ringtone service
 * for callers. init creates the class named by appClassName with its no-arg constructor, casts it
 * to IRingtoneComponent and forwards app and config. Any exception, such as the class being absent
 * or not implementing the interface, is printed and swallowed. init never sets the service; only
 * setService does.
 */
package com.melnodex.componentbase.ringtone;

import android.app.Application;
import android.support.annotation.NonNull;

import com.melnodex.componentbase.ringtone.config.RingtoneAppConfig;
import com.melnodex.componentbase.ringtone.sevice.EmptyRingtoneService;
import com.melnodex.componentbase.ringtone.sevice.IRingtoneService;

public enum RingtoneComponent {
    Ins;

    private static final String appClassName = "com.soldaren.App";

    public void init(@NonNull Application app) {
        init(app, null);
    }

    private IRingtoneService service;

    @NonNull
    public IRingtoneService service() {
        // Until a non-null service is set, an empty one is stored here, so service() never returns
        // null.
        if (null == service) {
            service = new EmptyRingtoneService();
        }
        return service;
    }

    public void setService(IRingtoneService service) {
        this.service = service;
    }

    public void init(@NonNull Application app, RingtoneAppConfig config) {
        try {
            IRingtoneComponent ringtoneComponent = (IRingtoneComponent) Class.forName(
                    appClassName).newInstance();
            ringtoneComponent.init(app, config);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
