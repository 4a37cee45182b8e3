/*
 * View click handler that ends NfcReadActivity with RESULT_CANCELED and returns the activity's own
 * intent as the result data.
 */
package com.zenlabex.android.rakuraku.NFC.nfc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class NfcReadCancelListener implements View.OnClickListener {
	NfcReadCancelListener(NfcReadActivity activity){
		super();
		this.activity = activity;
	}
	final NfcReadActivity activity;
	@Override
	public void onClick(View v) {
        Intent i = activity.getIntent();
        // The result has to be set before finish, or the caller will not receive it.
        activity.setResult(Activity.RESULT_CANCELED, i);
        activity.finish();
	}
}
