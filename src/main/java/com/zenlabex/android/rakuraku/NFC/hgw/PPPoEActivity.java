/*
 * Collects a PPPoE id and password from a form and hands them back to the calling activity as its
 * result. While in the foreground, it keeps the screen on and routes NFC intents to itself through
 * foreground dispatch, but those intents are only logged. onCreate and onResume record the id of
 * the top running task. showErrorDialog waits until that task is on top again before it shows its
 * dialog.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zenlabex.android.rakuraku.NFC.R;
import com.zenlabex.android.rakuraku.NFC.util.NfcMessageHolder;

import java.util.List;

public class PPPoEActivity extends Activity
  implements View.OnClickListener
{
  /**
   * Id of the top running task, taken in onCreate and onResume; waitForTaskSwitch polls until the
   * top task has this id. It keeps its old value whenever getRunningTasks returns null.
   */
  private int taskId = 0;
  private NfcAdapter nfcAdapter;
  /**
   * Built in onCreate from an intent back to this activity, so it must exist before onResume
   * enables dispatch.
   */
  private PendingIntent pendingIntent;
  private IntentFilter[] intentFilters;
  /**
   * Reused as the OK button handler of the about dialog.
   */
  private final DialogInterface.OnClickListener okListener = new PppoeAboutOkListener(this);
  private Button infoButton;
  @Override
protected void onResume()
  {
    super.onResume();
    // onPause clears the flag.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Dispatch is enabled only while resumed; onPause disables it, so the two calls must stay
    // paired.
    enableNfcDispatch();
    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
    // Only logs each running process whose name contains "rakuraku"; no state changes.
    for (RunningAppProcessInfo info : processes) {
      if (info.processName.indexOf("rakuraku") != -1) {
    	  Log.d("rakuraku", "Process [" + info.pid + "]" + info.processName);
      }
    }
    
	// Asking for one task returns at most the top task, so the loop runs at most once; taskId is
	// refreshed on every resume.
	List<RunningTaskInfo> taskList = am.getRunningTasks(1);
	if(taskList!=null) {
		for(RunningTaskInfo taskInfo : taskList){
			taskId = taskInfo.id;
			Log.d("rakuraku", "(Resume)Get PPPoE taskID  = " + taskInfo.id);
		}
	}
  }
  
  private void enableNfcDispatch() {
	  this.nfcAdapter.enableForegroundDispatch(this, this.pendingIntent, this.intentFilters, null);
	}
  
  // Blocks until this activity's task is the top running task.
  private void waitForTaskSwitch() {
	    ActivityManager mngr;
	    List<RunningTaskInfo> taskList;

	    mngr = (ActivityManager)getSystemService( ACTIVITY_SERVICE );

	    // Polls every 100 ms with no time limit and returns only when the top task id equals
	    // taskId; an interrupt is swallowed and polling goes on.
	    while(true){

	    	taskList = mngr.getRunningTasks(1);
	    	if(taskList!=null) {
	    		for(RunningTaskInfo taskInfo : taskList){
	      
	    			if(taskInfo.id == taskId){
	    				Log.d("rakuraku", "top_task.id = " + taskInfo.id + " qr_task.id = " + taskId);
	    				return;
	    			}
	    		}
	    	}
	    	try{
	    		Thread.sleep(100);
	    	}catch(InterruptedException e){
	    	}
	    }
	}
  
  /**
   * Only the OK image button is routed here; the info button has its own listener.
   */
  public void onClick(View view) {
	    if (view.getId() == R.id.button_ok) {
	      EditText editId = (EditText)findViewById(R.id.editPPPoEId);
	      EditText editPasswd = (EditText)findViewById(R.id.editPPPoEPasswd);
	      String id = editId.getText().toString();
	      String passwd = editPasswd.getText().toString();
	      // Both fields must be non-empty; for example, id "abc" with an empty password shows the
	      // E_INPUT_ID_PASS dialog and the activity stays open.
	      if ((passwd.length() == 0) || (id.length() == 0)) {
	        showErrorDialog(ErrorType.E_INPUT_ID_PASS);
	      } else {
	        Intent i = new Intent();
	        i.putExtra("pppoeId", id);
	        i.putExtra("pppoePasswd", passwd);
	        // The id and password travel back in the "pppoeId" and "pppoePasswd" extras.
	        setResult(RESULT_OK, i);
	        finish();
	      }
	    }
	  }
  
public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    NfcManager nfcMgr = (NfcManager)getSystemService(Context.NFC_SERVICE);
    ActivityManager mngr;
	mngr = (ActivityManager)getSystemService( ACTIVITY_SERVICE );
	nfcAdapter = nfcMgr.getDefaultAdapter();
	NfcMessageHolder.updateTopTaskId(mngr);
	// With FLAG_ACTIVITY_SINGLE_TOP an NFC dispatch goes to onNewIntent instead of starting a new
	// instance.
	Intent intent = new Intent(this, PPPoEActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // Request code 0 and flags 0; onNewIntent receives what this intent delivers.
    this.pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
    
	List<RunningTaskInfo> taskList = mngr.getRunningTasks(1);
	if(taskList!=null) {
		for(RunningTaskInfo taskInfo : taskList){
			taskId = taskInfo.id;
			Log.d("rakuraku", "(Create)Get PPPoE taskID  = " + taskInfo.id);
		}
	}
	// Must run before setContentView, or Android throws.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Leaving by any path other than a successful OK returns RESULT_CANCELED; only onClick with
    // both fields filled replaces it with RESULT_OK.
    setResult( RESULT_CANCELED );
    setContentView( R.layout.pppoe );
    ((ImageButton)findViewById( R.id.button_ok )).setOnClickListener( this );
    this.infoButton = ((Button)findViewById( R.id.Info_Button ));
    this.infoButton.setOnClickListener( new AboutClickListener() );
  }
  
  /**
   * NFC intents that arrive while this screen is on top are logged and nothing else; no tag data
   * is read.
   */
  protected void onNewIntent(Intent intent) {
	    Log.d(getString(R.string.log_tag),
	      "[WifiActivity] Get NFC");
	  }
  
  @Override
  protected void onPause() {
    super.onPause();
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Undoes the foreground dispatch that onResume enabled.
    this.nfcAdapter.disableForegroundDispatch(this);
  }
  
  public void showErrorDialog(ErrorType errorType){
    AlertDialog.Builder dlg = new AlertDialog.Builder(this);
    dlg.setTitle( getString( R.string.app_name ));
    String strMsg = null;
    switch (errorType) {
    case E_INPUT_ID_PASS:
      Log.d(getString(R.string.log_tag), "E_INPUT_ID_PASS");
      strMsg = getString(R.string.msg_id_pass_input_error);
      dlg.setPositiveButton( getString( R.string.button_ok ), new PppoeNoOpListener( PPPoEActivity.this ) );
      break;
    // Generic message for any other error type; this branch adds no button.
    default:
      Log.d(getString(R.string.log_tag), "E_ETC_ERROR");
      strMsg = getString(R.string.wifi_error_etc);
    }
    
    // The dialog is built before the wait but is shown only once this activity's task is on top
    // again.
    waitForTaskSwitch();
    Log.d("rakuraku", "wait End(PPPoA)");
    
    dlg.setMessage( strMsg );
    // With both cancel settings off, neither back nor an outside touch closes the dialog; only a
    // button can.
    dlg.setCancelable( false );
    AlertDialog alertDialog = dlg.create();
    alertDialog.setCanceledOnTouchOutside(false);
    alertDialog.show();
  }
  
  /**
   * Error kinds that showErrorDialog turns into messages.
   */
  public enum ErrorType
  {
    E_INPUT_ID_PASS;
  }
  
  public class AboutClickListener
    implements View.OnClickListener
  {
    public void onClick(View v)
    {
      // The text is "Version" followed directly by the about_version string, with no space between
      // them.
      String version = "Version" + PPPoEActivity.this.getString( R.string.about_version );
      AlertDialog.Builder dlg = new AlertDialog.Builder( PPPoEActivity.this );
      dlg.setTitle( PPPoEActivity.this.getString( R.string.app_name ) );
      dlg.setMessage( version );
      dlg.setPositiveButton( "OK", PPPoEActivity.this.okListener );
      dlg.show();
    }
  }
}
