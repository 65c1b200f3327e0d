/*
 * Wraps a native live-stream object in Java methods that each forward to a DorvirenJNI entry point
 * and turn the returned int into a DorvirenError. The native pointer lives in swigCPtr, and
 * Release zeroes it, so any later call passes 0 to the native side. Data, discontinuities, format
 * changes and metadata go in through the Write methods, while Drain and Flush take no arguments.
 */
package com.dorviren.sdk;

public class IDorvirenLiveStream extends IDorvirenUnknown {
    /**
     * Pointer used for this class's own native calls; the base class keeps the form returned by
     * IDorvirenLiveStream_SWIGUpcast.
     */
    private transient long swigCPtr;

    public IDorvirenLiveStream() {
        // Builds a wrapper with pointer 0 that does not own native memory; the methods below pass
        // 0 until initialize supplies a pointer.
        this(0, false);
    }

    protected IDorvirenLiveStream(long cPtr, boolean cMemoryOwn) {
        super(DorvirenJNI.IDorvirenLiveStream_SWIGUpcast(cPtr), cMemoryOwn);
        this.swigCPtr = cPtr;
    }

    /**
     * Returns 0 for null, so a missing stream can be handed to native code without a separate
     * check.
     */
    protected static long getCPtr(IDorvirenLiveStream obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    private synchronized void delete() {
        Release();
    }

    @Override
    protected void initialize(long cPtr) {
        super.initialize(DorvirenJNI.IDorvirenLiveStream_SWIGUpcast(cPtr));
        swigCPtr = cPtr;
    }

    public static long getIid() {
        return DorvirenJNI.IDorvirenLiveStream_getIid();
    }

    public DorvirenError Drain() {
        return DorvirenError.fromInt(DorvirenJNI.IDorvirenLiveStream_Drain(swigCPtr, this));
    }

    public DorvirenError Flush() {
        return DorvirenError.fromInt(DorvirenJNI.IDorvirenLiveStream_Flush(swigCPtr, this));
    }

    @Override
    public synchronized int Release() {
        // Cleared before the base release, so any call after Release passes 0 instead of the
        // released pointer.
        swigCPtr = 0;
        return super.Release();
    }

    public DorvirenError SignalServiceChange() {
        return DorvirenError.fromInt(DorvirenJNI.IDorvirenLiveStream_SignalServiceChange(swigCPtr, this));
    }

    public DorvirenError Write(byte[] data) {
        return DorvirenError.fromInt(DorvirenJNI.IDorvirenLiveStream_Write(swigCPtr, this, data));
    }

    public DorvirenError WriteDiscontinuity() {
        return DorvirenError.fromInt(DorvirenJNI.IDorvirenLiveStream_WriteDiscontinuity(swigCPtr, this));
    }

    public DorvirenError WriteFormatChange(DorvirenMediaType media_type) {
        // Passes both the raw pointer from DorvirenMediaType.getCPtr and the Java object; a null
        // media_type becomes pointer 0.
        return DorvirenError.fromInt(DorvirenJNI.IDorvirenLiveStream_WriteFormatChange(swigCPtr, this, DorvirenMediaType.getCPtr(media_type), media_type));
    }

    public DorvirenError WriteMetadata(IDorvirenMetapool metadata) {
        return DorvirenError.fromInt(DorvirenJNI.IDorvirenLiveStream_WriteMetadata(swigCPtr, this, IDorvirenMetapool.getCPtr(metadata), metadata));
    }

}
