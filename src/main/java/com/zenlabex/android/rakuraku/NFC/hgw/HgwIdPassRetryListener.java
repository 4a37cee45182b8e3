/*
 * Dialog button handler that restarts the PPPoE input by calling HgwActivity.startPppoeInput; no
 * step field is changed here.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class HgwIdPassRetryListener implements DialogInterface.OnClickListener {
    HgwIdPassRetryListener(
            HgwActivity activity) {
        this.activity = activity;
    }

    final HgwActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.startPppoeInput();
    }
}
