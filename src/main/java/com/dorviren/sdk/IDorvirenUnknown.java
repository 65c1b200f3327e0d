/*
 * Base wrapper holding a native pointer and an ownership flag. Subclasses pass it an upcast
 * pointer. Release, whether called directly, through a subclass or from finalize, gives the native
 * object back only when this wrapper owns it.
 */
package com.dorviren.sdk;

public class IDorvirenUnknown {
  private transient long swigCPtr;
  /**
   * Set true by initialize and cleared before the native release, so a second Release never
   * releases again.
   */
  protected transient boolean swigCMemOwn;

  protected IDorvirenUnknown(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  
  public IDorvirenUnknown() {
    this(0, false);
  }

  private synchronized void delete() {
    Release();
  }

  protected static long getCPtr(IDorvirenUnknown obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long getIid() {
    return DorvirenJNI.IDorvirenUnknown_getIid();
  }

  public boolean IsAttachedToNative() {
    return swigCPtr!=0;
  }

  public DorvirenError QueryInterface(IDorvirenUnknown unknown, long reference) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenUnknown_QueryInterface(swigCPtr, this, unknown, reference));
  }

  public synchronized int Release() {
    int result = 0;
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        result = DorvirenJNI.IDorvirenUnknown_ReleaseInternal(swigCPtr, this);
      }

      swigCPtr = 0;
    }
    return result;
  }

  protected int ReleaseInternal() {
    return DorvirenJNI.IDorvirenUnknown_ReleaseInternal(swigCPtr, this);
  }

  protected void finalize() {
    Release();
  }

  protected void initialize(long cPtr) {
    // Release dispatches to the most derived override, which zeroes the subclass pointers before
    // any owned old object is released.
    Release();

    swigCPtr = cPtr;
    swigCMemOwn = true;
  }

}
