/*
 * Java proxy for a native data-port interface with open, close, read, write, enable and cancel
 * calls. Each method forwards the port pointer and converts the native int status with
 * DorvirenError.fromInt. Byte counts travel in one-element-style int arrays beside the data array.
 * The upcast pointer sits in IDorvirenUnknown, and Release clears the local one first.
 */
package com.dorviren.sdk;

public class IDorvirenDataPort extends IDorvirenUnknown {
	private transient long swigCPtr;

	protected IDorvirenDataPort(long cPtr, boolean cMemoryOwn) {
		super(DorvirenJNI.IDorvirenDataPort_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	protected static long getCPtr(IDorvirenDataPort obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	private synchronized void delete() {
		Release();
	}

	public static long getIid() {
		return DorvirenJNI.IDorvirenDataPort_getIid();
	}

	public IDorvirenDataPort() {
		this(0, false);
	}

	public DorvirenError Cancel() {
		return DorvirenError
				.fromInt(DorvirenJNI.IDorvirenDataPort_Cancel(swigCPtr, this));
	}

	public DorvirenError Close() {
		return DorvirenError
				.fromInt(DorvirenJNI.IDorvirenDataPort_Close(swigCPtr, this));
	}

	public DorvirenError Enable() {
		return DorvirenError
				.fromInt(DorvirenJNI.IDorvirenDataPort_Enable(swigCPtr, this));
	}

	/**
	 * Both strings go to native code as given; nothing is parsed in Java.
	 */
	public DorvirenError Open(String address, String transport) {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenDataPort_Open(swigCPtr,
				this, address, transport));
	}

	/**
	 * bytes is an int array handed to native code alongside dst, not a plain count.
	 */
	public DorvirenError Read(byte[] dst, int[] bytes) {
		return DorvirenError
				.fromInt(DorvirenJNI.IDorvirenDataPort_Read(swigCPtr, this, dst, bytes));
	}

	public synchronized int Release() {
		swigCPtr = 0;
		return super.Release();
	}

	/**
	 * inOutSize is an int array passed with src, matching the shape Read uses.
	 */
	public DorvirenError Write(byte[] src, int[] inOutSize) {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenDataPort_Write(swigCPtr,
				this, src, inOutSize));
	}

	protected void initialize(long ptr) {
		super.initialize(DorvirenJNI.IDorvirenDataPort_SWIGUpcast(ptr));
		swigCPtr = ptr;
	}

}
