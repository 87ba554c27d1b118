/* Stand-in for the Facebook SDK (sign-in and share service; not served here). */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context context;

    public static void sdkInitialize(Context c) {
        context = c;
    }
}
