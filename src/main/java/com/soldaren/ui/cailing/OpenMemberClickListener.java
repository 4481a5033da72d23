/*
 * Positive-button listener for the dialog that OpenCheckHandler shows when the sender's check
 * fails. It opens a ctcc MemberOpenDialog on the activity held by that handler.
 */
package com.soldaren.ui.cailing;

import android.content.DialogInterface;

import com.soldaren.ringtone.R;
import com.soldaren.util.cmcc.CailingConfig;

class OpenMemberClickListener implements DialogInterface.OnClickListener {
    final OpenCheckHandler openCheckHandler;
    OpenMemberClickListener(OpenCheckHandler openCheckHandler) {
        this.openCheckHandler = openCheckHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MemberOpenDialog dlg = new MemberOpenDialog(openCheckHandler.activity, R.style.MelnoDexDialog, CailingConfig.Operator_Type.ctcc, null);
        dlg.show();
    }
}
