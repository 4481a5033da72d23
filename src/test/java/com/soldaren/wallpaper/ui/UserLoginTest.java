package com.soldaren.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.list.UserWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.user.UserImageActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;

/**
 * User login: the user page's head opens the login screen, which refuses to log in until the agreement is ticked;
 * then the QQ sign-in and the app server's login log the user in, and the user page shows the user. A picture the
 * logged-in user keeps is kept on the server as well, and the next login brings it back to a phone that lost it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // one server for the class; the QQ sign-in and the app server's login both end at it.
        ContentServer.start();
    }

    /**
     * The app's singletons keep a logged-in user and his pictures from one test to the next: each test starts and ends
     * as a guest who keeps none (a guest's list is the phone's only).
     */
    @Before
    @After
    public void asGuest() {
        // runs before and after each test, so neither test depends on the other's order or on a
        // user left logged in.
        WallpaperLoginUtils.getInstance().logout();
        ((UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(999999999)).removeAll(false);
    }

    @Test
    public void userPageLogsInThroughTheAgreementAndQQ() throws Exception {
        MainActivity main = Screens.openMain();
        main.findViewById(R.id.mycenter_rl).performClick();
        assertTrue(Screens.waitFor(() -> main.getCurrentPage().getInstance().getView() != null, 5));
        // the user tab is open but nobody is logged in, thanks to the reset before the test.
        assertFalse(WallpaperLoginUtils.getInstance().isLogin());

        main.getCurrentPage().getInstance().getView().findViewById(R.id.user_detail_top_rl).performClick();
        UserLoginActivity login = Screens.openNext(main, UserLoginActivity.class);

        // without the agreement nothing happens but a reminder
        login.findViewById(R.id.qq_tv).performClick();
        // the result is ignored; the assertion below fails if no toast came.
        Screens.waitFor(() -> ShadowToast.getLatestToast() != null, 2);
        assertTrue(Screens.textsOf(ShadowToast.getLatestToast().getView()).contains("请阅读并同意用户协议与隐私政策"));
        // the login screen stays open, so the user can tick the box and try again.
        assertFalse(login.isFinishing());
        assertFalse(WallpaperLoginUtils.getInstance().isLogin());

        ((CheckBox) login.findViewById(R.id.policy_check_cb)).setChecked(true);
        login.findViewById(R.id.qq_tv).performClick();
        // the login screen finishing is the only sign of success waited for; isLogin is checked
        // right after.
        assertTrue("the app server logs the user in", Screens.waitFor(login::isFinishing, 20));
        assertTrue(WallpaperLoginUtils.getInstance().isLogin());
        assertTrue(WallpaperLoginUtils.getInstance().getUserData().getSuid() > 0);
        String name = WallpaperLoginUtils.getInstance().getUserData().getName();
        // the user's name starts with QQ_.
        assertTrue(name.startsWith("QQ_"));
        TextView nickname = main.getCurrentPage().getInstance().getView().findViewById(R.id.wallpaperdd_user_nickname_text);
        assertEquals(name, String.valueOf(nickname.getText()));
    }

    @Test
    public void favouritesComeBackFromTheServerAtTheNextLogin() throws Exception {
        // keeping a picture writes its file, and that needs storage permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Screens.openMain();
        logIn(main);

        // the logged-in user keeps a picture of the wallpaper tab: the server keeps it in his pictures too
        main.findViewById(R.id.category_rl).performClick();
        View[] picture = new View[1];
        assertTrue("pictures arrive from the server", Screens.waitFor(() -> {
            View tabView = main.getCurrentPage().getInstance().getView();
            RecyclerView list = tabView == null ? null : tabView.findViewById(R.id.list_rv);
            // takes the first laid-out child that has an image view.
            for (int i = 0; list != null && i < list.getChildCount() && picture[0] == null; i++) {
                picture[0] = list.getChildAt(i).findViewById(R.id.image_iv);
            }
            return picture[0] != null;
        }, 20));
        picture[0].performClick();
        WallpaperActivity detail = Screens.openNext(main, WallpaperActivity.class);
        // mPicData is read only after loading finishes.
        assertTrue(Screens.waitFor(() -> detail.mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED, 20));
        int kept = detail.mPicData.getDataid();
        UserWallpaperList favourites = (UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(999999999);
        detail.findViewById(R.id.btn_favorate).performClick();
        // the kept picture must be in the same list that the reset empties.
        assertTrue(Screens.waitFor(() -> favourites.isInList(kept), 5));

        // logged out, the phone loses its own copy (as a new phone has none); the next login brings it back
        WallpaperLoginUtils.getInstance().logout();
        // removed only on the phone while logged out; the server's copy must stay so the next
        // login can restore it.
        favourites.removeById(kept);
        assertFalse(favourites.isInList(kept));
        logIn(main);
        assertTrue("the server's copy comes back", Screens.waitFor(() -> favourites.isInList(kept), 20));
        main.getCurrentPage().getInstance().getView().findViewById(R.id.myimage_rl).performClick();
        UserImageActivity mine = Screens.openNext(main, UserImageActivity.class);
        RecyclerView pictures = mine.findViewById(R.id.list_rv);
        // exactly one, because the reset before the test left the list empty.
        assertTrue("我的图片 shows it", Screens.waitFor(() -> pictures.getAdapter().getItemCount() == 1, 5));
    }

    /** 我 → the head → the login screen, the agreement ticked, then QQ: the app server logs the user in. */
    private static void logIn(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.mycenter_rl).performClick();
        assertTrue(Screens.waitFor(() -> main.getCurrentPage().getInstance().getView() != null, 5));
        main.getCurrentPage().getInstance().getView().findViewById(R.id.user_detail_top_rl).performClick();
        UserLoginActivity login = Screens.openNext(main, UserLoginActivity.class);
        ((CheckBox) login.findViewById(R.id.policy_check_cb)).setChecked(true);
        login.findViewById(R.id.qq_tv).performClick();
        assertTrue("the app server logs the user in", Screens.waitFor(login::isFinishing, 20));
    }
}
