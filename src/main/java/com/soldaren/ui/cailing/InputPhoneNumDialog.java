/*
 * Collects a phone number and, when needed, verifies it with a six-digit code generated locally
 * and sent by SMS through ChinaTelecomUtils, then hands the number to a PhoneNumCallback. With a
 * preset number the code field and retry button stay hidden, and verification is demanded only
 * once the user edits the number away from the preset. An SMS content observer registered in
 * onCreate types the received code into the code field; it is unregistered, and the countdown
 * cancelled, when the dialog is dismissed. While the dialog is on screen, onStart and onStop keep
 * PlayerService flagged as setting a ringtone.
 */
package com.soldaren.ui.cailing;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.soldaren.App;
import com.soldaren.base.log.DDLog;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.SharedPref;
import com.soldaren.util.SmsContentUtil;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.widget.KwToast;
import com.soldaren.utils.cailing.RequestHandler;
import com.soldaren.utils.cailing.RequstResult;

public class InputPhoneNumDialog extends Dialog implements View.OnClickListener {
	private String tag = "InputPhoneNumDialog";
    private EditText phoneNumEdit;
    private EditText randomKeyEdit;
    private Button retryButton;
    private ImageButton closeButton;
    private Button confirmButton;
    private String phoneNum;
    private Context context;
    private PhoneNumCallback callback;
    private ContentObserver smsObserver;
    private String randomKey;
    private String randomKeyPhoneNum;
    private RetryCountDownTimer retryTimer;
    private String presetPhoneNum;
    private boolean numberChanged;
	public InputPhoneNumDialog(Context context, int theme, String strPhoneNum, PhoneNumCallback callback) {
		super(context, theme);
        this.context = context;
        this.callback = callback;
        // A 60-second countdown ticking every second; it drives the retry button's label and
        // clickability between code requests.
        this.retryTimer = new RetryCountDownTimer(60000, 1000);
        this.presetPhoneNum = strPhoneNum;
        // Bound to the looper of the thread that builds the dialog, so the callback runs in a
        // later message on that thread, after onClick has returned, rather than inside the click.
        resultHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                InputPhoneNumDialog.this.callback.phoneNumInputted((String)msg.obj);
            };
        };
	}
	
	public void onClick(View v) {
		if(v.getId() == R.id.positiveButton) {
            // 点击确定
			phoneNum = phoneNumEdit.getText().toString();
			if (CommonUtils.isPhoneNum(phoneNum) == false) {
				KwToast.show("请输入正确的手机号");
				return;
			}

			// Verification applies when there was no preset or the number was edited. The typed
			// code must be exactly six characters, equal the last generated randomKey, and the
			// number must equal the one the code was sent to. Requesting a code for one number and
			// then switching to another is rejected.
			if (TextUtils.isEmpty(presetPhoneNum) || numberChanged){
                String inputKey = randomKeyEdit.getText().toString();
                if (TextUtils.isEmpty(inputKey) || TextUtils.isEmpty(randomKey)
                        || (inputKey.length() != 6 || !inputKey.equals(randomKey))
                        || !phoneNum.equals(randomKeyPhoneNum)) {
                    KwToast.show("请输入正确的验证码");
                    return;
                }
            }

            // Posted before dismiss, so the callback sees the number even though the dialog is
            // already gone when it runs.
            Message msg = resultHandler.obtainMessage();
            msg.obj = phoneNum;
            resultHandler.sendMessage(msg);

			// Persisted under "pref_phone_num" only on successful confirmation; cancel paths store
			// nothing.
			SharedPref.savePrefString(App.getContext(), "pref_phone_num", phoneNum);
			HttpRequest.httpMelnodexLog("ct_input_phone", "success", "&phone="+phoneNum);
            dismiss();
		} else if (v.getId() == R.id.negativeButton) {
            // 点了取消
            HttpRequest.httpMelnodexLog("ct_input_phone", "close", "");
		    this.dismiss();
		} else if (v.getId() == R.id.retry_get_code) {
		    // 点击获取验证码
            phoneNum = phoneNumEdit.getText().toString();
            if (CommonUtils.isPhoneNum(phoneNum) == false) {
                KwToast.show("请输入正确的手机号");
                return;
            }
            // Started before the request; onTick disables the button and counts down until
            // onFinish re-enables it as "重新获取".
            retryTimer.start();
            sendRandomKey();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input_phone_num);
		setCanceledOnTouchOutside(false);
		phoneNumEdit = (EditText)findViewById(R.id.et_phone_no);
		randomKeyEdit = (EditText)findViewById(R.id.et_random_key);
		retryButton = (Button)findViewById(R.id.retry_get_code);
		retryButton.setOnClickListener(this);
		findViewById(R.id.positiveButton).setOnClickListener(this);
		findViewById(R.id.negativeButton).setOnClickListener(this);

		// Preset mode: the number is trusted as is, so the verification widgets start hidden.
		if (!TextUtils.isEmpty(presetPhoneNum)) {
		    phoneNumEdit.setText(presetPhoneNum);
		    randomKeyEdit.setVisibility(View.GONE);
		    retryButton.setVisibility(View.GONE);
		    phoneNumEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String phoneNum = s.toString();
                    // Runs on every edit. Typing back exactly the preset hides the widgets again
                    // and clears numberChanged, so confirmation skips verification once more.
                    if (presetPhoneNum.equals(phoneNum)){
                        // 手机号没变
                        randomKeyEdit.setVisibility(View.GONE);
                        retryButton.setVisibility(View.GONE);
                        numberChanged = false;
                    } else {
                        randomKeyEdit.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.VISIBLE);
                        numberChanged = true;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else if (!TextUtils.isEmpty(ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum())) {
            // Prefill only: presetPhoneNum is still empty here, so this number still needs a code
            // before it can be confirmed.
            phoneNumEdit.setText(ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum());
        }

		// The observer receives randomKeyEdit so it can fill the code in; the sender string and
		// Handler are passed through as given.
		smsObserver = new SmsContentUtil(context, new Handler(), randomKeyEdit, "118100");
		try {
			// A failed registration is only logged, leaving manual code entry as the way to
			// proceed.
			context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs for every way the dialog closes (confirm, cancel button, back key), so the observer
		// and timer are always released together.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				try {
		    		context.getContentResolver().unregisterContentObserver(smsObserver);
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
                if (retryTimer != null){
                    retryTimer.cancel();
                }
			}

		});

		// Only the back key reaches this listener, because touch-outside is disabled and the
		// cancel button calls dismiss and logs "close" itself.
		setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                HttpRequest.httpMelnodexLog("ct_input_phone", "close_back", "");
            }
        });
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Cleared again in onStop, so the flag spans exactly the time the dialog is shown.
		PlayerService.setInSettingRingtone(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PlayerService.setInSettingRingtone(false);
	}

    private class RetryCountDownTimer extends CountDownTimer {

        public RetryCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            retryButton.setClickable(true);
            retryButton.setText("重新获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            retryButton.setClickable(false);
            // Integer division truncates: 59,999 ms left displays "59秒".
            retryButton.setText("" + millisUntilFinished / 1000 + "秒");
        }
    }

	/**
	 * Each call replaces randomKey, so a code from an earlier SMS no longer passes the check in
	 * onClick. randomKeyPhoneNum ties that key to the number it was sent to.
	 */
	private void sendRandomKey() {
		randomKey = ChinaTelecomUtils.genRandomKey();
		DDLog.d(tag, "random key generated");
		phoneNum = phoneNumEdit.getText().toString();
		randomKeyPhoneNum = phoneNum;
		if (CommonUtils.isPhoneNum(phoneNum) == false) {
			KwToast.show("请输入正确的手机号");
			return;
		}
		ChinaTelecomUtils.getInstance().sendAuthRandomKey(phoneNum, 
				"铃声多多验证码：" + randomKey + "【铃声多多，每天都有新铃声】",
				new RequestHandler() {
                    @Override
                    public void onFailure(RequstResult.BaseResult result) {
                        super.onFailure(result);
                        DDLog.d(tag, "onfailure  " + result.toString());
                        KwToast.show("发送验证码失败，请重试发送");
                    }

                    @Override
                    public void onSuccess(RequstResult.BaseResult result) {
                        super.onSuccess(result);
                        DDLog.d(tag, "onSuccess   " + result.toString());
                        KwToast.show("已成功发送验证码，请注意查收");
                    }
                });
	}
	/**
	 * Assigned in the constructor and used only by the confirm path in onClick.
	 */
	private Handler resultHandler;
	
    public interface PhoneNumCallback {
    	public void phoneNumInputted(String phoneNum);
    }
}
