package com.galrebex.mediaserver.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

public class DisplayUtils {
    /**
     * The media server is the Wi-Fi access point, so its address is the gateway of the Wi-Fi
     * connection.
     */
    public static String getRtvAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway);
    }
}
