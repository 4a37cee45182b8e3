/*
 * Dialog button handler that has NfcReadActivity read again by calling retryRead, whichever button
 * was pressed.
 */
package com.zenlabex.android.rakuraku.NFC.nfc;

import android.content.DialogInterface;

class NfcReadRetryListener implements DialogInterface.OnClickListener {
	NfcReadRetryListener(NfcReadActivity mActivity) {
		this.activity = mActivity;
	}
	final NfcReadActivity activity;
	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.retryRead();
	}
}
