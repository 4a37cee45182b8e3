/*
 * Bound to the main looper, so the dialogs it opens are made on the UI thread even when the
 * message is sent from a worker thread. The outcome is read from WifiActivity's static fields, not
 * from the message.
 */
package com.zenlabex.android.rakuraku.NFC.wifi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives ConfigRunnable's message 0 on the UI thread and reports the setup's outcome.
 */
class ConfigResultHandler extends Handler {
    ConfigResultHandler(WifiActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    private final WifiActivity activity;

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is ignored.
        if (msg.what != 0) {
            return;
        }
        if (WifiActivity.progressDialog != null) {
            WifiActivity.progressDialog.dismiss();
        }
        // An error wins; only with E_NO_ERROR is lastResult checked, a negative value counting as
        // failure.
        if (WifiActivity.lastError != WifiActivity.ErrorCode.E_NO_ERROR) {
            activity.showConfigError(WifiActivity.lastError);
        } else {
            activity.showConnectResult(WifiActivity.lastResult >= 0);
        }
    }
}
