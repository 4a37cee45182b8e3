/*
 * Stand-in for the Android support library's ContextCompat, which no registry here serves.
 * Only the member the app calls, handed on to the platform's own call.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    /**
     * Needs API 23 or later here; the library's version also works below it.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
