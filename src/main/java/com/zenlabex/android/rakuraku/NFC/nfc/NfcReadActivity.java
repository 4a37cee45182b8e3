/*
 * Waits up to READ_WAIT for a card touch delivered by foreground dispatch, then decodes the NDEF
 * Text records and checks the KEY=VALUE entries they hold. onNewIntent stores the touched messages
 * in NfcMessageHolder and readTag reads them back from there. readTag adds to tagEntries without
 * clearing it, so entries from earlier touches still count toward a complete set. The result stays
 * RESULT_CANCELED unless checkTagStatus finds every required key, packs them into the result
 * intent and finishes; otherwise NfcTimer ends the wait.
 */
package com.zenlabex.android.rakuraku.NFC.nfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zenlabex.android.rakuraku.NFC.R;
import com.zenlabex.android.rakuraku.NFC.util.NfcMessageHolder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Waits for the settings card, reads its Text records as KEY=VALUE entries and returns them.
 */
public class NfcReadActivity extends Activity {
	/** 読み取り待ち時間（ms） */
	private static final long READ_WAIT = 30000;

	final ArrayList<NfcTagRecord> tagRecords = new ArrayList<>();
	/**
	 * Pairs split at the first '='; checkTagStatus puts them in a map, so a later entry with the
	 * same key replaces an earlier one.
	 */
	final ArrayList<NfcKeyValue> tagEntries = new ArrayList<>();
	boolean readReset = false;
	/**
	 * Replaced by each retryRead call and cancelled on destroy and on a complete read.
	 */
	Timer timer;
	/**
	 * Created on the UI thread, so tasks posted to it from the timer thread run there.
	 */
	final Handler handler = new Handler();

	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilters;

	/**
	 * 読み取り待ちの終了をハンドラへ渡すタイマー
	 */
	static class NfcTimer extends TimerTask {
		NfcTimer(NfcReadActivity activity) {
			this.activity = activity;
		}

		final NfcReadActivity activity;

		@Override
		public void run() {
			// The timer runs on its own thread, so the timeout work is posted to the UI thread
			// instead of being done here.
			activity.handler.post(new NfcTimeoutTask(this));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		NfcManager nfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
		nfcAdapter = nfcManager.getDefaultAdapter();
		// FLAG_ACTIVITY_SINGLE_TOP makes a card touch reach this same instance through onNewIntent
		// rather than start a new one.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, NfcReadActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		// Android requires window features to be requested before content is set, so this must
		// precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Default result: finishing on cancel or timeout reports RESULT_CANCELED, which makes Main
		// end the app.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.nfc_read);
		((Button) findViewById(R.id.button_cancel)).setOnClickListener(new NfcReadCancelListener(this));
		((Button) findViewById(R.id.Info_Button)).setOnClickListener(v -> showDialog(
				"Version" + getString(R.string.about_version), new NfcReadNoopListener(this)));

		retryRead();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// intentFilters is never assigned, so it is null; with null filters and tech lists,
		// foreground dispatch sends every tag to this activity.
		nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Foreground dispatch may only be on while the activity is resumed, so it is turned off
		// here.
		nfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * カードのタッチ
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(getString(R.string.log_tag), "[NfcReadActivity] Get NFC");
		// Null when the tag carries no NDEF data; messages then stays null and readTag shows the
		// no-data dialog.
		Parcelable[] raw = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		NdefMessage[] messages = null;
		if (raw != null) {
			messages = new NdefMessage[raw.length];
			for (int i = 0; i < raw.length; i++) {
				// An array of Parcelable can't be cast as a whole, so each element is cast on its
				// own.
				messages[i] = (NdefMessage) raw[i];
			}
		}
		NfcMessageHolder.setNdefMessages(messages);
		readTag();
	}

	/**
	 * 読み取り待ちを開始する
	 */
	void retryRead() {
		if (timer != null) {
			// Cancelling the old timer drops its pending timeout, so only the newest wait can end
			// the screen.
			timer.cancel();
		}
		// A daemon timer thread does not keep the process alive.
		timer = new Timer(true);
		timer.schedule(new NfcTimer(this), READ_WAIT);
	}

	private void readTag() {
		NdefMessage[] messages = NfcMessageHolder.getNdefMessages();
		if (messages == null || messages.length == 0) {
			showDialog(getString(R.string.msg_nfc_no_data), new NfcReadRetryListener(this));
			return;
		}
		readReset = false;
		for (NdefMessage message : messages) {
			NdefRecord[] records = message.getRecords();
			for (int i = 0; i < records.length; i++) {
				// The index restarts at 0 for each message.
				readRecord(records[i], i);
			}
		}
		// -2 (no entries yet) shows nothing, and 0 has already finished the activity.
		if (checkTagStatus() == -1) {
			showDialog(getString(R.string.msg_nfc_incomplete), new NfcReadResetListener(this));
		}
	}

	/**
	 * Text record: status byte (bit 7 UTF-16, bits 0-5 language code length), language code, text.
	 */
	private void readRecord(NdefRecord record, int index) {
		byte[] payload = record.getPayload();
		// Records of other TNFs or with an empty payload are skipped without a dialog.
		if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN || payload.length == 0) {
			return;
		}
		byte status = payload[0];
		// Example: status 0x02 means UTF-8 and a two-byte language code such as "ja", so the
		// offset is 3 and the text starts at payload[3].
		int offset = 1 + (status & 0x3F);
		// status & 0x80 is 0 for UTF-8 and 128 for UTF-16; the text length is whatever follows the
		// offset.
		NfcPayload text = new NfcPayload(status & 0x80, payload.length - offset, index, offset, payload);
		NfcTagRecord tagRecord = new NfcTagRecord(new String(text.data,
				text.kind == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16),
				record.getType()[0], status);
		tagRecords.add(tagRecord);

		int separator = tagRecord.text.indexOf('=');
		// separator > 0 drops records with no '=' (-1) and ones with an empty key (0);
		// "SSID1=Home-A" gives key SSID1 and value Home-A.
		if (separator > 0) {
			tagEntries.add(new NfcKeyValue(tagRecord.text.substring(0, separator),
					tagRecord.text.substring(separator + 1)));
		}
	}

	/**
	 * 読み取ったエントリを確認する
	 *
	 * @return -2: 未読取, -1: 項目不足, 0: 読取完了（結果を返して終了）
	 */
	int checkTagStatus() {
		if (tagEntries.isEmpty()) {
			return -2;
		}
		Map<String, String> entries = new HashMap<>();
		for (NfcKeyValue entry : tagEntries) {
			entries.put(entry.key, entry.value);
		}
		String netCountKey = getString(R.string.NAME_NET_COUNT);
		if (!entries.containsKey(getString(R.string.NAME_MACHINE))
				|| !entries.containsKey(getString(R.string.NAME_VERSION))
				|| !entries.containsKey(netCountKey)) {
			return -1;
		}
		int netCount;
		try {
			netCount = Integer.parseInt(entries.get(netCountKey));
		} catch (NumberFormatException e) {
			return -1;
		}
		// With NET_COUNT=2, SSID1, TYPE1, PASS1, SSID2, TYPE2 and PASS2 must all be present; a
		// count of 0 or less needs none.
		for (int i = 1; i <= netCount; i++) {
			if (!entries.containsKey(getString(R.string.NAME_SSID) + i)
					|| !entries.containsKey(getString(R.string.NAME_TYPE) + i)
					|| !entries.containsKey(getString(R.string.NAME_PASS) + i)) {
				return -1;
			}
		}

		Intent result = new Intent();
		for (Map.Entry<String, String> entry : entries.entrySet()) {
			if (entry.getKey().equals(netCountKey)) {
				// NET_COUNT is the only entry stored as an int, so the receiver must read it with
				// getIntExtra.
				result.putExtra(netCountKey, netCount);
			} else {
				result.putExtra(entry.getKey(), entry.getValue());
			}
		}
		// Stopping the timer first keeps a late timeout from acting after the result is set.
		timer.cancel();
		setResult(RESULT_OK, result);
		finish();
		return 0;
	}

	private void showDialog(String message, android.content.DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.button_ok), listener);
		// Not cancelable, so the dialog is left only through its OK button and listener.
		builder.setCancelable(false);
		builder.show();
	}
}
