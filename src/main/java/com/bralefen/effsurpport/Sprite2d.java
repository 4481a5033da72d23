package com.bralefen.effsurpport;

/**
 * Stand-in for the effect renderer's sprite: a Drawable2d with position, scale and rotation.
 * Drawing is not done here.
 */
public class Sprite2d {

    private final Drawable2d mDrawable;
    private float mPosX;
    private float mPosY;
    /**
     * Scale starts at 1 so the sprite keeps its drawable's size. The texture id stays -1 until
     * setTexture is called.
     */
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private float mAngle;
    private int mTextureId = -1;

    public Sprite2d(Drawable2d drawable) {
        mDrawable = drawable;
    }

    public void setPosition(float posX, float posY) {
        mPosX = posX;
        mPosY = posY;
    }

    public void setScale(float scaleX, float scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
    }

    public void setRotation(float angle) {
        mAngle = angle;
    }

    public void setTexture(int textureId) {
        mTextureId = textureId;
    }

    public Drawable2d getDrawable() {
        return mDrawable;
    }
}
