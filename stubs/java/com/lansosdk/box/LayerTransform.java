/*
 * Stands in for the native video SDK (LanSong): the GPU drawing this class does in the SDK is not
 * available here, so it keeps only the state its callers read and draws nothing.
 */
package com.lansosdk.box;

/**
 * Records position, rotation and size, which the getters return; setCenter, setScale and
 * setDrawSize store through setPosition or setSize, setRotationAxis keeps only the angle, and
 * every other method is empty.
 */
public class LayerTransform {
    private float positionX, positionY, rotation, scaleWidth, scaleHeight;

    public LayerTransform(VertexBuffer buffer) {
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getRotation() {
        return rotation;
    }

    public float getScaleWidth() {
        return scaleWidth;
    }

    public float getScaleHeight() {
        return scaleHeight;
    }

    public void setPosition(float x, float y) {
        positionX = x;
        positionY = y;
    }

    public void setCenter(float x, float y) {
        setPosition(x, y);
    }

    public void setRotation(float degree) {
        rotation = degree;
    }

    public void setRotationAxis(float angle, float x, float y, float z) {
        rotation = angle;
    }

    public void setSize(float w, float h) {
        scaleWidth = w;
        scaleHeight = h;
    }

    public void setScale(float w, float h) {
        setSize(w, h);
    }

    public void setOffset(float x, float y) {
    }

    public void setMirror(boolean x, boolean y) {
    }

    public void setSource(TextureUtils framebuffer, int textureId) {
    }

    public void applyCoord() {
    }

    public void reset() {
    }

    public void drawWithMatrix(LayerEffects effects, int texture, float[] projection, float[] textureMatrix) {
    }

    public void setDrawSize(float w, float h) {
        setSize(w, h);
    }

    public void setScaleFactor(float x, float y) {
    }

    public void drawTexture(ShaderProgram program, int texture, float[] textureMatrix) {
    }

    public void drawLayer(ShaderProgram program, int texture, float[] projection, DrawConfig config) {
    }

    public void handleStart() {
    }

    public void handleStop() {
    }

    public void draw(LayerEffects effects, float[] projection, int texture) {
    }
}
