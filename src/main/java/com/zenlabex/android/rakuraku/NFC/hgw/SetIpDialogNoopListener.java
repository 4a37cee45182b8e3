/*
 * Dialog button handler for SetIpActivity with an empty onClick body, so pressing the button calls
 * nothing in the activity.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class SetIpDialogNoopListener implements DialogInterface.OnClickListener {
    SetIpDialogNoopListener(
            SetIpActivity activity) {
        this.activity = activity;
    }

    final SetIpActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
