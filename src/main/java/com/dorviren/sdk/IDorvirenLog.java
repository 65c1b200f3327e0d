/*
 * Wraps a native log object. Read takes a caller-supplied IDorvirenUTF8 buffer, and ReadCancel and
 * SetLogLevel act on the same object; each native int status comes back as a DorvirenError.
 * Release zeroes the stored pointer before releasing the base.
 */
package com.dorviren.sdk;

public class IDorvirenLog extends IDorvirenUnknown {
    private transient long swigCPtr;

    public IDorvirenLog() {
        this(0, false);
    }

    protected IDorvirenLog(long cPtr, boolean cMemoryOwn) {
        super(DorvirenJNI.IDorvirenLog_SWIGUpcast(cPtr), cMemoryOwn);
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(IDorvirenLog obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    private synchronized void delete() {
        Release();
    }

    @Override
    protected void initialize(long cPtr) {
        super.initialize(DorvirenJNI.IDorvirenLog_SWIGUpcast(cPtr));
        swigCPtr = cPtr;
    }

    public static long getIid() {
        return DorvirenJNI.IDorvirenLog_getIid();
    }

    public DorvirenError Read(IDorvirenUTF8 buffer) {
        // The text cannot come back through the return, which carries only the status, so it
        // arrives through the buffer argument.
        return DorvirenError.fromInt(DorvirenJNI.IDorvirenLog_Read(swigCPtr, this, buffer));
    }

    public DorvirenError ReadCancel() {
        return DorvirenError.fromInt(DorvirenJNI.IDorvirenLog_ReadCancel(swigCPtr, this));
    }

    @Override
    public synchronized int Release() {
        // Cleared first, so later calls on this wrapper pass 0 rather than the released pointer.
        swigCPtr = 0;
        return super.Release();
    }

    public DorvirenError SetLogLevel(int zone) {
        // The parameter is named zone but is passed unchanged as the single int of the native
        // SetLogLevel.
        return DorvirenError.fromInt(DorvirenJNI.IDorvirenLog_SetLogLevel(swigCPtr, this, zone));
    }

}
