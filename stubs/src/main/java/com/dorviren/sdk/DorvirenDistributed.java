/*
 * Stand-in for the media engine's shared-playback settings struct (the engine can't be had here).
 */
package com.dorviren.sdk;

public class DorvirenDistributed {
    private int disabled;

    public void setDisabled(int disabled) {
        this.disabled = disabled;
    }
}
