/*
 * Dialog button handler that does nothing itself, so pressing the button only dismisses the
 * dialog; it keeps a reference to the AdminPasswdActivity that created it.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class AdminPasswdNoOpListener implements DialogInterface.OnClickListener {
    final AdminPasswdActivity activity;

    AdminPasswdNoOpListener(AdminPasswdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
