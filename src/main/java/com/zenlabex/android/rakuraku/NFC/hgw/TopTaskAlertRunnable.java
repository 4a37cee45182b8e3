/*
 * Checks whether the task recorded in activity.taskId is now the foreground task. If it is, this
 * shows the prepared alertDialog and cancels the timer, so the dialog appears only once that task
 * is back on top. Until the ids match, each run does nothing.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

class TopTaskAlertRunnable implements Runnable {
    TopTaskAlertRunnable(final TopTaskCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        final ActivityManager activitymanager;
        List<ActivityManager.RunningTaskInfo> list = null;

        activitymanager = (ActivityManager) this.task.activity.getSystemService(Context.ACTIVITY_SERVICE);
        // At most the single top task is returned, so only the foreground task is compared.
        list = activitymanager.getRunningTasks(1);
        if (list != null) {
            for (final ActivityManager.RunningTaskInfo ti : list) {
                if (ti.id == this.task.activity.taskId) {
                    Log.d("rakuraku", "top_task.id = " + ti.id + " qr_task.id = " + this.task.activity.taskId);
                    this.task.activity.alertDialog.show();
                    if (this.task.activity.timer != null) {
                        this.task.activity.timer.cancel();
                        this.task.activity.timer = null;
                    }
                }
            }
        }
    }

    private final TopTaskCheckTask task;
}
