package com.belrolia.mengliao.meinfo.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MeInfoActivityTest {

    @Test
    public void showsTheStoredProfileAndOpensEachScreenFromItsRow() {
        GlobalConfig.setNickName(RuntimeEnvironment.getApplication(), "小明");
        GlobalConfig.setUserID(RuntimeEnvironment.getApplication(), "10086");
        MeInfoActivity activity = Robolectric.buildActivity(MeInfoActivity.class).setup().get();

        assertEquals("小明", ((TextView) activity.findViewById(R.id.me_name)).getText().toString());
        assertEquals(activity.getString(R.string.melnodex_code) + ":10086",
                ((TextView) activity.findViewById(R.id.me_code)).getText().toString());

        int[] rows = {R.id.me_name_layout, R.id.me_gift_center, R.id.me_black_list, R.id.me_about};
        Class<?>[] screens = {ChangeNameActivity.class, GiftCenterActivity.class, BlackListActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }
}
