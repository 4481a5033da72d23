package com.belrolia.mengliao.im.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.symetix.aichang.aichangkey.ShadowACkey;

import com.belrolia.mengliao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowACkey.class)
public class ChatLiveRoomActivityTest {

    @Test
    public void roomShowsItsTitleAndStartsWithTheSystemTip() {
        Bundle bundle = new Bundle();
        bundle.putString("sig", "sig");
        bundle.putString("ip", "localhost");
        bundle.putInt("port", 1);
        bundle.putString("rid", "r1");
        bundle.putString("topic_id", "t1");
        bundle.putInt("role", 2);
        bundle.putString("cover", "http://localhost:1/cover.png");
        bundle.putString("title", "周末去哪玩");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatLiveRoomActivity.class);
        intent.putExtras(bundle);

        ChatLiveRoomActivity activity = Robolectric.buildActivity(ChatLiveRoomActivity.class, intent).setup().get();
        assertEquals("周末去哪玩", ((TextView) activity.findViewById(R.id.chat_title)).getText().toString());
        RecyclerView messages = (RecyclerView) activity.findViewById(R.id.chat_recyclerView);
        assertEquals(1, messages.getAdapter().getItemCount());
    }
}
