package com.galrebex.mediaserver;

import android.app.Application;

import com.galrebex.mediaserver.utils.AnalyticsApplication;

public class NibApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsApplication.init(this);
    }
}
