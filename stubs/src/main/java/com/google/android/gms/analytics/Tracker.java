/*
 * Stand-in for Google Analytics' tracker. It keeps the screen name and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private String screenName;

    /** Sets the screen name of the hits that follow. */
    public void setScreenName(String screenName) {
        // Unused; Google Analytics adds it to hits.
        this.screenName = screenName;
    }

    /** Sends a hit: here, nowhere. */
    public void send(Map<String, String> hit) {
    }
}
