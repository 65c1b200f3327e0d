/*
 * Java proxy for a native control-point interface that adds connection, enabling, cancelling,
 * playlist retrieval, renderer queries and playability checks to the player calls.
 * Status-returning methods convert the native int with DorvirenError.fromInt, while
 * GetRendererCaps and GetRendererType return the raw int. Release and initialize keep this class's
 * pointer in step with the upcast pointer held by IDorvirenPlayer.
 */
package com.dorviren.sdk;

/**
 * Extends IDorvirenPlayer, so the player base gets the upcast pointer and this class keeps its own
 * for control-point calls.
 */
public class IDorvirenControlPoint extends IDorvirenPlayer {
	private transient long swigCPtr;

	protected IDorvirenControlPoint(long cPtr, boolean cMemoryOwn) {
		super(DorvirenJNI.IDorvirenControlPoint_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	protected static long getCPtr(IDorvirenControlPoint obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	private synchronized void delete() {
		Release();
	}

	public static long getIid() {
		return DorvirenJNI.IDorvirenControlPoint_getIid();
	}

	public IDorvirenControlPoint() {
		this(0, false);
	}

	public DorvirenError Cancel() {
		return DorvirenError
				.fromInt(DorvirenJNI.IDorvirenControlPoint_Cancel(swigCPtr, this));
	}

	/**
	 * The address string and port go to native code unchanged; nothing is validated in Java.
	 */
	public DorvirenError ConnectTo(String ip, int cmd_port) {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenControlPoint_ConnectTo(
				swigCPtr, this, ip, cmd_port));
	}

	public DorvirenError Enable() {
		return DorvirenError
				.fromInt(DorvirenJNI.IDorvirenControlPoint_Enable(swigCPtr, this));
	}

	/**
	 * Only the playlist object is passed, with no getCPtr pointer next to it, unlike the
	 * struct-taking calls elsewhere.
	 */
	public DorvirenError GetPlaylist(IDorvirenPlaylist p) {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenControlPoint_GetPlaylist(
				swigCPtr, this, p));
	}

	/**
	 * Returned unconverted, so callers interpret the bits themselves.
	 */
	public int GetRendererCaps() {
		return DorvirenJNI.IDorvirenControlPoint_GetRendererCaps(swigCPtr, this);
	}

	public int GetRendererType() {
		return DorvirenJNI.IDorvirenControlPoint_GetRendererType(swigCPtr, this);
	}

	/**
	 * Reports through a DorvirenError, not a boolean.
	 */
	public DorvirenError IsPlayable(long id) {
		return DorvirenError.fromInt(DorvirenJNI.IDorvirenControlPoint_IsPlayable(
				swigCPtr, this, id));
	}

	/**
	 * Zeroes the control-point pointer, then releases through IDorvirenPlayer.
	 */
	public synchronized int Release() {
		swigCPtr = 0;
		return super.Release();
	}

	protected void initialize(long ptr) {
		super.initialize(DorvirenJNI.IDorvirenControlPoint_SWIGUpcast(ptr));
		swigCPtr = ptr;
	}

}
