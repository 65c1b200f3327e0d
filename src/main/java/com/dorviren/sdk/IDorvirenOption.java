package com.dorviren.sdk;

/**
 * Wrapper for a native options store. Option names go in as strings, and values come back through
 * IDorvirenUTF8, IDorvirenBlob or one-element arrays.
 */
public class IDorvirenOption extends IDorvirenUnknown {
  private transient long swigCPtr;

  protected IDorvirenOption(long cPtr, boolean cMemoryOwn) {
    super(DorvirenJNI.IDorvirenOption_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IDorvirenOption obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  private synchronized void delete() {
    this.Release();
  }

  public IDorvirenOption() {
    this(0, false);
  }

/**
 * Returns interface identifier
 @return          interface identifier number
*/
  public static long getIid() {
    return DorvirenJNI.IDorvirenOption_getIid();
  }

/**
 * Loads options from the provided configuration file
 @param[in]  path     the file path to load from
 @return     Error code
*/
  public DorvirenError LoadOptions(String path) {
    // Failures, such as a path that cannot be loaded, are reported through the returned error
    // code.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenOption_LoadOptions(swigCPtr, this, path));
  }

/**
 * Save the current options to a file
 @param[in]  path     the file path to save at
 @return             Error code
*/
  public DorvirenError SaveOptions(String path) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenOption_SaveOptions(swigCPtr, this, path));
  }

/**
 * Resets the options to their default values
 @return                        Error code
*/
  public DorvirenError ResetOptions() {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenOption_ResetOptions(swigCPtr, this));
  }

/**
 * Get option value
 @param[in]      pszOptionName  Name of the option
 @param[inout]   optionValue    option value
 @return                        Error code
*/
  public DorvirenError GetOption(String pszOptionName, IDorvirenUTF8 optionValue) {
    // optionValue must be an existing IDorvirenUTF8 wrapper. The value is written into it.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenOption_GetOption(swigCPtr, this, pszOptionName, optionValue));
  }

/**
 * Set option
 @param[in]      pszOptionName  Name of the option.
 @param[in]      pszOptionValue Value of the option.
 @return                        Error code
*/
  public DorvirenError SetOption(String pszOptionName, String pszOptionValue) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenOption_SetOption(swigCPtr, this, pszOptionName, pszOptionValue));
  }

/**
 * Get option value
 * 
 * This is short form (alike) "GetOption(DorvirenOption_isEnabled)" for flag DorvirenOptionType_Enabler
 @param[in]      pszOptionName  Name of the option.
 @param[out]     outValue       Flag of the option.
 @return                        Error code
*/
  public DorvirenError GetOptionFlag(String pszOptionName, int[] outValue) {
    // outValue is a one-element array, and the flag is read from its first element.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenOption_GetOptionFlag(swigCPtr, this, pszOptionName, outValue));
  }

/**
 * Get option blob value
 * 
 * Use this method to work with options that has the DorvirenOptionType_BLOB type
 @param[in]      pszOptionName  Name of the option.
 @param[inout]   outBlob        Blob value holder.
 @return                        Error code
*/
  public DorvirenError GetOptionBlob(String pszOptionName, IDorvirenBlob outBlob) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenOption_GetOptionBlob(swigCPtr, this, pszOptionName, outBlob));
  }

/**
 * Set option blob value
 * 
 * Use this method to work with options that has the DorvirenOptionType_BLOB type
 @param[in]      pszOptionName  Name of the option.
 @param[in]      blob           Blob data.
 @return                        Error code
*/
  public DorvirenError SetOptionBlob(String pszOptionName, byte[] blob) {
    // No length parameter is passed alongside blob. Only the array itself is forwarded.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenOption_SetOptionBlob(swigCPtr, this, pszOptionName, blob));
  }

/**
 * Get enumerated name by value
 * 
 * Works for options that has the DorvirenOptionType_Enumerated type.
 @param[in]      pszOptionName  Name of the option.
 @param[inout]   outStringValue Result value.
 @return                        Error code
*/
  public DorvirenError GetOptionEnum(String pszOptionName, IDorvirenUTF8 outStringValue) {
    // Returns the name of the current enumerated value, not its number.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenOption_GetOptionEnum(swigCPtr, this, pszOptionName, outStringValue));
  }

/**
 * Get option type
 @param[in]      pszOptionName  Name of the option.
 @param[inout]   outOptionType  Type of the option.
 @return                        Error code
*/
  public DorvirenError GetOptionType(String pszOptionName, int[] outOptionType) {
    // The type is returned in the first element of outOptionType.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenOption_GetOptionType(swigCPtr, this, pszOptionName, outOptionType));
  }

/**
 * Get option info by id
 @param[in]      iOptionID      identificator of option
 @param[inout]   pszOptionName  Info string about option
 @return                        Error code
*/
  public DorvirenError GetOptionID(int iOptionID, IDorvirenUTF8 pszOptionName) {
    // Looks up by numeric identifier rather than by name. pszOptionName is an output here, and the
    // result is written into it.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenOption_GetOptionID(swigCPtr, this, iOptionID, pszOptionName));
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
    super.initialize(DorvirenJNI.IDorvirenOption_SWIGUpcast(cPtr));
    swigCPtr = cPtr;
  }

}
