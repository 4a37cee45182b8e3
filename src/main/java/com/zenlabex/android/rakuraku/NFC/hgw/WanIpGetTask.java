/*
 * Runnable that, when run, sets HgwActivity's router step to WAN_IP_GET, issues the local router
 * request for that step, and then clears the activity's retryRunnable reference.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

class WanIpGetTask implements Runnable {
    final HgwActivity activity;

    WanIpGetTask(HgwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.routerStep = HgwActivity.RouterStep.WAN_IP_GET;
        this.activity.runLocalRouterRequest();
        this.activity.retryRunnable = null;
    }
}
