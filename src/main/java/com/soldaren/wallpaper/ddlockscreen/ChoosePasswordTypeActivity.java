/*
 * Lets the user choose the lock screen password type, stored as an int under
 * "pref_password_setting": 0 for none, 1 for sudoku and 2 for a number password. The two password
 * items start their setup pages for a result, and onActivityResult saves the matching type only
 * when that page returns RESULT_OK, then closes. onResume reads the stored type each time to show
 * a single check mark.
 */
package com.soldaren.wallpaper.ddlockscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ddlockscreen.unlockcontrol.SudokuSetPasswordActivity;

@StatisticsPage("选择锁屏密码类型")
public class ChoosePasswordTypeActivity extends BaseActivity {

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 3088 is the request code used when starting SudokuSetPasswordActivity below; a cancelled
		// setup leaves the stored type as it was and keeps this page open.
		if (requestCode == 3088) {
			if (resultCode == Activity.RESULT_OK) {
				ToastUtil.showShort("设置九宫格密码成功");
				SPUtil.savePrefInt(this, "pref_password_setting", 1);
				finish();
			}
		} else if (requestCode == 3089) {
			if (resultCode == Activity.RESULT_OK) {
				ToastUtil.showShort("设置数字密码成功，请牢记你的密码。");
				SPUtil.savePrefInt(this, "pref_password_setting", 2);
				finish();
			}
		}
		// The superclass call runs for every request code, after the two handled ones are
		// processed.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_choose_password_type_layout);
		ImageButton backBtn = (ImageButton) findViewById(R.id.upload_back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.item_no_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int passwordtype = SPUtil.loadPrefInt(ChoosePasswordTypeActivity.this, "pref_password_setting", 0);
				// Asks for confirmation only when a password type is already set; with 0 stored it
				// just writes 0 again and closes.
				if (passwordtype != 0) {
					new AlertDialog.Builder(ChoosePasswordTypeActivity.this)
							.setTitle("提示")
							.setMessage("确认要取消锁屏密码吗？之前设置的密码将会失效。")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Confirming clears the type to 0 and closes; the empty
									// negative handler lets the dialog dismiss and keeps the
									// previous type.
									SPUtil.savePrefInt(ChoosePasswordTypeActivity.this, "pref_password_setting", 0);
									ChoosePasswordTypeActivity.this.finish();
								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();
				} else {
					SPUtil.savePrefInt(ChoosePasswordTypeActivity.this, "pref_password_setting", 0);
					ChoosePasswordTypeActivity.this.finish();
				}
			}
		});

		findViewById(R.id.item_sudoku_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent(ChoosePasswordTypeActivity.this, SudokuSetPasswordActivity.class);
				startActivityForResult(newIntent, 3088);
			}
		});

		findViewById(R.id.item_number_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent(ChoosePasswordTypeActivity.this, SetNumberPasswordActivity.class);
				startActivityForResult(newIntent, 3089);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// For example a stored 2 shows only number_password_check, while a value outside 0 to 2
		// hides all three.
		int passwordType = SPUtil.loadPrefInt(this, "pref_password_setting", 0);
		findViewById(R.id.no_password_check).setVisibility(passwordType == 0 ? View.VISIBLE :  View.GONE);
		findViewById(R.id.sudoku_password_check).setVisibility(passwordType == 1 ? View.VISIBLE :  View.GONE);
		findViewById(R.id.number_password_check).setVisibility(passwordType == 2 ? View.VISIBLE :  View.GONE);
	}
}
