package com.soldaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.RingtoneAppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.soldaren.player.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;


/**
 * The wallpaper app's ringtone entry, as its Application runs it: RingtoneComponent.Ins.init with a
 * config that gives the ringtone home folder.
 */
public final class RingtoneEntry {
    private RingtoneEntry() {
    }

    /**
     * Holds the service from the latest init call; null until init has run.
     */
    private static PlayerService playerService;

    public static Application init() {
        Application app = RuntimeEnvironment.getApplication();
        // The host app sets up the image loader before any screen shows.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        // The home folder path ends with a separator, for example <filesDir>/Ring/.
        final String home = new File(app.getFilesDir(), "Ring").getPath() + File.separator;
        RingtoneComponent.Ins.init(app, new RingtoneAppConfig.Builder().setRingtoneConfig(() -> home).build());
        // As Android does on a device: binding PlayerService connects to the service's binder.
        playerService = Robolectric.setupService(PlayerService.class);
        // Maps the PlayerService component to the service's own binder, so connections made
        // through bindService receive that binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                playerService.onBind(new Intent(app, PlayerService.class)));
        return app;
    }

    /** The PlayerService that binding reaches. */
    public static PlayerService playerService() {
        return playerService;
    }
}
