/*
 * Stand-in for Google Analytics under the obfuscated names the app imports (g: the analytics instance). It sends
 * nothing: it only hands out trackers.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class g {
    private final Context context;

    private g(Context context) {
        this.context = context;
    }

    /** The instance for the application. */
    public static g a(Context context) {
        return new g(context.getApplicationContext());
    }

    /** A tracker configured by the given XML resource. */
    public k a(int configResId) {
        context.getResources().getXml(configResId).close();
        return new k();
    }
}
