/*
 * Dialog button handler whose click does nothing beyond the dialog's own dismissal; it keeps the
 * AdminPasswdActivity it was built for.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class AdminPasswdNoOpMismatchListener implements DialogInterface.OnClickListener {
    final AdminPasswdActivity activity;

    AdminPasswdNoOpMismatchListener(AdminPasswdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
