/*
 * Exposes a native status record as read-only values: graph queue and client counts, parse
 * counters, audio and video stream properties, clock drift figures and two codec name strings.
 * There are no setters, so a Java caller can only read what the native side holds. An instance
 * from the public constructor owns its record and frees it on delete() or finalization.
 */
package com.dorviren.sdk;

public class DorvirenGraphStatus {
    /**
     * Decides whether delete() releases the native record; it is false for wrappers over an
     * address owned elsewhere.
     */
    protected transient boolean swigCMemOwn;
    /**
     * Native address of the status record; zero means no record is attached, either from the start
     * or after delete().
     */
    private transient long swigCPtr;

    public DorvirenGraphStatus() {
        this(DorvirenJNI.new_DorvirenGraphStatus(), true);
    }

    /**
     * Stores the given address as is; cMemoryOwn true makes this wrapper responsible for freeing
     * it.
     */
    protected DorvirenGraphStatus(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(DorvirenGraphStatus obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Zeroes the address even when this wrapper is not the owner, so a non-owning wrapper stops
     * referring to the record without freeing it.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                DorvirenJNI.delete_DorvirenGraphStatus(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    /**
     * Frees an owned record when the wrapper is collected without delete() having been called;
     * after a prior delete() the address is zero and this does nothing.
     */
    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Passing this along with the address keeps the wrapper reachable for the length of the native
     * call, so the finalizer cannot free the record mid-call; the same holds for every accessor
     * below.
     */
    public int getAudioBits() {
        return DorvirenJNI.DorvirenGraphStatus_getAudioBits(swigCPtr, this);
    }

    public int getAudioByterate() {
        return DorvirenJNI.DorvirenGraphStatus_getAudioByterate(swigCPtr, this);
    }

    public int getAudioChannelconfig() {
        return DorvirenJNI.DorvirenGraphStatus_getAudioChannelconfig(swigCPtr, this);
    }

    public int getAudioChannels() {
        return DorvirenJNI.DorvirenGraphStatus_getAudioChannels(swigCPtr, this);
    }

    public int getAudioExists() {
        return DorvirenJNI.DorvirenGraphStatus_getAudioExists(swigCPtr, this);
    }

    public int getAudioSamplerate() {
        return DorvirenJNI.DorvirenGraphStatus_getAudioSamplerate(swigCPtr, this);
    }

    /**
     * The codec name comes back from the native side as a Java String rather than an integer.
     */
    public String getAudio_codec() {
        return DorvirenJNI.DorvirenGraphStatus_audio_codec_get(swigCPtr, this);
    }

    public int getDriftAudioMs() {
        return DorvirenJNI.DorvirenGraphStatus_getDriftAudioMs(swigCPtr, this);
    }

    public int getDriftClockMs() {
        return DorvirenJNI.DorvirenGraphStatus_getDriftClockMs(swigCPtr, this);
    }

    public int getGraphAlive() {
        return DorvirenJNI.DorvirenGraphStatus_getGraphAlive(swigCPtr, this);
    }

    public int getGraphAudioQueued() {
        return DorvirenJNI.DorvirenGraphStatus_getGraphAudioQueued(swigCPtr, this);
    }

    public int getGraphClients() {
        return DorvirenJNI.DorvirenGraphStatus_getGraphClients(swigCPtr, this);
    }

    public int getGraphSpeed() {
        return DorvirenJNI.DorvirenGraphStatus_getGraphSpeed(swigCPtr, this);
    }

    public int getGraphTotalQueued() {
        return DorvirenJNI.DorvirenGraphStatus_getGraphTotalQueued(swigCPtr, this);
    }

    public int getGraphVideoQueued() {
        return DorvirenJNI.DorvirenGraphStatus_getGraphVideoQueued(swigCPtr, this);
    }

    public int getParseBytes() {
        return DorvirenJNI.DorvirenGraphStatus_getParseBytes(swigCPtr, this);
    }

    public int getParseErrorPackets() {
        return DorvirenJNI.DorvirenGraphStatus_getParseErrorPackets(swigCPtr, this);
    }

    public int getParseExists() {
        return DorvirenJNI.DorvirenGraphStatus_getParseExists(swigCPtr, this);
    }

    public int getParsePackets() {
        return DorvirenJNI.DorvirenGraphStatus_getParsePackets(swigCPtr, this);
    }

    public int getVideoByterate() {
        return DorvirenJNI.DorvirenGraphStatus_getVideoByterate(swigCPtr, this);
    }

    public int getVideoCx() {
        return DorvirenJNI.DorvirenGraphStatus_getVideoCx(swigCPtr, this);
    }

    public int getVideoCy() {
        return DorvirenJNI.DorvirenGraphStatus_getVideoCy(swigCPtr, this);
    }

    public int getVideoExists() {
        return DorvirenJNI.DorvirenGraphStatus_getVideoExists(swigCPtr, this);
    }

    public int getVideoFramerate() {
        return DorvirenJNI.DorvirenGraphStatus_getVideoFramerate(swigCPtr, this);
    }

    public int getVideoHwDecode() {
        return DorvirenJNI.DorvirenGraphStatus_getVideoHwDecode(swigCPtr, this);
    }

    public int getVideoInterlaced() {
        return DorvirenJNI.DorvirenGraphStatus_getVideoInterlaced(swigCPtr, this);
    }

    public int getVideoQuality() {
        return DorvirenJNI.DorvirenGraphStatus_getVideoQuality(swigCPtr, this);
    }

    public String getVideo_codec() {
        return DorvirenJNI.DorvirenGraphStatus_video_codec_get(swigCPtr, this);
    }

}
