/* Stand-in for Google Analytics (not served here): hits are plain maps. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> m = new HashMap<String, String>();
            m.put("type", "screenview");
            return m;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> m = new HashMap<String, String>();

        public EventBuilder setCategory(String v) {
            m.put("category", v);
            return this;
        }

        public EventBuilder setAction(String v) {
            m.put("action", v);
            return this;
        }

        public EventBuilder setLabel(String v) {
            m.put("label", v);
            return this;
        }

        public Map<String, String> build() {
            m.put("type", "event");
            return new HashMap<String, String>(m);
        }
    }
}
