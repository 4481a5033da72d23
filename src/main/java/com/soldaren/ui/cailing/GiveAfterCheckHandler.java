/*
 * Second step of the telecom gift check. It runs after OpenCheckHandler has confirmed the sender's
 * number and reads the gift details from that handler. On failure it closes the progress dialog
 * and shows a toast; on success it calls giveCailingViaTelecom, whose callbacks close the progress
 * dialog.
 */
package com.soldaren.ui.cailing;

import com.soldaren.base.log.DDLog;
import com.soldaren.utils.cailing.RequestHandler;
import com.soldaren.utils.cailing.RequstResult;

class GiveAfterCheckHandler extends RequestHandler {

    final OpenCheckHandler openCheckHandler;

    GiveAfterCheckHandler(OpenCheckHandler handler) {
        this.openCheckHandler = handler;
    }

    @Override
    public void onFailure(RequstResult.BaseResult result) {
        super.onFailure(result);
        openCheckHandler.activity.dismissProgress();
        DDLog.d(GiveCailingActivity.TAG, "被赠送号码尚未开通彩铃功能，无法赠送！");
        openCheckHandler.activity.showToast("被赠送号码尚未开通彩铃功能，无法赠送！");
    }

    @Override
    public void onSuccess(RequstResult.BaseResult result) {
        super.onSuccess(result);
        // 本机号码和赠送号码都已经开通功能
        openCheckHandler.activity.giveCailingViaTelecom(openCheckHandler.myPhone, openCheckHandler.recipientPhone,
                openCheckHandler.validateCode);
    }
}
