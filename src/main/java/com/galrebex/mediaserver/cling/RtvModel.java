/*
 * Tracks the UPnP device whose friendly name is "RTV" on the control point's device list and
 * reaches its tuner configuration and ContentDirectory services. The channel list comes from
 * browsing "tv/stream" on the ContentDirectory and is updated in place in one shared ChannelList.
 * Each channel's programme guide is fetched over HTTP as XML and parsed into programmes. Start and
 * stop recording are sent as UPnP actions, with results posted to the handler. Between
 * startUpdates and stopUpdates, the inner ChannelUpdater reloads the list and then refreshes
 * guides two channels at a time on a growing delay, while EPG change events trigger list reloads.
 */
package com.galrebex.mediaserver.cling;

import android.os.AsyncTask;
import android.os.Handler;

import com.galrebex.mediaserver.cling.ServerNotFoundException.RtvNotFoundException;
import com.galrebex.mediaserver.models.ChannelList;
import com.galrebex.mediaserver.models.NewChannel;
import com.galrebex.mediaserver.models.NewChannelProgram;
import com.galrebex.mediaserver.utils.DisplayUtils;
import com.galrebex.mediaserver.utils.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.ServiceType;
import org.jupnp.model.types.UDAServiceId;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RtvModel {

    private final String LOGTAG = "RtvModel";
    /**
     * Handler taken from the UPnP context; recording and resource-browse results are posted here
     * so callers get them on its thread.
     */
    private final Handler handler;
    private final ClingUpnpServiceImpl.LocalBinder upnpContext;
    private final TvTunerService tunerService;

    /**
     * The current RTV device, or null while none is known; every service lookup goes through it.
     */
    private Device device = null;
    /**
     * Kept so initDevice can remove the previous logging listener before adding a new one when a
     * device is found again.
     */
    private PropertyChangeListener tunerStateListener = null;

    /**
     * Gets onMessage("RTV") once a device is set up and onError("RTV") when it leaves the network;
     * may be null.
     */
    public StatusListener rtvStateListener = null;

    /**
     * Created once in the constructor and never replaced, so holders of getChannelList see later
     * updates.
     */
    private ChannelList channelList = null;
    private ChannelUpdater channelUpdater = null;

    /**
     * When the "EpgListUpdated" property changes, the channel list is downloaded again.
     */
    PropertyChangeListener epgListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            if(event.getPropertyName().equalsIgnoreCase("EpgListUpdated")) {
                Logger.debug(LOGTAG, "LIST changed");
                try {
                    // Runs only while epgListener is registered, which startUpdates does and
                    // stopUpdates undoes. A missing device is logged and the list stays as it was.
                    downloadChannelList(new ActionCallbacks.ChannelListCallback() {
                        @Override
                        public void onLoaded() {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new ChannelList.ChannelListChangedEvent());
                        }
                        @Override
                        public void onFailed() {
                            Logger.warn(LOGTAG, "Failed to update channellist after EPG change");
                        }
                    });
                } catch (RtvNotFoundException e) {
                    Logger.warn(LOGTAG, "RTV not found, failed to update channellist after EPG change");
                }

            }
        }
    };
    /**
     * Created lazily by startUpdates and reused across later start and stop cycles.
     */
    EpgSubscriber epgMonitor = null;
    /**
     * Guards startUpdates so a second call cannot register epgListener twice or start a second
     * refresh.
     */
    private boolean started = false;

    /**
     * Only builds state and a device-list listener; no device is known until an "added" event
     * names one, so service lookups throw until then.
     */
    RtvModel(ClingUpnpServiceImpl.LocalBinder upnpContext) {
        this.upnpContext = upnpContext;
        this.handler = upnpContext.getHandler();
        this.tunerService = new TvTunerService(upnpContext);
        this.channelList = new ChannelList();
        upnpContext.getDeviceList().addListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // Both "added" and "removed" carry the device list as the new value; for "removed"
                // it is the list left after removal.
                List<Device> devices = (List<Device>) event.getNewValue();
                if (event.getPropertyName().equalsIgnoreCase("added")) {
                    for (Device d : devices) {
                        // Only the first matching device is taken, then the loop returns. A device
                        // equal to the current one is skipped so re-announcements do not
                        // resubscribe.
                        if (d.getDetails().getFriendlyName().equalsIgnoreCase("RTV") && d != device) {
                            Logger.logError(LOGTAG, String.format("%s found. Initiating device related services", "RTV"));
                            RtvModel.this.initDevice(d);
                            return;
                        }
                    }
                } else if (event.getPropertyName().equalsIgnoreCase("removed")) {
                    // The device is cleared only if it is no longer in the list, so removals of
                    // other devices leave it in place.
                    if (device != null && !devices.contains(device)) {
                        device = null;
                        if(rtvStateListener != null){
                            rtvStateListener.onError("RTV");
                        }
                        Logger.logError(LOGTAG, String.format("%s is gone hence reference is unset", "RTV"));
                    }
                } else {
                    Logger.logError(LOGTAG, String.format("Unhandled property -> %s", event.getPropertyName()));
                }
            }
        });
    }

    /**
     * Stores the device first because findTunerService reads the field. If the tuner service is
     * missing, the device stays set but no listener is added and rtvStateListener is not told.
     */
    private void initDevice(Device device) {
        this.device = device;
        try {
            tunerService.subscribe(findTunerService());
            // Removing the old listener first keeps one logging listener after repeated device
            // discoveries.
            tunerService.removeListener(tunerStateListener);
            tunerService.addListener(tunerStateListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    String oldValue = event.getOldValue() == null ? "NULL" : event.getOldValue().toString(), newValue = event.getNewValue() == null ? "NULL" : event.getNewValue().toString();
                    Logger.verbose(LOGTAG, String.format("TvTunerConfigurationService-----------------------------------[Key: %s] -> [Old: %s], [New: %s]", event.getPropertyName(), oldValue, newValue));
                }
            });
            if(this.rtvStateListener != null){
                this.rtvStateListener.onMessage("RTV");
            }
        } catch (RtvNotFoundException e) {
            Logger.error(LOGTAG, String.format("What the hell! Why haven't it still found the device (%s). Setting up %s failed. ", "RTV", LOGTAG), e);
        }
    }

    /**
     * Any failure becomes RtvNotFoundException, including the NullPointerException raised when no
     * device is set.
     */
    private Service findTunerService() throws RtvNotFoundException {
        try {
            return device.findService(new ServiceType("parrot-com", "X_TunerConfigurationService"));
        } catch (Exception e) {
            throw new RtvNotFoundException();
        }
    }

    private Service findContentDirectoryService() throws RtvNotFoundException {
        try {
            return device.findService(new UDAServiceId("ContentDirectory"));
        } catch (Exception e) {
            throw new RtvNotFoundException();
        }
    }


    void stopTunerEvents() {
        tunerService.unsubscribe();
    }

    public void downloadChannelList(final ActionCallbacks.ChannelListCallback cb) throws RtvNotFoundException {
        // The service is looked up on the caller's thread, so RtvNotFoundException reaches the
        // caller before any background work starts.
        final Service service = findContentDirectoryService();
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                final String objectId = "tv/stream";
                // The background step only constructs the browse task; its results come back only
                // through received, failure and updateStatus.
                new BrowseTask(upnpContext.getControlPoint(), service, objectId, BrowseFlag.DIRECT_CHILDREN) {
                    @Override
                    public void received(ActionInvocation invocation, DIDLContent didl) {
                        Logger.debug(LOGTAG, "received dowloadchannellist");
                        // Every current channel is flagged only once the list has arrived, so a
                        // failed browse keeps them all.
                        channelList.flagAll();
                        for (Container container : didl.getContainers()) {
                            String title = container.getTitle();
                            // Drops the ten-character "tv/stream/" prefix, so a container id
                            // "tv/stream/42" becomes the channel id "42", the same form
                            // browseStreamResources puts back behind that prefix.
                            String id = container.getId().substring(10);
                            channelList.addChannel(new NewChannel(id, title));
                        }
                        channelList.removeFlaggedAndSort();
                        // Unlike the recording and resource callbacks, these are not posted to the
                        // handler.
                        cb.onLoaded();
                    }

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        // On failure the list is tidied without a new flagAll, and the caller
                        // still gets onFailed.
                        channelList.removeFlaggedAndSort();
                        cb.onFailed();
                    }

                    @Override
                    public void updateStatus(Status status) {
                    }
                };
                return null;
            }
        }.execute();
    }

    /**
     * Sends one StopRecording action to the tuner service; success and failure are each posted to
     * the handler before reaching cb.
     */
    public void stopRecording(final ActionCallbacks.RequestCallback cb) throws RtvNotFoundException {
        Logger.verbose(LOGTAG, "Stopping TV recording on AGU");
        final Service tunerService = findTunerService();
        upnpContext.getControlPoint().execute(new ActionCallback(new ActionCallbacks.StopRecordingAction(tunerService)) {
            @Override
            public void success(ActionInvocation invocation) {
                Logger.debug(LOGTAG, "StopRecording executed successfully!");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onDone();
                    }
                });
            }

            @Override
            public void failure(ActionInvocation invocation, final UpnpResponse operation, final String defaultMsg) {
                Logger.logError(LOGTAG, "Failed to execute StopRecording -> " + defaultMsg);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onFailure(operation, defaultMsg);
                    }
                });
            }
        });
    }


    /**
     * Needs no UPnP device: the address comes from DisplayUtils. Programmes are added to the
     * channel as they parse, and the callback reaches the main thread once the whole document has
     * been read.
     */
    public void downloadEpg(final NewChannel channel, final ActionCallbacks.DownloadCallback callback){
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            private Exception exception = null;
            @Override
            protected Void doInBackground(Void... params) {
                HttpURLConnection urlConnection = null;
                try {
                    long start = System.currentTimeMillis();
                    // The channel id is placed in the query without encoding, so ids must already
                    // be valid in a URL.
                    String url = String.format("http://%s/tv/epg?service=%s", DisplayUtils.getRtvAddress(upnpContext.getContext()), channel.getChannelId());
                    Logger.debug(LOGTAG, "Requested EPG for: " + url);
                    URL requestUrl = new URL(url);
                    urlConnection = (HttpURLConnection) requestUrl.openConnection();
                    // Both the connect and read waits are capped at 60 seconds; a timeout surfaces
                    // as an IOException and ends the parse.
                    urlConnection.setConnectTimeout(60000);
                    urlConnection.setReadTimeout(60000);
                    InputStream in = urlConnection.getInputStream();
                    long midTime = System.currentTimeMillis();

                    XmlPullParser myparser = XmlPullParserFactory.newInstance().newPullParser();
                    myparser.setInput(in, "UTF-8");
                    NewChannelProgram program = null;
                    // Start times are read as fourteen digits, year to second, and taken as UTC,
                    // so the stored Date does not depend on the phone's time zone.
                    SimpleDateFormat dateParser = new SimpleDateFormat("yyyyMMddHHmmss");
                    dateParser.setTimeZone(TimeZone.getTimeZone("UTC"));
                    int event = myparser.getEventType();
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_DOCUMENT:
                                break;

                            case XmlPullParser.START_TAG:
                                String name = myparser.getName();
                                // Each programme start tag begins a new programme. A bad start
                                // time is recorded as the error, but parsing goes on with that
                                // programme.
                                if (name.equalsIgnoreCase("programme")) {
                                    program = new NewChannelProgram();
                                    try{
                                        Date startDate = dateParser.parse(myparser.getAttributeValue(null, "start"));
                                        program.setStartTime(startDate);
                                    }catch (ParseException | NullPointerException e) {
                                        // A missing start attribute reaches parse as null.
                                        e.printStackTrace();
                                        exception = e;
                                        Logger.warn(LOGTAG, "Could not parse start date for program.");
                                    }
                                } else if (program != null) {
                                    if (name.equalsIgnoreCase("title")) {
                                        program.setTitle(myparser.nextText());
                                    } else if (name.equalsIgnoreCase("desc")) {
                                        program.setDescription(myparser.nextText());
                                    } else if (name.equalsIgnoreCase("length")) {
                                        try {
                                            // Length is whole seconds; a non-numeric value records
                                            // the error and leaves the duration unset.
                                            program.setDurationSeconds(Integer.parseInt(myparser.nextText()));
                                        } catch (NumberFormatException e) {
                                            exception = e;
                                            Logger.warn(LOGTAG, "Could not parse length for program.");
                                        }
                                    } else if (name.equalsIgnoreCase("category")) {
                                        String tags = myparser.nextText();
                                        if (tags != null) {
                                            // Splits on "/" after trimming only the outer ends, so
                                            // " News / Sport " gives the tags "News " and "
                                            // Sport"; repeated tags collapse into one in the set.
                                            program.setTags(new HashSet<>(Arrays.asList(tags.trim().split("/"))));
                                        }
                                    }
                                }

                                break;

                            case XmlPullParser.END_TAG:
                                // A programme is kept only if isValid accepts it at its end tag;
                                // others are dropped silently.
                                if (myparser.getName().equalsIgnoreCase("programme")) {
                                    if (program != null && program.isValid()) {
                                        channel.addProgram(program);
                                    }
                                }
                                break;
                        }
                        event = myparser.next();
                    }

                    final long end = System.currentTimeMillis();
                    // Fetch time covers connecting until the stream opens; parse time covers
                    // reading and parsing the body.
                    Logger.debug(LOGTAG, String.format("EPG done for %s. Fetch: %s. Parse: %s", channel.getChannelId(), midTime - start, end - midTime));
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    exception = e;
                } catch (IOException e) {
                    e.printStackTrace();
                    exception = e;
                } finally {
                    if(urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // AsyncTask runs this on the main thread, so the callback fires there and not on
                // the handler.
                deliverResult(aVoid);
            }

            private void deliverResult(Void aVoid){
                // Any recorded exception, even one from a single bad start or length, makes the
                // whole download report onError, though the programmes already parsed stay added
                // to the channel.
                if(exception == null){
                    callback.onDone();
                }
                else {
                    callback.onError(exception);
                }
            }
        };
        task.execute();
    }

    /**
     * Browses the metadata of one stream container and returns the values of its resources.
     * Results, failures and status updates are all posted to the handler.
     */
    public void browseStreamResources(String streamId, final ActionCallbacks.BrowseResourcesCallback callback) throws RtvNotFoundException {
        final Service service = findContentDirectoryService();
        // Same prefix that downloadChannelList strips from container ids, so streamId is the
        // channel id stored in NewChannel.
        final String objectId = "tv/stream/" + streamId;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                new BrowseTask(upnpContext.getControlPoint(),
                        service, objectId, BrowseFlag.METADATA, "*",
                        0L, null, (SortCriterion[]) null) {
                    @Override
                    public void received(final ActionInvocation invocation, final DIDLContent didl) {
                        final List<String> resources = new ArrayList<>();
                        // Only the first container of the reply is read; its resources keep their
                        // order in the list.
                        for (Res r : didl.getFirstContainer().getResources()) {
                            resources.add(r.getValue());
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResources(resources);
                            }
                        });
                    }

                    @Override
                    public void failure(final ActionInvocation invocation, final UpnpResponse operation, final String defaultMsg) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(invocation, operation, defaultMsg);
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
                };
                return null;
            }
        }.execute();
    }

    /**
     * Two UPnP actions run in a chain: SetRecordingDevice with the container, then StartRecording
     * only after that succeeds. cb gets onDone once both succeed, or onFailure from whichever step
     * fails first.
     */
    public void startRecordingOn(Container container, final ActionCallbacks.RequestCallback cb) throws RtvNotFoundException {
        Logger.verbose(LOGTAG, String.format("Setting recording device Id: [Name: %s] [Id: %s]", container.getTitle(), container.getId()));
        final Service tunerService = findTunerService();
        upnpContext.getControlPoint().execute(new ActionCallback(new ActionCallbacks.SetRecordingDeviceAction(tunerService, container)) {
            @Override
            public void success(ActionInvocation invocation) {
                Logger.debug(LOGTAG, "SetRecordingDeviceId executed successfully!");
                Logger.verbose(LOGTAG, "Starting TV recording on AGU");
                // Sent from the first action's success callback, so the tuner already has the
                // recording device when recording starts.
                upnpContext.getControlPoint().execute(new ActionCallback(new ActionCallbacks.StartRecordingAction(tunerService)) {
                    @Override
                    public void success(ActionInvocation invocation) {
                        Logger.debug(LOGTAG, "StartRecording executed successfully!");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onDone();
                            }
                        });
                    }

                    @Override
                    public void failure(ActionInvocation invocation, final UpnpResponse operation, final String defaultMsg) {
                        Logger.logError(LOGTAG, "Failed to execute StartRecording -> " + defaultMsg);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onFailure(operation, defaultMsg);
                            }
                        });
                    }
                });
            }

            @Override
            public void failure(ActionInvocation invocation, final UpnpResponse operation, final String defaultMsg) {
                Logger.logError(LOGTAG, "Failed to execute SetRecordingDeviceId -> " + defaultMsg);
                // A failed first step ends the chain, so StartRecording is never sent.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onFailure(operation, defaultMsg);
                    }
                });
            }
        });
    }

    public boolean hasDevice() {
        return device != null;
    }

    public TvTunerService getTunerService() {
        // Subscribes lazily on each call until it works. Without a device the service is still
        // returned, unsubscribed, with its default state values.
        if (!tunerService.isSubscribed()) {
            try {
                tunerService.subscribe(findTunerService());
            } catch (RtvNotFoundException e) {
                Logger.warn(LOGTAG, String.format("TvTunerConfigurationService is not yet subscribed for state events since there's no UPNP device found for %s. Hence all the state variables are initialised to default values.", "RTV"));
            }
        }
        return tunerService;
    }

    public ChannelList getChannelList() {
        return channelList;
    }

    /**
     * Starts EPG change events and the periodic channel refresh; stopUpdates undoes both.
     */
    public void startUpdates() {
        if (started) {
            return;
        }
        if(channelUpdater == null) {
            channelUpdater = new ChannelUpdater();
        }
        if(epgMonitor == null) {
            epgMonitor = new EpgSubscriber(upnpContext);
        }
        try {
            // The subscribe is retried on each start until a device is known; without one, only
            // the timed refresh runs.
            if(!epgMonitor.isSubscribed()) {
                epgMonitor.subscribe(findContentDirectoryService());
            }
        } catch (RtvNotFoundException e) {
            // no RTV device yet, EPG events stay unsubscribed
        }
        // Added on every start, which is balanced by the removal in stopUpdates.
        epgMonitor.addListener(epgListener);
        channelUpdater.resetDelay();
        // Clears the flag set by stopScheduling so ticks run again.
        channelUpdater.stopped = false;
        started = true;
        // Ticks are scheduled only after this first list download succeeds.
        channelUpdater.refreshChannels();
    }

    /**
     * Reverses startUpdates and clears started so it can run again; it reads epgMonitor and
     * channelUpdater, which startUpdates creates.
     */
    public void stopUpdates() {
        started = false;
        epgMonitor.unsubscribe();
        epgMonitor.removeListener(epgListener);
        channelUpdater.stopScheduling();
    }


    /**
     * Refreshes every channel's guide from a shared cursor, keeping at most two downloads per tick
     * in flight, and reloads the channel list on a delay that grows to a cap.
     */
    class ChannelUpdater {

        /**
         * The no-argument Handler binds to the looper of the thread that creates this updater,
         * which is the thread calling startUpdates the first time.
         */
        private Handler handler = new Handler();
        /**
         * Shared cursor for both download chains; it returns to 0 only when the last channel's
         * download finishes.
         */
        private int channelIndex = 0;
        /**
         * Gate for starting further downloads; cleared when a pass ends or updates stop.
         */
        private boolean updating = false;
        /**
         * Counts chains started in the current tick.
         */
        private int pendingRequests = 0;
        /**
         * Delay steps and cap in milliseconds.
         */
        private int delayStep = 5000;
        private int maxDelay = 60000;
        private boolean stopped = false;
        /**
         * Delay before the next tick; resetDelay puts it back to 0 on each startUpdates.
         */
        private int currentDelay = 0;

        Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                // Reset to zero each tick, so two new chains start whether or not the last tick's
                // chains have finished; they continue from the shared cursor and do not restart at
                // 0.
                pendingRequests = 0;
                if(stopped){
                    return;
                }
                // Each chain downloads one channel and then pulls the next index when it finishes,
                // so at most two downloads run in parallel per tick.
                int chainCount = 2;
                if(pendingRequests < chainCount){
                    updating = true;
                }
                // With an empty list or a cursor already past the end, both calls return early and
                // nothing starts.
                while (pendingRequests < chainCount) {
                    updateNextChannel();
                    pendingRequests++;
                }

                // Delays grow 5000, 10000, up to 60000 ms, then stay at 60000: twelve ticks reach
                // the cap.
                if (currentDelay < maxDelay) {
                    currentDelay += delayStep;
                }
                handler.postDelayed(this, currentDelay);
                // The list reload runs on every tick, after the next tick is already scheduled.
                updateChannelList();
            }
        };

        /**
         * Downloads one channel's guide and then either continues its chain or ends the pass.
         */
        private void updateChannel(final int index, final NewChannel channel) {
            downloadEpg(channel, new ActionCallbacks.DownloadCallback() {
                private void onUpdateDone() {
                    Logger.debug(LOGTAG, "UpdateChannelsit finished pos: "+ index + ", size: "+ channelList.getChannels().size());
                    // With three channels, chains take 0 and 1 and the cursor moves to 2.
                    // Finishing 0 starts 2 and moves the cursor to 3. Finishing 1 finds the cursor
                    // at the end. Finishing 2 (index 2, not below 2) resets the cursor and clears
                    // updating, which stops the other chain too.
                    if (index < channelList.getChannels().size() - 1) {
                        Logger.debug(LOGTAG, "UpdateChannelsit 2 ");
                        ChannelUpdater.this.updateNextChannel();
                    }else{
                        Logger.debug(LOGTAG, "UpdateChannelsit 1 ");
                        channelIndex = 0;
                        pendingRequests--;
                        updating = false;
                    }
                }

                @Override
                public void onDone() {
                    // Ended programmes are dropped before listeners are told the channel changed.
                    channel.removeEnded();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new NewChannel.ChannelUpdatedEvent(channel));
                    onUpdateDone();
                }

                @Override
                public void onError(Exception e) {
                    Logger.logError(LOGTAG, String.format("Failed to download EPG. (%s)", e.getMessage()));
                    e.printStackTrace();
                    // A failed channel still moves its chain on, so one bad guide does not stall
                    // the pass.
                    onUpdateDone();
                }
            });
        }

        /**
         * Clearing updating stops in-flight chains from starting another channel. Downloads
         * already running still finish. Setting stopped keeps a tick that a channel list download
         * still in flight starts from running and rescheduling itself; startUpdates clears it.
         */
        private void stopScheduling(){
            updating = false;
            stopped = true;
            if(updateRunnable != null && handler != null){
                handler.removeCallbacks(updateRunnable);
            }
        }

        /**
         * Resets the cursor and chain state, then loads the list before the first tick. A
         * successful load runs a tick at once and posts both loaded and changed events.
         */
        private void refreshChannels() {
            channelIndex = 0;
            updating = false;
            pendingRequests = 0;

            try {
                upnpContext.getRtvModel().downloadChannelList(new ActionCallbacks.ChannelListCallback() {
                    @Override
                    public void onLoaded() {
                        runScheduledUpdate();
                        org.greenrobot.eventbus.EventBus.getDefault().post(new ChannelList.ChannelListLoadedEvent());
                        org.greenrobot.eventbus.EventBus.getDefault().post(new ChannelList.ChannelListChangedEvent());
                    }

                    @Override
                    public void onFailed() {
                        Logger.debug(LOGTAG, "Failed to get channels, trying again");
                        // Retries straight away, with no delay or retry limit, until a browse
                        // succeeds.
                        refreshChannels();
                    }
                });
            } catch (RtvNotFoundException e) {
                // When no device is found, no tick is scheduled and no retry happens; only another
                // startUpdates, after stopUpdates, calls this again.
                Logger.logError(LOGTAG, String.format("failed with channeles etc. (%s)", e.getMessage()));
            }
        }

        private void runScheduledUpdate() {
            // Runs the tick directly on the calling thread instead of posting it, so the first
            // downloads start without waiting for a delay.
            updateRunnable.run();
        }

        /**
         * Reloads the list in place and posts ChannelListChangedEvent on success; failure is only
         * logged, and the next tick tries again.
         */
        private void updateChannelList(){
            try {
                downloadChannelList(new ActionCallbacks.ChannelListCallback() {
                    @Override
                    public void onLoaded() {
                        Logger.debug(LOGTAG, "Updating Channellist");
                        org.greenrobot.eventbus.EventBus.getDefault().post(new ChannelList.ChannelListChangedEvent());
                    }

                    @Override
                    public void onFailed() {
                        Logger.debug(LOGTAG, "Failed to get channels");
                    }
                });
            } catch (RtvNotFoundException e) {
                Logger.logError(LOGTAG, String.format("failed with channeles etc. (%s)", e.getMessage()));
            }
        }

        private void updateNextChannel() {
            Logger.debug(LOGTAG, "UpdateChannelsit: "+ channelIndex);
            // Stops a chain once the pass is over or the cursor has passed the end, for example
            // after the list shrank on a reload.
            if (!updating || channelIndex >= channelList.getChannels().size()) {
                Logger.debug(LOGTAG, "UpdateChannelsit - early out size: "+ channelList.getChannels().size()+" ,updating: "+updating);
                return;
            }
            Logger.debug(LOGTAG, "UpdateChannelsit size: "+ channelList.getChannels().size());
            updateChannel(channelIndex, channelList.getChannels().get(channelIndex));
            channelIndex++;
        }
        public void resetDelay(){
            // A start after a stop begins again at the 5000 ms first step.
            currentDelay = 0;
        }
    }

}
