/*
 * Java proxy for a native event queue: Post and Read move DorvirenEvent structs, and ReadCancel,
 * ReadEnable and RemoveAll control the queue. Every status is converted from the native int with
 * DorvirenError.fromInt. IDorvirenUnknown keeps the upcast pointer. Release zeroes the local
 * pointer, so later queue calls pass 0.
 */
package com.dorviren.sdk;

public class IDorvirenEventQueue extends IDorvirenUnknown {
	private transient long swigCPtr;

	protected IDorvirenEventQueue(long cPtr, boolean cMemoryOwn) {
		super(DorvirenJNI.IDorvirenEventQueue_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	protected static long getCPtr(IDorvirenEventQueue obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	private synchronized void delete() {
		Release();
	}

	public static long getIid() {
		return DorvirenJNI.IDorvirenEventQueue_getIid();
	}

	public IDorvirenEventQueue() {
		this(0, false);
	}

	/**
	 * Passes both the struct pointer and the Java object; a null event becomes pointer 0 through
	 * getCPtr.
	 */
	public DorvirenError Post(DorvirenEvent e) {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenEventQueue_Post(swigCPtr,
				this, DorvirenEvent.getCPtr(e), e));
	}

	/**
	 * The event struct receives the data, and timeout goes through unchanged; its unit is defined
	 * natively.
	 */
	public DorvirenError Read(DorvirenEvent e, int timeout) {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenEventQueue_Read(swigCPtr,
				this, DorvirenEvent.getCPtr(e), e, timeout));
	}

	public DorvirenError ReadCancel() {
		return DorvirenError
				.fromInt(DorvirenJNI.IDorvirenEventQueue_ReadCancel(swigCPtr, this));
	}

	public DorvirenError ReadEnable() {
		return DorvirenError
				.fromInt(DorvirenJNI.IDorvirenEventQueue_ReadEnable(swigCPtr, this));
	}

	/**
	 * Clears the queue pointer before the base release.
	 */
	public synchronized int Release() {
		swigCPtr = 0;
		return super.Release();
	}

	public DorvirenError RemoveAll() {
		return DorvirenError
				.fromInt(DorvirenJNI.IDorvirenEventQueue_RemoveAll(swigCPtr, this));
	}

	protected void initialize(long ptr) {
		super.initialize(DorvirenJNI.IDorvirenEventQueue_SWIGUpcast(ptr));
		swigCPtr = ptr;
	}

}
