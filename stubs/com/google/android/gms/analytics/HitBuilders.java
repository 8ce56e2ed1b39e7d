package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' hit builders: EventBuilder collects the parameters of one event
 * hit.
 */
public final class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> map = new HashMap<String, String>();

        public EventBuilder set(String key, String value) {
            map.put(key, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(map);
        }
    }
}
