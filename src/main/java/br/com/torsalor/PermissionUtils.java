package br.com.torsalor;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Asks the user for a runtime permission.
 */
public class PermissionUtils {

    /**
     * finishActivity is kept for the callers' form; the answer arrives in the activity's
     * onRequestPermissionsResult.
     */
    public static void requestPermission(Activity activity, int requestId, String permission, boolean finishActivity) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
    }
}
