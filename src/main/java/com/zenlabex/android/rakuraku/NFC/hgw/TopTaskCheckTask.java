/*
 * Timer tick that posts a TopTaskAlertRunnable to the activity's handler, so the foreground check
 * runs there.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import java.util.TimerTask;

class TopTaskCheckTask extends TimerTask {
    TopTaskCheckTask(final HgwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.handler.post(new TopTaskAlertRunnable(this));
    }

    final HgwActivity activity;
}
