package com.zenlabex.android.rakuraku.NFC.hgw;

class HgwActivityHandler extends HttpResponseHandler {
    final HgwActivity activity;

    HgwActivityHandler(HgwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseCode(int code) {
        this.activity.handleIpResponse(code);
    }
}
