/*
 * Stand-in for the media engine's error codes (the engine can't be had here); the app compares them by identity.
 */
package com.dorviren.sdk;

public enum DorvirenError {
    NoError(0), Pending(1), Failed(-1), Cancel(-2), Interface(-3), ProhibitedUOP(-4), VideoResources(-5);

    private final int code;

    DorvirenError(int code) {
        this.code = code;
    }

    public int toInt() {
        return code;
    }

    /** An unknown code reads as Failed. */
    public static DorvirenError fromInt(int code) {
        for (DorvirenError error : values())
            if (error.code == code)
                return error;
        return Failed;
    }
}
