/*
 * Drives the search screen end to end against a local content server, going through the real
 * activities the way a user would. Each test opens the home screen, taps the title bar's search
 * box and types words into the search field, either through searchFor or by the same steps inline,
 * then polls the screen with Screens.waitFor until the server's reply has been drawn. The admin
 * tests first sign in a fixed admin token through the DataManager, so that the search field
 * accepts the *#06# commands. They then check the effect both on the screen and, through direct
 * DataManager calls, on the server. Whatever login a test leaves in the app's singletons is
 * cleared after every test.
 */
package com.soldaren.wallpaper.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.DataManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.search.SearchActivity;
import com.soldaren.wallpaper.ui.search.SearchImageAdapter;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;

/**
 * Search: the home title bar opens the search screen, which shows the server's hot words; a search lists the
 * videos found in the result's video section. An admin's search commands open a user's page, where a long press
 * forbids the user, and free the user again; the admin's search *#06#审核 lists the rank's pictures that wait for
 * the audit, which a long press accepts or rejects and 审核完成 ends; a video found, not yet on the phone,
 * opens its detail; a search shows again when the screen turns.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for the whole class, so every test shares its data, including
        // accounts that earlier tests forbade or audited.
        ContentServer.start();
    }

    /** The app's singletons keep a logged-in user from one test to the next. */
    @After
    public void asGuest() {
        WallpaperLoginUtils.getInstance().logout();
    }

    @Test
    public void homeSearchBoxOpensSearchWithHotWords() throws Exception {
        MainActivity main = Screens.openMain();
        // The home screen may not have built its title bar yet when openMain returns, so the test
        // waits for the box before clicking it.
        Screens.waitFor(() -> main.findViewById(R.id.search_ll) != null, 5);

        main.findViewById(R.id.search_ll).performClick();
        SearchActivity search = Screens.openNext(main, SearchActivity.class);

        RecyclerView hotwords = search.findViewById(R.id.hotword_rv);
        // The adapter is only set once the server answers, so it is null-checked before its count
        // is read.
        assertTrue("hot words arrive from the server",
                Screens.waitFor(() -> hotwords.getAdapter() != null && hotwords.getAdapter().getItemCount() > 0, 20));
    }

    @Test
    public void aVideoFoundBySearchShowsInTheVideoSectionAndOpensItsDetail() throws Exception {
        // 流星雨 names only a video: the search sends res=VIDEO for the video section, res=PIC for the pictures
        SearchActivity search = searchFor(Screens.openMain(), "流星雨");
        // A lambda can only capture effectively final locals, so this one-element array is how the
        // polling lambda hands back the list it found.
        RecyclerView[] results = new RecyclerView[1];
        assertTrue("the video section lists the video", Screens.waitFor(() -> {
            results[0] = search.findViewById(R.id.image_rv);
            return results[0] != null && results[0].getAdapter() != null
                    && ((SearchImageAdapter) results[0].getAdapter()).getCurLiveWallpaperSize() == 1;
        }, 20));
        // The video section holds exactly one video and no picture, which shows that the words
        // matched only the video.
        assertEquals(0, ((SearchImageAdapter) results[0].getAdapter()).getCurImageSize());

        View video = Screens.withText(results[0], "流星雨");
        // The matched text view does not take clicks itself, so the loop climbs to the first
        // clickable ancestor, which is the result cell.
        while (!video.isClickable()) {
            video = (View) video.getParent();
        }
        video.performClick();
        WallpaperActivity detail = Screens.openNext(search, WallpaperActivity.class);
        assertTrue(Screens.textsOf(detail.getWindow().getDecorView()).contains("流星雨"));
        // The download button is visible because the video is not yet on the phone.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.download_fl).getVisibility());
    }

    @Test
    public void aSearchShowsAgainWhenTheScreenTurns() throws Exception {
        MainActivity main = Screens.openMain();
        Screens.waitFor(() -> main.findViewById(R.id.search_ll) != null, 5);
        main.findViewById(R.id.search_ll).performClick();
        // The activity is built through its own ActivityController rather than Screens.openNext,
        // because recreate() is only available on the controller.
        ActivityController<SearchActivity> screen =
                Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ((EditText) screen.get().findViewById(R.id.title_search_et)).setText("流星雨");
        screen.get().findViewById(R.id.title_search_tv).performClick();
        // The search result is present before the recreation, so a later match can only come from
        // searching again.
        assertTrue(Screens.waitFor(() -> Screens.withText(screen.get().findViewById(R.id.content_fl), "流星雨") != null, 20));

        // the activity is made again, as Android does when the phone turns
        screen.recreate();
        SearchActivity turned = screen.get();
        assertTrue("the same words are searched again, not the hot words shown", Screens.waitFor(
                () -> Screens.withText(turned.findViewById(R.id.content_fl), "流星雨") != null, 20));
        // The hot-word panel stays hidden after the recreation, so the words shown are the search
        // results and not the hot words.
        assertEquals(View.INVISIBLE, turned.findViewById(R.id.keyword_content_ll).getVisibility());
    }

    @Test
    public void anAdminForbidsAUserAndFreesThemAgain() throws Exception {
        DataManager data = AppDepend.Ins.provideDataManager();
        UserData user = user("search-forbid", "小吴");
        // The user signs in once, so the server has the account and hands back the suid that the
        // admin commands name.
        int suid = data.userLogin(user).execute().getData().getSuid();
        // The admin commands below need this token to be an admin on the server, so the test
        // checks that before going further.
        assertEquals(1, data.userLogin(user("token-admin", "管理员")).execute().getData().getAdmin());

        // the admin opens the user's page by the search command and forbids the user by a long press on the head
        SearchActivity search = searchFor(Screens.openMain(), "*#06#userdetail" + suid);
        UserDetailActivity detail = Screens.openNext(search, UserDetailActivity.class);
        detail.findViewById(R.id.user_head_iv).performLongClick();
        // The left button of the confirm dialog carries out the forbid.
        ShadowDialog.getLatestDialog().findViewById(R.id.leftButton).performClick();
        assertTrue(Screens.waitFor(() -> toast().contains("封禁成功(0)"), 10));
        // A nonzero err is the server refusing the login.
        assertTrue("a forbidden user can't log in", data.userLogin(user).execute().getErr() != 0);

        ((EditText) search.findViewById(R.id.title_search_et)).setText("*#06#removeforbid" + suid);
        search.findViewById(R.id.title_search_tv).performClick();
        assertTrue(Screens.waitFor(() -> toast().contains("已解除封禁(0)"), 10));
        // The freed user signs in again under the same suid, so removing the forbid restores the
        // existing account and does not create a new one.
        assertEquals(suid, data.userLogin(user).execute().getData().getSuid());
    }

    @Test
    public void anAdminAuditsTheRanksWaitingPicturesBySearch() throws Exception {
        DataManager data = AppDepend.Ins.provideDataManager();
        // The audit command needs the admin to be signed in, as in the forbid test.
        assertEquals(1, data.userLogin(user("token-admin", "管理员")).execute().getData().getAdmin());
        SearchActivity search = searchFor(Screens.openMain(), "*#06#审核");
        RecyclerView[] results = new RecyclerView[1];
        assertTrue("the pictures that wait for the audit", Screens.waitFor(() -> {
            results[0] = search.findViewById(R.id.image_rv);
            // The test waits for the third waiting picture, so the first two rows it acts on are
            // also in the list.
            return results[0] != null && Screens.withText(results[0], "3：沙漠") != null;
        }, 20));

        // a long press accepts or rejects a picture; 审核完成 ends the audit of all
        clickable(Screens.withText(results[0], "1：湖泊")).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.leftButton).performClick();
        assertTrue(Screens.waitFor(() -> toast().contains("已接受(0)"), 10));
        clickable(Screens.withText(results[0], "2：草原")).performLongClick();
        // In the same dialog, the right button rejects the picture, while the left one accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
        assertTrue(Screens.waitFor(() -> toast().contains("已拒绝(0)"), 10));
        // The finish button sits inside the result list, so it is looked up there.
        results[0].findViewById(R.id.resource_audit_finish_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.leftButton).performClick();
        assertTrue(Screens.waitFor(() -> toast().contains("审核完成(0)"), 10));

        // none waits any more; the rank (热搜, 4) keeps the accepted and the untouched, not the rejected
        String waiting = new String(data.searchWallpaper("*#06#审核", 0, 30, "user_input", "PIC").execute().getData(), UTF_8);
        assertFalse(waiting.contains("<img"));
        String rank = new String(data.getWallpaperList(4, WallpaperList.ESortType.SORT_NO_USE, 0, 30,
                WallpaperList.EResType.RES_IMAGE, null).execute().getData(), UTF_8);
        // An accepted picture and an untouched one both stay in the rank, and only a rejected one
        // leaves it.
        assertTrue(rank.contains("湖泊") && rank.contains("沙漠") && !rank.contains("草原"));
    }

    /** The search screen, opened from the home title bar, after a search for the words. */
    private static SearchActivity searchFor(MainActivity main, String words) throws Exception {
        Screens.waitFor(() -> main.findViewById(R.id.search_ll) != null, 5);
        main.findViewById(R.id.search_ll).performClick();
        // Screens.openNext takes the activity that the click started and brings it up as a
        // SearchActivity.
        SearchActivity search = Screens.openNext(main, SearchActivity.class);
        ((EditText) search.findViewById(R.id.title_search_et)).setText(words);
        // The activity is returned straight after the click. Callers poll for the results
        // themselves, because the reply arrives later.
        search.findViewById(R.id.title_search_tv).performClick();
        return search;
    }

    /**
     * Signing in again with the same token reaches the same account. The forbid test relies on
     * this when it logs the user in again.
     */
    private static UserData user(String token, String name) {
        UserData user = new UserData();
        user.setUtoken(token);
        user.setName(name);
        user.setFrom("qq");
        return user;
    }

    /** The text of the last toast (ToastUtil writes it into the toast's own layout). */
    private static String toast() {
        // No toast has been shown yet, so this yields "", which makes contains() false and lets a
        // waitFor keep polling instead of failing on null.
        return ShadowToast.getLatestToast() == null ? "" : Screens.textsOf(ShadowToast.getLatestToast().getView());
    }

    private static View clickable(View view) {
        // The parent walk stops at the first view that takes either a click or a long press. The
        // walk relies on such an ancestor existing, because the cast fails once it passes the root
        // view.
        while (!view.isClickable() && !view.isLongClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
