/*
 * Gives Java code a handle, with managed lifetime, on one native record of byte-sized fields plus
 * a reserved byte array. The public constructor allocates the record and owns it, while the
 * protected constructor adopts an address with or without ownership. delete frees an owned record
 * once and zeroes the address, and finalize calls delete, so explicit and collector-driven cleanup
 * share one path. Accessors called after delete pass a zero address to DorvirenJNI.
 */
package com.dorviren.sdk;

/**
 * Java handle on one native flags record. Each accessor reads or writes a single field through
 * DorvirenJNI using the stored address, so nothing is cached on the Java side.
 */
public class DorvirenVideoFormatFlags {
	/**
	 * Native address of the record; zero means no record is held, either because none was given or
	 * because delete has already run.
	 */
	private transient long swigCPtr;
	/**
	 * True only while this wrapper is responsible for freeing the record; delete clears it before
	 * freeing so the free cannot happen twice.
	 */
	protected transient boolean swigCMemOwn;

	/**
	 * Adopts an existing address; pass cMemoryOwn false when another object frees the record, so
	 * delete here only forgets the address.
	 */
	protected DorvirenVideoFormatFlags(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	/**
	 * Unwraps an instance for JNI calls that take a record address; a null wrapper maps to 0
	 * rather than throwing.
	 */
	protected static long getCPtr(DorvirenVideoFormatFlags obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * Lets the garbage collector release an owned record that was never deleted explicitly; after
	 * an explicit delete the address is already 0 and this call does nothing.
	 */
	protected void finalize() {
		delete();
	}

	/**
	 * Synchronized so that an explicit delete and the finalizer, or two threads, cannot both pass
	 * the ownership check. For an owned record the first call frees it and zeroes the address, and
	 * a second call sees 0 and returns; for a borrowed record both calls only zero the address.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				// Cleared before the native free, so the flag is already false when
				// DorvirenJNI.delete_DorvirenVideoFormatFlags runs.
				swigCMemOwn = false;
				DorvirenJNI.delete_DorvirenVideoFormatFlags(swigCPtr);
			}
			// Zeroed whether or not the record was owned, so this wrapper stops referring to it in
			// both cases.
			swigCPtr = 0;
		}
	}

	/**
	 * Each setter passes this alongside the address, which keeps the wrapper reachable for the
	 * length of the native call so finalize cannot free the record during it. Java bytes are
	 * signed, so an unsigned value such as 200 has to be passed as (byte)200, which is -56.
	 */
	public void setChunked(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_chunked_set(swigCPtr, this, value);
	}

	/**
	 * Returned as a signed byte; mask with 0xFF to read it as unsigned, for example -56 & 0xFF
	 * gives 200.
	 */
	public byte getChunked() {
		return DorvirenJNI.DorvirenVideoFormatFlags_chunked_get(swigCPtr, this);
	}

	public void setInterlaced(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_interlaced_set(swigCPtr, this, value);
	}

	public byte getInterlaced() {
		return DorvirenJNI.DorvirenVideoFormatFlags_interlaced_get(swigCPtr, this);
	}

	public void setTopfieldfirst(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_topfieldfirst_set(swigCPtr, this, value);
	}

	public byte getTopfieldfirst() {
		return DorvirenJNI.DorvirenVideoFormatFlags_topfieldfirst_get(swigCPtr, this);
	}

	public void setStill_image(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_still_image_set(swigCPtr, this, value);
	}

	public byte getStill_image() {
		return DorvirenJNI.DorvirenVideoFormatFlags_still_image_get(swigCPtr, this);
	}

	public void setDisplay_mode(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_display_mode_set(swigCPtr, this, value);
	}

	public byte getDisplay_mode() {
		return DorvirenJNI.DorvirenVideoFormatFlags_display_mode_get(swigCPtr, this);
	}

	public void setPip_scale(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_pip_scale_set(swigCPtr, this, value);
	}

	public byte getPip_scale() {
		return DorvirenJNI.DorvirenVideoFormatFlags_pip_scale_get(swigCPtr, this);
	}

	public void setInterlaced_sequence(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_interlaced_sequence_set(swigCPtr, this, value);
	}

	public byte getInterlaced_sequence() {
		return DorvirenJNI.DorvirenVideoFormatFlags_interlaced_sequence_get(swigCPtr, this);
	}

	public void setOverscan_cropping(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_overscan_cropping_set(swigCPtr, this, value);
	}

	public byte getOverscan_cropping() {
		return DorvirenJNI.DorvirenVideoFormatFlags_overscan_cropping_get(swigCPtr, this);
	}

	public void setDecoding_time_stamps(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_decoding_time_stamps_set(swigCPtr, this, value);
	}

	public byte getDecoding_time_stamps() {
		return DorvirenJNI.DorvirenVideoFormatFlags_decoding_time_stamps_get(swigCPtr, this);
	}

	public void setNavigator_aspect(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_navigator_aspect_set(swigCPtr, this, value);
	}

	public byte getNavigator_aspect() {
		return DorvirenJNI.DorvirenVideoFormatFlags_navigator_aspect_get(swigCPtr, this);
	}

	public void setLevel(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_level_set(swigCPtr, this, value);
	}

	public byte getLevel() {
		return DorvirenJNI.DorvirenVideoFormatFlags_level_get(swigCPtr, this);
	}

	public void setProfile(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_profile_set(swigCPtr, this, value);
	}

	public byte getProfile() {
		return DorvirenJNI.DorvirenVideoFormatFlags_profile_get(swigCPtr, this);
	}

	public void setReserved_bits(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_reserved_bits_set(swigCPtr, this, value);
	}

	public byte getReserved_bits() {
		return DorvirenJNI.DorvirenVideoFormatFlags_reserved_bits_get(swigCPtr, this);
	}

	public void setProfile_level_valid(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_profile_level_valid_set(swigCPtr, this, value);
	}

	public byte getProfile_level_valid() {
		return DorvirenJNI.DorvirenVideoFormatFlags_profile_level_valid_get(swigCPtr, this);
	}

	public void setViewport_coordinates(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_viewport_coordinates_set(swigCPtr, this, value);
	}

	public byte getViewport_coordinates() {
		return DorvirenJNI.DorvirenVideoFormatFlags_viewport_coordinates_get(swigCPtr, this);
	}

	public void setMixer_coordinates(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_mixer_coordinates_set(swigCPtr, this, value);
	}

	public byte getMixer_coordinates() {
		return DorvirenJNI.DorvirenVideoFormatFlags_mixer_coordinates_get(swigCPtr, this);
	}

	public void setYuv_range(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_yuv_range_set(swigCPtr, this, value);
	}

	public byte getYuv_range() {
		return DorvirenJNI.DorvirenVideoFormatFlags_yuv_range_get(swigCPtr, this);
	}

	public void setYuv_matrix(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_yuv_matrix_set(swigCPtr, this, value);
	}

	public byte getYuv_matrix() {
		return DorvirenJNI.DorvirenVideoFormatFlags_yuv_matrix_get(swigCPtr, this);
	}

	public void setStereo_mode(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_stereo_mode_set(swigCPtr, this, value);
	}

	public byte getStereo_mode() {
		return DorvirenJNI.DorvirenVideoFormatFlags_stereo_mode_get(swigCPtr, this);
	}

	public void setCapture_format(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_capture_format_set(swigCPtr, this, value);
	}

	public byte getCapture_format() {
		return DorvirenJNI.DorvirenVideoFormatFlags_capture_format_get(swigCPtr, this);
	}

	public void setLuma_key(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_luma_key_set(swigCPtr, this, value);
	}

	public byte getLuma_key() {
		return DorvirenJNI.DorvirenVideoFormatFlags_luma_key_get(swigCPtr, this);
	}

	public void setLumakey_used(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_lumakey_used_set(swigCPtr, this, value);
	}

	public byte getLumakey_used() {
		return DorvirenJNI.DorvirenVideoFormatFlags_lumakey_used_get(swigCPtr, this);
	}

	public void setLow_latency(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_low_latency_set(swigCPtr, this, value);
	}

	public byte getLow_latency() {
		return DorvirenJNI.DorvirenVideoFormatFlags_low_latency_get(swigCPtr, this);
	}

	public void setRotation(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_rotation_set(swigCPtr, this, value);
	}

	public byte getRotation() {
		return DorvirenJNI.DorvirenVideoFormatFlags_rotation_get(swigCPtr, this);
	}

	public void setView_count(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_view_count_set(swigCPtr, this, value);
	}

	public byte getView_count() {
		return DorvirenJNI.DorvirenVideoFormatFlags_view_count_get(swigCPtr, this);
	}

	public void setView_index(byte value) {
		DorvirenJNI.DorvirenVideoFormatFlags_view_index_set(swigCPtr, this, value);
	}

	public byte getView_index() {
		return DorvirenJNI.DorvirenVideoFormatFlags_view_index_get(swigCPtr, this);
	}

	/**
	 * The only accessor pair here that moves a whole byte array instead of a single byte.
	 */
	public void setReserved(byte[] value) {
		DorvirenJNI.DorvirenVideoFormatFlags_reserved_set(swigCPtr, this, value);
	}

	public byte[] getReserved() {
		return DorvirenJNI.DorvirenVideoFormatFlags_reserved_get(swigCPtr, this);
	}

	/**
	 * Allocates a fresh native record through DorvirenJNI and passes true for ownership, so delete
	 * or finalize of this wrapper frees it.
	 */
	public DorvirenVideoFormatFlags() {
		this(DorvirenJNI.new_DorvirenVideoFormatFlags(), true);
	}

}
