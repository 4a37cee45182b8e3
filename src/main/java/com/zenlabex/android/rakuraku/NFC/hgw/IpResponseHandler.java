/*
 * Forwards each HTTP response code it receives to HgwActivity.handleIpResponse.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

class IpResponseHandler extends HttpResponseHandler {
    final HgwActivity activity;

    IpResponseHandler(HgwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseCode(int code) {
        this.activity.handleIpResponse(code);
    }
}
