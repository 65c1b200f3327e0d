/*
 * Stand-in for Cling's Android UPnP service, which jUPnP lacks: an Android service that runs a jUPnP UpnpService
 * from onCreate to onDestroy and hands out its registry and control point through its binder.
 */
package org.jupnp.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.gena.RemoteGENASubscription;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.registry.Registry;
import org.jupnp.registry.RegistryImpl;

public class AndroidUpnpServiceImpl extends Service {

    protected UpnpService upnpService;
    protected Binder binder = new Binder();

    @Override
    public void onCreate() {
        super.onCreate();
        // No router is overridden, so unlike Cling's service there is no watch on connectivity
        // changes.
        upnpService = new UpnpServiceImpl(createConfiguration()) {
            @Override
            protected Registry createRegistry(ProtocolFactory protocolFactory) {
                return new RegistryImpl(this) {
                    /**
                     * jUPnP's gives up when the last pending subscription ends while it waits, without looking
                     * again, so an initial event that comes before its subscription is registered is refused.
                     */
                    @Override
                    public RemoteGENASubscription getWaitRemoteSubscription(String subscriptionId) {
                        RemoteGENASubscription subscription = super.getWaitRemoteSubscription(subscriptionId);
                        return subscription != null ? subscription : getRemoteSubscription(subscriptionId);
                    }
                };
            }
        };
        upnpService.startup();
    }

    protected UpnpServiceConfiguration createConfiguration() {
        return new AndroidUpnpServiceConfiguration();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        upnpService.shutdown();
        super.onDestroy();
    }

    /**
     * Cling's binder also hands out the UpnpService itself and its configuration; this one gives
     * only the registry and the control point.
     */
    protected class Binder extends android.os.Binder {
        public Registry getRegistry() {
            return upnpService.getRegistry();
        }

        public ControlPoint getControlPoint() {
            return upnpService.getControlPoint();
        }
    }
}
