/*
 * Background check that stores "true" or "false" in HgwActivity.internetResult based on
 * hasInternet. CountdownAlertTimer reads this field on a later tick and then resets it to null.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.util.Log;

import com.zenlabex.android.rakuraku.NFC.R;

class InternetCheckRunnable implements Runnable {
    InternetCheckRunnable(final HgwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // On cancellation the check is skipped but "false" is still written, so a poll waiting on
        // the field sees a result rather than null.
        if (this.activity.isCancelled()) { // 中止されたら
            Log.d("rakuraku", "[HGW]checkInternetConnect Cansel");
            this.activity.internetResult = "false";
            return;
        }
        Log.d(this.activity.getString(R.string.log_tag), "checkInternetConnect_thread");
        // The result is taken from hasInternet alone.
        if (this.activity.hasInternet()) {
            this.activity.internetResult = "true";
            Log.d(this.activity.getString(R.string.log_tag), "checkInternetConnect [True]");
        } else {
            this.activity.internetResult = "false";
            Log.d(this.activity.getString(R.string.log_tag), "checkInternetConnect [False]");
        }
    }

    private final HgwActivity activity;
}
