/*
 * Dialog button handler that raises the readReset flag and clears tagRecords and tagEntries,
 * dropping what NfcReadActivity has gathered.
 */
package com.zenlabex.android.rakuraku.NFC.nfc;

import android.content.DialogInterface;

class NfcReadResetListener2 implements DialogInterface.OnClickListener {
	NfcReadResetListener2(NfcReadActivity mActivity) {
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
