/* Stand-in for Google Play services' push token source (not served here): a token made once per
 * install and kept in the app's preferences. */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {
    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getToken(String senderId, String scope, Bundle extras) {
        SharedPreferences p = context.getSharedPreferences("stub_instance_id", Context.MODE_PRIVATE);
        String t = p.getString(senderId, null);
        if (t == null) {
            t = UUID.randomUUID().toString().replace("-", "");
            p.edit().putString(senderId, t).apply();
        }
        return t;
    }
}
