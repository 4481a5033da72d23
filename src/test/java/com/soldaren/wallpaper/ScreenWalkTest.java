/*
 * Walks the app from a fresh launch as a user would, touching through each window's own dispatch
 * and collecting every window's layout faults into one shared list that is asserted once at the
 * end. The steps must run in order: the privacy dialog is agreed before the splash moves on, the
 * tabs are touched in turn so the last leaves 我的 showing, and 我的's head then leads to sign-in.
 * Between steps the main looper's clock is advanced so posted and delayed work has run before a
 * window is checked.
 */
package com.soldaren.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.ui.ScreenCheck;
import com.soldaren.wallpaper.ui.Screens;
import com.soldaren.wallpaper.ui.SplashActivity;
import com.soldaren.wallpaper.ui.UserLoginActivity;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;

/**
 * The way in from the start on a phone of 360 by 740 dp, by touch: the privacy dialog, the splash, the main
 * screen and each of its bottom tabs, then from 我的 the sign-in screen and 我的 signed in. On each window every
 * shown control and text is to have a size, lie on the screen and (a control) be reached by a touch at its middle;
 * each window is drawn to target/walk/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class ScreenWalkTest {
    /**
     * Shared by every check call, so one window's faults do not stop the walk before later windows
     * are looked at.
     */
    private final List<String> faults = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, before any test starts the app.
        ContentServer.start();
    }

    /**
     * The data manager and its preferences (the privacy agreement, the start count) live as long as the JVM, over
     * each test's app, and so does the signed-in user: the walk starts as a new install and leaves one, as the
     * start's own test expects.
     */
    @Before
    @After
    public void asNewInstall() {
        WallpaperLoginUtils.getInstance().logout();
        ReflectionHelpers.setField(AppDepend.Ins, "dataManager", null);
    }

    @Test
    public void everyControlFromTheStartHasASizeAndTakesATouch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Runs what the launch posted so the privacy dialog is showing before it is looked up as
        // the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog privacy = ShadowDialog.getLatestDialog();
        View privacyRoot = privacy.getWindow().getDecorView();
        check("privacy", privacyRoot);
        ScreenCheck.touch(privacyRoot, privacy.findViewById(com.soldaren.common.R.id.sure_btn));
        // The dialog only closes if the touch went through dispatch to the sure_btn click, so a
        // covered or misplaced button fails here.
        assertFalse("agree was not reached by a touch", privacy.isShowing());

        // Advances the paused clock so work the splash posts with a delay can run before the next
        // activity is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        MainActivity main = Screens.openNext(splash, MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = main.getWindow().getDecorView();
        int[] tabs = {R.id.home_rl, R.id.category_rl, R.id.community_rl, R.id.ring_rl, R.id.mycenter_rl};
        for (int tab : tabs) {
            ScreenCheck.touch(root, main.findViewById(tab));
            // A selected tab shows the touch reached it; the message names the tab by resource
            // entry, e.g. "home_rl was not reached by a touch".
            assertTrue(root.getResources().getResourceEntryName(tab) + " was not reached by a touch",
                    main.findViewById(tab).isSelected());
            // A condition that never holds makes waitFor use its whole limit of 2, giving the
            // tab's page time to fill before it is checked.
            Screens.waitFor(() -> false, 2);
            check(root.getResources().getResourceEntryName(tab), root);
        }

        // 我的 is showing: its head opens the sign-in screen, whose agreement and QQ key sign the user in
        ScreenCheck.touch(root, main.getCurrentPage().getInstance().getView().findViewById(R.id.user_detail_top_rl));
        UserLoginActivity login = Screens.openNext(main, UserLoginActivity.class);
        View loginRoot = login.getWindow().getDecorView();
        check("login", loginRoot);
        ScreenCheck.touch(loginRoot, login.findViewById(R.id.policy_check_cb));
        ScreenCheck.touch(loginRoot, login.findViewById(R.id.qq_tv));
        // The sign-in screen finishing within the limit of 20 is taken as the keys having worked;
        // the next line checks the user really is signed in.
        assertTrue("the sign-in keys were not reached by a touch", Screens.waitFor(login::isFinishing, 20));
        assertTrue(WallpaperLoginUtils.getInstance().isLogin());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // root is still the main screen's window, so 我的 is checked again as it looks once signed
        // in.
        check("mycenter_signed_in", root);
        // Comparing with "" puts every collected fault, one per line, into the failure message.
        assertEquals("", String.join("\n", faults));
    }

    /**
     * Each fault is prefixed with the window's name, e.g. "privacy: Button #sure_btn: 0 px
     * [0,0][0,0]", so the joined list says where it was found.
     */
    private void check(String name, View root) throws Exception {
        ScreenCheck.draw(root, "target/walk/" + name + ".png");
        System.out.println("== " + name + "\n" + ScreenCheck.dump(root));
        for (String fault : ScreenCheck.faults(root)) {
            faults.add(name + ": " + fault);
        }
    }
}
