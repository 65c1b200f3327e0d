/*
 * Tracks the evented state variables of one UPnP service through a GENA subscription and keeps the
 * latest value of each in a field. subscribe() must be given the service before any value changes.
 * Until the first event, the fields hold defaults: IDLE, -1 and empty strings. Each event rereads
 * every variable, stores it and posts a PropertyChangeEvent to the binder's handler, so listeners
 * added with addListener run there. release() ends the subscription and drops every listener but
 * leaves the stored values as they are.
 */
package com.galrebex.mediaserver.cling;

import android.os.Handler;

import com.galrebex.mediaserver.utils.Logger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;

import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.state.StateVariableValue;

/**
 * An integer field at -1 means the last event had no value for it or the value was not a whole
 * number.
 */
public final class RecordingStateMonitor {
    private final String logTag = "ValseService";
    /**
     * Written only by the established, ended and failed callbacks, so it stays false between
     * subscribe() and the device's confirmation.
     */
    private boolean subscribed;
    /**
     * The live callback. subscribe() replaces it and release() clears it, which is how ended()
     * tells a current subscription from a replaced one.
     */
    private SubscriptionCallback subscription = null;

    /**
     * Taken from the binder, so every change notification runs on the binder handler's thread.
     */
    private final Handler handler;
    private final ClingUpnpServiceImpl.LocalBinder upnpService;
    private final PropertyChangeSupport changeSupport;

    private RecordingState recordingState = RecordingState.IDLE;
    private int availableSpace = -1;
    private int batteryLevel = -1;
    /**
     * These start empty, but an event that lacks the variable stores null in them instead.
     */
    private String videoFps = "";
    private String videoResolution = "";
    private String videoMode = "";
    private String supportedVideoFps = "";
    private String supportedVideoResolution = "";

    /**
     * Labels are compared with the event's RecordingState text, ignoring case.
     */
    public enum RecordingState {
        IDLE("idle"), RECORDING("recording"), STILLRECORDING("stillRecording"), OTHER("other");

        private String label;

        RecordingState(String label){
            this.label = label;
        }

        /**
         * Unknown text and null both give IDLE, never OTHER. For example "Recording" gives
         * RECORDING, while "paused" matches no label and gives IDLE.
         */
        public static RecordingState fromString(String stringValue) {
            for (RecordingState state : RecordingState.values()) {
                if (state.label.equalsIgnoreCase(stringValue)) {
                    return state;
                }
            }

            return IDLE;
        }
    }

    /**
     * Listeners can be added before subscribe(), and they will get the first event's changes.
     */
    RecordingStateMonitor(ClingUpnpServiceImpl.LocalBinder upnpService) {
        this.upnpService = upnpService;
        this.handler = upnpService.getHandler();
        this.changeSupport = new PropertyChangeSupport(this);
    }

    /**
     * The old and new values are captured before posting, so a later change cannot alter what this
     * event reports. PropertyChangeSupport skips the event when both values are equal and
     * non-null, so a battery level of 80 followed by 80 notifies nobody.
     */
    private void notifyPropertyChanged(final String property, final Object oldValue, final Object newValue) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                changeSupport.firePropertyChange(property, oldValue, newValue);
            }
        });
    }

    /**
     * subscribed is not reset here. The ended() callback clears it because subscription is already
     * null when it arrives.
     */
    void release() {
        Logger.warn(logTag, String.format("Unsubscribing for %s evented state variables and removing all the PropertyChangeListener on this class", "ValseService"));

        if (subscription != null) {
            subscription.end();
            subscription = null;
        }

        // getPropertyChangeListeners returns an array, so removing entries while looping over it
        // is allowed.
        for (PropertyChangeListener listener : changeSupport.getPropertyChangeListeners()) {
            changeSupport.removePropertyChangeListener(listener);
        }
    }

    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Any earlier subscription is ended first, so only one callback updates the fields. 600 is the
     * requested subscription duration in seconds.
     */
    void subscribe(Service valseService) {
        if (subscription != null) {
            subscription.end();
        }

        subscription = new SubscriptionCallback(valseService, 600) {

            private boolean hasValue(StateVariableValue stateVariableValue) {
                return stateVariableValue != null && stateVariableValue.getValue() != null;
            }

            // Parses the text only to test it, and the caller parses it again. "12a" gives false,
            // so the field becomes -1.
            private boolean isIntValue(StateVariableValue stateVariableValue) {
                boolean isIntValue = false;
                if (hasValue(stateVariableValue)) {
                    try {
                        Integer.parseInt(stateVariableValue.getValue().toString());
                        isIntValue = true;
                    } catch (NumberFormatException ignored) {

                    }
                }

                return isIntValue;
            }

            @Override
            protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
                Logger.warn(logTag, String.format("Ended %s subscription", "ValseService"));

                // subscribed follows only the established, ended and failed callbacks. It stays
                // false from subscribe() until the device confirms. A subscription that subscribe()
                // has replaced may end after the new one is established, so it leaves the flag.
                if (RecordingStateMonitor.this.subscription == this || RecordingStateMonitor.this.subscription == null)
                    subscribed = false;

            }

            // Every event rewrites all eight fields from getCurrentValues. A variable missing from
            // the map resets its field to IDLE, -1 or null. In each notify call, Java evaluates
            // the old field value before the assignment in the next argument, which passes the
            // previous and new value in one step.
            @Override
            protected void eventReceived(GENASubscription subscription) {
                Map<String, StateVariableValue> values = subscription.getCurrentValues();

                // RecordingState
                StateVariableValue valueRecordingState = values.get("RecordingState");
                String recordingState = hasValue(valueRecordingState) ? valueRecordingState.getValue().toString() : null;
                notifyPropertyChanged("RecordingState", RecordingStateMonitor.this.recordingState, RecordingStateMonitor.this.recordingState = RecordingState.fromString(recordingState));

                // AvailableSpace
                StateVariableValue valueAvailableSpace = values.get("AvailableSpace");
                int availableSpace = isIntValue(valueAvailableSpace) ? Integer.parseInt(valueAvailableSpace.getValue().toString()) : -1;
                notifyPropertyChanged("AvailableSpace", RecordingStateMonitor.this.availableSpace, RecordingStateMonitor.this.availableSpace = availableSpace);

                // BatteryLevel
                StateVariableValue valueBatteryLevel = values.get("BatteryLevel");
                int batteryLevel = isIntValue(valueBatteryLevel) ? Integer.parseInt(valueBatteryLevel.getValue().toString()) : -1;
                notifyPropertyChanged("BatteryLevel", RecordingStateMonitor.this.batteryLevel, RecordingStateMonitor.this.batteryLevel = batteryLevel);

                // SupportedVideoFps
                StateVariableValue supportedVideoFps = values.get("SupportedVideoFps");
                String value = hasValue(supportedVideoFps) ? supportedVideoFps.getValue().toString() : null;
                notifyPropertyChanged("SupportedVideoFps", RecordingStateMonitor.this.supportedVideoFps, RecordingStateMonitor.this.supportedVideoFps = value);

                // SupportedVideoResolution
                StateVariableValue supportedVideoResolution = values.get("SupportedVideoResolution");
                value = hasValue(supportedVideoResolution) ? supportedVideoResolution.getValue().toString() : null;
                notifyPropertyChanged("SupportedVideoResolution", RecordingStateMonitor.this.supportedVideoResolution, RecordingStateMonitor.this.supportedVideoResolution = value);

                // VideoFps
                StateVariableValue videoFps = values.get("VideoFps");
                value = hasValue(videoFps) ? videoFps.getValue().toString() : null;
                notifyPropertyChanged("VideoFps", RecordingStateMonitor.this.videoFps, RecordingStateMonitor.this.videoFps = value);

                // VideoResolution
                StateVariableValue videoResolution = values.get("VideoResolution");
                value = hasValue(videoResolution) ? videoResolution.getValue().toString() : null;
                notifyPropertyChanged("VideoResolution", RecordingStateMonitor.this.videoResolution, RecordingStateMonitor.this.videoResolution = value);

                // VideoMode
                StateVariableValue videoMode = values.get("VideoMode");
                value = hasValue(videoMode) ? videoMode.getValue().toString() : null;
                notifyPropertyChanged("VideoMode", RecordingStateMonitor.this.videoMode, RecordingStateMonitor.this.videoMode = value);
            }

            // Only logged. The next event still carries the full current values, because
            // eventReceived reads every variable again.
            @Override
            protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
                Logger.warn(logTag, String.format("Event missed for %s subscription", "ValseService"));
            }

            // Clearing the flag lets a caller that checks isSubscribed() try subscribe() again.
            @Override
            protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg) {
                Logger.warnWithThrowable(logTag, "Failed to subscribe -> " + defaultMsg, exception);
                subscribed = false;
            }

            @Override
            public void established(GENASubscription subscription) {
                Logger.debug(logTag, String.format("Established %s subscription", "ValseService"));
                subscribed = true;
            }
        };

        upnpService.getControlPoint().execute(subscription);
    }

    public void removeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public RecordingState getRecordingState() {
        return recordingState;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Integer division with a threshold of 1000000. For example 2500000 gives "2 GB", exactly
     * 1000000 gives "1000 MB", 800000 gives "800 MB", and the default -1 gives "0 MB".
     */
    public String getAvailableSpaceText() {
        return availableSpace > 1000000
                ? availableSpace / 1000000 + " GB"
                : availableSpace / 1000 + " MB";
    }
}
