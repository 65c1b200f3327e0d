/*
 * Stand-in for the media engine's playback position struct (the engine can't be had here); unit 1: milliseconds.
 */
package com.dorviren.sdk;

public class DorvirenPosition {
    private int npos, unit;

    public void setNpos(int npos) {
        this.npos = npos;
    }

    public int getNpos() {
        return npos;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }
}
