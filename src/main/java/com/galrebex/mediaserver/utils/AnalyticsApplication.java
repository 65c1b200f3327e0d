/*
 * Keeps one process-wide holder for a Google Analytics Tracker. init creates the holder, and
 * getInstance returns null until init has run. The tracker is built lazily from the stored context
 * and the global_tracker XML config. sendScreenView and sendEvent both send their hits through it.
 */
package com.galrebex.mediaserver.utils;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galrebex.mediaserver.R;

public class AnalyticsApplication extends Application {
    private static AnalyticsApplication instance = null;
    private Context context = null;
    private Tracker tracker = null;

    private AnalyticsApplication(Context c) {
        if(instance == null) {
            // context must be set before getTracker runs, since the tracker is built from it.
            context = c;
            getTracker();
        }
    }

    public synchronized static AnalyticsApplication getInstance() {
        return instance;
    }

    public synchronized static void init(Context c){
        if(instance == null) {
            instance = new AnalyticsApplication(c);
        }
    }
    public void sendScreenView(String name) {
        Tracker tracker = getTracker();
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    public void sendEvent(String action, String category) {
        getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }

    synchronized public Tracker getTracker() {
        if(tracker == null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
        }
        return tracker;
    }
}
