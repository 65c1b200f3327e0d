/*
 * Wraps a native language record with two integer fields, code and extn, each read and written by
 * native calls on the stored address. An instance from the public constructor owns the record; one
 * from the protected constructor owns it only if told to.
 */
package com.dorviren.sdk;

public class DorvirenMediaLang {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    public DorvirenMediaLang() {
        this(DorvirenJNI.new_DorvirenMediaLang(), true);
    }

    protected DorvirenMediaLang(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    /**
     * Returns the stored address without transferring ownership; null gives zero.
     */
    protected static long getCPtr(DorvirenMediaLang obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                DorvirenJNI.delete_DorvirenMediaLang(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public int getCode() {
        return DorvirenJNI.DorvirenMediaLang_code_get(swigCPtr, this);
    }

    public int getExtn() {
        return DorvirenJNI.DorvirenMediaLang_extn_get(swigCPtr, this);
    }

    public void setCode(int value) {
        DorvirenJNI.DorvirenMediaLang_code_set(swigCPtr, this, value);
    }

    public void setExtn(int value) {
        DorvirenJNI.DorvirenMediaLang_extn_set(swigCPtr, this, value);
    }

}
