/*
 * A page transformer that scales each page between 0.8 and 1.0 according to its distance from the
 * centred position.
 */
package com.belrolia.mengliao.im.ui.widgit.gallery;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {

	public static final float MAX_SCALE = 1.0f;
	public static final float MIN_SCALE = 0.8f;

	@Override
	public void transformPage(View page, float position) {
		if (position < -1) {
			position = -1;
		} else if (position > 1) {
			position = 1;
		}

		// Position is first clamped to [-1, 1], then scale = (1 - |position|) * 0.2 + 0.8. For
		// example, -0.5 gives 0.9, 0 gives 1.0, and a page one full width away or more gives 0.8.
		float scale = (position < 0 ? 1f + position : 1f - position) * (1 - MIN_SCALE) + MIN_SCALE;
		page.setScaleX(scale);
		page.setScaleY(scale);
		// Below KitKat, the parent is asked to lay out again after each scale change.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			page.getParent().requestLayout();
		}
	}

}
