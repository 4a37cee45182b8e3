/*
 * One poll of a reboot watch, run on the activity's handler each time RebootCheckTask fires. It
 * compares the seconds elapsed since startTime with baseSeconds. Up to baseSeconds it keeps trying
 * detectReboot. After that, it fetches a status code at most once per 10 s, counted by
 * elapsedCount, and gives up after baseSeconds + 300 s. A 200 or 401 stops the timer and dialog
 * and resumes the flow chosen by systemMode and its step field. Other codes, except 404, lead to
 * an error dialog once they are nonzero or the count reaches waitSeconds.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.util.Log;

import com.zenlabex.android.rakuraku.NFC.R;
import com.zenlabex.android.rakuraku.NFC.util.NetworkUtils;

import java.net.HttpURLConnection;

class RebootCheckRunnable implements Runnable {
    RebootCheckRunnable(final RebootCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        int ret = 0;
        if (this.task.activity.isCancelled()) { // 中止されたら
            Log.d("rakuraku", "[HGW]IpCompetingResponse Cansel");
            return;
        }
        long actualTime = System.currentTimeMillis();
        actualTime = (actualTime - this.task.activity.startTime) / 1000;
        // A null timer means the watch has already been stopped, so late posts do nothing.
        if (this.task.activity.timer == null) {
            return;
        }

        // Until baseSeconds have passed, and only while no reboot has been seen, each run calls
        // detectReboot again; once it returns true it is not called again.
        if (this.task.baseSeconds >= actualTime) {
            if (this.task.activity.rebootDetected == false) {
                this.task.activity.rebootDetected = this.task.activity.detectReboot();
                if (NetworkUtils.checkEnabled) {
                    this.task.activity.enableSsidChange();
                }
            }
        }

        // With baseSeconds 60, elapsedCount 0 polls once actualTime exceeds 60, count 1 once it
        // exceeds 70, and count 2 once it exceeds 80, since the count rises by one per poll.
        if (actualTime >= this.task.baseSeconds && actualTime > this.task.baseSeconds + this.task.activity.elapsedCount * 10) {

            // Status is fetched only within 300 s after baseSeconds. Beyond that, the timer is
            // cancelled and elapsedCount jumps to waitSeconds while ret stays 0, so the error
            // branch below runs.
            if (actualTime <= this.task.baseSeconds + 300) {
                ret = this.task.activity.atermClient.fetchAtermStatus();
            } else {
                // 5分以上の場合
                Log.d(this.task.activity.getString(R.string.log_tag), "Reboot Check Timeout [" + actualTime + "s, " + this.task.activity.elapsedCount + "]");
                if (this.task.activity.timer != null) {
                    Log.d(this.task.activity.getString(R.string.log_tag), "[Timeout]Timer cancel");
                    this.task.activity.timer.cancel();
                    this.task.activity.timer = null;
                }
                this.task.activity.elapsedCount = this.task.activity.waitSeconds;
            }
            Log.d(this.task.activity.getString(R.string.log_tag), "IP Address: " + this.task.activity.intToIp(this.task.activity.getWifiIpAddress()));
            // Without a detected reboot, the fetched code is dropped and the count is forced to
            // waitSeconds, so this poll ends in the error path.
            if (this.task.activity.rebootDetected == false) {
                this.task.activity.elapsedCount = this.task.activity.waitSeconds;
                Log.d(this.task.activity.getString(R.string.log_tag), "Reboot Error!");
                ret = 0;
            } else if (NetworkUtils.checkEnabled) {
                // A false checkSsidChange also drops the code; ret 0 with the count below
                // waitSeconds means wait for the next poll. ssidChanging is reset on counts
                // divisible by 3.
                final boolean flag = this.task.activity.checkSsidChange(this.task.activity.ssid);
                if (flag == false) {
                    if (this.task.activity.elapsedCount % 3 == 0) {
                        HgwActivity.ssidChanging = false;
                    }
                    ret = 0;
                }
            }
            Log.d(this.task.activity.getString(R.string.log_tag), "Aterm.me res = " + ret);

            // Both 200 and 401 are treated as success.
            if (ret == HttpURLConnection.HTTP_OK || ret == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Timer cancellation sits inside the dialog check, so when progressDialog is
                // already null the timer is left as it is.
                if (this.task.activity.progressDialog != null) {
                    this.task.activity.progressDialog.dismiss();
                    this.task.activity.progressDialog = null;
                    if (this.task.activity.timer != null) {
                        Log.d(this.task.activity.getString(R.string.log_tag), "[OK]Timer cancel");
                        this.task.activity.timer.cancel();
                        this.task.activity.timer = null;
                    }
                }
                switch (this.task.activity.systemMode) {
                case 99:
                    if (this.task.activity.atermStep == HgwActivity.InitStep.RESTART_EXE) {
                        this.task.activity.atermStep = HgwActivity.InitStep.SYS_MODE_GET;
                        this.task.activity.runAtermRequest();
                    }
                    if (this.task.activity.atermStep == HgwActivity.InitStep.INIT_EXE) {
                        this.task.activity.atermClient.webAccessControl = false;
                        this.task.activity.atermStep = HgwActivity.InitStep.ADMIN_PASS_CHECK;
                        this.task.activity.checkInWebPassword();
                        this.task.activity.showPasswordInput();
                    }
                    break;
                case 3:
                    // A mode 3 success after RESTART_EXE switches to mode 2 at CONNECT_STATUS_GET.
                    // A mode 2 success after its RESTART_EXE switches to mode 1 at SYS_MODE_GET. A
                    // full chain therefore runs 3, then 2, then 1.
                    if (this.task.activity.ipStep == HgwActivity.IpStep.RESTART_EXE) {
                        this.task.activity.routerStep = HgwActivity.RouterStep.CONNECT_STATUS_GET;
                        this.task.activity.systemMode = 2;
                        this.task.activity.startLocalRouterMode();
                    }
                    break;
                case 2:
                    if (this.task.activity.routerStep == HgwActivity.RouterStep.RESTART_EXE) {
                        this.task.activity.showWaitMessage(this.task.activity.getString(R.string.msg_wait_minutes));
                        this.task.activity.pppoeStep = HgwActivity.PppoeStep.SYS_MODE_GET;
                        this.task.activity.systemMode = 1;
                        this.task.activity.startPppoeMode();
                    }
                    break;
                case 1:
                    if (this.task.activity.pppoeStep == HgwActivity.PppoeStep.RESTART_EXE) {
                        this.task.activity.showWaitMessage(this.task.activity.getString(R.string.msg_wait_minutes));
                        // Mode 1 restarts PPPoE mode without changing pppoeStep.
                        this.task.activity.startPppoeMode();
                    }
                    break;
                default:
                    break;
                }
            } else {
                // 404の場合は無視する
                if ((ret != HttpURLConnection.HTTP_NOT_FOUND)
                        && (this.task.activity.elapsedCount >= this.task.activity.waitSeconds || ret != 0)) {
                    Log.d(this.task.activity.getString(R.string.log_tag), "Reboot Error(ret: " + ret + ", Count: " + this.task.activity.elapsedCount + ")");
                    if (this.task.activity.progressDialog != null) {
                        this.task.activity.progressDialog.dismiss();
                        this.task.activity.progressDialog = null;
                        if (this.task.activity.timer != null) {
                            Log.d(this.task.activity.getString(R.string.log_tag), "[Error]Timer cancel");
                            this.task.activity.timer.cancel();
                            this.task.activity.timer = null;
                        }
                    }
                    // Outside mode 2 the error dialog is generic. In mode 2 it depends on
                    // atermStep, and for any other step no dialog is shown.
                    if (this.task.activity.systemMode != 2) {
                        this.task.activity.showErrorDialog(HgwActivity.ErrorType.E_ETC_ERROR);
                    } else {
                        if (this.task.activity.atermStep == HgwActivity.InitStep.RESTART_EXE) {
                            this.task.activity.showErrorDialog(HgwActivity.ErrorType.E_ETC_ERROR);
                        }
                        if (this.task.activity.atermStep == HgwActivity.InitStep.SYS_MODE_SET) {
                            this.task.activity.showErrorDialog(HgwActivity.ErrorType.E_CHG_MODE_ERR);
                        }
                    }
                }
            }
            // Every poll is counted, whether it succeeded, failed or waited, which pushes the next
            // poll 10 s later.
            this.task.activity.elapsedCount++;
        }
    }

    private final RebootCheckTask task;
}
