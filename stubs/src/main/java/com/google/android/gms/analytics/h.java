/*
 * Stand-in for Google Analytics' hit builders under the obfuscated names the app imports (a: an event, d: a screen
 * view). A hit is a plain map of parameters.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class h {
    public static class a {
        private final Map<String, String> hit = new HashMap<>();

        public a() {
            hit.put("&t", "event");
        }

        /** Category. */
        public a a(String category) {
            hit.put("&ec", category);
            return this;
        }

        /** Action. */
        public a b(String action) {
            hit.put("&ea", action);
            return this;
        }

        /** Builds the hit. */
        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }

    public static class d {
        /** Builds the hit. */
        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
