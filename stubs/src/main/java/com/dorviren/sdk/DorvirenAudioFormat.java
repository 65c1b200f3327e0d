/*
 * Stand-in for a struct of the media engine (the engine can't be had here) that the engine's wrappers name and no job
 * of the app reaches: it has no fields.
 */
package com.dorviren.sdk;

public class DorvirenAudioFormat {
    protected DorvirenAudioFormat(long cPtr, boolean cMemoryOwn) {
    }

    /**
     * Always 0 here; a SWIG wrapper returns the native object's address, and 0 only for null.
     */
    protected static long getCPtr(DorvirenAudioFormat obj) {
        return 0;
    }
}
