package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class AdminPasswdNoOpCancelListener implements DialogInterface.OnClickListener {
    final AdminPasswdActivity activity;

    AdminPasswdNoOpCancelListener(AdminPasswdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
