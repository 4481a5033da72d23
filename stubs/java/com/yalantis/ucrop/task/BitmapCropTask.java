/*
 * Replacement for uCrop (com.yalantis.ucrop), which no registry serves.
 * Cuts the part of the source picture that lay inside the crop rectangle, scales it to the
 * crop's layout size, and writes it as JPEG to the output path, off the main thread; the
 * callback runs on the main thread.
 */
package com.yalantis.ucrop.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.model.CropData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapCropTask implements Runnable {
    private final CropData data;
    private final String outputPath;
    private final BitmapCropCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BitmapCropTask(CropData data, String outputPath, BitmapCropCallback callback) {
        this.data = data;
        this.outputPath = outputPath;
        this.callback = callback;
    }

    /** Runs the crop on a new background thread. */
    public void execute() {
        new Thread(this, "BitmapCropTask").start();
    }

    @Override
    public void run() {
        try {
            final int[] rect = crop();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onBitmapCropped(Uri.fromFile(new File(outputPath)), rect[2], rect[3], rect[0], rect[1]);
                    }
                }
            });
        } catch (final Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onCropFailure(e);
                    }
                }
            });
        }
    }

    /** Crops and saves; returns offsetX, offsetY, width, height of the cut in source pixels. */
    int[] crop() throws IOException {
        Bitmap source = BitmapFactory.decodeFile(data.getImageInputPath());
        if (source == null) {
            throw new IOException("cannot decode " + data.getImageInputPath());
        }
        RectF corners = data.getCurrentImageCorners();
        RectF cropRect = data.getCropRect();
        if (corners.width() <= 0 || corners.height() <= 0 || cropRect.width() <= 0 || cropRect.height() <= 0) {
            throw new IllegalStateException("empty crop");
        }
        // Unlike uCrop's task, the angle, scale and matrix in CropData are not used and the cut is
        // mapped by the corner rectangle alone, so a rotated image is cropped unrotated; e.g.
        // corners 500 wide over a 1000-pixel source give sx 2, and a crop starting 100 past the
        // corners' left edge starts at pixel 200.
        float sx = source.getWidth() / corners.width();
        float sy = source.getHeight() / corners.height();
        int left = clamp(Math.round((cropRect.left - corners.left) * sx), 0, source.getWidth() - 1);
        int top = clamp(Math.round((cropRect.top - corners.top) * sy), 0, source.getHeight() - 1);
        int width = clamp(Math.round(cropRect.width() * sx), 1, source.getWidth() - left);
        int height = clamp(Math.round(cropRect.height() * sy), 1, source.getHeight() - top);
        Bitmap cut = Bitmap.createBitmap(source, left, top, width, height);
        if (data.getImageSizeX() > 0 && data.getImageSizeY() > 0
                && (cut.getWidth() > data.getImageSizeX() || cut.getHeight() > data.getImageSizeY())) {
            cut = Bitmap.createScaledBitmap(cut, data.getImageSizeX(), data.getImageSizeY(), true);
        }
        File out = new File(outputPath);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (OutputStream os = new FileOutputStream(out)) {
            // Always JPEG at quality 90 here, where uCrop takes the format and quality from its
            // crop parameters.
            cut.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        data.setImageOutputPath(outputPath);
        return new int[]{left, top, width, height};
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
