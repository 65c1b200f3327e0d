/*
 * Wraps a native image format record holding alpha, quality and subtype integers plus nested
 * aspect-ratio and size records. The integer fields are read and set by value, while the nested
 * records are returned as wrappers over native addresses and set by passing another wrapper's
 * address.
 */
package com.dorviren.sdk;

public class DorvirenImageFormat {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    public DorvirenImageFormat() {
        this(DorvirenJNI.new_DorvirenImageFormat(), true);
    }

    protected DorvirenImageFormat(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(DorvirenImageFormat obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                DorvirenJNI.delete_DorvirenImageFormat(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public int getAlpha() {
        return DorvirenJNI.DorvirenImageFormat_alpha_get(swigCPtr, this);
    }

    /**
     * The returned wrapper is built with ownership false, so its delete() or finalization only
     * zeroes its own address and never frees the native memory it points at.
     */
    public DorvirenAspectRatio getAspect() {
        return new DorvirenAspectRatio(DorvirenJNI.DorvirenImageFormat_aspect_get(swigCPtr, this), false);
    }

    public int getQuality() {
        return DorvirenJNI.DorvirenImageFormat_quality_get(swigCPtr, this);
    }

    public DorvirenSize getSize() {
        return new DorvirenSize(DorvirenJNI.DorvirenImageFormat_size_get(swigCPtr, this), false);
    }

    public int getSubtype() {
        return DorvirenJNI.DorvirenImageFormat_subtype_get(swigCPtr, this);
    }

    public void setAlpha(int value) {
        DorvirenJNI.DorvirenImageFormat_alpha_set(swigCPtr, this, value);
    }

    /**
     * getCPtr turns a null argument into address zero; the value wrapper is passed too, so it
     * stays reachable during the call.
     */
    public void setAspect(DorvirenAspectRatio value) {
        DorvirenJNI.DorvirenImageFormat_aspect_set(swigCPtr, this, DorvirenAspectRatio.getCPtr(value), value);
    }

    public void setQuality(int value) {
        DorvirenJNI.DorvirenImageFormat_quality_set(swigCPtr, this, value);
    }

    public void setSize(DorvirenSize value) {
        DorvirenJNI.DorvirenImageFormat_size_set(swigCPtr, this, DorvirenSize.getCPtr(value), value);
    }

    public void setSubtype(int value) {
        DorvirenJNI.DorvirenImageFormat_subtype_set(swigCPtr, this, value);
    }

}
