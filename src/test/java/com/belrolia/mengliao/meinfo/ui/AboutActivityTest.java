/*
 * Opens the about screen on its own and checks the version text that it shows and that its return
 * button finishes the activity.
 */
package com.belrolia.mengliao.meinfo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belrolia.mengliao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheInstalledVersionAndReturnCloses() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version label reads version1.0.
        assertEquals("version1.0", ((TextView) activity.findViewById(R.id.verion)).getText().toString());
        activity.findViewById(R.id.return_btn).performClick();
        // isFinishing shows that finish was called on the click.
        assertTrue(activity.isFinishing());
    }
}
