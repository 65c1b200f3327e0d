/*
 * Holds the app-wide state shared by all components: the UPnP binder passed between BaseActivity
 * instances, the image loader set up once at start, and a DorvirenHandler created on first
 * request. Activities and receivers reach it by casting getApplication or getApplicationContext.
 */
package com.galrebex.mediaserver;

import android.app.Application;
import android.graphics.Typeface;

import com.galrebex.mediaserver.cling.ClingUpnpServiceImpl;
import com.galrebex.mediaserver.dorviren.DorvirenHandler;
import com.galrebex.mediaserver.utils.AnalyticsApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class NibApplication extends Application {
    /**
     * The UPnP service's binder while it is bound, kept by BaseActivity for the screens created
     * after the first bind.
     */
    ClingUpnpServiceImpl.LocalBinder upnpBinder = null;
    /**
     * Built once in onCreate; null before that runs.
     */
    private DisplayImageOptions defaultImageOptions = null;
    private DorvirenHandler dorvirenHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsApplication.init(this);
        // Memory caching follows isMemoryCacheEnabled, which subclasses can override; disk caching
        // is always on.
        defaultImageOptions = new DisplayImageOptions.Builder().cacheInMemory(isMemoryCacheEnabled()).cacheOnDisk(true).build();
        // The global ImageLoader must be initialised before it is used. Application.onCreate runs
        // before any activity or receiver is created, so getImageLoader hands them an initialised
        // loader.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(defaultImageOptions).build());
    }

    public Typeface getTypeface() {
        return Typeface.DEFAULT;
    }

    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public boolean isMemoryCacheEnabled() {
        return true;
    }

    public DisplayImageOptions getDefaultImageOptions() {
        return defaultImageOptions;
    }

    /**
     * Shown while an image loads: nothing, so the list's placeholder stays visible.
     */
    public int getLoadingImageRes() {
        return android.R.color.transparent;
    }

    /** The media engine's handler, created on first use: it starts the discovery of servers and sessions. */
    public synchronized DorvirenHandler getDorvirenHandler() {
        // Because the method is synchronized, concurrent first calls create only one handler, and
        // every later call returns that same instance.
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
