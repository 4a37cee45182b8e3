/*
 * A timer callback that hands each expiry to the activity's handler as a TimeoutHandler.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import java.util.TimerTask;

class PollTimerTask extends TimerTask {
    final HgwActivity activity;

	PollTimerTask(HgwActivity activity) {
		this.activity = activity;
	}

	public void run() {
		this.activity.handler.post(new TimeoutHandler(this));
	}
}
