/*
 * Stand-in for the media engine's audio properties struct (the engine can't be had here).
 */
package com.dorviren.sdk;

public class DorvirenAudioProperties {
    private int volume = 100;
    private int mute;

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public int getMute() {
        return mute;
    }
}
