package com.dorviren.sdk;

/**
 * Java handle to a native metapool object. Every call passes the native pointer in swigCPtr
 * together with the wrapper itself, then maps the returned integer through DorvirenError.fromInt.
 */
public class IDorvirenMetapool extends IDorvirenUnknown {
  /**
   * Pointer to the native metapool interface, kept apart from the base class pointer because the
   * constructor gives the base class an upcast value that can differ from it. It is 0 before
   * initialize and after Release, and calls then pass 0 to the native side.
   */
  private transient long swigCPtr;

  protected IDorvirenMetapool(long cPtr, boolean cMemoryOwn) {
    // The base class must get the pointer converted to its own interface type. Storing cPtr there
    // unconverted would make base class calls address the wrong interface.
    super(DorvirenJNI.IDorvirenMetapool_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IDorvirenMetapool obj) {
    // A null wrapper maps to pointer 0, so an optional native argument can be left out by passing
    // null.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  private synchronized void delete() {
    // Teardown goes through Release, so clearing the pointer and dropping the reference count
    // happen in one synchronized step.
    this.Release();
  }

  public IDorvirenMetapool() {
    // An empty, non-owning wrapper with pointer 0. It addresses a native object only once
    // initialize stores a pointer.
    this(0, false);
  }

/**
 * Returns interface identifier
 @return     interface identifier
*/
  public static long getIid() {
    // Static because the identifier belongs to the interface type, not to an instance, so no
    // pointer is needed.
    return DorvirenJNI.IDorvirenMetapool_getIid();
  }

/**
 * Returns the total number of item stored in a metapool
 @return     number of stored meta items
*/
  public int GetItemCount() {
    // Passing this along with the pointer keeps the wrapper reachable for the whole native call.
    // The count bounds the index range that GetItem accepts.
    return DorvirenJNI.IDorvirenMetapool_GetItemCount(swigCPtr, this);
  }

/**
 * Finds and queries a specific nameid
 @param[in]  nameSubString     name substring to match (NULL for any name)
 @param[in]  nameID            the unique identifier of required name
                               kDorvirenNameID_Unknown = 0 
                               in order to match only a substring
 @param[in]  nameSubStringSize length of name substring in bytes if \c nameSubString is a Unicode string,
                               or number of typical ANSI char's if \c nameSubString is just an ASCII string
                               (or NULL) with characters below 0x80 in value
 @param[out] outAttributes     output meta attributes block
 @return                       Error code
*/
  public DorvirenError Find(String nameSubString, int nameID, int nameSubStringSize, DorvirenMetaAttributes outAttributes) {
    // outAttributes is passed both as a pointer and as an object, so a null outAttributes reaches
    // the native side as pointer 0. A nameID of 0 restricts matching to nameSubString alone.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMetapool_Find__SWIG_0(swigCPtr, this, nameSubString, nameID, nameSubStringSize, DorvirenMetaAttributes.getCPtr(outAttributes), outAttributes));
  }

/**
 * Finds and queries a specific nameid
 @param[in]  nameSubString     name substring to match (NULL for any name)
 @param[in]  nameID            the unique identifier of required name
                               kDorvirenNameID_Unknown = 0 
                               in order to match only a substring
 @param[in]  nameSubStringSize length of name substring in bytes if \c nameSubString is a Unicode string,
                               or number of typical ANSI char's if \c nameSubString is just an ASCII string
                               (or NULL) with characters below 0x80 in value
 @param[in]  occurrence        occurence index of searched item that has the same name
 @param[in]  flags             the first added key with matching filter will be found (default) or should it be the nth
 @param[out] outAttributes     output meta attributes block
 @return                       Error code
*/
  public DorvirenError Find(String nameSubString, int nameID, int nameSubStringSize, int occurrence, int flags, DorvirenMetaAttributes outAttributes) {
    // Same search as the shorter overload, plus occurrence and flags to pick a later item among
    // those sharing a name.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMetapool_Find__SWIG_1(swigCPtr, this, nameSubString, nameID, nameSubStringSize, occurrence, flags, DorvirenMetaAttributes.getCPtr(outAttributes), outAttributes));
  }

/**
 * Finds and queries meta items in the metapool that match
 * provided meta filter. Items are returned to the application one by one
 * and if more items are requested than matches the filter, cursor interface's
 * GetNextItem() function will return error code DorvirenErrorCode::kErrorCode_ItemNotFound
 * Note: the end user should release the cursor interface pointer via IDorvirenUnknown::Release 
 * as earlier as possible because holding the cursor will lock the used metapool
 @param[in]  nameSubString     name substring to match (NULL for any name)
 @param[in]  nameID            the unique identifier of required name
                               kDorvirenNameID_Unknown = 0 
                               in order to match only a substring
 @param[in]  nameSubStringSize length of name substring in bytes if \c nameSubString is a Unicode string,
                               or number of typical ANSI char's if \c nameSubString is just an ASCII string
                               (or NULL) with characters below 0x80 in value
 @param[in]  flags             method options, \see DorvirenMetaFlag_Unique
                               Note that Cursor based search can't search for nth item and nameSubString
                               must be NULL.
 @param[out] outCursor         output pointer to the cursor interface created for iteratively retrieving meta items
 @return                       Error code
*/
  public DorvirenError GetCursor(String nameSubString, int nameID, int nameSubStringSize, int flags, IDorvirenMetapoolCursor outCursor) {
    // outCursor is passed as the wrapper itself rather than its pointer, so the native side fills
    // it in. The cursor then has to be released through its own Release.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMetapool_GetCursor(swigCPtr, this, nameSubString, nameID, nameSubStringSize, flags, outCursor));
  }

/**
 * Returns one item based on provided index value, N spans from 0 to
 * number of items in the pool - 1. Index should be between 0 and GetItemCount() - 1
 @param[in]  index             zero based index of the item that will be returned
 @param[out] outAttributes     output meta attributes block
 @return                       Error code
*/
  public DorvirenError GetItem(int index, DorvirenMetaAttributes outAttributes) {
    // Indexes are zero based, so a pool holding 5 items accepts 0 through 4.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMetapool_GetItem(swigCPtr, this, index, DorvirenMetaAttributes.getCPtr(outAttributes), outAttributes));
  }

/**
 * Helper function to get an UTF8 string based on the key parameters
 @param[in]  nameSubString     name substring to match (NULL for any name)
 @param[in]  nameID            the unique identifier of required name
 @param[in]  nameSubStringSize length of name substring in bytes if \c nameSubString is a Unicode string,
                               0 if it is a sequence of typical ANSI characters (every character's value below 0x80)
                               but not terminated with '\0' character, or -1 if it is a zero-terminated string
                               (either ANSI or Unicode)
 @param[in]  occurrence        occurence index of searched item that has the same name
 @param[out] outValue          output interface pointer where value will be written
 @return                       Error code
*/
  public DorvirenError GetText(String nameSubString, int nameID, int nameSubStringSize, int occurrence, IDorvirenUTF8 outValue) {
    // outValue must be an existing IDorvirenUTF8 wrapper. The text is written into it, not returned.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMetapool_GetText(swigCPtr, this, nameSubString, nameID, nameSubStringSize, occurrence, outValue));
  }

/**
 * Helper function to get a 32-bit unsigned integer value based on the key parameters
 @param[in]  nameSubString     name substring to match (NULL for any name)
 @param[in]  nameID            the unique identifier of required name
 @param[in]  nameSubStringSize length of name substring in bytes if \c nameSubString is a Unicode string,
                               0 if it is a sequence of typical ANSI characters (every character's value below 0x80)
                               but not terminated with '\0' character, or -1 if it is a zero-terminated string
                               (either ANSI or Unicode)
 @param[out] outValue          output array where value will be written
 @return                       Error code
*/
  public DorvirenError GetUint32(String nameSubString, int nameID, int nameSubStringSize, int[] outValue) {
    // outValue is a one-element array used as an out parameter. The native value is unsigned but a
    // Java int is signed, so values above 2147483647 read as negative. For example, 4294967295
    // arrives as -1, and Integer.toUnsignedLong recovers it.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMetapool_GetUint32(swigCPtr, this, nameSubString, nameID, nameSubStringSize, outValue));
  }

/**
 * Helper function to get a 64-bit unsigned integer value based on the key parameters
 @param[in]  nameSubString     name substring to match (NULL for any name)
 @param[in]  nameID            the unique identifier of required name
 @param[in]  nameSubStringSize length of name substring in bytes if \c nameSubString is a Unicode string,
                               0 if it is a sequence of typical ANSI characters (every character's value below 0x80)
                               but not terminated with '\0' character, or -1 if it is a zero-terminated string
                               (either ANSI or Unicode)
 @param[out] outValue          output array where value will be written
 @return                       Error code
*/
  public DorvirenError GetUint64(String nameSubString, int nameID, int nameSubStringSize, long[] outValue) {
    // Same out-array pattern with a long. Values of 2^63 and above read as negative, and
    // Long.toUnsignedString shows them correctly.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMetapool_GetUint64(swigCPtr, this, nameSubString, nameID, nameSubStringSize, outValue));
  }

/**
 * Helper function to get an embedded metapool based on the key parameters
 @param[in]  nameSubString     name substring to match (NULL for any name)
 @param[in]  nameID            the unique identifier of required name
 @param[in]  nameSubStringSize length of name substring in bytes if \c nameSubString is a Unicode string,
                               or number of typical ANSI char's if \c nameSubString is just an ASCII string
                               (or NULL) with characters below 0x80 in value
 @param[in]  occurrence        occurence index of searched item that has the same name
 @param[out] outValueBlob      output interface pointer where blob will be returned
 @return                       Error code
*/
  public DorvirenError GetBlob(String nameSubString, int nameID, int nameSubStringSize, int occurrence, IDorvirenBlob outValueBlob) {
    // The result is written into the IDorvirenBlob wrapper passed in as outValueBlob.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMetapool_GetBlob(swigCPtr, this, nameSubString, nameID, nameSubStringSize, occurrence, outValueBlob));
  }

/**
 * Helper function to create a new ANSI string based on the parameters
 @param[in]  nameString        key name in ANSI format
 @param[in]  nameID            the unique identifier of the key name, if 0 then nameString will be hashed into numeric ID
 @param[in]  nameStringSize    length of nameString parameter in bytes, (-1) means zero terminated string,
                               in case of nameID value != 0 string is not processed and this parameter is ignored
 @param[in]  valueUTF8         string value in UTF8 format
 @param[in]  valueUTF8Size     length of nameString parameter in bytes, (-1) means zero terminated string
                               could be 0 if name key should just be added without value
 @return                       Error code
*/
  public DorvirenError AddUTF8(String nameString, int nameID, int nameStringSize, int valueUTF8Size, String valueUTF8) {
    // In this signature the value length comes before the value string. This overload passes no
    // flags argument.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMetapool_AddUTF8__SWIG_1(swigCPtr, this, nameString, nameID, nameStringSize, valueUTF8Size, valueUTF8));
  }

/**
 * Helper function to create a new ANSI string based on the parameters
 @param[in]  nameString        key name in ANSI format
 @param[in]  nameID            the unique identifier of the key name, if 0 then nameString will be hashed into numeric ID
 @param[in]  nameStringSize    length of nameString parameter in bytes, (-1) means zero terminated string,
                               in case of nameID value != 0 string is not processed and this parameter is ignored
 @param[in]  valueUTF8         string value in UTF8 format
 @param[in]  valueUTF8Size     length of nameString parameter in bytes, (-1) means zero terminated string
                               could be 0 if name key should just be added without value
 @param[in]  flags             method options, see DorvirenMetaFlag_Unique
 @return                       Error code
*/
  public DorvirenError AddUTF8(String nameString, int nameID, int nameStringSize, int valueUTF8Size, String valueUTF8, int flags) {
    // Same as the overload without flags, with flags such as DorvirenMetaFlag_Unique forwarded
    // unchanged.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMetapool_AddUTF8__SWIG_0(swigCPtr, this, nameString, nameID, nameStringSize, valueUTF8Size, valueUTF8, flags));
  }

/**
 * Helper function to create a new ANSI string based on the parameters
 @param[in]  nameString        key name in ANSI format
 @param[in]  nameID            the unique identifier of the key name, if 0 then nameString will be hashed into numeric ID
 @param[in]  nameStringSize    length of nameString parameter in bytes, (-1) means zero terminated string,
                               in case of nameID value != 0 string is not processed and this parameter is ignored
 @param[in]  value             string value in ANSI format
 @param[in]  valueSize         length of nameString parameter in bytes, (-1) means zero terminated string
                               could be 0 if name key should just be added without value
 @return                       Error code
*/
  public DorvirenError AddText(String nameString, int nameID, int nameStringSize, int valueSize, String value) {
    // As with AddUTF8, valueSize comes before value in the Java signature.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMetapool_AddText(swigCPtr, this, nameString, nameID, nameStringSize, valueSize, value));
  }

/**
 * Helper function to create a key with simple 32-bit unsigned integer value
 @param[in]  nameString        key name in ANSI format
 @param[in]  nameID            the unique identifier of the key name, if 0 then nameString will be hashed into numeric ID
 @param[in]  nameStringSize    length of nameString parameter in bytes, (-1) means zero terminated string,
                               in case of nameID value != 0 string is not processed and this parameter is ignored
 @param[in]  value             integer value to be written
 @return                       Error code
*/
  public DorvirenError AddUint32(String nameString, int nameID, int nameStringSize, int value) {
    // The value is stored as an unsigned 32-bit number. To store 3000000000, pass (int)
    // 3000000000L, which Java holds as -1294967296.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMetapool_AddUint32__SWIG_1(swigCPtr, this, nameString, nameID, nameStringSize, value));
  }

/**
 * Helper function to create a key with simple 32-bit unsigned integer value
 @param[in]  nameString        key name in ANSI format
 @param[in]  nameID            the unique identifier of the key name, if 0 then nameString will be hashed into numeric ID
 @param[in]  nameStringSize    length of nameString parameter in bytes, (-1) means zero terminated string,
                               in case of nameID value != 0 string is not processed and this parameter is ignored
 @param[in]  value             integer value to be written
 @param[in]  flags             method options, see DorvirenMetaFlag_Unique
 @return                       Error code
*/
  public DorvirenError AddUint32(String nameString, int nameID, int nameStringSize, int value, int flags) {
    // Flags variant of the overload above. The value follows the same unsigned reading.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMetapool_AddUint32__SWIG_0(swigCPtr, this, nameString, nameID, nameStringSize, value, flags));
  }

/**
 * Helper function to create a key with simple 64-bit unsigned integer value
 @param[in]  nameString        key name in ANSI format
 @param[in]  nameID            the unique identifier of the key name, if 0 then nameString will be hashed into numeric ID
 @param[in]  nameStringSize    length of nameString parameter in bytes, (-1) means zero terminated string,
                               in case of nameID value != 0 string is not processed and this parameter is ignored
 @param[in]  value             integer value to be written
 @return                       Error code
*/
  public DorvirenError AddUint64(String nameString, int nameID, int nameStringSize, long value) {
    // The value is stored as an unsigned 64-bit number, so a negative long stands for a value of
    // 2^63 or more.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMetapool_AddUint64__SWIG_1(swigCPtr, this, nameString, nameID, nameStringSize, value));
  }

/**
 * Helper function to create a key with simple 64-bit unsigned integer value
 @param[in]  nameString        key name in ANSI format
 @param[in]  nameID            the unique identifier of the key name, if 0 then nameString will be hashed into numeric ID
 @param[in]  nameStringSize    length of nameString parameter in bytes, (-1) means zero terminated string,
                               in case of nameID value != 0 string is not processed and this parameter is ignored
 @param[in]  value             integer value to be written
 @param[in]  flags             method options, see DorvirenMetaFlag_Unique
 @return                       Error code
*/
  public DorvirenError AddUint64(String nameString, int nameID, int nameStringSize, long value, int flags) {
    // Flags variant of the overload above, with the same unsigned reading of value.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMetapool_AddUint64__SWIG_0(swigCPtr, this, nameString, nameID, nameStringSize, value, flags));
  }

/**
 * Helper function to create a key with a typed data value
 @param[in]  nameString        key name in ANSI format
 @param[in]  nameID            the unique identifier of the key name, if 0 then nameString will be hashed into numeric ID
 @param[in]  nameStringSize    length of nameString parameter in bytes, (-1) means zero terminated string,
                               in case of nameID value != 0 string is not processed and this parameter is ignored
 @param[in]  blobData          data buffer pointer
 @return                       Error code
*/
  public DorvirenError AddItem(String nameString, int nameID, int nameStringSize, int blobDataValueType, int blobDataValueSize, byte[] blobData, int blobDataSize) {
    // blobDataSize is passed explicitly here, unlike in the overload without it.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMetapool_AddItem__SWIG_0(swigCPtr, this, nameString, nameID, nameStringSize, blobDataValueType, blobDataValueSize, blobData, blobDataSize));
  }

/**
 * Helper function to create a key with a typed data value
 @param[in]  nameString        key name in ANSI format
 @param[in]  nameID            the unique identifier of the key name, if 0 then nameString will be hashed into numeric ID
 @param[in]  nameStringSize    length of nameString parameter in bytes, (-1) means zero terminated string,
                               in case of nameID value != 0 string is not processed and this parameter is ignored
 @param[in]  blobData          data buffer pointer
 @return                       Error code
*/
  public DorvirenError AddItem(String nameString, int nameID, int nameStringSize, int blobDataValueType, int blobDataValueSize, byte[] blobData) {
    // Overload without blobDataSize. Only the array, its value type and its value size are
    // forwarded.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMetapool_AddItem__SWIG_1(swigCPtr, this, nameString, nameID, nameStringSize, blobDataValueType, blobDataValueSize, blobData));
  }

/**
 * Helper function to add an embedded metapool to a current metapool's root
 @param[in]  blobMetapoolData  metapool interface pointer where to add
 @return                       Error code
*/
  public DorvirenError AddPool(IDorvirenMetapool blobMetapoolData) {
    // A null blobMetapoolData reaches the native side as pointer 0.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMetapool_AddPool(swigCPtr, this, IDorvirenMetapool.getCPtr(blobMetapoolData), blobMetapoolData));
  }

/**
 * Removes all metapool items (key-value pairs)
 @return          Error code
*/
  public DorvirenError RemoveAll() {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMetapool_RemoveAll(swigCPtr, this));
  }

/**
 * Refreshes internal data structures
 @return          Error code
*/
  public DorvirenError Refresh() {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMetapool_Refresh(swigCPtr, this));
  }

/**
 * Reads the data stored so far
 @param[in]  inData                    data buffer which will be filled with bytes
 @param[in]  dataSize                  buffer size in bytes
 @param[out] outDataSize               how many bytes were actually filled to inData buffer
 @return                               Error code
*/
  public DorvirenError Read(byte[] inData, int dataSize, int[] outDataSize) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenMetapool_Read(swigCPtr, this, inData, dataSize, outDataSize));
  }

/**
 * Release Unknown interface
 * 
 * Should be called by Interface owner if it is not needed
 @return       Object reference counter
*/
  public synchronized int Release() {
    // The pointer is cleared first, so any call made on this wrapper after Release passes 0
    // instead of a pointer to an object that may be freed. Being synchronized makes this step
    // atomic with delete.
    swigCPtr = 0;
    return super.Release();
  }

  @Override
  protected void initialize(long cPtr) {
    super.initialize(DorvirenJNI.IDorvirenMetapool_SWIGUpcast(cPtr));
    // The base class is updated first, then this class's own pointer, so both refer to the new
    // native object.
    swigCPtr = cPtr;
  }

}
