/*
 * Each of the four tests opens a fresh main screen, goes to the user page and opens
 * SettingsActivity the same way, then finds a settings entry by its shown text and follows it with
 * Screens.openNext, which fails unless the expected activity was started. The lock-settings test
 * also opens the URL the web view loaded over HTTP and reads the page. The feedback and switch
 * tests check what the app reports back: a toast, and the data manager's stored flag.
 */
package com.soldaren.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ddlockscreen.DDLockSettingsActivity;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.user.SettingsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import contentserver.ContentServer;

/**
 * Settings, about and web pages: the user page's settings list opens the about page, whose privacy link opens
 * the web page; its feedback entry sends the user's feedback to the collector; its 个人化推荐 switch turns off; its
 * 锁屏设置 opens the floating window guide, whose page the help host serves.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

    /**
     * Runs once before the class's tests, so the screens opened below are driven against this
     * content server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void settingsOpensAboutAndItsPrivacyPage() throws Exception {
        MainActivity main = Screens.openMain();
        main.findViewById(R.id.mycenter_rl).performClick();
        // The user page's view exists only after its fragment is created, so the test waits before
        // looking up the settings entry.
        assertTrue(Screens.waitFor(() -> main.getCurrentPage().getInstance().getView() != null, 5));
        main.getCurrentPage().getInstance().getView().findViewById(R.id.settings_rl).performClick();
        SettingsActivity settings = Screens.openNext(main, SettingsActivity.class);

        ListView list = settings.findViewById(R.id.settings_list);
        View about = null;
        // Only rows the ListView has created as children are searched, and the loop stops at the
        // first whose name reads 帮助关于.
        for (int i = 0; i < list.getChildCount() && about == null; i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.setting_item_name);
            if (name != null && "帮助关于".contentEquals(name.getText())) {
                about = list.getChildAt(i);
            }
        }
        assertNotNull("the settings list has its about entry", about);
        about.performClick();
        WallpaperAboutActivity aboutPage = Screens.openNext(settings, WallpaperAboutActivity.class);
        assertEquals("关于", ((TextView) aboutPage.findViewById(R.id.title_name_tv)).getText().toString());
        // The intro only has to begin with the first intro string, so any text that follows it
        // does not affect the check.
        assertTrue(((TextView) aboutPage.findViewById(R.id.about_activity_app_intro)).getText().toString()
                .startsWith(aboutPage.getString(R.string.wallpaperdd_app_intro1)));

        aboutPage.findViewById(R.id.privacy_tv).performClick();
        MyWebViewActivity web = Screens.openNext(aboutPage, MyWebViewActivity.class);
        // The web screen's title bar has to read the privacy protocol string.
        assertEquals(aboutPage.getString(R.string.wallpaperdd_protocol_privacy),
                ((TextView) web.findViewById(R.id.title_name_tv)).getText().toString());
    }

    @Test
    public void lockSettingsFloatingWindowGuideShowsItsPage() throws Exception {
        MainActivity main = Screens.openMain();
        main.findViewById(R.id.mycenter_rl).performClick();
        assertTrue(Screens.waitFor(() -> main.getCurrentPage().getInstance().getView() != null, 5));
        main.getCurrentPage().getInstance().getView().findViewById(R.id.settings_rl).performClick();
        SettingsActivity settings = Screens.openNext(main, SettingsActivity.class);
        ((View) Screens.withText(settings.findViewById(R.id.settings_list), "锁屏设置").getParent().getParent()).performClick();
        DDLockSettingsActivity lock = Screens.openNext(settings, DDLockSettingsActivity.class);
        // The search is limited to the floating window layout, so only its 点此允许悬浮窗 entry is
        // clicked.
        Screens.withText(lock.findViewById(R.id.ddlock_floating_window_layout), "点此允许悬浮窗").performClick();

        // the guide page (guide.php?type=floatwnd on the help host) is what the web view loads
        BdImgActivity guide = Screens.openNext(lock, BdImgActivity.class);
        // The shadow WebView records the last URL handed to it without rendering anything; that
        // URL is then opened over HTTP below.
        String url = shadowOf((WebView) guide.findViewById(R.id.webview_wv)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/wpshare/guide.php?type=floatwnd"));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // A 200 response whose body holds the guide's heading shows the URL the web view asked for
        // is served.
        assertEquals(200, page.getResponseCode());
        String text = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("<h3>允许悬浮窗</h3>"));
    }

    @Test
    public void feedbackFromTheSettingsReachesTheCollector() throws Exception {
        MainActivity main = Screens.openMain();
        main.findViewById(R.id.mycenter_rl).performClick();
        assertTrue(Screens.waitFor(() -> main.getCurrentPage().getInstance().getView() != null, 5));
        main.getCurrentPage().getInstance().getView().findViewById(R.id.settings_rl).performClick();
        SettingsActivity settings = Screens.openNext(main, SettingsActivity.class);
        ListView list = settings.findViewById(R.id.settings_list);
        // The loop does not stop at a match: every visible row named 用户反馈 is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.setting_item_name);
            if (name != null && "用户反馈".contentEquals(name.getText())) {
                list.getChildAt(i).performClick();
            }
        }
        FeedbackActivity feedback = Screens.openNext(settings, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_content_et)).setText("希望多一些风景壁纸");
        ((EditText) feedback.findViewById(R.id.feedback_phone_et)).setText("13800138000");
        feedback.findViewById(R.id.feedback_submit_tv).performClick();
        // The feedback screen finishing is taken as the sign that the submit went through; the
        // toast is then read without a wait.
        assertTrue("the collector takes the feedback (act=fb)", Screens.waitFor(feedback::isFinishing, 20));
        assertTrue(Screens.textsOf(ShadowToast.getLatestToast().getView()).contains("感谢您的反馈"));
    }

    @Test
    public void personalRecommendSwitchTurnsOff() throws Exception {
        MainActivity main = Screens.openMain();
        main.findViewById(R.id.mycenter_rl).performClick();
        assertTrue(Screens.waitFor(() -> main.getCurrentPage().getInstance().getView() != null, 5));
        main.getCurrentPage().getInstance().getView().findViewById(R.id.settings_rl).performClick();
        SettingsActivity settings = Screens.openNext(main, SettingsActivity.class);
        View row = Screens.withText(settings.findViewById(R.id.settings_list), "个人化推荐");
        assertNotNull(row);
        // The switch sits in the label's parent row; selected means on, and it has to start on.
        View toggle = ((View) row.getParent()).findViewById(R.id.switch_ib);
        assertTrue(toggle.isSelected());

        // the switch goes to the server too (personal_recommend_switch, is_open=0), which keeps it
        toggle.performClick();
        // One click has to turn off both the view's selected state and the flag the data manager
        // keeps.
        assertFalse(toggle.isSelected());
        assertFalse(AppDepend.Ins.provideDataManager().getPersonalRecommendEnable());
    }
}
