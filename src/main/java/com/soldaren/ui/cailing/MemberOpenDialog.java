/*
 * Opens a cailing membership for a single operator type fixed at construction. For cmcc it hides
 * the code layout and calls ChinaMobileUtils.openCailing with no number or code. For ctcc it needs
 * a phone number and a six-digit code, requested through getValidateCode, before calling
 * ChinaTelecomUtils.openCailing. Both paths share one non-cancelable progress dialog, turn the
 * server result into a CailingState for MemberOpenCallback, show an alert and dismiss. An SMS
 * observer registered in onCreate fills the code field and is removed on dismiss.
 */
package com.soldaren.ui.cailing;

import android.app.AlertDialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.ICailingObserver;
import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.SmsContentUtil;
import com.soldaren.util.cmcc.CailingConfig;
import com.soldaren.util.cmcc.ChinaMobileUtils;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.widget.MelnodexAlertDialog;
import com.soldaren.util.widget.KwToast;
import com.soldaren.utils.cailing.RequestHandler;
import com.soldaren.utils.cailing.RequstResult;

public class MemberOpenDialog extends Dialog{
	private static String className = MemberOpenDialog.class.getSimpleName();
	private Context context;
    private ImageButton closeButton;
    private ImageView memberIcon;
    private Button openButton;
    private RelativeLayout randomKeyLayout;
	private ProgressDialog progressDialog = null;
	private EditText codeEdit;
	private EditText phoneNumEdit;
	private ImageButton getCodeButton;
    private CailingConfig.Operator_Type operatorType;
    private MemberOpenCallback callback;
    private ContentObserver smsObserver;
	/**
	 * The operator type selects every branch in this dialog. The callback may be null, and every
	 * call site checks it first.
	 */
	public MemberOpenDialog(Context context, int themeResId, CailingConfig.Operator_Type type, MemberOpenCallback callback){
		super(context, themeResId);
		this.context = context;
        operatorType = type;
        this.callback = callback;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_member);
        closeButton = (ImageButton) findViewById(R.id.open_migu_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            	// Guarded because smsObserver is assigned only near the end of onCreate.
            	if (smsObserver != null) {
	                try {
	                    context.getContentResolver().unregisterContentObserver(smsObserver);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
            	}
            }
        });

        openButton = (Button) findViewById(R.id.open_migu_member);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before branching; each open path dismisses it, whether the request
                // finishes or local validation rejects the input.
                showProgress("请稍候...");
                // 开通彩铃
                if (operatorType == CailingConfig.Operator_Type.cmcc) {
                    openCmccMember();
                } else if (operatorType == CailingConfig.Operator_Type.ctcc){
                    openCtccMember();
                }

            }
        });
        TextView des = (TextView) findViewById(R.id.cailing_des);
        memberIcon = (ImageView) findViewById(R.id.migu_member_icon);
        randomKeyLayout = (RelativeLayout) findViewById(R.id.random_key_auth_layout);

        codeEdit = (EditText) findViewById(R.id.et_phone_code);
        phoneNumEdit = (EditText) findViewById(R.id.et_phone_no);

        // Prefill order: CommonUtils.getPhoneNum first, then the stored user info; otherwise the
        // field stays empty and shows only the operator-specific hint.
        String phoneNum = CommonUtils.getPhoneNum();
        if (!TextUtils.isEmpty(phoneNum)){
            phoneNumEdit.setText(phoneNum);
        }else if (!TextUtils.isEmpty(ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum())) {
            phoneNumEdit.setText(ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum());
		}

		// The cmcc open call takes no number or code, so the code layout is hidden for that type.
		if (operatorType == CailingConfig.Operator_Type.cmcc) {
			memberIcon.setImageResource(R.drawable.icon_cmcc);
            randomKeyLayout.setVisibility(View.GONE);
			des.setText(R.string.cmcc_member_open_des);
            phoneNumEdit.setHint(R.string.cmcc_num);
		} else if (operatorType == CailingConfig.Operator_Type.ctcc) {
			memberIcon.setImageResource(R.drawable.icon_ctcc);
            randomKeyLayout.setVisibility(View.VISIBLE);
			des.setText(R.string.ctcc_member_open_des);
            phoneNumEdit.setHint(R.string.ctcc_num);
		}

        getCodeButton = (ImageButton) findViewById(R.id.btn_get_code);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                String phoneNum = phoneNumEdit.getText().toString();
				// An invalid number only raises a toast. A valid one requests a code for ctcc
				// alone; for cmcc the button does nothing further.
				if (phoneNum == null || CommonUtils.isPhoneNum(phoneNumEdit.getText().toString()) == false) {
					Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG).show();;
				} else {
					if (operatorType == CailingConfig.Operator_Type.ctcc){
                        showProgress("请稍候...");
                        requestValidateCode(phoneNum);
					}
				}
			}
		});
		// codeEdit is handed over so an incoming SMS can fill it; the sender string and the
		// trailing 6 are passed through as given.
		smsObserver = new SmsContentUtil(context, new Handler(), codeEdit, "118100", 6);
		try {
			context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
        } catch (Exception e) {
        	e.printStackTrace();
        }
		// Tapping outside dismisses the dialog, which also runs the dismiss listener that removes
		// the SMS observer.
		setCanceledOnTouchOutside(true);
	}

    /**
     * Success reports open and tells cailing observers the status is now true. Failure branches on
     * the result code.
     */
    private void openCmccMember() {
        ChinaMobileUtils.getInstance(context).openCailing(new RequestHandler() {

            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                // Progress and this dialog are closed first; the alert is built on the outer
                // context, so it outlives this dialog.
                dismissProgress();
                dismiss();
                new AlertDialog.Builder(context)
                .setTitle("开通彩铃")
                .setMessage("彩铃业务已成功申请开通,稍候收到短信即可正常使用")
                .setPositiveButton("确认", null)
                .show();
                if(callback != null)
                	callback.onMemberOpen(MemberOpenCallback.CailingState.open);
                
                // Asynchronous broadcast to every ICailingObserver; it runs only on the outcomes
                // that report success or waiting.
                MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_CAILING,
                	new MessageManager.Caller<ICailingObserver>() {
						@Override
						public void call() {
							ob.onStatusChange(true);
						}});
            }

            @Override
            public void onFailure(RequstResult.BaseResult result) {
                dismissProgress();
                dismiss();
                // Code "000001" gets the same success message but reports waiting and still
                // notifies observers. Any other code shows the server's message, reports close and
                // notifies no observer.
                if(result.getResCode().equals("000001")){
	                new AlertDialog.Builder(context)
	                .setTitle("开通彩铃")
	                .setMessage("彩铃业务已成功申请开通,稍候收到短信即可正常使用")
	                .setPositiveButton("确认", null)
	                .show();
	                if(callback != null)
	                	callback.onMemberOpen(MemberOpenCallback.CailingState.waiting);
	                MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_CAILING,
	                		new MessageManager.Caller<ICailingObserver>() {
								@Override
								public void call() {
									ob.onStatusChange(true);
								}});
                }else{
                	 new AlertDialog.Builder(context)
	                 .setTitle("开通彩铃")
	                 .setMessage(result.getResMsg())
	                 .setPositiveButton("确认", null)
	                 .show();
	                if(callback != null)
	                	callback.onMemberOpen(MemberOpenCallback.CailingState.close);
                }
            }
        });
    }

    /**
     * Validation is local; each rejection dismisses progress and marks the offending field,
     * leaving the dialog open for correction.
     */
    private void openCtccMember() {
        String phoneNum = phoneNumEdit.getText().toString();
        String code = codeEdit.getText().toString();
 	    if (phoneNum== null || !CommonUtils.isPhoneNum(phoneNum)){
            dismissProgress();
            phoneNumEdit.setError("请输入正确的手机号");
        } else if (code == null || code.length() != 6) {
            dismissProgress();
            codeEdit.setError("请输入正确的验证码");
        } else {
            ChinaTelecomUtils.getInstance().openCailing(phoneNum, code, new RequestHandler() {
				
				@Override
				public void onSuccess(RequstResult.BaseResult result) {
	                super.onSuccess(result);
	                dismissProgress();
	                // The alert is shown before the callback and dismiss; unlike the cmcc path, no
	                // cailing observers are notified.
	                new MelnodexAlertDialog.Builder(context)
	                    .setTitle("开通彩铃")
                        .setMessage("开通彩铃业务已成功受理，正在为您开通，稍候会短信通知结果")
	                    .setPositiveButton("确认", null)
	                    .create()
	                    .show();
	                if(callback != null)
	                	callback.onMemberOpen(MemberOpenCallback.CailingState.open);        
	                dismiss();
				}
				
				@Override
				public void onFailure(RequstResult.BaseResult result) {
	                super.onFailure(result);
	                dismissProgress();
	                // Mapping: these four codes report waiting, "0501" reports open, and anything
	                // else shows the server message and reports close. The dialog is dismissed
	                // after every branch.
	                if (result.getResCode().equals("0002") || result.getResCode().equals("9028")
	                		|| result.getResCode().equals("0764") ||  result.getResCode().equals("02000000")) {
		                new MelnodexAlertDialog.Builder(context)
		                    .setTitle("开通彩铃")
		                    .setMessage("开通彩铃基础业务已成功受理，正在为您开通，稍候会短信通知结果")
		                    .setPositiveButton("确认", null)
		                    .create()
		                    .show();	                	
	                	if(callback != null)
	                		callback.onMemberOpen(MemberOpenCallback.CailingState.waiting);
	                } else if(result.getResCode().equals("0501")){
	                	new MelnodexAlertDialog.Builder(context)
	                    .setTitle("开通彩铃")
	                    .setMessage("该手机号的彩铃业务已经是开通状态")
	                    .setPositiveButton("确认", null)
	                    .create()
	                    .show();	
	                	if(callback != null)
	                		callback.onMemberOpen(MemberOpenCallback.CailingState.open);
	                }else{
		                new MelnodexAlertDialog.Builder(context)
		                .setTitle("开通彩铃")
		                .setMessage(result.getResMsg())
		                .setPositiveButton("确认", null)
		                .create()
		                .show();	                	
	                	if(callback != null)
	                		callback.onMemberOpen(MemberOpenCallback.CailingState.close);
	                }

	                dismiss();
				}
			});
        }
    }

    /**
     * The caller has already shown progress; it is dismissed on either outcome, and only a toast
     * reports the result.
     */
    private void requestValidateCode(String phoneNum){
        ChinaTelecomUtils.getInstance().getValidateCode(phoneNum, new RequestHandler() {
            @Override
            public void onFailure(RequstResult.BaseResult result) {
                super.onFailure(result);
				KwToast.show("获取短信验证码失败，请重试");
                dismissProgress();
            }

            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                super.onSuccess(result);
				KwToast.show("验证码短信已发出，请注意查收");
                dismissProgress();
            }
        });
    }

	/**
	 * Creates a dialog only when none exists, so a second call keeps the first message. It is not
	 * cancelable, so the user waits for a callback to close it.
	 */
	void showProgress(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Clearing the field lets the next showProgress create a new dialog; calling this when none is
	 * shown does nothing.
	 */
	void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
    /**
     * open means active, waiting means the request was accepted but is still pending, and close
     * means it failed.
     */
    public interface MemberOpenCallback {
        enum CailingState { open, waiting, close };
        public void onMemberOpen(CailingState state);
    }
}
