/*
 * Float keyframe list whose no-argument form holds one keyframe of 0; createAnimation builds a
 * FloatAnimation over the same list object.
 */
package com.lansosdk.LanSongAe.core.values;

import com.lansosdk.LanSongAe.render.animation.BaseAnimation;
import com.lansosdk.LanSongAe.render.animation.FloatAnimation;

import java.util.List;

public final class FloatKeyframes extends BaseKeyframeValue{

	public FloatKeyframes() {
		super(0f);
	}
	
	public FloatKeyframes( List keyFrames) {
		super(keyFrames);
	}

	@Override
	public BaseAnimation createAnimation() {
		return new FloatAnimation(values);
	}
}
