package com.zenlabex.android.rakuraku.NFC.hgw;

class HgwActivityHandler extends HttpResponseHandler {
    final HgwActivity activity;

    HgwActivityHandler(HgwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseCode(int code) {
        HgwActivity.access$2900(this.activity, code);
    }
}
