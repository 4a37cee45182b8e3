package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class AdminPasswdNoOpSkipListener implements DialogInterface.OnClickListener {
    final AdminPasswdActivity activity;

    AdminPasswdNoOpSkipListener(AdminPasswdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
