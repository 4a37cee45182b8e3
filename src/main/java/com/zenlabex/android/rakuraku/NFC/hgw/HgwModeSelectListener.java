/*
 * Dialog button handler that clears the client response and starts the local router request,
 * picking the first router step from what the client supports.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class HgwModeSelectListener implements DialogInterface.OnClickListener {
    HgwModeSelectListener(
            HgwActivity activity) {
        this.activity = activity;
    }

    final HgwActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.atermClient.setResponse("");
        // PADI_EXE is chosen only when the client reports it as a supported request; otherwise the
        // flow begins at PPPOE_SET.
        if (activity.atermClient.hasSupportedRequest("PADI_EXE")) {
            activity.routerStep = HgwActivity.RouterStep.PADI_EXE;
        } else {
            activity.routerStep = HgwActivity.RouterStep.PPPOE_SET;
        }
        activity.runLocalRouterRequest();
    }
}
