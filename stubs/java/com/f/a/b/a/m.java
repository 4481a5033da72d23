/*
 * Replacement for the obfuscated copy of Universal Image Loader the app was built with
 * (com.f.a.b.*), which no registry serves; each call is handed on to the served
 * universal-image-loader 1.9.5 (com.nostra13.universalimageloader).
 * m stands in for SimpleImageLoadingListener: the app overrides the steps it needs; the bridge to
 * the served listener is built in.
 */
package com.f.a.b.a;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class m implements ImageLoadingListener {
    /** Loading started. */
    public void a(String imageUri, View view) {
    }

    /** Loading failed. */
    public void a(String imageUri, View view, c_2 failReason) {
    }

    /** Loading finished with the picture. */
    public void a(String imageUri, View view, Bitmap loadedImage) {
    }

    /** Loading cancelled. */
    public void b(String imageUri, View view) {
    }

    /**
     * Final here, unlike SimpleImageLoadingListener; subclasses override a or b instead.
     */
    @Override
    public final void onLoadingStarted(String imageUri, View view) {
        a(imageUri, view);
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        a(imageUri, view, new c_2(failReason));
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        a(imageUri, view, loadedImage);
    }

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {
        b(imageUri, view);
    }
}
