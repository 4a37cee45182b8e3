package com.zenlabex.android.rakuraku.NFC.wifi;

import java.util.TimerTask;

/**
 * Ends scanForSsid's wait when the scan time is up.
 */
class ScanTimeoutTask extends TimerTask {
    ScanTimeoutTask(WifiActivity activity) {
        this.activity = activity;
    }

    final WifiActivity activity;

    @Override
    public void run() {
        // Also set when nothing was found, so the wait ends either way.
        WifiActivity.scanFound = true;
    }
}
