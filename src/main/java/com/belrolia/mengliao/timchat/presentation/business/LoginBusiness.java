/*
 * Static wrappers around TIMManager login and logout.
 */
package com.belrolia.mengliao.timchat.presentation.business;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;

/**
 * IM登录、退出
 */
public class LoginBusiness {

    private LoginBusiness() {
    }

    public static void loginIm(String identify, String userSig, TIMCallBack callBack) {
        // With a null id or sig the call returns without logging in and the callback is never
        // invoked, so callers must not wait on it.
        if (identify == null || userSig == null) {
            return;
        }
        TIMManager.getInstance().login(identify, userSig, callBack);
    }

    public static void logout(TIMCallBack callBack) {
        TIMManager.getInstance().logout(callBack);
    }
}
