/*
 * Stands in for the native video SDK (LanSong): the SDK's native drawing library. Of its calls only
 * the image size is needed here, read from the file's header with the platform's BitmapFactory.
 */
package com.lansosdk.box;

import android.graphics.BitmapFactory;

public class LayerShader {
    public static int getImageWidth(String path) {
        return bounds(path).outWidth;
    }

    public static int getImageHeight(String path) {
        return bounds(path).outHeight;
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }
}
