/*
 * Wraps a native volume event record with an event code, a volume id read as a long, and two
 * integer arrays, d and reserved; it offers no setters. The public constructor allocates the
 * record and owns it.
 */
package com.dorviren.sdk;

public class DorvirenMMVolumeEvent {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    public DorvirenMMVolumeEvent() {
        this(DorvirenJNI.new_DorvirenMMVolumeEvent(), true);
    }

    protected DorvirenMMVolumeEvent(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(DorvirenMMVolumeEvent obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * The ownership flag is cleared before the free so no later path frees this address again, and
     * the address is zeroed in every case.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                DorvirenJNI.delete_DorvirenMMVolumeEvent(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public int[] getD() {
        return DorvirenJNI.DorvirenMMVolumeEvent_d_get(swigCPtr, this);
    }

    public int getEvent_code() {
        return DorvirenJNI.DorvirenMMVolumeEvent_event_code_get(swigCPtr, this);
    }

    public int[] getReserved() {
        return DorvirenJNI.DorvirenMMVolumeEvent_reserved_get(swigCPtr, this);
    }

    public long getVolume_id() {
        return DorvirenJNI.DorvirenMMVolumeEvent_volume_id_get(swigCPtr, this);
    }

}
