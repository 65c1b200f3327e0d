/*
 * Java proxy for a native byte-buffer interface, which can be filled from a Java array or a named
 * file and read back into an array. Size and checksum queries return raw ints. As in the other
 * proxies, the base IDorvirenUnknown holds an upcast pointer. Release zeroes the local pointer
 * first.
 */
package com.dorviren.sdk;

public class IDorvirenBlob extends IDorvirenUnknown {
	private transient long swigCPtr;

	protected IDorvirenBlob(long cPtr, boolean cMemoryOwn) {
		super(DorvirenJNI.IDorvirenBlob_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	protected static long getCPtr(IDorvirenBlob obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	private synchronized void delete() {
		Release();
	}

	public static long getIid() {
		return DorvirenJNI.IDorvirenBlob_getIid();
	}

	public IDorvirenBlob() {
		this(0, false);
	}

	/**
	 * The Java array is passed straight to native code; no copy or length check happens here.
	 */
	public DorvirenError Assign(byte[] buf) {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenBlob_Assign(swigCPtr, this,
				buf));
	}

	public int Bytes() {
		return DorvirenJNI.IDorvirenBlob_Bytes(swigCPtr, this);
	}

	public void Clear() {
		DorvirenJNI.IDorvirenBlob_Clear(swigCPtr, this);
	}

	/**
	 * The checksum is a signed Java int, so values with the top bit set are negative.
	 */
	public int Crc32() {
		return DorvirenJNI.IDorvirenBlob_Crc32(swigCPtr, this);
	}

	public DorvirenError Load(String fname) {
		return DorvirenError
				.fromInt(DorvirenJNI.IDorvirenBlob_Load(swigCPtr, this, fname));
	}

	/**
	 * Returns a plain int, not a DorvirenError like Assign and Load.
	 */
	public int Read(byte[] buf) {
		return DorvirenJNI.IDorvirenBlob_Read(swigCPtr, this, buf);
	}

	/**
	 * After this, Bytes, Read and the other calls pass pointer 0 to native code.
	 */
	public synchronized int Release() {
		swigCPtr = 0;
		return super.Release();
	}

	protected void initialize(long ptr) {
		super.initialize(DorvirenJNI.IDorvirenBlob_SWIGUpcast(ptr));
		swigCPtr = ptr;
	}

}
