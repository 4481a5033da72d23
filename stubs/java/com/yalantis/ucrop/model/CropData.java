/*
 * Replacement for uCrop (com.yalantis.ucrop), which no registry serves.
 * The state of an in-place crop: the image matrix, its scale and angle, the crop rectangle and
 * the image's corners (both in view coordinates), the size the crop was laid out at, and the
 * source and output paths.
 */
package com.yalantis.ucrop.model;

import android.graphics.Matrix;
import android.graphics.RectF;

public class CropData {
    private float currentAngle;
    private Matrix currentMatrix;
    private float currentScale;
    private final RectF cropRect = new RectF();
    private final RectF currentImageCorners = new RectF();
    private int imageSizeX;
    private int imageSizeY;
    private String imageInputPath;
    private String imageOutputPath;

    public float getCurrentAngle() {
        return currentAngle;
    }

    public void setCurrentAngle(float currentAngle) {
        this.currentAngle = currentAngle;
    }

    public Matrix getCurrentMatrix() {
        return currentMatrix;
    }

    public void setCurrentMatrix(Matrix currentMatrix) {
        this.currentMatrix = currentMatrix;
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public void setCurrentScale(float currentScale) {
        this.currentScale = currentScale;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    public RectF getCurrentImageCorners() {
        return currentImageCorners;
    }

    public int getImageSizeX() {
        return imageSizeX;
    }

    public void setImageSizeX(int imageSizeX) {
        this.imageSizeX = imageSizeX;
    }

    public int getImageSizeY() {
        return imageSizeY;
    }

    public void setImageSizeY(int imageSizeY) {
        this.imageSizeY = imageSizeY;
    }

    public String getImageInputPath() {
        return imageInputPath;
    }

    public void setImageInputPath(String imageInputPath) {
        this.imageInputPath = imageInputPath;
    }

    public String getImageOutputPath() {
        return imageOutputPath;
    }

    public void setImageOutputPath(String imageOutputPath) {
        this.imageOutputPath = imageOutputPath;
    }
}
