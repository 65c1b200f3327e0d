package com.dorviren.sdk;

/**
 * Wrapper for the cursor filled in by IDorvirenMetapool.GetCursor. It handles its pointer the same
 * way IDorvirenMetapool does.
 */
public class IDorvirenMetapoolCursor extends IDorvirenUnknown {
  private transient long swigCPtr;

  protected IDorvirenMetapoolCursor(long cPtr, boolean cMemoryOwn) {
    super(DorvirenJNI.IDorvirenMetapoolCursor_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IDorvirenMetapoolCursor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  private synchronized void delete() {
    this.Release();
  }

  public IDorvirenMetapoolCursor() {
    this(0, false);
  }

/**
 * Returns interface identifier
 @return      interface identifier
*/
  public static long getIid() {
    return DorvirenJNI.IDorvirenMetapoolCursor_getIid();
  }

/**
 * Returns the next meta item that matches the filter defined
 * in IDorvirenMetapool::GetCursor
 @param[out]  outAttributes    attributes for the next item matching the cursor's filter
 @return       Error code
*/
  public DorvirenError GetNextItem(DorvirenMetaAttributes outAttributes) {
    // Call this repeatedly until the returned error is kErrorCode_ItemNotFound. Each call writes
    // into the outAttributes object passed in.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMetapoolCursor_GetNextItem(swigCPtr, this, DorvirenMetaAttributes.getCPtr(outAttributes), outAttributes));
  }

/**
 * Release Unknown interface
 * 
 * Should be called by Interface owner if it is not needed
 @return       Object reference counter
*/
  public synchronized int Release() {
    // Releasing promptly matters because the cursor holds its metapool locked. The pointer is
    // cleared first, so a later GetNextItem passes 0.
    swigCPtr = 0;
    return super.Release();
  }

  @Override
  protected void initialize(long cPtr) {
    super.initialize(DorvirenJNI.IDorvirenMetapoolCursor_SWIGUpcast(cPtr));
    swigCPtr = cPtr;
  }

}
