/*
 * Handles the reply to SUPPORT_IF_GET for an AtermClient. On a 200 code, it copies the five
 * interface URLs from the already parsed responseParams and splits the comma-separated SUPPORT_REQ
 * and DEVICE_TYPE values into fresh lists. Any other code leaves the client unchanged.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import java.net.HttpURLConnection;
import java.util.ArrayList;

class InterfaceListHandler extends HttpResponseHandler {
    final AtermClient client;

    InterfaceListHandler(AtermClient client) {
        this.client = client;
    }

    @Override
    public void onResponseCode(int code) {
        // Relies on AtermRequestCallback having parsed the body before this message was sent.
        if (code == HttpURLConnection.HTTP_OK) {
            // A key missing from the reply leaves the matching URL null.
            this.client.getInterfaceNoAuth = this.client.responseParams.get("GET_INTERFACE_NO_AUTH");
            this.client.getInterface = this.client.responseParams.get("GET_INTERFACE");
            this.client.setInterfaceNoAuth = this.client.responseParams.get("SET_INTERFACE_NO_AUTH");
            this.client.setInterface = this.client.responseParams.get("SET_INTERFACE");
            this.client.execInterface = this.client.responseParams.get("EXEC_INTERFACE");
            String supportReq = this.client.responseParams.get("SUPPORT_REQ");
            // The lists are replaced, not appended to; an absent SUPPORT_REQ yields an empty list.
            // For example, "PRODUCT_NAME_GET,SYS_MODE_GET" gives two entries.
            this.client.supportedRequests = new ArrayList<>();
            int i;
            if (supportReq != null) {
                String[] requests = supportReq.split(",");

                for (i = 0; i < requests.length; ++i) {
                    this.client.supportedRequests.add(requests[i]);
                }
            }

            String deviceType = this.client.responseParams.get("DEVICE_TYPE");
            this.client.deviceTypes = new ArrayList<>();
            // needReboot is updated only when DEVICE_TYPE is present; otherwise it keeps its
            // earlier value.
            if (deviceType != null) {
                String[] devices = deviceType.split(",");

                for (i = 0; i < devices.length; ++i) {
                    this.client.deviceTypes.add(devices[i]);
                }

                // needReboot is true only if one comma-separated entry equals "NEED_REBOOT"
                // exactly.
                this.client.needReboot = this.client.hasDeviceType("NEED_REBOOT");
            }
        }

    }
}
