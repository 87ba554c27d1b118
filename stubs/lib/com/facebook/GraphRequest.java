/* Stand-in for the Facebook SDK (not served here): the "me" request answers the stand-in user's
 * public profile (id and name of the token, no gender), on the main thread as the real callback runs. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle b) {
        parameters = b;
    }

    public static void executeBatchAsync(final GraphRequest... requests) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (GraphRequest r : requests) {
                    JSONObject me = new JSONObject();
                    try {
                        me.put("id", r.token.getUserId());
                        me.put("name", LoginManager.getInstance().getName());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    r.callback.onCompleted(me, new GraphResponse(me));
                }
            }
        });
    }
}
