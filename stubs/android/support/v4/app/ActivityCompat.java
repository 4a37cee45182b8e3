/*
 * Stand-in for the Android support library's ActivityCompat, which no registry here serves.
 * Only the member the app calls, handed on to the platform's own call.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    /**
     * Needs API 23 or later here; the library's version also works below it.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
