/*
 * Callback for the telecom check on the sender's number, started by confirmCtccGive. It holds the
 * sender, recipient and validation code for the later steps. A failure closes the progress dialog
 * and asks whether to open the service, handing the 是 choice to OpenMemberClickListener. A success
 * leaves the progress dialog up and runs the same check on the recipient number with a
 * GiveAfterCheckHandler that reads these fields.
 */
package com.soldaren.ui.cailing;

import android.app.AlertDialog;

import com.soldaren.base.log.DDLog;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.utils.cailing.RequestHandler;
import com.soldaren.utils.cailing.RequstResult;

class OpenCheckHandler extends RequestHandler {
    final GiveCailingActivity activity;
    final String recipientPhone;
    final String myPhone;
    final String validateCode;

    OpenCheckHandler(GiveCailingActivity activity, String recipientPhone, String myPhone, String validateCode) {
        this.activity = activity;
        this.recipientPhone = recipientPhone;
        this.myPhone = myPhone;
        this.validateCode = validateCode;
    }

    @Override
    public void onFailure(RequstResult.BaseResult result) {
        super.onFailure(result);
        activity.dismissProgress();
        DDLog.d(GiveCailingActivity.TAG, "本机号码没有开通彩铃功能");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("订购彩铃")
                .setMessage("对不起，您还未开通彩铃功能，是否立即开通？")
                .setPositiveButton("是", new OpenMemberClickListener(OpenCheckHandler.this)).setNegativeButton("否", null).show();
    }

    @Override
    public void onSuccess(RequstResult.BaseResult result) {
        super.onSuccess(result);
        DDLog.d(GiveCailingActivity.TAG, "本机号码已开通彩铃功能");
        // 检测被赠送者是否开通彩铃功能
        ChinaTelecomUtils.getInstance().openCheck(recipientPhone, new GiveAfterCheckHandler(OpenCheckHandler.this));
    }

}
