/*
 * Activity that only inflates the template_activity_main layout on creation; it keeps no state and
 * handles nothing else.
 */
package com.soldaren.template.ui.test;

import android.os.Bundle;

import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.template.R;

public class MainActivity extends BaseActivity {
	public MainActivity() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_activity_main);
	}
}
