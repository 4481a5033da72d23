package com.belrolia.mengliao.meinfo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;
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
public class EditInfoTest {

    @Test
    public void genderPopupSavesTheCheckedGenderAndTheProfileShowsIt() {
        MeInfoActivity activity = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
        GlobalConfig.setGender(activity, "0");

        activity.findViewById(R.id.me_gender_layout).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.radioFemale).performClick();
        popup.getContentView().findViewById(R.id.change_gender_save_btn).performClick();

        assertEquals("1", GlobalConfig.getGender(activity));
        assertEquals(activity.getString(R.string.gender_female),
                ((TextView) activity.findViewById(R.id.me_gender)).getText().toString());
    }
}
