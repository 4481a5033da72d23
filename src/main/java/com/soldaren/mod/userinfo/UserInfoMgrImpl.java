/*
 * Keeps one in-memory UserInfo and mirrors its fields into SharedPref under the fixed keys below.
 * init restores those fields when a non-zero login status was saved, then starts a VIP check. If a
 * phone number was stored, the check runs on it directly; otherwise the number is first queried
 * over HTTP on a pool thread and the check follows. The VIP check writes its result back through
 * updateUserInfo, which persists every field and notifies user-center observers, and then it
 * notifies VIP observers. init attaches a user-center observer that repeats the phone lookup after
 * a login, and release detaches it.
 */
package com.soldaren.mod.userinfo;

import android.text.TextUtils;

import com.soldaren.App;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.SharedPref;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.utils.cailing.RequestHandler;
import com.soldaren.utils.cailing.RequstResult;

import java.util.HashMap;

public class UserInfoMgrImpl implements IUserInfoMgr {
    private static final String TAG = "UserInfoMgrImpl";
    private static final String USER_NAME_KEY = "user_name";
    private static final String USER_HEADPIC_KEY = "user_headpic";
    private static final String USER_UID_KEY = "user_uid";
    private static final String USER_LOGIN_TYPE_KEY = "user_loginType";
    private static final String USER_LOGIN_STATUS_KEY = "user_loginStatus";
    private static final String USER_VIP_TYPE_KEY = "user_vip_type";
    private static final String USER_PHONE_NUM_KEY = "user_phone_num";

    /**
     * Reacts only to onLogin: any login type other than 1 starts a phone-number lookup, which in
     * turn may trigger a VIP check; logout and update events are ignored here.
     */
    private IUserCenterObserver userCenterObserver = new IUserCenterObserver() {
        @Override
        public void onLogin(int loginType, boolean operationStatus, String loginTips, String extraInfo) {
            DDLog.d(TAG, "onLogin, type:" + loginType);
            if (loginType != 1) {
                fetchPhoneNumber();
            }
        }

        @Override
        public void onLogout(int type) {

        }

        @Override
        public void onUserInfoUpdate(int loginType) {

        }
    };

    /**
     * updateUserInfo replaces this reference, so an object obtained earlier from getUserInfo is no
     * longer the one held here unless that same object was passed back in.
     */
    private UserInfo userInfo = new UserInfo();

    @Override
    public void doLogout() {
        // Only the status is persisted; name, uid, phone and the other stored fields stay in
        // SharedPref. A stored 2 is still non-zero, so the next init takes the restore branch.
        userInfo.setLoginStatus(2);
        SharedPref.savePrefInt(App.getContext(), USER_LOGIN_STATUS_KEY, userInfo.getLoginStatus());
    }

    @Override
    public int getCailingType() {
        return userInfo.getCailingType();
    }

    @Override
    public int getLoginStatus() {
        return userInfo.getLoginStatus();
    }

    @Override
    public int getLoginType() {
        return userInfo.getLoginType();
    }

    @Override
    public String getUid() {
        return userInfo.getUid();
    }

    @Override
    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public int getVipType() {
        return userInfo.getVipType();
    }

    @Override
    public void init() {
        // 0 is also the default when nothing was ever saved, so a fresh install and a saved status
        // of 0 both skip restoring.
        int loginStatus = SharedPref.loadPrefInt(App.getContext(), USER_LOGIN_STATUS_KEY, 0);
        if (loginStatus != 0) {
            DDLog.d(TAG, "user in login status");
            String userName = SharedPref.loadPrefString(App.getContext(), USER_NAME_KEY, "");
            DDLog.i(TAG, USER_NAME_KEY + ":" + userName);
            String headPic = SharedPref.loadPrefString(App.getContext(), USER_HEADPIC_KEY, "");
            DDLog.i(TAG, USER_HEADPIC_KEY + ":" + headPic);
            String uid = SharedPref.loadPrefString(App.getContext(), USER_UID_KEY, "");
            DDLog.i(TAG, USER_UID_KEY + ":" + uid);
            int loginType = SharedPref.loadPrefInt(App.getContext(), USER_LOGIN_TYPE_KEY, 0);
            DDLog.i(TAG, USER_LOGIN_TYPE_KEY + ":" + loginType);
            int vipType = SharedPref.loadPrefInt(App.getContext(), USER_VIP_TYPE_KEY, 0);
            DDLog.i(TAG, USER_VIP_TYPE_KEY + ":" + vipType);
            String phoneNum = SharedPref.loadPrefString(App.getContext(), USER_PHONE_NUM_KEY, "");
            DDLog.i(TAG, USER_PHONE_NUM_KEY + ":" + phoneNum);

            userInfo.setUid(uid);
            userInfo.setHeadPic(headPic);
            userInfo.setUserName(userName);
            userInfo.setLoginType(loginType);
            userInfo.setLoginStatus(loginStatus);
            userInfo.setVipType(vipType);
            userInfo.setPhoneNum(phoneNum);

            // A stored number goes straight to the VIP check; an empty one is looked up first, and
            // the VIP check only runs if that lookup returns a valid number.
            if (!TextUtils.isEmpty(phoneNum)) {
                checkVipStatus(phoneNum);
            } else {
                fetchPhoneNumber();
            }

            // 数据上报
            if (!TextUtils.isEmpty(uid)) {
                // The platform is the uid text before its first underscore, for example "abc_42"
                // gives "abc". indexOf > 0 sends both a uid with no underscore (-1) and one
                // starting with "_" (0) to "unknown".
                String platform = "unknown";
                if (uid.indexOf("_") > 0) {
                    platform = uid.substring(0, uid.indexOf("_"));
                }
                HashMap<String, String> dataMap = new HashMap<>();
                dataMap.put("platform", platform);
                StatisticsHelper.onEvent(App.getContext(), "USER_ACCOUNT_INFO", dataMap);
            }
        } else {
            DDLog.d(TAG, "user is not in  login status");
            onNotLoggedIn();
        }

        // Attached on both branches, so a later login is observed even when no session was
        // restored; release detaches this same instance.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
    }

    @Override
    public boolean isCailingUser() {
        return userInfo.isCailingUser();
    }

    @Override
    public boolean isLogin() {
        return userInfo.isLogin();
    }

    @Override
    public boolean isVip() {
        return userInfo.isVip();
    }

    @Override
    public void release() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
    }

    @Override
    public void updateUserInfo(UserInfo update) {
        // Keeps the passed object itself, not a copy, then writes each field to SharedPref before
        // notifying. The VIP check passes the held object back in, so this call also persists
        // in-place edits such as a phone number set by fetchPhoneNumber.
        userInfo = update;
        SharedPref.savePrefString(App.getContext(), USER_NAME_KEY, userInfo.getUserName());
        SharedPref.savePrefString(App.getContext(), USER_HEADPIC_KEY, userInfo.getHeadPic());
        SharedPref.savePrefString(App.getContext(), USER_UID_KEY, userInfo.getUid());
        SharedPref.savePrefInt(App.getContext(), USER_LOGIN_TYPE_KEY, userInfo.getLoginType());
        SharedPref.savePrefInt(App.getContext(), USER_LOGIN_STATUS_KEY, userInfo.getLoginStatus());
        SharedPref.savePrefInt(App.getContext(), USER_VIP_TYPE_KEY, userInfo.getVipType());
        SharedPref.savePrefString(App.getContext(), USER_PHONE_NUM_KEY, userInfo.getPhoneNum());

        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver>() {
            @Override
            public void call() {
                ob.onUserInfoUpdate(update.getLoginType());
            }
        });
    }

    private void fetchPhoneNumber() {
        // The uid is read on the calling thread before the background task starts, so the request
        // uses the uid held at that moment.
        String uid = ModMgr.getUserInfoMgr().getUid();
        DDThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                // The response body is accepted only when it is non-null and
                // CommonUtils.isPhoneNum accepts it as text; otherwise a warning is logged and
                // nothing changes.
                byte[] bs = HttpRequest.httpGetByte("&type=query3rd", "&uid=" + uid);
                if (bs != null && CommonUtils.isPhoneNum(new String(bs))) {
                    // The phone number is set on the in-memory object only, not in SharedPref. It
                    // is saved later only if the VIP check reaches updateUserInfo.
                    MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                        @Override
                        public void call() {
                            userInfo.setPhoneNum(new String(bs));

                            checkVipStatus(new String(bs));
                        }
                    });
                } else {
                    DDLog.w(TAG, "未查询到当前第三方账号关联的手机号");
                }
            }
        });
    }

    private void checkCailingAndVip2(String phoneNum) {
        ChinaTelecomUtils.getInstance().checkCailingAndVip(phoneNum, new RequestHandler() {
            @Override
            public void onFailure(RequstResult.BaseResult result) {
                super.onFailure(result);

            }

            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                super.onSuccess(result);

            }
        });
    }

    private void checkVipStatus(String phoneNum) {
        String phone = phoneNum;
        // The type code from CommonUtils.getMobileType selects the branch: "1" and "2" do nothing,
        // "3" queries, and any other value is logged.
        String phoneType = CommonUtils.getMobileType(phone);
        if (phoneType.equals("1") || phoneType.equals("2")) {
            // 这两类号码不做查询
        } else if (phoneType.equals("3")) {
            // 查询是否订购彩铃
            if (TextUtils.isEmpty(phoneNum)) {
                return;
            }
            ChinaTelecomUtils.getInstance().checkCailingAndVip(phoneNum, new RequestHandler() {
                @Override
                public void onFailure(RequstResult.BaseResult result) {
                    super.onFailure(result);

                    DDLog.e(TAG, "查询会员状态失败, code:" + result.getResCode() + ", msg:" + result.getResMsg());

                    // On failure the VIP type is reset to 0, persisted through updateUserInfo, and
                    // VIP observers are told the state changed.
                    UserInfo userInfo =  ModMgr.getUserInfoMgr().getUserInfo();
                    userInfo.setVipType(0);
                    ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
                    MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
                        @Override
                        public void call() {
                            ob.onStateChange();
                        }
                    });
                }

                @Override
                public void onSuccess(RequstResult.BaseResult result) {
                    super.onSuccess(result);
                    DDLog.d(TAG, "查询会员状态成功");
                    // Only a CheckCaillingAndVipResult is acted on. A null result or any other
                    // result type leaves the VIP type unchanged and sends no notification.
                    if (result != null && result instanceof RequstResult.CheckCaillingAndVipResult) {
                        RequstResult.CheckCaillingAndVipResult vipResult = (RequstResult.CheckCaillingAndVipResult)result;
                        DDLog.d(TAG, "code:" + vipResult.getResCode() + " msg:" + vipResult.getResMsg());
                        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
                        // Either subscription being open gives VIP type 2; both closed gives 0.
                        if (vipResult.isVipOpen() || vipResult.isDiyOpen()) {
                            userInfo.setVipType(2);
                        } else {
                            userInfo.setVipType(0);
                        }

                        // Persists the edited object, including any phone number set earlier, and
                        // fires the user-center notification before the VIP notification below.
                        ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
                        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
                            @Override
                            public void call() {
                                ob.onStateChange();
                            }
                        });
                    }
                }
            });
        } else {
            DDLog.w(TAG, "unknown phone type");
        }
    }

    private void onNotLoggedIn() {

    }
}
