/*
 * Main shows no screen of its own: onCreate starts the card reader, and onActivityResult picks the
 * next step by request code, carrying the reader's extras into the Wi-Fi screen and starting the
 * internet setup once Wi-Fi returns OK. Each static flag is cleared just before its screen starts,
 * and set once that part is over or Main is destroyed.
 */
package com.zenlabex.android.rakuraku.NFC;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zenlabex.android.rakuraku.NFC.hgw.HgwActivity;
import com.zenlabex.android.rakuraku.NFC.nfc.NfcReadActivity;
import com.zenlabex.android.rakuraku.NFC.wifi.WifiActivity;

/**
 * Starts the app's run: card reading, then Wi-Fi setup, then the router's internet setup.
 * The static flags ask a closed flow's threads and timers to stop.
 */
public class Main extends Activity {
	/* Main終了フラグ */
	public static boolean mainSettingFlag;
	/* インターネット設定中止フラグ */
	public static boolean hgwCancelFlag;
	/* Wi-Fi設定中止フラグ */
	public static boolean wifiSettingFlag;

	private static final int REQUEST_NFC_READ = 1;
	private static final int REQUEST_WIFI = 2;
	private static final int REQUEST_HGW = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("rakuraku", "[Main]onCreate");
		mainSettingFlag = false;
		startNfcRead();
	}

	private void startNfcRead() {
		startActivityForResult(new Intent(this, NfcReadActivity.class), REQUEST_NFC_READ);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case REQUEST_NFC_READ:
			if (resultCode == RESULT_OK && intent != null) {
				wifiSettingFlag = false;
				Intent wifiIntent = new Intent(this, WifiActivity.class);
				// The reader's result intent holds the card's entries as extras, so copying them
				// lets WifiActivity read them from its own starting intent.
				wifiIntent.putExtras(intent);
				startActivityForResult(wifiIntent, REQUEST_WIFI);
			} else {
				finish();
			}
			break;
		case REQUEST_WIFI:
			// Set whatever the Wi-Fi result was; a result other than OK sends the user back to
			// read a card again.
			wifiSettingFlag = true;
			if (resultCode == RESULT_OK) {
				hgwCancelFlag = false;
				startActivityForResult(new Intent(this, HgwActivity.class), REQUEST_HGW);
			} else {
				startNfcRead();
			}
			break;
		// REQUEST_HGW lands here whatever its result code, so the run ends after the internet
		// setup.
		default:
			hgwCancelFlag = true;
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		mainSettingFlag = true;
		super.onDestroy();
	}
}
