/* Stand-in for Google Play services (a host app on the phone, not served here): services are present unless status says otherwise. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    public static int status = ConnectionResult.SUCCESS;

    public static int isGooglePlayServicesAvailable(Context context) {
        return status;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services are missing").create();
    }
}
