/*
 * Shows the signed-in user's profile and VIP rights, and drives the flow that checks or opens the
 * caller-ring and VIP services for a phone number. onCreate binds the views, fills a four-row
 * rights list, draws the user state with refreshUserInfo and registers two observers that redraw
 * on VIP or user-info changes. A tap on "open VIP", or on a rights row for a non-VIP user, goes to
 * handleVipClick. That method finds a phone number (stored, looked up from the IMSI, or typed in)
 * and passes it to checkCailingAndVip3, whose result chooses which dialog or toast appears. The
 * progress dialog is shared state, always shown and dismissed through the Handler.
 */
package com.soldaren.ui.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.App;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.ringtone.R;
import com.soldaren.ui.cailing.MelnodexVipDialog;
import com.soldaren.ui.cailing.InputPhoneNumDialog;
import com.soldaren.ui.cailing.MemberOpenDialog;
import com.soldaren.ui.settings.ChangeSkinActivity;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.ui.utils.ImageLoaderOption;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.UmengSocialUtils;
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
 * 用户中心
 */
public class UserCenterActivity extends BaseActivity {
    private final String tag = "UserCenterActivity";
    private TextView nameText;
    private Button backButton;
    private ImageView headImage;
    private View infoView;
    private ListView rightsList;                    // 用户权益列表
    /**
     * Each map holds the keys "icon", "title", "description" and "arrow"; the adapter reads the
     * first three by these exact names.
     */
    private ArrayList<Map<String, Object>> rightsItems;     // 用户权益列表项
    private TextView titleText;                     // 标题栏文字
    private RelativeLayout openVipLayout;           // 开通VIP链接
    private LinearLayout phoneLayout;               // 已经绑定的手机号
    private ImageView vipImage;                     // VIP图标
    private TextView costHintText;                  // 流量费提示
    /**
     * Created in onCreate on the UI thread, so the Runnables posted to it run on that thread even
     * when network callbacks post them.
     */
    private Handler handler;
    /**
     * Non-null only while a progress dialog is showing; showProgressDialog and
     * dismissProgressDialog use it to make sure at most one exists.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);

        handler = new Handler();

        headImage = (ImageView) findViewById(R.id.user_head);
        backButton = (Button) findViewById(R.id.user_center_back);
        infoView = findViewById(R.id.user_info);
        nameText = (TextView) findViewById(R.id.user_name);
        titleText = (TextView) findViewById(R.id.user_center_title);
        rightsList = (ListView) findViewById(R.id.right_list);
        openVipLayout = (RelativeLayout) findViewById(R.id.open_vip);
        costHintText = (TextView) findViewById(R.id.cost_hint);

        // The list must be built before the adapter is set, because getView and getItem index into
        // rightsItems.
        rightsItems = buildRightsList();
        rightsList.setAdapter(new VipRightsAdapter());

        vipImage = (ImageView) findViewById(R.id.vip);

        phoneLayout = (LinearLayout) findViewById(R.id.user_phone_layout);

        costHintText.setText(R.string.diy_cost_hint);

        // Runs after every view field is bound, since it writes to nameText, vipImage, headImage
        // and phoneLayout.
        refreshUserInfo();

        openVipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleVipClick();
            }
        });

        findViewById(R.id.edit_userinfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(UserCenterActivity.this,UserInfoEditActivity.class);
                startActivity(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.user_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The warning text depends on VIP state because logging out drops the VIP
                // privileges.
                String message;
                if (ModMgr.getUserInfoMgr().isVip()) {
                    message = "退出登录后将不再享受VIP特权，确定退出登录吗？";
                } else {
                    message = "确定退出当前账号吗？";
                }
                new MelnodexAlertDialog.Builder(UserCenterActivity.this)
                        .setMessage(message)
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // logout() runs before finish() so the saved login state and the
                                // logout notification are done before the screen closes.
                                logout();
                                dialog.dismiss();
                                UserCenterActivity.this.finish();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
            }
        });

        // The observer fields are set by field initializers, which run before onCreate, so they
        // are non-null here; each attach has a matching detach in onDestroy.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_VIP, vipObserver);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops VIP and user-info notifications from redrawing views of a destroyed
        // activity.
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_VIP, vipObserver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
    }

    /**
     * Picks where the phone number comes from. A stored number goes straight to
     * checkCailingAndVip3. With no stored number, a non-empty IMSI is first sent to findMdnByImsi
     * so the input dialog can be pre-filled. With no IMSI, the dialog opens empty.
     */
    private void handleVipClick(){
        // 如果已经有手机号，直接用
        final UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();

        // A non-empty stored number skips the dialog, so the user is never asked to confirm or
        // change it here.
        if (!TextUtils.isEmpty(userInfo.getPhoneNum())) {
            checkCailingAndVip3(userInfo);
        } else {
            String IMSI = CommonUtils.getIMSI();
            if (!TextUtils.isEmpty(IMSI)) {
                showProgressDialog("请稍候...");
                ChinaTelecomUtils.getInstance().findMdnByImsi(IMSI, new RequestHandler() {
                    @Override
                    public void onFailure(RequstResult.BaseResult result) {
                        super.onFailure(result);
                        dismissProgressDialog();
                        // A failed lookup still opens the dialog, just with an empty field.
                        showPhoneInputDialog(userInfo, "");
                    }

                    @Override
                    public void onSuccess(RequstResult.BaseResult result) {
                        super.onSuccess(result);
                        // A null or wrongly typed result is treated like a failure: empty dialog.
                        if (result == null || !(result instanceof RequstResult.FindMdnByImsiResult)) {
                            dismissProgressDialog();
                            showPhoneInputDialog(userInfo, "");
                            return;
                        }
                        // The progress dialog is dismissed on every branch before the input dialog
                        // opens, so the two are not on screen together.
                        dismissProgressDialog();
                        String mdn = ((RequstResult.FindMdnByImsiResult) result).getMdn();
                        showPhoneInputDialog(userInfo, mdn);
                    }
                });
            } else {
                showPhoneInputDialog(userInfo, "");
            }
        }
    }

    /**
     * 构建用户权益列表
     */
    private ArrayList<Map<String, Object>> buildRightsList() {
        // Row order sets the behaviour: the adapter gives position 0 and position 2 their action
        // buttons, so reordering rows moves those buttons.
        ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

        Map<String, Object> item = new HashMap<String, Object>();
        item.put("icon", R.drawable.vip_free_b);
        item.put("title", "20万首彩铃免费换");
        item.put("description", "换彩铃不用花钱啦");
        item.put("arrow", R.drawable.arraw_right);
        result.add(item);

        item = new HashMap<String, Object>();
        item.put("icon", R.drawable.vip_noad_b);
        item.put("title", "永久去除应用内广告");
        item.put("description", "无广告，真干净");
        item.put("arrow", R.drawable.arraw_right);
        result.add(item);

        item = new HashMap<String, Object>();
        item.put("icon", R.drawable.vip_personal_b);
        item.put("title", "私人定制炫酷启动画面");
        item.put("description", "小清新、文艺范、女汉子...");
        item.put("arrow", R.drawable.arraw_right);
        result.add(item);

        item = new HashMap<String, Object>();
        item.put("icon", R.drawable.vip_service);
        item.put("title", "客服MM一对一为您服务");
        item.put("description", "客服QQ：123456789");
        item.put("arrow", R.drawable.arraw_right);
        result.add(item);

        return result;
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        // When nobody is logged in nothing is written, and the views keep what the layout or an
        // earlier call put in them.
        if (ModMgr.getUserInfoMgr().isLogin()) {    // 已经登录，显示登录后的数据
            UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();

            nameText.setText(userInfo.getUserName());

            if (userInfo.isVip()) {
                // VIP users get the VIP badge and no "open VIP" entry; vipObserver toggles the
                // same two views when VIP state changes later.
                openVipLayout.setVisibility(View.INVISIBLE);
                vipImage.setVisibility(View.VISIBLE);
                titleText.setText(R.string.my_vip);
            } else {
                titleText.setText(R.string.my_normal);
                vipImage.setVisibility(View.GONE);
            }

            // A remote head picture is loaded asynchronously by ImageLoader; without one a bundled
            // picture is chosen by VIP state.
            if (!TextUtils.isEmpty(userInfo.getHeadPic())) {
                ImageLoader.getInstance().displayImage(
                        userInfo.getHeadPic(),
                        headImage,
                        ImageLoaderOption.getInstance().getUserHeadPicOptions());
            } else {
                if (userInfo.isVip()) {
                    headImage.setImageResource(R.drawable.vip_headpic_big);
                } else {
                    headImage.setImageResource(R.drawable.auther_img);
                }
            }

            // The phone row is made INVISIBLE rather than GONE when there is no number, so it
            // still takes its space in the layout.
            if (!TextUtils.isEmpty(userInfo.getPhoneNum())) {
                phoneLayout.setVisibility(View.VISIBLE);
                TextView phoneNumText = (TextView) phoneLayout.findViewById(R.id.user_phone);
                phoneNumText.setText(userInfo.getPhoneNum());
            } else {
                phoneLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Clears a social-login authorization when the login type needs one, hides the info block,
     * marks the stored user as logged out and then tells every user-center observer synchronously.
     */
    private void logout() {
        int loginType = ModMgr.getUserInfoMgr().getLoginType();
        ShareMedia shareMedia = null;
        // Only types 2 and 5 map to a ShareMedia (QQ and WeChat per the case comments); any other
        // type skips deleteAuth.
        switch (loginType) {
            case 2:     // QQ登录
                shareMedia = ShareMedia.QQ;
                break;
            case 5:     // 微信登录
                shareMedia = ShareMedia.WEIXIN;
                break;
            default:
                break;
        }

        if (shareMedia != null) {
            UmengSocialUtils.getInstance().deleteAuth(UserCenterActivity.this, shareMedia);
        }

        infoView.setVisibility(View.INVISIBLE);

        StatisticsHelper.onEvent(App.getContext(), "USER_LOGOUT");

        // 将登录状态置为登出
        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        // Only the login status changes; the rest of the stored UserInfo (name, phone, VIP type)
        // is written back as it is.
        userInfo.setLoginStatus(0);
        ModMgr.getUserInfoMgr().updateUserInfo(userInfo);

        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver >(){     // 同步通知用户登出
            @Override
            public void call() {
                // getLoginType is read again inside the callback, after the status update, and
                // that value is what observers receive.
                ob.onLogout(ModMgr.getUserInfoMgr().getLoginType());
            }
        });
    }

    private IUserCenterObserver userCenterObserver = new IUserCenterObserver() {
        @Override
        public void onLogin(int loginType, boolean loginSuc, String failedReason, String userName) {

        }

        @Override
        public void onLogout(int logoutType) {

        }

        // Login and logout events are ignored here; only a user-info update causes a redraw,
        // through refreshUserInfo.
        @Override
        public void onUserInfoUpdate(int errorCode) {
            refreshUserInfo();
        }
    };

    private IVipObserver vipObserver = new IVipObserver(){
        @Override
        public void onStateChange() {
            // Reads VIP state from the user-info manager instead of the notification, so it shows
            // whatever updateVipState just stored.
            if (ModMgr.getUserInfoMgr().isVip()) {
                openVipLayout.setVisibility(View.INVISIBLE);
                vipImage.setVisibility(View.VISIBLE);
            } else {
                openVipLayout.setVisibility(View.VISIBLE);
                vipImage.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * 权益列表适配器
     * */
    private class VipRightsAdapter extends BaseAdapter {

        /**
         * Four rows, matching what buildRightsList adds; a new entry there only appears if this
         * count changes too.
         */
        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return rightsItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated once and reused after that, so every later bind overwrites the
                // icon, title and description.
                convertView = LayoutInflater.from(UserCenterActivity.this).inflate(R.layout.listitem_vip_rights, null);
            }

            Map<String, Object> item = rightsItems.get(position);

            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView description = (TextView) convertView.findViewById(R.id.description);
            Button changeBtn = (Button)convertView.findViewById(R.id.btn_action);

            icon.setImageResource((Integer) item.get("icon"));
            title.setText((String) item.get("title"));
            description.setText((String) item.get("description"));

            // Rows 0 and 2 get action buttons that open the VIP feature for VIP users and go
            // through handleVipClick otherwise; rows 1 and 3 hide the button.
            if (position == 0) {
                title.setTextColor(getResources().getColor(R.color.text_orange));
                changeBtn.setText("换一首");
                changeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ModMgr.getUserInfoMgr().isVip()) {
                            Intent intent = new Intent(App.getContext(), VipCailingAcitvity.class);
                            startActivity(intent);
                        } else {
                            handleVipClick();
                        }
                    }
                });
            } else if (position == 1) {
                changeBtn.setVisibility(View.INVISIBLE);
            } else if (position == 2) {
                changeBtn.setText("来一张");
                changeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ModMgr.getUserInfoMgr().isVip()) {
                            Intent intent = new Intent(UserCenterActivity.this, ChangeSkinActivity.class);
                            startActivity(intent);
                        } else {
                            handleVipClick();
                        }
                    }
                });
            } else {
                changeBtn.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Same dialog as showCailingVipDialog except that the sixth constructor argument is true;
     * checkCailingAndVip3 uses it when neither the ring service nor any membership is open.
     */
    private void showVipDialog() {
        MelnodexVipDialog vipDialog = new MelnodexVipDialog(UserCenterActivity.this,
                CailingConfig.Operator_Type.ctcc,
                null,
                "user_center",
                false,
                true,
                null);
        vipDialog.show();
    }

    /**
     * Asks the user to confirm before opening MemberOpenDialog for the ctcc operator; "否" (no)
     * only closes the prompt.
     */
    private void showMemberOpenConfirm() {
        new MelnodexAlertDialog.Builder(this)
                .setTitle("多多会员")
                .setMessage("对不起，您还未开通彩铃业务，使用多多会员需要开通该业务，是否立即开通？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MemberOpenDialog diyOpenTipDialog = new MemberOpenDialog(UserCenterActivity.this,
                                R.style.MelnoDexDialog, CailingConfig.Operator_Type.ctcc, null);
                        diyOpenTipDialog.show();
                    }
                })
                .setNegativeButton("否", null)
                .create()
                .show();
    }

    private void showCailingVipDialog() {
        MelnodexVipDialog vipDialog = new MelnodexVipDialog(UserCenterActivity.this,
                CailingConfig.Operator_Type.ctcc,
                null,
                "user_center",
                false,
                false,
                null);
        vipDialog.show();
    }

    /**
     * On input, a user who is not logged in gets a name and uid made from the number: input 12345
     * gives name "12345" and uid "phone_12345". Every user then has the number stored and is
     * marked logged in. The user info is saved before the check runs, so the number is kept even
     * if the check fails.
     */
    private void showPhoneInputDialog(final UserInfo userInfo, String presetPhoneNum) {
        InputPhoneNumDialog inputPhoneNumDialog = new InputPhoneNumDialog(UserCenterActivity.this,
                R.style.MelnoDexDialog,
                presetPhoneNum,
                new InputPhoneNumDialog.PhoneNumCallback() {
                    @Override
                    public void phoneNumInputted(String phoneNumInputted) {
                        // 保存手机号
                        if (!userInfo.isLogin()) {
                            // 设置用户名及uid
                            userInfo.setUserName(phoneNumInputted);
                            userInfo.setUid("phone_" + phoneNumInputted);
                        }
                        userInfo.setPhoneNum(phoneNumInputted);
                        userInfo.setLoginStatus(UserInfo.login_status_login);
                        ModMgr.getUserInfoMgr().updateUserInfo(userInfo);

                        checkCailingAndVip3(userInfo);
                    }
                });
        inputPhoneNumDialog.show();
    }

    /**
     * Queries the ring-service, VIP and DIY flags for the stored number and acts on them. Failure,
     * null or an unexpected result type only closes the progress dialog, with no message.
     */
    private void checkCailingAndVip3(final UserInfo userInfo) {
        showProgressDialog("请稍候...");
        ChinaTelecomUtils.getInstance().checkCailingAndVip(userInfo.getPhoneNum(), new RequestHandler() {
            @Override
            public void onFailure(RequstResult.BaseResult result) {
                super.onFailure(result);
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                super.onSuccess(result);
                dismissProgressDialog();

                if (result == null || !(result instanceof RequstResult.CheckCaillingAndVipResult)) {
                    return;
                }

                RequstResult.CheckCaillingAndVipResult checkCaillingAndVipResult =
                        (RequstResult.CheckCaillingAndVipResult) result;

                // The four branches cover every combination of ring service open or closed and
                // "VIP or DIY" open or closed. Example: ring open and DIY open counts as VIP, so
                // the stored state is updated and a toast shown.
                if (checkCaillingAndVipResult.isCailingOpen() &&
                        (checkCaillingAndVipResult.isVipOpen() || checkCaillingAndVipResult.isDiyOpen())) {
                    // 手机已经是多多VIP会员，直接开通VIP
                    updateVipState(true);
                    KwToast.show("当前手机号已经是多多VIP会员啦");
                } else if (checkCaillingAndVipResult.isCailingOpen() &&
                        !checkCaillingAndVipResult.isVipOpen() &&
                        !checkCaillingAndVipResult.isDiyOpen()) {
                    // 弹出业务列表的窗口；开通彩铃业务
                    showCailingVipDialog();
                } else if (!checkCaillingAndVipResult.isCailingOpen() &&
                        (checkCaillingAndVipResult.isVipOpen() || checkCaillingAndVipResult.isDiyOpen())) {
                    // 弹出提示信息：开通彩铃业务；确定后，开通彩铃业务
                    updateVipState(true);

                    // Membership exists but the ring service is closed. VIP state is stored first,
                    // then a toast appears if the ring service is already waiting to open for this
                    // number, otherwise the confirm prompt.
                    if (ChinaTelecomUtils.getInstance().getCailingState(userInfo.getPhoneNum())
                            .equals(ChinaTelecomUtils.cailing_state.wait_open)) {
                        KwToast.show("正在为您开通彩铃业务，请耐心等待一会儿...");
                    } else {
                        showMemberOpenConfirm();
                    }
                } else if (!checkCaillingAndVipResult.isCailingOpen() &&
                        !checkCaillingAndVipResult.isVipOpen() &&
                        !checkCaillingAndVipResult.isDiyOpen()) {
                    // Nothing is open. A pending ring-service opening gets only a toast, so the
                    // purchase dialog is not offered again while one is in progress.
                    if (ChinaTelecomUtils.getInstance().getCailingState(userInfo.getPhoneNum())
                            .equals(ChinaTelecomUtils.cailing_state.wait_open)) {
                        KwToast.show("正在为您开通彩铃业务，请耐心等待一会儿...");
                    } else {
                        showVipDialog();
                    }
                }
            }
        });
    }

    /**
     * Stores the VIP type (2 when true, 0 when false) and notifies VIP observers synchronously,
     * which includes this activity's vipObserver.
     */
    private void updateVipState(final boolean isVip){
        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        userInfo.setVipType(isVip ? 2 : 0);
        ModMgr.getUserInfoMgr().updateUserInfo(userInfo);

        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP,new MessageManager.Caller<IVipObserver>(){
            @Override
            public void call() {
                ob.onStateChange();
            }
        });
    }

    /**
     * Work is posted to the Handler, so calls from network callbacks touch the dialog on the UI
     * thread. A call while a dialog is already showing does nothing, and the earlier message
     * stays.
     */
    void showProgressDialog(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(UserCenterActivity.this);
                    progressDialog.setMessage(message);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);

                    // The dialog is not shown once the activity is finishing, yet the field is
                    // still set, so a later dismissProgressDialog clears it.
                    if (!isFinishing()) {
                        progressDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Posted on the same Handler as showProgressDialog, so a show followed by a dismiss runs in
     * that order; calling it with no dialog does nothing.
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

}
