/*
 * Validates the crop request, chooses an output file and starts a BitmapCropTask, which reports
 * through the given callback.
 */
package com.soldaren.template.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.model.CropData;
import com.yalantis.ucrop.task.BitmapCropTask;

import java.io.File;

/**
 * 按用户在模板图片框里调整后的位置裁剪图片, 结果写到 CropData 的输出路径, 没有时写到缓存目录.
 */
public class AEBitmapCropUtil {
    public static void cropImage(@NonNull Context context, CropData cropData, @NonNull BitmapCropCallback callback) {
        // Missing data is reported through onCropFailure instead of being thrown, so callers
        // handle this case in the callback too.
        if (cropData == null || cropData.getImageInputPath() == null) {
            callback.onCropFailure(new IllegalArgumentException("no image to crop"));
            return;
        }
        String outputPath = cropData.getImageOutputPath();
        if (outputPath == null) {
            File dir = new File(context.getCacheDir(), "ae_crop");
            dir.mkdirs();
            outputPath = new File(dir, "crop_" + System.nanoTime() + ".jpg").getAbsolutePath();
            // The chosen path is stored back into cropData so the caller can find the result file;
            // nanoTime keeps the file name distinct for each call.
            cropData.setImageOutputPath(outputPath);
        }
        new BitmapCropTask(cropData, outputPath, callback).execute();
    }
}
