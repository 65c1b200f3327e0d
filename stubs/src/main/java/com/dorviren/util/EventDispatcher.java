/*
 * Stand-in for the media engine's event dispatcher (the engine can't be had here): the events posted to its input
 * queue reach the listener on the main looper, in order, after the posting call has returned.
 */
package com.dorviren.util;

import com.dorviren.sdk.DorvirenEvent;
import com.dorviren.sdk.DorvirenJNI;
import com.dorviren.sdk.IDorvirenEventQueue;

public class EventDispatcher {
    public interface OnDorvirenEventListener {
        void onDorvirenEvent(DorvirenEvent event);
    }

    private final IDorvirenEventQueue inputQueue = new IDorvirenEventQueue();

    public EventDispatcher(OnDorvirenEventListener listener) {
        DorvirenJNI.bindEventQueue(inputQueue, listener);
    }

    public IDorvirenEventQueue getInputQueue() {
        return inputQueue;
    }
}
