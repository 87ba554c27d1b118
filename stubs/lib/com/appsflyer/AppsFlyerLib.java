/* Stand-in for AppsFlyer (an attribution service, not served here): keeps the events it is sent. */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private String customerUserId;
    private final List<String> events = new ArrayList<String>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String devKey) {
    }

    public void setGCMProjectID(Context context, String projectId) {
    }

    public void setCollectIMEI(boolean collect) {
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void trackEvent(Context context, String name, Map<String, Object> values) {
        events.add(name);
    }
}
