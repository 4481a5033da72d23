package com.soldaren.wallpaper.kernel;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.soldaren.player.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric builds this in place of App (its "Test" + application class rule): App runs whole, and binding
 * to the ringtone PlayerService hands over the service's own binder, as Android does. Robolectric itself
 * hands a bound connection no binder. The shared storage is mounted when App starts, as on a phone. Each test's
 * app has folders of its own, so the support FileProvider's roots, which it keeps for the whole JVM, are read anew.
 */
public class TestApp extends App {

    /**
     * Order matters here: storage state and the FileProvider cache are set before
     * super.onCreate(), so App sees both. The binder is registered after it.
     */
    @Override
    public void onCreate() {
        // as on a phone, the shared storage is mounted when the app starts (Robolectric's default is removed)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // sCache is static and outlives each test's app. Without clearing it, FileProvider would
        // keep roots pointing at an earlier test's folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        super.onCreate();
        PlayerService service = Robolectric.setupService(PlayerService.class);
        // From now on, a bindService to PlayerService is handed this service's own binder.
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, PlayerService.class),
                service.onBind(new Intent(this, PlayerService.class)));
    }
}
