/*
 * Mirrors the evented state variables of a UPnP tuner service into fields and republishes each one
 * as a property change. subscribe() replaces any running subscription. On every event,
 * eventReceived reads all sixteen variables in a fixed order, stores each field, and posts its old
 * and new values to the Handler taken from the binder, where PropertyChangeSupport notifies
 * listeners. A missing variable falls back to null, false, zero, an empty list or an enum default;
 * NumberOfAntennas instead keeps its last value. The fields are written from the subscription
 * callbacks and read through the getters, and unsubscribe() ends the subscription and removes
 * every listener.
 */
package com.galrebex.mediaserver.cling;

import android.os.Handler;

import com.galrebex.mediaserver.utils.Logger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.state.StateVariableValue;

public final class TvTunerService {
    private final static String serviceName = "TvTunerConfigurationService";
    private final Handler handler;
    private final ClingUpnpServiceImpl.LocalBinder upnpService;
    private SubscriptionCallback subscription;
    private final PropertyChangeSupport changeSupport;

    /**
     * Starts at 4 and, unlike the other integers, keeps its previous value when an event lacks it.
     */
    private int numberOfAntennas = 4;
    private int recordingDuration = 0;

    /**
     * NORMAL is also what TunerState.fromString returns for a missing or unknown label.
     */
    private TunerState tunerState = TunerState.NORMAL;

    private String recordingDeviceId;
    public String getRecordingDeviceId() { return recordingDeviceId; }
    /**
     * OFF is also what RecordingStatus.fromString returns for a missing or unknown label.
     */
    private RecordingStatus recordingStatus = RecordingStatus.OFF;
    public RecordingStatus getRecordingStatus() { return recordingStatus; }

    private String country;
    private String currentServiceStandard;
    private String tunedServiceName;
    public String getTunedServiceName() { return tunedServiceName; }
    private int tunedProgramObjectId;
    private URI currentUri;
    public URI getCurrentUri() { return currentUri; }

    private boolean videoMute;
    private boolean audioMute;
    private String subtitlePreferredLanguage;

    private boolean serviceTuned;
    private boolean serviceLocked;
    /**
     * Each event replaces this list with a new one instead of changing it, so a list returned
     * earlier by the getter keeps its old contents.
     */
    private List<String> currentServiceClients = new ArrayList<String>();
    public List<String> getCurrentServiceClients() { return currentServiceClients; }

    private boolean subscribed = false;
    public boolean isSubscribed() {
        return subscribed;
    }
    /**
     * Sequence number of the last event, reset to 0 when a subscription is established; it is used
     * only in the log line.
     */
    private long subscriptionSequence = 0;

    TvTunerService(ClingUpnpServiceImpl.LocalBinder service) {
        upnpService = service;
        handler = service.getHandler();
        changeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Old and new values are captured now and fired later on the Handler's thread; equal non-null
     * values produce no event.
     */
    private void postPropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                changeSupport.firePropertyChange(propertyName, oldValue, newValue);
            }
        });
    }

    void unsubscribe() {
        Logger.warn(serviceName, String.format("Unsubscribing for %s evented state variables and removing all the PropertyChangeListener on this class", serviceName));

        // The subscription is ended before the field is cleared, so its ended callback finds null
        // and clears the subscribed flag.
        if(subscription != null) {
            subscription.end();
            subscription = null;
        }

        PropertyChangeListener[] listeners = changeSupport.getPropertyChangeListeners();
        for (PropertyChangeListener listener : listeners) {
            changeSupport.removePropertyChangeListener(listener);
        }
    }

    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    void subscribe(Service service) {
        Logger.info(serviceName, String.format("Subscribing for %s evented state variables", serviceName));
        if(subscription != null) {
            subscription.end();
        }

        // 600 is the requested subscription duration in seconds.
        subscription = new SubscriptionCallback(service, 600) {
            @Override
            protected void ended(GENASubscription subscription, CancelReason cancelReason, UpnpResponse upnpResponse) {
                Logger.warn(serviceName, String.format("Ended %s subscription", serviceName));
                // A subscription that subscribe() has replaced leaves the flag to the new one.
                if (TvTunerService.this.subscription == this || TvTunerService.this.subscription == null)
                    subscribed = false;
            }

            @Override
            protected void established(GENASubscription subscription) {
                Logger.debug(serviceName, String.format("Established %s subscription", serviceName));
                subscribed = true;
                // A newly established subscription restarts the logged sequence count at 0.
                subscriptionSequence = 0;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void eventReceived(GENASubscription subscription) {
                // Keeps the subscription's current sequence number for the log line below.
                subscriptionSequence = subscription.getCurrentSequence().getValue();
                Logger.debug(serviceName, String.format("Event received for %s subscription. (Sequence # %d)", serviceName, subscriptionSequence));

                Map<String, StateVariableValue> values = subscription.getCurrentValues();
                StateVariableValue value;
                String tmpStr;
                boolean tmpBool;
                URI tmpUri = null;
                int tmpInt;

                // Every variable below follows the same pattern: read it, convert it with a
                // fallback, then post. The assignment in the third argument runs after the old
                // field value has been read as the second argument.
                value = values.get("RecordingDeviceId");
                tmpStr = (value != null && value.getValue() != null) ? value.getValue().toString() : null;
                postPropertyChange("RecordingDeviceId", recordingDeviceId, recordingDeviceId = tmpStr);
                value = values.get("Country");
                tmpStr = (value != null && value.getValue() != null) ? value.getValue().toString() : null;
                postPropertyChange("Country", country, country = tmpStr);
                value = values.get("CurrentServiceStandard");
                tmpStr = (value != null && value.getValue() != null) ? value.getValue().toString() : null;
                postPropertyChange("CurrentServiceStandard", currentServiceStandard, currentServiceStandard = tmpStr);
                value = values.get("TunedServiceName");
                tmpStr = (value != null && value.getValue() != null) ? value.getValue().toString() : null;
                postPropertyChange("TunedServiceName", tunedServiceName, tunedServiceName = tmpStr);
                value = values.get("SubtitleUserPreferredLanguage");
                tmpStr = (value != null && value.getValue() != null) ? value.getValue().toString() : null;
                postPropertyChange("SubtitleUserPreferredLanguage", subtitlePreferredLanguage, subtitlePreferredLanguage = tmpStr);

                value = values.get("VideoMute");
                // Only the text true, in any letter case, gives true; a missing entry, a null
                // payload or other text such as 1 gives false.
                tmpBool = value != null && value.getValue() != null && Boolean.parseBoolean(value.getValue().toString());
                postPropertyChange("VideoMute", videoMute, videoMute = tmpBool);
                value = values.get("AudioMute");
                tmpBool = value != null && value.getValue() != null && Boolean.parseBoolean(value.getValue().toString());
                postPropertyChange("AudioMute", audioMute, audioMute = tmpBool);
                value = values.get("IsServiceTuned");
                tmpBool = value != null && value.getValue() != null && Boolean.parseBoolean(value.getValue().toString());
                postPropertyChange("IsServiceTuned", serviceTuned, serviceTuned = tmpBool);
                value = values.get("IsServiceLocked");
                tmpBool = value != null && value.getValue() != null && Boolean.parseBoolean(value.getValue().toString());
                postPropertyChange("IsServiceLocked", serviceLocked, serviceLocked = tmpBool);

                value = values.get("CurrentURI");
                // A missing entry makes value null and this call throws, and a malformed string
                // makes URI.create throw; both are caught and give null.
                try {
                    tmpUri = URI.create(value.getValue().toString());
                } catch (Exception x) {
                    tmpUri = null;
                } finally {
                    // finally posts the change whether parsing worked or not.
                    postPropertyChange("CurrentURI", currentUri, currentUri = tmpUri);
                }

                value = values.get("TunedProgramObjectId");
                // A missing entry gives 0.
                tmpInt = (value != null && value.getValue() != null) ? Integer.parseInt(value.getValue().toString()) : 0;
                postPropertyChange("TunedProgramObjectId", tunedProgramObjectId, tunedProgramObjectId = tmpInt);
                value = values.get("NumberOfAntennas");
                // The fallback is the current count, so an event without this variable posts an
                // unchanged value, which PropertyChangeSupport does not fire.
                tmpInt = (value != null && value.getValue() != null) ? Integer.parseInt(value.getValue().toString()) : numberOfAntennas;
                postPropertyChange("NumberOfAntennas", numberOfAntennas, numberOfAntennas = tmpInt);
                value = values.get("RecordingDuration");
                tmpInt = (value != null && value.getValue() != null) ? Integer.parseInt(value.getValue().toString()) : 0;
                postPropertyChange("RecordingDuration", recordingDuration, recordingDuration = tmpInt);

                value = values.get("TunerState");
                tmpStr = (value != null && value.getValue() != null) ? value.getValue().toString() : null;
                // fromString maps a label case-insensitively; for example, "backgroundscan" gives
                // BACKGROUND_SCAN, while null or unknown text gives NORMAL.
                postPropertyChange("TunerState", tunerState, tunerState = TunerState.fromString(tmpStr));
                value = values.get("RecordingStatus");
                tmpStr = (value != null && value.getValue() != null) ? value.getValue().toString() : null;
                postPropertyChange("RecordingStatus", recordingStatus, recordingStatus = RecordingStatus.fromString(tmpStr));

                value = values.get("CurrentServiceClients");
                tmpStr = (value != null && value.getValue() != null) ? value.getValue().toString() : null;
                // The text is split on commas without trimming: "a,b" gives [a, b], "a, b" keeps
                // the leading space in " b", and an empty string gives a list holding one empty
                // string. A missing variable gives an empty list.
                List<String> tmpLstStr = tmpStr == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(tmpStr.split(",")));
                // Lists are compared with equals, so an event carrying the same clients in the
                // same order fires no change.
                postPropertyChange("CurrentServiceClients", currentServiceClients, currentServiceClients = tmpLstStr);
            }

            @Override
            protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
                Logger.warn(serviceName, String.format("Event missed for %s subscription", serviceName));
            }

            @Override
            protected void failed(GENASubscription subscription, UpnpResponse upnpResponse, Exception e, String s) {
                Logger.error(serviceName, "Failed to subscribe -> " + s, e);
                subscribed = false;
            }
        };
        upnpService.getControlPoint().execute(subscription);
    }

    public void removeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Maps the tuner's state labels to constants; the lookup ignores letter case.
     */
    public enum TunerState {
        NORMAL ("Normal"),
        BACKGROUND_SCAN ("BackgroundScan"),
        LOW_POWER_BACKGROUND_SCAN ("LowPowerBackgroundScan");

        private String label;
        TunerState(String label) {
            this.label = label;
        }

        /**
         * Scans the constants in declaration order. equalsIgnoreCase with null returns false, so a
         * null label falls through to NORMAL.
         */
        public static TunerState fromString(String label) {
            for (TunerState e : TunerState.values())
                if (e.label.equalsIgnoreCase(label))
                    return e;

            return NORMAL;
        }
    }

    /**
     * Maps recording status labels to constants; the lookup ignores letter case.
     */
    public enum RecordingStatus {
        OFF ("RecordingOff"),
        ON_GOING ("RecordingOngoing"),
        ENDED_BY_STREAM_CHANGED ("RecordingEndedByStreamChanged"),
        ENDED_BY_DURATION_REACHED ("RecordingEndedByDurationReached"),
        ENDED_BY_ERROR ("RecordingEndedByError"),
        ENDED_BY_OVER_RUN ("RecordingEndedByOverrun");

        private String label;
        RecordingStatus(String label) {
            this.label = label;
        }

        /**
         * Same lookup as TunerState.fromString, with OFF as the fallback for null or unknown
         * labels.
         */
        public static RecordingStatus fromString(String label) {
            for (RecordingStatus e : RecordingStatus.values())
                if (e.label.equalsIgnoreCase(label))
                    return e;

            return OFF;
        }
    }
}
