/*
 * Dialog button handler that restarts the flow matching the HgwActivity's systemMode.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class RetryActionListener implements DialogInterface.OnClickListener {
    final HgwActivity activity;

    RetryActionListener(HgwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A value of 1 restarts PPPoE mode and 2 restarts local router mode; any other value does
        // nothing.
        switch (this.activity.systemMode) {
            case 1:
                this.activity.startPppoeMode();
                break;
            case 2:
                this.activity.startLocalRouterMode();
        }

    }
}
