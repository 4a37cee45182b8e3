package com.zenlabex.android.rakuraku.NFC;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests: the device has NFC, the app's task is on top, and the main
 * looper is run while real threads and timers do their work.
 */
public final class Device {
    private Device() {
    }

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.id = 7;
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        // The static flags outlive a test in the same process, so each test starts with them
        // cleared.
        Main.mainSettingFlag = false;
        Main.hgwCancelFlag = false;
        Main.wifiSettingFlag = false;
        return app;
    }

    /** Runs the main looper, 100 ms of its clock per step, until the condition holds. */
    public static void runUntil(BooleanSupplier condition, long timeoutSeconds) {
        // The limit is on the wall clock because the looper clock is not real time.
        long end = System.currentTimeMillis() + timeoutSeconds * 1000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached within " + timeoutSeconds + " s");
            }
            // Advances the looper clock 100 ms to run posts that are due, then sleeps so real
            // timers and threads get time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The showing alert dialog (not a progress dialog) with the given message, or null. */
    public static AlertDialog dialog(int messageId) {
        String message = RuntimeEnvironment.getApplication().getString(messageId);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is a subclass of AlertDialog, so it has to be excluded by name.
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                    && message.contentEquals(shadowOf((AlertDialog) d).getMessage())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** Waits for the dialog, then presses its button. */
    public static void press(int messageId, int button, long timeoutSeconds) {
        runUntil(() -> dialog(messageId) != null, timeoutSeconds);
        dialog(messageId).getButton(button).performClick();
        // Runs whatever the click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
