package com.zenlabex.android.rakuraku.NFC.hgw;

/**
 * Forwards HTTP response codes to the activity, which decides the next step.
 */
class ActivityCallback extends HttpResponseHandler {
	final HgwActivity activity;
	
	ActivityCallback(HgwActivity paramPPPoEActivity)
	{
		activity = paramPPPoEActivity;
	}
	
	@Override
	public void onResponseCode(int paramInt) {
		activity.handleRouterResponse(paramInt);		
	}

}
