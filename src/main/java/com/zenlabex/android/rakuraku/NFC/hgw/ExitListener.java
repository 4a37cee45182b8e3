/*
 * Dialog button handler that ends the HgwActivity it was created with when the button is pressed.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class ExitListener implements DialogInterface.OnClickListener {
    final HgwActivity activity;

    ExitListener(HgwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
