/*
 * Holds the current UPnP devices and announces additions and removals to PropertyChangeListeners.
 * Every mutation is posted to the main handler, so the list is touched, and listeners are called,
 * only on that handler's thread.
 */
package com.galrebex.mediaserver.cling;

import android.os.Handler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jupnp.model.meta.Device;

public class DeviceListModel {

    /* Public */

    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /* Package */

    DeviceListModel(final Handler mainHandler) {
        handler = mainHandler;
        devices = new ArrayList<>(2);
        changeSupport = new PropertyChangeSupport(this);
    }

    PropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }

    void clearDevices() {
        // Clearing fires no event. Listeners holding an earlier view see it empty, because every
        // view wraps this same list.
        handler.post(new Runnable() {

            @Override
            public void run() {
                devices.clear();
            }
        });
    }

    void addDevice(final Device device) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // There is no duplicate check, so a device added twice is listed twice and fires
                // two events.
                devices.add(device);

                // The old value is null, so PropertyChangeSupport fires on every add. The new
                // value is a read-only view of the live list, not a copy.
                changeSupport.firePropertyChange("added", null, Collections.unmodifiableList(devices));
            }
        });
    }

    void removeDevice(final Device device) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // The removed event fires only if the device was present, compared by equals.
                if (devices.remove(device))
                    changeSupport.firePropertyChange("removed", null, Collections.unmodifiableList(devices));
            }
        });
    }

    /* Private */

    private final Handler handler;

    private final List<Device> devices;

    private final PropertyChangeSupport changeSupport;
}
