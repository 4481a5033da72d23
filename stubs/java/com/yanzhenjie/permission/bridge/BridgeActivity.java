/*
 * Replacement for AndPermission (com.yanzhenjie.permission), which no registry serves: runtime
 * permission requests through a transparent bridge activity, permission checks, and the system
 * settings screens.
 * A transparent activity that asks the system for the permissions and hands the answer back to
 * RequestManager. It must be declared in the manifest (translucent, no UI).
 */
package com.yanzhenjie.permission.bridge;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

public class BridgeActivity extends Activity {
    static final String KEY_PERMISSIONS = "KEY_PERMISSIONS";
    static final String KEY_CODE = "KEY_CODE";

    private int code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        code = getIntent().getIntExtra(KEY_CODE, 0);
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        if (savedInstanceState != null) {
            return;
        }
        if (permissions == null || permissions.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            RequestManager.finish(code);
            finish();
            return;
        }
        requestPermissions(permissions, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            boolean refused = grantResults[i] != PackageManager.PERMISSION_GRANTED;
            RequestManager.setAlwaysDenied(permissions[i],
                    refused && !shouldShowRequestPermissionRationale(permissions[i]));
        }
        RequestManager.finish(code);
        finish();
    }
}
