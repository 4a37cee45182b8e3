/*
 * Sends commands to a home router over HTTP. Each request method builds a fresh HttpPostTask with
 * a REQ_ID and parameters. The reply comes back through AtermRequestCallback, which stores the
 * body, parses it into key/value pairs and then notifies the handlers. The interface URLs start
 * null and are filled by InterfaceListHandler after loadSupportedInterfaces gets a 200 reply to
 * SUPPORT_IF_GET, so that exchange must finish before any request aimed at those URLs. Requests to
 * setInterface or execInterface carry the session id and, except initialize with skipCredentials,
 * the stored credentials; the no-auth ones carry neither. fetchAtermStatus instead blocks on a GET
 * of the host page to obtain only a status code.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenlabex.android.rakuraku.NFC.util.HttpGetTask;
import com.zenlabex.android.rakuraku.NFC.util.HttpPostTask;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AtermClient {
    /**
     * baseUrl and hostUrl hold the same router address; baseUrl prefixes negotiatePath, while
     * hostUrl is used by fetchAtermStatus and openWebsite.
     */
    final String baseUrl;
    final String hostUrl;
    final String negotiatePath;
    /**
     * Interface URLs taken from the SUPPORT_IF_GET reply; null until InterfaceListHandler sets
     * them.
     */
    String getInterfaceNoAuth;
    String getInterface;
    String setInterfaceNoAuth;
    String setInterface;
    String execInterface;
    /**
     * Set to true by checkAtermDevice when the router answers 401; nothing here resets it.
     */
    private boolean authRequired;
    private String user;
    private String password;
    private int lastStatus;
    /**
     * The request most recently created; every request method replaces it with a new task.
     */
    private HttpPostTask request;
    /**
     * General handler told the response code of each request; may be null, in which case no
     * general notification is sent.
     */
    Handler handler;
    private Activity activity;
    boolean connected;
    String responseBody;
    Map<String, String> responseParams;
    /**
     * Request-specific handler that is sent the reply before handler; every request method resets
     * it to null except loadSupportedInterfaces, which installs InterfaceListHandler.
     */
    HttpResponseHandler responseHandler;
    /**
     * Sent as SESSION_ID on authenticated requests; empty until setSessionId is called.
     */
    private String sessionId;
    /**
     * Request ids that checkRequiredInterfaces expects to find in supportedRequests.
     */
    private String[] requiredInterfaces;
    /**
     * Filled from the comma-separated SUPPORT_REQ and DEVICE_TYPE values of a 200 SUPPORT_IF_GET
     * reply; null before that.
     */
    List<String> supportedRequests;
    List<String> deviceTypes;
    boolean needReboot;
    /**
     * When true, initialize sends INITIALIZE_EXE without attaching credentials.
     */
    public boolean skipCredentials;
    boolean webAccessControl;

    public AtermClient(Handler handler) {
        this.baseUrl = "http://router.example";
        this.hostUrl = "http://router.example";
        this.negotiatePath = "/aterm_httpif.cgi/negotiate";
        this.getInterfaceNoAuth = null;
        this.getInterface = null;
        this.setInterfaceNoAuth = null;
        this.setInterface = null;
        this.execInterface = null;
        this.supportedRequests = null;
        this.deviceTypes = null;
        this.needReboot = false;
        this.authRequired = false;
        this.user = "";
        this.password = "";
        this.lastStatus = 0;
        this.request = null;
        this.handler = null;
        this.activity = null;
        this.connected = false;
        this.responseBody = "";
        this.responseParams = null;
        this.responseHandler = null;
        this.sessionId = "";
        this.requiredInterfaces = new String[]{"PRODUCT_NAME_GET", "SYS_MODE_GET", "CONNECT_STATUS_GET", "FW_VERSION_GET", "WAN_IP_GET", "LAN_IP_GET", "PPPOE_SET", "PASSWORD_SET", "LAN_IP_SET", "SYS_MODE_SET", "SAVE_EXE", "REBOOT_EXE", "INITIALIZE_EXE"};
        this.skipCredentials = false;
        // handler was set to null above; this last assignment stores the caller's handler, which
        // may itself be null.
        this.handler = handler;
    }

    /**
     * Every POST goes through this, so each reply is handled by an AtermRequestCallback bound to
     * this client.
     */
    private HttpPostTask createRequest(String host) {
        return new HttpPostTask(host, new AtermRequestCallback(this));
    }

    /**
     * Rebuilds responseParams from responseBody by splitting on CRLF and then each line on "=",
     * keeping only lines that yield exactly two parts, with later duplicates overwriting earlier
     * ones. Example: "PRODUCT_NAME=X\r\nA=b=c\r\nFLAG=" keeps only PRODUCT_NAME -> X, because
     * "A=b=c" splits into three parts and "FLAG=" into one after String.split drops the trailing
     * empty string.
     */
    final void parseResponse() {
        this.responseParams = new HashMap<>();
        String[] arrLine = this.responseBody.split("\r\n");

        for (int i = 0; i < arrLine.length; ++i) {
            String[] arrParam = arrLine[i].split("=");
            if (arrParam.length == 2) {
                this.responseParams.put(arrParam[0], arrParam[1]);
            }
        }

    }

    /**
     * Lets a caller supply a body and have it parsed exactly as a network reply would be.
     */
    public void setResponse(String responseBody) {
        this.responseBody = responseBody;
        this.parseResponse();
    }

    /**
     * Clears the stored user and password and then issues SAVE_EXE, so that request goes out with
     * empty credentials; its result arrives through the handler.
     */
    public void checkAdminPassword() {
        this.user = "";
        this.password = "";
        this.save();
    }

    /**
     * Opens hostUrl in whatever app handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException if no app does.
     */
    public void openWebsite(Context context) {
        Uri uri = Uri.parse(this.hostUrl);
        context.startActivity(new Intent("android.intent.action.VIEW", uri));
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setCredentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /**
     * PPPOE_SET goes to the authenticated set interface with the session id and, in order,
     * interface name, description, PPPoE user and PPPoE password as PARAM1 to PARAM4.
     */
    public void setPppoe(String interfaceName, String description, String pppoeUser, String pppoePassword) {
        Log.d("rakuraku", "PPPOE_SET");
        this.request = this.createRequest(this.setInterface);
        this.request.appendParam("SESSION_ID", this.sessionId);
        this.request.appendParam("REQ_ID", "PPPOE_SET");
        this.request.appendParam("PARAM1", interfaceName);
        this.request.appendParam("PARAM2", description);
        this.request.appendParam("PARAM3", pppoeUser);
        this.request.appendParam("PARAM4", pppoePassword);
        this.request.setCredentials(this.user, this.password);
        this.request.setUseAuth(true);
        // responseHandler is read when the reply arrives, so it belongs to whichever request was
        // started last; null here means only the general handler hears this reply.
        this.responseHandler = null;
        this.request.execute();
    }

    /**
     * Valid only after a 200 reply to SUPPORT_IF_GET, because deviceTypes stays null until
     * InterfaceListHandler fills it.
     */
    public boolean hasDeviceType(String deviceType) {
        return this.deviceTypes.indexOf(deviceType) != -1;
    }

    /**
     * Blocks on fetchAtermStatus, records a 401 as authRequired, and reports the code to the
     * general handler under the key HttpResponseHandler reads.
     */
    public void checkAtermDevice() {
        Log.d("rakuraku", "check_aterm");

        int responseCode = this.fetchAtermStatus();
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            this.authRequired = true;
        }

        if (this.handler != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("http_responce_code", responseCode);
            msg.setData(bundle);
            this.handler.sendMessage(msg);
        }

    }

    public void setLanIp(String ipAddress, String mask) {
        Log.d("rakuraku", "LAN_IP_SET");
        this.request = this.createRequest(this.setInterface);
        this.request.appendParam("SESSION_ID", this.sessionId);
        this.request.appendParam("REQ_ID", "LAN_IP_SET");
        this.request.appendParam("PARAM1", ipAddress);
        this.request.appendParam("PARAM2", mask);
        this.request.setCredentials(this.user, this.password);
        this.request.setUseAuth(true);
        this.responseHandler = null;
        this.request.execute();
    }

    /**
     * Valid only after a 200 SUPPORT_IF_GET reply, since supportedRequests is null until then.
     */
    public boolean hasSupportedRequest(String reqId) {
        return this.supportedRequests.indexOf(reqId) != -1;
    }

    /**
     * Reads from the most recently parsed response; a missing key gives "" rather than null.
     * responseParams is null until the first reply or setResponse call.
     */
    public String getResponseValue(String key) {
        String v = this.responseParams.get(key);
        return v == null ? "" : v;
    }

    /**
     * PASSWORD_SET goes to the no-auth set interface without session id or credentials, carrying
     * the old password in PARAM1 and the new one in PARAM2.
     */
    public void setPassword(String oldPassword, String newPassword) {
        Log.d("rakuraku", "PASSWORD_SET");
        this.request = this.createRequest(this.setInterfaceNoAuth);
        this.request.appendParam("REQ_ID", "PASSWORD_SET");
        this.request.appendParam("PARAM1", oldPassword);
        this.request.appendParam("PARAM2", newPassword);
        this.responseHandler = null;
        this.request.execute();
    }

    /**
     * Returns true only if every name in requiredInterfaces appears in supportedRequests, stopping
     * at the first missing one. For example, if SAVE_EXE is absent, it logs "No IF [SAVE_EXE]" and
     * returns false. Needs supportedRequests to be loaded first.
     */
    public boolean checkRequiredInterfaces() {
        boolean ret = true;
        String logMessage = "";

        for (int i = 0; i < this.requiredInterfaces.length; ++i) {
            boolean found = false;

            for (int j = 0; j < this.supportedRequests.size(); ++j) {
                if (this.supportedRequests.get(j).equals(this.requiredInterfaces[i])) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                logMessage = "No IF [" + this.requiredInterfaces[i] + "]";
                ret = false;
                break;
            }
        }

        if (ret) {
            logMessage = "Support IF OK";
        }

        Log.d("rakuraku", logMessage);
        return ret;
    }

    public void initialize() {
        Log.d("rakuraku", "INITIALIZE_EXE");
        this.request = this.createRequest(this.execInterface);
        this.request.appendParam("SESSION_ID", this.sessionId);
        this.request.appendParam("REQ_ID", "INITIALIZE_EXE");
        // With skipCredentials set, no credentials are attached, although setUseAuth is still
        // turned on below.
        if (!this.skipCredentials) {
            this.request.setCredentials(this.user, this.password);
        }

        this.request.setUseAuth(true);
        this.responseHandler = null;
        this.request.execute();
    }

    /**
     * CONNECT_STATUS_GET for the named interface on the no-auth get interface; read the result
     * with getResponseValue once the handler is notified.
     */
    public void getConnectStatus(String interfaceName) {
        Log.d("rakuraku", "CONNECT_STATUS_GET");
        this.request = this.createRequest(this.getInterfaceNoAuth);
        this.request.appendParam("REQ_ID", "CONNECT_STATUS_GET");
        this.request.appendParam("PARAM1", interfaceName);
        this.responseHandler = null;
        this.request.execute();
    }

    /**
     * PADI_EXE on the exec interface with session and credentials; its outcome is requested
     * separately by getPadiResult via PADI_RESULT_GET.
     */
    public void startPadi() {
        Log.d("rakuraku", "PADI_EXE");
        this.request = this.createRequest(this.execInterface);
        this.request.appendParam("SESSION_ID", this.sessionId);
        this.request.appendParam("REQ_ID", "PADI_EXE");
        this.request.setCredentials(this.user, this.password);
        this.request.setUseAuth(true);
        this.responseHandler = null;
        this.request.execute();
    }

    public void getWanIp(String interfaceName) {
        Log.d("rakuraku", "WAN_IP_GET");
        this.request = this.createRequest(this.getInterfaceNoAuth);
        this.request.appendParam("REQ_ID", "WAN_IP_GET");
        this.request.appendParam("PARAM1", interfaceName);
        this.responseHandler = null;
        this.request.execute();
    }

    /**
     * REBOOT_EXE on the exec interface, authenticated with the session id and stored credentials.
     */
    public void reboot() {
        Log.d("rakuraku", "REBOOT_EXE");
        this.request = this.createRequest(this.execInterface);
        this.request.appendParam("SESSION_ID", this.sessionId);
        this.request.appendParam("REQ_ID", "REBOOT_EXE");
        this.request.setCredentials(this.user, this.password);
        this.request.setUseAuth(true);
        this.responseHandler = null;
        this.request.execute();
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * SAVE_EXE on the exec interface, authenticated with the session id and whatever credentials
     * are stored at call time.
     */
    public void save() {
        Log.d("rakuraku", "SAVE_EXE");
        this.request = this.createRequest(this.execInterface);
        this.request.appendParam("SESSION_ID", this.sessionId);
        this.request.appendParam("REQ_ID", "SAVE_EXE");
        this.request.setCredentials(this.user, this.password);
        this.request.setUseAuth(true);
        this.responseHandler = null;
        this.request.execute();
    }

    /**
     * SYS_MODE_SET with the mode string as PARAM1, sent to the authenticated set interface.
     */
    public void setSysMode(String mode) {
        Log.d("rakuraku", "SYS_MODE_SET");
        this.request = this.createRequest(this.setInterface);
        this.request.appendParam("SESSION_ID", this.sessionId);
        this.request.appendParam("REQ_ID", "SYS_MODE_SET");
        this.request.appendParam("PARAM1", mode);
        this.request.setCredentials(this.user, this.password);
        this.request.setUseAuth(true);
        this.responseHandler = null;
        this.request.execute();
    }

    /**
     * Runs an HttpGetTask on hostUrl, following redirects, on a new thread and waits with join, so
     * the caller stays blocked for the whole request.
     */
    public int fetchAtermStatus() {
        Log.d("rakuraku", "get_aterm");
        int responseCode = 404;
        Boolean followRedirect = true;
        HttpGetTask request = new HttpGetTask(this.hostUrl, followRedirect);
        Thread thread = new Thread(request);
        thread.start();

        try {
            thread.join();
            // The code is read from the static HttpGetTask.lastResponseCode after the thread ends;
            // if the wait is interrupted, the initial 404 is returned.
            responseCode = HttpGetTask.lastResponseCode;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return responseCode;
    }

    /**
     * IF_VER_GET and SUPPORT_IF_GET go to baseUrl plus negotiatePath, because the other interface
     * URLs are not known until SUPPORT_IF_GET has been answered.
     */
    public void getIfVersion() {
        Log.d("rakuraku", "IF_VER_GET");
        this.request = this.createRequest(this.baseUrl + this.negotiatePath);
        this.request.appendParam("REQ_ID", "IF_VER_GET");
        this.responseHandler = null;
        this.request.execute();
    }

    public void getLanIp() {
        Log.d("rakuraku", "LAN_IP_GET");
        this.request = this.createRequest(this.getInterfaceNoAuth);
        this.request.appendParam("REQ_ID", "LAN_IP_GET");
        this.responseHandler = null;
        this.request.execute();
    }

    public void getPadiResult() {
        Log.d("rakuraku", "PADI_RESULT_GET");
        this.request = this.createRequest(this.getInterfaceNoAuth);
        this.request.appendParam("REQ_ID", "PADI_RESULT_GET");
        this.responseHandler = null;
        this.request.execute();
    }

    public void getProductName() {
        Log.d("rakuraku", "PRODUCT_NAME_GET");
        this.request = this.createRequest(this.getInterfaceNoAuth);
        this.request.appendParam("REQ_ID", "PRODUCT_NAME_GET");
        this.responseHandler = null;
        this.request.execute();
    }

    /**
     * Set from a NEED_REBOOT entry in DEVICE_TYPE of a 200 SUPPORT_IF_GET reply; false until then.
     */
    public boolean isRebootNeeded() {
        return this.needReboot;
    }

    public void loadSupportedInterfaces() {
        Log.d("rakuraku", "SUPPORT_IF_GET");
        this.request = this.createRequest(this.baseUrl + this.negotiatePath);
        this.request.appendParam("REQ_ID", "SUPPORT_IF_GET");
        // InterfaceListHandler is sent the reply before the general handler and fills the
        // interface URLs, supportedRequests, deviceTypes and needReboot.
        this.responseHandler = new InterfaceListHandler(this);
        this.request.execute();
    }

    /**
     * SYS_MODE_GET on the no-auth get interface; the mode is read afterwards from responseParams.
     */
    public void getSysMode() {
        Log.d("rakuraku", "SYS_MODE_GET");
        this.request = this.createRequest(this.getInterfaceNoAuth);
        this.request.appendParam("REQ_ID", "SYS_MODE_GET");
        this.responseHandler = null;
        this.request.execute();
    }
}
