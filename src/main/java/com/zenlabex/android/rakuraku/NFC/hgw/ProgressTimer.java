/*
 * A countdown behind the progress dialog that turns connectResult into a posted success or failure
 * step. Only systemMode 1 at CONNECT_STATUS_GET and systemMode 2 at CONNECT_STATUS_GET2 act. Ticks
 * wait out waitTime and then accept only a definite "true" or "false", while expiry always forces
 * a verdict.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.os.CountDownTimer;
import android.util.Log;

class ProgressTimer extends CountDownTimer {
		final HgwActivity activity;
		ProgressTimer(HgwActivity activity, long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
			this.activity = activity;
		}

		@Override
		public void onFinish() {
			// The field is nulled so other code that checks progressDialog sees that the dialog is
			// gone.
			if(activity.progressDialog != null){
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}
			// On expiry a null or non-"true" result counts as failure and schedules failureCode, so a
			// silent router still ends the wait.
			switch(this.activity.systemMode) {
			case 1:
				switch(this.activity.pppoeStep) {
				case CONNECT_STATUS_GET:
					if(null != activity.connectResult){
						if (activity.connectResult.equals("true")) {
							activity.postAtermStep( activity.successCode );
						} else {
							activity.postAtermStep( activity.failureCode );
						}
					}else{
						activity.postAtermStep( activity.failureCode );
					}
				}
				// Without this break, case 1 would fall through into the mode-2 checks.
				break;
				case 2:
					switch(this.activity.routerStep) {
					case CONNECT_STATUS_GET2:
						if (null != activity.connectResult){
							if (activity.connectResult.equals("true")) {
								activity.postAtermStep( activity.successCode );
							} else {
								activity.postAtermStep( activity.failureCode );
							}
						}else{
							activity.postAtermStep( activity.failureCode );
						}
					}
				}
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Once the activity reports cancellation, ticks do nothing; onFinish does not check
			// this flag.
			if(activity.isCancelled()){
				Log.d("rakuraku", "[HGW]showProgresDlg onTick Cansel");
				return;
			}
			
			// The cast happens before the division; for example, 89,500 ms remaining gives 89
			// seconds.
			int time = (int)millisUntilFinished / 1000;
			// Results are ignored until waitTime seconds have elapsed; e.g. progressSeconds 120
			// and waitTime 30 means ticks act only at 90 seconds remaining or less.
			if(time > (activity.progressSeconds - activity.waitTime)){
				return;
			}

			switch(this.activity.systemMode) {
			case 1:
				switch(activity.pppoeStep) {
				case CONNECT_STATUS_GET:
					if(null != activity.connectResult){
						if (activity.connectResult.equals("true")) {
							activity.postAtermStep( activity.successCode );
						} else if(activity.connectResult.equals("false")) {
							activity.postAtermStep( activity.failureCode );
						}
					}
				}
				// Ends case 1 so mode-1 ticks never run the mode-2 checks.
				break;
				case 2:
					switch(activity.routerStep) {
					case CONNECT_STATUS_GET2:
						if (null != activity.connectResult){
							if (activity.connectResult.equals("true")) {
								activity.postAtermStep( activity.successCode );
							} else if(activity.connectResult.equals("false")) {
								activity.postAtermStep( activity.failureCode );
							}
						}
				}
			}
		}
	}
