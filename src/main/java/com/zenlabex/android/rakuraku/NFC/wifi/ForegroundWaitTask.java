package com.zenlabex.android.rakuraku.NFC.wifi;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.TimerTask;

/**
 * Timer tick that hands the top-task check to the activity's handler; once the activity's task is
 * in front, the prepared dialog is shown and the timer stops.
 */
class ForegroundWaitTask extends TimerTask {
    ForegroundWaitTask(WifiActivity activity) {
        this.activity = activity;
    }

    private final WifiActivity activity;

    @Override
    public void run() {
        // Runs on the timer thread, so the check and dialog are posted to the UI thread.
        activity.handler.post(this::showWhenOnTop);
    }

    private void showWhenOnTop() {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is asked for.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);
        if (list == null) {
            return;
        }
        for (ActivityManager.RunningTaskInfo ti : list) {
            // cancel() returns true only the first time, so a run still queued cannot show the
            // dialog twice.
            if (ti.id == activity.taskId && cancel()) {
                Log.d("rakuraku", "top_task.id = " + ti.id + " wifi_task.id = " + activity.taskId);
                activity.dialog.show();
                activity.waitTimer.cancel();
            }
        }
    }
}
