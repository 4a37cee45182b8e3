/*
 * Dialog button handler with an empty click action, leaving only the dialog's own dismissal; it
 * stores its AdminPasswdActivity.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class AdminPasswdNoOpRetryListener implements DialogInterface.OnClickListener {
    final AdminPasswdActivity activity;

    AdminPasswdNoOpRetryListener(AdminPasswdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
