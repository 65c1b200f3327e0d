/*
 * Tracks per-disk indexing status from the IndexingState evented variable of a UPnP service.
 * subscribe builds a jupnp SubscriptionCallback and hands it to the binder's control point. Each
 * received event replaces the whole status map with a fresh parse, then posts a property change
 * through the binder's Handler, so listeners run on that handler's thread. getIndexingStatus
 * answers from the latest map, and unsubscribe ends the subscription and detaches every listener.
 */
package com.galrebex.mediaserver.cling;

import android.os.Handler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.galrebex.mediaserver.utils.Logger;

import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.state.StateVariableValue;

public class PulsarIndexingMonitor {
    private final String serviceName = "PulsarService";
    /**
     * Set true when the subscription is established and false when it ends or fails.
     */
    private boolean subscribed = false;
    private SubscriptionCallback subscription = null;

    /**
     * Both the state variable looked up in each event and the property name that listeners
     * receive.
     */
    public static String indexingStateKey = "IndexingState";

    public enum IndexingStatus {
        Unknown,
        NotIndexing,
        Indexing
    }

    // Matches "name,flag" entries, where a flag of 1 means indexing
    private final Pattern stateEntryPattern = Pattern.compile("(\\w+),(\\d)");

    private final PropertyChangeSupport changeSupport;
    /**
     * Swapped for a new map on each event rather than changed in place, so the old map handed to
     * listeners keeps its earlier entries.
     */
    private Map<String, IndexingStatus> indexingStates = new HashMap<>();

    private final Handler handler;
    private final ClingUpnpServiceImpl.LocalBinder upnpContext;

    PulsarIndexingMonitor(ClingUpnpServiceImpl.LocalBinder theUpnpContext) {
        upnpContext = theUpnpContext;
        handler = theUpnpContext.getHandler();
        changeSupport = new PropertyChangeSupport(this);
    }

    private void postPropertyChange(
            final String propertyName,
            final Object oldValue,
            final Object newValue) {
        // Firing is deferred to the handler's thread; the old and new values are captured now,
        // when the change is posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // PropertyChangeSupport skips the notification when old and new are equal and
                // non-null, so an event that parses to the same map reaches no listener.
                PulsarIndexingMonitor.this.changeSupport.firePropertyChange(propertyName, oldValue,
                        newValue);
            }
        });
    }

    /**
     * Each "name,flag" entry takes one digit; 1 means Indexing, any other digit NotIndexing. For
     * example "usb1,1 usb2,0" gives usb1 Indexing and usb2 NotIndexing. A repeated name keeps its
     * last flag.
     */
    private Map<String, IndexingStatus> parseIndexingStates(String states) {
        Map<String, IndexingStatus> newIndexingStates = new HashMap<>();
        if (states != null) {
            Matcher matcher = stateEntryPattern.matcher(states);
            // find scans for entries anywhere in the string; because a hyphen is not a word
            // character, "disk-a,1" is stored under "a".
            while (matcher.find()) {
                IndexingStatus indexingStatus =
                        (Integer.parseInt(matcher.group(2))
                                == 1) ? IndexingStatus.Indexing : IndexingStatus.NotIndexing;
                newIndexingStates.put(matcher.group(1), indexingStatus);
            }
        }

        return newIndexingStates;
    }
    /**
     * Disks absent from the latest event, or asked about before any event, read as Unknown.
     */
    public IndexingStatus getIndexingStatus(String diskId) {
        if (indexingStates.containsKey(diskId)) {
            return indexingStates.get(diskId);
        } else {
            return IndexingStatus.Unknown;
        }
    }

    void unsubscribe() {
        Logger.warn(serviceName, String.format(
                "Unsubscribing for %s evented state variables and removing all the " +
                        "PropertyChangeListener on this class", serviceName));

        // The null check makes a second unsubscribe call skip ending the subscription.
        if (subscription != null) {
            subscription.end();
            subscription = null;
        }

        // The listeners are read into an array first, then each one is removed from the support
        // object.
        PropertyChangeListener[] listeners = this.changeSupport.getPropertyChangeListeners();
        for (PropertyChangeListener listener : listeners) {
            this.changeSupport.removePropertyChangeListener(listener);
        }
    }

    void subscribe(Service service) {
        Logger.info(serviceName, String.format("Subscribing for %s evented state variables",
                serviceName));
        // Ends any earlier subscription so that calling subscribe again leaves one live callback.
        if (subscription != null) {
            subscription.end();
        }
        // jupnp takes 600 as the requested subscription duration in seconds.
        subscription = new SubscriptionCallback(service, 600) {
            @Override
            protected void ended(GENASubscription subscription, CancelReason reason,
                                 UpnpResponse responseStatus) {
                Logger.warn(serviceName, String.format("Ended %s subscription", serviceName));
                subscribed = false;
            }

            @Override
            protected void established(GENASubscription subscription) {
                Logger.debug(serviceName, String.format("Established %s subscription", serviceName));
                subscribed = true;
            }

            @Override
            protected void eventReceived(GENASubscription subscription) {
                Map<String, StateVariableValue> stateVariableMap =
                        subscription.getCurrentValues();

                StateVariableValue indexingState = stateVariableMap.get(indexingStateKey);
                String indexingStateStr = null;
                // A missing or null IndexingState leaves the string null, which parses to an empty
                // map, so every disk then reads as Unknown.
                if (indexingState != null && indexingState.getValue() != null) {
                    indexingStateStr = indexingState.getValue().toString();
                }

                // The previous map is kept so listeners get both the old and new states.
                Map<String, IndexingStatus> oldIndexingState = indexingStates;
                indexingStates = parseIndexingStates(indexingStateStr);
                postPropertyChange(indexingStateKey, oldIndexingState, indexingStates);
            }

            @Override
            protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
                // A missed event is only logged; the next event still carries the full value and
                // replaces the whole map.
                Logger.warn(serviceName, String.format("Event missed for %s subscription",
                        serviceName));
            }

            @Override
            protected void failed(GENASubscription subscription, UpnpResponse responseStatus,
                                  Exception exception, String defaultMsg) {
                Logger.warnWithThrowable(serviceName,"Failed to subscribe -> " + defaultMsg,
                        exception);
                // A failed subscribe leaves the last parsed states in place, so queries keep
                // returning them.
                subscribed = false;
            }
        };

        // Nothing is received until the control point runs the callback, so the statuses stay
        // Unknown until the first event arrives.
        upnpContext.getControlPoint().execute(subscription);
    }
}
