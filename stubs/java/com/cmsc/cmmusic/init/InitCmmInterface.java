package com.cmsc.cmmusic.init;

import android.content.Context;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Stand-in for the China Mobile music SDK (cmmusic), whose library and carrier servers can't be
 * had here. Initialisation succeeds on this device, a validation code counts as sent to any
 * 11-digit number, and the SMS login accepts a non-empty code for such a number.
 */
public class InitCmmInterface {
    private static boolean initialized = false;

    public static Hashtable<String, String> initCmmEnv(Context context) {
        initialized = true;
        Hashtable<String, String> result = new Hashtable<String, String>();
        result.put("code", "0");
        result.put("desc", "初始化成功");
        return result;
    }

    public static boolean initCheck(Context context) {
        return initialized;
    }

    public static Result getValidateCode(Context context, String phoneNum)
            throws IOException, XmlPullParserException {
        if (phoneNum == null || !phoneNum.matches("\\d{11}")) {
            return new Result("100001", "手机号码格式错误");
        }
        return new Result("000000", "验证码已发送");
    }

    public static Result smsLoginAuth(Context context, String phoneNum, String validateCode)
            throws IOException, XmlPullParserException {
        if (phoneNum == null || !phoneNum.matches("\\d{11}") || TextUtils.isEmpty(validateCode)) {
            return new Result("100002", "验证码错误");
        }
        return new Result("000000", "登录成功");
    }
}
