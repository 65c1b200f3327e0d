/*
 * Forwards window operations to a native window. Geometry goes through DorvirenRect, device names
 * through DorvirenVideoParams or an IDorvirenUTF8, and event routing through an event queue and a
 * source id. InitBitmap and InitOverlay take the bitmap and overlay wrappers as Java objects.
 * Every call except GetCaps maps the native int to a DorvirenError.
 */
package com.dorviren.sdk;

public class IDorvirenWindow extends IDorvirenUnknown {
  private transient long swigCPtr;

  protected IDorvirenWindow(long cPtr, boolean cMemoryOwn) {
    super(DorvirenJNI.IDorvirenWindow_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  
  public IDorvirenWindow() {
    this(0, false);
  }

  private synchronized void delete() {
    Release();
  }

  protected static long getCPtr(IDorvirenWindow obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long getIid() {
    return DorvirenJNI.IDorvirenWindow_getIid();
  }

  /**
   * Returns the raw native int, not a DorvirenError.
   */
  public int GetCaps() {
    return DorvirenJNI.IDorvirenWindow_GetCaps(swigCPtr, this);
  }

  public DorvirenError GetClientRect(DorvirenRect rect) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindow_GetClientRect(swigCPtr, this, DorvirenRect.getCPtr(rect), rect));
  }

  public DorvirenError GetDeviceName(DorvirenVideoParams params) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindow_GetDeviceName(swigCPtr, this, DorvirenVideoParams.getCPtr(params), params));
  }

  public DorvirenError GetWindowDeviceName(IDorvirenUTF8 deviceName) {
    // deviceName is passed as the wrapper object, not through getCPtr.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindow_GetWindowDeviceName(swigCPtr, this, deviceName));
  }

  public DorvirenError InitBitmap(IDorvirenWindowBitmap bitmap) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindow_InitBitmap(swigCPtr, this, bitmap));
  }

  public DorvirenError InitOverlay(int width, int height, IDorvirenWindowOverlay overlay) {
    // width and height are passed unchecked, together with the overlay wrapper object.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindow_InitOverlay(swigCPtr, this, width, height, overlay));
  }

  public synchronized int Release() {
    swigCPtr = 0;
    return super.Release();
  }

  public DorvirenError SetEventQueue(IDorvirenEventQueue eventQueue) {
    // eventQueue is converted with getCPtr, so a null queue reaches native code as pointer 0.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindow_SetEventQueue(swigCPtr, this, IDorvirenEventQueue.getCPtr(eventQueue), eventQueue));
  }

  public DorvirenError SetEventSourceID(int id) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindow_SetEventSourceID(swigCPtr, this, id));
  }

  public DorvirenError SetFullscreen(int fullScreen) {
    // fullScreen here and enabled in SetScreenSaver are ints, not booleans, and are passed through
    // unchanged.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindow_SetFullscreen(swigCPtr, this, fullScreen));
  }

  public DorvirenError SetScreenSaver(int enabled) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindow_SetScreenSaver(swigCPtr, this, enabled));
  }

  public DorvirenError SetWindowPos(DorvirenRect pos) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindow_SetWindowPos(swigCPtr, this, DorvirenRect.getCPtr(pos), pos));
  }

  protected void initialize(long cPtr) {
    super.initialize(DorvirenJNI.IDorvirenWindow_SWIGUpcast(cPtr));
    // Assigned last, because super.initialize runs Release, which here zeroes this field.
    swigCPtr = cPtr;
  }

}
