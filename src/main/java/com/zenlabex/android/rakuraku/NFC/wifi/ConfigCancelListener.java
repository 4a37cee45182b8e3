/*
 * Keeps a WifiActivity but its onClick does nothing, so pressing the button only closes the
 * dialog.
 */
package com.zenlabex.android.rakuraku.NFC.wifi;

import android.content.DialogInterface;

class ConfigCancelListener implements DialogInterface.OnClickListener {
    ConfigCancelListener(WifiActivity activity) {
        this.activity = activity;
    }
    final WifiActivity activity;
    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
