/*
 * Wraps a native logger with two Message overloads. The short one takes a level and text, and the
 * full one adds zone, category and target; each maps to its own DorvirenJNI entry and returns a
 * DorvirenError.
 */
package com.dorviren.sdk;

public class IDorvirenLogger extends IDorvirenUnknown {
    private transient long swigCPtr;

    public IDorvirenLogger() {
        this(0, false);
    }

    protected IDorvirenLogger(long cPtr, boolean cMemoryOwn) {
        super(DorvirenJNI.IDorvirenLogger_SWIGUpcast(cPtr), cMemoryOwn);
        // The base gets the pointer passed through IDorvirenLogger_SWIGUpcast, while swigCPtr
        // keeps the value given here for this class's calls.
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(IDorvirenLogger obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    private synchronized void delete() {
        Release();
    }

    @Override
    protected void initialize(long cPtr) {
        super.initialize(DorvirenJNI.IDorvirenLogger_SWIGUpcast(cPtr));
        swigCPtr = cPtr;
    }

    public static long getIid() {
        return DorvirenJNI.IDorvirenLogger_getIid();
    }

    public DorvirenError Message(int level, String message) {
        return DorvirenError.fromInt(DorvirenJNI.IDorvirenLogger_Message__SWIG_0(swigCPtr, this, level, message));
    }

    public DorvirenError Message(int level, int zone, String message, String category, String target) {
        // Uses the __SWIG_1 entry; the two-argument overload above uses __SWIG_0 and carries no
        // zone, category or target.
        return DorvirenError.fromInt(DorvirenJNI.IDorvirenLogger_Message__SWIG_1(swigCPtr, this, level, zone, message, category, target));
    }

    @Override
    public synchronized int Release() {
        // Cleared before the base release, so any later Message call passes 0.
        swigCPtr = 0;
        return super.Release();
    }

}
