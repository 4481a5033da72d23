package com.belrolia.mengliao;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.CheckBox;

import com.belrolia.mengliao.im.ui.HomeActivity;
import com.belrolia.mengliao.im.ui.fragment.TopicFragment;
import com.belrolia.mengliao.timchat.presentation.business.LoginBusiness;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.soldaren.wallpaper.ui.Screens;
import com.soldaren.wallpaper.ui.UserLoginActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.tencent.TIMManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: the chat home as a user opens it (the content server answers it), and a guest's login through the
 * wallpaper login that its 我 starts.
 */
public final class ChatHome {
    /**
     * Static, so comeBack pauses and resumes the home of the last openAsGuest.
     */
    private static ActivityController<HomeActivity> controller;

    private ChatHome() {
    }

    /** Logs the wallpaper and chat user out: the IM and wallpaper singletons keep a user from one test to the next. */
    public static void asGuest() {
        WallpaperLoginUtils.getInstance().logout();
        LoginBusiness.logout(null);
    }

    /** The chat home of a guest, once its topics are listed. */
    public static HomeActivity openAsGuest() throws InterruptedException {
        asGuest();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Waits with a bound of 20 for the content server's first page of topics.
        if (!Screens.waitFor(() -> topics(home).getAdapter().getItemCount() > 0, 20)) {
            throw new AssertionError("no topics came");
        }
        return home;
    }

    /** Back on the home from a screen it opened: it pauses and resumes. */
    public static void comeBack() {
        controller.pause().resume();
    }

    /** The topic list of the home's first tab. */
    public static SuperRecyclerView topics(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TopicFragment) {
                // R.id.rv_content inside the topic fragment's view.
                return (SuperRecyclerView) f.getView().findViewById(R.id.rv_content);
            }
        }
        throw new AssertionError("no topic tab");
    }

    /** 我 → the activity answering the login action (agreement ticked, QQ) → its result back on the home, logged in to the chat. */
    public static HomeActivity logIn(HomeActivity home) throws InterruptedException {
        home.findViewById(R.id.to_me).performClick();
        // The tap starts an implicit intent. Resolving it through the package manager checks that
        // the wallpaper login answers it, not only that something started.
        Intent request = shadowOf(home).getNextStartedActivity();
        ResolveInfo answer = home.getPackageManager().resolveActivity(request, 0);
        if (answer == null || !UserLoginActivity.class.getName().equals(answer.activityInfo.name)) {
            throw new AssertionError("the wallpaper login does not answer " + request.getAction());
        }
        // Built from a copy of the request made explicit, so the login keeps its action and
        // extras.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class,
                new Intent(request).setClassName(home, answer.activityInfo.name)).setup().get();
        ((CheckBox) login.findViewById(com.soldaren.wallpaper.R.id.policy_check_cb)).setChecked(true);
        login.findViewById(com.soldaren.wallpaper.R.id.qq_tv).performClick();
        if (!Screens.waitFor(login::isFinishing, 20)) {
            throw new AssertionError("the wallpaper login did not end");
        }
        // Robolectric delivers no result between activities built apart, so the login's result
        // code and intent are handed to the home here.
        shadowOf(home).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The chat login follows the result asynchronously. It is done once the chat's login user
        // is set.
        if (!Screens.waitFor(() -> !TextUtils.isEmpty(TIMManager.getInstance().getLoginUser()), 20)) {
            throw new AssertionError("not logged in to the chat");
        }
        return home;
    }
}
