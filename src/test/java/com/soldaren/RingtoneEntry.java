package com.soldaren;

import android.app.Application;
import android.os.Looper;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.RingtoneAppConfig;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The wallpaper app's ringtone entry, as its Application runs it: RingtoneComponent.Ins.init with a
 * config that gives the ringtone home folder.
 */
final class RingtoneEntry {
    private RingtoneEntry() {
    }

    static Application init() {
        Application app = RuntimeEnvironment.getApplication();
        final String home = new File(app.getFilesDir(), "Ring").getPath() + File.separator;
        RingtoneComponent.Ins.init(app, new RingtoneAppConfig.Builder().setRingtoneConfig(() -> home).build());
        return app;
    }

    /** Runs the main looper until the condition holds or ten seconds pass. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
