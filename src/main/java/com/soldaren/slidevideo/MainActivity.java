/*
 * Activity that only inflates the slidevideo_main_activity layout.
 */
package com.soldaren.slidevideo;

import android.os.Bundle;

import com.soldaren.common.ui.base.BaseActivity;

public class MainActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slidevideo_main_activity);

    }

}
