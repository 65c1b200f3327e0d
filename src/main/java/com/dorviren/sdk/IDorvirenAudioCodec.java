/*
 * Java proxy for a native audio codec interface. Each method forwards the codec pointer to a
 * DorvirenJNI call and maps the int result through DorvirenError.fromInt. The constructor gives
 * IDorvirenUnknown the upcast base pointer and keeps the codec pointer here, and initialize sets
 * both the same way. Release zeroes the codec pointer before the base release, so later codec
 * calls pass 0.
 */
package com.dorviren.sdk;

public class IDorvirenAudioCodec extends IDorvirenUnknown {
	private transient long swigCPtr;

	protected IDorvirenAudioCodec(long cPtr, boolean cMemoryOwn) {
		// The base class needs the pointer converted to its own interface, so it cannot simply
		// reuse cPtr.
		super(DorvirenJNI.IDorvirenAudioCodec_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	protected static long getCPtr(IDorvirenAudioCodec obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	private synchronized void delete() {
		Release();
	}

	public static long getIid() {
		return DorvirenJNI.IDorvirenAudioCodec_getIid();
	}

	public IDorvirenAudioCodec() {
		this(0, false);
	}

	public DorvirenError GetEncoderInfo(DorvirenEncoderInfo info) {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenAudioCodec_GetEncoderInfo(
				swigCPtr, this, DorvirenEncoderInfo.getCPtr(info), info));
	}

	public DorvirenError SetEncoderConfig(DorvirenEncoderConfig config) {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenAudioCodec_SetEncoderConfig(
				swigCPtr, this, DorvirenEncoderConfig.getCPtr(config), config));
	}

	/**
	 * srcOffset and srcBytes go to native code unchecked, together with the whole array.
	 */
	public DorvirenError Write(byte[] src, int srcOffset, int srcBytes) {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenAudioCodec_Write(swigCPtr,
				this, src, srcOffset, srcBytes));
	}

	public DorvirenError Drain() {
		return DorvirenError
				.fromInt(DorvirenJNI.IDorvirenAudioCodec_Drain(swigCPtr, this));
	}

	public DorvirenError Flush() {
		return DorvirenError
				.fromInt(DorvirenJNI.IDorvirenAudioCodec_Flush(swigCPtr, this));
	}

	/**
	 * The pointer is zeroed first, so even if the base release fails this proxy no longer
	 * addresses the codec.
	 */
	public synchronized int Release() {
		swigCPtr = 0;
		return super.Release();
	}

	protected void initialize(long ptr) {
		super.initialize(DorvirenJNI.IDorvirenAudioCodec_SWIGUpcast(ptr));
		swigCPtr = ptr;
	}

}
