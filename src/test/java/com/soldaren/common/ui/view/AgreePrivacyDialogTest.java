/*
 * Checks AgreePrivacyDialog as built by its Builder. The agree button calls onAccess and closes
 * the dialog, and the refuse button calls onRefuse and closes it. The title row shows only when a
 * title was set. One callback records calls in order across both dialogs, so the full sequence is
 * checked at the end.
 */
package com.soldaren.common.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgreePrivacyDialogTest {

    @Test
    public void agreeAndRefuseReachTheCallbackAndCloseTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Shared by both dialogs, so the order of calls across them can be checked at the end.
        final List<String> calls = new ArrayList<>();
        AgreePrivacyDialog.Callback callback = new AgreePrivacyDialog.Callback() {
            @Override
            public void onAccess() {
                calls.add("access");
            }

            @Override
            public void onRefuse() {
                calls.add("refuse");
            }
        };

        AgreePrivacyDialog dialog = new AgreePrivacyDialog.Builder(activity)
                .setTitle("隐私政策")
                .setMessage("请阅读")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setCallBack(callback)
                .show();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The title set on the builder lands in the name view, which becomes visible.
        assertEquals("隐私政策", ((TextView) dialog.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.name).getVisibility());

        dialog.findViewById(R.id.sure_btn).performClick();
        // Idling the main looper lets any dismissal posted by the click run before isShowing is
        // read.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        // No title is set this time, so the name row is expected to stay hidden.
        AgreePrivacyDialog second = new AgreePrivacyDialog.Builder(activity).setCallBack(callback).show();
        assertEquals(View.GONE, second.findViewById(R.id.name).getVisibility());
        second.findViewById(R.id.refuse_btn).performClick();
        // This check comes without idling the main looper, so the refuse click is expected to
        // close the dialog directly.
        assertFalse(second.isShowing());
        assertEquals(2, calls.size());
        assertEquals("access", calls.get(0));
        assertEquals("refuse", calls.get(1));
    }
}
