/*
 * Stand-in for Google Analytics: the analytics instance. It sends nothing: it only hands out trackers.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /** The instance for the application. */
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics(context.getApplicationContext());
    }

    /** A tracker configured by the given XML resource. */
    public Tracker newTracker(int configResId) {
        // The configuration is only opened, not applied; Google Analytics applies it to the
        // tracker.
        context.getResources().getXml(configResId).close();
        return new Tracker();
    }
}
