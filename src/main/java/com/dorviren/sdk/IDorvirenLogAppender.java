/*
 * Wraps a native log appender whose open, close, layout and level operations each forward to
 * DorvirenJNI and return a DorvirenError. Open and SetLevel each have two overloads that map to
 * separate native entry points, and the shorter form leaves out the filename or pattern. Release
 * zeroes the stored pointer, after which calls pass 0.
 */
package com.dorviren.sdk;

public class IDorvirenLogAppender extends IDorvirenUnknown {
    private transient long swigCPtr;

    public IDorvirenLogAppender() {
        this(0, false);
    }

    protected IDorvirenLogAppender(long cPtr, boolean cMemoryOwn) {
        super(DorvirenJNI.IDorvirenLogAppender_SWIGUpcast(cPtr), cMemoryOwn);
        // The base receives the pointer run through IDorvirenLogAppender_SWIGUpcast, while
        // swigCPtr keeps the value passed in for this class's own calls.
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(IDorvirenLogAppender obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    private synchronized void delete() {
        Release();
    }

    @Override
    protected void initialize(long cPtr) {
        super.initialize(DorvirenJNI.IDorvirenLogAppender_SWIGUpcast(cPtr));
        swigCPtr = cPtr;
    }

    public static long getIid() {
        return DorvirenJNI.IDorvirenLogAppender_getIid();
    }

    public DorvirenError Close() {
        return DorvirenError.fromInt(DorvirenJNI.IDorvirenLogAppender_Close(swigCPtr, this));
    }

    public DorvirenError Open(int layout, String filename)
    {
        // Uses the __SWIG_0 native entry with a filename; the one-argument overload below uses
        // __SWIG_1 and passes no name.
        return DorvirenError.fromInt(DorvirenJNI.IDorvirenLogAppender_Open__SWIG_0(swigCPtr, this, layout, filename));
    }

    public DorvirenError Open(int layout)
    {
        return DorvirenError.fromInt(DorvirenJNI.IDorvirenLogAppender_Open__SWIG_1(swigCPtr, this, layout));
    }

    @Override
    public synchronized int Release() {
        // Cleared before the base release, so later calls pass 0 rather than the released pointer.
        swigCPtr = 0;
        return super.Release();
    }

    public DorvirenError SetLayout(int layout) {
        return DorvirenError.fromInt(DorvirenJNI.IDorvirenLogAppender_SetLayout(swigCPtr, this, layout));
    }


    public DorvirenError SetLevel(int zone, String pattern)
    {
        // Takes a zone and a pattern and uses the __SWIG_0 entry; SetLevel(int) uses __SWIG_1 with
        // a single level.
        return DorvirenError.fromInt(DorvirenJNI.IDorvirenLogAppender_SetLevel__SWIG_0(swigCPtr, this, zone, pattern));
    }

    public DorvirenError SetLevel(int level) {

        return DorvirenError.fromInt(DorvirenJNI.IDorvirenLogAppender_SetLevel__SWIG_1(swigCPtr, this, level));
    }

}
