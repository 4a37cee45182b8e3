/*
 * Closes the countdown in HgwActivity and then continues according to step. Step 1 clears lanIp
 * and issues the IP request at SAVE_EXE, step 2 shows the E_SET_FIN dialog, and any other value
 * only dismisses the countdown.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.util.Log;

import com.zenlabex.android.rakuraku.NFC.R;

class HideCountdownRunnable implements Runnable {
    HideCountdownRunnable(final HgwActivity activity, final int step) {
        this.activity = activity;
        this.step = step;
    }

    @Override
    public void run() {
        this.activity.dismissCountdown();
        Log.d(this.activity.getString(R.string.log_tag), "CreateHideCountdownAlert (" + this.step + ")");
        switch (this.step) {
        case 1:
            this.activity.lanIp = "";
            this.activity.ipStep = HgwActivity.IpStep.SAVE_EXE;
            this.activity.runIpRequest();
            break;
        case 2:
            this.activity.showErrorDialog(HgwActivity.ErrorType.E_SET_FIN);
            break;
        default:
            break;
        }
    }

    private final HgwActivity activity;
    private final int step;
}
