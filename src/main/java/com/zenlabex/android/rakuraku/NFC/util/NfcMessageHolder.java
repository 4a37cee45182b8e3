/*
 * Keeps process-wide static NFC state: the most recent NDEF message array, stored and returned by
 * reference so every reader sees the same array, and the id of the top running task.
 */
package com.zenlabex.android.rakuraku.NFC.util;

import android.app.ActivityManager;

import java.util.List;

/**
 * グローバルなNFCメッセージデータを格納します 
 *
 */
public class NfcMessageHolder{
	static private int topTaskId;
	private static android.nfc.NdefMessage[] ndefMessages;

	/**
	 * topTask IDを更新します
	 */
	static public void updateTopTaskId(ActivityManager activityManager){
		// Asks for at most one task, so the loop leaves topTaskId as the top task's id; a null or
		// empty list keeps the previous value.
		List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(1);
		if ( taskInfoList != null )
			for(ActivityManager.RunningTaskInfo taskInfo : taskInfoList)
				topTaskId = taskInfo.id;
	}
	
	/**
	 *  NDEFメッセージをセットします
	 *
	 */
	static public void setNdefMessages(
			android.nfc.NdefMessage[] ndefMessages) {
		NfcMessageHolder.ndefMessages  = ndefMessages;
		
	}
	/**
	 * NDEFメッセージを取得します
	 * @return NDEFメッセージ
	 */
	public static android.nfc.NdefMessage[] getNdefMessages() {
		return ndefMessages;
	}
	
}
