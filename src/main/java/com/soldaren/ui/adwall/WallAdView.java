package com.soldaren.ui.adwall;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad wall view of an outside ad SDK: it shows no ads and takes no key events.
 */
public class WallAdView extends FrameLayout {

	public WallAdView(Context context) {
		super(context);
	}

	/**
	 * Always returns false, so the key event is left for the caller to handle.
	 */
	public boolean onKeydown(int keyCode, KeyEvent event) {
		return false;
	}

	public void destroy() {
		removeAllViews();
	}
}
