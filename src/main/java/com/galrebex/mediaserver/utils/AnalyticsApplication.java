package com.galrebex.mediaserver.utils;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.g;
import com.google.android.gms.analytics.h;
import com.google.android.gms.analytics.k;
import com.galrebex.mediaserver.R;

public class AnalyticsApplication extends Application {
    private static AnalyticsApplication instance = null;
    private Context context = null;
    private k tracker = null;

    /**
     * Only reached through init, while instance is still null; the tracker is created at once.
     */
    private AnalyticsApplication(Context c) {
        if(instance == null) {
            context = c;
            getTracker();
        }
    }

    /**
     * Returns null until init has been called.
     */
    public synchronized static AnalyticsApplication getInstance() {
        return instance;
    }

    public synchronized static void init(Context c){
        if(instance == null) {
            instance = new AnalyticsApplication(c);
        }
    }
    public void sendScreenView(String name) {
        k tracker = getTracker();
        tracker.a(name);
        tracker.a(new h.d().a());
    }
    public void sendEvent(String name, String event) {
        getTracker().a(new h.a().a(event).b(name).a());
    }

    /**
     * Synchronized so the tracker is built once, from R.xml.global_tracker, and shared by both
     * send methods.
     */
    synchronized public k getTracker() {
        if(tracker == null) {
            tracker = g.a(context).a(R.xml.global_tracker);
        }
        return tracker;
    }
}
