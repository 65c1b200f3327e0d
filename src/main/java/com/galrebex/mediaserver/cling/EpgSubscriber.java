/*
 * Keeps a GENA subscription to a service's evented state. It turns changes in the update id that
 * follows the "epg" entry of ContainerUpdateIDs into EPG_LIST_UPDATED events. subscribe replaces
 * any current subscription and executes a new callback on the binder's control point. The callback
 * tracks whether it is established and the last update id reported. Parsing runs on jUPnP's event
 * thread, while listener notification is posted to the main handler.
 */
package com.galrebex.mediaserver.cling;

import android.os.Handler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;

import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.state.StateVariableValue;

import com.galrebex.mediaserver.utils.Logger;

@SuppressWarnings("rawtypes")
public class EpgSubscriber {


    /* Public */

    public static final String EPG_LIST_UPDATED = "EpgListUpdated";

    /* Package */

    EpgSubscriber(ClingUpnpServiceImpl.LocalBinder binder) {
        this.binder = binder;
        this.handler = binder.getHandler();
        this.changeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Ends the subscription and also removes every listener, so callers must add their listeners
     * again after a later subscribe.
     */
    void unsubscribe() {
        Logger.warn(serviceName, String.format("Unsubscribing for %s evented state variables and removing all the PropertyChangeListener on this class", serviceName));

        if (this.subscription != null) {
            this.subscription.end();
            this.subscription = null;
        }

        for (PropertyChangeListener changeListener : changeSupport.getPropertyChangeListeners())
            changeSupport.removePropertyChangeListener(changeListener);
    }

    void subscribe(Service service) {
        Logger.info(serviceName, String.format("Subscribing for %s evented state variables", serviceName));

        // The current subscription is ended before it is replaced, so each instance references at
        // most one callback.
        if (this.subscription != null)
            this.subscription.end();

        this.subscription = createCallback(service);
        this.binder.getControlPoint().execute(this.subscription);
    }

    /**
     * Reflects the latest callback outcome: true after established, and false after failed or
     * ended.
     */
    public boolean isSubscribed() {
        return this.subscribed;
    }

    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /* Private */

    private static final String TAG = "EpgService";

    private final ClingUpnpServiceImpl.LocalBinder binder;
    private final Handler handler;
    private final PropertyChangeSupport changeSupport;
    private final String serviceName = "EpgService";

    private boolean subscribed = false;
    /**
     * The last update id reported to listeners. It is reset to 0 on each establishment, so after a
     * resubscribe any id of 3 or more fires again.
     */
    private long lastUpdateId = 0;
    private SubscriptionCallback subscription = null;


    @SuppressWarnings("unchecked")
    SubscriptionCallback createCallback(Service service) {
        // Requests a subscription duration of 600 seconds from the service.
        return new SubscriptionCallback(service, 600) {

            @Override
            protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg) {
                Logger.warnWithThrowable(TAG, "Failed to subscribe -> " + defaultMsg, exception);

                subscribed = false;
            }

            @Override
            protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
                Logger.warn(serviceName, String.format("Ended %s subscription", serviceName));

                subscribed = false;
            }

            @Override
            protected void established(GENASubscription subscription) {
                Logger.debug(serviceName, String.format("Established %s subscription", serviceName));

                subscribed = true;
                lastUpdateId = 0;
            }

            @Override
            protected void eventReceived(GENASubscription subscription) {
                Logger.debug(serviceName, String.format("Event received for %s subscription. (Sequence # %d)", serviceName, subscription.getCurrentSequence().getValue()));
                // The current values map state variable names to their values. Only
                // ContainerUpdateIDs is read.
                Map data = subscription.getCurrentValues();
                try {
                    StateVariableValue containerUpdateIDs = (StateVariableValue) data.get("ContainerUpdateIDs");
                    // Events without ContainerUpdateIDs are ignored.
                    if (containerUpdateIDs == null) return;

                    String updateIds = containerUpdateIDs.getValue().toString();

                    // the update id follows the "epg" container entry
                    String[] entries = updateIds.split(",");
                    boolean epgHit = false;
                    // Example: for "0,2,epg,7", epgHit is set at "epg", then 7 is parsed, and 7 -
                    // 0 >= 3 fires with old 0 and new 7. A later "epg,9" gives 9 - 7 = 2, so
                    // nothing fires and lastUpdateId stays 7. Then "epg,10" fires with 7 and 10.
                    // If "epg" is the last entry, no id follows and the event is dropped.
                    for (String cid : entries) {
                        if (epgHit) {
                            // A non-numeric entry after "epg" throws NumberFormatException, which
                            // the catch below only prints.
                            final long currentUpdateId = Long.parseLong(cid);

                            if ((currentUpdateId - lastUpdateId) >= 3) {
                                // lastUpdateId is assigned here, on the event's thread, so the
                                // next event compares against it before the runnable has run.
                                final long previousUpdateId = lastUpdateId;
                                lastUpdateId = currentUpdateId;
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        changeSupport.firePropertyChange(EPG_LIST_UPDATED, Long.valueOf(previousUpdateId), Long.valueOf(currentUpdateId));
                                    }
                                });
                            }
                            // Only the first entry after the epg match is considered.
                            break;
                        }
                        // contains matches any entry that includes "epg" as a substring, not only
                        // an exact "epg" id.
                        if (cid.contains("epg")) {
                            epgHit = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
                // Missed events are only logged. The next received event still compares against
                // lastUpdateId, so a jump of 3 or more still fires.
                Logger.warn(serviceName, String.format("Event missed for %s subscription", serviceName));
            }
        };
    }

}
