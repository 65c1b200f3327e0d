/*
 * Static helpers for screens: Wi-Fi addresses read from WifiManager, dp-to-pixel conversion, the
 * app's version name and a ring-shaped progress drawable. None of them keeps state; each call
 * reads the system again.
 */
package com.galrebex.mediaserver.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

public class DisplayUtils {
    /**
     * The media server is the Wi-Fi access point, so its address is the gateway of the Wi-Fi
     * connection.
     */
    public static String getRtvAddress(Context context) {
        // Taking the service from the application context keeps the WifiManager from holding on to
        // an activity context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The gateway is an int in the byte order that Formatter.formatIpAddress expects, so the
        // result is a dotted-decimal string.
        return Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway);
    }

    /**
     * This phone's address on the Wi-Fi connection.
     */
    public static String getLocalIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
    }

    public static int dpToPx(Context context, float dp) {
        // Example: 16 dp at density 2.75 gives 44 px after rounding.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name yields an empty string rather than an exception.
            return "";
        }
    }

    /**
     * A ring, size pixels square and thickness pixels wide, whose arc from the top shows the
     * elapsed part of the duration.
     */
    public static Drawable createProgressDrawable(int elapsed, int duration, int size, int thickness) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thickness);
        // The rectangle is inset by half the stroke width so the stroke stays inside the bitmap.
        // Example: size 100 and thickness 10 give a ring spanning 5 to 95.
        RectF ring = new RectF(thickness / 2f, thickness / 2f, size - thickness / 2f, size - thickness / 2f);
        paint.setColor(Color.GRAY);
        canvas.drawOval(ring, paint);
        paint.setColor(Color.WHITE);
        // The arc starts at -90 degrees, which is the top, and a positive sweep runs clockwise.
        // Capping elapsed at duration keeps the sweep to at most a full circle. Example: 30 of 120
        // sweeps 90 degrees.
        canvas.drawArc(ring, -90f, 360f * Math.min(elapsed, duration) / duration, false, paint);
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }
}
