/*
 * Stand-in for the media engine's audio parameters struct (the engine can't be had here).
 */
package com.dorviren.sdk;

public class DorvirenAudioParams {
    private DorvirenAudioProperties props = new DorvirenAudioProperties();

    public void setProps(DorvirenAudioProperties props) {
        this.props = props;
    }

    /** The struct's own properties: changes to them change these parameters. */
    public DorvirenAudioProperties getProps() {
        return props;
    }
}
