/*
 * Checks, under Robolectric, that the ringtone component's service starts the ringtone home
 * activity and that the activity fills its tab strip from the content server. The server is
 * started once before any test, because the tab list comes from it. TestLooper.waitFor then drives
 * the main looper until four tabs exist. Each page's view is then read from the pager adapter to
 * check which list shows the area switch and which shows the batch button.
 */
package com.soldaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.utils.SceneContainer;
import com.soldaren.ui.utils.pageindicator.TabPageIndicator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RingtoneHomeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // This must run before any activity is built. TestServer starts a new server only when
        // nothing answers on its port, so later test classes reuse the running one.
        TestServer.start();
    }

    /**
     * The wallpaper's ringtone entry opens the ringtone home, which shows the server's ring list tabs; only 全国榜
     * offers 切换地区.
     */
    @Test
    public void ringtoneEntryOpensRingtoneHome() throws Exception {
        // The returned Application is later passed to startRingToneMelnodexActivity, so its shadow
        // records the intent that call starts.
        Application app = RingtoneEntry.init();
        assertTrue(RingtoneComponent.Ins.service() instanceof RingtoneService);

        RingtoneComponent.Ins.service().startRingToneMelnodexActivity(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RingToneMelnodexActivity.class.getName(), started.getComponent().getClassName());

        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        RingToneMelnodexActivity activity = Robolectric.buildActivity(RingToneMelnodexActivity.class, started).setup().get();
        SceneContainer scenes = activity.findViewById(R.id.sceneGroup);
        assertEquals(0, scenes.getCurrentScene());
        TabPageIndicator tabs = activity.findViewById(R.id.indicator);
        // The tabs arrive from background work, so the check polls instead of asserting at once.
        // waitFor returns false after ten seconds, and the assertion then fails.
        assertTrue(TestLooper.waitFor(() -> tabs.getChildCount() == 4));
        assertEquals("分享榜", ((TextView) tabs.getChildAt(0)).getText().toString());

        // 切换地区 only on 全国榜, whose code offers it; 换一批 on none of these lists
        ViewPager pager = activity.findViewById(R.id.vPager);
        View shared = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        View country = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        assertEquals("全国榜", ((TextView) tabs.getChildAt(1)).getText().toString());
        // Index 0 is 分享榜 and index 1 is 全国榜, matching the tab order checked above.
        assertEquals(View.GONE, shared.findViewById(R.id.changeArea).getVisibility());
        assertEquals(View.GONE, shared.findViewById(R.id.changeBatch).getVisibility());
        assertEquals(View.VISIBLE, country.findViewById(R.id.changeArea).getVisibility());
        assertEquals(View.GONE, country.findViewById(R.id.changeBatch).getVisibility());
    }
}
