/*
 * One-method interface; implementers define what playDefaultAction does.
 */
package com.galrebex.mediaserver.callback;

public interface Callback {
    void playDefaultAction();
}
