/*
 * Replacement for the obfuscated copy of Universal Image Loader a test screen was built with
 * (com.e.a.b.*), which no registry serves; it hands on to the served universal-image-loader 1.9.5.
 * e stands in for ImageLoadingListener: started, failed, complete, cancelled. e.toListener wraps
 * one for the served loader.
 */
package com.e.a.b.a;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public interface e {
    /** Loading started. */
    void a(String imageUri, View view);

    /** Loading failed. */
    void a(String imageUri, View view, c_2 failReason);

    /** Loading finished with the picture. */
    void a(String imageUri, View view, Bitmap loadedImage);

    /** Loading cancelled. */
    void b(String imageUri, View view);

    final class Bridge {
        private Bridge() {
        }

        public static ImageLoadingListener toListener(final e listener) {
            return new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    listener.a(imageUri, view);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    listener.a(imageUri, view, new c_2(failReason));
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    listener.a(imageUri, view, loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    listener.b(imageUri, view);
                }
            };
        }
    }
}
