/* Stand-in for Google Analytics (a Play services host service, not served here): keeps what it is sent. */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public void setScreenName(String name) {
        screenName = name;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> h = new HashMap<String, String>(hit);
        h.put("screen", screenName);
        hits.add(h);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
