/*
 * Declares a picture-picking popup with setters for crop, aspect, output size and album use, show
 * and dismiss controls, an onActivityResult hook, and a listener that gets a Uri and path or an
 * error code.
 */
package com.melnodex.componentbase.video_template.config;

import android.content.Intent;
import android.net.Uri;

public interface ISelectPicPopupWindow {

    void setOnSelectListener(OnSelectListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setNeedCrop(boolean isNeed);

    void setAspect(int aspectX, int aspectY);

    void setOutput(int outputX, int outputY);

    void setUseOwnerAlubm(boolean isUse);

    void show();

    void dismiss();

    boolean isShowing();

    interface OnSelectListener {
        void onSelectFinish(Uri uri, String path);

        void onSelectFailed(int errCode);
    }
}
