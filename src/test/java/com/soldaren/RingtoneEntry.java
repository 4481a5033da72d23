package com.soldaren;

import android.app.Application;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.RingtoneAppConfig;

import org.robolectric.RuntimeEnvironment;

import java.io.File;


/**
 * The wallpaper app's ringtone entry, as its Application runs it: RingtoneComponent.Ins.init with a
 * config that gives the ringtone home folder.
 */
public final class RingtoneEntry {
    private RingtoneEntry() {
    }

    public static Application init() {
        Application app = RuntimeEnvironment.getApplication();
        final String home = new File(app.getFilesDir(), "Ring").getPath() + File.separator;
        RingtoneComponent.Ins.init(app, new RingtoneAppConfig.Builder().setRingtoneConfig(() -> home).build());
        return app;
    }
}
