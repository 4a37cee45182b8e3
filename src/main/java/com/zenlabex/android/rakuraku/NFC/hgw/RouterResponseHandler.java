/*
 * Passes each HTTP response code from the router request to the activity's handleRouterResponse.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

class RouterResponseHandler extends HttpResponseHandler {
	final HgwActivity activity;
	
	RouterResponseHandler(HgwActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onResponseCode(int code) {
		activity.handleRouterResponse(code);		
	}

}
