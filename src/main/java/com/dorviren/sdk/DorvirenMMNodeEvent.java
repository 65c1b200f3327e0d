/*
 * Wraps a native node event record: an event code, a node id, a metapool reference and integer
 * arrays named d, fields and reserved, all read-only from Java. Each accessor forwards the
 * record's address together with this wrapper to the native side.
 */
package com.dorviren.sdk;

public class DorvirenMMNodeEvent {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    public DorvirenMMNodeEvent() {
        this(DorvirenJNI.new_DorvirenMMNodeEvent(), true);
    }

    protected DorvirenMMNodeEvent(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(DorvirenMMNodeEvent obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                DorvirenJNI.delete_DorvirenMMNodeEvent(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * The array and its length are supplied by the native call.
     */
    public int[] getD() {
        return DorvirenJNI.DorvirenMMNodeEvent_d_get(swigCPtr, this);
    }

    public int getEvent_code() {
        return DorvirenJNI.DorvirenMMNodeEvent_event_code_get(swigCPtr, this);
    }

    public int[] getFields() {
        return DorvirenJNI.DorvirenMMNodeEvent_getFields(swigCPtr, this);
    }

    public long getNode_id() {
        return DorvirenJNI.DorvirenMMNodeEvent_node_id_get(swigCPtr, this);
    }

    /**
     * Returns null for a zero native address; a non-zero one is wrapped without ownership, so
     * dropping or deleting the wrapper leaves the pool in place.
     */
    public IDorvirenMetapool getPpool() {
        long cPtr = DorvirenJNI.DorvirenMMNodeEvent_ppool_get(swigCPtr, this);
        return (cPtr == 0) ? null : new IDorvirenMetapool(cPtr, false);
    }

    public int[] getReserved() {
        return DorvirenJNI.DorvirenMMNodeEvent_reserved_get(swigCPtr, this);
    }

}
