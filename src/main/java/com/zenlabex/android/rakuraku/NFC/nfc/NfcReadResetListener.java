/*
 * Dialog button handler that sets NfcReadActivity.readReset and empties both tagRecords and
 * tagEntries, discarding the data collected so far.
 */
package com.zenlabex.android.rakuraku.NFC.nfc;

import android.content.DialogInterface;

class NfcReadResetListener implements DialogInterface.OnClickListener {
	NfcReadResetListener(NfcReadActivity activity) {
		this.activity = activity;
	}
	final NfcReadActivity activity;
	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.readReset = true;
		activity.tagRecords.clear();
		activity.tagEntries.clear();
	}
}
