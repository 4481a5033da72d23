/*
 * Replacement for uCrop (com.yalantis.ucrop), which no registry serves.
 * Result of cropping a picture to a file.
 */
package com.yalantis.ucrop.callback;

import android.net.Uri;

public interface BitmapCropCallback {
    void onBitmapCropped(Uri resultUri, int imageWidth, int imageHeight, int offsetX, int offsetY);

    void onCropFailure(Throwable t);
}
