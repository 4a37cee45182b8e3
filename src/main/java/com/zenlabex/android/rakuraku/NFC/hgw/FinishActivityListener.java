/*
 * Dialog button listener that finishes the given HgwActivity, whichever button it is attached to.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {
    FinishActivityListener(final HgwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        this.activity.finish();
    }

    private final HgwActivity activity;
}
