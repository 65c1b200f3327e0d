/*
 * Holds a native parameter record of three integer settings, read and written through paired
 * accessors that each forward this object's native address, which is zero after delete(). The
 * public constructor allocates the record and takes ownership of it.
 */
package com.dorviren.sdk;

public class DorvirenGraphParams {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    public DorvirenGraphParams() {
        this(DorvirenJNI.new_DorvirenGraphParams(), true);
    }

    protected DorvirenGraphParams(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    /**
     * Maps a null wrapper to address zero, which is the address native calls then receive.
     */
    protected static long getCPtr(DorvirenGraphParams obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Synchronized so that an explicit call and the finalizer thread cannot both see a non-zero
     * address and free the record twice.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                DorvirenJNI.delete_DorvirenGraphParams(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public int getHide_queue_messages() {
        return DorvirenJNI.DorvirenGraphParams_hide_queue_messages_get(swigCPtr, this);
    }

    public int getMode_server() {
        return DorvirenJNI.DorvirenGraphParams_mode_server_get(swigCPtr, this);
    }

    public int getNull_renderers() {
        return DorvirenJNI.DorvirenGraphParams_null_renderers_get(swigCPtr, this);
    }

    public void setHide_queue_messages(int value) {
        DorvirenJNI.DorvirenGraphParams_hide_queue_messages_set(swigCPtr, this, value);
    }

    public void setMode_server(int value) {
        DorvirenJNI.DorvirenGraphParams_mode_server_set(swigCPtr, this, value);
    }

    public void setNull_renderers(int value) {
        DorvirenJNI.DorvirenGraphParams_null_renderers_set(swigCPtr, this, value);
    }

}
