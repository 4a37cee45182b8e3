package com.zenlabex.android.rakuraku.NFC.hgw;

/**
 * Forwards HTTP response codes to the activity, which decides the next step.
 */
class RouterResponseHandler extends HttpResponseHandler {
	final HgwActivity activity;
	
	RouterResponseHandler(HgwActivity paramPPPoEActivity)
	{
		activity = paramPPPoEActivity;
	}
	
	@Override
	public void onResponseCode(int paramInt) {
		activity.handleRouterResponse(paramInt);		
	}

}
