/*
 * Logs every broadcast it gets together with whether Wi-Fi is on; only a supplicant state change
 * that carries ERROR_AUTHENTICATING does more, telling WifiActivity to count a retry. Which
 * actions arrive depends on the filter it is registered with.
 */
package com.zenlabex.android.rakuraku.NFC.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Follows the Wi-Fi, supplicant and connectivity broadcasts while the setup runs; an
 * authentication error counts a retry.
 */
class WifiStateReceiver extends BroadcastReceiver {
    WifiStateReceiver(WifiManager wifiManager, WifiActivity activity) {
        this.wifiManager = wifiManager;
        this.activity = activity;
    }

    private final WifiManager wifiManager;
    private final WifiActivity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("rakuraku", "[WifiStateReceiver] " + intent.getAction() + " enabled=" + wifiManager.isWifiEnabled());
        if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())
                && intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
            activity.incrementRetry();
        }
    }
}
