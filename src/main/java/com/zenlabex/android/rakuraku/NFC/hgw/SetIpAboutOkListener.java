/*
 * Dialog OK-button handler for SetIpActivity whose onClick body is empty, so the click makes no
 * activity calls.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class SetIpAboutOkListener implements DialogInterface.OnClickListener {
    SetIpAboutOkListener(
            SetIpActivity activity) {
        this.activity = activity;
    }

    final SetIpActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
