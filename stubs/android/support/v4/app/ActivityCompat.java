/*
 * Stand-in for support-compat's ActivityCompat, which no registry here serves: it hands the
 * permission calls on to the framework.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class ActivityCompat {

    /**
     * This stub calls the framework directly, which needs API 23; the real class also serves older
     * levels.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
