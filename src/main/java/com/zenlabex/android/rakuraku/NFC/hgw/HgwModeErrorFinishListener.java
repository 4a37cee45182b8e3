/*
 * Dialog button handler that closes HgwActivity with finish, whatever button id is passed to
 * onClick.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class HgwModeErrorFinishListener implements DialogInterface.OnClickListener {
    HgwModeErrorFinishListener(
            HgwActivity activity) {
        this.activity = activity;
    }

    final HgwActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }
}
