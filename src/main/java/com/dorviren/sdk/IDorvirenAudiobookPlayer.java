/*
 * Java proxy for a native audiobook-player interface offering speed control and scanning. Every
 * call forwards this class's pointer to DorvirenJNI and converts the int status with
 * DorvirenError.fromInt. The base IDorvirenUnknown holds an upcast pointer to the same object.
 * Release clears the local pointer before the base release runs.
 */
package com.dorviren.sdk;

public class IDorvirenAudiobookPlayer extends IDorvirenUnknown {
	private transient long swigCPtr;

	protected IDorvirenAudiobookPlayer(long cPtr, boolean cMemoryOwn) {
		super(DorvirenJNI.IDorvirenAudiobookPlayer_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	protected static long getCPtr(IDorvirenAudiobookPlayer obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	private synchronized void delete() {
		Release();
	}

	public static long getIid() {
		return DorvirenJNI.IDorvirenAudiobookPlayer_getIid();
	}

	public IDorvirenAudiobookPlayer() {
		this(0, false);
	}

	/**
	 * The speed travels in an int array handed to native code as is, whereas SetAudiobookSpeed
	 * takes a plain int.
	 */
	public DorvirenError GetAudiobookSpeed(int[] speed) {
		return DorvirenError.fromInt(DorvirenJNI
				.IDorvirenAudiobookPlayer_GetAudiobookSpeed(swigCPtr, this, speed));
	}

	public DorvirenError ScanBackwards() {
		return DorvirenError.fromInt(DorvirenJNI
				.IDorvirenAudiobookPlayer_ScanBackwards(swigCPtr, this));
	}

	public DorvirenError ScanForward() {
		return DorvirenError.fromInt(DorvirenJNI
				.IDorvirenAudiobookPlayer_ScanForward(swigCPtr, this));
	}

	public DorvirenError SetAudiobookSpeed(int speed) {
		return DorvirenError.fromInt(DorvirenJNI
				.IDorvirenAudiobookPlayer_SetAudiobookSpeed(swigCPtr, this, speed));
	}

	public synchronized int Release() {
		swigCPtr = 0;
		// Returns whatever the base Release returns; this class adds only the pointer reset.
		return super.Release();
	}

	/**
	 * Both pointers are replaced: the base gets the upcast form and this class keeps the raw one.
	 */
	protected void initialize(long ptr) {
		super.initialize(DorvirenJNI.IDorvirenAudiobookPlayer_SWIGUpcast(ptr));
		swigCPtr = ptr;
	}

}
