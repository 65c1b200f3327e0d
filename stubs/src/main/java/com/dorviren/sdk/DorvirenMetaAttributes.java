/*
 * Stand-in for the media engine's metapool item attributes (the engine can't be had here), filled by GetItem.
 */
package com.dorviren.sdk;

public class DorvirenMetaAttributes {
    String metaname = "";
    int metatype, metalang, title, index, id, bytes;

    /**
     * Always 0 here, unlike the engine's wrappers, where it gives the object's native pointer.
     */
    protected static long getCPtr(DorvirenMetaAttributes attributes) {
        return 0;
    }

    public String getMetaname() {
        return metaname;
    }

    public int getMetatype() {
        return metatype;
    }

    public int getMetalang() {
        return metalang;
    }

    public int getTitle() {
        return title;
    }

    public int getIndex() {
        return index;
    }

    public int getId() {
        return id;
    }

    public int getBytes() {
        return bytes;
    }
}
