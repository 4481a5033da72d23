/*
 * Shows a dialog that lists VIP benefits, takes a phone number and, in some cases, a verification
 * code, and then asks ChinaTelecomUtils to open VIP, or VIP together with cailing. The constructor
 * builds a handler whose messages dismiss the dialog and report the result to OpenVipCallback.
 * onCreate wires up the inputs, the buttons and an SMS content observer. The retry button sends a
 * code and starts a 60-second countdown. The open button checks the code and calls openVip2 or
 * openCailingAndVip2. On success the local user record is marked as VIP, observers are notified
 * and an open log is sent on a pool thread. The SMS observer is unregistered when the dialog is
 * dismissed.
 */
package com.soldaren.ui.cailing;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.SmsContentUtil;
import com.soldaren.util.cmcc.CailingConfig;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.widget.MelnodexAlertDialog;
import com.soldaren.util.widget.KwToast;
import com.soldaren.utils.cailing.RequestHandler;
import com.soldaren.utils.cailing.RequstResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 铃声多多VIP开通对话框
 *
 */
public class MelnodexVipDialog extends Dialog{
    private static final String TAG = "MelnodexVipDialog";
    private String fromSource; // 来源
    private Context context;
    private OpenVipCallback callback;
    private RingData ringData;
    private Handler resultHandler;
    private ProgressDialog progressDialog = null;
    private EditText phoneInput;
    private Button retryButton;
    private EditText randomKeyInput;
    private boolean phoneChanged;
    private boolean fromLogin; // 是否从登录界面进入开通VIP页面的
    /**
     * Key generated on this device by sendAuthCode and sent to the user by SMS. The open button
     * compares the typed code with it, so it stays null until a code has been sent.
     */
    private String randomKey;
    private CailingConfig.Operator_Type operatorType; // 用户的运营商
    private RelativeLayout phoneAuthLayout;
    private ListView rightsList;
    private SendCodeTimer sendCodeTimer;
    /**
     * Set once in onCreate. It chooses the code path and the SMS observer arguments, and
     * getVipTypeCode and openVip2 read it.
     */
    private boolean useTelecom; // 使用电信通道
    private ContentObserver smsObserver;
    /**
     * Number the open request is made for. It is filled by the retry click or sendAuthCode, or
     * taken from the stored user when no code is needed, and updateLocalUserVip writes it into the
     * user record.
     */
    private String phoneNum;
    private boolean isDiy; // 是否是diy用户
    private boolean openCailing; // 是否开通彩铃

    private TextView openTips;
    private TextView bottomTips;
    private TextView costHint;

    /**
     * Message codes for resultHandler. Only MSG_OPEN_SUCCESS makes the callback report true; any
     * other code reports false.
     */
    private int MSG_OPEN_SUCCESS = 10;
    private int MSG_OPEN_FAIL = 11;

    public interface OpenVipCallback
    {
        /**
         * 开通VIP后调用。
         * @param isOpen VIP是否成功开通了。
         */
        void OnOpenVip(boolean isOpen);
    }

    /**
     * Rows for the benefits list, built once in the constructor. Each map uses the keys icon,
     * title and description, which VipRightsAdapter.getView reads.
     */
    private ArrayList<Map<String, Object>> rightsData;

    public MelnodexVipDialog(Context context, CailingConfig.Operator_Type operatorType, RingData ringData, String fromSource, boolean fromLogin, boolean openCailing, OpenVipCallback callback) {
        super(context, R.style.melnodex_dialog_theme);
        this.context = context;
        this.fromSource = fromSource;
        this.ringData = ringData;
        // A missing ring is replaced with an empty RingData, so the logging and request code can
        // read ctcid and rid without a null check.
        if (this.ringData == null) {
            this.ringData = new RingData();
        }
        this.fromLogin = fromLogin;
        // A 60 000 ms countdown that ticks every 1 000 ms. The retry button stays disabled for
        // that long after each send.
        sendCodeTimer = new SendCodeTimer(60 * 1000, 1 * 1000);
        this.openCailing = openCailing;
        // Handler on the thread that builds the dialog. Each message closes the dialog before the
        // result goes to the callback, and showProgress and hideProgress post their work here as
        // well.
        this.resultHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // Every message dismisses the dialog, even a failure, so the dismiss listener also
                // runs and unregisters the SMS observer.
                dismiss();
                if (MelnodexVipDialog.this.callback != null) {
                    if (msg.what == MSG_OPEN_SUCCESS) {
                        MelnodexVipDialog.this.callback.OnOpenVip(true);
                    } else {
                        MelnodexVipDialog.this.callback.OnOpenVip(false);
                    }
                }
            }
        };
        this.operatorType = operatorType;
        rightsData = buildRightsData();
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_melnodex_vip);

        rightsList = (ListView) findViewById(R.id.vip_right_list);

        phoneAuthLayout = (RelativeLayout) findViewById(R.id.phone_auth_layout);
        phoneAuthLayout.setVisibility(View.VISIBLE);
        phoneInput = (EditText) phoneAuthLayout.findViewById(R.id.et_phone_no);
        randomKeyInput = (EditText) phoneAuthLayout.findViewById(R.id.et_random_key);
        retryButton = (Button) phoneAuthLayout.findViewById(R.id.retry_get_code);
        openTips = (TextView) findViewById(R.id.open_tips);
        bottomTips = (TextView) findViewById(R.id.bottom_tips);
        costHint = (TextView) findViewById(R.id.cost_hint);

        if (openCailing) {
            openTips.setText(R.string.open_cailing_and_update_vip);
            bottomTips.setText(R.string.open_cailing_hint);
        }

        phoneInput.setText(ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum());
        // The channel is the literal "false", which is not empty, so useTelecom is always false
        // here and the local-key path is taken.
        String channel = "false";
        if (TextUtils.isEmpty(channel)) {
            useTelecom = true;
        } else {
            useTelecom = false;
        }

        // isDiy is fixed to false, so the cost hint and every request use the non-DIY variant.
        isDiy = false;
        costHint.setText(isDiy?R.string.diy_cost_hint:R.string.vip_cost_hint);

        // Code fields are shown from the start on the telecom path or when the dialog comes from
        // login. Otherwise they are hidden until the typed number differs from the stored one.
        if (useTelecom || fromLogin) {
            randomKeyInput.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
        } else {
            randomKeyInput.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
            phoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Compares the current text with the stored user phone number. For example,
                    // after one digit of the stored number is edited, phoneChanged becomes true
                    // and the code fields appear; restoring the number hides them again.
                    if (ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum().equals(s.toString())) {
                        phoneChanged = false;
                        randomKeyInput.setVisibility(View.GONE);
                        retryButton.setVisibility(View.GONE);
                    } else {
                        phoneChanged = true;
                        randomKeyInput.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the number in the field so the open request later uses the number the code
                // was sent to.
                phoneNum = phoneInput.getText().toString();
                // An invalid number returns before the countdown starts, so the button stays
                // usable.
                if (!CommonUtils.isPhoneNum(phoneNum)) {
                    KwToast.show("请输入正确的手机号", Toast.LENGTH_SHORT);
                    return;
                }

                if (useTelecom) {
                    ChinaTelecomUtils.getInstance().launchVip(phoneNum, isDiy, new RequestHandler() {
                        @Override
                        public void onSuccess(RequstResult.BaseResult baseResult) {
                            super.onSuccess(baseResult);
                            DDLog.d(TAG, "onSuccess   " + baseResult.toString());
                            KwToast.show("已成功发送验证码，请注意查收");
                        }

                        @Override
                        public void onFailure(RequstResult.BaseResult baseResult) {
                            super.onFailure(baseResult);
                            DDLog.d(TAG, "onfailure  " + baseResult.toString());
                            KwToast.show("发送验证码失败，请重试发送");
                        }
                    });
                } else {
                    // The non-telecom path makes a local key and sends it in an SMS, and the open
                    // button checks against that key.
                    sendAuthCode();
                }

                // The countdown starts as soon as the send request is made, whatever its result.
                sendCodeTimer.start();
            }
        });

        rightsList.setAdapter(new VipRightsAdapter());

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString();
                String ctcid = ringData.ctcid;
                String rid = ringData.rid;
                String from = fromSource;
                // Close-button log. Dismissing does not fire the cancel listener, so this and
                // "close_back" are logged on separate routes.
                HttpRequest.httpMelnodexLog(getVipTypeCode(), "close", "&ctcid=" + ctcid + "&rid=" + rid + "&from=" + from + "&phone=" + phone);
                dismiss();
            }
        });

        // Runs on back-key or outside-touch cancel and logs "close_back"; the dialog is dismissed
        // by the cancel itself.
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                String phone = phoneInput.getText().toString();
                String ctcid = ringData.ctcid;
                String rid = ringData.rid;
                String from = fromSource;
                HttpRequest.httpMelnodexLog(getVipTypeCode(), "close_back", "&ctcid=" + ctcid + "&rid=" + rid + "&from=" + from + "&phone=" + phone);
            }
        });

        findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String randomkey = null;
                // Three code rules. On the telecom path, any non-empty code is passed on for the
                // server to check. A changed number or an entry from login needs the 6-character
                // code to equal randomKey, and then an empty key is passed. Otherwise the stored
                // phone number is used with a null key.
                if (useTelecom) {
                    randomkey = randomKeyInput.getText().toString();
                    if (TextUtils.isEmpty(randomkey)) {
                        KwToast.show("请输入正确的验证码");
                        return;
                    }
                } else {
                    if (fromLogin || phoneChanged) {
                        // 提取6位数字验证码，判断是否与randomKey相等
                        String inputKey = randomKeyInput.getText().toString();
                        // If no code has been sent, randomKey is null, equals returns false and
                        // the open is refused.
                        if (!TextUtils.isEmpty(inputKey) && inputKey.length() == 6 && inputKey.equals(randomKey)) {
                            randomkey = "";
                        } else {
                            KwToast.show("请输入正确的验证码");
                            return;
                        }
                    } else {
                        phoneNum = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();
                    }
                }
                // The progress dialog is shown before the request. Every outcome callback calls
                // hideProgress.
                showProgress("请稍候...");
                if (openCailing) {
                    openCailingAndVip2(randomkey);
                } else {
                    openVip2(randomkey);
                }
            }
        });

        if (useTelecom) {
            // The observer gets the code input field plus a number string and a count that differ
            // by channel. It is registered below on the SMS provider URI with descendants
            // included.
            smsObserver = new SmsContentUtil(context, new Handler(), randomKeyInput, "1065987320001", 4);
        } else {
            smsObserver = new SmsContentUtil(context, new Handler(), randomKeyInput, "118100", 6);
        }

        try {
            // A failed registration is only printed, so the dialog still works and the user can
            // type the code by hand.
            context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Unregisters the observer on every dismiss, including dismisses started by resultHandler
        // and by the close button.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    context.getContentResolver().unregisterContentObserver(smsObserver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Static benefit rows. The keys put here must match the ones read in VipRightsAdapter.getView,
     * and icon holds a drawable resource id that is cast back to int there.
     */
    private ArrayList<Map<String,Object>> buildRightsData()
    {
        ArrayList<Map<String,Object>> data = new ArrayList<>();
        Map<String,Object> map0 = new HashMap<>();
        map0.put("icon", R.drawable.vip_free_s);
        map0.put("title", "20万首彩铃免费换");
        map0.put("description", "换彩铃不用花钱啦");
        data.add(map0);

        Map<String,Object> map1 = new HashMap<>();
        map1.put("icon", R.drawable.vip_noad_s);
        map1.put("title", "永久去除应用内广告");
        map1.put("description", "无广告，真干净");
        data.add(map1);

        Map<String,Object> map2 = new HashMap<>();
        map2.put("icon", R.drawable.vip_personal_s);
        map2.put("title", "私人定制炫酷启动画面");
        map2.put("description", "小清新、文艺范、女汉子...");
        data.add(map2);

        return data;
    }


    /**
     * Sends the openvip log as an HTTP GET on a DDThreadPool thread, so the caller never waits on
     * the network.
     */
    private void sendOpenVipLog() {
        UserInfo user = ModMgr.getUserInfoMgr().getUserInfo();
        final String newimsi = CommonUtils.getIMSI();
        final String st = CommonUtils.getServiceType().toString();
        int logintype = user.getLoginType();
        String vipType = getVipTypeCode();
        String thirdparty = "";
        // Login types 1, 2, 3 and 5 map to named providers. Any other type leaves the 3rd
        // parameter empty, for example "&3rd=&viptype=ct_open_vip".
        switch (logintype) {
            case 1:
                thirdparty = "phone";
                break;
            case 2:
                thirdparty = "qq";
                break;
            case 3:
                thirdparty = "weibo";
                break;
            case 5:
                thirdparty = "weixin";
                break;
        }
        // The IMSI, service type, phone, uid, provider and VIP type code are appended as query
        // fragments to the "&type=openvip" request.
        final StringBuffer params = new StringBuffer().append("&newimsi=").append(newimsi)
                .append("&phone=").append(user.getPhoneNum())
                .append("&st=").append(st)
                .append("&uid=").append(user.getUid())
                .append("&3rd=").append(thirdparty)
                .append("&viptype=").append(vipType);
        DDThreadPool.runThread(new Runnable() {
                @Override
                public void run() {
                    byte[] res = HttpRequest.httpGetByte("&type=openvip", params.toString());
                    String result = new String(res);
                    DDLog.d(TAG, "res:" + result);
                }
            }
        );
    }

    /**
     * Generates a new key on every call, so only the most recently sent code passes the check in
     * the open button.
     */
    private void sendAuthCode() {
        // The key is made before the number check, so an invalid number still replaces randomKey
        // but sends nothing.
        this.randomKey = ChinaTelecomUtils.genRandomKey();
        DDLog.d(TAG, "random key generated");

        phoneNum = phoneInput.getText().toString();
        if (!CommonUtils.isPhoneNum(phoneNum)) {
            KwToast.show("请输入正确的手机号");
            return;
        }
        // The key is placed inside the SMS text sent to the number that was typed.
        String content = "铃声多多验证码：" + this.randomKey + "【铃声多多，每天都有新铃声】";
        ChinaTelecomUtils.getInstance().sendAuthRandomKey(phoneNum, content, new RequestHandler() {
            @Override
            public void onSuccess(RequstResult.BaseResult baseResult) {
                super.onSuccess(baseResult);
                DDLog.d(TAG, "onSuccess   " + baseResult.toString());
                KwToast.show("已成功发送验证码，请注意查收");
            }

            @Override
            public void onFailure(RequstResult.BaseResult baseResult) {
                super.onFailure(baseResult);
                DDLog.d(TAG, "onfailure  " + baseResult.toString());
                KwToast.show("发送验证码失败，请重试发送");
            }
        });
    }

    /**
     * Opens cailing and VIP in one request. ctcid, rid, source and phone go along as query
     * fragments, as in the close logs.
     */
    private void openCailingAndVip2(String randomkey) {
        String ctcid = ringData.ctcid;
        String rid = ringData.rid;
        String from = fromSource;
        String phone = phoneNum;

        ChinaTelecomUtils.getInstance().openCailingAndVip(phoneNum, randomkey, isDiy? true:false, "&ctcid=" + ctcid + "&rid=" + rid + "&from=" + from + "&phone=" + phone, new RequestHandler() {
            @Override
            public void onSuccess(RequstResult.BaseResult baseResult) {
                super.onSuccess(baseResult);

                // A success alert is shown only when the ring has no ctcid. In both cases the
                // dialog is then closed through MSG_OPEN_SUCCESS.
                if (TextUtils.isEmpty(ringData.ctcid)) {
                    hideProgress();
                    new MelnodexAlertDialog.Builder(context)
                            .setMessage(R.string.open_vip_success)
                            .setTitle(R.string.hint)
                            .setPositiveButton(R.string.ok, null)
                            .create()
                            .show();
                }
                updateLocalUserVip();
                sendOpenVipLog();
                // A second hideProgress is harmless: the posted runnable does nothing once
                // progressDialog is null.
                hideProgress();
                resultHandler.sendMessage(resultHandler.obtainMessage(MSG_OPEN_SUCCESS));
            }

            @Override
            public void onFailure(RequstResult.BaseResult baseResult) {
                DDLog.d(TAG, "openVip onFailure:" + baseResult.toString());
                hideProgress();
                // These four codes mean the request was accepted and the result comes later by
                // SMS. The user is still stored as VIP and logged, but no message is sent to
                // resultHandler, so the callback is not called on this path.
                if (baseResult.getResCode().equals("c0002") || baseResult.getResCode().equals("c9028") || baseResult.getResCode().equals("c0764")
                        || baseResult.getResCode().equals("c02000000")) {
                    // 请求已受理，结果稍后以短信通知
                    dismiss();
                    updateLocalUserVip();
                    sendOpenVipLog();
                    new MelnodexAlertDialog.Builder(context)
                            .setTitle("开通会员")
                            .setMessage("正在为您开通会员业务，稍候会短信通知结果")
                            .setPositiveButton("确认", null)
                            .create()
                            .show();
                } else if (baseResult.getResCode().equals("c0501")) {
                    updateLocalUserVip();
                    sendOpenVipLog();
                    resultHandler.sendMessage(resultHandler.obtainMessage(MSG_OPEN_SUCCESS));
                } else {
                    new MelnodexAlertDialog.Builder(context)
                            .setMessage("未成功开通会员. 原因:" + baseResult.getResMsg())
                            .setTitle(R.string.hint)
                            .setPositiveButton(R.string.ok, null)
                            .create()
                            .show();
                    resultHandler.sendMessage(resultHandler.obtainMessage(MSG_OPEN_FAIL));
                }

                super.onFailure(baseResult);
            }
        });
    }

    /**
     * Opens VIP only. It passes useTelecom so the request can tell which code path was used, and
     * on failure it only reports false.
     */
    private void openVip2(String randomkey) {
        String ctcid = ringData.ctcid;
        String rid = ringData.rid;
        String from = fromSource;
        String phone = phoneNum;
        ChinaTelecomUtils.getInstance().openVip(phoneNum, useTelecom, randomkey, isDiy? true:false, "&ctcid=" + ctcid + "&rid=" + rid + "&from=" + from + "&phone=" + phone, new RequestHandler() {
            @Override
            public void onSuccess(RequstResult.BaseResult baseResult) {
                super.onSuccess(baseResult);

                if (TextUtils.isEmpty(ringData.ctcid)) {
                    hideProgress();
                    new MelnodexAlertDialog.Builder(context)
                            .setMessage(R.string.open_vip_success)
                            .setTitle(R.string.hint)
                            .setPositiveButton(R.string.ok, null)
                            .create()
                            .show();
                }
                updateLocalUserVip();
                sendOpenVipLog();
                hideProgress();
                resultHandler.sendMessage(resultHandler.obtainMessage(MSG_OPEN_SUCCESS));
            }

            @Override
            public void onFailure(RequstResult.BaseResult baseResult) {
                DDLog.d(TAG, "openVip onFailure:" + baseResult.toString());
                hideProgress();
                new MelnodexAlertDialog.Builder(context)
                        .setMessage("未成功开通会员. 原因:" + baseResult.getResMsg())
                        .setTitle(R.string.hint)
                        .setPositiveButton(R.string.ok, null)
                        .create()
                        .show();
                resultHandler.sendMessage(resultHandler.obtainMessage(MSG_OPEN_FAIL));
                super.onFailure(baseResult);
            }
        });
    }

    /**
     * Posted to resultHandler, so it works from any calling thread. A dialog that is already
     * showing is kept, and a second call does not stack a new one.
     */
    void showProgress(final String msg) {
        resultHandler.post(new Runnable() {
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
     * Also posted, so it runs after any showProgress posted before it. It clears the field so a
     * later showProgress can create a new dialog.
     */
    void hideProgress() {
        resultHandler.post(new Runnable() {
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
     * Marks the stored user as VIP type 2 with the number used. If nobody is logged in, it also
     * signs the user in with a phone identity, for example uid "phone_13800000000", and tells
     * user-center observers about a login of type 1.
     */
    private void updateLocalUserVip() {
        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        userInfo.setVipType(2);
        userInfo.setPhoneNum(phoneNum);
        // if is not login
        if (!userInfo.isLogin()) {
            userInfo.setUserName(phoneNum);
            userInfo.setUid("phone_" + phoneNum);
            userInfo.setLoginStatus(1);
            ModMgr.getUserInfoMgr().updateUserInfo(userInfo);

            MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver>() {
                @Override
                public void call() {
                    ob.onLogin(1, true, "", "");
                }
            });
        } else
            // update vip state
            ModMgr.getUserInfoMgr().updateUserInfo(userInfo);

        // VIP observers are notified in both branches, after the user record has been updated.
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>(){
            @Override
            public void call() {
                ob.onStateChange();
            }
        });
    }

    /**
     * Builds the log's VIP type code from the channel, whether cailing is opened and isDiy. For
     * example, useTelecom false and isDiy false give "ct_open_vip", and the cailing flag is then
     * ignored.
     */
    private String getVipTypeCode() {
        if (useTelecom) {
            if (openCailing) {
                return isDiy ? "ct_open_cailing_diy_emp" : "ct_open_cailing_vip_emp";
            } else {
                return isDiy ? "ct_open_diy_emp" : "ct_open_vip_emp";
            }
        } else {
            return this.isDiy?"ct_open_diy":"ct_open_vip";
        }
    }

    /**
     * Drives the retry button label. While it runs the button is not clickable; when it finishes
     * the button is clickable again.
     */
    private class SendCodeTimer extends CountDownTimer {
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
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
            // Whole seconds left, by integer division; for example 45 500 ms shows "45秒".
            retryButton.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    private class VipRightsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (rightsData != null) {
                return rightsData.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (rightsData != null)
                return rightsData.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given and fills it from the map at that position. Only
         * row 0 has its title turned orange.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_vip_rights_small, null);

            Map<String, Object> map = rightsData.get(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView desc = (TextView) convertView.findViewById(R.id.description);

            icon.setImageResource((int)map.get("icon"));
            title.setText((String)map.get("title"));
            desc.setText((String)map.get("description"));
            if (position == 0) {
                title.setTextColor(context.getResources().getColor(R.color.text_orange));
            }
            return convertView;
        }
    }

}
