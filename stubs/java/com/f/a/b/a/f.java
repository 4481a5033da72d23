/*
 * Replacement for the obfuscated copy of Universal Image Loader the app was built with
 * (com.f.a.b.*), which no registry serves; each call is handed on to the served
 * universal-image-loader 1.9.5 (com.nostra13.universalimageloader).
 * f stands in for ImageLoadingProgressListener: bytes loaded of total.
 */
package com.f.a.b.a;

import android.view.View;

public interface f {
    void a(String imageUri, View view, int current, int total);
}
