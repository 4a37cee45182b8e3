/*
 * Receives each HttpPostTask reply for an AtermClient, stores and parses the body into the
 * client's responseParams, then posts the HTTP code first to the client's request-specific handler
 * and then to its general handler.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.os.Bundle;
import android.os.Message;

import com.zenlabex.android.rakuraku.NFC.util.HttpResponseHandler;

class AtermRequestCallback extends HttpResponseHandler {
    final AtermClient client;

    AtermRequestCallback(AtermClient client) {
        this.client = client;
    }

    @Override
    public void onResponse(int responseCode, String responseBody) {
        // Parsing happens before any message is sent, so handlers reading responseParams see this
        // reply.
        this.client.responseBody = responseBody;
        this.client.parseResponse();
        Message msg;
        Bundle bundle;
        if (this.client.responseHandler != null) {
            msg = new Message();
            bundle = new Bundle();
            // This key must match the one HttpResponseHandler.handleMessage reads, or the code
            // would read as 0.
            bundle.putInt("http_responce_code", responseCode);
            msg.setData(bundle);
            this.client.responseHandler.sendMessage(msg);
        }

        if (this.client.handler != null) {
            msg = new Message();
            bundle = new Bundle();
            bundle.putInt("http_responce_code", responseCode);
            msg.setData(bundle);
            this.client.handler.sendMessage(msg);
        }

    }
}
