/*
 * Drives the auto-change settings screen and WallpaperMelnodexService under Robolectric. It reads
 * the service's preferences through SPUtil and its private autoChangeTimer field by reflection.
 * The switch row writes PREF_AUTO_CHANGE_ENABLE and starts the service; startCommand schedules the
 * timer only while the switch is on, and switching it off clears the timer. nextStartedService
 * filters the shadow application's queue of started services, because the application starts
 * others of its own.
 */
package com.soldaren.wallpaper.autochange;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.soldaren.common.utils.SPUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ddlockscreen.DDLockScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * 自动换壁纸: 设置页的开关启动换壁纸服务并按间隔排定定时器, 关闭开关时服务取消定时器;
 * 开机广播重新启动服务和锁屏.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoChangeTest {

    /**
     * One Application serves the preference reads and the shadow queues of started services and
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsSwitchSchedulesAndCancelsTheChange() {
        AutoChangeSettingsActivity activity = Robolectric.buildActivity(AutoChangeSettingsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.auto_change_settings_list);
        // Row 0 holds the on/off switch; row 1 opens the interval dialog.
        View switchRow = list.getAdapter().getView(0, null, list);

        switchRow.findViewById(R.id.voice_switch_ib).performClick();
        assertEquals(1, SPUtil.loadPrefInt(app, WallpaperMelnodexService.PREF_AUTO_CHANGE_ENABLE, 0));
        Intent started = nextStartedService(WallpaperMelnodexService.class);
        assertNotNull(started);

        // The service is built from the very intent the switch started; startCommand runs its
        // onStartCommand, which is where the timer gets scheduled.
        ServiceController<WallpaperMelnodexService> service =
                Robolectric.buildService(WallpaperMelnodexService.class, started).create().startCommand(0, 1);
        assertNotNull(ReflectionHelpers.getField(service.get(), "autoChangeTimer"));

        switchRow.findViewById(R.id.voice_switch_ib).performClick();
        // Switching off reaches the running service through posted work, so the main looper is
        // idled before the timer field is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, SPUtil.loadPrefInt(app, WallpaperMelnodexService.PREF_AUTO_CHANGE_ENABLE, 0));
        assertNull(ReflectionHelpers.getField(service.get(), "autoChangeTimer"));
    }

    @Test
    public void intervalChosenWhileSwitchedOffSchedulesNoChange() {
        // Started while the enable preference still has its default of 0, the service schedules
        // nothing.
        ServiceController<WallpaperMelnodexService> service =
                Robolectric.buildService(WallpaperMelnodexService.class).create().startCommand(0, 1);
        assertNull(ReflectionHelpers.getField(service.get(), "autoChangeTimer"));

        AutoChangeSettingsActivity activity = Robolectric.buildActivity(AutoChangeSettingsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.auto_change_settings_list);
        list.getAdapter().getView(1, null, list).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 4 of the interval choices must store 120; a read that finds nothing stored would
        // answer the default of 60.
        shadowOf(dialog).clickOnItem(4);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(120, SPUtil.loadPrefInt(app, WallpaperMelnodexService.PREF_AUTO_CHANGE_INTERVAL, 60));
        assertEquals(0, SPUtil.loadPrefInt(app, WallpaperMelnodexService.PREF_AUTO_CHANGE_ENABLE, 0));
        // Choosing an interval alone must not schedule the timer while the switch is off.
        assertNull(ReflectionHelpers.getField(service.get(), "autoChangeTimer"));
    }

    @Test
    public void bootRestartsTheServiceAndTheLockScreen() {
        // The lock screen is enabled beforehand, so the boot receiver also launches
        // DDLockScreenActivity.
        SPUtil.savePrefInt(app, "PREF_ENABLE_DDLOCKSCREEN", 1);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast to its receiver.
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = nextStartedService(WallpaperMelnodexService.class);
        assertNotNull(service);
        // start_from_device_boot set to 1 marks this start as coming from the boot broadcast.
        assertEquals(1, service.getIntExtra("start_from_device_boot", 0));
        Intent lock = shadowOf(app).getNextStartedActivity();
        // Other activities may be started first, so the queue is drained until the lock screen
        // appears or the queue runs empty.
        while (lock != null && !DDLockScreenActivity.class.getName().equals(lock.getComponent().getClassName())) {
            lock = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(lock);
    }

    /** Skips services started earlier (by the application) and returns the first start of the given one. */
    private Intent nextStartedService(Class<?> service) {
        Intent intent = shadowOf(app).getNextStartedService();
        // Started intents without a component are skipped as well, rather than read.
        while (intent != null && (intent.getComponent() == null
                || !service.getName().equals(intent.getComponent().getClassName()))) {
            intent = shadowOf(app).getNextStartedService();
        }
        return intent;
    }
}
