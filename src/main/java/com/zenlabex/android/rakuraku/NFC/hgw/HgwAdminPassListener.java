/*
 * Dialog button handler that sets HgwActivity.atermStep to ADMIN_PASS_SET and then opens the
 * password input, so the step is in place before the input appears.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class HgwAdminPassListener implements DialogInterface.OnClickListener {
    HgwAdminPassListener(
            HgwActivity activity) {
        this.activity = activity;
    }

    final HgwActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.atermStep = HgwActivity.InitStep.ADMIN_PASS_SET;
        activity.showPasswordInput();
    }
}
