/*
 * The final step of a status check: it closes the countdown and picks which finish dialog
 * showErrorDialog displays. In systemMode 1 the choice is plain success or failure. In systemMode
 * 2 a success is split by whether the first part of wanIpParts is a private address, and a failure
 * reports E_MODE_PPPOE_CHG. Other modes or steps only close the countdown.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.text.TextUtils;
import android.util.Log;

import com.zenlabex.android.rakuraku.NFC.R;

/**
 * Posted step that closes the countdown and shows the final dialog; expectedValue is compared with
 * successCode to tell success from failure.
 */
class StatusDispatcher implements Runnable {
	final HgwActivity activity;
	final int expectedValue;

	StatusDispatcher(HgwActivity activity, int expectedValue) {
		this.activity = activity;
		this.expectedValue = expectedValue;
	}

	@Override
	public void run() {
		// Runs before the switch, so the countdown closes even when no dialog follows.
		activity.dismissCountdown();
		switch(activity.systemMode) {
		case 1:
			switch(activity.pppoeStep) {
			case CONNECT_STATUS_GET:
				if(activity.successCode == expectedValue){
					activity.showErrorDialog(HgwActivity.ErrorType.E_SET_FIN);
				}else{
					activity.showErrorDialog(HgwActivity.ErrorType.E_SET_ERR_FIN);
				}
				break;
			}			
			break;
		
		case 2:
			switch(activity.routerStep) {
			case CONNECT_STATUS_GET2:
				if(activity.successCode == expectedValue){
					// Only the first element goes to isPrivateIp; the join in the log lines is for
					// logging only.
					if(activity.isPrivateIp(this.activity.wanIpParts[0]) == true){
						Log.d(activity.getString(R.string.log_tag), "Private IP [" + TextUtils.join("/", activity.wanIpParts) + "]");
						activity.showErrorDialog(HgwActivity.ErrorType.E_SET_FIN_NAT);
					}else{
						Log.d(activity.getString(R.string.log_tag), "Global IP [" + TextUtils.join("/", activity.wanIpParts) + "]");
						activity.showErrorDialog(HgwActivity.ErrorType.E_SET_FIN);
					}
				}else{
					activity.showErrorDialog(HgwActivity.ErrorType.E_MODE_PPPOE_CHG);
				}
				break;
			}			
			break;
		}
	}
}
