/*
 * Stand-in for the media engine's unchecked error (the engine can't be had here).
 */
package com.dorviren.util;

import com.dorviren.sdk.DorvirenError;

public class DorvirenRuntimeException extends RuntimeException {
    private final DorvirenError error;

    public DorvirenRuntimeException(DorvirenError error) {
        super("Dorviren error: " + error);
        this.error = error;
    }

    public static void throwOnError(DorvirenError error) {
        if (error != DorvirenError.NoError)
            throw new DorvirenRuntimeException(error);
    }

    public DorvirenError getDorvirenError() {
        return error;
    }
}
