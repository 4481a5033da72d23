/*
 * Shows the about screen with the app name and a shortened version string, five intro strings
 * joined by line breaks, and a back button that closes the screen.
 */
package com.soldaren.ui.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseActivity;

/**
 * “设置”-“关于”
 *
 */
public class AboutActivity extends BaseActivity {

	//--------------------------- override/override implements ---------------------------//

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		//版本号
		String ver = "";
		try {
			// If the package lookup fails, ver stays empty and the title shows only the app name
			// followed by a space.
			ver = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
			// Keeps everything before the last dot, so a versionName of "3.2.1" is shown as "3.2".
			ver = ver.substring(0, ver.lastIndexOf('.')); //去掉版本号的最后一段
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//显示应用名和版本号
		TextView view = (TextView) findViewById(R.id.about_activity_app_name);
		if (view != null) {
			view.setText(getResources().getText(R.string.ringdd_app_name) + " " + ver);
		}
        view = (TextView) findViewById(R.id.about_activity_app_intro);
        view.setText(getResources().getString(R.string.ringdd_app_intro1) + "\n" +
        getResources().getString(R.string.ringdd_app_intro2) + "\n" + getResources().getString(R.string.ringdd_app_intro3) +
        "\n" + getResources().getString(R.string.ringdd_app_intro4) + "\n" + getResources().getString(R.string.ringdd_app_intro5));

		//‘返回’按钮
		Button btn = (Button) findViewById(R.id.about_activity_back);
		// The back button only finishes this activity and saves nothing.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
