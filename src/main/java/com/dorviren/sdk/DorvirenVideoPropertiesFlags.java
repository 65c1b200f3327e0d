/*
 * Java handle over a native video-properties flags struct. The values live in native memory, not
 * in Java fields: each getter and setter passes the stored pointer and this object to a
 * DorvirenJNI accessor. The public constructor allocates the struct and takes ownership of it.
 * delete, called directly or from finalize, frees an owned struct once and zeroes the pointer,
 * after which the accessors pass 0 to native code.
 */
package com.dorviren.sdk;

public class DorvirenVideoPropertiesFlags {
	/**
	 * Address of the native struct; 0 after delete has run.
	 */
	private transient long swigCPtr;
	/**
	 * True only when this object must free the struct; passing false to the protected constructor
	 * wraps memory that something else frees.
	 */
	protected transient boolean swigCMemOwn;

	protected DorvirenVideoPropertiesFlags(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	/**
	 * A null object maps to pointer 0, so native code receives 0 instead of Java throwing.
	 */
	protected static long getCPtr(DorvirenVideoPropertiesFlags obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				// Ownership is cleared before the native delete, and the pointer is zeroed even
				// for unowned structs, so any later call, such as finalize after an explicit
				// delete, does nothing.
				swigCMemOwn = false;
				DorvirenJNI.delete_DorvirenVideoPropertiesFlags(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public void setAuto_target(byte value) {
		DorvirenJNI.DorvirenVideoPropertiesFlags_auto_target_set(swigCPtr, this,
				value);
	}

	public byte getAuto_target() {
		return DorvirenJNI.DorvirenVideoPropertiesFlags_auto_target_get(swigCPtr,
				this);
	}

	public void setDisable_cropping(byte value) {
		DorvirenJNI.DorvirenVideoPropertiesFlags_disable_cropping_set(swigCPtr,
				this, value);
	}

	public byte getDisable_cropping() {
		return DorvirenJNI.DorvirenVideoPropertiesFlags_disable_cropping_get(
				swigCPtr, this);
	}

	public void setDisable_overscan(byte value) {
		DorvirenJNI.DorvirenVideoPropertiesFlags_disable_overscan_set(swigCPtr,
				this, value);
	}

	public byte getDisable_overscan() {
		return DorvirenJNI.DorvirenVideoPropertiesFlags_disable_overscan_get(
				swigCPtr, this);
	}

	public void setDisable_upscaling(byte value) {
		DorvirenJNI.DorvirenVideoPropertiesFlags_disable_upscaling_set(swigCPtr,
				this, value);
	}

	public byte getDisable_upscaling() {
		return DorvirenJNI.DorvirenVideoPropertiesFlags_disable_upscaling_get(
				swigCPtr, this);
	}

	public void setRelative_source(byte value) {
		DorvirenJNI.DorvirenVideoPropertiesFlags_relative_source_set(swigCPtr,
				this, value);
	}

	public byte getRelative_source() {
		return DorvirenJNI.DorvirenVideoPropertiesFlags_relative_source_get(
				swigCPtr, this);
	}

	/**
	 * The array goes to the native setter as is; its length is not checked in Java.
	 */
	public void setReserved(byte[] value) {
		DorvirenJNI.DorvirenVideoPropertiesFlags_reserved_set(swigCPtr, this, value);
	}

	public byte[] getReserved() {
		return DorvirenJNI.DorvirenVideoPropertiesFlags_reserved_get(swigCPtr, this);
	}

	public void setStats_layer(byte value) {
		DorvirenJNI.DorvirenVideoPropertiesFlags_stats_layer_set(swigCPtr, this,
				value);
	}

	public byte getStats_layer() {
		return DorvirenJNI.DorvirenVideoPropertiesFlags_stats_layer_get(swigCPtr,
				this);
	}

	/**
	 * Allocates a fresh native struct and marks it owned, so delete or finalize will free it.
	 */
	public DorvirenVideoPropertiesFlags() {
		this(DorvirenJNI.new_DorvirenVideoPropertiesFlags(), true);
	}

}
