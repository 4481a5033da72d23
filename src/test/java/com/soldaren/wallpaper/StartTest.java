/*
 * Runs the app's start the way the launcher does. It resolves the launcher activity from the
 * manifest, builds it with that same intent, and clicks agree in the privacy dialog. It then
 * advances the clock so the splash times out, and builds MainActivity from the intent the splash
 * started. At each step the main looper is idled, because the work it checks is posted there.
 * After the tab asserts, it prints the visible texts, saves a screenshot, opens the 铃声 tab, waits
 * for the server's rings and saves a second screenshot.
 */
package com.soldaren.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.wallpaper.ui.Screens;
import com.soldaren.wallpaper.ui.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import contentserver.ContentServer;

/**
 * The start as Android runs it: App from the manifest, the launcher activity (SplashActivity) with its privacy
 * dialog agreed the way a user does, the splash ad stand-in answering no ad, then MainActivity with its tabs.
 * Prints which activity shows and the texts of its view tree, and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Runs once for the class, so the content server answers before any activity requests data.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void startShowsMainActivityWithTabs() throws Exception {
        // the launcher activity, as the manifest names it
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only activities in this app's package count, and exactly one must match.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        assertEquals(1, launchers.size());
        String launcherName = launchers.get(0).activityInfo.name;
        // Makes the intent explicit, so the activity is built with the same intent the launcher
        // would deliver.
        launcher.setClassName(RuntimeEnvironment.getApplication(), launcherName);
        // Class.forName returns Class<?>, so the cast to an Activity subclass is unchecked.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcherName);

        // setup drives the activity through create, start and resume, and makes it visible.
        ActivityController<? extends Activity> splashController =
                Robolectric.buildActivity(launcherClass, launcher).setup();
        Activity splash = splashController.get();
        // Runs the tasks setup posted, so the privacy dialog has been shown before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();

        // first start: the privacy dialog asks, the user agrees
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog", privacy);
        assertTrue(privacy.isShowing());
        View agree = privacy.findViewById(com.soldaren.common.R.id.sure_btn);
        assertNotNull(agree);
        agree.performClick();
        assertTrue(!privacy.isShowing());

        // no ad comes, so the splash ends with its own time-out and opens the main screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Takes the next started intent off the queue, so a second call would not return it again.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("splash opened nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building from the splash's own intent carries over whatever extras the splash put in it.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainController.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // the bottom tabs, with the home tab selected and its fragment shown
        View root = main.getWindow().getDecorView();
        assertTrue(main.findViewById(R.id.home_rl).isSelected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.category_rl).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mycenter_rl).getVisibility());
        Fragment home = main.getCurrentPage().getInstance();
        assertTrue(home.isAdded() && home.isVisible());

        System.out.println("Showing: " + main.getClass().getName());
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Texts: " + texts);

        // Draws before the ring tab is opened, so target/start.png shows the home tab.
        draw(root, "target/start.png");

        // agreed on this first run: the 铃声 tab opens with the server's rings in its first list
        main.findViewById(R.id.ring_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment ring = main.getCurrentPage().getInstance();
        assertTrue(ring.isAdded() && ring.isVisible());
        ListView rings = ring.getView().findViewById(com.soldaren.ringtone.R.id.list_view);
        assertTrue(Screens.waitFor(() -> rings.getCount() > rings.getFooterViewsCount(), 20));
        // The first ring sits right after the headers, at index getHeaderViewsCount().
        assertEquals("山间溪流", ((RingData) rings.getItemAtPosition(rings.getHeaderViewsCount())).name);
        draw(root, "target/start-ring.png");
    }

    /**
     * Measures and lays out the tree at exactly 1080x1920, then draws it into an ARGB_8888 bitmap
     * of that size and writes it as a PNG. PNG is lossless, so the quality of 100 has no effect.
     * The path is relative to the working directory, and FileOutputStream throws if its folder
     * does not exist.
     */
    private static void draw(View root, String path) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first in child order. A view that is GONE or INVISIBLE is skipped
     * together with its whole subtree. Each non-empty text is appended as "[text] ", so two labels
     * give "[a] [b] ".
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append('[').append(text).append("] ");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
