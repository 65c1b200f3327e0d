/*
 * Wraps a native UTF-8 string object. Text goes in through Assign or Format and comes out through
 * Ptr, Ptrz and toString, and each of these is a fresh JNI call. Comparison, length, number
 * parsing and URL parameter methods also run natively on the held text. Because equals and
 * toString both depend on Ptrz, they reflect whatever the native object holds at the moment of the
 * call.
 */
package com.dorviren.sdk;

public class IDorvirenUTF8 extends IDorvirenUnknown {
  private transient long swigCPtr;

  protected IDorvirenUTF8(long cPtr, boolean cMemoryOwn) {
    super(DorvirenJNI.IDorvirenUTF8_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  
  public IDorvirenUTF8() {
    this(0, false);
  }

  private synchronized void delete() {
    Release();
  }

  protected static long getCPtr(IDorvirenUTF8 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long getIid() {
    return DorvirenJNI.IDorvirenUTF8_getIid();
  }

  public String Assign(byte[] buffer) {
    // The byte[] overload returns a String from native code, while the String overload returns
    // nothing. Java chooses between them by the argument type.
    return DorvirenJNI.IDorvirenUTF8_Assign__SWIG_1(swigCPtr, this, buffer);
  }

  public void Assign(String s) {
    DorvirenJNI.IDorvirenUTF8_Assign__SWIG_0(swigCPtr, this, s);
  }

  public int Atoi() {
    return DorvirenJNI.IDorvirenUTF8_Atoi(swigCPtr, this);
  }

  public long Atoi64() {
    // Returns a Java long, whereas Atoi returns an int, so only this method can return results
    // outside the int range.
    return DorvirenJNI.IDorvirenUTF8_Atoi64(swigCPtr, this);
  }

  public int Bytes() {
    return DorvirenJNI.IDorvirenUTF8_Bytes(swigCPtr, this);
  }

  public int Chars() {
    return DorvirenJNI.IDorvirenUTF8_Chars(swigCPtr, this);
  }

  public void Clear() {
    DorvirenJNI.IDorvirenUTF8_Clear(swigCPtr, this);
  }

  public int Cmp(String s2) {
    return DorvirenJNI.IDorvirenUTF8_Cmp(swigCPtr, this, s2);
  }

  public int Cmpi(String s2) {
    return DorvirenJNI.IDorvirenUTF8_Cmpi(swigCPtr, this, s2);
  }

  public int Cmpn(String s2, int n) {
    return DorvirenJNI.IDorvirenUTF8_Cmpn(swigCPtr, this, s2, n);
  }

  public int Cmpni(String s2, int n) {
    return DorvirenJNI.IDorvirenUTF8_Cmpni(swigCPtr, this, s2, n);
  }

  public String Format(String format) {
    return DorvirenJNI.IDorvirenUTF8_Format(swigCPtr, this, format);
  }

  public String FormatMediaType(DorvirenMediaType mediaType) {
    return DorvirenJNI.IDorvirenUTF8_FormatMediaType(swigCPtr, this, DorvirenMediaType.getCPtr(mediaType), mediaType);
  }

  public DorvirenError GetURLParameter(String parameterName, IDorvirenUTF8 parameterValue) {
    // parameterValue is passed as the wrapper object itself, not through getCPtr, so native code
    // works on that Java wrapper directly.
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenUTF8_GetURLParameter(swigCPtr, this, parameterName, parameterValue));
  }

  public String Ptr() {
    return DorvirenJNI.IDorvirenUTF8_Ptr(swigCPtr, this);
  }

  public String Ptrz() {
    return DorvirenJNI.IDorvirenUTF8_Ptrz(swigCPtr, this);
  }

  public DorvirenError SetURLParameter(String parameterName, String parameterValue) {
    return DorvirenError.fromInt(DorvirenJNI.IDorvirenUTF8_SetURLParameter(swigCPtr, this, parameterName, parameterValue));
  }

  /**
   * Matches a String or another IDorvirenUTF8 with the same text. The comparison goes through
   * toString, so each call reads native text.
   */
  public boolean equals(Object obj) {
    if( this == obj )
      return true;
    if( obj instanceof String ) {
      String real = (String)obj;
      return real.equals(toString());
    }
    if( obj instanceof IDorvirenUTF8 ) {
      IDorvirenUTF8 real = (IDorvirenUTF8)obj;
      return toString().equals(real.toString());
    }
    // null and every unrelated type end here, since instanceof is false for null.
    return false;
  }

  public synchronized int Release() {
    swigCPtr = 0;
    return super.Release();
  }

  protected void initialize(long cPtr) {
    super.initialize(DorvirenJNI.IDorvirenUTF8_SWIGUpcast(cPtr));
    swigCPtr = cPtr;
  }

  public String toString() {
    // Every toString call crosses JNI through Ptrz, so string concatenation and equals on a
    // wrapper each make native calls.
    return Ptrz();
  }
}
