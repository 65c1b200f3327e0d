/*
 * Java proxy for a native file interface covering open, close, positioned read and write, flush,
 * size, reconnect, device wake and metadata queries. Status calls convert the native int through
 * DorvirenError.fromInt. Metadata getters return the raw int, long or String. Position arguments
 * are long and byte counts travel in int arrays. IDorvirenUnknown holds the upcast pointer, and
 * Release zeroes the local one before the base release.
 */
package com.dorviren.sdk;

public class IDorvirenFile extends IDorvirenUnknown {
	private transient long swigCPtr;

	protected IDorvirenFile(long cPtr, boolean cMemoryOwn) {
		super(DorvirenJNI.IDorvirenFile_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	protected static long getCPtr(IDorvirenFile obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	private synchronized void delete() {
		Release();
	}

	public static long getIid() {
		return DorvirenJNI.IDorvirenFile_getIid();
	}

	public IDorvirenFile() {
		this(0, false);
	}

	public DorvirenError Cancel() {
		return DorvirenError
				.fromInt(DorvirenJNI.IDorvirenFile_Cancel(swigCPtr, this));
	}

	public DorvirenError Close() {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenFile_Close(swigCPtr, this));
	}

	public DorvirenError Enable() {
		return DorvirenError
				.fromInt(DorvirenJNI.IDorvirenFile_Enable(swigCPtr, this));
	}

	public DorvirenError Flush() {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenFile_Flush(swigCPtr, this));
	}

	/**
	 * The hints struct is passed as both pointer and object; a null struct becomes pointer 0.
	 */
	public DorvirenError GetCacheHints(DorvirenFileCacheHints hints) {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenFile_GetCacheHints(
				swigCPtr, this, DorvirenFileCacheHints.getCPtr(hints), hints));
	}

	/**
	 * Returns raw int values from the native side, with no conversion to DorvirenError.
	 */
	public int GetCaps() {
		return DorvirenJNI.IDorvirenFile_GetCaps(swigCPtr, this);
	}

	public String GetContentType() {
		return DorvirenJNI.IDorvirenFile_GetContentType(swigCPtr, this);
	}

	/**
	 * Returned as a plain int with no DorvirenError.
	 */
	public int GetDuration() {
		return DorvirenJNI.IDorvirenFile_GetDuration(swigCPtr, this);
	}

	/**
	 * Size is a long, matching the long positions used by Read and Write.
	 */
	public long GetSize() {
		return DorvirenJNI.IDorvirenFile_GetSize(swigCPtr, this);
	}

	public int GetType() {
		return DorvirenJNI.IDorvirenFile_GetType(swigCPtr, this);
	}

	public String GetURL() {
		return DorvirenJNI.IDorvirenFile_GetURL(swigCPtr, this);
	}

	public DorvirenError Open() {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenFile_Open(swigCPtr, this));
	}

	/**
	 * pos is a long offset and bytes is an int array handed to native code with dst.
	 */
	public DorvirenError Read(byte[] dst, long pos, int[] bytes) {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenFile_Read(swigCPtr, this,
				dst, pos, bytes));
	}

	/**
	 * The new URL string goes to native code unchanged.
	 */
	public DorvirenError Reconnect(String newURL) {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenFile_Reconnect(swigCPtr,
				this, newURL));
	}

	/**
	 * Zeroes this class's pointer, then returns the base Release result.
	 */
	public synchronized int Release() {
		swigCPtr = 0;
		return super.Release();
	}

	/**
	 * The long size is forwarded as is; no range check happens in Java.
	 */
	public DorvirenError SetSize(long size) {
		return DorvirenError
				.fromInt(DorvirenJNI.IDorvirenFile_SetSize(swigCPtr, this, size));
	}

	public DorvirenError WakeDevice() {
		return DorvirenError
				.fromInt(DorvirenJNI.IDorvirenFile_WakeDevice(swigCPtr, this));
	}

	/**
	 * Mirrors Read: a long position and an int array for the byte count.
	 */
	public DorvirenError Write(byte[] src, long pos, int[] bytes) {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenFile_Write(swigCPtr, this,
				src, pos, bytes));
	}

	/**
	 * The base gets the upcast form of ptr, and this class stores ptr itself.
	 */
	protected void initialize(long ptr) {
		super.initialize(DorvirenJNI.IDorvirenFile_SWIGUpcast(ptr));
		swigCPtr = ptr;
	}

}
