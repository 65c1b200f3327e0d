/*
 * Tracks one device whose friendly name is "Multimedia settings" in the binder's device list, and
 * reads or writes that device's Settings UPnP service. A listener registered in the constructor
 * attaches the first matching device on an "added" event and clears it when a "removed" event's
 * list no longer holds it. Attaching starts two asynchronous reads whose Boolean results are
 * cached in fields and announced through sticky EventBus events that carry no data, so subscribers
 * read the getters. The fetch and set methods look up the Settings service again on each call and
 * report only through the callbacks they are given.
 */
package com.galrebex.mediaserver.cling;

import com.galrebex.mediaserver.utils.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionArgumentValue;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.ServiceType;
import org.greenrobot.eventbus.EventBus;

public class SettingsService {

    private final static String serviceName = "SettingsService";
    private Device device = null;
    private final ClingUpnpServiceImpl.LocalBinder upnpService;
    /**
     * Both cached flags are null until a read succeeds and are reset to null when the device goes
     * away or reset() runs, so null means unknown rather than false.
     */
    private Boolean tvEnabled = null;
    private Boolean wifiCameraEnabled = null;

    /**
     * Optional receiver, told of an attach through onMessage and of a removal through onError; it
     * is checked for null before each call.
     */
    public StatusListener listener = null;

    SettingsService(ClingUpnpServiceImpl.LocalBinder service)
    {
        upnpService = service;
        // For both event names the event's new value is cast to a list of devices; any other
        // property name is only logged.
        upnpService.getDeviceList().addListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                final List<Device> devices = (List<Device>)event.getNewValue();
                if(event.getPropertyName().equalsIgnoreCase("added")) {
                    for (Device d : devices) {
                        final String deviceName = d.getDetails().getFriendlyName();
                        // The d != device test skips the device that is already attached, so a
                        // repeated added event does not restart the reads for it.
                        if (deviceName.equalsIgnoreCase("Multimedia settings") && d != device) {
                            Logger.logError(serviceName, String.format("%s found. Initiating device related services", "Multimedia settings"));
                            attachDevice(d);
                            if(listener != null) {
                                listener.onMessage("Multimedia settings");
                            }
                            // Only the first matching device is attached
                            break;
                        }
                    }
                } else if (event.getPropertyName().equalsIgnoreCase("removed")) {
                    if (device != null) {
                        // The device is cleared only when the event's list no longer contains it;
                        // contains compares with the Device's equals.
                        if(!devices.contains(device)) {
                            device = null;
                            // The cached flags are dropped along with the device, so the getters
                            // return null afterwards.
                            tvEnabled = null;
                            wifiCameraEnabled = null;
                            if(listener != null) {
                                listener.onError("Multimedia settings");
                            }
                            Logger.logError(serviceName, String.format("%s is gone hence reference is unset" , "Folk"));
                        }
                    }
                } else {
                    Logger.logError(serviceName, String.format("Unhandled property -> %s", event.getPropertyName()));
                }
            }
        });
    }

    /**
     * The two reads run independently and may answer in either order, each writing only its own
     * field. A failed read is only logged and leaves its field unchanged.
     */
    private void attachDevice(Device device){
        this.device = device;
        fetchTvEnabled(new ActionCallbacks.ValueCallback() {
            @Override
            public void onValue(Boolean value) {
                tvEnabled = value;
                // postSticky keeps the last event, so a subscriber that registers later still
                // receives it.
                EventBus.getDefault().postSticky(new TvEnabledEvent());
            }

            @Override
            public void onFailure(String reason) {
                Logger.debug(serviceName, "Failed to read tvEnabled: " + reason);
            }
        });
        fetchWifiCameraEnabled(new ActionCallbacks.ValueCallback() {
            @Override
            public void onValue(Boolean value) {
                wifiCameraEnabled = value;
                EventBus.getDefault().postSticky(new WifiCameraEnabledEvent());
            }

            @Override
            public void onFailure(String reason) {
                Logger.debug(serviceName, "Failed to read wifiCameraEnabled: " + reason);
            }
        });
    }

    /**
     * Callers treat a null result as "no service". Any exception, such as the one thrown when no
     * device is attached, becomes MultimediaNotFoundException.
     */
    private Service getSettingsService() throws ServerNotFoundException.MultimediaNotFoundException {
        try {
            return device.findService(new ServiceType("schemas-upnp-org", "Settings"));
        } catch (Exception e) {
            throw new ServerNotFoundException.MultimediaNotFoundException();
        }
    }

    /**
     * Clears the device and the cached flags without notifying the listener or posting events.
     */
    void reset() {
        this.device = null;
        tvEnabled = null;
        wifiCameraEnabled = null;
    }

    /**
     * The callback gets exactly one call: onValue(Boolean) on success, or onFailure(String) with a
     * reason when there is no service, the action fails or an exception is thrown.
     */
    public void fetchTvEnabled(final ActionCallbacks.ValueCallback callback) {
        try
        {
            Service settingsService = getSettingsService();
            if(settingsService == null) {
                Logger.logError(serviceName, "Could not find settings service");
                callback.onFailure("No service");
            } else {
                final Action action = settingsService.getAction ("GetTvEnable");
                ActionInvocation invocation = new ActionInvocation(action);

                ActionCallback actionCallback = new ActionCallback (invocation) {
                    @Override
                    public void success(ActionInvocation invocation)
                    {
                        ActionArgumentValue result = invocation.getOutput("TvEnable");
                        // Only the text 1, in any letter case, maps to true; any other output,
                        // including 0, maps to false.
                        callback.onValue(result.toString().equalsIgnoreCase("1"));
                    }

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                        callback.onFailure("Failed to retrieve data");
                    }
                };

                // execute hands the action to the control point, and the result reaches callback
                // through success or failure above.
                upnpService.getControlPoint ().execute (actionCallback);
            }
        }
        catch (Exception e)
        {

            Logger.error (serviceName, "GetTvEnabled: Failed", e);
            callback.onFailure("Failed to retrieve data");
        }
    }

    /**
     * A missing service surfaces as an exception here and is reported as
     * onFailure("Exception"). The passphrase itself is never logged.
     */
    public void setWifiPassphrase(String password, final ActionCallbacks.SimpleCallback callback) {
        try
        {
            final Action action = getSettingsService().getAction ("SetWifiPassphrase");
            ActionInvocation invocation = new ActionInvocation(action);
            // The password is passed as given to the wifiPassphrase input argument.
            invocation.setInput("wifiPassphrase", password);
            ActionCallback actionCallback = new ActionCallback (invocation) {
                @Override
                public void success(ActionInvocation invocation)
                {
                    Logger.debug(serviceName, "Changed wifi passphrase successfully");
                    callback.onCompleted();
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                    Logger.debug(serviceName, "Failed to change wifi: " + s);
                    // The control point's failure message is passed on unchanged, whereas the
                    // fetch methods give a fixed reason.
                    callback.onFailure(s);
                }
            };
            upnpService.getControlPoint().execute (actionCallback);
        }
        catch (Exception e)
        {
            Logger.error(serviceName, "SetWifiPassphrase: Failed to set 'password'", e);
            callback.onFailure("Exception");
        }
    }

    @SuppressWarnings("unused")
    public Boolean getTvEnabled() {
        return tvEnabled;
    }

    /**
     * Marker events without fields; they only signal that the matching getter now holds a fresh
     * value.
     */
    public static class TvEnabledEvent {}
    public static class WifiCameraEnabledEvent {}

    /**
     * Follows the same flow as fetchTvEnabled, but uses the GetWifiCameraEnable action and its
     * WifiCameraEnable output; the callback gets exactly one call.
     */
    @SuppressWarnings("unused")
    public void fetchWifiCameraEnabled(final ActionCallbacks.ValueCallback callback) {
        try
        {
            Service settingsService = getSettingsService();
            if(settingsService == null) {
                Logger.logError(serviceName, "Could not find settings service");
                callback.onFailure("No service");
            } else {
                final Action action = settingsService.getAction ("GetWifiCameraEnable");
                ActionInvocation invocation = new ActionInvocation(action);

                ActionCallback actionCallback = new ActionCallback (invocation) {
                    @Override
                    public void success(ActionInvocation invocation)
                    {
                        ActionArgumentValue result = invocation.getOutput("WifiCameraEnable");
                        // As with the TV flag, only the text 1 gives true.
                        callback.onValue(result.toString().equalsIgnoreCase("1"));
                    }

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                        callback.onFailure("Failed to retrieve data");
                    }
                };

                upnpService.getControlPoint ().execute (actionCallback);
            }
        }
        catch (Exception e)
        {
            Logger.error (serviceName, "GetTvEnabled: Failed", e);
            callback.onFailure("Failed to retrieve data");
        }
    }

    @SuppressWarnings("unused")
    public Boolean getWifiCameraEnabled() {
        return wifiCameraEnabled;
    }
}
