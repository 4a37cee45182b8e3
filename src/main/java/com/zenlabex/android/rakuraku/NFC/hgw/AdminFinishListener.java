/*
 * Dialog button handler that closes the AdminPasswdActivity it was created with as soon as the
 * user presses the button.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class AdminFinishListener implements DialogInterface.OnClickListener {
    final AdminPasswdActivity activity;

    AdminFinishListener(AdminPasswdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
