/*
 * Dialog button handler that sets readReset on NfcReadActivity and clears both tagRecords and
 * tagEntries, discarding any collected data.
 */
package com.zenlabex.android.rakuraku.NFC.nfc;

import android.content.DialogInterface;

class NfcReadResetListener3 implements DialogInterface.OnClickListener {
	NfcReadResetListener3(NfcReadActivity mActivity) {
		this.activity = mActivity;
	}
	final NfcReadActivity activity;
	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.readReset = true;
		activity.tagRecords.clear();
		activity.tagEntries.clear();
	}
}
