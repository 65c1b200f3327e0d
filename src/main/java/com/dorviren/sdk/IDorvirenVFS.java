/*
 * Forwards file system operations to a native object. Open takes a URL, an access mode, attributes
 * and a metapool, while OpenSource takes another wrapper in place of the URL. The Get methods take
 * an index and a caller-supplied structure, which is passed by its native pointer. Every call maps
 * the native int to a DorvirenError, and initialize and Release keep this class's pointer and the
 * base pointer in step.
 */
package com.dorviren.sdk;

/**
 * Wrapper for a native virtual file system object. It uses the same pointer and ownership rules as
 * IDorvirenUnknown.
 */
public class IDorvirenVFS extends IDorvirenUnknown {
  /**
   * Raw interface pointer used by every call here. It is distinct from the upcast pointer the base
   * class stores.
   */
  private transient long swigCPtr;

  protected IDorvirenVFS(long cPtr, boolean cMemoryOwn) {
    super(DorvirenJNI.IDorvirenVFS_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  
  public IDorvirenVFS() {
    this(0, false);
  }

  private synchronized void delete() {
    Release();
  }

  protected static long getCPtr(IDorvirenVFS obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long getIid() {
    return DorvirenJNI.IDorvirenVFS_getIid();
  }

  public DorvirenError Cancel() {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenVFS_Cancel(swigCPtr, this));
  }

  public DorvirenError Close() {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenVFS_Close(swigCPtr, this));
  }

  public DorvirenError Enable() {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenVFS_Enable(swigCPtr, this));
  }

  public DorvirenError GetAudioStream(int index, DorvirenMediaType stream) {
    // stream goes over as its native pointer through getCPtr, together with the Java object, so a
    // null stream becomes pointer 0.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenVFS_GetAudioStream(swigCPtr, this, index, DorvirenMediaType.getCPtr(stream), stream));
  }

  public DorvirenError GetChapterInfo(int titleIndex, int chapterIndex, DorvirenChapter chapter) {
    // Neither index is checked on the Java side.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenVFS_GetChapterInfo(swigCPtr, this, titleIndex, chapterIndex, DorvirenChapter.getCPtr(chapter), chapter));
  }

  public DorvirenError GetMediaInfo(DorvirenMediaInfo media) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenVFS_GetMediaInfo(swigCPtr, this, DorvirenMediaInfo.getCPtr(media), media));
  }

  public DorvirenError GetSubpictureStream(int index, DorvirenMediaType stream) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenVFS_GetSubpictureStream(swigCPtr, this, index, DorvirenMediaType.getCPtr(stream), stream));
  }

  public DorvirenError GetTitleInfo(int index, DorvirenTitle info) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenVFS_GetTitleInfo(swigCPtr, this, index, DorvirenTitle.getCPtr(info), info));
  }

  public DorvirenError GetVideoStream(int index, DorvirenMediaType stream) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenVFS_GetVideoStream(swigCPtr, this, index, DorvirenMediaType.getCPtr(stream), stream));
  }

  public DorvirenError Open(String url, int accessMode, DorvirenVFSAttributes attributes, IDorvirenMetapool metapool) {
    // metapool is passed as a Java object rather than a pointer. attributes goes through getCPtr,
    // so a null attributes becomes pointer 0.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenVFS_Open(swigCPtr, this, url, accessMode, DorvirenVFSAttributes.getCPtr(attributes), attributes, metapool));
  }

  /**
   * output is passed by its IDorvirenUnknown pointer, the base-level one, not a subclass pointer.
   */
  public DorvirenError OpenSource(IDorvirenUnknown output, int accessMode, DorvirenVFSAttributes attributes, IDorvirenMetapool metapool) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenVFS_OpenSource(swigCPtr, this, IDorvirenUnknown.getCPtr(output), output, accessMode, DorvirenVFSAttributes.getCPtr(attributes), attributes, metapool));
  }

  public synchronized int Release() {
    // Zeroes this pointer before the base release, so any later call here passes 0 instead of the
    // old pointer.
    swigCPtr = 0;
    return super.Release();
  }

  public DorvirenError SetThumbFormat(DorvirenThumbFormat format) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenVFS_SetThumbFormat(swigCPtr, this, DorvirenThumbFormat.getCPtr(format), format));
  }

  public DorvirenError SetThumbQuality(int percentage) {
    // percentage is not range-checked here.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenVFS_SetThumbQuality(swigCPtr, this, percentage));
  }

  public DorvirenError Watch(IDorvirenMetapool metapool) {
    // The one-argument Watch maps to a different native entry than the interval form, and Java
    // supplies no default interval.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenVFS_Watch__SWIG_1(swigCPtr, this, metapool));
  }

  public DorvirenError Watch(IDorvirenMetapool metapool, int intervalms) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenVFS_Watch__SWIG_0(swigCPtr, this, metapool, intervalms));
  }

  protected void initialize(long cPtr) {
    super.initialize(DorvirenJNI.IDorvirenVFS_SWIGUpcast(cPtr));
    // Must follow super.initialize, because that call's Release dispatches here and zeroes this
    // field.
    swigCPtr = cPtr;
  }

}
