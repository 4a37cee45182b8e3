/*
 * Dialog button handler for NfcReadActivity whose onClick body is empty, so a click makes no
 * activity calls.
 */
package com.zenlabex.android.rakuraku.NFC.nfc;

import android.content.DialogInterface;

class NfcReadNoopListener implements DialogInterface.OnClickListener {
	NfcReadNoopListener(NfcReadActivity activity) {
		this.activity = activity;
	}
	final NfcReadActivity activity;
	@Override
	public void onClick(DialogInterface dialog, int id) {
	}
}
