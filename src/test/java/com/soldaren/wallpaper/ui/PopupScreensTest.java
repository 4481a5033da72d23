/*
 * Checks the main screen's popups through the shadow application, which records the popup window
 * shown most recently; latestPopup reads that record, so each check refers to whatever popup the
 * previous click opened. The upload chooser is closed before the community tab is opened, and the
 * post's setting popup is cancelled before the post's detail opens.
 */
package com.soldaren.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.upload.PostDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;

/**
 * The popups the main screen opens from its start: 上传 opens the upload chooser, a post's setting button
 * opens its bottom popup (关注/收藏/分享/举报), and the post opened from the list shows no such panel of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * Stays on the last popup shown even after it is dismissed, which is what lets the test check
     * isShowing after closing the chooser.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void uploadChooserAndPostSettingPopupOpen() throws Exception {
        MainActivity main = Screens.openMain();
        main.findViewById(R.id.upload_fl).performClick();
        Screens.waitFor(() -> latestPopup() != null && latestPopup().isShowing(), 5);
        String chooser = Screens.textsOf(latestPopup().getContentView());
        assertTrue(chooser, chooser.contains("上传壁纸") && chooser.contains("图片生成视频"));
        // After its close button is clicked, the same chooser popup must report that it is no
        // longer showing.
        latestPopup().getContentView().findViewById(R.id.colse_iv).performClick();
        assertFalse(latestPopup().isShowing());

        main.findViewById(R.id.community_rl).performClick();
        View[] post = new View[1];
        // The one-element array lets the lambda hand the found setting button out; the tab's view
        // and list are null until the community page and the server's posts arrive, and each poll
        // checks for both.
        assertTrue("posts arrive from the server", Screens.waitFor(() -> {
            View tabView = main.getCurrentPage().getInstance().getView();
            RecyclerView list = tabView == null ? null : tabView.findViewById(R.id.list_rv);
            post[0] = list == null || list.getChildCount() == 0 ? null : list.getChildAt(0).findViewById(R.id.setting_iv);
            return post[0] != null;
        }, 20));
        // Two getParent steps climb from the setting button to the post's item view, which must
        // show neither 举报 nor 取消 itself; those belong to the popup.
        String item = Screens.textsOf((View) post[0].getParent().getParent());
        assertFalse(item, item.contains("举报") || item.contains("取消"));

        Thread.sleep(600); // the app drops a tap within 500 ms of the last one as a repeat
        post[0].performClick();
        // No waitFor here: the setting popup has to be showing as soon as performClick returns.
        PopupWindow setting = latestPopup();
        assertTrue(setting.isShowing());
        String choices = Screens.textsOf(setting.getContentView());
        for (String choice : new String[] {"关注", "收藏", "分享", "举报"}) {
            assertTrue(choices, choices.contains(choice));
        }
        setting.getContentView().findViewById(R.id.cancel_tv).performClick();

        ((View) post[0].getParent().getParent()).findViewById(R.id.comment_tv).performClick();
        PostDetailActivity detail = Screens.openNext(main, PostDetailActivity.class);
        RecyclerView comments = detail.findViewById(R.id.list_rv);
        assertTrue("the post shows", Screens.waitFor(() -> comments.getChildCount() > 0, 20));
        // The first child is the post's own head item: its text shows, and unlike the list's
        // setting popup it carries no 举报.
        View head = comments.getChildAt(0);
        assertEquals(View.VISIBLE, head.findViewById(R.id.text_tv).getVisibility());
        assertFalse(Screens.textsOf(head).contains("举报"));
    }
}
