/*
 * Dialog button handler that sets atermStep to INIT_EXE and then either sends the aterm request at
 * once or first asks for a password.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class HgwInitListener implements DialogInterface.OnClickListener {
    HgwInitListener(
            HgwActivity activity) {
        this.activity = activity;
    }

    final HgwActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.atermStep = HgwActivity.InitStep.INIT_EXE;
        // With skipCredentials set, the client response is reset to an empty string before the
        // request runs without a prompt.
        if (activity.atermClient.skipCredentials) {
            activity.atermClient.setResponse("");
            activity.runAtermRequest();
        } else {
            activity.showPasswordInput();
        }
    }
}
