/*
 * Adapts HttpResponseHandler for HgwActivity by passing each status code given to onResponseCode,
 * unchanged, to handleAtermResponse.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

class AtermResponseHandler extends HttpResponseHandler {
    AtermResponseHandler(
            HgwActivity activity) {
        this.activity = activity;
    }

    final HgwActivity activity;

    @Override
    public void onResponseCode(int statusCode) {
        activity.handleAtermResponse(statusCode);
    }
}
