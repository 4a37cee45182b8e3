/*
 * Drives a router through setup over HTTP as step machines sharing one atermClient and the fields
 * atermStep, ipStep, pppoeStep and routerStep. Each run method sends the request for its flow's
 * current step; the matching handle method reads the reply, then advances the step and runs again,
 * opens an input screen or wait dialog, or shows a result dialog. The first onResume starts the
 * device and password checks, whose system-mode reading hands over to the PPPoE or local router
 * flow after installing that flow's response handler. Input screens resume flows via
 * onActivityResult, and most entry points reset everything once isCancelled sees
 * Main.hgwCancelFlag.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zenlabex.android.rakuraku.NFC.Main;
import com.zenlabex.android.rakuraku.NFC.R;
import com.zenlabex.android.rakuraku.NFC.util.NetworkUtils;
import com.zenlabex.android.rakuraku.NFC.util.NfcMessageHolder;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * All flow state lives in instance fields, so one instance owns one setup run; the static
 * activityActive and ssidChanging flags can be read by other classes without a reference to the
 * instance.
 */
public class HgwActivity extends Activity {
	/* アクティビティ起動中フラグ */
	public static boolean activityActive;
	/* SSID切り替え中フラグ */
	public static boolean ssidChanging;

	/* HTTP通信関連の変数 */
	AtermClient atermClient = null;
	/**
	 * Response handler object given to atermClient; resetState creates the first one, and
	 * startPppoeMode, startLocalRouterMode and startLanIpSet each replace it and pass the new one
	 * to atermClient.setHandler before sending their first request.
	 */
	private HttpResponseHandler atermCallback = null;

	/* ルータ処理関連の変数 */
	InitStep atermStep = InitStep.CHECK_ATERM;
	/**
	 * Current step of the LAN/WAN address flow; startLanIpSet rewinds it to LAN_IP_GET, and the IP
	 * screen result (request code 3) jumps it to LAN_IP_SET.
	 */
	IpStep ipStep = IpStep.LAN_IP_GET;
	/**
	 * Starts at CONNECT_STATUS_GET, but startPppoeMode and resetAll both set SYS_MODE_GET, so a
	 * PPPoE run entered through startPppoeMode first confirms the system mode.
	 */
	PppoeStep pppoeStep = PppoeStep.CONNECT_STATUS_GET;
	/**
	 * Current step of the local router flow; startLocalRouterMode and resetAll rewind it to
	 * CONNECT_STATUS_GET.
	 */
	RouterStep routerStep = RouterStep.CONNECT_STATUS_GET;
	// セッションエラーのリトライを1回のみとする
	private boolean sessionRetryLeft = true;
	/* 初回onResumeフラグ */
	private boolean firstResume;

	/* HTTPレスポンスステータス */
	private static final int HTTP_STATUS_200_OK = HttpURLConnection.HTTP_OK;
	/**
	 * A 401 still counts as a reachable device in CHECK_ATERM and as a usable reply in
	 * ADMIN_PASS_CHECK, while in init INIT_EXE it gives E_INIT_PAS_ERROR and in init SAVE_EXE it
	 * triggers the one session retry.
	 */
	private static final int HTTP_STATUS_401_UNAUTHORIZED = HttpURLConnection.HTTP_UNAUTHORIZED;

	/* A-term設定情報 */
	private String adminPassword = ""; // 設定画面で入力されたAtermのパスワード
	/**
	 * Sent as the first argument of setPassword in ADMIN_PASS_SET and IN_WEBPW; showPasswordInput
	 * empties it for INIT_EXE, and the IN_WEBPW result copies the typed password into it.
	 */
	private String webPassword = ""; // 設定変更前のWEB設定パスワード
	/**
	 * 99 means no usable mode; SYS_MODE_GET sets 1 for PPPoE or 2 for local router, an address
	 * conflict sets 3, and the PPPoE screen result (request code 2) resumes a flow only for 1 or
	 * 2.
	 */
	int systemMode = 99; // システムモード
	/**
	 * Sent as the connection name in every setPppoe call; because it starts non-empty, the router
	 * PPPOE_SET failure branch chooses between the error dialog and the input screen by pppoeId
	 * and pppoePassword alone.
	 */
	private String pppoeDescription = "RakuRakuNFC"; // PPPoE設定時の接続先名
	private String pppoeId = ""; // PPPoE接続ID
	private String pppoePassword = ""; // PPPoE接続パスワード
	/**
	 * lanIp and lanMask come from the IP screen result and are sent unchanged by the LAN_IP_SET
	 * request.
	 */
	String lanIp = ""; // 入力されたLANのIPアドレス
	private String lanMask = ""; // 入力されたLANのサブネットマスク

	/**
	 * Holds the router's LAN_IP value in address/mask form; startSetIp splits it at '/' and
	 * compares its mask part with the WAN one.
	 */
	private String lanIpAddress = ""; // LANのIPアドレスとマスクの文字列
	/**
	 * Holds the WAN_IP value read by the IP flow, expected in the same address/mask form as
	 * lanIpAddress.
	 */
	private String wanIpAddress = ""; // WANのIPアドレスとマスクの文字列
	/**
	 * Set in router WAN_IP_GET by splitting the value at '/', so element 0 is the address and
	 * element 1 the mask that CONNECT_STATUS_GET2 logs; a value without '/' gives a one-element
	 * array.
	 */
	String[] wanIpParts; // WANのIPアドレスとマスクを分割したもの

	/**
	 * Set when the local router connect status first reads UP; checkWaitTimeout measures its
	 * 30-second limit for the WAN address from this moment.
	 */
	private long lastCheckTime = 0; // WAN IP取得待ちの最初の時刻
	/*
	 * 接続確認のリトライ回数と接続インターバル
	 */
	private final int maxRetries = 12; // 接続確認のリトライ回数
	/**
	 * Delay before the one-time session retry in init SAVE_EXE; the status retries in shouldRetry
	 * use pollDelay instead, and with maxRetries of 12 they span about 12 × 5 s = 60 s.
	 */
	private final int retryDelay = 5000; // 接続確認のリトライ間隔（ms）
	/**
	 * Shared by the IP, router and PPPoE flows through shouldRetry; it returns to 0 on any 200
	 * reply and when the limit is reached, so each step gets a fresh budget after a success.
	 */
	private int retryCount = 0; // 接続確認のリトライ回数のカウンタ

	// サーバーからのレスポンスを確認するインターバルを設定（5秒
	private final int pollDelay = 5000; // 5 seconds

	/* 再起動チェック用 */
	Timer timer = null;
	/**
	 * SSID in use when CHECK_ATERM is sent; detectReboot treats a later different SSID, or no
	 * Wi-Fi connection, as the router having restarted.
	 */
	String ssid = ""; // 起動前のSSID
	/**
	 * Cleared by showRebootAlert before its check timer starts, so each wait begins without a
	 * stale detection.
	 */
	public boolean rebootDetected = false;// 再起動終了時にtrueになる
	/**
	 * Holds whichever countdown showCountdownDialog or showProgressDialog started;
	 * dismissCountdown cancels it and drops the reference.
	 */
	private CountDownTimer countdownTimer = null; // カウントダウン用タイマー
	/**
	 * Countdown length in seconds after a LAN address change that needs no reboot; it also seeds
	 * currentWaitTime.
	 */
	int defaultWaitTime = 120;
	/**
	 * Field initializers run in declaration order, so this takes defaultWaitTime's 120 seconds; it
	 * is the countdown used after a PPPoE save that needs no reboot.
	 */
	private int currentWaitTime = defaultWaitTime; // カウントダウン用待ち時間
	/**
	 * Stays null until enableSsidChange creates the list, so checkSsidChange and isSsidDisabled
	 * need enableSsidChange to have run first.
	 */
	private List<String> disabledSsids = null; // 無効化したSSIDのリスト
	/**
	 * Stores the type passed to showCountdownDialog or showProgressDialog; this class passes 30
	 * after settings take effect without a reboot, 10 while waiting for PADI, and 0 for the
	 * internet check.
	 */
	int waitTime = 0; // カウントダウン終了後の処理種別
	/**
	 * Copies currentWaitTime at construction, so the PADI detection countdown is also 120 seconds.
	 */
	private int padiWaitTime = currentWaitTime; // PADI検出待ち時間

	/**
	 * Total seconds of the running progress countdown, stored by showProgressDialog.
	 */
	int progressSeconds = 0; // カウントダウン用待ち時間
	/**
	 * connectResult is reset to null before each internet check thread starts; internetResult
	 * becomes "false" when that check is cancelled.
	 */
	String connectResult = null; // 最終チェック時インターネット接続結果
	String internetResult = null; // 最終チェック時インターネット接続結果

	int successCode = 0; // 接続確認成功を表すコード

	int failureCode = 1; // 接続確認失敗を表すコード
	/**
	 * Overwritten in onCreate and onResume with the id of the task at the top of the running-task
	 * list.
	 */
	int taskId = 0;

	// サブハンドラ
	final Handler handler = new Handler();
	// WAN IP取得再確認用Runnable
	Runnable retryRunnable = null;

	// 開始時刻
	long startTime = 0;
	// 経過カウント
	int elapsedCount = 0;
	// タイマーの設定時間（秒）
	int waitSeconds = 30; // デフォルトは30秒（制限時間）

	/**
	 * 初期化ステップ分類用定数
	 */
	public enum InitStep {
		/**
		 * The transitions live in handleAtermResponse: CHECK_ATERM, IF_VER_GET, SUPPORT_IF_GET,
		 * NAME_GET and ADMIN_PASS_CHECK run in that order; setting a password goes through
		 * ADMIN_PASS_SET to SAVE_EXE and then SYS_MODE_GET, whose result picks the next flow.
		 */
		CHECK_ATERM, // ルータ接続確認
		IF_VER_GET, // インターフェースバージョン取得
		SUPPORT_IF_GET, // 対応インターフェース取得
		NAME_GET, // 製品名称取得
		INIT_EXE, // 初期化実行
		ADMIN_PASS_CHECK, // 管理者パスワード確認
		ADMIN_PASS_SET, // 管理者パスワード設定
		RESTART_EXE, // 再起動実行
		SYS_MODE_GET, // システムモード取得
		SYS_MODE_SET, // システムモード設定
		SAVE_EXE, // 設定保存
		IN_WEBPW, // 管理者パスワード（出荷時）
	}

	/**
	 * PPPoE接続ステップ分類用定数
	 */
	public enum PppoeStep {
		/**
		 * handlePppoeResponse moves SYS_MODE_GET to CONNECT_STATUS_GET; PPPOE_SET starts from the
		 * PPPoE screen result and leads on to SAVE_EXE.
		 */
		SYS_MODE_GET, // システムモード取得
		CONNECT_STATUS_GET, // 接続ステータス取得
		PPPOE_SET, // PPPoE設定
		SAVE_EXE, // 設定保存
		RESTART_EXE // 再起動実行
	}

	/**
	 * ルータ接続ステップ分類用定数
	 */
	public enum RouterStep {
		/**
		 * handleRouterResponse walks CONNECT_STATUS_GET, WAN_IP_GET and CONNECT_STATUS_GET2 to the
		 * internet check; PADI_RESULT_GET and the PPPoE screen result lead to PPPOE_SET, then
		 * SYS_MODE_SET and SAVE_EXE.
		 */
		CONNECT_STATUS_GET, // 接続ステータス取得
		CONNECT_STATUS_GET2, // 接続ステータス取得2
		WAN_IP_GET, // WAN側IPアドレス取得
		PADI_EXE, // PADI実行
		PADI_RESULT_GET, // PADI結果取得
		PPPOE_SET, // PPPoE設定
		SAVE_EXE, // 設定保存
		SYS_MODE_SET, // システムモード設定
		RESTART_EXE // 再起動実行
	}

	/**
	 * IPアドレス取得、設定ステップ分類用定数
	 */
	public enum IpStep {
		/**
		 * handleIpResponse reads LAN_IP_GET then WAN_IP_GET, waits for the IP screen, and after
		 * LAN_IP_SET either counts down or saves when a reboot is needed.
		 */
		LAN_IP_GET, // LAN側IPアドレス取得
		WAN_IP_GET, // WAN側IPアドレス取得
		LAN_IP_SET, // LAN側IPアドレス設定
		SAVE_EXE, // 設定保存
		RESTART_EXE // 再起動実行
	}

	/**
	 * エラーダイアログ種別分類用定数
	 */
	public enum ErrorType {
		/**
		 * showErrorDialog gives each value its own message and button listener; E_ETC_ERROR alone
		 * falls to its default case.
		 */
		E_ATERM_NONE, // A-termではない旨のダイアログ
		E_ATERM_NONE_AFTE_BRW, // ブラウザ認証後A-termではない旨のダイアログ
		E_ATERM_INIT, // A-term初期化処理エラーのダイアログ
		E_WAN_CABLE, // WANケーブル接続エラーのダイアログ
		E_INP_ID_PASS, // ID、パスワード入力要求のダイアログ
		E_INP_ID_PASS_ERR, // ID、パスワード登録失敗のダイアログ
		E_TRY_AGEIN, // 少し時間をおいて・・・のダイアログ
		E_SET_FIN, // インタネット接続設定完了ダイアログ
		E_CHG_PPPOE, // インターネット再設定のダイアログ
		E_MODE_PPPOE_CHG, // PPPoEモード変更時のエラーダイアログ
		E_ATERM_RSTART, // A-termの再起動確認のダイアログ
		E_ROOTER_INIT, // ルータ初期化処理エラー
		E_SET_FIN_NAT, // インタネット接続設定完了ダイアログ(注意あり)
		E_IP_COMPETING, // IPアドレス競合エラーのダイアログ
		E_CHG_MODE_ERR, // モード変更エラーのダイアログ
		E_LAN_IP_ERROR, // LAN側IPアドレス変更エラーダイアログ
		E_ADMINPASS_HGW_NG, // A-termに設定したパスワードと入力したパスワードが違う場合
		E_SET_ERR_FIN, // エラー終了ダイアログ
		E_INIT_PAS_ERROR, // 連続でパスワード間違い時のエラーダイアログ
		E_ADMINPASS_HGW_SET, // 出荷時パスワード設定済みのダイアログ
		E_ETC_ERROR, // それ以外
	}

	/** NFCアダプター */
	private NfcAdapter nfcAdapter;
	/** NFCのparam */
	private PendingIntent pendingIntent;
	/** Dispath設定 */
	private IntentFilter[] intentFilters;

	/** アラートダイアログ */
	public AlertDialog alertDialog;

	/** 進捗ダイアログ */
	ProgressDialog progressDialog;

	/**
	 * インターネット接続設定処理中にカスタムの進捗ダイアログを表示するクラス
	 */
	public class WaitDialog extends Dialog {
		/**
		 * プログレスダイアログ
		 * 
		 * @param context コンテキスト
		 */
		public WaitDialog(Context context) {
			// Uses the custom progress theme and layout instead of a ProgressDialog; onResume
			// shows it once and showErrorDialog dismisses it.
			super(context, R.style.Theme_CustomProgressDialog);

			setContentView(R.layout.custom_progress_dialog);
		}
	}

	/** カスタムの進捗ダイアログ */
	private WaitDialog waitDialog;

	/**
	 * トップタスクチェック
	 */
	private void waitForeground() {

		// 動作確認用ログ----------------------------------------------------------------------
		Log.d(getString(R.string.log_tag), "[HgwActivity]wait_foreground");
		// ------------------------------------------------------------------------------------
		timer = new Timer(false);
		// Non-daemon Timer running TopTaskCheckTask at once and then every 100 ms; showErrorDialog
		// starts it after building alertDialog without calling show itself.
		timer.schedule(new TopTaskCheckTask(this), 0, 100);
	}

	/**
	 * WAN IP取得待ちの30秒経過チェック処理
	 */
	private void checkWaitTimeout() {
		long now = System.currentTimeMillis();
		// Whole seconds since lastCheckTime by integer division: 29 999 ms gives 29 and schedules
		// another WAN address check in 3 s, while 30 000 ms gives 30 and ends the wait with the
		// E_MODE_PPPOE_CHG dialog.
		if ((now - lastCheckTime) / 1000l >= 30) {
			dismissProgress();
			Log.d("rakuraku", "30sec Over");
			showErrorDialog(ErrorType.E_MODE_PPPOE_CHG);
		} else {
			scheduleHttpCheck(3000);
		}
	}

	/**
	 * カウントダウン方式の進捗ダイアログを表示する
	 * 
	 * @param countdownSeconds カウントダウンする秒数
	 * @param type 次に進む処理種別
	 */
	private void showCountdownDialog(int countdownSeconds, int type) {
		// Any earlier progress dialog is dismissed before the cancel check, so a cancelled run
		// leaves none on screen.
		if (null != progressDialog) // 既に進捗ダイアログが表示されていればnull以外
		{
			progressDialog.dismiss();
		}
		if (isCancelled()) {
			Log.d("rakuraku", "[HGW]showCountdonwAlert Cansel");
			return;
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.app_name));
		progressDialog.setMessage(getString(R.string.msg_wait_time, countdownSeconds));
		progressDialog.setIndeterminate(false); // 点滅状態
		progressDialog.setCancelable(true);
		progressDialog.setMax(100);
		// タッチアウトサイドとキャンセルキーキャンセルを抑制
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// The type is stored before the countdown starts, so it is already in place when the timer
		// finishes.
		waitTime = type;

		// Total in milliseconds with 1 s ticks: the 120-second waits in this class become 120 000
		// ms.
		countdownTimer = new CountdownAlertTimer(this, countdownSeconds * 1000, (long) 1000);

		countdownTimer.start();
	}

	/**
	 * タイマーの終了後、処理を起動する
	 * 
	 * @param type 呼び出し種別
	 */
	void scheduleNextStep(int type) {
		// Posting with a 1 ms delay runs HideCountdownRunnable on the main thread after the
		// current handler method returns; in PADI_RESULT_GET the PPPOE_SET request is therefore
		// sent before the posted runnable runs.
		Runnable r = new HideCountdownRunnable(this, type);
		handler.postDelayed(r, 1);
	}

	/**
	 * プログレスダイアログ
	 * 
	 * @param totalSeconds
	 * @param type
	 */
	private void showProgressDialog(int totalSeconds, int type) {

		// 動作確認用ログ----------------------------------------------------------------------
		Log.d(getString(R.string.log_tag), "showProgresDlg Start");
		// ------------------------------------------------------------------------------------
		if (null != progressDialog) // 既に進捗ダイアログが表示されていればnull以外
		{
			progressDialog.dismiss();
		}
		if (isCancelled()) {
			Log.d("rakuraku", "[HGW]showProgresDlg Cansel");
			return;
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.app_name));
		progressDialog.setMessage(getString(R.string.msg_wait_minutes));
		progressDialog.setIndeterminate(false); // 点滅状態
		progressDialog.setCancelable(true);
		progressDialog.setMax(100);
		// タッチアウトサイドとキャンセルキーキャンセルを抑制
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		waitTime = type;
		progressSeconds = totalSeconds;
		// totalSeconds is multiplied by 1000. checkInternetConnect passes 90, which
		// gives a 90 000 ms timer with 1 s ticks.
		countdownTimer = new ProgressTimer(this, totalSeconds * 1000, (long) 1000);
		countdownTimer.start();
	}

	/**
	 * A-termへのステートコマンドを起動する
	 * 
	 * @param type 要求ステータス
	 */
	void postAtermStep(int type) {
		// Defers a StatusDispatcher for the given type to the main thread's queue instead of
		// running it inside the current call.
		Runnable r = new StatusDispatcher(this, type);

		handler.postDelayed(r, 1);
	}

	/**
	 * 所定時間後にA-termへのステートコマンドを起動する
	 * 
	 * @param delay
	 */
	private void scheduleHttpCheck(int delay) {
		// Removing the previous retry first keeps at most one WanIpGetTask queued, even when
		// checkWaitTimeout runs repeatedly.
		if (retryRunnable != null) {
			handler.removeCallbacks(retryRunnable);
		}
		retryRunnable = new WanIpGetTask(this);
		handler.postDelayed(retryRunnable, delay);
	}

	/**
	 * A-termからHTTP応答を受信する
	 * 
	 * @param statusCode ステータスコード
	 */
	void handleAtermResponse(int statusCode) {
		// A-term接続確認中に戻るボタンが押下された場合、以下の処理は行わず終了する
		if (isCancelled()) {
			Log.d("rakuraku", "[HGW]InternetConnectResponse Cansel");
			return;
		}

		String recSessionId = "";
		String recValue = "";
		// A case that sets eRetVal shows that dialog; leaving it null sends the request for the
		// possibly changed atermStep at the end.
		ErrorType eRetVal = null;

		// atermStep still names the request this reply answers; cases that open a screen or wait
		// dialog return early so neither a dialog nor a new request follows.
		switch (atermStep) {
		case CHECK_ATERM: // 接続先がA-termかのチェック
			// A 401 still proves an HTTP device that wants authentication, so both codes advance.
			if ((statusCode == HTTP_STATUS_200_OK) || (statusCode == HTTP_STATUS_401_UNAUTHORIZED)) {
				atermStep = InitStep.IF_VER_GET; // ステップ名
			} else {
				eRetVal = ErrorType.E_ATERM_NONE;
			}
			break;

		case IF_VER_GET: // I/Fバージョンの取得
			if (statusCode == HTTP_STATUS_200_OK) {
				// VERSIONの取得
				recValue = atermClient.getResponseValue("VERSION");
				// An empty VERSION gives the not-supported dialog rather than the not-a-router
				// one, since the device did answer.
				if (!recValue.equals("")) {
					Log.d("rakuraku", "I/F ver = " + recValue);
					atermStep = InitStep.SUPPORT_IF_GET;
				} else {
					eRetVal = ErrorType.E_ATERM_NONE_AFTE_BRW;
				}
			} else {
				eRetVal = ErrorType.E_ATERM_NONE_AFTE_BRW;
			}
			break;

		case SUPPORT_IF_GET: // 対応インターフェースの取得
			if (statusCode == HTTP_STATUS_200_OK && atermClient.checkRequiredInterfaces()) {
				// 必要なインターフェースが実装されていれば次のステップへ移行
				atermStep = InitStep.NAME_GET;
			} else {
				eRetVal = ErrorType.E_ATERM_NONE_AFTE_BRW;
			}
			break;

		case NAME_GET: // 製品呼称の取得
			// A failed or empty product name is not fatal: the flow always continues to
			// ADMIN_PASS_CHECK, and only a non-empty name reaches NetworkUtils.setPreferredSsid.
			if (statusCode == HTTP_STATUS_200_OK) {
				// 製品名の取得
				recValue = atermClient.getResponseValue("PRODUCT_NAME");
				if (!recValue.equals("")) {
					NetworkUtils.setPreferredSsid(recValue);
				}
			}
			atermStep = InitStep.ADMIN_PASS_CHECK;
			break;

		case ADMIN_PASS_CHECK: // ADMIN_PASSの確認
			// skipCredentials is cleared before reading the reply and set again only for a device
			// that allows an empty password.
			atermClient.skipCredentials = false;
			if ((statusCode == HTTP_STATUS_200_OK) || (statusCode == HTTP_STATUS_401_UNAUTHORIZED)) {
				recValue = atermClient.getResponseValue("ERR_CODE");
				// パスワード未設定か確認する
				if (recValue.equals("NO_PASSWD")) {
					// checkInWebPassword must run before showPasswordInput, because it may switch
					// atermStep to IN_WEBPW and the prompt text is chosen from atermStep.
					if (!atermClient.hasDeviceType("ALLOW_NULL_PASSWD")) {
						// 出荷時パスワード有効化されているかチェック
						checkInWebPassword();
						// パスワード入力画面表示
						showPasswordInput();
						return;
					} else {
						Log.d("rakuraku", "ALLOW_NULL_PASSWD");
						// With empty passwords allowed, skipCredentials is set and the code falls
						// through to the same E_ROOTER_INIT dialog as a device that already has a
						// password.
						atermClient.skipCredentials = true;
					}
				}
				// Any ERR_CODE other than NO_PASSWD, an empty one included, ends here with the
				// two-button E_ROOTER_INIT dialog.
				eRetVal = ErrorType.E_ROOTER_INIT;
			} else {
				eRetVal = ErrorType.E_ATERM_INIT;
			}
			break;

		case ADMIN_PASS_SET: // 管理者パスワード変更
			if (statusCode == HTTP_STATUS_200_OK) {
				// OLD_PASSの取得
				String oldPass = atermClient.getResponseValue("OLD_PASS");
				// PASSの取得
				String pass = atermClient.getResponseValue("PASS");
				// Both OLD_PASS and PASS must be OK; a rejected old password gives
				// E_ADMINPASS_HGW_NG.
				if (oldPass.equals("OK") && pass.equals("OK")) {
					// クレデンシャルを変更する
					atermClient.setCredentials("admin", adminPassword);
					atermClient.skipCredentials = false;
					// 設定保存へ
					atermStep = InitStep.SAVE_EXE;
					atermClient.setSessionId("");
				} else {
					eRetVal = ErrorType.E_ADMINPASS_HGW_NG;
				}
			} else {
				// 入力画面を表示
				showPasswordInput();
				// A non-200 reply reopens the password screen while atermStep stays
				// ADMIN_PASS_SET, so the next input retries the same change.
				return;
			}
			break;

		case INIT_EXE: // 初期化実行
			// INIT_EXE is sent twice: the first 200 carries a SESSION_ID, which is stored while
			// atermStep stays INIT_EXE so the request repeats with it; a 200 without one hands
			// over to the reboot wait with a limit of 65.
			if (statusCode == HTTP_STATUS_200_OK) {
				// SESIION_IDの取得
				recSessionId = atermClient.getResponseValue("SESSION_ID");
				if (!recSessionId.equals("")) {
					atermClient.setSessionId(recSessionId);
				} else {
					// 状態確認ダイアログ表示
					showRebootAlert(65);
					return;
				}
			} else if (statusCode == HTTP_STATUS_401_UNAUTHORIZED) {
				// A 401 after the INIT_EXE prompt gives E_INIT_PAS_ERROR.
				eRetVal = ErrorType.E_INIT_PAS_ERROR;
			} else {
				eRetVal = ErrorType.E_ETC_ERROR;
			}
			break;

		case SAVE_EXE: // 設定保存実行
			// SAVE_EXE uses the same two-pass session pattern; once a reply carries no SESSION_ID
			// the flow moves to SYS_MODE_GET with the session cleared.
			if (statusCode == HTTP_STATUS_200_OK) {
				// SESIION_IDの取得
				recSessionId = atermClient.getResponseValue("SESSION_ID");
				if (!recSessionId.equals("")) {
					atermClient.setSessionId(recSessionId);
				} else {
					// 次回の設定保存はSESSION_IDを送らない
					atermStep = InitStep.SYS_MODE_GET;
					atermClient.setSessionId("");
				}
			} else if (statusCode == HTTP_STATUS_401_UNAUTHORIZED && sessionRetryLeft) {
				// セッションエラーの場合、１回のみ再度新しいセッションを取得する
				sessionRetryLeft = false;
				// sessionRetryLeft is set true only in onCreate, so a second 401 in the same
				// activity falls through to E_ETC_ERROR; this retry keeps atermStep at SAVE_EXE
				// and runs PollTimerTask after retryDelay (5000 ms).
				atermClient.setSessionId("");
				scheduleRetry(retryDelay);
				return;
			} else {
				eRetVal = ErrorType.E_ETC_ERROR;
			}
			break;

		case RESTART_EXE: // 再起動実行
			// Same two-pass pattern as INIT_EXE: a session id repeats the reboot request, and the
			// final reply hands over to the reboot wait with a limit of 60.
			if (statusCode == HTTP_STATUS_200_OK) {
				// SESIION_IDの取得
				recSessionId = atermClient.getResponseValue("SESSION_ID");
				if (!recSessionId.equals("")) {
					atermClient.setSessionId(recSessionId);
				} else {
					// 状態確認ダイアログ表示
					showRebootAlert(60);
					return;
				}
			} else {
				eRetVal = ErrorType.E_ETC_ERROR;
			}
			break;

		case SYS_MODE_GET: // システムモード取得実行
			if (statusCode == HTTP_STATUS_200_OK) {
				// システムモードの取得
				recValue = atermClient.getResponseValue("SYSTEM_MODE");
				int intval = 0;
				// An empty SYSTEM_MODE becomes 0 and lands in the default error branch;
				// non-numeric text makes Integer.parseInt throw NumberFormatException out of this
				// method.
				if (!recValue.equals(""))
					intval = Integer.parseInt(recValue);

				switch (intval) {
				// Modes 1 and 2 return directly because the called start method installs a new
				// handler and sends its own first request.
				case 1: // PPPoEモード
					Log.d("rakuraku", "SYSMODE = PPPoE");
					systemMode = 1;
					startPppoeMode();
					return;
				case 2: // ローカルルータモード
					Log.d("rakuraku", "SYSMODE = Local");
					systemMode = 2;
					startLocalRouterMode();
					return;
				default: // その他のモードはルータとして利用できない
					Log.d("rakuraku", "SYSMODE = Other");
					systemMode = 99;
					eRetVal = ErrorType.E_ETC_ERROR;
					break;
				}
			} else {
				eRetVal = ErrorType.E_ETC_ERROR;
			}
			break;

		case IN_WEBPW: // A-termから管理者パスワード（出荷時）変更
			// Both OKs give E_ADMINPASS_HGW_SET, whose dialog offers skip and change buttons; any
			// other answer gives E_INIT_PAS_ERROR.
			if (statusCode == HTTP_STATUS_200_OK) {
				// OLD_PASSの取得
				String oldPass = atermClient.getResponseValue("OLD_PASS");
				// PASSの取得
				String pass = atermClient.getResponseValue("PASS");
				if (oldPass.equals("OK") && pass.equals("OK")) {
					eRetVal = ErrorType.E_ADMINPASS_HGW_SET;
				} else {
					eRetVal = ErrorType.E_INIT_PAS_ERROR;
				}
			} else {
				// 入力画面を表示
				showPasswordInput();
				return;
			}
			break;
		default:
			return;
		}

		// A case that leaves eRetVal null and atermStep unchanged re-sends the same request; this
		// is how a just-stored SESSION_ID gets used.
		if (eRetVal != null) {
			showErrorDialog(eRetVal);
		} else {
			runAtermRequest();
		}
	}

	/**
	 * A-termからHTTP応答を受信する（IPアドレス取得、設定）
	 * 
	 * @param statusCode ステータスコード
	 */
	void handleIpResponse(int statusCode) {
		// A-term接続確認中に戻るボタンが押下された場合、以下の処理は行わず終了する
		if (isCancelled()) {
			Log.d("rakuraku", "[HGW]IpCompetingResponse Cansel");
			return;
		}
		// サーバーエラーの場合はリトライを行う
		if (shouldRetry(statusCode))
			return;

		// By here shouldRetry has either queued a repeat of a non-200 request and returned, or
		// reset retryCount and dismissed the wait dialog, so a non-200 code now reaches the error
		// branches.
		String recSessionId = "";
		String recValue = "";
		// wStep set means move to that step and send it; eRetVal set means show that dialog; both
		// null means the method ends without a request or dialog.
		IpStep wStep = null;
		ErrorType eRetVal = null;

		switch (ipStep) {
		case LAN_IP_GET:// IPアドレス取得
			if (statusCode == HTTP_STATUS_200_OK) {
				// LAN IPの取得
				recValue = atermClient.getResponseValue("LAN_IP");
				// An empty LAN_IP sets neither wStep nor eRetVal, so the method ends without a
				// request or dialog.
				if (!recValue.equals("")) {
					lanIpAddress = recValue;
					wStep = IpStep.WAN_IP_GET;
				}
			} else {
				eRetVal = ErrorType.E_ETC_ERROR;
			}
			break;
		case WAN_IP_GET:// WANのIPアドレス取得
			if (statusCode == HTTP_STATUS_200_OK) {
				// WAN IPの取得
				recValue = atermClient.getResponseValue("WAN_IP");
				if (!recValue.equals("")) {
					wanIpAddress = recValue;
					// startSetIp opens the IP screen and the flow resumes in onActivityResult with
					// request code 3, so no step is set here.
					startSetIp();
				}
			} else {
				eRetVal = ErrorType.E_ETC_ERROR;
			}
			break;
		case LAN_IP_SET: // LANのIPアドレス設定
			if (statusCode == HTTP_STATUS_200_OK) {
				// SESIION_IDの取得
				recSessionId = atermClient.getResponseValue("SESSION_ID");
				// LAN_IP_SET follows the two-pass session pattern: after storing a session id the
				// same request is re-sent directly.
				if (!recSessionId.equals("")) {
					atermClient.setSessionId(recSessionId);
					runIpRequest();
					return;
				} else {
					// LAN_IP_SET
					recValue = atermClient.getResponseValue("LAN_IP_SET");
					if (!recValue.equals("")) {
						if (recValue.equals("OK")) {
							// With no reboot needed, SSID tracking is reset only when
							// NetworkUtils.checkEnabled is set, then a 120-second countdown of
							// type 30 follows; a needed reboot clears the session and moves to
							// SAVE_EXE.
							if (!atermClient.isRebootNeeded()) {
								// 再起動の必要なし
								if (NetworkUtils.checkEnabled) {
									enableSsidChange();
								}
								Log.d(getString(R.string.log_tag), "SSID: " + getCurrentSsid());
								showCountdownDialog(defaultWaitTime, 30);
								return;
							} else {
								// SESIION_IDのクリア
								atermClient.setSessionId("");
								// Saveを実行
								wStep = IpStep.SAVE_EXE;
							}
						} else {
							// A LAN_IP_SET value other than OK, or none at all, gives
							// E_LAN_IP_ERROR.
							eRetVal = ErrorType.E_LAN_IP_ERROR;
						}
					} else {
						eRetVal = ErrorType.E_LAN_IP_ERROR;
					}
				}
			} else {
				Log.d(getString(R.string.log_tag), "LAN_IP_SET (" + statusCode + ")");
				eRetVal = ErrorType.E_ETC_ERROR;
			}
			break;

		case SAVE_EXE:// 設定保存
			if (statusCode == HTTP_STATUS_200_OK) {
				// SESIION_IDの取得
				recSessionId = atermClient.getResponseValue("SESSION_ID");
				if (!recSessionId.equals("")) {
					atermClient.setSessionId(recSessionId);
					runIpRequest();
					return;
				} else {
					// Saveの有無を確認
					recValue = atermClient.getResponseValue("SAVE");
					// A SAVE value other than OK, or none, returns without a dialog or request; OK
					// clears the session and asks to restart.
					if (!recValue.equals("")) {
						if (recValue.equals("OK")) {
							// SESIION_IDのクリア
							atermClient.setSessionId("");
							// 再起動による設定の反映
							eRetVal = ErrorType.E_ATERM_RSTART;
						} else {
							return;
						}
					} else {
						return;
					}
				}
			} else {
				eRetVal = ErrorType.E_ETC_ERROR;
			}
			break;

		case RESTART_EXE:// 再起動実行
			if (statusCode == HTTP_STATUS_200_OK) {
				// SESIION_IDの取得
				recSessionId = atermClient.getResponseValue("SESSION_ID");
				// Two-pass again; the final reply opens the reboot wait with a limit of 60.
				if (!recSessionId.equals("")) {
					atermClient.setSessionId(recSessionId);
					runIpRequest();
					return;
				} else {
					// 状態確認ダイアログ表示
					showRebootAlert(60);
					return;
				}
			} else {
				eRetVal = ErrorType.E_ETC_ERROR;
			}
			break;

		default:
			return;
		}

		if (wStep != null) {
			// 次のステップへ移行
			ipStep = wStep;
			runIpRequest();
		} else if (eRetVal != null) {
			showErrorDialog(eRetVal);
		}
	}

	/**
	 * A-term応答待ち時に待ちメッセージを表示する
	 * 
	 * @param message 待ちメッセージ
	 */
	void showWaitMessage(String message) {
		// Replaces any open progress dialog; unlike the countdown dialogs it starts no timer, so
		// it stays until another call dismisses or replaces it.
		if (null != progressDialog) // 既に進捗ダイアログが表示されていればnull以外
		{
			progressDialog.dismiss();
		}
		// A-term接続確認中に戻るボタンが押下された場合、以下の処理は行わず終了する
		if (isCancelled()) {
			Log.d("rakuraku", "[HGW]IpCompetingResponse Cansel");
			return;
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.app_name));
		if (message == "") {
			progressDialog.setMessage(getString(R.string.msg_wait_minutes));
		} else {
			progressDialog.setMessage(message);
		}
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * A-termからHTTP応答を受信する（ローカルルータモード）
	 * 
	 * @param statusCode ステータスコード
	 */
	final void handleRouterResponse(int statusCode) {

		// A-term接続確認中に戻るボタンが押下された場合、以下の処理は行わず終了する
		if (isCancelled()) {
			Log.d("rakuraku", "[HGW]LocalRouterResponse Cansel");
			return;
		}
		// サーバーエラーの場合、リトライを行う
		if (shouldRetry(statusCode))
			return;

		// Before any case runs, shouldRetry has either queued a repeat of a non-200 request, up to
		// 12 times 5 s apart, or passed the code on.
		String recSessionId = "";
		String recValue = "";
		ErrorType eRetVal = null;
		String recPPPoeDescription = "";
		String recAuthenticationUser = "";
		String recAuthenticationPass = "";
		RouterStep wStep = null;

		switch (routerStep) {
		case CONNECT_STATUS_GET: // 接続ステータス取得実行
			if (statusCode == HTTP_STATUS_200_OK) {
				// PPP0接続ステータス確認
				recValue = atermClient.getResponseValue("CONNECT_STATUS");
				Log.d("rakuraku", "LocalRouter Connect Status [" + recValue + "]");
				// An empty CONNECT_STATUS ends the method with no request or dialog.
				if (recValue.equals("")) {
					return;
				}

				// NGの場合、時間をおいての再試行を促す
				// UP_CONFLICTの場合、IP競合エラーダイアログの表示
				// UPの場合、次ステップ(WAN_IP_GET)へ
				// それ以外の場合、WANケーブル接続エラーダイアログの表示
				if (recValue.equals("NG")) {
					eRetVal = ErrorType.E_TRY_AGEIN;
				} else if (recValue.equals("UP_CONFLICT")) {
					// systemMode 3 records the address conflict.
					systemMode = 3;
					eRetVal = ErrorType.E_IP_COMPETING;
				} else if (recValue.equals("UP")) {
					// 30秒経過チェック用にスタート時間を確認しておく
					lastCheckTime = System.currentTimeMillis();
					routerStep = RouterStep.WAN_IP_GET;
					// The WAN address request goes out before the wait message appears;
					// showWaitMessage replaces any open progress dialog.
					runLocalRouterRequest();
					showWaitMessage(getString(R.string.msg_wait_minutes));
					return;
				} else {
					eRetVal = ErrorType.E_WAN_CABLE;
				}
			} else {
				eRetVal = ErrorType.E_ETC_ERROR;
			}
			break;
		case WAN_IP_GET: // IPアドレス取得実行
			// IPの有無を確認
			if ((statusCode == HTTP_STATUS_200_OK)) {
				recValue = atermClient.getResponseValue("WAN_IP");
				if (!recValue.equals("") && !recValue.equals("NG")) {
					dismissProgress();
					wanIpParts = recValue.split("/");
					wStep = RouterStep.CONNECT_STATUS_GET2;
				} else
					// IPを取得出来なかった場合、経過時間を確認して次の接続チェックへ
					checkWaitTimeout();
			} else {
				// A non-200 reaches here only after shouldRetry's retries are used up;
				// checkWaitTimeout then either polls again in 3 s or gives up.
				checkWaitTimeout();
			}
			break;
		case CONNECT_STATUS_GET2: // 接続ステータス取得実行
			if (statusCode == HTTP_STATUS_200_OK) {
				// PPP0接続ステータス確認
				recValue = atermClient.getResponseValue("CONNECT_STATUS");
				Log.d("rakuraku", "LocalRouter Connect Status2 [" + recValue + "]");
				// On a conflict the step rewinds to CONNECT_STATUS_GET so a later run starts from
				// the first status check.
				if (recValue.equals("UP_CONFLICT")) {
					routerStep = RouterStep.CONNECT_STATUS_GET;
					systemMode = 3;
					eRetVal = ErrorType.E_IP_COMPETING;
				} else if (recValue.equals("UP")) {
					// IPアドレス分類ログ出力
					if (isPrivateIp(wanIpParts[0])) // プライベートアドレスチェック
						Log.d("rakuraku", "PrivateIP " + wanIpParts[0] + "/" + wanIpParts[1]);
					else
						Log.d("rakuraku", "GlobalIP " + wanIpParts[0] + "/" + wanIpParts[1]);

					// The private/global split above only chooses the log line; both continue to
					// the internet check.
					checkInternetConnect();
					return;
				} else {
					eRetVal = ErrorType.E_TRY_AGEIN;
				}
			} else {
				eRetVal = ErrorType.E_ETC_ERROR;
			}
			break;

		case PADI_EXE: // PADI実行
			// A SESSION_ID reply repeats the request, a PADI of OK starts the 120-second PADI
			// countdown of type 10, and any other outcome, non-200 included, reaches E_ETC_ERROR
			// below.
			if (statusCode == HTTP_STATUS_200_OK) {
				// SESIION_IDの取得
				recSessionId = atermClient.getResponseValue("SESSION_ID");
				if (!recSessionId.equals("")) {
					// SESSION_ID保持
					atermClient.setSessionId(recSessionId);
					runLocalRouterRequest();
					return;
				}
				recValue = atermClient.getResponseValue("PADI");
				if (recValue.equals("OK")) {
					// PADI検出待ちのカウントダウンダイアログの表示
					showCountdownDialog(padiWaitTime, 10);
					return;
				}
			}
			eRetVal = ErrorType.E_ETC_ERROR;
			break;

		case PADI_RESULT_GET: // PADI検出結果確認実行
			if (statusCode == HTTP_STATUS_200_OK) {
				recValue = atermClient.getResponseValue("PADI_RESULT");
				Log.d(getString(R.string.log_tag), "LocalRouterResponse (PADI_RESULT_GET [" + recValue + "])");
				// RECEIVED and NO_RECEIVED take the same path: post scheduleNextStep(0), then move
				// to PPPOE_SET; any other value or status returns and leaves the step unchanged.
				if (recValue.equals("RECEIVED")) {
					// PPPoE接続設定が必要
					scheduleNextStep(0);
					wStep = RouterStep.PPPOE_SET;
				} else if (recValue.equals("NO_RECEIVED")) {
					scheduleNextStep(0);
					wStep = RouterStep.PPPOE_SET;
				} else {
					return;
				}
			} else {
				return;
			}
			break;

		case PPPOE_SET: // PPPoE接続先設定
			if (statusCode == HTTP_STATUS_200_OK) {
				// SESIION_IDの取得
				recSessionId = atermClient.getResponseValue("SESSION_ID");
				// This branch alone also checks for null before reading the session id.
				if (recSessionId != null && !recSessionId.equals("")) {
					atermClient.setSessionId(recSessionId);
					runLocalRouterRequest();
					return;
				} else {
					// DESCRIPTION
					recPPPoeDescription = atermClient.getResponseValue("DESCRIPTION");
					// AUTHENTICATION_USER
					recAuthenticationUser = atermClient.getResponseValue("AUTHENTICATION_USER");
					// AUTHENTICATION_PASS
					recAuthenticationPass = atermClient.getResponseValue("AUTHENTICATION_PASS");
					// Success needs DESCRIPTION, AUTHENTICATION_USER and AUTHENTICATION_PASS all
					// equal to OK; the non-empty checks are implied by that.
					if (!recPPPoeDescription.equals("") && !recAuthenticationUser.equals("")
							&& !recAuthenticationPass.equals("") && recPPPoeDescription.equals("OK")
							&& recAuthenticationUser.equals("OK") && recAuthenticationPass.equals("OK")) {
						// SESIION_IDのクリア
						atermClient.setSessionId("");
						wStep = RouterStep.SYS_MODE_SET;
					} else {
						// 設定値が揃っていれば設定失敗のエラーダイアログ、揃っていなければ入力画面を表示
						if ((!pppoeDescription.equals("")) && (!pppoeId.equals("")) && (!pppoePassword.equals(""))) {
							// On the first pass pppoeId and pppoePassword are empty, so
							// PPPoEActivity opens and its result re-enters PPPOE_SET; once both
							// are filled a rejection shows E_INP_ID_PASS_ERR instead.
							eRetVal = ErrorType.E_INP_ID_PASS_ERR;
						} else {
							startPppoeInput();
							return;
						}
					}
				}
			} else {
				eRetVal = ErrorType.E_ETC_ERROR;
			}
			break;

		case SYS_MODE_SET: // システムモードPPPoEへ設定
			// SYS_MODE_SET switches the device to PPPOE with the same two-pass session pattern,
			// then moves on to save.
			if (statusCode == HTTP_STATUS_200_OK) {
				// SESIION_IDの取得
				recSessionId = atermClient.getResponseValue("SESSION_ID");
				if (!recSessionId.equals("")) {
					atermClient.setSessionId(recSessionId);
					runLocalRouterRequest();
					return;
				} else {
					// SYS_MODE_SET
					recValue = atermClient.getResponseValue("SYS_MODE_SET");
					if (!recValue.equals("") && recValue.equals("OK")) {
						// SESIION_IDのクリア
						atermClient.setSessionId("");
						wStep = RouterStep.SAVE_EXE;
					} else {
						eRetVal = ErrorType.E_ETC_ERROR;
					}
				}
			} else {
				eRetVal = ErrorType.E_ETC_ERROR;
			}
			break;

		case SAVE_EXE: // 設定保存実行
			// SAVE OK gives the restart dialog; any other SAVE value returns without action.
			if (statusCode == HTTP_STATUS_200_OK) {
				recSessionId = atermClient.getResponseValue("SESSION_ID");
				if (!recSessionId.equals("")) {
					atermClient.setSessionId(recSessionId);
					runLocalRouterRequest();
					return;
				} else {
					// Saveの有無を確認
					recValue = atermClient.getResponseValue("SAVE");
					if (!recValue.equals("")) {
						if (recValue.equals("OK")) {
							// SESIION_IDのクリア
							atermClient.setSessionId("");
							// 再起動による設定の反映
							eRetVal = ErrorType.E_ATERM_RSTART;
						} else {
							return;
						}
					} else {
						return;
					}
				}
			}
			else {
				eRetVal = ErrorType.E_ETC_ERROR;
			}
			break;

		case RESTART_EXE:
			// The restart request uses the two-pass pattern; the final reply opens the reboot wait
			// with a limit of 60.
			if (statusCode == HTTP_STATUS_200_OK) {
				recSessionId = atermClient.getResponseValue("SESSION_ID");
				if (!recSessionId.equals("")) {
					atermClient.setSessionId(recSessionId);
					runLocalRouterRequest();
					return;
				} else {
					showRebootAlert(60);
					return;
				}
			} else {
				eRetVal = ErrorType.E_ETC_ERROR;
			}
			break;

		default:
			return;
		}

		if (wStep != null) {
			// 次のステップへ
			routerStep = wStep;
			runLocalRouterRequest();
		} else if (eRetVal != null) {
			showErrorDialog(eRetVal);
		}
	}

	/**
	 * ATERMからHTTP応答を受信する（PPPoEモード）
	 * 
	 * @param statusCode ステータスコード
	 */
	final void handlePppoeResponse(int statusCode) {
		// A-term接続確認中に戻るボタンが押下された場合、以下の処理は行わず終了する
		if (isCancelled()) {
			Log.d("rakuraku", "[HGW]PPPoEModeResponse Cansel");
			return;
		}
		if (shouldRetry(statusCode))
			return;

		String recSessionId = "";
		String recValue = "";
		ErrorType eRetVal = null;
		String recPPPoeDescription = "";
		String recAuthenticationUser = "";
		String recAuthenticationPass = "";
		int intval = 0;
		PppoeStep wStep = null;

		switch (pppoeStep) {
		case SYS_MODE_GET: // システムモード取得実行
			if (statusCode == HTTP_STATUS_200_OK) {
				// システムモードの取得
				recValue = atermClient.getResponseValue("SYSTEM_MODE");
				// Only mode 1 continues to CONNECT_STATUS_GET; any other mode, an empty value read
				// as 0 included, sets systemMode to 99 and shows E_ATERM_INIT.
				intval = 0;
				if (!recValue.equals(""))
					intval = Integer.parseInt(recValue);

				if (intval == 1) {
					Log.d("rakuraku", "SYSMODE = PPPoE");
					wStep = PppoeStep.CONNECT_STATUS_GET;
				} else {
					Log.d("rakuraku", "SYSMODE = Not PPPoE");
					systemMode = 99;
					eRetVal = ErrorType.E_ATERM_INIT;
				}
			} else {
				eRetVal = ErrorType.E_ATERM_INIT;
			}
			break;

		case CONNECT_STATUS_GET: // 接続ステータス取得実行
			if (statusCode == HTTP_STATUS_200_OK) {
				// PPP0接続ステータス確認
				recValue = atermClient.getResponseValue("CONNECT_STATUS");
				Log.d("rakuraku", "PPPoE Connect Status [" + recValue + "]");
				// An empty status ends the method with no dialog or request.
				if (recValue.equals(""))
					return;

				// UPの場合、接続テストへ
				// DOWN又はLINK_DOWNの場合、エラーダイアログの表示
				// NO_ACCOUNTの場合、エラーダイアログの表示
				// AUTH_ERRの場合、エラーダイアログの表示（認証エラー）
				if (recValue.equals("DOWN") || recValue.equals("LINK_DOWN")) {
					eRetVal = ErrorType.E_WAN_CABLE;
				} else if (recValue.equals("NO_ACCOUNT")) {
					// NO_ACCOUNT asks for an ID and password, while AUTH_ERR also clears the
					// session id before showing the retry dialog.
					eRetVal = ErrorType.E_INP_ID_PASS;
				} else if (recValue.equals("AUTH_ERR")) {
					// SESIION_IDのクリア
					atermClient.setSessionId("");
					// エラーメッセージダイアログを表示
					eRetVal = ErrorType.E_INP_ID_PASS_ERR;
				} else if (recValue.equals("UP")) {
					// インターネット接続確認
					checkInternetConnect();
					return;
				} else {
					eRetVal = ErrorType.E_TRY_AGEIN;
				}
			} else {
				// A non-200 reaches this branch only after shouldRetry's 12 retries.
				eRetVal = ErrorType.E_ATERM_INIT;
			}
			break;

		case PPPOE_SET: // PPPoE接続先設定
			if (statusCode == HTTP_STATUS_200_OK) {
				// SESIION_IDの取得
				recSessionId = atermClient.getResponseValue("SESSION_ID");
				// PPPOE_SET is two-pass; the final reply must report OK for all three fields,
				// otherwise the ID and password are treated as wrong.
				if (!recSessionId.equals("")) {
					atermClient.setSessionId(recSessionId);
					runPppoeRequest();
					return;
				} else {
					// DESCRIPTION
					recPPPoeDescription = atermClient.getResponseValue("DESCRIPTION");
					// AUTHENTICATION_USER
					recAuthenticationUser = atermClient.getResponseValue("AUTHENTICATION_USER");
					// AUTHENTICATION_PASS
					recAuthenticationPass = atermClient.getResponseValue("AUTHENTICATION_PASS");
					if (!recPPPoeDescription.equals("") && !recAuthenticationUser.equals("")
							&& !recAuthenticationPass.equals("") && recPPPoeDescription.equals("OK")
							&& recAuthenticationUser.equals("OK") && recAuthenticationPass.equals("OK")) {
						// SESIION_IDのクリア
						atermClient.setSessionId("");
						// Saveを行う
						wStep = PppoeStep.SAVE_EXE;

					} else {
						// ID、パスワードが間違っている為、再入力
						// エラーメッセージダイアログを表示
						eRetVal = ErrorType.E_INP_ID_PASS_ERR;
					}
				}
			} else {
				eRetVal = ErrorType.E_ETC_ERROR;
			}
			break;

		case SAVE_EXE:// 設定保存
			if (statusCode == HTTP_STATUS_200_OK) {
				recSessionId = atermClient.getResponseValue("SESSION_ID");
				if (!recSessionId.equals("")) {
					atermClient.setSessionId(recSessionId);
					runPppoeRequest();
					return;
				} else {
					// Saveの有無を確認
					recValue = atermClient.getResponseValue("SAVE");
					if (!recValue.equals("")) {
						if (recValue.equals("OK")) {
							// SESIION_IDのクリア
							atermClient.setSessionId("");
							// 再起動が必要な場合
							if (atermClient.isRebootNeeded()) {
								eRetVal = ErrorType.E_ATERM_RSTART;
							} else {
								showCountdownDialog(currentWaitTime, 30);
								return;
							}
						} else {
							return;
						}
					} else {
						return;
					}
				}
			} else {
				eRetVal = ErrorType.E_ETC_ERROR;
			}
			break;

		case RESTART_EXE:
			if (statusCode == HTTP_STATUS_200_OK) {
				recSessionId = atermClient.getResponseValue("SESSION_ID");
				if (!recSessionId.equals("")) {
					atermClient.setSessionId(recSessionId);
					runPppoeRequest();
					return;
				} else {
					showRebootAlert(60);
					return;
				}
			} else {
				eRetVal = ErrorType.E_ETC_ERROR;
			}
			break;

		default:
			return;
		}

		if (wStep != null) {
			pppoeStep = wStep;
			runPppoeRequest();
		} else if (eRetVal != null) {
			showErrorDialog(eRetVal);
		}
	}

	/**
	 * エラーになった場合指定回数を上限に自動リトライさせる
	 * 
	 * @param statusCode 成功時以外はリトライ
	 * @return リトライしたか否か
	 */
	private boolean shouldRetry(int statusCode) {
		// A 200 also closes any progress dialog, including the wait message shown while retrying.
		if (statusCode == HTTP_STATUS_200_OK) {
			// 成功した場合はカウンタをリセット
			retryCount = 0;
			dismissProgress();
			return false;
		}

		// Example: the first non-200 shows the wait message and queues retry 1; failures 2 to 12
		// queue more, each 5 s later; the 13th failure resets the count and returns false so the
		// caller shows its error.
		if (retryCount < maxRetries) {
			// 待ちメッセージが未表示なら表示する
			if (progressDialog == null) {
				// The null check shows the wait message only once across consecutive retries.
				showWaitMessage(getString(R.string.msg_wait_minutes));
			}
			// pollDelay後にリトライする
			retryCount++;
			scheduleRetry(pollDelay);
			return true;
		}

		// リトライ上限を超えたのでエラー処理
		retryCount = 0;
		dismissProgress();
		return false;
	}

	/**
	 * 指定時間後にHTTPリクエストを再試行する
	 * 
	 * @param delayMillis ディレイ時間（ミリ秒）
	 */
	private void scheduleRetry(int delayMillis) {
		// 動作確認用ログ----------------------------------------------------------------------
		Log.d(getString(R.string.log_tag), "[HgwActivity] retryHttpRequest");
		// ------------------------------------------------------------------------------------
		timer = new Timer(false);

		// One-shot PollTimerTask after delayMillis on a new non-daemon Timer; the timer field now
		// refers to this Timer, replacing any earlier one.
		timer.schedule(new PollTimerTask(this), delayMillis);
	}

	/**
	 * パスワード入力画面を表示する
	 * 
	 * @return
	 */
	final boolean showPasswordInput() {
		// Returns true on every path, cancellation included.
		if (isCancelled()) {
			Log.d("rakuraku", "[HGW]IpCompetingResponse Cansel");
			return true;
		}

		String topMsg;
		String msgMsg = "";
		String commMsg = "";
		Intent intent = new Intent(this, AdminPasswdActivity.class);
		// 現在のステップに応じて表示する文言を切り替える
		if (atermStep == InitStep.INIT_EXE) {
			// INIT_EXE uses the authentication texts and empties webPassword; IN_WEBPW sets only
			// the title, leaving the other two extras empty; every other step uses the input
			// texts.
			webPassword = "";
			topMsg = getString(R.string.pwd_view_pass_auth);
			msgMsg = getString(R.string.pwd_view_msg_auth);
		} else if (atermStep == InitStep.IN_WEBPW) {
			// 出荷時パスワード変更
			topMsg = getString(R.string.pwd_view_pass_shipment);
		} else {
			topMsg = getString(R.string.pwd_view_pass_input);
			msgMsg = getString(R.string.pwd_msg);
			commMsg = getString(R.string.pwd_comment);
		}

		intent.putExtra("topmsg", topMsg);
		intent.putExtra("msgmsg", msgMsg);
		intent.putExtra("commmsg", commMsg);
		// Request code 1 routes the result to the password branch of onActivityResult.
		startActivityForResult(intent, 1);
		return true;
	}

	/**
	 * Starts a fresh run: the client is built around the new response handler before
	 * runAtermRequest sends CHECK_ATERM, which needs atermClient.
	 */
	private void resetState() {
		systemMode = 99;
		atermStep = InitStep.CHECK_ATERM;

		// コールバック設定
		atermCallback = new AtermResponseHandler(this);
		atermClient = new AtermClient(atermCallback);
		// ルータのチェック処理を開始
		runAtermRequest();
	}

	/**
	 * A-term再起動時に待ちメッセージを表示する
	 * 
	 * @param cnt 再起動時間の最大値
	 */
	private void showRebootAlert(int cnt) {
		// ダイアログの表示
		Log.d(getString(R.string.log_tag), "showRebootAlert");
		if (null != progressDialog) // 既に進捗ダイアログが表示されていればnull以外
		{
			progressDialog.dismiss();
		}
		// A-term接続確認中に戻るボタンが押下された場合、以下の処理は行わず終了する
		if (isCancelled()) {
			Log.d("rakuraku", "[HGW]IpCompetingResponse Cansel");
			return;
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.app_name));
		// INIT_EXE shows the initialization message; every other atermStep, including the
		// SYS_MODE_SET set by router RESTART_EXE, shows the restart message.
		if (atermStep == InitStep.INIT_EXE) {
			progressDialog.setMessage(getString(R.string.msg_init));
		} else {
			progressDialog.setMessage(getString(R.string.msg_restart));
		}
		progressDialog.setIndeterminate(false); // 点滅状態
		progressDialog.setCancelable(true);
		progressDialog.setMax(100);
		// タッチアウトサイドとキャンセルキーキャンセルを抑制
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// 現在時刻を開始時刻として取得
		startTime = System.currentTimeMillis();
		// elapsedCount and rebootDetected are reset along with startTime so RebootCheckTask
		// measures this wait only.
		elapsedCount = 0;
		rebootDetected = false;

		timer = new Timer(false);
		// RebootCheckTask runs after 10 ms and then every 10 ms with cnt as its limit; this class
		// passes 65 after initialization and 60 after a restart.
		timer.schedule(new RebootCheckTask(this, cnt), 10, 10);
	}

	/**
	 * ローカルルータ系接続PPP0接続概略チェック
	 */
	final void startLocalRouterMode() {

		// The handler is swapped before the first request of this flow is sent.
		routerStep = RouterStep.CONNECT_STATUS_GET;
		atermCallback = new RouterResponseHandler(this);
		atermClient.setHandler(atermCallback);
		runLocalRouterRequest();

	}

	/**
	 * PPPoE接続ID/パスワード入力画面の表示
	 * 
	 * @return
	 */
	final boolean startPppoeInput() {
		if (isCancelled()) {
			Log.d("rakuraku", "[HGW]IpCompetingResponse Cansel");
			return true;
		}
		// Request code 2; the result carries pppoeId and pppoePassword back to onActivityResult.
		Intent intent = new Intent(this, PPPoEActivity.class);
		startActivityForResult(intent, 2);

		return true;
	}

	/**
	 * PPPoE接続処理スタート
	 */
	final void startPppoeMode() {
		pppoeStep = PppoeStep.SYS_MODE_GET;
		atermCallback = new PppoeResponseHandler(this);
		atermClient.setHandler(atermCallback);
		runPppoeRequest();
	}

	/**
	 * LANとWANのIPを比較して候補のIPを決め、IP設定画面を呼び出す
	 */
	private boolean startSetIp() {
		if (isCancelled()) {
			Log.d("rakuraku", "[HGW]IpCompetingResponse Cansel");
			return true;
		}
		// IPの差分チェック
		String[] lan = lanIpAddress.split("/");
		String[] wan = wanIpAddress.split("/");
		String candidate = "";
		if (Integer.valueOf(wan[1]) < Integer.valueOf(lan[1]))
			candidate = "172.16.0.1/24";
		else if (atermClient.hasSupportedRequest("PADI_EXE"))
			candidate = "192.168.11.1/24";
		else
			candidate = "192.168.1.1/24";

		// IP設定画面へ遷移
		Intent intent = new Intent(this, SetIpActivity.class);
		// The screen gets both current addresses plus the candidate, and its result returns with
		// request code 3.
		intent.putExtra("ipaddress", lanIpAddress);
		intent.putExtra("wanip", wanIpAddress);
		intent.putExtra("candidate", candidate);
		startActivityForResult(intent, 3);

		return true;
	}

	/**
	 * LAN/WANのIPアドレス取得を開始する
	 */
	final void startLanIpSet() {
		ipStep = IpStep.LAN_IP_GET;
		atermCallback = new IpResponseHandler(this);
		atermClient.setHandler(atermCallback);
		runIpRequest();
	}

	/**
	 * A-term接続確認・初期化処理コマンドの制御
	 */
	final void runAtermRequest() {
		// Exceptions from the request call are logged and not rethrown, leaving atermStep
		// unchanged.
		try {

			if (isCancelled()) {
				Log.d("rakuraku", "[HGW]InternetConnectProcess Cansel");
				return;
			}

			// 状態毎に分岐
			switch (atermStep) {
				case CHECK_ATERM: // 接続先がA-termかのチェック
					// The SSID captured here is the baseline detectReboot compares against.
					ssid = getCurrentSsid();
					Log.d("rakuraku", "SSID: " + ssid);
					atermClient.checkAtermDevice();
					break;

				case IF_VER_GET: // I/Fバージョンの取得
					atermClient.getIfVersion();
					break;

				case SUPPORT_IF_GET: // 対応インターフェースの取得
					atermClient.loadSupportedInterfaces();
					break;

				case NAME_GET: // 製品呼称の取得
					atermClient.getProductName();
					break;

				case ADMIN_PASS_CHECK: // ADMIN_PASSの確認
					atermClient.checkAdminPassword();
					break;

				case ADMIN_PASS_SET: // 管理者パスワード変更
					// ADMIN_PASS_SET and IN_WEBPW send the same setPassword(webPassword,
					// adminPassword) call; they differ only in how handleAtermResponse reads the
					// answer.
					atermClient.setPassword(webPassword, adminPassword);
					break;

				case INIT_EXE: // 初期化実行
					atermClient.initialize();
					break;

				case SAVE_EXE: // 設定反映
					atermClient.save();
					break;

				case RESTART_EXE: // 再起動実行
					atermClient.reboot();
					break;

				case SYS_MODE_GET: // システムモード取得
					atermClient.getSysMode();
					break;

				case IN_WEBPW: // 管理者パスワード変更（出荷時）
					atermClient.setPassword(webPassword, adminPassword);
					break;

				default:
					break;
			}
		} catch (Exception ex) {
			Log.e("rakuraku", "例外出力", ex);
		}
	}

	/**
	 * IPアドレスコマンド（LAN側のIPアドレス確認，WAN側のIPアドレス確認，LAN側のIPアドレス設定，設定保存，再起動）の制御
	 */
	final void runIpRequest() {
		try {
			// A-term接続確認中に戻るボタンが押下された場合、以下の処理は行わず終了する
			if (isCancelled()) {
				Log.d("rakuraku", "[HGW]IpCompetingProcess Cansel");
				return;
			}

			// 状態毎に分岐
			switch (ipStep) {
				case LAN_IP_GET: // IPアドレス取得 LAN側のIPアドレス確認
					atermClient.getLanIp();
					break;

				case WAN_IP_GET: // IPアドレス取得
					// The WAN address is read for interface PPP0, as in the router flow.
					atermClient.getWanIp("PPP0");
					break;

				case LAN_IP_SET: // IPアドレス設定
					atermClient.setLanIp(lanIp, lanMask);
					break;

				case SAVE_EXE: // 設定保存
					atermClient.save();
					break;

				case RESTART_EXE: // 再起動
					atermClient.reboot();
					break;
			}
		} catch (Exception ex) {
			Log.e("rakuraku", "例外出力", ex);
		}
	}

	/**
	 * ローカルルータモード処理コマンド（接続ステータス取得→WAN IP取得→PPPoE設定→システムモード設定→設定保存→再起動）の制御
	 */
	final void runLocalRouterRequest() {
		// A-term接続確認中に戻るボタンが押下された場合、以下の処理は行わず終了する
		if (isCancelled()) {
			Log.d("rakuraku", "[HGW]LocalRouterModeProcess Cansel");
			return;
		}

		// 状態毎に分岐
		switch (routerStep) {
			// Both status steps send the same request; handleRouterResponse tells the replies
			// apart by routerStep.
			case CONNECT_STATUS_GET: // 接続ステータス取得PPP0接続概略チェック
			case CONNECT_STATUS_GET2: // 接続ステータス再取得
				atermClient.getConnectStatus("PPP0");
				break;
			case WAN_IP_GET: // IPアドレス取得
				atermClient.getWanIp("PPP0");
				break;
			case PPPOE_SET: // PPPoE接続先設定
				atermClient.setPppoe("PPP0", pppoeDescription, pppoeId, pppoePassword);
				break;
			case PADI_EXE: // PPPoE PADI実行
				atermClient.startPadi();
				break;
			case PADI_RESULT_GET: // PADI検出結果確認
				atermClient.getPadiResult();
				break;
			case SYS_MODE_SET: // システムモード設定
				atermClient.setSysMode("PPPOE");
				break;
			case SAVE_EXE: // 設定保存
				atermClient.save();
				break;
			case RESTART_EXE: // 再起動
				// Setting atermStep here makes showRebootAlert show the restart message instead of
				// the initialization one.
				atermStep = InitStep.SYS_MODE_SET;
				atermClient.reboot();
				break;
		}
	}

	/**
	 * PPPoEモード処理コマンド（システムモード取得→接続ステータス取得→PPPoE設定→設定保存→再起動）の制御
	 */
	final void runPppoeRequest() {
		try {
			if (isCancelled()) {
				Log.d("rakuraku", "[HGW]PPPoEModeProcess Cansel");
				return;
			}

			switch (pppoeStep) {
				case SYS_MODE_GET: // システムモード取得
					atermClient.getSysMode();
					break;

				case CONNECT_STATUS_GET: // 接続ステータス取得
					atermClient.getConnectStatus("PPP0");
					break;

				case PPPOE_SET: // PPPoE接続先設定
					atermClient.setPppoe("PPP0", pppoeDescription, pppoeId, pppoePassword);
					break;

				case SAVE_EXE: // 設定反映
					atermClient.save();
					break;

				case RESTART_EXE: // 再起動
					atermClient.reboot();
					break;
			}
		} catch (Exception ex) {
			Log.e("rakuraku", "例外出力", ex);
		}
	}

	/**
	 * 外部リクエストによるキャンセル判定
	 * 
	 * @return V:キャンセル要求有り F:キャンセル要求無し
	 */
	final boolean isCancelled() {

		// キャンセル判定、キャンセルなら処理全てリセット
		boolean retValue = Main.hgwCancelFlag;
		// Each call while Main.hgwCancelFlag is set repeats resetAll, so callers only need to
		// return.
		if (retValue) {
			resetAll();
		}
		return retValue;
	}

	/**
	 * NFCディスパッチを有効化する
	 */
	private void enableNfcDispatch() {
		// NfcAdapterのForeground NFC Dispatchを有効にする。
		nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
	}

	/**
	 * プロセス終了時のリセット処理
	 */
	private void resetAll() {
		// Rewinds every flow to its first step, cancels the Timer currently held in timer and the
		// countdown with its dialog, and clears activityActive; runnables already posted to
		// handler are removed only in onDestroy.
		systemMode = 99;
		atermStep = InitStep.CHECK_ATERM;
		pppoeStep = PppoeStep.SYS_MODE_GET;
		routerStep = RouterStep.CONNECT_STATUS_GET;
		ipStep = IpStep.LAN_IP_GET;

		if (timer != null) {
			Log.d(getString(R.string.log_tag), "[Timeout]Timer cancel");
			timer.cancel();
			timer = null;
		}
		dismissCountdown();
		activityActive = false;
	}

	/**
	 * プログレスダイアログおよびタイマーの破棄
	 */
	final void dismissCountdown() {
		if (null != countdownTimer) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * プログレスダイアログの破棄
	 */
	private void dismissProgress() {
		// Unlike dismissCountdown this leaves a running countdown timer alone.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 現在出荷時パスワードがそのままの状態か確認し状態を保持する
	 */
	final void checkInWebPassword() {
		// atermStep stays unchanged when the device does not report IN_WEBPW.
		if ((atermClient.hasDeviceType("IN_WEBPW"))) {
			atermStep = InitStep.IN_WEBPW;
		}
	}

	/**
	 * Reads the lowest byte first, and & 0xFF drops the sign bits that >> carries. Example:
	 * 0x0100A8C0 gives 192.168.0.1.
	 */
	public String intToIp(int ip) {
		return (ip >> 0 & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
	}

	public void startBackgroundCheck() {
		// Each call starts another thread running InternetCheckRunnable off the main thread.
		Thread backgroundThread = new Thread(new InternetCheckRunnable(this));
		backgroundThread.start();
	}

	/**
	 * A-termからのHTTP応答が失敗した場合に応じてエラーダイアログを表示する
	 * 
	 * @param errorType エラーダイアログ種別
	 */
	public void showErrorDialog(ErrorType errorType) {
		// The first-run WaitDialog is closed even when the run has been cancelled.
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
		DialogInterface.OnClickListener listener = null;
		DialogInterface.OnClickListener listener2 = null;

		if (isCancelled()) {
			Log.d("rakuraku", "[HGW]IpCompetingResponse Cansel");
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		String message = "";

		// ダイアログを生成
		switch (errorType) {
			case E_ATERM_NONE: // A-termではない
				Log.d(getString(R.string.log_tag), "E_ATERM_NONE");
				message = getString(R.string.msg_not_aterm);
				listener = new ExitListener(this);
				builder.setPositiveButton(getString(R.string.button_ok), listener);
				break;
			case E_ATERM_NONE_AFTE_BRW: // ブラウザ認証後インターフェースバージョンが取得できない、サポートしていない機種
				Log.d(getString(R.string.log_tag), "E_ATERM_NONE_AFTE_BRW");
				message = getString(R.string.msg_not_support);
				listener = new CommitAndFinishListener(this);
				builder.setPositiveButton(getString(R.string.button_ok), listener);
				break;

			case E_ATERM_INIT: // A-term初期化エラー
				Log.d(getString(R.string.log_tag), "E_ATERM_INIT");
				message = getString(R.string.msg_aterm_init);
				listener = new CloseListener(this);
				builder.setPositiveButton(getString(R.string.button_ok), listener);
				break;

			case E_WAN_CABLE: // WANケーブル接続エラー
				Log.d(getString(R.string.log_tag), "E_WAN_CABLE");
				message = getString(R.string.msg_wan_cable_insert);
				listener = new RetryActionListener(this);
				builder.setPositiveButton(getString(R.string.button_ok), listener);
				break;

			case E_INP_ID_PASS: // ID、パスワード入力要求
				Log.d(getString(R.string.log_tag), "E_INP_ID_PASS");
				message = getString(R.string.msg_input_net_id_pass);
				listener = new HgwRetryListener(this);
				builder.setPositiveButton(getString(R.string.button_ok), listener);
				break;

			case E_INP_ID_PASS_ERR: // ID、パスワード登録動作失敗
				Log.d(getString(R.string.log_tag), "E_INP_ID_PASS_ERR");
				message = getString(R.string.msg_id_pass_retry);
				listener = new HgwIdPassRetryListener(this);
				builder.setPositiveButton(getString(R.string.button_ok), listener);
				break;

			case E_TRY_AGEIN: // 少し時間を経ってから・・・
				Log.d(getString(R.string.log_tag), "E_TRY_AGEIN");
				message = getString(R.string.msg_try_again_later);
				listener = new HgwFinishListener(this);
				builder.setPositiveButton(getString(R.string.button_ok), listener);
				break;

			case E_SET_FIN: // インタネット接続設定完了ダイアログ
				Log.d(getString(R.string.log_tag), "E_SET_FIN");
				message = getString(R.string.msg_net_set_fin);
				listener = new HgwSetFinishListener(this);
				builder.setPositiveButton(getString(R.string.button_ok), listener);
				break;

			case E_CHG_PPPOE: // インターネット再設定
				Log.d(getString(R.string.log_tag), "E_CHG_PPPOE");
				message = getString(R.string.msg_internet_resetting);
				listener = new HgwPppoeResetListener(this);
				builder.setPositiveButton(getString(R.string.button_ok), listener);
				break;

			case E_MODE_PPPOE_CHG: // A-termモードPPPOE変更失敗
				Log.d(getString(R.string.log_tag), "E_MODE_PPPOE_CHG");
				message = getString(R.string.msg_pppoe_mode_chg);
				listener = new HgwModeSelectListener(this);
				builder.setPositiveButton(getString(R.string.button_ok), listener);
				break;

			case E_CHG_MODE_ERR: // A-termモード変更失敗
				Log.d(getString(R.string.log_tag), "E_CHG_MODE_ERR");
				message = getString(R.string.msg_mode_chg_error);
				listener = new HgwModeErrorFinishListener(this);
				builder.setPositiveButton(getString(R.string.button_ok), listener);
				break;

			case E_ATERM_RSTART: // ルータ再起動ダイアログ
				Log.d(getString(R.string.log_tag), "E_ATERM_RSTART");
				message = getString(R.string.msg_aterm_restart);
				listener = new HgwRestartListener(this);
				builder.setPositiveButton(getString(R.string.button_ok), listener);
				break;

			case E_ROOTER_INIT: // ルータ初期化エラー
				Log.d(getString(R.string.log_tag), "E_ROOTER_INIT");
				message = getString(R.string.msg_rooter_init);
				// E_ROOTER_INIT and E_ADMINPASS_HGW_SET are the only types with a second, negative
				// button.
				listener = new HgwInitListener(this);
				builder.setPositiveButton(getString(R.string.button_ok), listener);
				listener2 = new HgwInitCancelListener(this);
				builder.setNegativeButton(getString(R.string.button_cancel), listener2);
				break;

			case E_SET_FIN_NAT: // インタネット接続設定完了ダイアログ(注意あり)
				Log.d(getString(R.string.log_tag), "E_SET_FIN_NAT");
				message = getString(R.string.msg_internet_setting_finish_caution);
				listener = new HgwNatFinishListener(this);
				builder.setPositiveButton(getString(R.string.button_ok), listener);
				break;

			case E_SET_ERR_FIN: // エラー終了ダイアログ
				Log.d(getString(R.string.log_tag), "E_SET_ERR_FIN");
				message = getString(R.string.msg_error_finish_msg);
				listener = new HgwErrorFinishListener(this);
				builder.setPositiveButton(getString(R.string.button_ok), listener);
				break;

			case E_IP_COMPETING: // IPアドレス競合エラーのダイアログ
				Log.d(getString(R.string.log_tag), "E_IP_COMPETING");
				message = getString(R.string.msg_ip_competing);
				listener = new HgwActionListener(this);
				builder.setPositiveButton(getString(R.string.button_ok), listener);
				break;

			case E_LAN_IP_ERROR: // LAN IPアドレス設定エラー
				Log.d(getString(R.string.log_tag), "E_LAN_IP_ERROR");
				message = getString(R.string.msg_lan_ip_error);
				listener = new HgwLanIpListener(this);
				builder.setPositiveButton(getString(R.string.button_ok), listener);
				break;

			case E_ADMINPASS_HGW_NG: // A-termに設定したパスワードと入力したパスワードが違う場合
				Log.d(getString(R.string.log_tag), "E_ADMINPASS_HGW_NG");
				message = getString(R.string.pwd_pass_error);
				listener = new HgwAdminPassRetryListener(this);
				builder.setPositiveButton(getString(R.string.button_ok), listener);
				break;

			case E_INIT_PAS_ERROR: // 連続でパスワード間違い時のエラーダイアログ
				Log.d(getString(R.string.log_tag), "E_INIT_PAS_ERROR");
				message = getString(R.string.pwd_init_pas_error);
				listener = new HgwInitPassRetryListener(this);
				builder.setPositiveButton(getString(R.string.button_ok), listener);
				break;

			case E_ADMINPASS_HGW_SET: // 出荷時パスワード設定済みのダイアログ
				Log.d(getString(R.string.log_tag), "E_ADMINPASS_HGW_SET");
				message = getString(R.string.msg_adminpass_hgw_set);
				// Here the positive button is labelled skip and the negative one change.
				listener = new HgwSysModeListener(this);
				builder.setPositiveButton(getString(R.string.button_skip), listener);
				listener2 = new HgwAdminPassListener(this);
				builder.setNegativeButton(getString(R.string.button_change), listener2);
				break;

			// Every other value has its own case, so only E_ETC_ERROR reaches this default.
			default: // エラーダイアログ
				Log.d(getString(R.string.log_tag), "E_ETC_ERROR");
				message = getString(R.string.msg_etc_error);
				listener = new FinishActivityListener(this);
				builder.setPositiveButton(getString(R.string.button_ok), listener);
				break;
		}
		builder.setMessage(message);

		// Neither back nor an outside touch can dismiss the dialog, so a button must be pressed.
		builder.setCancelable(false);

		// The dialog is only created here; waitForeground then starts the 100 ms TopTaskCheckTask
		// poll.
		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false); // 範囲外をクリックしてもダイアログを消さない

		// 動作確認用ログ----------------------------------------------------------------------
		Log.d("rakuraku", "wait Start(hgw)");
		// ------------------------------------------------------------------------------------
		waitForeground();
	}

	/**
	 * 接続中のSSIDが指定のSSIDかチェックする
	 * 
	 * @param ssid チェック対象のSSID
	 *            SSIDが異なる場合は現在のSSIDを無効化リストに加え、指定のSSIDへの接続を試みる
	 *            SSIDが一致した場合は無効化したSSIDを再度有効化する
	 *
	 */
	public boolean checkSsidChange(String ssid) {
		String currentSsid = getCurrentSsid();
		// A null current SSID returns false without touching the list or flags.
		if (currentSsid == null) {
			Log.d(getString(R.string.log_tag), "SSID null");
			return false;
		}

		// SSIDが変更された場合
		if (!ssid.equals(currentSsid)) {
			// ssidChanging makes the disable-and-connect step happen once, and isSsidDisabled
			// keeps the list free of duplicates; later mismatching calls only return false until
			// enableSsidChange clears the flag.
			if (!ssidChanging) {
				Log.d(getString(R.string.log_tag), "NowSSID " + currentSsid + " ChangeSSID " + ssid);
				// 現在の接続を無効化
				if (!isSsidDisabled(currentSsid)) {
					Log.d(getString(R.string.log_tag), "disable SSID (" + currentSsid + ")");
					disabledSsids.add(currentSsid);
				}
				ssidChanging = true;
				// 新しいSSIDに接続を試みる
				connectToSsid(ssid);
			}
			return false;
		} else {
			// 元のSSIDに戻った場合、全ての無効化したSSIDを有効化
			for (int i = 0; i < disabledSsids.size(); i++) {
				// A match re-enables every SSID disabled so far, empties the list and returns
				// true; ssidChanging stays set.
				Log.d(getString(R.string.log_tag), "enable SSID (" + disabledSsids.get(i) + ")");
				enableSsid(disabledSsids.get(i));
			}
			disabledSsids.clear();
			return true;
		}
	}

	public void checkInternetConnect() {
		// 進捗ダイアログの表示
		showProgressDialog(90, 0);

		// showProgressDialog checks cancellation itself, so on cancel no dialog is created and
		// this check then marks internetResult "false".
		if (isCancelled()) {
			Log.d("rakuraku", "[HGW]checkInternetConnect_retry Cansel");
			internetResult = "false";
			return;
		}
		// connectResult is cleared before the InternetCheckRetryRunnable thread starts; the check
		// runs off the main thread.
		connectResult = null;

		Thread checkThread = new Thread(new InternetCheckRetryRunnable(this));
		checkThread.start();
	}

	/**
	 * 指定されたSSIDへ接続する
	 * 
	 * @param ssid 接続するSSID
	 * @return 成功した場合はtrue
	 */
	public boolean connectToSsid(String ssid) {
		return NetworkUtils.connectToSsid(getApplicationContext(), ssid);
	}

	/**
	 * ネットワーク状態を確認する
	 * 
	 * @return 確認結果
	 */
	public boolean waitForInternet() {
		return NetworkUtils.waitForInternet(getApplicationContext());
	}

	/**
	 * 指定されたSSIDが無効化されているかチェック
	 * 
	 * @param ssid チェック対象のSSID
	 * @return 無効化されている場合はtrue
	 */
	public boolean isSsidDisabled(String ssid) {
		// nullチェック
		if (ssid == null)
			return true;

		// Linear scan with equals; a null SSID counts as disabled, and checkSsidChange returns
		// before adding a null one.
		for (int i = 0; i < disabledSsids.size(); i++) {
			if (disabledSsids.get(i).equals(ssid))
				return true;
		}
		return false;
	}

	/**
	 * 接続状態をチェック
	 * 
	 * @return 接続されている場合はtrue
	 */
	public boolean hasInternet() {
		return NetworkUtils.checkInternet(getApplicationContext());
	}

	/**
	 * プライベートIPアドレスかチェックする処理
	 * 
	 * @param ip IPアドレス
	 * @return プライベートIPの場合true それ以外はfalse
	 */
	public boolean isPrivateIp(String ip) {
		String[] octets = ip.split("\\.");
		boolean ret = false;

		if ((octets[0].equals("192")) && (octets[1].equals("168")))
			ret = true;
		else if (octets[0].equals("10"))
			ret = true;
		else if (octets[0].equals("172")) {
			int num = Integer.valueOf(octets[1]);
			if ((num >= 16) && (num <= 31))
				ret = true;
		}
		return ret;
	}

	/**
	 * 無線ルータの再起動を検知する
	 */
	public boolean detectReboot() {
		// Returns false only while Wi-Fi is connected and the SSID still equals the one captured
		// at CHECK_ATERM; a disconnect, a null SSID or another SSID all count as a reboot.
		if (isWifiConnected()) {
			// 接続中で起動前とSSIDが同じなら再起動していない
			if (ssid.equals(getCurrentSsid()))
				return false;
		}
		Log.d(getString(R.string.log_tag), "Detect Reboot");
		return true;
	}

	/**
	 * 指定されたSSIDを有効化
	 * 
	 * @param ssid 有効化するSSID
	 * @return 成功した場合はtrue
	 */
	public boolean enableSsid(String ssid) {
		return NetworkUtils.enableConfiguredNetwork(getApplicationContext(), ssid);
	}

	/**
	 * Wi-Fiの接続状態を取得
	 */
	public boolean isWifiConnected() {
		return NetworkUtils.isSupplicantConnected(getApplicationContext());
	}

	/**
	 * 現在のWi-Fi接続の値を取得
	 */
	public int getWifiIpAddress() {
		return NetworkUtils.getIpAddress(getApplicationContext());
	}

	/**
	 * 現在接続中のWiFiネットワークのSSIDを取得
	 * 
	 * @return WiFiネットワークのSSID
	 */
	public String getCurrentSsid() {
		return NetworkUtils.getCurrentSsid(getApplicationContext());
	}

	/**
	 * SSIDを再度接続できるように準備
	 */
	public void enableSsidChange() {
		Log.d(getString(R.string.log_tag), "SSID Change enable");
		// A new list replaces any earlier one, forgetting SSIDs disabled before, and clearing
		// ssidChanging lets the next mismatch disable and reconnect again.
		disabledSsids = new ArrayList<String>();
		ssidChanging = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 入力されたパスワードをセット
		switch (requestCode) {
			// HGWパスワード画面
			case 1:
				if (resultCode == RESULT_OK) {// パスワード入力時
					adminPassword = intent.getExtras().getString("newPasswd");
					// Branches by atermStep: INIT_EXE drops the session and resends initialization
					// with the typed admin credential; IN_WEBPW copies the typed value into
					// webPassword, so setPassword then gets it as both old and new; any other step
					// becomes ADMIN_PASS_SET. Each branch ends in runAtermRequest.
					if (intent != null) {
						// 入力されたパスワードをクレデンシャルにセット
						if (atermStep == InitStep.INIT_EXE) {
							// 認証画面ID/PW入力の場合
							atermClient.setSessionId("");
							atermClient.setCredentials("admin", adminPassword);
							atermStep = InitStep.INIT_EXE;
						} else if (atermStep == InitStep.IN_WEBPW) {
							// パスワード変更前のWEBパスワードを保持
							webPassword = adminPassword;
						} else {
							// 設定前確認画面
							atermStep = InitStep.ADMIN_PASS_SET;
						}
						// 処理を開始
						runAtermRequest();
					}
				} else if (resultCode == RESULT_CANCELED) {
					// Cancelling any of the three screens finishes this activity.
					finish();
				}
				break;

			// PPPOEパスワード画面
			case 2:
				if (resultCode == RESULT_OK) {// パスワード入力時
					if (intent != null) {
						// 入力されたID,パスワードをセット
						pppoeId = intent.getExtras().getString("pppoeId");
						pppoePassword = intent.getExtras().getString("pppoePasswd");
						Log.d("rakuraku", "PPPoE ID[" + pppoeId + "]");
						// システムモードに応じて処理を分岐する
						switch (systemMode) {
							// Only systemMode 1 or 2 resumes a flow; other values keep the typed
							// ID and password but send nothing.
							case 1:
								// セッションIDをリセット
								atermClient.setSessionId("");
								pppoeStep = PppoeStep.PPPOE_SET;
								runPppoeRequest();
								break;
							case 2:
								atermClient.setSessionId("");
								routerStep = RouterStep.PPPOE_SET;
								runLocalRouterRequest();
								break;
						}
					}
				} else if (resultCode == RESULT_CANCELED) {
					finish();
				}
				break;

			// LAN側IP設定画面
			case 3:
				if (resultCode == RESULT_OK) {
					if (intent != null) {
						// セッションIDをリセット
						atermClient.setSessionId("");
						// 入力された値を保持
						lanIp = intent.getExtras().getString("ipAddress");
						lanMask = intent.getExtras().getString("ipMask");
						// Jumping to LAN_IP_SET sends the chosen address and mask with a fresh
						// session.
						ipStep = IpStep.LAN_IP_SET;
						// 次ステップ(LAN側のIPアドレス変更)へ
						runIpRequest();
					}
				} else if (resultCode == RESULT_CANCELED) {
					finish();
				}
				break;
			default:// 不正
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("rakuraku", "[HGW]onCreate");
		super.onCreate(savedInstanceState);
		// The result is OK from the start, so any later finish reports OK unless changed.
		setResult(RESULT_OK);

		// Stays true until resetAll runs.
		activityActive = true;

		// 処理中は画面を点灯したままにする
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// システムサービスを用いて、インスタンスを生成します。
		NfcManager nfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
		nfcAdapter = nfcManager.getDefaultAdapter();

		// 自アプリのtaskIdを取得する
		NfcMessageHolder.updateTopTaskId((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));

		// NFCが読み取られた時に呼び出すActivity情報を指定します。
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, HgwActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		// 格納
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// With getRunningTasks(1) the list holds at most the top task, whose id goes into taskId.
		List<ActivityManager.RunningTaskInfo> runningTask = am.getRunningTasks(1);
		if (runningTask != null) {
			for (RunningTaskInfo task : runningTask) {
				taskId = task.id;
				Log.d("rakuraku", "(Create)Get HGW taskID " + " = " + task.id);
			}
		}

		// ContentViewの表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setContentView comes after requestWindowFeature because Android rejects feature requests
		// once content is set.
		setContentView(R.layout.hgw);

		// 初回起動フラグを立てる
		firstResume = true; // 初回起動
		// The one-time session retry of init SAVE_EXE is granted once per activity instance.
		sessionRetryLeft = true;
	}

	@Override
	protected void onDestroy() {
		Log.d("rakuraku", "[HGW]onDestroy");
		// Stops the timer, the countdown and the pending steps, which would otherwise run on for
		// the closed screen.
		resetAll();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with RESULT_OK without setting Main.hgwCancelFlag; onDestroy then stops
		// timers and posted steps.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(getString(R.string.log_tag), "[HGW] onKeyDown KEYCODE_BACK");
			this.setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// With foreground dispatch and FLAG_ACTIVITY_SINGLE_TOP, tags scanned while this screen is
		// in front arrive here and are only logged.
		Log.d(getString(R.string.log_tag), "[WifiActivity] Get NFC");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("rakuraku", "[HGW]onPause");
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Foreground dispatch must be released in onPause; onResume enables it again.
		nfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		enableNfcDispatch();

		// Only the first resume starts a run; resumes after the password, PPPoE or IP screens just
		// restore the screen flag and NFC dispatch and leave the flows where onActivityResult put
		// them.
		if (firstResume) {
			firstResume = false;
			// カスタムの進捗ダイアログを表示する
			waitDialog = new WaitDialog(this);
			waitDialog.show();

			// A-term動作の初期化
			resetState();

		}

		// 動作確認用ログ----------------------------------------------------------------------
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// The process and task loops only log, and taskId is refreshed from the top task as in
		// onCreate.
		for (RunningAppProcessInfo pInfo : am.getRunningAppProcesses()) {
			if (pInfo.processName.indexOf("rakuraku") != -1) {
				Log.d("rakuraku", "Process [" + pInfo.pid + "]" + pInfo.processName);
			}
		}

		// LogCatへのログ出力
		List<ActivityManager.RunningTaskInfo> runningTask = am.getRunningTasks(1);
		if (runningTask != null) {
			for (RunningTaskInfo task : runningTask) {
				taskId = task.id;
				Log.d("rakuraku", "(Resume)Get HGW taskID " + " = " + task.id);
			}
		}
		// ------------------------------------------------------------------------------------
	}
}
