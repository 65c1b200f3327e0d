/*
 * Wraps a native indexing event record and reads its flags, pass id, node id, a reserved integer
 * array and a metapool reference. Nothing can be set from Java.
 */
package com.dorviren.sdk;

public class DorvirenMMIndexingEvent {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    public DorvirenMMIndexingEvent() {
        this(DorvirenJNI.new_DorvirenMMIndexingEvent(), true);
    }

    protected DorvirenMMIndexingEvent(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(DorvirenMMIndexingEvent obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                DorvirenJNI.delete_DorvirenMMIndexingEvent(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public int getFlags() {
        return DorvirenJNI.DorvirenMMIndexingEvent_flags_get(swigCPtr, this);
    }

    public int getIndexing_pass_id() {
        return DorvirenJNI.DorvirenMMIndexingEvent_indexing_pass_id_get(swigCPtr, this);
    }

    /**
     * The node id is read as a Java long, wider than the int fields beside it.
     */
    public long getNode_id() {
        return DorvirenJNI.DorvirenMMIndexingEvent_node_id_get(swigCPtr, this);
    }

    /**
     * A zero native address means the event carries no pool and yields null; otherwise each call
     * makes a new wrapper that does not own the pool and never frees it.
     */
    public IDorvirenMetapool getPpool() {
        long cPtr = DorvirenJNI.DorvirenMMIndexingEvent_ppool_get(swigCPtr, this);
        return (cPtr == 0) ? null : new IDorvirenMetapool(cPtr, false);
    }

    public int[] getReserved() {
        return DorvirenJNI.DorvirenMMIndexingEvent_reserved_get(swigCPtr, this);
    }

}
