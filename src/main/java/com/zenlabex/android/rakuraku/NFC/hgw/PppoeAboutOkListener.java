/*
 * Dialog button handler for PPPoEActivity whose click does nothing, so the dialog simply closes.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class PppoeAboutOkListener implements DialogInterface.OnClickListener {
    final PPPoEActivity activity;

    PppoeAboutOkListener(PPPoEActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
