/*
 * Collects a new password and its confirmation and returns the password to the caller as the
 * "newPasswd" extra with RESULT_OK; any other exit reports RESULT_CANCELED. onCreate chooses one
 * of two layouts depending on whether the "commmsg" extra is empty, fills three text views from
 * extras, and records the id of the top running task. onResume updates that id and enables NFC
 * foreground dispatch, so discovered tags reach onNewIntent, which only logs them. onClick
 * validates the input and, when there is a problem, calls showDialog. showDialog waits in
 * waitForTopTask until the recorded task is on top again, then shows a non-cancelable alert.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenlabex.android.rakuraku.NFC.R;
import com.zenlabex.android.rakuraku.NFC.util.NfcMessageHolder;

import java.util.List;

public class AdminPasswdActivity extends Activity implements View.OnClickListener {

	// NFC
	private NfcAdapter nfcAdapter;
	/**
	 * Targets this same activity with FLAG_ACTIVITY_SINGLE_TOP, so a dispatched tag is delivered
	 * to onNewIntent of the running instance instead of starting a new one.
	 */
	private PendingIntent pendingIntent;

	/**
	 * Passed as the filter list to enableForegroundDispatch. It is not assigned here, so null is
	 * passed, and together with the null tech list every discovered tag comes to this activity
	 * while it is in front.
	 */
	private IntentFilter[] intentFilters;

	private Button infoButton;

	/**
	 * Text for the E_INPUT_PASS dialog, set in onCreate from one of two string resources depending
	 * on which layout was chosen.
	 */
	private String message = "";
	// 表示中タスクID
	private int taskId = 0;

	/**
	 * Each constant selects the message text and the button listeners in showDialog.
	 */
	public enum DialogKind {
		E_BREAK_CONF, // 接続中断の確認
		E_PASS_ERROR, // パスワード確認違い
		E_INPUT_PASS, // パスワード入力
		E_INPUT_OVER, // 入力文字数オーバー
	}

	/**
	 * NFCフォアグランドディスパッチを有効にする
	 */
	private void enableNfcForeground() {
		nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
	}

	/**
	 * Polls the top running task every 100 ms and returns only when its id equals taskId. There is
	 * no other exit, so the calling thread stays here until that match.
	 */
	private void waitForTopTask() {
		ActivityManager activitymanager = null;
		List<ActivityManager.RunningTaskInfo> list = null;

		activitymanager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		while (true) {
			// getRunningTasks(1) yields at most one entry, the foreground task, so only that task
			// is compared.
			list = activitymanager.getRunningTasks(1);
			if (list != null) {
				for (final ActivityManager.RunningTaskInfo ti : list) {
					if (ti.id == taskId) {
						Log.d("rakuraku", "top_task.id = " + ti.id + " qr_task.id = " + taskId);
						return;
					}
				}
			}
			// An interrupt is swallowed and polling simply continues.
			try {
				Thread.sleep(100);
			} catch (final InterruptedException e) {
			}
		}
	}

	/**
	 * 各種ダイアログの表示
	 */
	public void showDialog(DialogKind dialogKind) {
		String msg = "";

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.app_name));

		switch (dialogKind) {
		case E_BREAK_CONF: // 接続中断の確認
			Log.d(this.getString(R.string.log_tag), "E_BREAK_CONF");
			msg = this.getString(R.string.msg_break_conf);

			builder.setPositiveButton(this.getString(R.string.button_ok), new AdminFinishListener(this));
			builder.setNegativeButton(this.getString(R.string.button_cancel), new AdminPasswdNoOpListener(this));
			break;

		case E_PASS_ERROR: // パスワード確認違い
			Log.d(this.getString(R.string.log_tag), "E_PASS_ERROR");
			msg = this.getString(R.string.msg_pass_check_error);
			builder.setPositiveButton(this.getString(R.string.button_ok), new AdminPasswdNoOpMismatchListener(this));
			break;

		case E_INPUT_PASS: // パスワード入力
			Log.d(this.getString(R.string.log_tag), "E_INPUT_PASS");
			// Uses the message prepared in onCreate rather than a fixed resource, so the wording
			// follows the layout that was shown.
			msg = message;
			builder.setPositiveButton(this.getString(R.string.button_ok), new AdminPasswdNoOpRetryListener(this));
			break;

		case E_INPUT_OVER: // 入力文字数オーバー
			Log.d(this.getString(R.string.log_tag), "E_INPUT_OVER");
			msg = this.getString(R.string.pwd_pass_error);
			builder.setPositiveButton(this.getString(R.string.button_ok), new AdminPasswdNoOpTooLongListener(this));
			break;

		default: // その他
			Log.d(this.getString(R.string.log_tag), "E_ETC_ERROR");
			msg = this.getString(R.string.wifi_error_etc);
			break;
		}

		// The dialog is built only after the recorded task is back on top; until then this call
		// does not return.
		waitForTopTask();
		Log.d("rakuraku", "wait End(AdminPasswd)");
		builder.setMessage(msg);
		// Together with setCanceledOnTouchOutside(false), back presses and outside taps do not
		// close the dialog, so only its buttons do.
		builder.setCancelable(false);
		final AlertDialog errorDialog = builder.create();
		errorDialog.setCanceledOnTouchOutside(false);
		errorDialog.show();
	}

	@Override
	public void onClick(View v) {
		DialogKind dialogKind;

		switch (v.getId()) {
		case R.id.button_ok:
			final EditText editPass = (EditText) findViewById(R.id.editPasswd);
			EditText editConf = (EditText) findViewById(R.id.editPasswdConf);
			// If the layout has no confirmation field, the password field stands in for it. The
			// equality test then always passes, and only emptiness and length decide the outcome.
			if (editConf == null) {
				editConf = editPass;
			}
			final String passwd = editPass.getText().toString();
			final String conf = editConf.getText().toString();

			// The checks run in order: empty, then over 64 characters, then mismatch. "abc"
			// against "abd" passes the first two checks and shows E_PASS_ERROR. A matching pair of
			// 65 characters still shows E_INPUT_OVER.
			if (passwd.length() == 0 || conf.length() == 0) {
				dialogKind = DialogKind.E_INPUT_PASS;
				showDialog(dialogKind);
			} else if (conf.length() > 64) {
				// 64文字を超えていたらお知らせ
				dialogKind = DialogKind.E_INPUT_OVER;
				showDialog(dialogKind);
			} else if (passwd.equals(conf)) {
				final Intent aIntent = new Intent();
				// The accepted password goes back under "newPasswd" with RESULT_OK, replacing the
				// RESULT_CANCELED set in onCreate.
				aIntent.putExtra("newPasswd", passwd);
				setResult(RESULT_OK, aIntent);
				finish();
			} else {
				dialogKind = DialogKind.E_PASS_ERROR;
				showDialog(dialogKind);
			}
			break;

		case R.id.button_cancel:
			dialogKind = DialogKind.E_BREAK_CONF;
			showDialog(dialogKind);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the screen on while this activity is shown; onPause clears the flag and onResume
		// adds it again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// NFCアダプタ取得
		final NfcManager manager = (NfcManager) getSystemService(Context.NFC_SERVICE);
		nfcAdapter = manager.getDefaultAdapter();
		final ActivityManager activitymanager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		NfcMessageHolder.updateTopTaskId(activitymanager);

		// NFCフォアグランドディスパッチ用の設定
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, AdminPasswdActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		// requestWindowFeature must come before setContentView, which is called further down in
		// this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// After the loop, taskId holds the id of the top task at creation time, which showDialog
		// later waits for.
		List<ActivityManager.RunningTaskInfo> list = activitymanager.getRunningTasks(1);
		if (list != null) {
			for (final ActivityManager.RunningTaskInfo ti : list) {
				taskId = ti.id;
				Log.d("rakuraku", "(Create)Get Pass taskID  = " + ti.id);
			}
		}

		// Default result: unless setResult is called again, leaving by any path other than a
		// successful OK reports RESULT_CANCELED.
		setResult(RESULT_CANCELED);

		final Intent intent = this.getIntent();
		// getExtras() and the "commmsg" value are used without null checks, so the launching
		// intent must carry this extra; an empty string is allowed.
		String commMsgStr = intent.getExtras().getString("commmsg");
		int commMsgId;
		// Empty text selects the init layout and its error string. Any other text selects the
		// passwd layout, and that text is also shown in textView5.
		if (commMsgStr.equals("")) {
			setContentView(R.layout.init);
			commMsgId = R.string.msg_pass_init_input_error;
		} else {
			setContentView(R.layout.passwd);
			commMsgId = R.string.msg_pass_input_error;
		}
		message = this.getString(commMsgId);

		((ImageButton) findViewById(R.id.button_ok)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.button_cancel)).setOnClickListener(this);

		final String topMsg = intent.getExtras().getString("topmsg");
		final TextView textTop = (TextView) findViewById(R.id.textView1);
		textTop.setText(topMsg);

		final String msgMsg = intent.getExtras().getString("msgmsg");
		final TextView textMsg = (TextView) findViewById(R.id.textView4);
		textMsg.setText(msgMsg);

		final TextView commMsg = (TextView) findViewById(R.id.textView5);
		commMsg.setText(commMsgStr);

		// About表示用
		infoButton = (Button) findViewById(R.id.Info_Button);
		infoButton.setOnClickListener(new AboutClickListener()); // Info_Button クリック時のリスナーを設定
	}

	/**
	 * NFCフォアグランドマッチでのインテント受け取り
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// With foreground dispatch enabled, tag intents arrive here while this screen is in front
		// and are only logged.
		Log.d(this.getString(R.string.log_tag), "[WifiActivity] Get NFC");
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Foreground dispatch must be turned off before the activity leaves the foreground;
		// onResume turns it back on.
		nfcAdapter.disableForegroundDispatch(this);
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		enableNfcForeground();
		// 現在のプロセス一覧
		final ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		final List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
		// Logs the pid and name of every running process whose name contains the same text used as
		// the log tag; this is for diagnostics only.
		for (final ActivityManager.RunningAppProcessInfo procInfo : procList) {
			final int index = procInfo.processName.indexOf("rakuraku");
			if (index != -1) {
				Log.d("rakuraku", "Process [" + procInfo.pid + "]" + procInfo.processName);
			}
		}

		final ActivityManager activitymanager;
		List<ActivityManager.RunningTaskInfo> list = null;

		activitymanager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Refreshes taskId on every resume, so showDialog waits for the task that was on top when
		// this screen last came forward.
		list = activitymanager.getRunningTasks(1);
		if (list != null) {
			for (final ActivityManager.RunningTaskInfo ti : list) {
				taskId = ti.id;
				Log.d("rakuraku", "(Resume)Get Pass taskID  = " + ti.id);
			}
		}

	}

	/**
	 * Aboutボタンのリスナー
	 */
	public class AboutClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			// The text is "Version" followed directly by the about_version string, with no
			// separator.
			final String msg = "Version" + AdminPasswdActivity.this.getString(R.string.about_version);
			AlertDialog.Builder builder = new AlertDialog.Builder(AdminPasswdActivity.this);
			builder.setTitle(AdminPasswdActivity.this.getString(R.string.app_name));
			builder.setMessage(msg);
			// aboutOkListener is a field initializer, so it is already set when the activity is
			// constructed, before any click can happen.
			builder.setPositiveButton("OK", aboutOkListener);
			builder.show();
		}
	}

	/**
	 * AboutダイアログOKボタン押下時のリスナ
	 */
	private final DialogInterface.OnClickListener aboutOkListener = new AdminPasswdDialogNoopListener(this);
}
