/*
 * Wraps one native frame record through a stored native address and exposes its four integer
 * fields as get/set pairs that read and write that native memory directly. A wrapper built with
 * the public constructor owns the record, and delete() or finalization frees it once and then
 * leaves the address at zero.
 */
package com.dorviren.sdk;

public class DorvirenFrame {
    /**
     * When true, delete() frees the native object; wrappers built around borrowed addresses pass
     * false and never free it.
     */
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    public DorvirenFrame() {
        this(DorvirenJNI.new_DorvirenFrame(), true);
    }

    protected DorvirenFrame(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(DorvirenFrame obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * The ownership flag is cleared before the native free, so a later call, including the one
     * from finalize(), cannot free the same address twice.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                DorvirenJNI.delete_DorvirenFrame(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public int getCx() {
        return DorvirenJNI.DorvirenFrame_cx_get(swigCPtr, this);
    }

    public int getCy() {
        return DorvirenJNI.DorvirenFrame_cy_get(swigCPtr, this);
    }

    public int getNstride() {
        return DorvirenJNI.DorvirenFrame_nstride_get(swigCPtr, this);
    }

    public int getSubtype() {
        return DorvirenJNI.DorvirenFrame_subtype_get(swigCPtr, this);
    }

    public void setCx(int value) {
        DorvirenJNI.DorvirenFrame_cx_set(swigCPtr, this, value);
    }

    public void setCy(int value) {
        DorvirenJNI.DorvirenFrame_cy_set(swigCPtr, this, value);
    }

    public void setNstride(int value) {
        DorvirenJNI.DorvirenFrame_nstride_set(swigCPtr, this, value);
    }

    public void setSubtype(int value) {
        DorvirenJNI.DorvirenFrame_subtype_set(swigCPtr, this, value);
    }

}
