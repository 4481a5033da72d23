/*
 * Holds the mutable state of an image crop: rotation angle, transform matrix, scale, the crop
 * rectangle, the image corners and the image size. It is not Parcelable and does no work of its
 * own.
 */
package com.soldaren.template.model;

import android.graphics.Matrix;
import android.graphics.RectF;

public class AECropData {

    private float currentAngle;
    /**
     * Starts null and is stored by reference, so later changes to the passed Matrix show through
     * the getter.
     */
    private Matrix currentMatrix;
    private float currentScale;
    /**
     * Both RectF fields are final and have no setters; the getters return the same instances, so
     * callers change them in place, for example with set().
     */
    private final RectF cropRect = new RectF();
    private final RectF currentImageCorners = new RectF();
    private int imageSizeX;
    private int imageSizeY;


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

}
