/*
 * Handler base class that takes the HTTP code stored under "http_responce_code" in each message's
 * data and passes it to onResponseCode; a missing key reads as 0.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.os.Handler;
import android.os.Message;

public abstract class HttpResponseHandler extends Handler {
    public abstract void onResponseCode(int code);

    public HttpResponseHandler() {
    }

    @Override
    public void handleMessage(Message msg) {
        this.onResponseCode(msg.getData().getInt("http_responce_code"));
    }
}
