/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic), which no registry serves. There is
 * no carrier service on this machine: no SIM identity is known and SDK init answers a failure
 * code, so the app takes its "service unavailable" paths.
 * SDK init and SMS sign-in: they answer code "-1" with a description; initCheck answers not
 * initialised.
 */
package com.cmsc.cmmusic.init;

import android.content.Context;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Hashtable;

public class InitCmmInterface {
    public static final String CODE_UNAVAILABLE = "-1";

    public static Hashtable<String, String> initCmmEnv(Context context) {
        Hashtable<String, String> result = new Hashtable<String, String>();
        result.put("code", CODE_UNAVAILABLE);
        result.put("desc", "carrier music service not available");
        return result;
    }

    public static boolean initCheck(Context context) {
        return false;
    }

    public static Result getValidateCode(Context context, String phoneNum) throws IOException, XmlPullParserException {
        return new Result(CODE_UNAVAILABLE, "carrier music service not available");
    }

    public static Result smsLoginAuth(Context context, String phoneNum, String validateCode)
            throws IOException, XmlPullParserException {
        return new Result(CODE_UNAVAILABLE, "carrier music service not available");
    }
}
