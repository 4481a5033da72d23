/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush), which no registry serves.
 * There is no push service here. Registering makes a registration id on the device (kept in
 * preferences) and answers the app's PushMessageReceiver with a successful "register" result, as
 * the service would; setting the user account answers "set-account" the same way. Messages reach
 * the receiver only as broadcasts of PushMessageReceiver.ACTION_RECEIVE_MESSAGE to the app.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.Arrays;
import java.util.UUID;

public class MiPushClient {
    private static final String PREFS = "mipush_standin";
    private static final String KEY_REG_ID = "reg_id";

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = sp.getString(KEY_REG_ID, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_REG_ID, regId).apply();
        }
        Logger.log("registerPush appId=" + appId + " regId=" + regId);
        send(context, PushMessageReceiver.KIND_REGISTER_RESULT,
                new MiPushCommandMessage("register", Arrays.asList(regId), 0L));
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        Logger.log("setUserAccount " + userAccount);
        // Always result code 0 here, while the real service can answer a failed command with
        // another code.
        send(context, PushMessageReceiver.KIND_COMMAND_RESULT,
                new MiPushCommandMessage("set-account", Arrays.asList(userAccount), 0L));
    }

    private static void send(Context context, String kind, Serializable message) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
