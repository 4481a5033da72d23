/*
 * Scale keyframe list whose default is a single ScaleValue of 1 by 1; createAnimation builds a
 * ScaleAnimation over the same list object.
 */
package com.lansosdk.LanSongAe.core.values;

import com.lansosdk.LanSongAe.render.animation.BaseAnimation;
import com.lansosdk.LanSongAe.render.animation.ScaleAnimation;
import com.lansosdk.LanSongAe.value.ScaleValue;

import java.util.List;

public final class ScaleKeyframes extends BaseKeyframeValue{

	/**
	 * Package-private, so only code in this package, such as AnimatableTransform's default
	 * constructor, can call it.
	 */
	ScaleKeyframes() {
        this(new ScaleValue(1f, 1f));
    }
	
	public ScaleKeyframes(ScaleValue initialValue) {
		super(initialValue);
	}

	public ScaleKeyframes( List keyFrames) {
		super(keyFrames);
	}

	@Override
	public BaseAnimation createAnimation() {
		return new ScaleAnimation(values);
	}

}
