/*
 * Keeps one GENA subscription to a UPnP service's evented variables and republishes its
 * ContainerUpdateIDs value to PropertyChangeListeners. subscribe() replaces any running
 * subscription and hands a new callback to the control point, whose established, eventReceived,
 * ended and failed methods update the subscribed flag and the cached value. Each change is posted
 * to the Handler taken from the binder, so listeners run on that Handler's thread, not on the
 * callback's. unsubscribe() ends the subscription and drops every listener, so callers must add
 * listeners again after a later subscribe().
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

public class ContentService {
    private final Handler handler;
    private final ClingUpnpServiceImpl.LocalBinder upnpService;
    /**
     * Log tag, also inserted into each log message.
     */
    private final String serviceName = "ValseContentService";
    private final PropertyChangeSupport changeSupport;
    /**
     * The current subscription callback, or null when none is running; the ended callback compares
     * itself with this field before touching the flag.
     */
    private SubscriptionCallback subscription = null;

    // State Variables
    private String containerUpdateIds = null;

    /**
     * Set by established, cleared by failed and by ended; read through isSubscribed().
     */
    private boolean subscribed = false;

    /**
     * Old and new values are captured now, and the event fires later on the Handler's thread.
     * PropertyChangeSupport fires nothing when both values are equal and non-null, so an unchanged
     * value gives no event, while a change from null to null still does.
     */
    private void postPropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                changeSupport.firePropertyChange(propertyName, oldValue, newValue);
            }
        });
    }

    ContentService(ClingUpnpServiceImpl.LocalBinder service) {
        upnpService = service;
        handler = service.getHandler();
        changeSupport = new PropertyChangeSupport(this);
    }

    void unsubscribe() {
        Logger.warn(serviceName, String.format("Unsubscribing for %s evented state variables and removing all the PropertyChangeListener on this class", serviceName));
        if(subscription != null) {
            // The subscription is ended before the field is cleared, so its ended callback finds
            // null and resets the subscribed flag.
            subscription.end();
            subscription = null;
        }
        // getPropertyChangeListeners returns an array, so removing listeners inside the loop does
        // not change the array being walked.
        PropertyChangeListener[] listeners = changeSupport.getPropertyChangeListeners();
        for (PropertyChangeListener listener : listeners) {
            changeSupport.removePropertyChangeListener(listener);
        }
    }

    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    void subscribe(Service contentService) {
        // The earlier subscription is told to stop before its replacement is created.
        if(subscription != null) {
            subscription.end();
        }

        // 600 is the requested subscription duration in seconds.
        subscription = new SubscriptionCallback(contentService, 600) {
            private boolean hasValue(StateVariableValue value) {
                return value != null && value.getValue() != null;
            }

            @Override
            protected void ended(GENASubscription subscription, CancelReason cancelReason, UpnpResponse upnpResponse) {
                Logger.warn(serviceName, String.format("Ended %s subscription", serviceName));

                // A subscription that subscribe() has replaced leaves the flag to the new one.
                if (ContentService.this.subscription == this || ContentService.this.subscription == null)
                    subscribed = false;
            }

            @Override
            protected void established(GENASubscription subscription) {
                Logger.debug(serviceName, String.format("Established %s subscription", serviceName));
                subscribed = true;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void eventReceived(GENASubscription subscription) {
                Map<String, StateVariableValue> values = subscription.getCurrentValues();
                StateVariableValue value;
                String tmpStr;

                // Container Update Ids

                value = values.get("ContainerUpdateIDs");
                // A missing entry or a null payload yields null; for example, an event without
                // ContainerUpdateIDs changes the value from its old text to null.
                tmpStr = hasValue(value) ? value.getValue().toString() : null;
                // Arguments are evaluated left to right, so the old field value is passed before
                // the assignment stores tmpStr; for example, old "A" and new "B" posts A to B and
                // leaves the field at "B".
                postPropertyChange("ContainerUpdateIDs", containerUpdateIds, containerUpdateIds = tmpStr);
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
        // execute hands the subscription to the control point; results arrive only through the
        // callbacks above.
        upnpService.getControlPoint().execute(subscription);
    }

    public void removeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
