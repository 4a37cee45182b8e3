/*
 * Dialog button handler that sends a restart request through whichever request flow matches
 * HgwActivity.systemMode. It clears the client response, sets that flow's step to RESTART_EXE and
 * calls the flow's run method.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class HgwRestartListener implements DialogInterface.OnClickListener {
    HgwRestartListener(
            HgwActivity activity) {
        this.activity = activity;
    }

    final HgwActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.atermClient.setResponse("");
        // Mode 1 uses the PPPoE flow, 2 the local router flow, 3 the IP flow and 99 the aterm
        // flow; for example, systemMode 2 sets routerStep and calls runLocalRouterRequest.
        switch (activity.systemMode) {
            case 1:
                activity.pppoeStep = HgwActivity.PppoeStep.RESTART_EXE;
                activity.runPppoeRequest();
                break;
            case 2:
                activity.routerStep = HgwActivity.RouterStep.RESTART_EXE;
                activity.runLocalRouterRequest();
                break;
            case 3:
                activity.ipStep = HgwActivity.IpStep.RESTART_EXE;
                activity.runIpRequest();
                break;
            case 99: {
                activity.atermStep = HgwActivity.InitStep.RESTART_EXE;
                activity.runAtermRequest();
                break;
            }
            // Any other mode sends no request, although the response has already been cleared
            // above.
            default:
                break;
        }
    }
}
