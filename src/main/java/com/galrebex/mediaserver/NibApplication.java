package com.galrebex.mediaserver;

import android.app.Application;

import com.galrebex.mediaserver.dorviren.DorvirenHandler;
import com.galrebex.mediaserver.utils.AnalyticsApplication;

public class NibApplication extends Application {
    private DorvirenHandler dorvirenHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsApplication.init(this);
    }

    /** The media engine's handler, created on first use: it starts the discovery of servers and sessions. */
    public synchronized DorvirenHandler getDorvirenHandler() {
        if (dorvirenHandler == null)
            dorvirenHandler = new DorvirenHandler(new AppReference(this), true);
        return dorvirenHandler;
    }

    /** Hands the application to the parts it creates. */
    public static class AppReference {
        private final NibApplication application;

        AppReference(NibApplication application) {
            this.application = application;
        }

        public NibApplication getApplication() {
            return application;
        }
    }
}
