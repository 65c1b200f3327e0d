/*
 * Wraps a native bitmap. It takes content as raw bytes with strides, as encoded bytes or as a
 * frame update, draws rectangles, strings and other bitmaps onto itself, and saves into a blob.
 * Struct arguments travel as their getCPtr pointers, and each native int comes back as a
 * DorvirenError. initialize and Release keep this class's pointer and the base pointer in step,
 * along with the subclass pointer for an IDorvirenWindowOverlay.
 */
package com.dorviren.sdk;

/**
 * Wrapper for a native bitmap, and the parent of IDorvirenWindowOverlay, which keeps a third pointer
 * on top of this one.
 */
public class IDorvirenWindowBitmap extends IDorvirenUnknown {
  private transient long swigCPtr;

  protected IDorvirenWindowBitmap(long cPtr, boolean cMemoryOwn) {
    super(DorvirenJNI.IDorvirenWindowBitmap_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  
  public IDorvirenWindowBitmap() {
    this(0, false);
  }

  private synchronized void delete() {
    Release();
  }

  protected static long getCPtr(IDorvirenWindowBitmap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long getIid() {
    return DorvirenJNI.IDorvirenWindowBitmap_getIid();
  }

  public DorvirenError Assign(byte[] in, int[] strides, DorvirenFrame region) {
    // in and strides go over as Java arrays beside the region pointer, and their lengths are not
    // checked against region here.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindowBitmap_Assign(swigCPtr, this, in, strides, DorvirenFrame.getCPtr(region), region));
  }

  public DorvirenError AssignImage(byte[] encoded) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindowBitmap_AssignImage(swigCPtr, this, encoded));
  }

  public DorvirenError AssignUpdate(DorvirenFrame in, DorvirenRect region, int transitionTime) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindowBitmap_AssignUpdate(swigCPtr, this, DorvirenFrame.getCPtr(in), in, DorvirenRect.getCPtr(region), region, transitionTime));
  }

  public DorvirenError DrawBitmap(DorvirenRect startpos, IDorvirenWindowBitmap bitmap) {
    // The source is converted with IDorvirenWindowBitmap.getCPtr, which is resolved statically. An
    // overlay therefore passes its bitmap-level pointer, and a null source becomes pointer 0.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindowBitmap_DrawBitmap__SWIG_1(swigCPtr, this, DorvirenRect.getCPtr(startpos), startpos, IDorvirenWindowBitmap.getCPtr(bitmap), bitmap));
  }

  public DorvirenError DrawBitmap(DorvirenRect startpos, IDorvirenWindowBitmap bitmap, int alpha) {
    // The alpha form calls a separate native entry, while the shorter form sets no alpha in Java.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindowBitmap_DrawBitmap__SWIG_0(swigCPtr, this, DorvirenRect.getCPtr(startpos), startpos, IDorvirenWindowBitmap.getCPtr(bitmap), bitmap, alpha));
  }

  public DorvirenError DrawRect(DorvirenRect startpos, int color) {
    // color is a plain int passed through without interpretation here.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindowBitmap_DrawRect(swigCPtr, this, DorvirenRect.getCPtr(startpos), startpos, color));
  }

  public DorvirenError DrawString(DorvirenRect startpos, DorvirenFontStyle style, String s) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindowBitmap_DrawString(swigCPtr, this, DorvirenRect.getCPtr(startpos), startpos, DorvirenFontStyle.getCPtr(style), style, s));
  }

  public DorvirenError GetSize(DorvirenSize size) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindowBitmap_GetSize(swigCPtr, this, DorvirenSize.getCPtr(size), size));
  }

  public DorvirenError Premultiply() {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindowBitmap_Premultiply(swigCPtr, this));
  }

  public synchronized int Release() {
    swigCPtr = 0;
    return super.Release();
  }

  public DorvirenError Resize(int width, int height) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindowBitmap_Resize(swigCPtr, this, width, height));
  }

  public DorvirenError SaveImage(IDorvirenBlob image, DorvirenImageFormat format) {
    // image is passed as the IDorvirenBlob object, while format goes through getCPtr.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenWindowBitmap_SaveImage(swigCPtr, this, image, DorvirenImageFormat.getCPtr(format), format));
  }

  protected void initialize(long cPtr) {
    super.initialize(DorvirenJNI.IDorvirenWindowBitmap_SWIGUpcast(cPtr));
    // Set after super.initialize, because its Release call dispatches to the most derived override
    // and clears this field.
    swigCPtr = cPtr;
  }

}
