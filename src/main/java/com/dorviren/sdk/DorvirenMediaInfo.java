/*
 * Wraps a native media info record with three integers, encrypted, num_titles and
 * num_dvdvr_programs, each with a getter and setter that go straight to native memory.
 */
package com.dorviren.sdk;

public class DorvirenMediaInfo {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    public DorvirenMediaInfo() {
        this(DorvirenJNI.new_DorvirenMediaInfo(), true);
    }

    /**
     * Used for addresses that come from elsewhere; passing false leaves freeing to whoever owns
     * the record.
     */
    protected DorvirenMediaInfo(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(DorvirenMediaInfo obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                DorvirenJNI.delete_DorvirenMediaInfo(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    /**
     * Releases memory only if this wrapper still owns it; after an explicit delete() the address
     * is zero and this call does nothing.
     */
    @Override
    protected void finalize() {
        delete();
    }

    public int getEncrypted() {
        return DorvirenJNI.DorvirenMediaInfo_encrypted_get(swigCPtr, this);
    }

    public int getNum_dvdvr_programs() {
        return DorvirenJNI.DorvirenMediaInfo_num_dvdvr_programs_get(swigCPtr, this);
    }

    public int getNum_titles() {
        return DorvirenJNI.DorvirenMediaInfo_num_titles_get(swigCPtr, this);
    }

    public void setEncrypted(int value) {
        DorvirenJNI.DorvirenMediaInfo_encrypted_set(swigCPtr, this, value);
    }

    public void setNum_dvdvr_programs(int value) {
        DorvirenJNI.DorvirenMediaInfo_num_dvdvr_programs_set(swigCPtr, this, value);
    }

    public void setNum_titles(int value) {
        DorvirenJNI.DorvirenMediaInfo_num_titles_set(swigCPtr, this, value);
    }

}
