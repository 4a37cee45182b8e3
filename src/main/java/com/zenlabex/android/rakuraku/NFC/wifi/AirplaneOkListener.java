package com.zenlabex.android.rakuraku.NFC.wifi;

import android.content.DialogInterface;

/**
 * OK on the airplane-mode notice goes on with the setup.
 */
class AirplaneOkListener implements DialogInterface.OnClickListener {
    AirplaneOkListener(WifiActivity.SetClickListener listener) {
        this.listener = listener;
    }
    final WifiActivity.SetClickListener listener;
    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Goes on with the setup the button started, once the airplane-mode notice is
        // acknowledged.
        listener.continueSetup();
    }
}
