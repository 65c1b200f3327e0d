/*
 * Checked exceptions that signal which expected UPnP server is not available. The base constructor
 * is private and each nested constructor is package-private. As a result, only the four nested
 * types can exist, and only this package can create them.
 */
package com.galrebex.mediaserver.cling;

public abstract class ServerNotFoundException extends Exception {

    /* Public */

    public static final class FolkNotFoundException extends ServerNotFoundException {

        /* Package */

        FolkNotFoundException() {
            super("Folk Upnp server is not found");
        }
    }

    public static final class MultimediaNotFoundException extends ServerNotFoundException {

        /* Package */

        MultimediaNotFoundException() {
            super("Multimedia settings Upnp server is not found");
        }
    }

    public static final class RtvNotFoundException extends ServerNotFoundException {

        /* Package */

        RtvNotFoundException() {
            super("RTV Upnp server is not found");
        }
    }

    public static final class ValseNotFoundException extends ServerNotFoundException {

        /* Package */

        ValseNotFoundException() {
            super("Valse Upnp server is not found");
        }
    }

    /* Private */

    private ServerNotFoundException(final String message) {
        // Private, so only the nested classes, which share access to it, can extend the base type.
        super(message);
    }
}
