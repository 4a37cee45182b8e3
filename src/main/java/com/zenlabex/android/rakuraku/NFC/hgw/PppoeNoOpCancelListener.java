package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class PppoeNoOpCancelListener implements DialogInterface.OnClickListener {
    final PPPoEActivity activity;

    PppoeNoOpCancelListener(PPPoEActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
