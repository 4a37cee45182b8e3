/*
 * Dialog button handler for AdminPasswdActivity whose onClick body is empty, so a click makes no
 * calls into the activity.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class AdminPasswdDialogNoopListener implements DialogInterface.OnClickListener {
    AdminPasswdDialogNoopListener(
            AdminPasswdActivity activity) {
        this.activity = activity;
    }

    final AdminPasswdActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
