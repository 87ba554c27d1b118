/* Stand-in for the T4J Twitter sign-in screen (a sign-in service, not served here): it signs in at once,
 * keeps an access token and secret, and answers 1 (success). */
package com.itgc.t4jtwitterlogin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class T4JTwitterLoginActivity extends Activity {
    private static final String PREFS = "t4j_twitter_login";

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isConnected(Context ctx) {
        return getAccessToken(ctx) != null;
    }

    public static String getAccessToken(Context ctx) {
        return prefs(ctx).getString("token", null);
    }

    public static String getAccessTokenSecret(Context ctx) {
        return prefs(ctx).getString("secret", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs(this).edit().putString("token", "1-" + UUID.randomUUID().toString().replace("-", ""))
                .putString("secret", UUID.randomUUID().toString().replace("-", "")).apply();
        setResult(1);
        finish();
    }
}
