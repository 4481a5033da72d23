package com.soldaren.wallpaper.kernel;

import android.content.ComponentName;
import android.content.Intent;

import com.soldaren.player.PlayerService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric builds this in place of App (its "Test" + application class rule): App runs whole, and binding
 * to the ringtone PlayerService hands over the service's own binder, as Android does. Robolectric itself
 * hands a bound connection no binder.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        super.onCreate();
        PlayerService service = Robolectric.setupService(PlayerService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, PlayerService.class),
                service.onBind(new Intent(this, PlayerService.class)));
    }
}
