/*
 * Stand-in for Google Analytics' hit builders (EventBuilder: an event, ScreenViewBuilder: a screen view). A hit is a
 * plain map of parameters.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            hit.put("&t", "event");
        }

        /** Category. */
        public EventBuilder setCategory(String category) {
            hit.put("&ec", category);
            return this;
        }

        /** Action. */
        public EventBuilder setAction(String action) {
            hit.put("&ea", action);
            return this;
        }

        /** Builds the hit. */
        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class ScreenViewBuilder {
        /** Builds the hit. */
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
