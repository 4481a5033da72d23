/*
 * Checks the two paths of PermissionUtil. When a permission is missing, an explanation dialog
 * shows first, and its confirm button sends the system request through the permission library's
 * BridgeActivity. When the permission is already granted, the listener is called at once and no
 * dialog appears. Recorder logs each callback with its count and flag, so the result compares as a
 * single string.
 */
package com.soldaren.common.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.R;
import com.soldaren.common.utils.PermissionUtil;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    private static class Recorder implements PermissionUtil.PermissionListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onGranted(List<String> grantedPermissions, boolean isRequest) {
            // Records the permission count and the isRequest flag, for example granted 1 false
            // when nothing had to be asked.
            calls.add("granted " + grantedPermissions.size() + " " + isRequest);
        }

        @Override
        public void onDenied(List<String> deniedPermissions, boolean neverAskAgain) {
            calls.add("denied");
        }
    }

    @Test
    public void storageRequestExplainsThenAsksTheSystem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();

        // The action message passed here is expected as the text of the dialog's storage row.
        PermissionUtil.requestStoragePermission(activity, PermissionDialog.ACTION_MESSAGE_DOWN_VIDEO, recorder);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // For a storage request only the storage row is visible; the camera and phone state rows
        // stay hidden.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.storage_ll).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.camera_ll).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.phone_state_ll).getVisibility());
        assertEquals(PermissionDialog.ACTION_MESSAGE_DOWN_VIDEO,
                ((TextView) dialog.findViewById(R.id.storage_tv)).getText().toString());

        dialog.findViewById(R.id.confirm_tv).performClick();
        // Idling the main looper runs anything the click posted before the dialog and the started
        // activity are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        Intent ask = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertNotNull(ask);
        assertEquals(BridgeActivity.class.getName(), ask.getComponent().getClassName());
        // The storage request covers both read and write external storage, passed in that order in
        // the KEY_PERMISSIONS extra.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                ask.getStringArrayExtra("KEY_PERMISSIONS"));
        // No callback has fired yet, because the system request has not been answered.
        assertTrue(recorder.calls.isEmpty());
    }

    @Test
    public void grantedPermissionsNeedNoDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Clears dialogs left from earlier work, so a null latest dialog below proves none was
        // shown by this request.
        ShadowDialog.reset();
        Recorder recorder = new Recorder();

        PermissionUtil.requestCameraPermission(activity, "用于拍摄照片", recorder);

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, recorder.calls.size());
        // isRequest is false because the camera permission was already granted and no request was
        // made.
        assertEquals("granted 1 false", recorder.calls.get(0));
    }
}
