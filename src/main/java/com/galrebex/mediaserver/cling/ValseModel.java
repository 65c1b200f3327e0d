/*
 * Watches the control point's device list for a device whose friendly name is "Valse". When one
 * appears, the model subscribes to its ContentDirectory and the vendor service and hands those
 * services to the two state monitors. Each ContentDirectory event starts a background browse of
 * root "0", which records the first container's id. isReady() and the start and stop recording
 * actions all depend on that id. The browse methods run AsyncTasks that issue Browse actions and
 * post results to the binder's handler. Other actions are sent straight through the control point.
 */
package com.galrebex.mediaserver.cling;

import android.os.AsyncTask;
import android.os.Handler;

import com.galrebex.mediaserver.cling.ActionCallbacks.BrowseItemsCallback;
import com.galrebex.mediaserver.cling.ActionCallbacks.MessageCallback;
import com.galrebex.mediaserver.cling.ServerNotFoundException.ValseNotFoundException;
import com.galrebex.mediaserver.utils.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.UnsupportedDataException;
import org.jupnp.model.action.ActionArgumentValue;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.gena.RemoteGENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.ServiceType;
import org.jupnp.model.types.UDAServiceId;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;
import org.greenrobot.eventbus.EventBus;

/**
 * device, rootContainer and changed are shared between the device-list listener, the subscription
 * callbacks and the AsyncTasks, and none of these accesses is synchronized.
 */
public class ValseModel {
    private static final String VALSE_DEVICE_NAME = "Valse";

    private final String logTag = "ValseModel";
    /**
     * Id and title of the first container found under root "0". Its first part is sent as the
     * camera input of StartRecording and StopRecording.
     */
    StringPair rootContainer = null;
    private Device device;
    /**
     * Shared by content browses and root reloads. Starting either one cancels any unfinished task,
     * including one of the other kind.
     */
    private AsyncTask<Void, Void, Void> runningTask = null;
    public StatusListener listener = null;
    /**
     * The ContentDirectory subscription. It is separate from the monitors' own subscriptions and
     * is ended when the device is removed or on reset().
     */
    private SubscriptionCallback subscription = null;
    private final Handler handler;

    private final ClingUpnpServiceImpl.LocalBinder binder;
    private final RecordingStateMonitor recordingState;
    private final ContentService contentState;

    /**
     * Set when the root browse adds or clears rootContainer, and read and cleared in
     * RootContainerTask.notifyListener.
     */
    boolean changed = false;

    public ValseModel(ClingUpnpServiceImpl.LocalBinder upnpService) {
        this.binder = upnpService;
        this.handler = upnpService.getHandler();
        this.recordingState = new RecordingStateMonitor(upnpService);
        this.contentState = new ContentService(upnpService);

        upnpService.getDeviceList().addListener(
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent event) {
                        // The event's new value is taken to be the list of devices that were added
                        // or removed.
                        List<Device> devices = (List<Device>) event.getNewValue();
                        // The first device named "Valse", ignoring case, that is not already the
                        // current device is adopted. The break stops the loop after that one
                        // device.
                        if(event.getPropertyName().equalsIgnoreCase("added")){
                            for (Device valseDevice : devices) {
                                if (valseDevice.getDetails().getFriendlyName().equalsIgnoreCase(VALSE_DEVICE_NAME)
                                        && valseDevice != device) {
                                    Logger.logError(logTag, String.format("%s found. Initiating device related services", VALSE_DEVICE_NAME));
                                    setDevice(valseDevice);
                                    break;
                                }
                            }
                        }else if(event.getPropertyName().equalsIgnoreCase("removed")){
                            // Acts only when the current device is absent from the list. It drops
                            // the device and root container, reports onError and ends the
                            // ContentDirectory subscription.
                            if(device != null && !devices.contains(device)) {
                                device = null;
                                rootContainer = null;
                                if (listener != null) {
                                    listener.onError(VALSE_DEVICE_NAME);
                                }
                                if (subscription != null) {
                                    subscription.end();
                                    subscription = null;
                                }

                                Logger.logError(logTag, String.format("%s is gone hence reference is unset", VALSE_DEVICE_NAME));
                            }
                        }else{
                            Logger.logError(logTag, String.format("Unhandled property -> %s", event.getPropertyName()));
                        }
                    }
                });
    }

    /**
     * Posted on the default EventBus when a root browse finds no containers after a root had been
     * recorded.
     */
    public static class ContentChangedEvent {

    }

    /**
     * If the device has no ContentDirectory service, nothing is started and the callback is never
     * called.
     */
    private void browseContainer(BrowseItemsCallback callback, String filter) throws ValseNotFoundException {
        Service service = getContentDirectoryService();

        if (service != null) {
            if (runningTask != null && runningTask.getStatus() != AsyncTask.Status.FINISHED) {
                runningTask.cancel(true);
            }

            runningTask = new ContentBrowseTask(this, callback, service, filter).execute();
        }
    }

    /**
     * Order matters: the ContentDirectory subscription comes first. If getValseService throws, the
     * recording monitor and contentState are not subscribed.
     */
    private void setDevice(Device valseDevice) {
        device = valseDevice;

        try {
            subscribeContentDirectory();
            recordingState.subscribe(getValseService());
            contentState.subscribe(getContentDirectoryService());
        } catch (ValseNotFoundException ex) {
            Logger.error(logTag, String.format("Setting up %s failed.", VALSE_DEVICE_NAME, logTag), ex);
        }
    }

    /**
     * Any exception from the lookup is turned into ValseNotFoundException. This includes the case
     * where device is null. A service that is absent can still come back as null, which is why
     * callers check for null.
     */
    private Service getContentDirectoryService() throws ValseNotFoundException {
        Service service;
        try {
            service = device.findService(new UDAServiceId("ContentDirectory"));
        } catch (Exception e) {
            throw new ValseNotFoundException();
        }
        return service;
    }

    /**
     * Looks up the vendor service by type "X_ValseService" in the domain "parrot-com".
     */
    private Service getValseService() throws ValseNotFoundException {
        Service service;
        try {
            service = device.findService(new ServiceType("parrot-com", "X_ValseService"));
        } catch (Exception e) {
            throw new ValseNotFoundException();
        }
        return service;
    }

    private void loadRootContainer() throws ValseNotFoundException {
        Service service = getContentDirectoryService();

        if (service != null) {
            if (runningTask != null && runningTask.getStatus() != AsyncTask.Status.FINISHED) {
                runningTask.cancel(true);
            }

            runningTask = new RootContainerTask(this, service).execute();
        }
    }

    /**
     * Holds the model through a WeakReference, so an unfinished task does not keep the model
     * alive. Every step checks first whether the model is still there.
     */
    private static class RootContainerTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<ValseModel> modelRef;
        Service service;

        RootContainerTask(ValseModel model, Service service) {
            this.modelRef = new WeakReference<>(model);
            this.service = service;
        }

        /**
         * Nothing further is done with the BrowseTask after it is built, and all result handling
         * is in its overrides.
         */
        protected Void runRootBrowse(Void... params) {
            ValseModel model = modelRef.get();
            if (model != null) {
                // Browses the direct children of the root ("0") container
                new BrowseTask(model.binder.getControlPoint(), service, "0", BrowseFlag.DIRECT_CHILDREN) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String s) {

                    }

                    @Override
                    public void received(ActionInvocation actionInvocation, DIDLContent content) {
                        ValseModel model = modelRef.get();
                        if (model != null) {
                            // With no containers, the root is cleared and ContentChangedEvent is
                            // posted, but only if a root was set before. Otherwise the first
                            // container is recorded only when no root exists yet, so a different
                            // first container does not replace a root that is already stored.
                            if (content.getContainers().size() == 0) {
                                if (model.rootContainer != null) {
                                    model.rootContainer = null;
                                    model.changed = true;
                                    EventBus.getDefault().post(new ContentChangedEvent());
                                }
                            } else {
                                Container root = content.getFirstContainer();
                                if (model.rootContainer == null) {
                                    model.rootContainer = new StringPair(root.getId(), root.getTitle());
                                    model.changed = true;
                                }
                            }
                        }
                    }

                    @Override
                    public void updateStatus(Status status) {

                    }
                };
            }
            return null;
        }

        /**
         * Runs from onPostExecute. It calls onMessage and clears the flag only when the root
         * browse has set changed.
         */
        protected void notifyListener(Void aVoid) {
            ValseModel model = modelRef.get();
            if (model != null && model.listener != null && model.changed) {
                model.listener.onMessage(VALSE_DEVICE_NAME);
                model.changed = false;
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return runRootBrowse(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            notifyListener(aVoid);
        }
    }

    private static class ContentBrowseTask extends AsyncTask<Void, Void, Void>{
        private WeakReference<ValseModel> modelRef;
        private BrowseItemsCallback callback;
        private Service service;
        private String filter;

        ContentBrowseTask(ValseModel model, BrowseItemsCallback callback, Service service, String filter){
            this.modelRef = new WeakReference<>(model);
            this.callback = callback;
            this.service = service;
            this.filter = filter;
        }

        // Recursively collects the items of all sub containers whose id contains the filter
        private void browseChildren(final Service service, Container parent, final String filter, final List<Item> aggregated){
            ValseModel model = modelRef.get();
            if(model == null){
                return;
            }
            // Only containers whose id contains the filter are descended into. With the filter
            // "/Videos", the container "0/Videos/a" is browsed and "0/Photos" is skipped. The
            // items at each browsed level are added to the shared list.
            new BrowseTask(model.binder.getControlPoint(), service, parent.getId(), BrowseFlag.DIRECT_CHILDREN) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String s) {

                }

                @Override
                public void received(ActionInvocation actionInvocation, DIDLContent content) {
                    for (Container container : content.getContainers()){
                        if(container.getId().contains(filter)){
                            browseChildren(service, container, filter, aggregated);
                        }
                    }

                    aggregated.addAll(content.getItems());
                }

                @Override
                public void updateStatus(Status status) {

                }
            };
        }

        /**
         * Browses root "0" and takes its first container. It collects the items under it that
         * match the filter and posts the list that browseChildren fills to callback.onItems on the
         * handler.
         */
        public Void runBrowse(Void... params) {
            ValseModel model = modelRef.get();
            if(model == null){
                return null;
            }
            new BrowseTask(model.binder.getControlPoint(), service, "0", BrowseFlag.DIRECT_CHILDREN) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String s) {
                    // Failures and status updates are posted to the handler too, so every
                    // BrowseItemsCallback method runs on the handler's thread.
                    final ValseModel model = modelRef.get();
                    if (model != null) {
                        model.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(invocation, operation, s);
                            }
                        });
                    }
                }

                @Override
                public void received(ActionInvocation actionInvocation, DIDLContent didl) {
                    ValseModel model = modelRef.get();
                    if(model == null){
                        return;
                    }
                    final List<Item> items = new ArrayList<>();

                    // With no containers, this returns without calling the callback.
                    if (didl.getContainers().size() == 0) {
                        return;
                    }

                    Container container = didl.getFirstContainer();
                    browseChildren(service, container, filter, items);

                    model.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onItems(items);
                        }
                    });
                }

                @Override
                public void updateStatus(final Status status) {
                    final ValseModel model = modelRef.get();
                    if (model != null) {
                        model.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onStatus(status);
                            }
                        });
                    }
                }
            };
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runBrowse(params);
        }
    }

    /**
     * The filter "/LiveStream" limits the recursive browse to containers whose id contains that
     * text.
     */
    public void browseLiveStream(BrowseItemsCallback callback) throws ValseNotFoundException {
        browseContainer(callback, "/LiveStream");
    }

    /**
     * Calls the vendor action with the given name and no inputs, and returns its "Result" output
     * as text. Unlike browse results, the callback runs directly from the action callback and is
     * not posted to the handler.
     */
    public void invokeAction(String name, final MessageCallback callback) {
        final Service service;

        try {
            service = getValseService();

            if(service == null) {
                callback.onFailure("No service");
                return;
            }

            Action action = service.getAction(name);
            ActionInvocation invocation = new ActionInvocation(action);

            ActionCallback actionCallback = new ActionCallback(invocation) {
                @Override
                public void success(ActionInvocation invocation) {
                    ActionArgumentValue value = invocation.getOutput("Result");
                    callback.onSuccess(value.toString());
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    callback.onFailure("Failed to retrieve data");
                }
            };

            binder.getControlPoint().execute(actionCallback);
        } catch (ValseNotFoundException ex) {
            callback.onFailure("Could not load service");
        }
    }

    /**
     * Sends the given text as the input "Value". An error while setting up or sending the
     * invocation is reported as "action failed", and a successful call is reported as "done".
     */
    public void invokeActionWithValue(String name, String value, final MessageCallback callback) {
        final Service service;

        try {
            service = getValseService();

            if(service == null) {
                callback.onFailure("No service");
                return;
            }

            Action action = service.getAction(name);
            ActionInvocation invocation = new ActionInvocation(action);
            try {
                invocation.setInput("Value", value);

                ActionCallback actionCallback = new ActionCallback(invocation) {
                    @Override
                    public void success(ActionInvocation invocation) {
                        callback.onSuccess("done");
                    }

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        callback.onFailure("Failed to retrieve data");
                    }
                };

                binder.getControlPoint().execute(actionCallback);
            } catch (Exception ex) {
                callback.onFailure("action failed");
            }
        } catch (ValseNotFoundException ex) {
            callback.onFailure("Could not load service");
        }
    }

    /**
     * True only after a device is adopted and a root browse has recorded a container.
     */
    public boolean isReady() {
        return device != null && rootContainer != null;
    }

    /**
     * Ends every subscription and removes the monitor's listeners. device and rootContainer are
     * kept.
     */
    void reset() {
        recordingState.release();
        contentState.unsubscribe();
        if (subscription != null) {
            subscription.end();
            subscription = null;
        }
    }

    /**
     * Does nothing if a subscription already exists. No duration is given, so the library's
     * default applies. Each event reloads the root container, and the other callbacks do nothing.
     */
    private void subscribeContentDirectory() {
        if (subscription == null) {
            try {
                subscription = new SubscriptionCallback(getContentDirectoryService()) {
                    @Override
                    protected void ended(GENASubscription subscription, CancelReason cancelReason, UpnpResponse upnpResponse) {
                    }

                    @Override
                    protected void eventReceived(GENASubscription subscription) {
                        // Content directory changed: reload the root container
                        try {
                            loadRootContainer();
                        } catch (ValseNotFoundException e) {
                        }
                    }

                    @Override
                    protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
                    }

                    @Override
                    protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg) {
                    }

                    @Override
                    public void established(GENASubscription subscription) {
                    }

                    @Override
                    protected void invalidMessage(RemoteGENASubscription sub, UnsupportedDataException ex) {
                    }
                };

                binder.getControlPoint().execute(subscription);
            } catch (ValseNotFoundException ex) {
                Logger.debug(logTag, "Failed to initiate contentlistener for wificamera");
            }
        }
    }

    /**
     * Collects the items under containers whose id contains "/Videos".
     */
    public void browseVideos(BrowseItemsCallback callback) throws ValseNotFoundException {
        browseContainer(callback, "/Videos");
    }

    /**
     * Subscribes the monitor on first use, or after a failure. Without a device the exception is
     * logged, and the monitor is still returned with its default values.
     */
    public RecordingStateMonitor getRecordingState() {
        if (!recordingState.isSubscribed()) {
            try {
                recordingState.subscribe(getValseService());
            } catch (Exception e) {
                Logger.warn(logTag, String.format("ValseService is not yet subscribed for state events since there's no UPNP device found for %s. " +
                        "Hence all the state variables are initialised to default values.", VALSE_DEVICE_NAME));
            }
        }

        return recordingState;
    }

    /**
     * Collects the items under containers whose id contains "/Photos".
     */
    public void browsePhotos(final BrowseItemsCallback callback) throws ValseNotFoundException {
        browseContainer(callback, "/Photos");
    }

    /**
     * Works like getRecordingState, but for the content monitor and the ContentDirectory service.
     */
    public ContentService getContentState() {
        if (!contentState.isSubscribed()) {
            try {
                contentState.subscribe(getContentDirectoryService());
            } catch (Exception e) {
                Logger.warn(logTag, String.format("ValseContentService is not yet subscribed for state events since there's no UPNP device found for %s. " +
                        "Hence all the state variables are initialised to default values.", VALSE_DEVICE_NAME));
            }
        }

        return contentState;
    }

    /**
     * Does nothing unless the vendor service exists and a root container is known. The outcome is
     * only logged.
     */
    public void startRecording() throws ValseNotFoundException {
        final Service service = getValseService();
        ActionCallback callback;
        if (service != null && rootContainer != null) {
            callback = new ActionCallback(new RecordingActions.StartRecordingInvocation(service, rootContainer.first)) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    Logger.debug(logTag, "Failed to call StartRecording: " + defaultMsg);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    Logger.debug(logTag, "Called StartRecording successfully");
                }
            };

            binder.getControlPoint().execute(callback);
        }
    }

    /**
     * Needs the same service and root container as startRecording, and likewise only logs the
     * outcome.
     */
    public void stopRecording() throws ValseNotFoundException {
        final Service service = getValseService();
        ActionCallback callback;
        if (service != null && rootContainer != null) {
            callback = new ActionCallback(new RecordingActions.StopRecordingInvocation(service, rootContainer.first)) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    Logger.debug(logTag, "Failed to call StopRecording: " + defaultMsg);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    Logger.debug(logTag, "Called StopRecording successfully");
                }
            };

            binder.getControlPoint().execute(callback);
        }
    }

    /**
     * Builds the start and stop invocations with the container id as the input "camera". If
     * setting that input fails, the error is logged and the invocation is still built without it.
     */
    static class RecordingActions {
        private static String logTag = "ValseActionCallback";

        static class StartRecordingInvocation extends ActionInvocation {
            StartRecordingInvocation(Service service, String containerId) {
                super(service.getAction("StartRecording"));
                try {
                    setInput("camera", containerId);
                } catch (Exception e) {
                    Logger.error(logTag, "StartRecording: Failed to set 'camera' -> " + containerId, e);
                }
            }
        }

        static class StopRecordingInvocation extends ActionInvocation {
            StopRecordingInvocation(Service service, String containerId) {
                super(service.getAction("StopRecording"));
                try {
                    setInput("camera", containerId);
                } catch (Exception e) {
                    Logger.error(logTag, "StopRecording: Failed to set 'camera' -> " + containerId, e);
                }
            }
        }
    }
}
