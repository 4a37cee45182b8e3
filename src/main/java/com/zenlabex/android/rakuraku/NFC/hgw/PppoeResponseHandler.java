/*
 * HTTP response handler that forwards only the response code to HgwActivity.handlePppoeResponse;
 * nothing else from the response is used here.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

class PppoeResponseHandler extends HttpResponseHandler {
    PppoeResponseHandler(final HgwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseCode(final int resCode) {
        this.activity.handlePppoeResponse(resCode);
    }

    private final HgwActivity activity;
}
