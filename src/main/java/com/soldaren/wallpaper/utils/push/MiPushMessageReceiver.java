/*
 * Receives MiPush SDK callbacks and hands message content to PushManager. Pass-through messages go
 * to dealWithCustomMessage with the "xiaomi" source tag, and clicked notifications go to
 * dealWithNotification. Command results update per-instance fields holding the registration id,
 * alias, topic and accepted time window, each only when the result code is 0. A successful
 * register command also sets the SDK user account to the registration id.
 */
package com.soldaren.wallpaper.utils.push;

import android.content.Context;
import android.text.TextUtils;

import com.soldaren.common.log.DDLog;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 继承 PushMessageReceiver，并在其中实现相关功能。
 */

public class MiPushMessageReceiver extends PushMessageReceiver {
    private static final String TAG = MiPushMessageReceiver.class.getSimpleName();

    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        if(message == null) return;
        mMessage = message.getContent();
        // A null or empty payload is dropped, so only non-empty content reaches PushManager.
        if (mMessage != null && mMessage.length()!=0){
            PushManager.Ins.dealWithCustomMessage(context, mMessage, "xiaomi");
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // cmdArg1 is null when the command carries no arguments, so a successful register with no
        // arguments stores a null id.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
       if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        }

        // Logs the stored id, which keeps its previous value (null at first) when registration
        // failed.
        DDLog.d(TAG, "receiver register result. reg_id = " + mRegId);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        DDLog.d(TAG, "MiPush message clicked.");
        mMessage = miPushMessage.getContent();
        // Only the first non-empty value among topic, alias and user account is recorded; the
        // content goes to PushManager whenever it is non-null.
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            mTopic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            mAlias = miPushMessage.getAlias();
        } else if (!TextUtils.isEmpty(miPushMessage.getUserAccount())) {
            mUserAccount = miPushMessage.getUserAccount();
        }
        if (mMessage != null) {
            PushManager.Ins.dealWithNotification(context, mMessage);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        // On arrival the content and target fields are only recorded; nothing is forwarded, and
        // PushManager acts on the notification only when it is clicked.
        DDLog.d(TAG, "MiPush message arrived.");
        mMessage = miPushMessage.getContent();
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            mTopic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            mAlias = miPushMessage.getAlias();
        } else if (!TextUtils.isEmpty(miPushMessage.getUserAccount())) {
            mUserAccount = miPushMessage.getUserAccount();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        // Each branch matches an SDK command name and ignores non-zero result codes, which leaves
        // the stored value unchanged.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                MiPushClient.setUserAccount(context, mRegId, "");//use regId as account
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // For accept-time, the first argument holds the start time and the second holds
                // the end time.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

}
