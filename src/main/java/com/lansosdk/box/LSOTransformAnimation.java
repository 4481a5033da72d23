/*
 * Linearly moves a layer's position, scale, rotation and colour-channel percentages from the
 * values it has when the animation becomes active to the end values set through the setters. On
 * the first active draw it captures the layer's current position, scale and rotation. Each later
 * draw computes progress over holdDurationUs and writes interpolated values back to the layer,
 * passing the texture through unchanged. Leaving the active window clears the captured state, so
 * the next activation starts from the layer's values at that time.
 */
package com.lansosdk.box;

/**
 * 此类用于渐变动画: 如果需要在持续时间内,保持图层从开始属性:最终属性,使用此类.
 * 
 * 本类主要设置每个属性的 最终值.
 * 
 */
public class LSOTransformAnimation extends LSOAnimation {
	private float startPositionX;
	private float startPositionY;

	private float startScaleX;
	private float startScaleY;

	private float startRotation;
	/**
	 * The default end value 0 takes alpha and the red, green and blue percentages down to 0 by the
	 * end.
	 */
	private float alphaEndValue = 0;

	private float scaleWidthEndValue = 0;
	private float scaleHeightEndValue = 0;
	private float moveXEndValue = 0;
	private float moveYEndValue = 0;
	private float rotateEndValue = 360;
	private int viewportX, viewportY, viewportWidth, viewportHeight;

	private boolean needsStartCapture = true;
	private float startAlpha = 1.0f;
	private boolean finished = false;

	/**
	 * constructor
	 * @param durationUs 动画持续的时间. us
	 */
	public LSOTransformAnimation(long durationUs) {
		// Non-positive durations are ignored and the inherited holdDurationUs is kept.
		if (durationUs > 0) {
			this.holdDurationUs = durationUs;
		}
	}

	@Override
	protected final void stop() {
	}

	@Override
	protected final void onSizeChanged(int x, int y, int width, int height) {
		viewportX = x;
		viewportY = y;
		viewportWidth = width;
		viewportHeight = height;
	}

	@Override
	public int draw(int inputTexture, Layer layer, long presentationTimeUs) {
		if (!isActive(presentationTimeUs)) {
			needsStartCapture = true;
			finished = false;
			return inputTexture;
		}
		// Captured once per activation, so progress interpolates from fixed start values rather
		// than from the values written on the previous draw.
		if (needsStartCapture) {
			needsStartCapture = false;
			startPositionX = layer.getPositionX();
			startPositionY = layer.getPositionY();
			startScaleX = layer.getScaleX();
			startScaleY = layer.getScaleY();
			startRotation = layer.getRotation();
		}

		float value = 0.0f;
		// 在持续时间内按进度计算; 距离结束不足一帧(40ms)时视为动画结束.
		if (!finished && presentationTimeUs <= this.startTime + this.holdDurationUs - (1000000 / 25)) {
			value = ((float) (presentationTimeUs - this.startTime)) / this.holdDurationUs;
			if (value > 0.99) {
				value = 1;
			}
		} else {
			// After the end, value 1 holds every property at its end value.
			finished = true;
			value = 1;
		}

		// startAlpha is always 1, so this is 1 - (1 - end) * progress; e.g. end 0.2 at progress
		// 0.5 gives 0.6.
		float alphaResult = 1.0f - (this.startAlpha - this.alphaEndValue) * value;
		
		float moveY=0;
		// Both branches equal start + (end - start) * progress, so the setters' values are
		// absolute end positions; e.g. start 100, end 300 and progress 0.25 give 150.
		if(this.moveYEndValue>this.startPositionY){
			moveY=this.startPositionY+ (this.moveYEndValue-startPositionY)*value;
		}else{
			moveY=this.startPositionY- (startPositionY-this.moveYEndValue)*value;
		}
		
		float moveX=0;
		if(this.moveXEndValue>this.startPositionX){
			moveX=this.startPositionX+ (this.moveXEndValue-startPositionX)*value;
		}else{
			moveX=this.startPositionX- (this.startPositionX-this.moveXEndValue)*value;
		}
		
		float sX=0;
		if(this.scaleWidthEndValue > startScaleX){
			sX=this.startScaleX + (this.scaleWidthEndValue-startScaleX)*value;
		}else{
			sX=this.startScaleX - (this.startScaleX-this.scaleWidthEndValue)*value;
		}
		
		float sY=0;
		if(this.scaleHeightEndValue>this.startScaleY){
			sY=this.startScaleY+ (this.scaleHeightEndValue - this.startScaleY)*value;
		}else{
			sY=this.startScaleY- (this.startScaleY - this.scaleHeightEndValue)*value;
		}
		float rotation=0;
		if(this.rotateEndValue>this.startRotation){
			rotation=this.startRotation+(this.rotateEndValue - this.startRotation)*value;
		}else{
			rotation=this.startRotation-(this.startRotation - this.rotateEndValue)*value;
		}
		
		layer.setPosition(moveX, moveY);
		layer.setScale(sX, sY);
		layer.setRotate(rotation);

		// Only values above 1 are capped, which happens when the end alpha exceeds 1; the same
		// percentage is then applied to all four channels.
		if (alphaResult > 1.0) {
			alphaResult = 1.0f;
		}
		layer.setAlphaPercent(alphaResult);
		layer.setRedPercent(alphaResult);
		layer.setGreenPercent(alphaResult);
		layer.setBluePercent(alphaResult);

		return inputTexture;
	}

	/**
	 * 设置渐变动画结束后,Layer的alpha的值;如果没有调用,默认是0.
	 * @param a
	 */
	public void setAlphaEndValue(float a) {
		alphaEndValue = a;
	}

	/**
	 * 设置渐变动画结束后,Layer的 X的位置的改变量;如果没有调用,默认是0.
	 * @param xValue
	 */
	public void setMoveXEndValue(float xValue) {
		moveXEndValue = xValue;
	}

	/**
	 * 设置渐变动画结束后,Layer的 Y的位置的改变量;如果没有调用,默认是0.
	 * @param yValue
	 */
	public void setMoveYEndValue(float yValue) {
		moveYEndValue = yValue;
	}

	/**
	 * 设置渐变动画结束后,Layer的旋转角度的改变值;如果没有调用,默认是360;从而能产生 ,从0度到360度旋转过程.
	 * @param rotateAngle
	 */
	public void setRotateEndValue(float rotateAngle) {
		rotateEndValue = rotateAngle;
	}

	/**
	 * 设置渐变动画结束后,Layer的 Y方向的缩放比例的改变值;如果没有调用,默认是0;
	 * @param yScale
	 */
	public void setScaleHeightEndValue(float yScale) {
		scaleHeightEndValue = yScale;
	}

	/**
	 * 设置渐变动画结束后,Layer的 X方向的缩放比例的改变值;如果没有调用,默认是0;
	 * @param xScale
	 */
	public void setScaleWidthEndValue(float xScale) {
		scaleWidthEndValue = xScale;
	}

}
