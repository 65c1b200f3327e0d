/*
 * Read-only Java view of a native video-quality struct: it has only getters, and each forwards the
 * stored pointer and this object to DorvirenJNI. The no-argument constructor allocates and owns
 * the struct. delete frees it once and zeroes the pointer, so a later finalize skips the free.
 */
package com.dorviren.sdk;

public class DorvirenVideoQualityInfo {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected DorvirenVideoQualityInfo(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(DorvirenVideoQualityInfo obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				DorvirenJNI.delete_DorvirenVideoQualityInfo(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	/**
	 * Checksums come back as a signed Java int, so a value with the top bit set reads as negative.
	 */
	public int getCrc32_payload() {
		return DorvirenJNI.DorvirenVideoQualityInfo_crc32_payload_get(swigCPtr,
				this);
	}

	public int getCrc32_attributes() {
		return DorvirenJNI.DorvirenVideoQualityInfo_crc32_attributes_get(swigCPtr,
				this);
	}

	public long getDecoded_samples() {
		return DorvirenJNI.DorvirenVideoQualityInfo_decoded_samples_get(swigCPtr,
				this);
	}

	public long getDropped_samples() {
		return DorvirenJNI.DorvirenVideoQualityInfo_dropped_samples_get(swigCPtr,
				this);
	}

	public long getLate_samples() {
		return DorvirenJNI.DorvirenVideoQualityInfo_late_samples_get(swigCPtr, this);
	}

	public DorvirenVideoQualityInfo() {
		this(DorvirenJNI.new_DorvirenVideoQualityInfo(), true);
	}

}
