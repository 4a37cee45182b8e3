/*
 * Runs on the activity's handler when the poll timer fires. It stops and drops the timer, clears
 * the stored response, then reissues the request that matches systemMode.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

class TimeoutHandler implements Runnable {
		final PollTimerTask owner;
	
		TimeoutHandler(PollTimerTask owner) {
			this.owner = owner;
		}

		public void run() {
			if (owner.activity.timer != null) {
				// Cancelling and nulling before the retry stops this timer from firing again and
				// marks that no timer is active.
				owner.activity.timer.cancel();
				owner.activity.timer = null;
		    }
			owner.activity.atermClient.setResponse("");
			// Modes other than 1, 2, 3 and 99 end here with the timer cancelled and no new
			// request.
			switch (owner.activity.systemMode) {
			case 1:
				owner.activity.runPppoeRequest();
				break;
			case 2:
				owner.activity.runLocalRouterRequest();
				break;
			case 3:
				owner.activity.runIpRequest();
				break;
			case 99:
				owner.activity.runAtermRequest();
				break;
			default:
				break;
			}
	    }
	}
