/*
 * Replacement for uCrop (com.yalantis.ucrop), which no registry serves. The crop screen is handed
 * on to the served android-crop library (com.soundcloud.android.crop), which does the cropping.
 * The crop screen: android-crop's CropImageActivity, with uCrop's colours applied. It must be
 * declared in the manifest.
 */
package com.yalantis.ucrop;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;

import com.soundcloud.android.crop.CropImageActivity;

public class UCropActivity extends CropImageActivity {
    public static final int NONE = 0;
    public static final int SCALE = 1;
    public static final int ROTATE = 2;
    public static final int ALL = 3;

    static final String EXTRA_OPTIONS = "com.yalantis.ucrop.Options";
    static final String EXTRA_HIDE_BOTTOM_CONTROLS = "com.yalantis.ucrop.HideBottomControls";
    static final String EXTRA_STATUS_BAR_COLOR = "com.yalantis.ucrop.StatusBarColor";
    static final String EXTRA_TOOL_BAR_COLOR = "com.yalantis.ucrop.ToolbarColor";
    static final String EXTRA_TOOL_BAR_TITLE = "com.yalantis.ucrop.UcropToolbarTitleText";
    static final String EXTRA_ALLOWED_GESTURES = "com.yalantis.ucrop.AllowedGestures";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Bundle options = getIntent().getBundleExtra(EXTRA_OPTIONS);
        if (options == null) {
            return;
        }
        // The hide-bottom-controls and allowed-gesture options are never read here, though uCrop's
        // own screen applies them.
        if (options.containsKey(EXTRA_STATUS_BAR_COLOR) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(options.getInt(EXTRA_STATUS_BAR_COLOR));
        }
        if (options.containsKey(EXTRA_TOOL_BAR_COLOR) && getActionBar() != null) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(options.getInt(EXTRA_TOOL_BAR_COLOR)));
        }
        if (options.containsKey(EXTRA_TOOL_BAR_TITLE)) {
            setTitle(options.getString(EXTRA_TOOL_BAR_TITLE));
        }
    }
}
