/*
 * Dialog button handler that calls HgwActivity.startLanIpSet on every click, whichever button id
 * triggered it.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class HgwActionListener implements DialogInterface.OnClickListener {
    HgwActionListener(
            HgwActivity activity) {
        this.activity = activity;
    }

    final HgwActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.startLanIpSet();
    }
}
