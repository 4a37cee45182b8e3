/*
 * Dialog button handler for PPPoEActivity with an empty click action, leaving only the dialog's
 * own dismissal.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class PppoeNoOpListener implements DialogInterface.OnClickListener {
    final PPPoEActivity activity;

    PppoeNoOpListener(PPPoEActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
