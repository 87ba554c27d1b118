/* Stand-in for the Facebook SDK's sign-in (a sign-in service, not served here): a login completes
 * through the registered callback with a token for the stand-in user. */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;
    private String name = "Facebook User";

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** The stand-in user's display name, answered by the "me" request. */
    public String getName() {
        return name;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn();
    }

    /** Completes after the caller returns, as the real sign-in screen does. */
    private void logIn() {
        final AccessToken t = new AccessToken(UUID.randomUUID().toString(), "100" + Math.abs(UUID.randomUUID().hashCode()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken.setCurrentAccessToken(t);
                if (callback != null) {
                    callback.onSuccess(new LoginResult(t));
                }
            }
        });
    }
}
