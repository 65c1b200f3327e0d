/*
 * Stand-in for the media engine's file system attributes (the engine can't be had here); type bit 0x200: watchable.
 */
package com.dorviren.sdk;

public class DorvirenVFSAttributes {
    int type;

    /**
     * Always 0 here, unlike the engine's wrappers, where it gives the object's native pointer.
     */
    protected static long getCPtr(DorvirenVFSAttributes attributes) {
        return 0;
    }

    public int getType() {
        return type;
    }
}
