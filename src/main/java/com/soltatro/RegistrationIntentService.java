package com.soltatro;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

/**
 * Gets this install's push token, keeps it as the "deviceid" preference and sends it to the server.
 */
public class RegistrationIntentService extends IntentService {

    public static final String SENDER_ID = "YOUR_GCM_PROJECT_ID";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            AppPreferences.setID(this, "deviceid", token);
            ServerConnections.sendDeviceToken(token, AppUtils.getDeviceToken(this), AppPreferences.getphone(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
