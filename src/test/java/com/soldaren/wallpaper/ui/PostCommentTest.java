/*
 * Runs four scenarios against the content server, each from a fresh MainActivity built by
 * Screens.openMain. Login state and the last comment time live in app singletons reached through
 * WallpaperLoginUtils and AppDepend.Ins.provideDataManager(), so login is reset before and after
 * each test and the reply test sets the comment time itself. The reply and admin tests log in
 * through the data manager directly instead of the login screen. communityPost finds a post on the
 * community tab by its text, scrolling the list until the post shows; openPost uses it to open one
 * post's detail, and the other tests use it to reach a post's menu or video.
 */
package com.soldaren.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.upload.CommentDetailActivity;
import com.soldaren.wallpaper.ui.upload.PostDetailActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import contentserver.ContentServer;

/**
 * Posts and comments: the community tab lists posts from the server, and a post's comment button opens the
 * post with its comments; sending a comment asks a guest to log in first, then the server takes it and the
 * comment shows under the post; a reply sent in a comment's detail lists under that comment. A post's menu reports it,
 * and for an admin makes an album of it; an admin's long press on a post's video names it into a category.
 */
@RunWith(RobolectricTestRunner.class)
public class PostCommentTest {

    /**
     * Runs once before the class's tests, so every screen below is driven against this content
     * server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** The app's singletons keep a logged-in user from one test to the next: each test starts and ends as a guest. */
    @Before
    @After
    public void asGuest() {
        // JUnit runs the After method even when a test fails, so a test that breaks midway still
        // leaves the next one a guest.
        WallpaperLoginUtils.getInstance().logout();
    }

    @Test
    public void communityPostOpensWithItsCommentsAndTakesANewOne() throws Exception {
        MainActivity main = Screens.openMain();
        PostDetailActivity detail = openPost(main);
        RecyclerView comments = detail.findViewById(R.id.list_rv);
        StringBuilder shown = new StringBuilder();
        // The text is gathered across polls because scrolling recycles rows: a comment seen
        // earlier may be off screen by the time the last one appears.
        assertTrue("the post shows with its comments", Screens.waitFor(() -> {
            // the post fills the screen: the comments come into view below it
            shown.append(Screens.textsOf(comments));
            // Scrolling half the list's height each poll brings new rows into view without
            // skipping any.
            comments.scrollBy(0, comments.getHeight() / 2);
            return shown.indexOf("今晚的星空真美") >= 0 && shown.indexOf("好看，收藏了") >= 0 && shown.indexOf("在哪里拍的？") >= 0;
        }, 20));

        EditText input = detail.findViewById(R.id.comment_et);
        input.setText("我也想去看星星");
        detail.findViewById(R.id.comment_send_tv).performClick();
        // Sending as a guest has to start the login screen; the typed text stays in the input for
        // the second send below.
        UserLoginActivity login = Screens.openNext(detail, UserLoginActivity.class);
        ((CheckBox) login.findViewById(R.id.policy_check_cb)).setChecked(true);
        // The policy box is ticked before the QQ login is clicked; the wait ends when the login
        // screen finishes itself.
        login.findViewById(R.id.qq_tv).performClick();
        assertTrue("the user logs in", Screens.waitFor(login::isFinishing, 20));

        detail.findViewById(R.id.comment_send_tv).performClick();
        // An empty input is taken as the sign that the server took the comment; contentEquals
        // compares the Editable's characters with the empty string.
        assertTrue("the server takes the comment", Screens.waitFor(() -> "".contentEquals(input.getText()), 20));
        // Back to the top, so the gathering search below starts at the post and covers the whole
        // list.
        comments.scrollToPosition(0);
        StringBuilder after = new StringBuilder();
        assertTrue("the new comment shows under the post", Screens.waitFor(() -> {
            after.append(Screens.textsOf(comments));
            comments.scrollBy(0, comments.getHeight() / 2);
            return after.indexOf("我也想去看星星") >= 0;
        }, 10));
    }

    @Test
    public void aReplyInACommentsDetailShowsUnderTheComment() throws Exception {
        UserData me = new UserData();
        me.setUtoken("post-comment-reply");
        me.setName("小青");
        me.setFrom("qq");
        // An error code of 0 from the login call is what the test requires before going on as this
        // user.
        assertEquals(0, AppDepend.Ins.provideDataManager().userLogin(me).execute().getErr());
        // the app's singletons keep the other test's comment time: this user has not commented for a while
        AppDepend.Ins.provideDataManager().setLastCommentTime(0);
        MainActivity main = Screens.openMain();
        PostDetailActivity detail = openPost(main);
        RecyclerView comments = detail.findViewById(R.id.list_rv);
        View[] comment = new View[1];
        assertTrue("the post's comments arrive", Screens.waitFor(() -> {
            // The loop stops scanning once the array holds the comment's row, so the view found in
            // an earlier poll is kept.
            for (int i = 0; i < comments.getChildCount() && comment[0] == null; i++) {
                if (Screens.textsOf(comments.getChildAt(i)).contains("好看，收藏了")) {
                    comment[0] = comments.getChildAt(i);
                }
            }
            comments.scrollBy(0, comments.getHeight() / 2);
            return comment[0] != null;
        }, 20));

        comment[0].performClick();
        CommentDetailActivity replies = Screens.openNext(detail, CommentDetailActivity.class);
        EditText input = replies.findViewById(R.id.comment_et);
        input.setText("同感，真好看");
        replies.findViewById(R.id.comment_send_tv).performClick();
        // As with the post, an emptied input is the sign the reply was taken.
        assertTrue("the server takes the reply (to_comment_id)", Screens.waitFor(() -> "".contentEquals(input.getText()), 20));
        RecyclerView replyList = replies.findViewById(R.id.list_rv);
        // Measuring and laying out the list by hand at 1080 by 1920 makes the RecyclerView create
        // child views for its items, and textsOf reads only existing children.
        replyList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        replyList.layout(0, 0, 1080, 1920);
        assertTrue("the reply lists under the comment", Screens.textsOf(replyList).contains("同感，真好看"));

        // the post's comments from the server carry the reply under its comment
        byte[] postComments = AppDepend.Ins.provideDataManager()
                .getCommentList(CommentList.COMMENT_TYPE.POST, 9001, 0, -1, 20, "new").execute().getData();
        // The check runs on the raw UTF-8 text of the response: "reply":[{"time" matches only when
        // the reply array holds at least one entry.
        assertTrue(new String(postComments, StandardCharsets.UTF_8).contains("\"reply\":[{\"time\""));
        assertTrue(new String(postComments, StandardCharsets.UTF_8).contains("同感，真好看"));
    }

    @Test
    public void aPostReportedFromTheCommunityTabReachesTheServer() throws Exception {
        MainActivity main = Screens.openMain();
        // No wait between clicks: the setting popup and then the report reasons popup each become
        // the latest popup window the shadow application records.
        communityPost(main, "今晚的星空真美").findViewById(R.id.setting_iv).performClick();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.report_tv).performClick();
        View reasons = shadowOf(app).getLatestPopupWindow().getContentView();
        reasons.findViewById(R.id.rubbish_tv).performClick();
        reasons.findViewById(R.id.submit_tv).performClick();
        // The latest toast is read at once, with no wait, so the submit has to show 举报完成 by the
        // time performClick returns.
        assertTrue(Screens.textsOf(ShadowToast.getLatestToast().getView()).contains("举报完成"));
    }

    @Test
    public void anAdminMakesAnAlbumOfAPostThatTheAlbumTabLists() throws Exception {
        UserData admin = new UserData();
        admin.setUtoken("token-admin");
        admin.setName("管理员");
        admin.setFrom("qq");
        // getAdmin has to be 1 for this user; the test then relies on the post's menu offering the
        // add-album entry.
        assertEquals(1, AppDepend.Ins.provideDataManager().userLogin(admin).execute().getData().getAdmin());
        MainActivity main = Screens.openMain();
        communityPost(main, "今晚的星空真美").findViewById(R.id.setting_iv).performClick();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.add_album_tv).performClick();
        View dialog = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) dialog.findViewById(R.id.name_et)).setText("星空帖子");
        ((EditText) dialog.findViewById(R.id.intro_et)).setText("帖子里的一张星空");
        dialog.findViewById(R.id.confirm_tv).performClick();
        // The wait polls the latest toast, which is null until some toast has been shown.
        assertTrue("the server makes the album (add_album)", Screens.waitFor(() -> ShadowToast.getLatestToast() != null
                && Screens.textsOf(ShadowToast.getLatestToast().getView()).contains("添加成功(0)"), 10));

        // a long press on a post's video renames it and puts it in the category 13 (动漫游戏, which no screen here lists)
        ShadowToast.reset();
        communityPost(main, "跨年的烟花").findViewById(R.id.img1_iv).performLongClick();
        View edit = shadowOf(app).getLatestPopupWindow().getContentView();
        // The edit popup starts with the post's current name.
        assertEquals("跨年的烟花", ((EditText) edit.findViewById(R.id.name_et)).getText().toString());
        ((EditText) edit.findViewById(R.id.name_et)).setText("跨年烟花");
        ((Spinner) edit.findViewById(R.id.category_spinner)).setSelection(3);
        edit.findViewById(R.id.confirm_tv).performClick();
        assertTrue("the server renames it (edit_name)", Screens.waitFor(() -> ShadowToast.getLatestToast() != null
                && Screens.textsOf(ShadowToast.getLatestToast().getView()).contains("添加成功(0)"), 10));
        // The list comes straight from the data manager and is checked as raw UTF-8 text for the
        // video's id and its new name.
        String category = new String(AppDepend.Ins.provideDataManager().getWallpaperList(13, WallpaperList.ESortType.SORT_NO_USE,
                0, 30, WallpaperList.EResType.RES_VIDEO, null).execute().getData(), StandardCharsets.UTF_8);
        assertTrue(category, category.contains("id=\"3004\"") && category.contains("name=\"跨年烟花\""));

        main.findViewById(R.id.category_rl).performClick();
        assertTrue(Screens.waitFor(() -> Screens.withText(main.getCurrentPage().getInstance().getView(), "套图") != null, 5));
        View home = main.getCurrentPage().getInstance().getView();
        View albums = Screens.withText(home, "套图");
        // withText returns the text view itself; the loop climbs to the nearest clickable
        // ancestor, the tab that takes the click.
        while (!albums.isClickable()) {
            albums = (View) albums.getParent();
        }
        albums.performClick();
        assertTrue(Screens.waitFor(() -> Screens.withText(home, "四张风景壁纸") != null, 20));
        View row = Screens.withText(home, "四张风景壁纸");
        // The climb stops at the RecyclerView that holds the album rows, so the new album can be
        // scrolled into view.
        while (!(row instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        RecyclerView list = (RecyclerView) row;
        // the new album comes after the data's: the list scrolls down to it
        assertTrue("the album tab lists it", Screens.waitFor(() -> {
            // Each poll scrolls half a screen further down before looking for the new album's
            // intro.
            list.scrollBy(0, list.getHeight() / 2);
            return Screens.withText(list, "帖子里的一张星空") != null;
        }, 20));
    }

    /** The community tab's post 今晚的星空真美, opened by its comment button. */
    private static PostDetailActivity openPost(MainActivity main) throws Exception {
        // The comment button opens the post's detail screen, which openNext builds and returns.
        communityPost(main, "今晚的星空真美").findViewById(R.id.comment_tv).performClick();
        return Screens.openNext(main, PostDetailActivity.class);
    }

    /** The community tab's post that shows the words. */
    private static View communityPost(MainActivity main, String words) throws Exception {
        main.findViewById(R.id.community_rl).performClick();
        View[] post = new View[1];
        assertTrue("posts arrive from the server", Screens.waitFor(() -> {
            View tabView = main.getCurrentPage().getInstance().getView();
            RecyclerView list = tabView == null ? null : tabView.findViewById(R.id.list_rv);
            // Each poll scans only the rows the RecyclerView has laid out as children; the loop
            // stops once the array holds a match.
            for (int i = 0; list != null && i < list.getChildCount() && post[0] == null; i++) {
                if (Screens.textsOf(list.getChildAt(i)).contains(words)) {
                    post[0] = list.getChildAt(i);
                }
            }
            // Scrolls only while the post is still missing, so a found row is not moved away
            // before it is returned.
            if (list != null && post[0] == null) {
                list.scrollBy(0, list.getHeight() / 2);
            }
            return post[0] != null;
        }, 20));
        return post[0];
    }
}
