/*
 * Confirm handler for CailingVipOpenCallback's prompt. It closes the dialog, then calls the
 * adapter's orderCailingVip with the owner's ring and user info and override true.
 */
package com.soldaren.ui.utils;

import android.content.DialogInterface;

class ConfirmVipSetRingListener implements DialogInterface.OnClickListener {
    final CailingVipOpenCallback owner;

    ConfirmVipSetRingListener(CailingVipOpenCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.adapter.orderCailingVip(owner.data, owner.info, true);
    }
}
