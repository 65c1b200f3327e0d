/*
 * Gives a read-only view of a native record with two string fields, an id and a meta name, each
 * fetched as a Java String by its own native call. The public constructor allocates the record and
 * owns it until delete() or finalization frees it.
 */
package com.dorviren.sdk;

public class DorvirenMMFieldMap {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    public DorvirenMMFieldMap() {
        this(DorvirenJNI.new_DorvirenMMFieldMap(), true);
    }

    protected DorvirenMMFieldMap(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(DorvirenMMFieldMap obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Repeated calls do nothing after the first, because the address is zero by then.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                DorvirenJNI.delete_DorvirenMMFieldMap(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public String getId() {
        return DorvirenJNI.DorvirenMMFieldMap_id_get(swigCPtr, this);
    }

    public String getMetaname() {
        return DorvirenJNI.DorvirenMMFieldMap_metaname_get(swigCPtr, this);
    }

}
