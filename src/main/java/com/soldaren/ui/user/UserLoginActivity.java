/*
 * Lets the user sign in through a QQ or WeChat authorization started via UmengSocialUtils or, when
 * CommonUtils reports service type ct, through a code sent by SMS to a phone number. Social logins
 * finish asynchronously: the activity shows a progress dialog and waits for an
 * OBSERVER_USER_CENTER onLogin broadcast, which closes the dialog and, on success, finishes the
 * activity. The phone path stores the generated randomKey and phoneNum in fields and compares the
 * typed code against randomKey. On a match it writes the user into the shared UserInfo, broadcasts
 * the login and fetches VIP state on a pool thread. onCreate registers an SMS content observer and
 * the message observer, and onDestroy removes both.
 */
package com.soldaren.ui.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.App;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.DDLog;
import com.soldaren.common.share.ShareHelper;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.SmsContentUtil;
import com.soldaren.util.UmengSocialUtils;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.widget.ClearEditText;
import com.soldaren.util.widget.KwToast;
import com.soldaren.utils.cailing.RequestHandler;
import com.soldaren.utils.cailing.RequstResult;

import java.util.HashMap;

/**
 * Acts as the single click listener for the buttons wired in onCreate, and switches between the
 * phone-entry and code-entry layouts so only one of them is visible at a time.
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = "UserLoginActivity";
    private RelativeLayout phoneAuthLayout;
    private RelativeLayout authCodeLayout;
    private RelativeLayout codeLoginLayout;
    private ClearEditText phoneEdit;
    private TextView phoneNumText;
    /**
     * Holds the code most recently generated and sent. Each send or resend replaces it, so a code
     * from an earlier message stops passing the login check.
     */
    private String randomKey;
    private CodeCountDownTimer countDownTimer;
    private Button retryButton;
    /**
     * True while the code-entry layout is showing. The back button uses it to return to phone
     * entry instead of finishing.
     */
    private boolean codeSent;
    private EditText authCodeEdit;
    /**
     * Set only when get_auth_code passes the phone check. Retry and login reuse it, so they rely
     * on that click having happened first.
     */
    private String phoneNum;
    private ContentObserver smsObserver;
    private Handler handler;

	/**
	 * Receives login broadcasts from any source, including the phone path in this class.
	 * dismissProgressDialog checks for null, so it does nothing when no dialog was shown.
	 */
	private IUserCenterObserver userCenterObserver = new IUserCenterObserver() {
		@Override
		public void onLogin(int type, boolean result, String msg, String extra) {
			dismissProgressDialog();
			if(result){
				KwToast.show("登录成功", Toast.LENGTH_SHORT);

                finish();
			}else{
				KwToast.show("登录失败 " + msg, Toast.LENGTH_SHORT);
			}

		}

        @Override
        public void onUserInfoUpdate(int type) {
        }

		@Override
		public void onLogout(int type) {
		}
    };

    /**
     * Created and cleared only inside Runnables posted to handler, so every read and write happens
     * on the thread that created handler in onCreate.
     */
    private ProgressDialog progressDialog = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
    	// A new map is built for every click. Only the QQ and WeChat branches fill it, under the
    	// key platform, and report it.
    	HashMap<String, String> statisticsMap = new HashMap<String, String>();
        if (v.getId() == R.id.qq_login) {
			statisticsMap.put("platform", "qq");
            UmengSocialUtils.getInstance().doAuth(this, ShareMedia.QQ);
            StatisticsHelper.onEvent(App.getContext(), "USER_LOGIN", statisticsMap);
			// The dialog stays up until userCenterObserver's onLogin dismisses it.
			// showProgressDialog builds one only if none exists, so repeated taps do not stack
			// dialogs.
			showProgressDialog("正在登录...");
        } else if (v.getId() == R.id.weixin_login) {
			statisticsMap.put("platform", "weixin");
            UmengSocialUtils.getInstance().doAuth(this, ShareMedia.WEIXIN);
            StatisticsHelper.onEvent(App.getContext(), "USER_LOGIN", statisticsMap);
			showProgressDialog("正在登录...");
        } else if(v.getId() == R.id.retry_get_code) {
            // retry按钮
            countDownTimer.start();
            randomKey = ChinaTelecomUtils.genRandomKey();
            DDLog.d(LOG_TAG, "random key generated");
            ChinaTelecomUtils.getInstance().sendAuthRandomKey(phoneNum, "铃声多多验证码：" + randomKey + "【铃声多多，每天都有新铃声】", new RequestHandler() {
                @Override
                public void onFailure(RequstResult.BaseResult result) {
                    super.onFailure(result);
                    DDLog.d(LOG_TAG, "onfailure  " + result.toString());
                    KwToast.show("发送验证码失败，请重试发送");
                }

                @Override
                public void onSuccess(RequstResult.BaseResult result) {
                    super.onSuccess(result);
                    DDLog.d(LOG_TAG, "onSuccess   " + result.toString());
                    KwToast.show("已成功发送验证码，请注意查收");
                }
            });
        } else if (v.getId() == R.id.get_auth_code) {
            // The number is read again on every tap, so editing it and requesting again targets
            // the new number.
            phoneNum = phoneEdit.getText().toString();

            // Invalid input stops here, before a key is generated, leaving randomKey, phoneNum's
            // layouts and the timer unchanged.
            if (!CommonUtils.isPhoneNum(phoneNum)) {
                KwToast.show("请输入正确的手机号", Toast.LENGTH_SHORT);
                return;
            }
            randomKey = ChinaTelecomUtils.genRandomKey();
            DDLog.d(LOG_TAG, "random key generated");
            ChinaTelecomUtils.getInstance().sendAuthRandomKey(phoneNum, "铃声多多验证码：" + randomKey + "【铃声多多，每天都有新铃声】", new RequestHandler() {
                @Override
                public void onFailure(RequstResult.BaseResult result) {
                    super.onFailure(result);
                    DDLog.d(LOG_TAG, "onfailure  " + result.toString());
                    KwToast.show("发送验证码失败，请重试发送");
                }

                @Override
                public void onSuccess(RequstResult.BaseResult result) {
                    super.onSuccess(result);
                    DDLog.d(LOG_TAG, "onSuccess   " + result.toString());
                    KwToast.show("已成功发送验证码，请注意查收");
                }
            });

            // The switch to the code-entry layout happens right after the request is issued,
            // without waiting for the send result. codeSent records the switch so the back button
            // can undo it.
            authCodeLayout.setVisibility(View.INVISIBLE);
            codeLoginLayout.setVisibility(View.VISIBLE);
            countDownTimer.start();
            phoneNumText.setText(phoneNum);
            codeSent = true;

        } else if (v.getId() == R.id.user_center_back) {
            // The first press leaves the code-entry layout, and a second press, with codeSent now
            // false, finishes the activity. The countdown is not cancelled when going back.
            if (codeSent) {
                authCodeLayout.setVisibility(View.VISIBLE);
                codeLoginLayout.setVisibility(View.INVISIBLE);
                codeSent = false;
            } else {
                finish();
            }
        } else if (v.getId() == R.id.login) {
            String userInputCode = authCodeEdit.getText().toString();
            // The input passes only if it has six characters and equals randomKey exactly. If
            // randomKey were 482913, input 482913 would pass, while 48291 and 4829130 would fail
            // on length. Before any code is generated randomKey is null, so equals returns false.
            if (!TextUtils.isEmpty(userInputCode) && userInputCode.length() == 6 && userInputCode.equals(randomKey)) {
                KwToast.show("登录成功", Toast.LENGTH_SHORT);
                // The shared UserInfo object is changed in place and then passed to
                // updateUserInfo. The uid gets the phone_ prefix, so 12345678901 becomes
                // phone_12345678901.
                UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
                userInfo.setUid( "phone_" + phoneNum);
                userInfo.setUserName( phoneNum);

                userInfo.setPhoneNum(phoneNum);
                userInfo.setLoginStatus(UserInfo.login_status_login);
                userInfo.setLoginType(UserInfo.login_type_phone);
                ModMgr.getUserInfoMgr().updateUserInfo(userInfo);

                // VIP status is checked on a pool thread so the login completes without waiting.
                // Its callback may run after this activity has finished, and it touches only
                // UserInfo and observers, not views.
                DDThreadPool.runThread(new Runnable() {
                    @Override
                    public void run() {

                        ChinaTelecomUtils.getInstance().checkCailingAndVip(phoneNum, new RequestHandler() {
                            @Override
                            public void onFailure(RequstResult.BaseResult result) {
                                super.onFailure(result);
                            }

                            @Override
                            public void onSuccess(RequstResult.BaseResult result) {
                                super.onSuccess(result);
                                // Only a CheckCaillingAndVipResult carries the flags. A null
                                // result or any other type fails instanceof and leaves vipType as
                                // it was.
                                if (result != null && result instanceof RequstResult.CheckCaillingAndVipResult) {
                                    RequstResult.CheckCaillingAndVipResult checkCaillingAndVipResult = (RequstResult.CheckCaillingAndVipResult) result;
                                    UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
                                    // Either open flag sets vipType to 2, and both closed set it
                                    // to 0. OBSERVER_VIP listeners are then told the state
                                    // changed.
                                    if (checkCaillingAndVipResult.isVipOpen() || checkCaillingAndVipResult.isDiyOpen()) {
                                        userInfo.setVipType(2);
                                    } else {
                                        userInfo.setVipType(0);
                                    }

                                    MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
                                        @Override
                                        public void call() {
                                            ob.onStateChange();
                                        }
                                    });
                                }
                            }
                        });
                    }
                });

                // userCenterObserver is still attached at this point, so this broadcast also
                // reaches it. Its success branch shows a toast, posts a dismiss and calls finish
                // as well.
                MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver>() {
                    @Override
                    public void call() {
                        ob.onLogin(UserInfo.login_type_phone, true, "成功", "0");
                    }
                });

                finish();
            } else {
                KwToast.show("请输入正确的验证码", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);

        // Created here on the main thread so that the posts from showProgressDialog and
        // dismissProgressDialog run there, whichever thread calls them.
        handler = new Handler();
        phoneEdit = (ClearEditText) findViewById(R.id.et_phone_no);

        authCodeLayout = (RelativeLayout) findViewById(R.id.get_auth_code_layout);
        codeLoginLayout = (RelativeLayout) findViewById(R.id.code_login_layout);
        authCodeLayout.setVisibility(View.VISIBLE);
        codeLoginLayout.setVisibility(View.INVISIBLE);

        retryButton = (Button) findViewById(R.id.retry_get_code);
        phoneNumText = (TextView) findViewById(R.id.phone_num);
        // Runs 60000 ms with a tick every 1000 ms, so the retry button shows a whole-second
        // countdown for one minute.
        countDownTimer = new CodeCountDownTimer(1000 * 60, 1000);

        authCodeEdit = (EditText) findViewById(R.id.et_auth_code);
        phoneAuthLayout = (RelativeLayout) findViewById(R.id.phone_auth_layout);

        // Phone code login is offered only for service type ct. Otherwise the layout is GONE and
        // only the social buttons remain.
        if (CommonUtils.getServiceType().equals(CommonUtils.ServiceType.ct)) {
            phoneAuthLayout.setVisibility(View.VISIBLE);
        } else {
            phoneAuthLayout.setVisibility(View.GONE);
        }

        findViewById(R.id.sina_weibo_login).setOnClickListener(this);
        findViewById(R.id.qq_login).setOnClickListener(this);
        findViewById(R.id.weixin_login).setOnClickListener(this);
        findViewById(R.id.user_center_back).setOnClickListener(this);
        findViewById(R.id.get_auth_code).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.retry_get_code).setOnClickListener(this);
        // SmsContentUtil receives this activity, a new Handler on the main thread, authCodeEdit
        // and the string 118100.
        smsObserver = new SmsContentUtil(this, new Handler(), authCodeEdit, "118100");

        // 注册短信变化监听
        try {

            getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
                    smsObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Attached last, after the views that onLogin's finish affects exist. onDestroy detaches
        // it.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching retryButton after the activity is
        // destroyed.
        countDownTimer.cancel();
        // 取消短信监听
        try {
            // Mirrors the registration in onCreate. An exception here is only printed, so the
            // message observer below is still detached.
            getContentResolver().unregisterContentObserver(smsObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
    }

	/**
	 * Posted to handler so it can be called from any thread. If a dialog already exists, the new
	 * message is ignored. A finishing activity gets a dialog object that is never shown, and a
	 * later dismiss clears it.
	 */
	void showProgressDialog(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(UserLoginActivity.this);
                    progressDialog.setMessage(message);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(true);
                    if (!isFinishing()) {
                        progressDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Posted to the same handler, so it runs after any show requested earlier. Resetting the field
     * to null lets the next show build a fresh dialog.
     */
    void dismissProgressDialog() {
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

    /**
     * Drives only the retry button: disabled with a seconds label while running, and clickable
     * again with its retry label when done.
     */
    private class CodeCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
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
            // Integer division drops the remainder, so 59500 ms left shows 59秒.
            retryButton.setText((millisUntilFinished / 1000) + "秒");
        }
    }
}
