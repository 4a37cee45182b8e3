/*
 * Dialog button handler that opens the router's web page through the activity's AtermClient and
 * then closes the HgwActivity.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class CommitAndFinishListener implements DialogInterface.OnClickListener {
    final HgwActivity activity;

    CommitAndFinishListener(HgwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.atermClient.openWebsite(this.activity);
        this.activity.finish();
    }
}
