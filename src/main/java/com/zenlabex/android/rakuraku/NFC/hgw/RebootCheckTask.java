/*
 * Timer tick that posts a RebootCheckRunnable to the activity's handler; baseSeconds is the offset
 * from startTime that the runnable measures against.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import java.util.TimerTask;

class RebootCheckTask extends TimerTask {
    RebootCheckTask(final HgwActivity activity, final int seconds) {
        this.activity = activity;
        this.baseSeconds = seconds;
    }

    @Override
    public void run() {
        this.activity.handler.post(new RebootCheckRunnable(this));
    }

    final HgwActivity activity;
    final int baseSeconds;
}
