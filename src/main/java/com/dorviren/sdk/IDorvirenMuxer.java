package com.dorviren.sdk;

/**
 * Wrapper for a native muxer. Calls must follow the order Initialize, then AddTrack for each
 * track, then DeliverSample, then Finalize.
 */
public class IDorvirenMuxer extends IDorvirenUnknown {
  private transient long swigCPtr;

  protected IDorvirenMuxer(long cPtr, boolean cMemoryOwn) {
    super(DorvirenJNI.IDorvirenMuxer_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IDorvirenMuxer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  private synchronized void delete() {
    this.Release();
  }

  public IDorvirenMuxer() {
    this(0, false);
  }

/**
 * Returns interface identifier
 @return          interface identifier number
*/
  public static long getIid() {
    return DorvirenJNI.IDorvirenMuxer_getIid();
  }

/**
 * Initialize the muxer by defining its work mode and setting an output writer
 @param[in]  muxMode    defines the muxer work mode, \see DorvirenMuxMode
 @param[in]  writer  the writer interface the muxer will use while writing
 @return              Error code
*/
  public DorvirenError Initialize(int muxMode, IDorvirenFile writer) {
    // Shortest overload. No metapool or options are forwarded.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMuxer_Initialize__SWIG_2(swigCPtr, this, muxMode, IDorvirenFile.getCPtr(writer), writer));
  }

/**
 * Initialize the muxer by defining its work mode and setting an output writer
 @param[in]  muxMode    defines the muxer work mode, \see DorvirenMuxMode
 @param[in]  writer  the writer interface the muxer will use while writing
 @param[in]  metapool  optional metapool for storing mux detailed information
 @return              Error code
*/
  public DorvirenError Initialize(int muxMode, IDorvirenFile writer, IDorvirenMetapool metapool) {
    // A null metapool reaches the native side as pointer 0, which is how the optional metapool is
    // left out.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMuxer_Initialize__SWIG_1(swigCPtr, this, muxMode, IDorvirenFile.getCPtr(writer), writer, IDorvirenMetapool.getCPtr(metapool), metapool));
  }

/**
 * Initialize the muxer by defining its work mode and setting an output writer
 @param[in]  muxMode    defines the muxer work mode, \see DorvirenMuxMode
 @param[in]  writer  the writer interface the muxer will use while writing
 @param[in]  metapool  optional metapool for storing mux detailed information
 @param[in]  options    additional options string
 @return              Error code
*/
  public DorvirenError Initialize(int muxMode, IDorvirenFile writer, IDorvirenMetapool metapool, String options) {
    // The three Initialize overloads differ only in which optional arguments they forward. Here
    // options goes across as a string.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMuxer_Initialize__SWIG_0(swigCPtr, this, muxMode, IDorvirenFile.getCPtr(writer), writer, IDorvirenMetapool.getCPtr(metapool), metapool, options));
  }

/**
 * Register a track in the muxer
 * 
 * Client should register tracks after the muxer has initialized (and before starting to deliver samples)
 @param[in]  type  media type of the registered track
 @param[in]  id    optional argument, used as container reference id for the new track
 @return           Error code
*/
  public DorvirenError AddTrack(DorvirenMediaType type, int[] id) {
    // id is a one-element array, and the track reference id is exchanged through its first
    // element.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMuxer_AddTrack(swigCPtr, this, DorvirenMediaType.getCPtr(type), type, id));
  }

/**
 * Feed the muxer with sample data
 * 
 * Muxer will return non-success error code in case it was unable to write the requested
 * sample for some reason.
 * Note that client should deliver samples ONLY after adding a track with IDorvirenMuxer::AddTrack.
 @param[in]  data     the interface to data buffer which should be written into
 @param[in]  dataSize the size of data to be written
 @param[in]  sample   the attributes of the sample
 @return     Error code
*/
  public DorvirenError DeliverSample(byte[] data, int dataSize, DorvirenMuxSampleAttributes sample) {
    // dataSize gives how many bytes of data to use, so it must not exceed data.length.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMuxer_DeliverSample(swigCPtr, this, data, dataSize, DorvirenMuxSampleAttributes.getCPtr(sample), sample));
  }

/**
 * Finalize the muxer to gently close all tracks and blocks, also writes a termination sequence
 @return     Error code
*/
  public DorvirenError Finalize() {
    // Finalize writes the termination sequence, so it comes after the last DeliverSample.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMuxer_Finalize(swigCPtr, this));
  }

/**
 * Release Unknown interface
 * 
 * Should be called by Interface owner if it is not needed
 @return       Object reference counter
*/
  public synchronized int Release() {
    // The pointer is cleared before the reference is dropped, so later calls on this wrapper pass
    // 0.
    swigCPtr = 0;
    return super.Release();
  }

  @Override
  protected void initialize(long cPtr) {
    super.initialize(DorvirenJNI.IDorvirenMuxer_SWIGUpcast(cPtr));
    swigCPtr = cPtr;
  }

}
