/*
 * Wraps a native log configuration object. It sets and reads string-keyed values (SetMDC and
 * GetMDC), sets and reads a zone ID, and logs a message with a level and category. Every method
 * forwards swigCPtr and its arguments to DorvirenJNI and converts the int status to a
 * DorvirenError.
 */
package com.dorviren.sdk;

public class IDorvirenLogConfig extends IDorvirenUnknown {
    private transient long swigCPtr;

    public IDorvirenLogConfig() {
        this(0, false);
    }

    protected IDorvirenLogConfig(long cPtr, boolean cMemoryOwn) {
        super(DorvirenJNI.IDorvirenLogConfig_SWIGUpcast(cPtr), cMemoryOwn);
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(IDorvirenLogConfig obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    private synchronized void delete() {
        Release();
    }

    @Override
    protected void initialize(long cPtr) {
        super.initialize(DorvirenJNI.IDorvirenLogConfig_SWIGUpcast(cPtr));
        swigCPtr = cPtr;
    }

    public static long getIid() {
        return DorvirenJNI.IDorvirenLogConfig_getIid();
    }

    public DorvirenError GetMDC(String key, IDorvirenUTF8 value) {
        // The return carries only the status, so the value for key comes back through the value
        // buffer.
        return DorvirenError.fromInt(DorvirenJNI.IDorvirenLogConfig_GetMDC(swigCPtr, this, key, value));
    }

    public DorvirenError GetZoneID(int[] zone) {
        // Takes an int array rather than an int, because the result has to come back through the
        // argument while the return holds the status.
        return DorvirenError.fromInt(DorvirenJNI.IDorvirenLogConfig_GetZoneID(swigCPtr, this, zone));
    }

    public DorvirenError LogMessage(int level, String message, String category) {
        return DorvirenError.fromInt(DorvirenJNI.IDorvirenLogConfig_LogMessage(swigCPtr, this, level, message, category));
    }

    @Override
    public synchronized int Release() {
        // Zeroed before the base release, so calls made after Release pass 0 to native code.
        swigCPtr = 0;
        return super.Release();
    }

    public DorvirenError SetMDC(String key, String value) {
        // Pairs with GetMDC, which reads by the same key string.
        return DorvirenError.fromInt(DorvirenJNI.IDorvirenLogConfig_SetMDC(swigCPtr, this, key, value));
    }

    public DorvirenError SetZoneID(int zone) {
        return DorvirenError.fromInt(DorvirenJNI.IDorvirenLogConfig_SetZoneID(swigCPtr, this, zone));
    }

}
