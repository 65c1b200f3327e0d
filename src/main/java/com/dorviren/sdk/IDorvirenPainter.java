package com.dorviren.sdk;

/**
 * Wrapper for a native painter. It handles its pointer the same way the other interface wrappers
 * do.
 */
public class IDorvirenPainter extends IDorvirenUnknown {
  private transient long swigCPtr;

  protected IDorvirenPainter(long cPtr, boolean cMemoryOwn) {
    super(DorvirenJNI.IDorvirenPainter_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IDorvirenPainter obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  private synchronized void delete() {
    this.Release();
  }

  public IDorvirenPainter() {
    this(0, false);
  }

/**
 * Returns interface identifier
 @return      interface identifier
*/
  public static long getIid() {
    return DorvirenJNI.IDorvirenPainter_getIid();
  }

/**
 * Paints the content on hdc context
 @param[in]  hdc     platform-specific drawing context pointer
 @param[in]  rcPaint rectangle to draw content at, for platform-independent identification
                     The width and height of rectangle are used strictly for calculation of
                     aspect ratio of your source.
 @return             Error code
*/
  public DorvirenError Paint(long hdc, DorvirenRect rcPaint) {
    // hdc travels as a raw 64-bit value with no check on the Java side. Only the ratio of rcPaint
    // matters: 1280 by 720 and 1920 by 1080 both give 16:9.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenPainter_Paint(swigCPtr, this, hdc, DorvirenRect.getCPtr(rcPaint), rcPaint));
  }

/**
 * Release Unknown interface
 * 
 * Should be called by Interface owner if it is not needed
 @return       Object reference counter
*/
  public synchronized int Release() {
    // The pointer is cleared before the reference is dropped, so a later Paint passes 0.
    swigCPtr = 0;
    return super.Release();
  }

  @Override
  protected void initialize(long cPtr) {
    super.initialize(DorvirenJNI.IDorvirenPainter_SWIGUpcast(cPtr));
    swigCPtr = cPtr;
  }

}
