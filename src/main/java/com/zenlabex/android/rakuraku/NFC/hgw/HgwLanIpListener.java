/*
 * Dialog button handler that sets HgwActivity.ipStep to LAN_IP_GET and then calls runIpRequest, so
 * the IP request runs at that step.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class HgwLanIpListener implements DialogInterface.OnClickListener {
    HgwLanIpListener(
            HgwActivity activity) {
        this.activity = activity;
    }

    final HgwActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.ipStep = HgwActivity.IpStep.LAN_IP_GET;
        activity.runIpRequest();
    }
}
