package com.soldaren.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;

/**
 * User login: the user page's head opens the login screen, which refuses to log in until the agreement is ticked;
 * then the QQ sign-in and the app server's login log the user in, and the user page shows the user.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** The app's singletons keep a logged-in user from one test to the next: each test starts and ends as a guest. */
    @Before
    @After
    public void asGuest() {
        WallpaperLoginUtils.getInstance().logout();
    }

    @Test
    public void userPageLogsInThroughTheAgreementAndQQ() throws Exception {
        MainActivity main = Screens.openMain();
        main.findViewById(R.id.mycenter_rl).performClick();
        assertTrue(Screens.waitFor(() -> main.getCurrentPage().getInstance().getView() != null, 5));
        assertFalse(WallpaperLoginUtils.getInstance().isLogin());

        main.getCurrentPage().getInstance().getView().findViewById(R.id.user_detail_top_rl).performClick();
        UserLoginActivity login = Screens.openNext(main, UserLoginActivity.class);

        // without the agreement nothing happens but a reminder
        login.findViewById(R.id.qq_tv).performClick();
        Screens.waitFor(() -> ShadowToast.getLatestToast() != null, 2);
        assertTrue(Screens.textsOf(ShadowToast.getLatestToast().getView()).contains("请阅读并同意用户协议与隐私政策"));
        assertFalse(login.isFinishing());
        assertFalse(WallpaperLoginUtils.getInstance().isLogin());

        ((CheckBox) login.findViewById(R.id.policy_check_cb)).setChecked(true);
        login.findViewById(R.id.qq_tv).performClick();
        assertTrue("the app server logs the user in", Screens.waitFor(login::isFinishing, 20));
        assertTrue(WallpaperLoginUtils.getInstance().isLogin());
        assertTrue(WallpaperLoginUtils.getInstance().getUserData().getSuid() > 0);
        String name = WallpaperLoginUtils.getInstance().getUserData().getName();
        assertTrue(name.startsWith("QQ_"));
        TextView nickname = main.getCurrentPage().getInstance().getView().findViewById(R.id.wallpaperdd_user_nickname_text);
        assertEquals(name, String.valueOf(nickname.getText()));
    }
}
