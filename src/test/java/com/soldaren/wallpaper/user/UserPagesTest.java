/*
 * Drives the pages behind the user tab against the local content server: fans, follows, messages,
 * own comments and posts, settings, binding a phone and closing the account. Each test makes a
 * user look logged in, either by writing the login fields straight into the DataManager through
 * userPage(suid, token, nickname) or by a real userLogin call followed by userPage(). The user
 * page is hosted in a bare FragmentActivity, and each following screen is brought up from the
 * intent the previous one started. Taps go through tap(), which waits first, because the page
 * ignores taps that come too soon after one another. Lists are only read after laidOut has forced
 * a layout or after waitFor has seen the server's rows. Each test ends logged out.
 */
package com.soldaren.wallpaper.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.DataManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.UserPostList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.Screens;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 用户页: 登录用户的资料显示在「我的」页; 从这里进入粉丝列表 (服务器的 follower_list, 可回关)、关注列表
 * (服务器的 followee_list, 可取消关注)、消息和自己的评论, 经设置 → 账号设置 → 编辑资料改昵称 (发给服务器,
 * 再取回用户信息) 或绑定手机 (验证码经服务器发出), 以及设置里退出登录回到游客. 删掉的自己的帖子 (个人主页) 和评论
 * (我的评论) 服务器上也没有了; 注销账号后服务器上没有这个账号, 同一登录再来是新账号.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server's data is shared by all the tests of the class. That is why the tests use
        // different users, such as 7, 8 and 9, for the lists they change.
        ContentServer.start();
    }

    /** The app's singletons keep a logged-in user from one test to the next. */
    @After
    public void asGuest() {
        WallpaperLoginUtils.getInstance().logout();
    }

    @Test
    public void loggedInUserPageOpensTheFansList() throws Exception {
        DataManager dataManager = AppDepend.Ins.provideDataManager();
        // Only stored fields are set and no login call is made, so the page shows exactly these
        // values. The follower count of 3 must appear as "3".
        dataManager.setUserToken("token-7");
        dataManager.setUserServerId(7);
        dataManager.setUserNickname("小明");
        dataManager.setUserFrom("qq");
        dataManager.setUserFollowerCount(3);

        // A plain FragmentActivity is enough to host the fragment. commitNow makes its view
        // available synchronously for the lookups that follow.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserFragment userFragment = UserFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, userFragment).commitNow();
        View root = userFragment.getView();
        assertEquals("小明", ((TextView) root.findViewById(R.id.wallpaperdd_user_nickname_text)).getText().toString());
        assertEquals("3", ((TextView) root.findViewById(R.id.user_fans_num_tv)).getText().toString());

        tap(root.findViewById(R.id.user_fans_rl));
        // The intent the tap started is read from the host's shadow and then used to build the
        // fans activity by hand.
        Intent fans = shadowOf(host).getNextStartedActivity();
        assertEquals(UserFansActivity.class.getName(), fans.getComponent().getClassName());
        UserFansActivity fansActivity = Robolectric.buildActivity(UserFansActivity.class, fans).setup().get();
        // The fans activity puts its list fragment into content_fl.
        Fragment list = fansActivity.getSupportFragmentManager().findFragmentById(R.id.content_fl);
        assertTrue(list instanceof UserFansFragment);
    }

    @Test
    public void fansListShowsTheServersFansAndAFollowBackReachesTheServer() throws Exception {
        UserFragment userFragment = userPage(8, "token-8", "小刚");
        tap(userFragment.getView().findViewById(R.id.user_fans_rl));
        UserFansActivity fans = Screens.openNext(userFragment.getActivity(), UserFansActivity.class);
        RecyclerView list = fans.findViewById(R.id.list_rv);
        assertTrue("the fans list shows the server's fans",
                Screens.waitFor(() -> textsOf(list, R.id.user_name_tv).size() == 2, 10));
        // The fans appear in the server's order.
        assertEquals("[用户1, 用户3]", textsOf(list, R.id.user_name_tv).toString());
        // Each fan's button shows the follow state: 取消关注 for 用户1, whom 小刚 already follows, and 关注
        // for 用户3, whom he does not.
        assertEquals("[取消关注, 关注]", textsOf(list, R.id.attention_tv).toString());

        // 关注 follows the fan back: the server adds 用户3 to the users 小刚 follows
        tap(list.getChildAt(1).findViewById(R.id.attention_tv));
        assertTrue(Screens.waitFor(() -> textsOf(list, R.id.attention_tv).toString().equals("[取消关注, 取消关注]"), 10));
        // The server's followee list is read directly, so that the check does not depend on what
        // the app displays.
        byte[] followees = AppDepend.Ins.provideDataManager().getUserAttentionList("followee_list", 8, "token-8", 0, 20)
                .execute().getData();
        assertTrue(new String(followees, StandardCharsets.UTF_8).contains("用户3"));
    }

    @Test
    public void userPageListsTheUsersMessagesAndOwnComments() throws Exception {
        UserFragment userFragment = userPage(7, "token-7", "小明");
        ViewGroup pager = messagesPager(userFragment);
        // The messages pager shows the interaction messages in the server's order.
        assertEquals("[用户2 评论了我的帖子, 用户1 关注了我]",
                textsOf(pager.findViewById(R.id.list_rv), R.id.user_name_tv).toString());

        tap(userFragment.getView().findViewById(R.id.user_comment_rl));
        UserCommentActivity comments = Screens.openNext(userFragment.getActivity(), UserCommentActivity.class);
        // The polling lambda looks the list up again on each pass, and the check passes once any
        // row's text is the comment.
        assertTrue("the user's own comments arrive from the server", Screens.waitFor(() ->
                textsOf(comments.findViewById(R.id.list_rv), R.id.text_tv).contains("下次也去海边"), 10));

        // the app ends (its lists leave memory, as at MainActivity's end) and 我的评论 opens again: from its cache
        String cacheTime = MelnodexCache.getDefaultCachePath() + "999999986_7.list.tmp" + MelnodexCache.SUFFIX_TIME;
        assertTrue(Screens.waitFor(() -> SPUtil.loadPrefLong(comments, cacheTime, 0) != 0, 10));
        // The comments page opens again only after the cache has been written. Otherwise the
        // reopened list would have nothing to read.
        RecyclerView again = commentsReopened(userFragment);
        assertTrue(Screens.waitFor(() -> textsOf(again, R.id.text_tv).contains("下次也去海边"), 10));
        // isFromNet is false when the list was filled from the cache and not from the server.
        assertFalse("read from the cache", WallpaperListManager.getInstance().getUserCommentList(7).isFromNet());
    }

    @Test
    public void theMessagesListEndsAfterTheServersLastMessage() throws Exception {
        ViewGroup pager = messagesPager(userPage(7, "token-7", "小明"));

        // the server has no more (hasmore false): the row under the messages says the list ends
        assertTrue("the list ends instead of loading on", Screens.waitFor(() -> {
            // The footer row only becomes a child of the list at a layout pass, so the pager is
            // laid out on every poll.
            View end = laidOut(pager).findViewById(R.id.list_rv).findViewById(R.id.common_load_more_end_view);
            return end != null && end.getVisibility() == View.VISIBLE;
        }, 10));
        // The footer carries no user_name_tv, so only the two message rows are counted.
        assertEquals(2, textsOf(pager.findViewById(R.id.list_rv), R.id.user_name_tv).size());
    }

    @Test
    public void bindPhoneSendsTheCodeAndBindsThePhoneOnceTheCodeMatches() throws Exception {
        UserData me = new UserData();
        me.setUtoken("user-pages-phone");
        me.setName("小李");
        me.setFrom("qq");
        // A real login with this token. userPage() without arguments then shows whatever login the
        // DataManager now holds.
        assertEquals(0, AppDepend.Ins.provideDataManager().userLogin(me).execute().getErr());
        UserFragment userFragment = userPage();
        userFragment.getView().findViewById(R.id.settings_rl).performClick();
        SettingsActivity settings = Screens.openNext(userFragment.getActivity(), SettingsActivity.class);
        rowNamed(settings.findViewById(R.id.settings_list), "账号设置").performClick();
        AccountSettingActivity account = Screens.openNext(settings, AccountSettingActivity.class);
        rowNamed(account.findViewById(R.id.listView), "绑定手机").performClick();
        BindPhoneActivity bind = Screens.openNext(account, BindPhoneActivity.class);

        ((EditText) bind.findViewById(R.id.wallpaperdd_phone_et)).setText("13800138000");
        // The send button makes the server send the text message, and the toast confirms that the
        // server took the request.
        bind.findViewById(R.id.wallpaperdd_send_pass_tv).performClick();
        assertTrue("the server takes the code request (verify)",
                Screens.waitFor(() -> toast().contains("发送短信成功"), 10));
        // a wrong code is refused by the app's own check
        EditText code = bind.findViewById(R.id.wallpaperdd_pass_et);
        // The wrong code is chosen so that it always differs from the real one. If the last code
        // is "000000" the test types "111111", and otherwise it types "000000".
        code.setText("000000".equals(AppDepend.Ins.provideDataManager().getLastVerifyCode()) ? "111111" : "000000");
        bind.findViewById(R.id.wallpaperdd_bind_btn).performClick();
        // The app checks the code locally with no server round trip, so the toast is read at once
        // without a wait.
        assertTrue(toast().contains("请输入正确的验证码"));

        // the code the text message carries binds the phone (report_phone)
        code.setText(AppDepend.Ins.provideDataManager().getLastVerifyCode());
        bind.findViewById(R.id.wallpaperdd_bind_btn).performClick();
        // The bind screen finishes only after the server has accepted the phone.
        assertTrue("the server binds the phone", Screens.waitFor(bind::isFinishing, 10));
        // The bound number is stored in the DataManager.
        assertEquals("13800138000", AppDepend.Ins.provideDataManager().getUserPhone());
    }

    @Test
    public void userPageOpensTheFollowsListWhereAnUnfollowLeavesIt() throws Exception {
        UserFragment userFragment = userPage(7, "token-7", "小明");
        tap(userFragment.getView().findViewById(R.id.user_attention_rl));
        UserAttentionActivity follows = Screens.openNext(userFragment.getActivity(), UserAttentionActivity.class);
        assertEquals("我的关注", ((TextView) follows.findViewById(R.id.title_name_tv)).getText().toString());

        RecyclerView list = follows.findViewById(R.id.list_rv);
        assertTrue("the follows list shows the server's followees",
                Screens.waitFor(() -> textsOf(list, R.id.user_name_tv).size() == 2, 10));
        // The followees appear in the server's order.
        assertEquals("[用户1, 用户2]", textsOf(list, R.id.user_name_tv).toString());
        // Every followee shows 取消关注, because the list only holds users that 小明 follows.
        assertEquals("[取消关注, 取消关注]", textsOf(list, R.id.attention_tv).toString());

        // 取消关注 asks first; the server drops the followee and the reloaded list no longer shows it
        tap(list.getChildAt(1).findViewById(R.id.attention_tv));
        ShadowDialog.getLatestDialog().findViewById(R.id.leftButton).performClick();
        assertTrue("the unfollowed user leaves the list",
                Screens.waitFor(() -> textsOf(list, R.id.user_name_tv).toString().equals("[用户1]"), 10));
    }

    @Test
    public void accountSettingsEditInfoSendsTheNewNicknameAndTheUserPageShowsIt() throws Exception {
        UserData me = new UserData();
        me.setUtoken("user-pages-edit");
        me.setName("小红");
        me.setFrom("qq");
        assertEquals(0, AppDepend.Ins.provideDataManager().userLogin(me).execute().getErr());
        UserFragment userFragment = userPage();
        TextView nickname = userFragment.getView().findViewById(R.id.wallpaperdd_user_nickname_text);
        // After the login, the page shows the name the server returned.
        assertEquals("小红", nickname.getText().toString());

        userFragment.getView().findViewById(R.id.settings_rl).performClick();
        SettingsActivity settings = Screens.openNext(userFragment.getActivity(), SettingsActivity.class);
        rowNamed(settings.findViewById(R.id.settings_list), "账号设置").performClick();
        AccountSettingActivity account = Screens.openNext(settings, AccountSettingActivity.class);
        rowNamed(account.findViewById(R.id.listView), "编辑资料").performClick();
        // The edit screen is started for a result, so its intent is read from the forResult record
        // and not from the plain started intents.
        ShadowActivity.IntentForResult forResult = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(EditUserInfoActivity.class.getName(), forResult.intent.getComponent().getClassName());
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, forResult.intent).setup().get();
        EditText nicknameEdit = edit.findViewById(R.id.nickname_et);
        // The edit screen opens with the current nickname filled in.
        assertEquals("小红", nicknameEdit.getText().toString());

        nicknameEdit.setText("小红帽");
        edit.findViewById(R.id.save_tv).performClick();
        // The edit screen finishes only after the server has taken the new profile.
        assertTrue("the server takes the new profile", Screens.waitFor(edit::isFinishing, 10));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // the account page fetches the user info again, and the user page follows the stored user
        shadowOf(account).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        // The test waits until the fetched nickname has been stored.
        assertTrue(Screens.waitFor(() -> "小红帽".equals(AppDepend.Ins.provideDataManager().getUserNickname()), 10));
        // Idling the main looper runs the page's posted updates, so the nickname view has changed
        // by the next line.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小红帽", nickname.getText().toString());
    }

    @Test
    public void settingsLogoutReturnsTheUserPageToAGuest() throws Exception {
        UserFragment userFragment = userPage(7, "token-7", "小明");
        userFragment.getView().findViewById(R.id.settings_rl).performClick();
        SettingsActivity settings = Screens.openNext(userFragment.getActivity(), SettingsActivity.class);
        assertNotNull(rowNamed(settings.findViewById(R.id.settings_list), "账号设置"));

        rowNamed(settings.findViewById(R.id.settings_list), "退出登录").performClick();
        // 退出登录 opens an AlertDialog, whose positive button confirms the logout.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The logout's follow-up work is posted to the main looper, so the looper is run before
        // the results are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(WallpaperLoginUtils.getInstance().isLogin());
        // The settings screen closes itself after the logout.
        assertTrue(settings.isFinishing());
        // A guest's page shows 点击登录 where the nickname was.
        assertEquals("点击登录", ((TextView) userFragment.getView().findViewById(R.id.wallpaperdd_user_nickname_text))
                .getText().toString());
    }

    @Test
    public void theUserPagesLogoutRowReturnsItToAGuest() throws Exception {
        UserFragment userFragment = userPage(7, "token-7", "小明");
        // The user page has its own logout row, which takes the same confirm path as the one in
        // the settings.
        userFragment.getView().findViewById(R.id.logout_rl).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("退出登录 asks first", confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(WallpaperLoginUtils.getInstance().isLogin());
        assertEquals("点击登录", ((TextView) userFragment.getView().findViewById(R.id.wallpaperdd_user_nickname_text))
                .getText().toString());
    }

    @Test
    public void anOwnPostDeletedFromTheUsersPageStaysDeleted() throws Exception {
        UserFragment userFragment = userPage(9, "token-9", "小华");
        // The top row of the page opens the user's own detail page.
        tap(userFragment.getView().findViewById(R.id.user_detail_top_rl));
        UserDetailActivity detail = Screens.openNext(userFragment.getActivity(), UserDetailActivity.class);
        RecyclerView list = detail.findViewById(R.id.list_rv);
        assertTrue("the user's own post arrives", Screens.waitFor(() -> rowWith(list, "楼下的城市夜景") != null, 10));

        rowWith(list, "楼下的城市夜景").findViewById(R.id.setting_iv).performClick();
        // The row's menu is a PopupWindow, so its delete entry is found through the application
        // shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_tv).performClick();
        assertTrue("the server deletes the post", Screens.waitFor(() -> toast().contains("删除成功"), 10));
        // the list is fetched again: the server no longer has the post
        UserPostList posts = WallpaperListManager.getInstance().getUserPostList(9, "token-9");
        // The size is only trusted once the list has stopped retrieving, so a reload that is still
        // running cannot pass the check with a stale count.
        assertTrue(Screens.waitFor(() -> !posts.isRetrieving() && posts.getListSize() == 0, 10));
    }

    @Test
    public void anOwnCommentDeletedFromTheUsersCommentsStaysDeleted() throws Exception {
        UserFragment userFragment = userPage(9, "token-9", "小华");
        tap(userFragment.getView().findViewById(R.id.user_comment_rl));
        UserCommentActivity comments = Screens.openNext(userFragment.getActivity(), UserCommentActivity.class);
        RecyclerView list = comments.findViewById(R.id.list_rv);
        // The RecyclerView only adds its rows at a layout pass, so the list is laid out before the
        // rows are counted.
        assertTrue("the user's own comments arrive", Screens.waitFor(() -> textsOf(laidOut(list), R.id.text_tv).size() == 3, 10));

        // the middle one of three
        rowWith(list, "日落拍得真好").findViewById(R.id.delete_iv).performClick();
        // The left button of the confirm dialog carries out the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.leftButton).performClick();
        assertTrue("the server deletes the comment", Screens.waitFor(() -> toast().contains("删除成功"), 10));
        // loaded again, the user's comments no longer hold it
        byte[] left = AppDepend.Ins.provideDataManager().getUserCommentList(9, -1, 20).execute().getData();
        assertFalse(new String(left, StandardCharsets.UTF_8).contains("日落拍得真好"));

        // the app ends and 我的评论 opens again from its cache: the other two stay, the deleted one is gone
        RecyclerView again = commentsReopened(userFragment);
        // The reopened list is also laid out before counting. Two rows show that the cache was
        // updated by the delete and does not still hold the old three.
        assertTrue(Screens.waitFor(() -> textsOf(laidOut(again), R.id.text_tv).size() == 2, 10));
        // The two remaining comments keep their original order.
        assertEquals("[想去看星星, 星星连成线了]", textsOf(again, R.id.text_tv).toString());
        assertFalse("read from the cache", WallpaperListManager.getInstance().getUserCommentList(9).isFromNet());
    }

    @Test
    public void closingTheAccountEndsItOnTheServer() throws Exception {
        UserData me = new UserData();
        me.setUtoken("user-pages-close");
        me.setName("小周");
        me.setFrom("qq");
        // The suid is kept, so that after the account is closed the test can show that this exact
        // account is gone.
        int suid = AppDepend.Ins.provideDataManager().userLogin(me).execute().getData().getSuid();
        UserFragment userFragment = userPage();
        userFragment.getView().findViewById(R.id.settings_rl).performClick();
        SettingsActivity settings = Screens.openNext(userFragment.getActivity(), SettingsActivity.class);
        rowNamed(settings.findViewById(R.id.settings_list), "账号设置").performClick();
        AccountSettingActivity account = Screens.openNext(settings, AccountSettingActivity.class);
        rowNamed(account.findViewById(R.id.listView), "注销账号").performClick();
        // the warning's 确定 counts down ten seconds first
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.rightButton);
        // Advancing the main looper's clock by 11 seconds runs the whole countdown without any
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        AccountDestroyActivity destroy = Screens.openNext(account, AccountDestroyActivity.class);
        // 确认注销 waits for the tick
        TextView destroyConfirm = destroy.findViewById(R.id.confirm_tv);
        assertEquals("确认注销", destroyConfirm.getText().toString());
        // The confirm button stays disabled until the check box is ticked.
        assertFalse(destroyConfirm.isEnabled());
        destroy.findViewById(R.id.check_iv).performClick();
        assertTrue(destroyConfirm.isEnabled());
        destroyConfirm.performClick();
        // A final dialog asks once more, and its right button goes ahead with closing the account.
        ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
        assertTrue("the server closes the account", Screens.waitFor(destroy::isFinishing, 10));
        // Closing the account also logs the app out.
        assertFalse(WallpaperLoginUtils.getInstance().isLogin());

        // the account is gone: no user info, and the same sign-in makes a new account
        assertTrue(AppDepend.Ins.provideDataManager().getUserInfo(suid, "user-pages-close").execute().getErr() != 0);
        // Signing in again with the same token gives a different suid, so the server made a new
        // account.
        assertTrue(AppDepend.Ins.provideDataManager().userLogin(me).execute().getData().getSuid() != suid);
    }

    /** The user page of a user stored as logged in (what a login leaves behind). */
    private static UserFragment userPage(int suid, String token, String nickname) {
        // Only the stored fields are written and the server is not asked, so the page believes it
        // is logged in as this user.
        DataManager dataManager = AppDepend.Ins.provideDataManager();
        dataManager.setUserToken(token);
        dataManager.setUserServerId(suid);
        dataManager.setUserNickname(nickname);
        dataManager.setUserFrom("qq");
        return userPage();
    }

    private static UserFragment userPage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserFragment userFragment = UserFragment.newInstance();
        // commitNow makes the fragment's view exist as soon as this method returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, userFragment).commitNow();
        return userFragment;
    }

    /** The user page's login-guarded entries drop a tap within 500 ms of the one before (any test's). */
    /** The app's lists leave memory (as at MainActivity's end) and 我的评论 opens again: its list. */
    private static RecyclerView commentsReopened(UserFragment userFragment) throws InterruptedException {
        // onDestroy empties the manager's lists, so the next opening of 我的评论 cannot reuse the list
        // still in memory.
        WallpaperListManager.getInstance().onDestroy();
        tap(userFragment.getView().findViewById(R.id.user_comment_rl));
        // The reopened page's list is returned. Callers wait for its rows themselves.
        return Screens.openNext(userFragment.getActivity(), UserCommentActivity.class).findViewById(R.id.list_rv);
    }

    /** 我的消息 opened from the user page, once its tab pages show the server's interaction messages. */
    private static ViewGroup messagesPager(UserFragment userFragment) throws Exception {
        tap(userFragment.getView().findViewById(R.id.user_message_rl));
        UserMessageActivity messages = Screens.openNext(userFragment.getActivity(), UserMessageActivity.class);
        // The tab pages live in this pager, so the rows are found through it.
        ViewGroup pager = messages.findViewById(R.id.pager_vp);
        // the tab pages show their rows at a layout pass
        assertTrue("the interaction messages arrive from the server", Screens.waitFor(() ->
                textsOf(laidOut(pager).findViewById(R.id.list_rv), R.id.user_name_tv).size() == 2, 10));
        return pager;
    }

    private static void tap(View view) throws InterruptedException {
        // A 600 ms sleep before every tap clears the 500 ms window that the javadoc above
        // describes, even when the previous tap came from another test.
        Thread.sleep(600);
        view.performClick();
    }



    private static ViewGroup laidOut(ViewGroup view) {
        // Measuring and laying out at a fixed 1080 by 1920 gives the view a size, so that lists
        // inside it create their rows without a real window.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /** The text of the last toast (ToastUtil writes it into the toast's own layout). */
    private static String toast() {
        // Returning "" when no toast has been shown yet lets contains() simply fail while a wait
        // keeps polling.
        return ShadowToast.getLatestToast() == null ? "" : Screens.textsOf(ShadowToast.getLatestToast().getView());
    }

    /** The row of a list that shows the words. */
    private static View rowWith(RecyclerView list, String words) {
        // Only rows currently attached to the list are searched. The method returns null when no
        // row shows the words, which lets waitFor keep polling.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.textsOf(list.getChildAt(i)).contains(words)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * A missing row fails the test at once with its name, instead of leading to a null click
     * later.
     */
    private static View rowNamed(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.setting_item_name);
            // contentEquals compares the row's CharSequence text directly.
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * The texts are collected in the order of the children. Rows without the given id, such as a
     * list's load-more footer, are skipped, so only real rows are counted.
     */
    private static List<String> textsOf(ViewGroup list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
