/*
 * Screen where the user picks a four-digit lock password by entering it twice on the
 * NumberPasswordControl. The first completed entry is kept and the pad is cleared for the repeat.
 * Only a matching second entry is saved to preferences under a fixed key before finishing with
 * RESULT_OK. A mismatch clears both entries and starts over.
 */
package com.soldaren.wallpaper.ddlockscreen;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;

/** 
 * 设置数字密码界面
 * 
 */
@StatisticsPage("设置锁屏密码")
public class SetNumberPasswordActivity extends BaseActivity 
								implements NumberPasswordControl.PasswordListener {

	NumberPasswordControl passwordControl = null;
	
	private String firstPassword = "";
	private String confirmPassword = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_set_number_password_layout);
		
		ImageButton back  = (ImageButton) findViewById(R.id.wallpaperdd_activity_back_button);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		passwordControl = (NumberPasswordControl) findViewById(R.id.number_keyboard_layout);
		passwordControl.setListener(this);
		// The listener is set before init, so the pad can report from the first press.
		passwordControl.init();

	}

	@Override
    protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPasswordCancel() {
		finish();
	}
	
	@Override
	public void onPasswordComplete(String password) {
		// An empty firstPassword marks the first round, letting the same callback handle both
		// entries; e.g. "1234" then "1243" resets both and prompts again.
		if (firstPassword == null || firstPassword.length() == 0) {
			firstPassword = password;
			((TextView)findViewById(R.id.password_input_prompt)).setText("请重复输入一遍");
			passwordControl.reset();
		} else {
			confirmPassword = password;
			if (firstPassword.equals(confirmPassword)) {
				SPUtil.savePrefString(this, "pref_sudoku_password", firstPassword);
				setResult(RESULT_OK);
				finish();
			} else {
				((TextView)findViewById(R.id.password_input_prompt)).setText("请输入四位数字密码");
				firstPassword = "";
				confirmPassword = "";
				passwordControl.reset();
				
				ToastUtil.showShort("输入有误，请重新输入");
			}
		}
	}
}
