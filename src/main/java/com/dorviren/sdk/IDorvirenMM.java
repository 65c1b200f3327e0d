/*
 * Wraps a native media-manager object. It builds and edits a node tree of volumes, volume groups,
 * virtual folders and files, browses and searches that tree, mounts, dismounts and reindexes
 * volumes, and creates or connects to a server. Callers supply objects that implement the nested
 * interfaces for file serving, metadata and query handling, and node, volume and indexing events;
 * every method that hands such an object to native code is synchronized on this. Query results
 * come back through IDorvirenMetapool or IDorvirenUTF8 arguments, and each return is a
 * DorvirenError converted from the native int. Release disposes callback helpers before zeroing
 * the pointer.
 */
package com.dorviren.sdk;

public class IDorvirenMM extends IDorvirenUnknown {
  /**
   * Pointer passed to every native call here; the base class holds the form returned by
   * IDorvirenMM_SWIGUpcast.
   */
  private transient long swigCPtr;
  private long queryHandlerHelperCPtr = 0;
  private long metadataHandlerHelperCPtr = 0;
  private long nodeEventCallbackHelperCPtr = 0;
  private long fileServerCallbackHelperCPtr = 0;
  private long volumeEventCallbackHelperCPtr = 0;
  private long indexingEventCallbackManagerCPtr = 0;

  public IDorvirenMM() {
    // Creates a non-owning wrapper with pointer 0; calls forward 0 until initialize sets a real
    // pointer.
    this(0, false);
  }

  protected IDorvirenMM(long cPtr, boolean cMemoryOwn) {
    super(DorvirenJNI.IDorvirenMM_SWIGUpcast(cPtr), cMemoryOwn);
    this.swigCPtr = cPtr;
  }

  protected static long getCPtr(IDorvirenMM obj) {
    // Returns 0 for null, so other wrappers can pass a missing manager to native code.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  private synchronized void delete() {
    Release();
  }

  @Override
  protected void initialize(long cPtr) {
    super.initialize(DorvirenJNI.IDorvirenMM_SWIGUpcast(cPtr));
    swigCPtr = cPtr;
  }

  public static long getIid() {
    return DorvirenJNI.IDorvirenMM_getIid();
  }

  public DorvirenError AddIndexedVolume(long parent, String name, String type, String mount_uri, String location, DorvirenMMNodeAttributes default_attributes) {
    // default_attributes goes in as a getCPtr pointer together with the Java object, so a null
    // value reaches native code as 0.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_AddIndexedVolume(swigCPtr, this, parent, name, type, mount_uri, location, DorvirenMMNodeAttributes.getCPtr(default_attributes), default_attributes));
  }

  public DorvirenError AddVirtualFile(long parent, String name, IDorvirenMetapool metadata, DorvirenMMNodeAttributes default_attributes) {
    // metadata and default_attributes are each passed as a pointer and object pair, so either one
    // may be null and arrive as 0.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_AddVirtualFile(swigCPtr, this, parent, name, IDorvirenMetapool.getCPtr(metadata), metadata, DorvirenMMNodeAttributes.getCPtr(default_attributes), default_attributes));
  }

  public DorvirenError AddVirtualFolder(long parent, String name, DorvirenMMNodeAttributes default_attributes) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_AddVirtualFolder(swigCPtr, this, parent, name, DorvirenMMNodeAttributes.getCPtr(default_attributes), default_attributes));
  }

  public DorvirenError AddVirtualVolume(long parent, String name, String type, String mount_uri, String location, DorvirenMMNodeAttributes default_attributes) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_AddVirtualVolume(swigCPtr, this, parent, name, type, mount_uri, location, DorvirenMMNodeAttributes.getCPtr(default_attributes), default_attributes));
  }

  public DorvirenError AddVolumeGroup(long parent, String volume_group_name, String type, String mount_uri, DorvirenMMNodeAttributes default_attributes) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_AddVolumeGroup(swigCPtr, this, parent, volume_group_name, type, mount_uri, DorvirenMMNodeAttributes.getCPtr(default_attributes), default_attributes));
  }

  public DorvirenError BrowseDirectChildren(String node_path, IDorvirenMetapool result) {
    // result is passed as the Java object rather than as a getCPtr pointer, unlike the metapool
    // arguments of the Add and Edit methods. The return holds only the status, so the output comes
    // back through result.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_BrowseDirectChildren(swigCPtr, this, node_path, result));
  }

  public DorvirenError BrowseMetadata(String node_path, IDorvirenMetapool result) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_BrowseMetadata(swigCPtr, this, node_path, result));
  }

  public DorvirenError Cancel() {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_Cancel(swigCPtr, this));
  }

  public DorvirenError ConnectToServer(String server_url) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_ConnectToServer(swigCPtr, this, server_url));
  }

  public DorvirenError CreateServer(String media_path) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_CreateServer(swigCPtr, this, media_path));
  }

  /**
   * Implemented by the caller and passed to CreateVirtualFileServer. The callback returns a
   * DorvirenError to the native side.
   */
  public interface DorvirenMMFileServerInterface
  {
    public DorvirenError DorvirenMMFileServerCallback(String uri, IDorvirenUTF8 user, IDorvirenFile file);
  }

  public interface DorvirenMMIndexingEventInterface
  {
    /**
     * Implemented by the caller and passed to StartIndexingEvents. Each call receives a long
     * volume handle, an array of events and a DorvirenError.
     */
    public DorvirenError DorvirenMMIndexingEventCallback(long volume_handle, DorvirenMMIndexingEvent[] events, DorvirenError error);
  }

  public interface DorvirenMMVolumeEventInterface
  {
    /**
     * Passed to StartVolumeEvents. Here volume_handle is an int, while the outer class's volume
     * methods take long handles.
     */
    public DorvirenError DorvirenMMVolumeEventCallback(int volume_handle, DorvirenMMVolumeEvent[] events, DorvirenError error);
  }

  public interface DorvirenMMNodeEventInterface
  {
    /**
     * Passed to StartNodeEvents. Each call receives the event source handle, an array of events,
     * the source path and an error value.
     */
    public DorvirenError DorvirenMMNodeEventCallback(long event_source, DorvirenMMNodeEvent[] events, String event_source_path, DorvirenError error);
  }

  public synchronized DorvirenError CreateVirtualFileServer(DorvirenMMFileServerInterface callback_instance)
  {
    // Without local_name this uses the __SWIG_1 native entry; the overload below adds local_name
    // and uses __SWIG_0. Both are synchronized on this, so neither can run at the same time as
    // Release.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_CreateVirtualFileServer__SWIG_1(swigCPtr, this, callback_instance));
  }

  public synchronized DorvirenError CreateVirtualFileServer(DorvirenMMFileServerInterface callback_instance, String local_name)
  {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_CreateVirtualFileServer__SWIG_0(swigCPtr, this, callback_instance, local_name));
  }

  public DorvirenError DismountVolume(long volume_handle) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_DismountVolume(swigCPtr, this, volume_handle));
  }

  public DorvirenError DismountVolumes(String type, String mount_uri, String location) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_DismountVolumes(swigCPtr, this, type, mount_uri, location));
  }

  public DorvirenError EditNode(long node, IDorvirenMetapool metadata) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_EditNode(swigCPtr, this, node, IDorvirenMetapool.getCPtr(metadata), metadata));
  }

  public DorvirenError Enable() {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_Enable(swigCPtr, this));
  }

  public DorvirenError GetCachedRevision(String string_id, long seed, IDorvirenUTF8 result) {
    // GetCachedRevision and SetCachedRevision take the same string_id and seed pair; the read
    // revision comes back through result.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_GetCachedRevision(swigCPtr, this, string_id, seed, result));
  }

  public DorvirenError GetFieldMap(DorvirenMMFieldMap result, int flags) {
    // result goes in as a getCPtr pointer together with the object, so a null field map reaches
    // native code as 0; flags passes through unchanged.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_GetFieldMap(swigCPtr, this, DorvirenMMFieldMap.getCPtr(result), result, flags));
  }

  public DorvirenError GetHierarchyNodes(String node_path, IDorvirenMetapool result) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_GetHierarchyNodes(swigCPtr, this, node_path, result));
  }

  public DorvirenError GetOption(long node, String option, IDorvirenUTF8 result) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_GetOption(swigCPtr, this, node, option, result));
  }

  public DorvirenError GetParentNodes(String node_path, IDorvirenMetapool result) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_GetParentNodes(swigCPtr, this, node_path, result));
  }

  public DorvirenError GetServerURL(IDorvirenUTF8 result) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_GetServerURL(swigCPtr, this, result));
  }

  public DorvirenError MountVolume(long volume_handle) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_MountVolume(swigCPtr, this, volume_handle));
  }

  public DorvirenError MountVolumes(String type, String mount_uri, String location) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_MountVolumes(swigCPtr, this, type, mount_uri, location));
  }

  public DorvirenError PauseVolumeIndexer(long volume_handle, int pause)
  {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_PauseVolumeIndexer(swigCPtr, this, volume_handle, pause));
  }

  public interface DorvirenMMMetadataInterface
  {
    /**
     * Implemented by the caller and registered for a MIME string through RegisterMetadataHandler.
     * Each call receives the URI, the MIME type and a metapool.
     */
    public DorvirenError DorvirenMMMetadataHandler(String uri, String mime_type, IDorvirenMetapool mp);
  }

  public interface DorvirenMMQueryInterface
  {
    /**
     * Registered for a query string through RegisterQueryHandler. result arrives as a raw long,
     * while server_result is an IDorvirenBlob object.
     */
    public DorvirenError DorvirenMMQueryHandler(String uri, String query, long result, IDorvirenBlob server_result);
  }

  public synchronized DorvirenError RegisterMetadataHandler(String mime, DorvirenMMMetadataInterface callback_instance)
  {
    // Registers callback_instance under mime, and UnregisterMetadataHandler removes it by the same
    // string. Synchronized on this, so it cannot overlap Release.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_RegisterMetadataHandler(swigCPtr, this, mime, callback_instance));
  }

  public synchronized DorvirenError RegisterQueryHandler(String query, DorvirenMMQueryInterface callback_instance)
  {
    // Keyed by the query string, which UnregisterQueryHandler takes to remove the handler.
    // Synchronized on this, like the other callback registrations.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_RegisterQueryHandler(swigCPtr, this, query, callback_instance));
  }

  public DorvirenError ReindexVolume(long volume_handle) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_ReindexVolume(swigCPtr, this, volume_handle));
  }

  public DorvirenError ReindexVolumes(String type, String mount_uri, String location) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_ReindexVolumes(swigCPtr, this, type, mount_uri, location));
  }

  @Override
  public synchronized int Release() {
    // Must run before swigCPtr is zeroed, because dispose_callbackHelper passes swigCPtr to native
    // code; in the reverse order it would hand over 0.
    dispose_callbackHelper(0);
    swigCPtr = 0;
    // Cleared after the helpers are disposed, so later calls pass 0 rather than the released
    // pointer.
    return super.Release();
  }

  public DorvirenError RemoveNode(long node) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_RemoveNode(swigCPtr, this, node));
  }

  public DorvirenError Search(String query, String query_language, String node_path, IDorvirenMetapool result) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_Search(swigCPtr, this, query, query_language, node_path, result));
  }

  public DorvirenError SetCachedRevision(String string_id, long seed, String revision_string) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_SetCachedRevision(swigCPtr, this, string_id, seed, revision_string));
  }

  public DorvirenError SetOption(long node, String option, String value) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_SetOption(swigCPtr, this, node, option, value));
  }

  public synchronized DorvirenError StartIndexingEvents(long handle, DorvirenMMIndexingEventInterface callback_instance)
  {
    // Synchronized like the other Start methods; StopIndexingEvents takes a long handle and is not
    // synchronized.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_StartIndexingEvents(swigCPtr, this, handle, callback_instance));
  }

  public synchronized DorvirenError StartNodeEvents(String node_path, long timeout_ms, String query, DorvirenMMNodeEventInterface callback_instance)
  {
    // node_path, timeout_ms and query go to native code unchanged along with the callback object.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_StartNodeEvents(swigCPtr, this, node_path, timeout_ms, query, callback_instance));
  }

  public synchronized DorvirenError StartVolumeEvents(DorvirenMMVolumeEventInterface callback_instance)
  {
    // Takes only the callback, and StopVolumeEvents takes no argument, so this object holds at
    // most one volume-event registration.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_StartVolumeEvents(swigCPtr, this, callback_instance));
  }

  public DorvirenError StopIndexingEvents(long handle)
  {
    // The Stop methods and both Unregister methods are not synchronized, unlike the Start and
    // Register methods.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_StopIndexingEvents(swigCPtr, this, handle));
  }

  public DorvirenError StopNodeEvents(long handle) {
     return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_StopNodeEvents(swigCPtr, this, handle));
  }

  public DorvirenError StopVolumeEvents() {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_StopVolumeEvents(swigCPtr, this));
  }

  public DorvirenError UnregisterMetadataHandler(String mime) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_UnregisterMetadataHandler(swigCPtr, this, mime));
  }

  public DorvirenError UnregisterQueryHandler(String query) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMM_UnregisterQueryHandler(swigCPtr, this, query));
  }

  public int dispose_callbackHelper(int arg) {
    // Forwards arg together with the current swigCPtr; Release calls it with 0 while the pointer
    // is still set.
    return DorvirenJNI.IDorvirenMM_dispose_callbackHelper(swigCPtr, this, arg);
  }

}
