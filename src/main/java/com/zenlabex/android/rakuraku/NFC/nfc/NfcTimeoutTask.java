/*
 * Runnable built from an NfcReadActivity.NfcTimer that cancels the activity's timer, checks the
 * tag status, and closes the activity only for one status value.
 */
package com.zenlabex.android.rakuraku.NFC.nfc;

import android.app.Activity;
import android.util.Log;

class NfcTimeoutTask implements Runnable {
	NfcTimeoutTask(NfcReadActivity.NfcTimer timerTask) {
		this.timerTask = timerTask;
	}

	final NfcReadActivity.NfcTimer timerTask;

	@Override
	public void run() {
		timerTask.activity.timer.cancel();
		Log.d("rakuraku", "timer");
		int checkError = timerTask.activity.checkTagStatus();

		// Only -2 ends the activity with RESULT_CANCELED; any other status leaves it open.
		if (checkError == -2) {
			timerTask.activity.setResult(Activity.RESULT_CANCELED);
			timerTask.activity.finish();
		}

	}
}
