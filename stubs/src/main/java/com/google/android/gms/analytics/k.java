/*
 * Stand-in for Google Analytics' tracker under the obfuscated name the app imports. It keeps the screen name and
 * sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class k {
    private String screenName;

    /** Sets the screen name of the hits that follow. */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    /** Sends a hit: here, nowhere. */
    public void a(Map<String, String> hit) {
    }
}
