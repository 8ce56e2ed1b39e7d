package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' hit builders under their shortened names: f.a collects the
 * parameters of one event hit.
 */
public final class f {
    public static class a {
        private final Map<String, String> map = new HashMap<String, String>();

        public a a(String key, String value) {
            map.put(key, value);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<String, String>(map);
        }
    }
}
