/*
 * Dialog button handler that ends HgwActivity by calling finish, whichever button id arrives in
 * onClick.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class HgwInitCancelListener implements DialogInterface.OnClickListener {
    HgwInitCancelListener(
            HgwActivity activity) {
        this.activity = activity;
    }

    final HgwActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }
}
