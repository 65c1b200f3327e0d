/*
 * Wraps a native node attribute record whose only exposed field, a long id, is read through a
 * native call on this object's address. The public constructor allocates and owns the record;
 * delete() frees it once and zeroes the address.
 */
package com.dorviren.sdk;

public class DorvirenMMNodeAttributes {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    public DorvirenMMNodeAttributes() {
        this(DorvirenJNI.new_DorvirenMMNodeAttributes(), true);
    }

    protected DorvirenMMNodeAttributes(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    /**
     * Null maps to address zero.
     */
    protected static long getCPtr(DorvirenMMNodeAttributes obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                DorvirenJNI.delete_DorvirenMMNodeAttributes(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public long getId() {
        return DorvirenJNI.DorvirenMMNodeAttributes_id_get(swigCPtr, this);
    }

}
