/*
 * Each test first logs in through ChatHome against the ContentServer started once for the class,
 * then opens my info with the to_me button and drives it only by clicks, reading results back from
 * the home's views, toasts and the application's latest popup. A nickname is edited in
 * ChangeNameActivity, which must finish before ChatHome.comeBack returns to the home, while the
 * gender is changed in a popup on the home itself. After each test ChatHome.asGuest runs, so the
 * next test again starts from a guest home.
 */
package com.belrolia.mengliao.meinfo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrolia.mengliao.ChatHome;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.im.ui.HomeActivity;
import com.soldaren.wallpaper.ui.Screens;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;

/**
 * My info on the chat home (我, logged in): a one-letter nickname is refused; a new one is saved by the chat server,
 * whose answer my info shows on return; the gender popup saves the checked gender and opens on the gender shown.
 */
@RunWith(RobolectricTestRunner.class)
public class EditInfoTest {

    /**
     * Runs once before both tests, so the login and the saves in each test go to the same running
     * server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @After
    public void asGuest() {
        ChatHome.asGuest();
    }

    @Test
    public void aNewNicknameIsSavedByTheServerAndTheGenderPopupSavesTheCheckedGender() throws Exception {
        HomeActivity home = ChatHome.logIn(ChatHome.openAsGuest());
        home.findViewById(R.id.to_me).performClick();
        Screens.waitFor(() -> home.findViewById(R.id.me_name) != null, 5);

        home.findViewById(R.id.me_name_layout).performClick();
        ChangeNameActivity change = Screens.openNext(home, ChangeNameActivity.class);
        EditText name = (EditText) change.findViewById(R.id.change_name);
        // A nickname of a single character is the refused case; the toast text checked below is
        // the only sign of the refusal, and the screen stays open for the second try.
        name.setText("小");
        change.findViewById(R.id.save).performClick();
        assertEquals("昵称不合法", ShadowToast.getTextOfLatestToast());
        name.setText("小明同学");
        change.findViewById(R.id.save).performClick();
        // Finishing is the sign that the server accepted the name; the wait gives up after 20 and
        // fails the assert if the screen is still open.
        assertTrue(Screens.waitFor(change::isFinishing, 20));
        // back on the home, my info shows the server's answer
        ChatHome.comeBack();
        assertEquals("小明同学", ((TextView) home.findViewById(R.id.me_name)).getText().toString());

        home.findViewById(R.id.me_gender_layout).performClick();
        // The popup is read from the application's shadow, since the gender popup has no view id
        // on the home to look it up by.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.radioFemale).performClick();
        popup.getContentView().findViewById(R.id.change_gender_save_btn).performClick();
        // The label is checked right after the save click with no wait, so the home's gender text
        // has to change at once.
        assertEquals(home.getString(R.string.gender_female), ((TextView) home.findViewById(R.id.me_gender)).getText().toString());
    }

    @Test
    public void theGenderPopupOpensOnTheGenderShown() throws Exception {
        HomeActivity home = ChatHome.logIn(ChatHome.openAsGuest());
        home.findViewById(R.id.to_me).performClick();
        Screens.waitFor(() -> home.findViewById(R.id.me_gender) != null, 5);
        // A freshly logged-in account shows male here, and the popup below must open with that
        // same choice checked.
        assertEquals(home.getString(R.string.gender_male), ((TextView) home.findViewById(R.id.me_gender)).getText().toString());

        home.findViewById(R.id.me_gender_layout).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(R.id.radioMale, ((RadioGroup) popup.getContentView().findViewById(R.id.setting_gender)).getCheckedRadioButtonId());
    }
}
