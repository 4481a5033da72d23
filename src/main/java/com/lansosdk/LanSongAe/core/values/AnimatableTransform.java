/*
 * Holds the keyframe sets that describe a layer's transform, among them position, rotation, scale,
 * opacity, anchor, skew, start and end opacity, and shape. It only stores and returns them:
 * createNode wraps the whole object in a TransformNode, and toContent yields no content. Which
 * fields are filled depends on the constructor used.
 */
package com.lansosdk.LanSongAe.core.values;

import com.lansosdk.LanSongAe.AEDrawable;
import com.lansosdk.LanSongAe.core.draw.DrawContext;
import com.lansosdk.LanSongAe.render.content.RenderedContent;
import com.lansosdk.LanSongAe.render.animation.TransformNode;
import com.lansosdk.LanSongAe.motion.PositionKeyframes;
import com.lansosdk.box.AnimatableValue;
import com.lansosdk.box.ContentModel;

/**
 * 图层的变换参数.
 */
public final class  AnimatableTransform implements ContentModel  {
	private final PositionKeyframes position;
	private final AnimatableValue rotation;
	private final ScaleKeyframes scale;

	private final FloatKeyframes opacity;
	private boolean visible;
	private FloatKeyframes anchor;
	private FloatKeyframes skew;
	private FloatKeyframes skewAngle;
	private final OpacityKeyframes startOpacity;
	private final FloatKeyframes endOpacity;
	private final FloatKeyframes shape;
	
	/**
	 * A PositionKeyframes fills the rotation slot; anchor, skew and skewAngle stay null, and
	 * visible stays false.
	 */
	public AnimatableTransform() {
		this( new PositionKeyframes(), new PositionKeyframes(), new ScaleKeyframes(), new FloatKeyframes(), 
				new OpacityKeyframes(), new FloatKeyframes(), new FloatKeyframes());
	}

	/**
	 * With this constructor anchor, skew and skewAngle stay null, and visible stays false.
	 */
	public AnimatableTransform(PositionKeyframes position, AnimatableValue rotation,ScaleKeyframes scale,FloatKeyframes opacity,
			OpacityKeyframes startOpacity,FloatKeyframes endOpacity,FloatKeyframes shape) {
		this.position = position;
		this.rotation = rotation;
		this.scale = scale;
		this.opacity=opacity;
		this.startOpacity=startOpacity;
		this.endOpacity=endOpacity;
		this.shape=shape;
	}
	
	public AnimatableTransform(PositionKeyframes position, AnimatableValue rotation, ScaleKeyframes scale,
                               FloatKeyframes anchor, FloatKeyframes skew, FloatKeyframes skewAngle,
                               OpacityKeyframes startOpacity, FloatKeyframes endOpacity, FloatKeyframes shape) {
		this.position = position;
		this.rotation = rotation;
		this.scale = scale;
		// opacity is not a parameter here; it becomes a new FloatKeyframes holding a single
		// keyframe of 0.
		this.opacity = new FloatKeyframes();
		// Only this constructor sets visible to true.
		this.visible = true;
		this.anchor=anchor;
		this.skew=skew;
		this.skewAngle=skewAngle;
		this.startOpacity=startOpacity;
		this.endOpacity=endOpacity;
		this.shape=shape;
	}
	
	/**
	 * Returns null, so this model adds no rendered content of its own.
	 */
	@Override
	public final RenderedContent toContent(AEDrawable drawable, DrawContext context) {
		return null;
	}

	public final PositionKeyframes getPosition() {
		return position;
	}

	public final AnimatableValue getRotation() {
		return rotation;
	}

	public final ScaleKeyframes getScale() {
		return scale;
	}
	
	
	public final FloatKeyframes getOpacity() {
		return opacity;
	}
	
	public final boolean isVisible() {
		return visible;
	}
	
	/**
	 * Null when the object was built by either of the first two constructors.
	 */
	public final FloatKeyframes getAnchor(){
		return anchor;
	}
	public final FloatKeyframes getSkew(){
		return skew;
	}
	public final FloatKeyframes getSkewAngle(){
		return skewAngle;
	}
	public final OpacityKeyframes getStartOpacity(){
		return startOpacity;
	}
	public final FloatKeyframes getEndOpacity(){
		return endOpacity;
	}
	public final FloatKeyframes getShape(){
		return shape;
	}
	/**
	 * Each call builds a new node over this same object.
	 */
	public final TransformNode createNode() {
		
		return new TransformNode(this);
	}
}
