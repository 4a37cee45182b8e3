/*
 * Dialog button handler that sets atermStep to SYS_MODE_GET, clears the client response to an
 * empty string, and then runs the aterm request at that step.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class HgwSysModeListener implements DialogInterface.OnClickListener {
    HgwSysModeListener(
            HgwActivity activity) {
        this.activity = activity;
    }

    final HgwActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.atermStep = HgwActivity.InitStep.SYS_MODE_GET;
        activity.atermClient.setResponse("");
        activity.runAtermRequest();
    }
}
