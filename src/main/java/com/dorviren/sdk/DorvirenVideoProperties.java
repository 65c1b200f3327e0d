/*
 * Wraps one native video-properties record holding two DorvirenRect fields, three int fields, a
 * nested flags record, a device-parameter string and a reserved int array. Object-typed getters
 * return non-owning wrappers, and object-typed setters hand DorvirenJNI both the inner address and
 * the wrapper.
 */
package com.dorviren.sdk;

public class DorvirenVideoProperties {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected DorvirenVideoProperties(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(DorvirenVideoProperties obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				DorvirenJNI.delete_DorvirenVideoProperties(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	/**
	 * A null value reaches DorvirenJNI as address 0 through DorvirenRect.getCPtr; the wrapper is
	 * passed too so it stays reachable during the call.
	 */
	public void setSource(DorvirenRect value) {
		DorvirenJNI.DorvirenVideoProperties_source_set(swigCPtr, this, DorvirenRect.getCPtr(value), value);
	}

	/**
	 * Built with ownership false, so deleting or finalizing the returned DorvirenRect frees
	 * nothing; it wraps the address that DorvirenJNI returns for this field.
	 */
	public DorvirenRect getSource() {
		return new DorvirenRect(DorvirenJNI.DorvirenVideoProperties_source_get(swigCPtr, this), false);
	}

	public void setTarget(DorvirenRect value) {
		DorvirenJNI.DorvirenVideoProperties_target_set(swigCPtr, this, DorvirenRect.getCPtr(value), value);
	}

	public DorvirenRect getTarget() {
		return new DorvirenRect(DorvirenJNI.DorvirenVideoProperties_target_get(swigCPtr, this), false);
	}

	public void setAspect_mode(int value) {
		DorvirenJNI.DorvirenVideoProperties_aspect_mode_set(swigCPtr, this, value);
	}

	public int getAspect_mode() {
		return DorvirenJNI.DorvirenVideoProperties_aspect_mode_get(swigCPtr, this);
	}

	public void setQuality_limit(int value) {
		DorvirenJNI.DorvirenVideoProperties_quality_limit_set(swigCPtr, this, value);
	}

	public int getQuality_limit() {
		return DorvirenJNI.DorvirenVideoProperties_quality_limit_get(swigCPtr, this);
	}

	public void setZorder(int value) {
		DorvirenJNI.DorvirenVideoProperties_zorder_set(swigCPtr, this, value);
	}

	public int getZorder() {
		return DorvirenJNI.DorvirenVideoProperties_zorder_get(swigCPtr, this);
	}

	public void setFlags(DorvirenVideoPropertiesFlags value) {
		DorvirenJNI.DorvirenVideoProperties_flags_set(swigCPtr, this, DorvirenVideoPropertiesFlags.getCPtr(value), value);
	}

	/**
	 * Also a non-owning view, and each call builds a new wrapper object, so two calls never return
	 * the same Java instance.
	 */
	public DorvirenVideoPropertiesFlags getFlags() {
		return new DorvirenVideoPropertiesFlags(DorvirenJNI.DorvirenVideoProperties_flags_get(swigCPtr, this), false);
	}

	public void setDevice_params(String value) {
		DorvirenJNI.DorvirenVideoProperties_device_params_set(swigCPtr, this, value);
	}

	public String getDevice_params() {
		return DorvirenJNI.DorvirenVideoProperties_device_params_get(swigCPtr, this);
	}

	public void setReserved(int[] value) {
		DorvirenJNI.DorvirenVideoProperties_reserved_set(swigCPtr, this, value);
	}

	public int[] getReserved() {
		return DorvirenJNI.DorvirenVideoProperties_reserved_get(swigCPtr, this);
	}

	/**
	 * Allocates a new native record and owns it, so delete or finalize on this wrapper frees it.
	 */
	public DorvirenVideoProperties() {
		this(DorvirenJNI.new_DorvirenVideoProperties(), true);
	}

}
