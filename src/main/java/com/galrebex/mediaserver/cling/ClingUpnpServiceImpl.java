/*
 * Runs the jUPnP Android UPnP service as a bound service and exposes, through its binder, one
 * device list and the models that drive the individual remote servers. Binding attaches a registry
 * listener that feeds fully hydrated remote devices into the device list. It also attaches a Wi-Fi
 * receiver that wipes known devices on each network change and searches again once connected.
 * Unbinding removes both and stops or resets each model. The models get the binder at construction
 * and use its main-thread handler, so device list events and model callbacks arrive on that
 * thread.
 */
package com.galrebex.mediaserver.cling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;

import java.beans.PropertyChangeListener;

import com.galrebex.mediaserver.utils.AnalyticsApplication;
import com.galrebex.mediaserver.utils.Logger;

import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.android.AndroidUpnpServiceConfiguration;
import org.jupnp.android.AndroidUpnpServiceImpl;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

public class ClingUpnpServiceImpl extends AndroidUpnpServiceImpl {

    /* Public */

    public final class LocalBinder extends Binder {

        /* Public */

        public DeviceListModel getDeviceList() {
            return deviceList;
        }

        public RtvModel getRtvModel() {
            return rtvModel;
        }

        public FolkModel getFolkModel() {
            return folkModel;
        }

        public ValseModel getValseModel() { return valseModel; }

        public SettingsService getSettingsService() { return settingsService; }

        /**
         * Returns the service's application context, for models that need a Context outside the
         * service.
         */
        public Context getContext() {
            return getApplicationContext();
        }

        /* Package */

        Handler getHandler() {
            // Package-private, so only classes in this package can post work to the service's main
            // handler.
            return mainHandler;
        }
    }

    @Override
    protected UpnpServiceConfiguration createConfiguration() {
        // Registry maintenance runs every 7000 ms. The remote device max age is kept at whatever
        // the superclass returns.
        return new AndroidUpnpServiceConfiguration() {

            @Override
            public int getRegistryMaintenanceIntervalMillis() {
                return 7000;
            }

            @Override
            public Integer getRemoteDeviceMaxAgeSeconds() {
                return super.getRemoteDeviceMaxAgeSeconds();
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.verbose(TAG, "////////// onBind //////////S");

        Logger.debug(TAG, "Preparing to find upnp devices via Cling");

        // Both this listener and the receiver below are undone in onUnbind, so onBind and onUnbind
        // must stay paired.
        binder.getRegistry().addListener(registryListener);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, intentFilter);

        return binder;
    }

    @Override
    public void onCreate() {
        Logger.verbose(TAG, "////////// onCreate //////////S");

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.verbose(TAG, "////////// onStartCommand //////////S");

        Logger.warn(TAG, "Why are you using startService()? Instead, you should use bindService(). This service is recommended to be used as a bind-service");

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.verbose(TAG, "////////// onUnbind //////////S");

        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this relies on onBind having run first.
        unregisterReceiver(wifiReceiver);

        settingsService.reset();

        rtvModel.stopTunerEvents();

        folkModel.stop();

        valseModel.reset();

        // Listeners are taken from a snapshot array, so removing them does not disturb the loop.
        // This also drops the listener FolkModel adds, which it adds only once, in its
        // constructor.
        for (PropertyChangeListener pcl : deviceList.getChangeSupport().getPropertyChangeListeners())
            deviceList.removeListener(pcl);

        // Like every list change, the clear is posted to the main handler, so it runs after this
        // method returns.
        deviceList.clearDevices();

        binder.getRegistry().removeListener(registryListener);

        return super.onUnbind(intent);
    }

    /* Private */

    private static final String TAG = "ClingUpnpServiceImpl";

    /**
     * A no-argument Handler attaches to the looper of the thread that builds it, and Android
     * builds services on the main thread.
     */
    private final Handler mainHandler = new Handler();

    private final LocalBinder binder = new LocalBinder();

    /**
     * Field order matters. mainHandler and deviceList must exist before the models below, because
     * their constructors read them through the binder, and FolkModel registers on the device list
     * immediately.
     */
    private final DeviceListModel deviceList = new DeviceListModel(mainHandler);

    private final SettingsService settingsService = new SettingsService(binder);

    private final RtvModel rtvModel = new RtvModel(binder);

    private final FolkModel folkModel = new FolkModel(binder);

    private final ValseModel valseModel = new ValseModel(binder);

    /**
     * Each network state change makes the known devices stale, so remote devices are dropped from
     * both the registry and the list before any new search.
     */
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equalsIgnoreCase(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // The connected flag comes from EXTRA_NETWORK_INFO. WifiInfo is read only for
                // logging and may be null.
                final NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                final boolean isConnected = info.isConnected();

                binder.getRegistry().removeAllRemoteDevices();

                deviceList.clearDevices();

                if (isConnected) {
                    final WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);

                    Logger.logError(TAG, String.format("WiFi CONNECTED -> %s", wifiInfo != null ? wifiInfo.toString() : "NULL"));
                    // Searching after the clear lets the registry rediscover devices on the new
                    // network, which refills the list through registryListener.
                    binder.getControlPoint().search();

                } else
                    Logger.logError(TAG, "WiFi DISCONNECTED");

                AnalyticsApplication.getInstance().sendEvent("wifiChanged", "system");

            } else
                Logger.logError(TAG, String.format("Broadcast received for action: %s [intent extras: %s]", action, intent.getExtras() != null ? intent.getExtras().toString() : "NULL"));
        }
    };

    /**
     * Only remote devices reach the list. Local device and device update notifications are
     * ignored.
     */
    private final DefaultRegistryListener registryListener = new DefaultRegistryListener() {
        @Override
        public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
            addHydratedDevice(device);
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
            removeHydratedDevice(device);
        }

        @Override
        public void localDeviceAdded(Registry registry, LocalDevice device) {
        }

        @Override
        public void localDeviceRemoved(Registry registry, LocalDevice device) {
        }

        @Override
        public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
        }

        private void addHydratedDevice(Device device) {
            // Only devices that jUPnP reports as fully hydrated are listed. Removal applies the
            // same check, so adds and removes cover the same set.
            if (device.isFullyHydrated()) {
                Logger.debug(TAG, String.format("******************Found UPNP device: [Name: %s], [DeviceType: %s]******************", device.getDetails().getFriendlyName(), device.getType().toString()));
                deviceList.addDevice(device);
            }
        }

        private void removeHydratedDevice(Device device) {
            if (device.isFullyHydrated()) {
                Logger.warn(TAG, String.format("******************Lost UPNP device: [Name: %s], [DeviceType: %s]******************", device.getDetails().getFriendlyName(), device.getType().toString()));
                deviceList.removeDevice(device);
            }
        }
    };

}
