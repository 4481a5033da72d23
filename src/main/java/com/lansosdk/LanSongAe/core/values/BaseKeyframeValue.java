/*
 * Base for keyframe-list values. It holds the list that subclasses hand to their animations,
 * either given directly or built from one default value, and toString prints that list.
 */
package com.lansosdk.LanSongAe.core.values;

import com.lansosdk.LanSongAe.value.KeyframeItem;
import com.lansosdk.box.AnimatableValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

abstract class BaseKeyframeValue implements AnimatableValue  {
	final List values;

	
	/**
	 * The single default becomes one KeyframeItem in an immutable singleton list.
	 */
	BaseKeyframeValue(Object defaultValue) {
		this(Collections.singletonList(new KeyframeItem<Object>(defaultValue)));
	}

	BaseKeyframeValue(List values) {
		this.values = values;
	}
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// An empty list prints as an empty string.
		if (!values.isEmpty()) {
			sb.append("values=");
			sb.append(Arrays.toString(values.toArray()));
		}
		return sb.toString();
	}
}
