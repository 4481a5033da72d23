/*
 * A dialog that collects a ring name, an uploader name and one category, then passes the
 * MakeRingData to RingUploader. Ten radio buttons spread over two RadioGroups behave as one
 * choice: checking any of them clears the other group and stores a numeric category code. Upload
 * goes ahead only with a nonzero category and a non-blank uploader name; it saves that name to
 * preferences for next time and dismisses the dialog.
 */
package com.soldaren.ui.mine;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.mod.userlist.RingUploader;
import com.soldaren.ringtone.R;
import com.soldaren.util.SharedPref;
import com.soldaren.util.widget.KwToast;

public class RingUploadDialog extends Dialog {
	private static final String TAG = "RingUploadDialog";
	private RadioGroup categoryGroup, subCategoryGroup;
	/**
	 * Holds exactly ten buttons, filled in by onCreate in a fixed order.
	 */
	private RadioButton[] categoryButtons = new RadioButton[10];

	private ImageButton closeButton;
	private Button uploadButton;
	private EditText nameEdit, userNameEdit;
	private Context context;
	private int selectedCategory;
	private MakeRingData ringData;
	private RingUploader uploader;

	/**
	 * The data must be a MakeRingData, because the cast throws ClassCastException for any other
	 * RingData.
	 */
	public RingUploadDialog(Context context, int resId, RingData data) {
		super(context, resId);
		this.context = context;
		this.ringData = (MakeRingData)data;
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ring_upload);
		uploader = new RingUploader();

		// The last uploader name saved on a successful upload is filled in ahead of time; the ring
		// name starts from the data's current name.
		String userName = SharedPref.loadPrefString(context, "user_upload_name", "");
		nameEdit = (EditText)findViewById(R.id.et_upload_name);
		nameEdit.setText(ringData.name);
		userNameEdit  = (EditText)findViewById(R.id.et_user_name);
		userNameEdit.setText(userName);
		
		categoryGroup = (RadioGroup)findViewById(R.id.group1);
		subCategoryGroup = (RadioGroup)findViewById(R.id.group2);
		
		categoryButtons[0] = (RadioButton)findViewById(R.id.liuxingjinqu);
		categoryButtons[1] = (RadioButton)findViewById(R.id.xinxiduanxi);
		categoryButtons[2] = (RadioButton)findViewById(R.id.yingshiguanggao);
		categoryButtons[3] = (RadioButton)findViewById(R.id.djwuqu);
		categoryButtons[4] = (RadioButton)findViewById(R.id.dongmanyouxi);
		categoryButtons[5] = (RadioButton)findViewById(R.id.gaoxiaolinglei);
		categoryButtons[6] = (RadioButton)findViewById(R.id.rihanchaoliu);
		categoryButtons[7] = (RadioButton)findViewById(R.id.chunyinyue);
		categoryButtons[8] = (RadioButton)findViewById(R.id.oumeiliuxing);
		categoryButtons[9] = (RadioButton)findViewById(R.id.yueyuliuxing);

		// Covers every index from 0 to 9, so every category button gets the same listener.
		for (int i = 0; i <= 9; i++) {
			categoryButtons[i].setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) { // 选中
						// A RadioGroup only enforces single choice among its own children, so
						// clearing the other group keeps at most one button checked across both.
						// The uncheck callbacks this causes carry isChecked false and are ignored.
						if (buttonView.getParent() == categoryGroup) {
							subCategoryGroup.clearCheck();
						} else {
							categoryGroup.clearCheck();	
						}
						// The first six buttons map to codes 1 to 6 and the last four to 31 to 34;
						// for example, checking chunyinyue sets 32.
						if (buttonView.getId() == R.id.liuxingjinqu) {
							selectedCategory = 1;
						} else if (buttonView.getId() == R.id.xinxiduanxi) {
							selectedCategory = 2;
						} else if (buttonView.getId() == R.id.yingshiguanggao) {
							selectedCategory = 3;
						} else if (buttonView.getId() == R.id.djwuqu) {
							selectedCategory = 4;
						} else if (buttonView.getId() == R.id.dongmanyouxi) {
							selectedCategory = 5;
						} else if (buttonView.getId() == R.id.gaoxiaolinglei) {
							selectedCategory = 6;
						} else if (buttonView.getId() == R.id.rihanchaoliu) {
							selectedCategory = 31;
						} else if (buttonView.getId() == R.id.chunyinyue) {
							selectedCategory = 32;
						} else if (buttonView.getId() == R.id.oumeiliuxing) {
							selectedCategory = 33;
						} else if (buttonView.getId() == R.id.yueyuliuxing) {
							selectedCategory = 34;
						}						
					}
				}
			}); 
		}
		closeButton = (ImageButton)findViewById(R.id.upload_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		uploadButton = (Button)findViewById(R.id.btn_upload);
		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zero means nothing has been picked, because the field starts at 0 and every
				// mapped code is nonzero.
				if (selectedCategory == 0) {
					Toast.makeText(context, R.string.pick_category, Toast.LENGTH_LONG).show();
					return;
				}
				String userName = userNameEdit.getText().toString();
				// Only the trimmed uploader name is checked and saved; the ring name from nameEdit
				// is passed on as typed, with no check.
				if (!TextUtils.isEmpty(userName.trim())) {
					// 更新本地的用户名设置
					SharedPref.savePrefString(context, "user_upload_name", userName.trim());
					ringData.name = nameEdit.getText().toString();
					// The upload is started before the dialog closes, and the toast only reports
					// that it has begun.
					uploader.upLoadRing(ringData, selectedCategory);
					KwToast.show(R.string.ring_is_uploading);
					dismiss();
				} else {
					Toast.makeText(context, R.string.input_user_name_hint, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
