/*
 * Shows a dialog where the user enters a phone number and a 6-digit SMS code to authenticate with
 * a mobile operator chosen by operatorType. onCreate sets up the whole dialog for that operator:
 * the title, the hint text, the icon and the SMS sender number. It also fills in a default phone
 * number, wires the three buttons, and registers an SMS content observer, which the dismiss
 * listener unregisters. The get-code button asks the operator utility to send a code. For cmcc,
 * login calls smsLoginAuth and reports the outcome to the caller's handler as message 2 (success)
 * or 3 (failure). Toasts and the progress dialog are posted through that same handler.
 */
package com.soldaren.ui.cailing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.base.log.DDLog;
import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.SharedPref;
import com.soldaren.util.SmsContentUtil;
import com.soldaren.util.cmcc.CailingConfig;
import com.soldaren.util.cmcc.ChinaMobileUtils;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.widget.KwToast;
import com.soldaren.utils.cailing.RequestHandler;
import com.soldaren.utils.cailing.RequstResult;

public class SmsAuthDialog extends Dialog{
	private static final String TAG = "SmsAuthDialog";

	private Context context;
	private String titleText;
	private TextView titleView;
	private TextView verifyHintView;
	private EditText phoneInput;
	private EditText codeInput;
	private ImageButton closeButton;
	private Button loginButton;
	private ImageButton getCodeButton;
	private ImageView typeIcon;
	/**
	 * Used three ways: it runs posted UI work, it receives the login result messages, and it is
	 * handed to SmsContentUtil.
	 */
	private Handler handler;
	/**
	 * Created and registered in onCreate, and unregistered by the dismiss listener.
	 */
	private ContentObserver smsObserver;

	/**
	 * Null means no progress dialog is showing. It is only read or written inside runnables posted
	 * to handler, so show and hide calls take effect in the order they were made.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Decides the strings, icon, hint, SMS sender number and which requests the buttons send.
	 */
	private CailingConfig.Operator_Type operatorType;

	public SmsAuthDialog(Context context, int theme, Handler handler, CailingConfig.Operator_Type operatorType) {
		super(context, theme);
		this.context = context;
		this.handler = handler;
		this.operatorType = operatorType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DDLog.d(TAG, "onCreate");
		setContentView(R.layout.dialog_sms_auth);
		// Any failure while unregistering is caught, so closing the dialog never throws from this
		// listener.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				DDLog.d(TAG, "dialog dismiss, unregister sms observer");
				if (null != context) {
					try {
						context.getContentResolver().unregisterContentObserver(smsObserver);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// These stay empty for cucc and any other type, so the hint view is blank and
		// SmsContentUtil receives an empty sender number.
		String verifyInstruction = "";
		String smsPhone = "";

		if (operatorType == CailingConfig.Operator_Type.cmcc) {
			// cmcc的情况
			titleText = context.getResources().getString(R.string.cmcc_sms_auth_dialog_title);
			verifyInstruction = context.getResources().getString(R.string.cmcc_auth_hint);
			smsPhone = "10658830";
		} else if (operatorType == CailingConfig.Operator_Type.ctcc) {
			titleText = context.getResources().getString(R.string.ctcc_sms_auth_dialog_title);
			verifyInstruction = context.getResources().getString(R.string.cmcc_auth_hint);
			smsPhone = "118100";
		} else if (operatorType == CailingConfig.Operator_Type.cucc) {
			titleText = context.getResources().getString(R.string.cucc_sms_auth_dialog_title);
		}

		// ui初始化
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(titleText);

		verifyHintView = (TextView) findViewById(R.id.verify_ins);
		verifyHintView.setText(verifyInstruction);

		typeIcon = (ImageView) findViewById(R.id.type_icon);
		phoneInput = (EditText) findViewById(R.id.et_phone_no);

		// 获取手机号作为默认值
		String phonenumber = CommonUtils.getPhoneNum();
		String pref_phone_num = SharedPref.loadPrefString(getContext(), "pref_phone_num");
		if(!TextUtils.isEmpty(phonenumber)) {
			phoneInput.setText(phonenumber);
		} else if (!TextUtils.isEmpty(pref_phone_num)) {
			phoneInput.setText(pref_phone_num);
		}

		// cucc gets a hint but no icon here, so typeIcon keeps whatever the layout gives it.
		switch (operatorType) {
			case cmcc: {
				phoneInput.setHint(R.string.cmcc_num);
				typeIcon.setImageResource(R.drawable.icon_cmcc);
				break;
			}
			case ctcc: {
				phoneInput.setHint(R.string.ctcc_num);
				typeIcon.setImageResource(R.drawable.icon_ctcc);
				break;
			}
			case cucc: {
				phoneInput.setHint(R.string.cucc_num);
				break;
			}
			default:
				break;
		}


		codeInput = (EditText) findViewById(R.id.et_phone_code);

		closeButton = (ImageButton) findViewById(R.id.btn_phone_login_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		loginButton = (Button) findViewById(R.id.btn_phone_no_login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String phone = phoneInput.getText().toString();
				String code = codeInput.getText().toString();

				// The phone number is checked first, then the code. A code must be exactly 6
				// characters long: "12345" is rejected, while any 6 characters, letters included,
				// pass.
				if (phone == null || !CommonUtils.isPhoneNum(phone)) {
					phoneInput.setError("请输入正确的手机号");
					return;
				}

				if (code == null || code.length() != 6) {
					codeInput.setError("请输入正确的验证码");
					return;
				}

				// 存储手机号
				SharedPref.savePrefString(getContext(), "pref_phone_num", phone);

				// Only cmcc shows progress and sends a login request. ctcc only shows a toast and
				// stores the entered code under pref_ctcc_random_key.
				if (operatorType == CailingConfig.Operator_Type.cmcc) {
					showProgress("请稍候...");
					loginWithSmsCode(phone, code);
				} else if (operatorType == CailingConfig.Operator_Type.ctcc) {
					Toast.makeText(getContext(), "注意：验证码十分钟内有效,过期会重新获取！", Toast.LENGTH_SHORT).show();
					// 把电信的随机码存起来
					SharedPref.savePrefString(getContext(), "pref_ctcc_random_key", code);

				}
			}
		});

		getCodeButton = (ImageButton) findViewById(R.id.btn_get_code);
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String phone = phoneInput.getText().toString();
				// This toast is shown directly rather than through showToast.
				if (phone == null || !CommonUtils.isPhoneNum(phoneInput.getText().toString())) {
					Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG).show();
					return;
				}

				// The progress dialog is shown only when a request is sent. Each request's callbacks hide it
				// on both success and failure.
				if (operatorType == CailingConfig.Operator_Type.cmcc) {
					showProgress("请稍候...");
					requestCmccValidateCode(phone);
				} else if (operatorType == CailingConfig.Operator_Type.ctcc) {
					showProgress("请稍候...");
					requestCtccValidateCode(phone);
				}
			}
		});

		smsObserver = new SmsContentUtil(context, handler, codeInput, smsPhone);
		try {
			context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whichever way the request ends, a toast is posted first and then the progress dialog is
	 * hidden.
	 */
	private void requestCmccValidateCode(String phone) {
		ChinaMobileUtils.getInstance().getValidateCode(phone, new RequestHandler() {
			@Override
			public void onFailure(RequstResult.BaseResult result) {
				super.onFailure(result);
				showToast("获取短信验证码失败，请重试");
				hideProgress();
			}

			@Override
			public void onSuccess(RequstResult.BaseResult result) {
				super.onSuccess(result);
				showToast("验证码短信已发出，请注意查收");
				hideProgress();
			}
		});
	}


	/**
	 * Works the same way as the cmcc request, but reports through KwToast.show instead of
	 * showToast.
	 */
	private void requestCtccValidateCode(String phone) {
		ChinaTelecomUtils.getInstance().getValidateCode(phone, new RequestHandler() {
			@Override
			public void onFailure(RequstResult.BaseResult result) {
				super.onFailure(result);
				KwToast.show("获取短信验证码失败，请重试");
				hideProgress();
			}

			@Override
			public void onSuccess(RequstResult.BaseResult result) {
				super.onSuccess(result);
				KwToast.show("验证码短信已发出，请注意查收");
				hideProgress();
			}
		});
	}

	/**
	 * Posts the toast to handler so it is created on that handler's thread.
	 */
	void showToast(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		});
	}


	/**
	 * Both outcomes hide the progress dialog and dismiss the dialog, and dismissing triggers the
	 * observer unregistration. Only success also shows a toast. The caller tells the two outcomes
	 * apart by message 2 or 3.
	 */
	private void loginWithSmsCode(String phone, String code) {
		ChinaMobileUtils.getInstance().smsLoginAuth(phone, code, new RequestHandler() {
			@Override
			public void onFailure(RequstResult.BaseResult result) {
				super.onFailure(result);
				hideProgress();
				handler.sendEmptyMessage(3);
				dismiss();
			}

			@Override
			public void onSuccess(RequstResult.BaseResult result) {
				super.onSuccess(result);
				hideProgress();
				showToast("初始化成功");
				handler.sendEmptyMessage(2);
				dismiss();
			}
		});
	}

	/**
	 * Creates a progress dialog only if none is showing. If one is already up, a second call keeps
	 * the first dialog and its message. Because hideProgress posts to the same handler, a hide
	 * called right after a show still finds the dialog and closes it.
	 */
	void showProgress(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(context);
					progressDialog.setMessage(msg);
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			}
		});
	}

	/**
	 * Does nothing when no dialog is showing. Clearing the field lets the next showProgress create
	 * a fresh dialog.
	 */
	void hideProgress() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

}
