/*
 * Checks that, in a build where the ad plugin does not start, the ad manager reports itself
 * uninitialised and each splash ad path ends in a failure. AdProvider picks an IADUtils for each
 * ad source. The test shows a splash ad through two of the picked utils, each with a Recorder that
 * logs callbacks by name. The main looper is idled before the checks, so callbacks posted to it
 * have run.
 */
package com.soldaren.common.advertisement.adutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.soldaren.common.advertisement.AdManager;
import com.soldaren.common.advertisement.AdSize;
import com.soldaren.common.advertisement.EAdSource;
import com.soldaren.common.advertisement.splashad.WallpaperSplashAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * Logs each callback as a short word, so the whole sequence compares as one string such as
     * [failed].
     */
    private static class Recorder implements WallpaperSplashAdListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onAdFailed(String msg) {
            calls.add("failed");
        }

        @Override
        public void onAdPresent() {
            calls.add("present");
        }

        @Override
        public void onAdDismissed() {
            calls.add("dismissed");
        }

        @Override
        public void onAdClick() {
            calls.add("click");
        }
    }

    @Test
    public void withoutTheAdPluginSplashAdsUseThePlainSdkAndReportNoAd() {
        // Both init calls get a path, yet both has-init checks that follow expect false.
        AdManager.getInstance().initDuoMobBaiduAd("/data/duo");
        AdManager.getInstance().initDuoMobGdtAd("/data/duo");
        assertFalse(AdManager.getInstance().hasInitDuoMobBaiduAd());
        assertFalse(AdManager.getInstance().hasInitDuoMobGdtAd());

        // MELNODEX maps to the plain BaiduAdUtil, while the two magic sources map to the Baidu
        // provider and the Gdt util.
        IADUtils fallback = AdProvider.getSplashAdUtil(EAdSource.MELNODEX);
        assertTrue(fallback instanceof BaiduAdUtil);
        assertTrue(AdProvider.getSplashAdUtil(EAdSource.MELNODEX_MAGIC_BAIDU) instanceof BaiduAdProvider);
        assertTrue(AdProvider.getSplashAdUtil(EAdSource.MELNODEX_MAGIC_TENCENT) instanceof GdtAdUtils);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        Recorder plain = new Recorder();
        Recorder plugin = new Recorder();
        fallback.showSplashAd(activity, container, new AdSize(1080, 1920), plain);
        AdProvider.getSplashAdUtil(EAdSource.MELNODEX_MAGIC_TENCENT)
                .showSplashAd(activity, container, new AdSize(1080, 1920), plugin);
        ShadowLooper.idleMainLooper();

        // Each listener expects exactly one call, a failure, with no present, dismiss or click
        // before or after it.
        assertEquals("[failed]", plain.calls.toString());
        assertEquals("[failed]", plugin.calls.toString());
        // A failed splash ad leaves no view in the container.
        assertEquals(0, container.getChildCount());
    }
}
