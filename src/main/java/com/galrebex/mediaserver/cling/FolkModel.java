/*
 * Tracks the remote UPnP device whose friendly name is "Folk" and watches its USB content. When
 * the device list reports the device, setupDevice stores it, subscribes to its ContentDirectory
 * events and starts the Pulsar indexing monitor. Each content event triggers a browse of the root
 * container. Its direct children are counted to report USB plug and unplug analytics, and checked
 * for the selected folder. Browse callbacks are posted to the main handler. When the device leaves
 * the list, the content subscription is ended; stop() ends both subscriptions.
 */
package com.galrebex.mediaserver.cling;

import android.os.Handler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.UnsupportedDataException;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.gena.RemoteGENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.ServiceType;
import org.jupnp.model.types.UDAServiceId;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.container.Container;

import com.galrebex.mediaserver.utils.AnalyticsApplication;
import com.galrebex.mediaserver.utils.Logger;

public class FolkModel {

    FolkModel(ClingUpnpServiceImpl.LocalBinder binder) {
        this.folkDevice = null;
        this.subscription = null;
        this.selectedFolderId = null;
        this.usbDeviceCount = 0;
        this.firstUpdate = true;
        this.binder = binder;
        this.handler = binder.getHandler();
        this.pulsarMonitor = new PulsarIndexingMonitor(binder);

        this.propertyListener = null;

        this.binder.getDeviceList().addListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // Unchecked cast. DeviceListModel fires both events with a read-only List<Device>
                // as the new value.
                List<Device> devices = (List<Device>) event.getNewValue();

                if (event.getPropertyName().equalsIgnoreCase("added")) {
                    for (final Device device : devices) {
                        // Names match ignoring case, and the first match in list order wins. The
                        // identity check skips the device already tracked, so added events for
                        // other devices do not run setup again.
                        if (device.getDetails().getFriendlyName().equalsIgnoreCase(NAME) && (device != folkDevice)) {
                            Logger.logError(MODEL, String.format("%s found. Initiating device related services", NAME));

                            setupDevice(device);

                            break;
                        }
                    }

                } else if (event.getPropertyName().equalsIgnoreCase("removed")) {
                    // The reference is dropped only when the device is no longer listed. Its
                    // content subscription goes with it, so the device subscribes anew when it returns.
                    if (folkDevice != null && !devices.contains(folkDevice)) {
                        folkDevice = null;
                        if (subscription != null) {
                            subscription.end();
                            subscription = null;
                        }

                        Logger.logError(MODEL, String.format("%s is gone hence reference is unset", NAME));
                    }

                } else
                    Logger.logError(MODEL, String.format("Unhandled property -> %s", event.getPropertyName()));

            }
        });

    }

    private void setupDevice(Device device) {
        // The device is stored first, because subscribeEvents and findPulsarService both reach it
        // through folkDevice.
        this.folkDevice = device;
        subscribeEvents();
        Logger.debug(MODEL, "Setupusblisteners");
        try {
            // If the device has no Pulsar service, the FolkNotFoundException is caught and the
            // monitor is not subscribed.
            this.pulsarMonitor.subscribe(findPulsarService());
        } catch (ServerNotFoundException.FolkNotFoundException e) {
        }
    }

    /**
     * Any lookup failure, including the exception a null folkDevice raises, becomes
     * FolkNotFoundException.
     */
    private Service findPulsarService()
            throws ServerNotFoundException.FolkNotFoundException {
        try {
            return folkDevice.findService(PULSAR_SERVICE);
        } catch (Exception e) {
            throw new ServerNotFoundException.FolkNotFoundException();
        }
    }

    private void subscribeEvents() {
        // Does nothing while a subscription exists, so setupDevice and setSelectedFolder can both
        // call it without creating a second one.
        if (subscription == null) {
            try {
                // getContentService throws FolkNotFoundException when no device is tracked. That
                // lands in the catch below and leaves subscription null.
                subscription = new SubscriptionCallback(this.getContentService()) {

                    @Override
                    protected void failed(GENASubscription subscription, UpnpResponse response, Exception exception, String defaultMsg) {
                    }

                    @Override
                    public void established(GENASubscription subscription) {
                    }

                    @Override
                    public void ended(GENASubscription subscription, CancelReason cancelReason, UpnpResponse response) {
                        // jUPnP also ends it when the device goes (Wi-Fi lost), so the next setupDevice subscribes anew.
                        if (FolkModel.this.subscription == this) FolkModel.this.subscription = null;
                    }

                    @Override
                    public void eventReceived(GENASubscription subscription) {
                        try {
                            // Every event triggers a full root browse. The event's own variables
                            // are not inspected.
                            browseContent();
                        } catch (ServerNotFoundException.FolkNotFoundException e) {
                        }

                    }

                    @Override
                    public void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
                    }

                    @Override
                    protected void invalidMessage(RemoteGENASubscription sub, UnsupportedDataException ex) {
                    }
                };
                binder.getControlPoint().execute(subscription);
            } catch (ServerNotFoundException.FolkNotFoundException e) {
                Logger.debug(MODEL, "Folk not found");
            }
        }
    }

    /**
     * The USB container count from the last browse, and whether a first baseline is still to be
     * taken. Both are written only in onReceived, on the main thread.
     */
    private int usbDeviceCount = 0;
    private boolean firstUpdate = true;

    private void browseContent() throws ServerNotFoundException.FolkNotFoundException {
        this.browse(new ActionCallbacks.BrowseCallback() {

            @Override
            public void onStatus(Browse.Status status) {
            }

            @Override
            public void onReceived(ActionInvocation invocation, DIDLContent didl) {
                // track USB disk count changes and look for the selected folder
                boolean folderFound = false;
                for (Container c : didl.getContainers()) {
                    // This runs per container, but only the first pass can see a new size. For
                    // example, with count 2 and a result of 3 containers, usbPlugged is sent once
                    // and the count becomes 3. An empty result skips the loop and is counted below.
                    if (firstUpdate) {
                        usbDeviceCount = didl.getContainers().size();
                        firstUpdate = false;
                    } else {
                        if (usbDeviceCount < didl.getContainers().size()) {
                            Logger.debug(MODEL, "Usb got connected");
                            AnalyticsApplication.getInstance().sendEvent("usbPlugged", "system");
                        } else if (usbDeviceCount > didl.getContainers().size()) {
                            Logger.debug(MODEL, "Usb got disconnected");
                            AnalyticsApplication.getInstance().sendEvent("usbUnplugged", "system");
                        }
                        usbDeviceCount = didl.getContainers().size();
                    }
                    // Matching stops at the selected folder. The count work happens on the first
                    // pass, so breaking early does not skip it.
                    if (c.getId().equals(selectedFolderId)) {
                        folderFound = true;
                        break;
                    }
                }
                // Example: after a baseline of 2, an empty root result sends usbUnplugged once and
                // resets the count to 0. While firstUpdate is still true the count is 0, so an
                // empty first result sends nothing.
                if (didl.getContainers().isEmpty() && usbDeviceCount > 0) {
                    Logger.debug(MODEL, "Usb got disconnected");
                    AnalyticsApplication.getInstance().sendEvent("usbUnplugged", "system");
                    usbDeviceCount = 0;
                }

                // With no folder selected, nothing is posted. Otherwise, every browse whose root
                // children lack the folder posts FolkLostEvent to the default EventBus on the main
                // thread.
                if (!folderFound && selectedFolderId != null)
                    org.greenrobot.eventbus.EventBus.getDefault().post(new FolkLostEvent());
            }

            @Override
            public void onFailure(ActionInvocation invocation, UpnpResponse operation,
                                  String defaultMsg) {
            }
        });
    }

    public static class FolkLostEvent {
        // Empty event
    }

    /* Public */

    public PulsarIndexingMonitor.IndexingStatus getUsbState(String diskId) {
        // Delegates to the Pulsar monitor, which holds the indexing state for each disk id.
        return pulsarMonitor.getIndexingStatus(diskId);
    }

    /**
     * Ends both subscriptions but keeps folkDevice. A later setSelectedFolder can therefore start
     * the content subscription again without the device being rediscovered.
     */
    void stop() {
        pulsarMonitor.unsubscribe();

        if (subscription != null) {
            subscription.end();
            subscription = null;
        }
    }

    @SuppressWarnings("unchecked")
    public void browse(final ActionCallbacks.BrowseCallback callback) throws ServerNotFoundException.FolkNotFoundException {
        Logger.debug(MODEL, "Browsing USB-Disks");
        Service service = this.getContentService();

        binder.getControlPoint().execute(new Browse(service, "0",
                BrowseFlag.DIRECT_CHILDREN) {

            @Override
            public void failure(final ActionInvocation actionInvocation, final UpnpResponse response, final String defaultMsg) {
                Logger.logError(MODEL, "Failed to browse USB disks -> " + defaultMsg);

                // failure, received and updateStatus all post to the main handler, so the caller's
                // callback runs on that thread rather than on jUPnP's.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(actionInvocation, response, defaultMsg);
                    }
                });
            }

            @Override
            public void received(final ActionInvocation actionInvocation, final DIDLContent didl) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onReceived(actionInvocation, didl);
                    }
                });
            }

            @Override
            public void updateStatus(final Status status) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStatus(status);
                    }
                });
            }
        });
    }

    public Service getContentService()
            throws ServerNotFoundException.FolkNotFoundException {
        try {
            // The ContentDirectory service is looked up by its UDA service id.
            return folkDevice.findService(new UDAServiceId("ContentDirectory"));
        } catch (Exception e) {
            throw new ServerNotFoundException.FolkNotFoundException();
        }
    }

    public void setSelectedFolder(String folderId) {
        // Setting the folder also starts content events if none are active, so the lost-folder
        // check begins with the next event. Passing null turns that check off.
        selectedFolderId = folderId;
        subscribeEvents();
    }

    /* Private */

    private static final String NAME = "Folk";

    private static final String MODEL = "FolkModel";

    /**
     * Service type used to find the Pulsar service on the Folk device.
     */
    private static final ServiceType PULSAR_SERVICE = new ServiceType("parrot-com", "X_PulsarService");

    private Device folkDevice = null;

    private final ClingUpnpServiceImpl.LocalBinder binder;

    private final Handler handler;

    private final PulsarIndexingMonitor pulsarMonitor;

    private PropertyChangeListener propertyListener;

    private SubscriptionCallback subscription = null;

    private String selectedFolderId = null;
}
