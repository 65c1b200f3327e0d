/*
 * Holds two strings, set once in the constructor and read through public fields.
 */
package com.galrebex.mediaserver.cling;

public class StringPair {
    public final String first;
    public final String second;

    StringPair(final String s1, final String s2) {
        this.first = s1;
        this.second = s2;
    }
}
