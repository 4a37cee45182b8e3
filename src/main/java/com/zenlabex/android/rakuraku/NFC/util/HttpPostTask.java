/*
 * Sends a form-style POST body in the background and hands the result to a Handler on the UI
 * thread. Callers build the body with appendParam and may set credentials before execute.
 * doInBackground fills responseCode, responseBody and errorMessage, and onPostExecute packs them
 * into a Bundle message that HttpResponseHandler unpacks. When showProgress is set, a spinner
 * dialog is shown before the request and dismissed after it.
 */
package com.zenlabex.android.rakuraku.NFC.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostTask extends AsyncTask<Void, Void, Void> {

	/**
	 * charset is not used; the request is encoded with the platform default charset. The
	 * response is decoded as responseCharset.
	 */
	private String charset = "euc-jp";
	private String responseCharset = "euc-jp";
	private Activity activity = null;
	private String url = null;
	private Handler handler = null;
	private int responseCode = 0;
	private String errorMessage = null;
	private String responseBody = null;
	private ProgressDialog progressDialog = null;
	private boolean showProgress = false;
	private String username = "";
	private String password = "";
	private boolean useAuth = false;
	/**
	 * Read timeout in milliseconds (65 s); no connect timeout is set, so the connection default
	 * applies.
	 */
	private int readTimeout = 65000;

	/**
	 * HTTPのPOSTボディ(key1=value1&key2=value2)のようなもの)
	 */
	private String postBody = "";

	public HttpPostTask(String url, Handler handler) {
		this.url = url;
		this.handler = handler;
		this.postBody = "";
	}

	@Override
	protected Void doInBackground(Void... params) {

		HttpURLConnection connection = null;
		// Reset so that a non-200 or failed request delivers an empty body rather than null, which
		// HttpResponseHandler would fail to turn into text.
		responseBody = "";
		try {
			// ポスト用URLを設定
			URL postUrl = new URL(url);
			connection = (HttpURLConnection) postUrl.openConnection();

			if(useAuth){
				// Basic authentication header: username:password encoded with the platform default
				// charset, then Base64 without line breaks.
				connection.setRequestProperty(
						"Authorization", 
						"Basic " + Base64.encodeToString((username+":"+password).getBytes(), Base64.NO_WRAP));
				
			}

			// POSTを許可する
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setReadTimeout(this.readTimeout);
			connection.setRequestMethod("POST");

			// POSTボディを送信する
			OutputStream os = connection.getOutputStream();
			// Body bytes use the platform default charset, not the charset field.
			os.write(postBody.getBytes());
			os.close();

			// 接続する
			connection.connect();

			// HTTPレスポンスコードを取得します
			responseCode = connection.getResponseCode();

			// HTTPレスポンスボディを取得します
			InputStream stream = connection.getInputStream();

			// A status of 400 or above makes getInputStream throw before this test, so the else
			// branch sees only other non-200 codes, such as 204 or 3xx, and reports them through
			// errorMessage.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// responseBodyを取得する
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				// The whole body is read before it is decoded, so a multibyte character split
				// across chunks stays whole.
				for (int r; (r = stream.read(buffer)) > 0;) {
					body.write(buffer, 0, r);
				}
				responseBody = body.toString(responseCharset);
			} else {
				Log.d("rakuraku", "通信エラーが発生: " + responseCode);
				errorMessage = "通信エラーが発生";
			}
		} catch (FileNotFoundException e) {
			// エラーメッセージは設定せず、レスポンスコードのみ通知する
		} catch (IOException e) {
			// A failure before getResponseCode leaves responseCode at 0, so the handler receives
			// code 0 with this message.
			Log.d("rakuraku", "通信エラーが発生");
			errorMessage = "通信エラーが発生";
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return null;
	}

	/**
	 * POSTエントリーを追記します。 キー=バリュー形式で追記されます。
	 * 
	 * @param key キー
	 * @param value バリュー
	 */
	public void appendParam(String key, String value) {
		// Joins pairs with & and stores key and value verbatim; for example appendParam("a","1")
		// then appendParam("b","2") gives a=1&b=2.
		if (!this.postBody.equals("")) {
			this.postBody += "&";
		}
		this.postBody += key + "=" + value;
	}

	@Override
	protected void onPostExecute(Void v) {

		if (showProgress) {
			progressDialog.dismiss();
		}

		Message msg = new Message();
		Bundle bundle = new Bundle();

		if (this.errorMessage != null) {
			// The key spelling http_responce_code must match the key HttpResponseHandler reads.
			bundle.putInt("http_responce_code", this.responseCode);
			bundle.putString("http_response", this.errorMessage);
		} else {
			bundle.putInt("http_responce_code", this.responseCode);
			bundle.putString("http_response", this.responseBody);
		}

		msg.setData(bundle);
		handler.sendMessage(msg);
		// POST完了後に処理結果をハンドラへ通知します。
	}
	
	public void setUseAuth(boolean flg){
		this.useAuth = flg;
	}
	public void setCredentials(String username,String password){
		this.username = username;
		this.password = password;
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {

			progressDialog = new ProgressDialog(this.activity);
			progressDialog.setMessage("通信中・・・");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}
}
