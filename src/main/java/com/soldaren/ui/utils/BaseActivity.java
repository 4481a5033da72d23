/*
 * Activity base that keeps the parent's status bar setup unchanged.
 */
package com.soldaren.ui.utils;

public class BaseActivity extends com.soldaren.common.ui.base.BaseActivity {

	@Override
	protected void initStatusBar() {
		super.initStatusBar();
	}
}
