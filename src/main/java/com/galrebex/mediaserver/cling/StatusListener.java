/*
 * Callback pair for reporting an error message or an informational message as plain strings.
 */
package com.galrebex.mediaserver.cling;

public interface StatusListener {

    public void onError(String message);

    public void onMessage(String message);
}
