package com.zenlabex.android.rakuraku.NFC.hgw;

import android.util.Log;

import com.zenlabex.android.rakuraku.NFC.R;

/**
 * Internet check that waits for access. It writes connectResult from waitForInternet.
 */
class InternetCheckRetryRunnable implements Runnable {
    InternetCheckRetryRunnable(final HgwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.isCancelled()) { // 中止されたら
            Log.d("rakuraku", "[HGW]checkInternetConnect_retry run Cansel");
            // On cancel it writes internetResult, not connectResult.
            this.activity.internetResult = "false";
            return;
        }
        Log.d(this.activity.getString(R.string.log_tag), "checkInternetConnect_retry_thread");
        // The result is "true" only if waitForInternet reports internet access.
        if (this.activity.waitForInternet()) {
            this.activity.connectResult = "true";
            Log.d(this.activity.getString(R.string.log_tag), "checkInternetConnect_retry [True]");
        } else {
            this.activity.connectResult = "false";
            Log.d(this.activity.getString(R.string.log_tag), "checkInternetConnect_retry [False]");
        }
    }

    private final HgwActivity activity;
}
