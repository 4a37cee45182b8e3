/*
 * Abstract Handler that unpacks the Bundle sent by HttpPostTask.onPostExecute and passes the
 * status code and the body or error text to onResponse on the handler's thread.
 */
package com.zenlabex.android.rakuraku.NFC.util;

import android.os.Handler;
import android.os.Message;

/**
 * HTTPレスポンスを受け取るハンドラです. onResponseメソッドを実装してください
 * 
 */
public abstract class HttpResponseHandler extends Handler {
	/**
	 * サーバーからのレスポンス受信完了後に呼び出されます
	 * 
	 * @param http_response_code
	 *            HTTPレスポンスコード
	 * @param http_response_body
	 *            HTTPボディ。通信エラー時はエラーメッセージ
	 */
	abstract public void onResponse(int http_response_code, String http_response_body);

	@Override
	public void handleMessage(Message msg) {
		String text = msg.getData().get("http_response").toString();
		onResponse(msg.getData().getInt("http_responce_code"), text);
	}
}
