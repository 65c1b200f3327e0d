/*
 * Adds cropping, scaling, visibility and sync calls on top of the bitmap wrapper. Rectangles are
 * passed by native pointer, and each call returns a DorvirenError.
 */
package com.dorviren.sdk;

/**
 * Wrapper for a native overlay. Through IDorvirenWindowBitmap it carries three pointers (overlay,
 * bitmap, base), and each is cleared by its own Release.
 */
public class IDorvirenWindowOverlay extends IDorvirenWindowBitmap {
  private transient long swigCPtr;

  protected IDorvirenWindowOverlay(long cPtr, boolean cMemoryOwn) {
    super(DorvirenJNI.IDorvirenWindowOverlay_SWIGUpcast(cPtr), cMemoryOwn);
    // Only the base receives cMemoryOwn, so this field and the parent's pointer are plain pointers
    // that carry no ownership.
    swigCPtr = cPtr;
  }

  
  public IDorvirenWindowOverlay() {
    this(0, false);
  }

  private synchronized void delete() {
    Release();
  }

  protected static long getCPtr(IDorvirenWindowOverlay obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long getIid() {
    return DorvirenJNI.IDorvirenWindowOverlay_getIid();
  }

  public synchronized int Release() {
    swigCPtr = 0;
    // Clears this pointer, then the bitmap's Release clears its own, and the base releases the
    // native object if it owns it.
    return super.Release();
  }

  public DorvirenError SetCropping(DorvirenRect crop) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindowOverlay_SetCropping(swigCPtr, this, DorvirenRect.getCPtr(crop), crop));
  }

  public DorvirenError SetScaling(DorvirenRect scale) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindowOverlay_SetScaling(swigCPtr, this, DorvirenRect.getCPtr(scale), scale));
  }

  public DorvirenError SetVisible(int visible) {
    // visible is an int passed through unchanged.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindowOverlay_SetVisible(swigCPtr, this, visible));
  }

  public DorvirenError Sync() {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindowOverlay_Sync(swigCPtr, this));
  }

  protected void initialize(long cPtr) {
    super.initialize(DorvirenJNI.IDorvirenWindowOverlay_SWIGUpcast(cPtr));
    // Set last, because the chained initialize calls Release, which reaches this override first
    // and zeroes this field.
    swigCPtr = cPtr;
  }

}
