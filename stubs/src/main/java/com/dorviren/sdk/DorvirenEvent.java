/*
 * Stand-in for the media engine's event struct (the engine can't be had here): a code and seven data words.
 */
package com.dorviren.sdk;

import java.util.Arrays;

public class DorvirenEvent {
    private final int code;
    private final int[] d;

    public DorvirenEvent(int code, int... d) {
        this.code = code;
        this.d = Arrays.copyOf(d, Math.max(d.length, 7));
    }

    /**
     * Always 0 here; a SWIG wrapper returns the native object's address, and 0 only for null.
     */
    protected static long getCPtr(DorvirenEvent event) {
        return 0;
    }

    public int getCode() {
        return code;
    }

    public int[] getD() {
        return d;
    }
}
