/*
 * Prepares a Robolectric application so that screens bind to a real ClingUpnpServiceImpl and see
 * Wi-Fi state. The constructor fills WifiManager's DHCP and connection info, sends the first Wi-Fi
 * broadcast, creates the service and registers its binder so that bindService hands it out. It
 * then drains the main looper. Tests drive a scenario with reportWifi, stop and turn, and wait for
 * asynchronous results with idleUntil; each of these runs the main looper itself.
 */
package com.galrebex.mediaserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.galrebex.mediaserver.cling.ClingUpnpServiceImpl;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The Android host's part for the app's UPnP service, as a phone would do it: the declared service
 * ClingUpnpServiceImpl is created and its binder handed to bindService, the Wi-Fi connection, the
 * phone's address on it and its gateway (the box) are reported, and the sticky Wi-Fi state broadcast is delivered.
 */
public class Host {
    /**
     * The same object bindService gives to activities, so tests can call the service directly, and
     * BaseActivity's identity check treats it as already handed over.
     */
    public final ClingUpnpServiceImpl.LocalBinder binder;
    private final ServiceController<ClingUpnpServiceImpl> service;
    private final Application app = RuntimeEnvironment.getApplication();

    /** @param boxAddress the box's address, reported as the Wi-Fi gateway */
    public Host(String boxAddress) throws Exception {
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo.gateway holds the address bytes in little-endian order, the form
        // Formatter.formatIpAddress reads back. The first byte of the dotted address becomes the
        // lowest byte of the int.
        dhcp.gateway = ByteBuffer.wrap(InetAddress.getByName(boxAddress).getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // the phone's own address on the Wi-Fi: its requests to the box come from 127.0.0.1
        WifiInfo phone = ShadowWifiInfo.newInstance();
        shadowOf(phone).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(phone);
        // Sent before the service exists, so screens started later receive connected as the sticky
        // state.
        reportWifi(true);
        service = Robolectric.buildService(ClingUpnpServiceImpl.class).create();
        // Calls onBind directly to get the binder that bindService will later return to screens.
        binder = (ClingUpnpServiceImpl.LocalBinder) service.get().onBind(new Intent(app, ClingUpnpServiceImpl.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClingUpnpServiceImpl.class), binder);
        // a phone calls onServiceDisconnected only when the service's process dies, not on an unbind
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        idle();
    }

    /** Wi-Fi goes (false) or comes back (true): the connection state and its sticky broadcast. */
    public void reportWifi(boolean connected) {
        // The same NetworkInfo object goes to ConnectivityManager and into the broadcast, so a
        // query and BaseActivity's receiver see the same state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        // Sticky, so a receiver registered later, as in a screen's onResume, gets this state at
        // once. Only a change from connected to disconnected, seen by a registered receiver, posts
        // WifiLostEvent.
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        idle();
    }

    /** Unbinds and destroys the service, which shuts its UPnP service down. */
    public void stop() {
        service.unbind().destroy();
        idle();
    }

    /** Turns the phone to the orientation that qualifiers give: the screen is made again from its saved state and shown. */
    public static <T extends Activity> T turn(ActivityController<T> screen, String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        // The controller recreates the activity and then holds the new instance, which is why the
        // result comes from screen.get() rather than from an earlier reference.
        screen.configurationChange();
        screen.visible();
        idle();
        return screen.get();
    }

    public static void idle() {
        // Runs every task queued on the main looper that is due now, including tasks that those
        // tasks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean idleUntil(long timeoutMillis, BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked only after an idle pass and a condition check, so the condition
        // is tested at least once even with a timeout of 0.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
            // The sleep gives other threads time to post their results to the main looper before
            // the next idle pass.
            Thread.sleep(20);
        }
    }
}
