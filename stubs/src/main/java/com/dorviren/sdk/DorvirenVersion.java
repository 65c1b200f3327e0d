/*
 * Stand-in for the media engine's version struct (the engine can't be had here).
 */
package com.dorviren.sdk;

public class DorvirenVersion {
    int major, minor, revision, build;

    /**
     * Always 0 here, unlike the engine's wrappers, where it gives the object's native pointer.
     */
    protected static long getCPtr(DorvirenVersion version) {
        return 0;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRevision() {
        return revision;
    }

    public int getBuild() {
        return build;
    }
}
