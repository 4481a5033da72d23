/*
 * Confirm handler for VipOpenCallback's prompt, shown after showVipDialog. It dismisses the dialog
 * and orders the owner's ring with override true.
 */
package com.soldaren.ui.utils;

import android.content.DialogInterface;

class SetRingConfirmListener implements DialogInterface.OnClickListener {
    final VipOpenCallback owner;

    SetRingConfirmListener(VipOpenCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.adapter.orderCailingVip(owner.data, owner.info, true);
    }
}
