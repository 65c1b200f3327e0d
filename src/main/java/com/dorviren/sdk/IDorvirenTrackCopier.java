/*
 * Wraps a native track copier. Each public method passes this class's pointer, the Java object and
 * its arguments to a DorvirenJNI call, then maps the returned int to a DorvirenError through
 * fromInt. The class keeps its own pointer beside the upcast pointer held by IDorvirenUnknown. The
 * constructor, initialize and Release keep the two pointers in step, and ownership is tracked only
 * in the base.
 */
package com.dorviren.sdk;

public class IDorvirenTrackCopier extends IDorvirenUnknown {
  /**
   * Raw copier interface pointer used by every native call here. It is kept apart from the upcast
   * pointer the base stores, and the two values may differ.
   */
  private transient long swigCPtr;

  protected IDorvirenTrackCopier(long cPtr, boolean cMemoryOwn) {
    // The base gets the upcast pointer and the ownership flag, while this class records the raw
    // pointer.
    super(DorvirenJNI.IDorvirenTrackCopier_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  
  public IDorvirenTrackCopier() {
    // Starts with pointer 0 and no ownership, so a Release on this wrapper never reaches the
    // native release; initialize can attach an object later.
    this(0, false);
  }

  private synchronized void delete() {
    Release();
  }

  protected static long getCPtr(IDorvirenTrackCopier obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long getIid() {
    return DorvirenJNI.IDorvirenTrackCopier_getIid();
  }

  public DorvirenError DisableCopier() {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenTrackCopier_DisableCopier(swigCPtr, this));
  }

  public DorvirenError EnableCopier() {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenTrackCopier_EnableCopier(swigCPtr, this));
  }

  public DorvirenError GetCopierStatus(DorvirenCopierStatus copierStatus) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenTrackCopier_GetCopierStatus(swigCPtr, this, DorvirenCopierStatus.getCPtr(copierStatus), copierStatus));
  }

  public DorvirenError GetTrackCopierStatus(long trackID, DorvirenTrackCopierStatus trackStatus) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenTrackCopier_GetTrackCopierStatus(swigCPtr, this, trackID, DorvirenTrackCopierStatus.getCPtr(trackStatus), trackStatus));
  }

  /**
   * Clears this class's pointer first, then lets the base release the native object only if it
   * owns it. The value returned is the base's result, which is 0 when this call released nothing.
   */
  public synchronized int Release() {
    swigCPtr = 0;
    return super.Release();
  }

  public DorvirenError ResetCopier() {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenTrackCopier_ResetCopier(swigCPtr, this));
  }

  public DorvirenError SetCopierSourceID(int id) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenTrackCopier_SetCopierSourceID(swigCPtr, this, id));
  }

  public DorvirenError SetCopierTarget(String name, int categFourCC, int formatFourCC) {
    // categFourCC and formatFourCC are plain ints and are passed to native code unchecked.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenTrackCopier_SetCopierTarget(swigCPtr, this, name, categFourCC, formatFourCC));
  }

  public DorvirenError SetCopierTimeEventsInterval(int interval) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenTrackCopier_SetCopierTimeEventsInterval(swigCPtr, this, interval));
  }

  public DorvirenError SetCopierTrackFormat(long trackID, int dataType, DorvirenMediaType mediaType, int formatFourCC) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenTrackCopier_SetCopierTrackFormat(swigCPtr, this, trackID, dataType, DorvirenMediaType.getCPtr(mediaType), mediaType, formatFourCC));
  }

  public DorvirenError SetCopierTrackTarget(long trackID, IDorvirenFile target) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenTrackCopier_SetCopierTrackTarget(swigCPtr, this, trackID, IDorvirenFile.getCPtr(target), target));
  }

  protected void initialize(long cPtr) {
    super.initialize(DorvirenJNI.IDorvirenTrackCopier_SWIGUpcast(cPtr));
    // Assigned only after super.initialize, because the base's initialize calls Release, which
    // dispatches to this class's Release and zeroes this field.
    swigCPtr = cPtr;
  }

}
