/*
 * Forwards two selection calls, Select and SelectChild, to a native track selector and maps each
 * returned int to a DorvirenError.
 */
package com.dorviren.sdk;

/**
 * Wrapper for a native track selector. Its pointer handling is the same as in IDorvirenTrackCopier.
 */
public class IDorvirenTrackSelector extends IDorvirenUnknown {
  private transient long swigCPtr;

  protected IDorvirenTrackSelector(long cPtr, boolean cMemoryOwn) {
    super(DorvirenJNI.IDorvirenTrackSelector_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  
  public IDorvirenTrackSelector() {
    this(0, false);
  }

  private synchronized void delete() {
    Release();
  }

  protected static long getCPtr(IDorvirenTrackSelector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long getIid() {
    return DorvirenJNI.IDorvirenTrackSelector_getIid();
  }

  public synchronized int Release() {
    swigCPtr = 0;
    return super.Release();
  }

  public DorvirenError Select(DorvirenSelectParams params) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenTrackSelector_Select(swigCPtr, this, DorvirenSelectParams.getCPtr(params), params));
  }

  public DorvirenError SelectChild(int childIndex, DorvirenSelectParams params) {
    // childIndex is not checked in Java. params goes over as its native pointer through getCPtr,
    // so a null params reaches native code as pointer 0.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenTrackSelector_SelectChild(swigCPtr, this, childIndex, DorvirenSelectParams.getCPtr(params), params));
  }

  protected void initialize(long cPtr) {
    super.initialize(DorvirenJNI.IDorvirenTrackSelector_SWIGUpcast(cPtr));
    // Set after super.initialize, because that call's Release reaches this class's Release and
    // would otherwise zero the field.
    swigCPtr = cPtr;
  }

}
