/*
 * A countdown that drives the HgwActivity progress dialog. Each tick updates the remaining seconds
 * shown. Once the allowed window has begun, each tick runs a check chosen by systemMode: mode 3
 * compares the Wi-Fi address with lanIp, mode 2 re-requests the PADI result every 10 s, and mode 1
 * polls internet reachability every 10 s. onFinish dismisses the dialog and handles the timeout
 * for each mode. The class reads and writes activity fields directly and reports success through
 * scheduleNextStep.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.os.CountDownTimer;
import android.util.Log;

import com.zenlabex.android.rakuraku.NFC.R;
import com.zenlabex.android.rakuraku.NFC.util.NetworkUtils;

class CountdownAlertTimer extends CountDownTimer {
    CountdownAlertTimer(final HgwActivity activity, final long millisInFuture, final long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        // プログレスダイアログ消す
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
            this.activity.progressDialog = null;
        }

        switch (this.activity.systemMode) {
        // In mode 1 a timeout is not an error: the flow returns to CONNECT_STATUS_GET and the
        // request is issued again.
        case 1:
            this.activity.showWaitMessage(this.activity.getString(R.string.msg_wait_minutes));
            Log.d(this.activity.getString(R.string.log_tag), "PPPoE Check Error");
            this.activity.pppoeStep = HgwActivity.PppoeStep.CONNECT_STATUS_GET;
            this.activity.runPppoeRequest();
            break;
        case 2:
            // A timeout counts as an error only while still in one of the two PADI steps; in other
            // router steps it ends silently.
            if (this.activity.routerStep == HgwActivity.RouterStep.PADI_EXE
                    || this.activity.routerStep == HgwActivity.RouterStep.PADI_RESULT_GET) {
                Log.d(this.activity.getString(R.string.log_tag), "PADI_RESULT_GET Timeout");
                this.activity.showErrorDialog(HgwActivity.ErrorType.E_ETC_ERROR);
            }
            break;
        case 3:
            Log.d(this.activity.getString(R.string.log_tag), "SSID: " + this.activity.getCurrentSsid());
            switch (this.activity.ipStep) {
            case LAN_IP_SET:
                this.activity.lanIp = "";
                Log.d(this.activity.getString(R.string.log_tag), "SYSMODE_IPCOMP Error");
                this.activity.showErrorDialog(HgwActivity.ErrorType.E_ETC_ERROR);
                break;

            default:
                break;
            }
            break;

        default:
            break;
        }

    }

    @Override
    public void onTick(final long millisUntilFinished) {
        // On cancellation this tick is ignored, but the timer itself keeps running until onFinish.
        if (this.activity.isCancelled()) { // 中止されたら
            Log.d("rakuraku", "[HGW]showCountdonwAlert onTick Cansel");
            return;
        }
        // プログレスダイアログの更新
        this.activity.progressDialog.setMessage(this.activity.getString(R.string.msg_wait_time, (int) (millisUntilFinished / 1000)));

        // Checks begin only after waitTime seconds have passed. For example, with defaultWaitTime
        // 180 and waitTime 60, every tick with more than 120 s remaining returns here.
        if ((int) millisUntilFinished / 1000 > this.activity.defaultWaitTime - this.activity.waitTime) {
            return;
        }

        switch (this.activity.systemMode) {
        case 3:
            // When SSID checking is on and checkSsidChange returns false, the IP comparison is
            // skipped for this tick, and ssidChanging is reset whenever elapsedCount is a multiple
            // of 30.
            if (NetworkUtils.checkEnabled) {
                final boolean flag = this.activity.checkSsidChange(this.activity.ssid);
                if (flag == false) {
                    if (this.activity.elapsedCount % 30 == 0) {
                        HgwActivity.ssidChanging = false;
                    }
                    break;
                }
            }
            final int ipAddress = this.activity.getWifiIpAddress();
            String[] str = null;
            int ipAddressInt = 0;
            str = this.activity.lanIp.split("\\.");

            // 4オクテット揃っている場合のみ比較する
            if (str.length >= 4) {
                ipAddressInt = (Integer.parseInt(str[3]) & 0xff) << 24 | (Integer.parseInt(str[2]) & 0xff) << 16
                        | (Integer.parseInt(str[1]) & 0xff) << 8 | Integer.parseInt(str[0]) & 0xff;
            } else {
                break;
            }
            Log.d(this.activity.getString(R.string.log_tag), "CurrentIP: " + this.activity.intToIp(ipAddress));
            Log.d(this.activity.getString(R.string.log_tag), "NewIP    : " + this.activity.intToIp(ipAddressInt));

            if ((ipAddress & 0xFFFFFF) == (ipAddressInt & 0xFFFFFF)) { // IP_Address_Checker
                this.activity.scheduleNextStep(1);
            }
            break;
        case 2:
            if (this.activity.routerStep == HgwActivity.RouterStep.PADI_EXE
                    || this.activity.routerStep == HgwActivity.RouterStep.PADI_RESULT_GET) {
                // Runs on ticks whose remaining whole seconds are a multiple of 10, such as 170 or
                // 160.
                if (((int) millisUntilFinished / 1000) % 10 == 0) {
                    this.activity.routerStep = HgwActivity.RouterStep.PADI_RESULT_GET;
                    this.activity.runLocalRouterRequest();
                }
            }
            break;
            case 1:
                if (((int) millisUntilFinished / 1000) % 10 == 0) {
                    // A null result starts a background check. A later eligible tick reads "true"
                    // or "false", moves on with scheduleNextStep(2) only on "true", and resets the
                    // field to null so the next eligible tick starts a fresh check.
                    if (this.activity.internetResult == null) {
                        this.activity.startBackgroundCheck();
                    } else {
                        if (this.activity.internetResult.equals("true")) {
                            this.activity.scheduleNextStep(2);
                        }
                        this.activity.internetResult = null;
                    }
                }
                break;
            default:
                break;
        }
    }

    private final HgwActivity activity;
}
