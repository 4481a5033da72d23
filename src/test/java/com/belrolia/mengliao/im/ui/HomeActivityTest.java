package com.belrolia.mengliao.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belrolia.mengliao.ChatHome;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.login.LoginApi;
import com.belrolia.mengliao.mina.service.MatchService;
import com.soldaren.wallpaper.ui.Screens;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.tencent.TIMManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

/**
 * The chat home: a guest sees the server's topics; 我 starts the login action, which the wallpaper login answers;
 * its user comes back logged in to the chat (account, sig and IM login from the chat server) and the match
 * service is started at the socket the server names; 我 then shows the account. The chat account keeps the nickname
 * it is registered with, whatever characters it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @After
    public void asGuest() {
        ChatHome.asGuest();
    }

    @Test
    public void aGuestSeesTheTopicsAndLogsInThroughTheWallpaperLoginFromMyInfo() throws Exception {
        HomeActivity home = ChatHome.openAsGuest();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.toolbar_nb);
        assertEquals(home.getString(R.string.topic), tabs.getTabAt(0).getText().toString());
        assertEquals(home.getString(R.string.friends), tabs.getTabAt(1).getText().toString());
        RecyclerView topics = ChatHome.topics(home).getRecyclerView();
        topics.measure(0, 0);
        topics.layout(0, 0, 1080, 1920);
        String texts = Screens.textsOf(topics);
        assertTrue(texts, texts.contains("周末去哪儿玩") && texts.contains("一起听歌"));

        ChatHome.logIn(home);
        String uid = GlobalConfig.getUserID(home);
        assertEquals(uid, TIMManager.getInstance().getLoginUser());
        assertTrue(uid, Long.parseLong(uid) >= 20001);
        assertTrue(WallpaperLoginUtils.getInstance().isLogin());
        // the match service logs in at the socket that the server's property names
        assertTrue(Screens.waitFor(() -> shadowOf(home).peekNextStartedService() != null, 20));
        Intent match = shadowOf(home).getNextStartedService();
        assertEquals(MatchService.class.getName(), match.getComponent().getClassName());
        assertEquals("socket.chatapp.example", match.getStringExtra("HOSTNAME"));
        assertEquals("9100", match.getStringExtra("PORT"));

        home.findViewById(R.id.to_me).performClick();
        Screens.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("meInfoFragment") != null, 5);
        TextView code = (TextView) home.findViewById(R.id.me_code);
        assertEquals(home.getString(R.string.melnodex_code) + ":" + uid, code.getText().toString());
        String name = ((TextView) home.findViewById(R.id.me_name)).getText().toString();
        assertTrue(name, name.startsWith(WallpaperLoginUtils.getInstance().getUserData().getName()));
    }

    @Test
    public void theChatAccountKeepsTheNicknameItIsRegisteredWith() throws Exception {
        String answer = ChatLiveRoomActivityTest.Phone.answer(cb -> LoginApi.getInstance().registerMelnoDex(cb, "夜&雨?", "",
                "nickname-openkey", "", "nickname-openkey"));
        assertEquals("夜&雨?", new JSONObject(answer).getJSONObject("result").getString("nickname"));
    }
}
