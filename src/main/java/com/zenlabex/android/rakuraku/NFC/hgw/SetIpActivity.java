/*
 * Screen where the user edits a LAN IP address and prefix length, pre-filled from the "ipaddress"
 * extra in A.B.C.D/M form, with the "candidate" extra shown as text. Pressing OK validates both
 * fields and, if they are valid, returns them as "ipAddress" and "ipMask" extras with RESULT_OK.
 * Otherwise it shows an error dialog once waitForSetIpTask sees this screen's task on top.
 * onCreate and onResume record that task id. NFC foreground dispatch stays on while the activity
 * is resumed, so tags reach onNewIntent, which just logs them.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlabex.android.rakuraku.NFC.R;
import com.zenlabex.android.rakuraku.NFC.util.NfcMessageHolder;

import java.util.List;

public class SetIpActivity extends Activity implements OnClickListener {

    /**
     * Error kinds passed to showInputError; an IP address error is the only one.
     */
    public enum InputError {
        E_INPUT_IPADDR
    }

    /** NFCアダプタ */
    private NfcAdapter nfcAdapter;

    /** NFC Intent */
    private PendingIntent pendingIntent;

    /** NFCインテントフィルター */
    private IntentFilter[] intentFilters;


    private Button infoButton;
    /**
     * Id of the task on top when onCreate or onResume last ran; waitForSetIpTask waits for it to
     * be on top again.
     */
    private int taskId = 0;


    /**
     * Positive-button listener for the version dialog opened by InfoButtonListener.
     */
    private final DialogInterface.OnClickListener okListener = new SetIpAboutOkListener(this);

    private void enableNfcForeground() //NFC onResume側から
    {
        // intentFilters is not assigned in this class, so filters and tech lists are both null,
        // which makes dispatch deliver every discovered tag to this activity; onPause disables it
        // again.
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);

    }

    /**
     * Polls the top task every 100 ms and returns only when its id equals taskId, blocking the
     * calling thread until then; interruptions are ignored and polling continues.
     */
    private void waitForSetIpTask() {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        while (true) {
            // getRunningTasks(1) returns at most one entry, the task currently on top.
            List<RunningTaskInfo> task = am.getRunningTasks(1);

            if (task != null) {
                for (final RunningTaskInfo top_task : task) {
                    if (top_task.id == taskId) {
                        //top_taskがこの画面のタスクになっていたら抜ける
                        Log.d("rakuraku", "top_task.id = " + top_task.id + " qr_task.id = " + taskId);
                        return;
                    }
                }
            }
            try
            {
                Thread.sleep( 100 );
            }
            catch( InterruptedException ie )
            {
                //エラー処理は無し
            }
        }

    }

    /**
     * Builds a dialog whose message depends on type; only E_INPUT_IPADDR adds an OK button,
     * handled by SetIpDialogNoopListener.
     */
    public void showInputError(InputError type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message;

        builder.setTitle(getString(R.string.app_name));
        switch (type) {
            case E_INPUT_IPADDR:
                Log.d(getString(R.string.log_tag), "E_INPUT_IPADDR");
                message = getString(R.string.msg_ip_set_err);
                builder.setNegativeButton(getString(R.string.button_ok), new SetIpDialogNoopListener(this));
                break;
            default:
                Log.d(getString(R.string.log_tag), "E_ETC_ERROR");
                message = getString(R.string.wifi_error_etc);
                break;
        }
        // The dialog is created and shown only after waitForSetIpTask returns.
        waitForSetIpTask();
        Log.d("rakuraku", "wait End(SetIP)");
        builder.setMessage(message);
        // Neither the back key nor an outside touch closes the dialog, so its button is the way
        // out.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the OK button is handled here.
        switch (v.getId()) {
            case R.id.button_ok:
                EditText etIpAddress = (EditText) this.findViewById(R.id.editIpAddr);
                EditText etLanMask = (EditText) this.findViewById(R.id.editIpMask);

                String ipAddress = etIpAddress.getText().toString().trim();
                String ipMask = etLanMask.getText().toString().trim();

                boolean error = false;
                int mask;
                // Both fields must be non-empty; otherwise the input counts as an error.
                if (ipAddress.length() != 0 && ipMask.length() != 0) {
                    String[] array = ipAddress.split("\\.");
                    if (array.length != 4 || ipAddress.equals("0.0.0.0")) {
                        error = true;
                    } else {
                        // error is overwritten for each part, so the loop breaks at the first
                        // failure to keep it true.
                        for (int i = 0; i < 4; i++) {
                            try {
                                int elem = Integer.parseInt(array[i]);
                                if (i == 0) {
                                    error = elem < 1 || elem > 223;
                                } else {
                                    error = elem < 0 || elem > 255;
                                }
                            } catch (Exception e) {
                                error = true;
                            }
                            if (error) {
                                break;
                            }
                        }
                    }

                    try {
                        mask = Integer.parseInt(ipMask);
                        if (mask < 1 || mask > 30) {
                            error = true;
                        }
                    } catch (Exception e) {
                        error = true;
                    }
                } else {
                    error = true;
                }

                // On success, the caller gets both trimmed strings as typed; the mask is returned
                // as a string, not a number.
                if (!error) {
                    Intent intent = new Intent();
                    intent.putExtra("ipAddress", ipAddress);
                    intent.putExtra("ipMask", ipMask);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;

                }
                // Invalid input keeps the screen open and shows the error dialog instead.
                showInputError(InputError.E_INPUT_IPADDR);

                break;
        }
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Declared outside the block below because the incoming-extras step also writes to it.
        TextView textViewIpList = null;
        super.onCreate(savedInstanceState);

        /* 画面が消えない機能を追加 */
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NfcManager nfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
        nfcAdapter = nfcManager.getDefaultAdapter();

        /* TOPタスクID更新 */
        NfcMessageHolder.updateTopTaskId((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));

        Intent intent = new Intent(this, SetIpActivity.class); //このActivity
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); //これは多重でインテント発行しない。

        // Tags from foreground dispatch relaunch this activity through pendingIntent; with
        // SINGLE_TOP, they reach onNewIntent of the instance already on top.
        pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Records the task now on top, this screen's, as taskId; the loop runs at most once.
        List<RunningTaskInfo> task = am.getRunningTasks(1);

        if (task != null) {
            for (final RunningTaskInfo taskInfo : task) {
                taskId = taskInfo.id;
                Log.d("rakuraku", "(Create)Get IPSet taskID  = " + taskInfo.id);
            }
        }


        //infoButtonのイベント接続登録
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The default result is cancel, so leaving by back returns RESULT_CANCELED; only a valid
        // OK replaces it.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.setip);
        infoButton = (Button) findViewById(R.id.Info_Button);

        //SetIpActivityで定義したInfoButtonListenerをinfoButtonに割り付け
        infoButton.setOnClickListener(new InfoButtonListener());

        {
            textViewIpList = (TextView) this.findViewById(R.id.textViewIpList);
            textViewIpList.setText("");
        }

        // 渡された値を設定
        intent = getIntent();
        if (null != intent) {
            String aterm_ipaddress = intent.getExtras().getString("ipaddress");
            String aterm_candidate = intent.getExtras().getString("candidate");
            String[] array = aterm_ipaddress.split("/");  //A.B.C.D/M
            EditText etIpAddress = (EditText) this.findViewById(R.id.editIpAddr);
            EditText etLanMask = (EditText) this.findViewById(R.id.editIpMask);
            etIpAddress.setText(array[0]);
            etLanMask.setText(array[1]);
            // The candidate text replaces the empty string set just above.
            textViewIpList.setText(aterm_candidate);

        }

        Button okButton = (Button) findViewById(R.id.button_ok);
        // OK clicks go to this activity's onClick, which validates and returns the result.
        okButton.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Tags dispatched while this screen is in front end up here and are only logged, so they
        // are consumed without any other action.
        Log.d(getString(R.string.log_tag), "[WifiActivity] Get NFC");
    }


    @Override
    protected void onPause() {
        super.onPause();
        /* 画面が消えない機能を解除 */
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Foreground dispatch must be turned off before the activity leaves the foreground;
        // enableNfcForeground turns it back on in onResume.
        nfcAdapter.disableForegroundDispatch(this);
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        /* 画面が消えない機能を追加 */
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        enableNfcForeground();

        /* debug */
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // Debug only: logs each running process whose name contains "rakuraku".
        List<RunningAppProcessInfo> procAppList = activityManager.getRunningAppProcesses();
        for (RunningAppProcessInfo process : procAppList) {
            if (process.processName.indexOf("rakuraku") != -1) {
                Log.d("rakuraku", "Process [" + process.pid + "]" + process.processName);
            }
        }

        // Refreshes taskId to the task on top now, which is the id waitForSetIpTask compares
        // against.
        List<RunningTaskInfo> task = activityManager.getRunningTasks(1);

        if (task != null) {
            for (final RunningTaskInfo taskInfo : task) {
                taskId = taskInfo.id;
                Log.d("rakuraku", "(Resume)Get IPSet taskID  = " + taskInfo.id);
            }
        }
    }

    /**
     * Shows a dialog with the app name and the about_version string, closed by its OK button
     * through okListener.
     */
    public class InfoButtonListener implements OnClickListener { //このボタンをおすと

        public InfoButtonListener() {
            super();
        }

        /* (非 Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View v) {
            StringBuilder sb = new StringBuilder();
            sb.append("Version" + getString(R.string.about_version));
            String message = sb.toString();

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SetIpActivity.this);
            alertDialogBuilder.setTitle(SetIpActivity.this.getString(R.string.app_name));
            alertDialogBuilder.setMessage(message);

            alertDialogBuilder.setPositiveButton("OK", okListener);

            alertDialogBuilder.show();
        }
    }
}
