package com.soldaren.wallpaper.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.player.PlayerService;
import com.soldaren.wallpaper.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Test helper: runs the main looper while background work (the content server's answers) arrives, opens
 * the activity a screen has just started, and reads the texts a view shows.
 */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper until the condition holds, for at most the given seconds; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Multiplying by 1000L keeps the arithmetic in long; 20 seconds gives 20000 ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Idling runs what background threads have posted to the main looper, such as the
            // server's answers.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The 50 ms pause lets background threads make progress between passes.
            Thread.sleep(50);
        }
        // One last pass after the deadline counts work that landed during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /**
     * Opens the main screen as Android does on a device: binding the ringtone PlayerService, which the main
     * screen does, reaches the service's binder.
     */
    public static MainActivity openMain() {
        Application app = RuntimeEnvironment.getApplication();
        // The binder from a real service instance is handed to bindService, so the main screen's
        // bind reaches it.
        PlayerService player = Robolectric.setupService(PlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                player.onBind(new Intent(app, PlayerService.class)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This runs what the activity posted during setup before the screen is used.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Builds and shows the activity that {@code from} started last; fails when it started none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openNext(Activity from, Class<T> expected) {
        // Reading the next started activity takes its intent off the queue. A second call returns
        // the one after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            throw new AssertionError("no activity was started");
        }
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + expected.getName());
        }
        // The activity is built with the started intent, so it gets that intent's extras.
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts of a view and its children, a line each. */
    public static String textsOf(View view) {
        if (view instanceof TextView) {
            // A null text reads as "null".
            return String.valueOf(((TextView) view).getText());
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Every child adds a line break, even when it holds no text, so texts of
                // neighbouring views never run together.
                out.append(textsOf(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return out.toString();
    }

    /** The shown text view that reads the words, in the view's tree. */
    public static View withText(View view, String words) {
        // A null or hidden view returns null, and nothing under a hidden view is searched, even
        // when its text matches.
        if (view == null || !view.isShown()) {
            return null;
        }
        // Only an exact match of the whole text counts, not a part of it.
        if (view instanceof TextView && words.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
