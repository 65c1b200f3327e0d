/*
 * Wraps a native media format record that carries an integer type plus audio and video
 * sub-formats. Audio and video are fetched as owning wrappers and stored by passing another
 * wrapper's native address, while type is a plain integer field.
 */
package com.dorviren.sdk;

public class DorvirenMediaFormat {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    public DorvirenMediaFormat() {
        this(DorvirenJNI.new_DorvirenMediaFormat(), true);
    }

    protected DorvirenMediaFormat(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(DorvirenMediaFormat obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                DorvirenJNI.delete_DorvirenMediaFormat(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    // The returned wrapper owns its native object and frees it on delete().
    public DorvirenAudioFormat getAudio() {
        // Each call builds a separate wrapper, and this object's delete() does not touch it.
        return new DorvirenAudioFormat(DorvirenJNI.DorvirenMediaFormat_getAudio(swigCPtr, this), true);
    }

    public int getType() {
        return DorvirenJNI.DorvirenMediaFormat_type_get(swigCPtr, this);
    }

    // The returned wrapper owns its native object and frees it on delete().
    public DorvirenVideoFormat getVideo() {
        return new DorvirenVideoFormat(DorvirenJNI.DorvirenMediaFormat_getVideo(swigCPtr, this), true);
    }

    /**
     * The wrapper's address goes to the native side; value keeps its own ownership flag, so it
     * still frees its own record on delete().
     */
    public void setAudio(DorvirenAudioFormat value) {
        DorvirenJNI.DorvirenMediaFormat_setAudio(swigCPtr, this, DorvirenAudioFormat.getCPtr(value), value);
    }

    public void setType(int value) {
        DorvirenJNI.DorvirenMediaFormat_type_set(swigCPtr, this, value);
    }

    /**
     * A null value becomes address zero through getCPtr.
     */
    public void setVideo(DorvirenVideoFormat value) {
        DorvirenJNI.DorvirenMediaFormat_setVideo(swigCPtr, this, DorvirenVideoFormat.getCPtr(value), value);
    }

}
