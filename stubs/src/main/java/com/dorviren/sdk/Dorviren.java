/*
 * Stand-in for the media engine's entry points (the engine can't be had here): the factories the app calls, its
 * option names and the metadata names of its metapools.
 */
package com.dorviren.sdk;

import java.util.HashMap;

public final class Dorviren {
    public static final String OPTION_SSDP_CUSTOMER_PRODUCT_ID = "ssdp.customer_product_id";
    public static final String OPTION_DISTRIBUTED_SERVER_NAME = "distributed.server_name";
    public static final String OPTION_VIDEO_DIVXCOMPATIBILITY_ENABLE_AVI = "video.divx.enable_avi";
    public static final String OPTION_VIDEO_DIVXCOMPATIBILITY_ENABLE_MKV = "video.divx.enable_mkv";
    public static final String OPTION_VIDEO_DIVXCOMPATIBILITY_ENABLE_XSUB = "video.divx.enable_xsub";
    public static final String OPTION_VIDEO_DIVXCOMPATIBILITY_SKIP_STREAMMARKER_CHECK = "video.divx.skip_streammarker_check";
    public static final String OPTION_VIDEO_HARDWARE_DECODE = "video.hardware_decode";

    public static final String METANAME_VFS_COUNT = "vfs.count";
    public static final String METANAME_VFS_NAME = "vfs.name";
    public static final String METANAME_VFS_TYPE = "vfs.type";
    public static final String METANAME_VFS_PATH = "vfs.path";
    public static final String METANAME_VFS_ICON = "vfs.icon";
    public static final String METANAME_VFS_ICON_URL = "vfs.icon_url";
    public static final String METANAME_VFS_SIZE = "vfs.size";
    public static final String METANAME_VFS_SSDP_LOCATION = "vfs.ssdp.location";
    public static final String METANAME_VFS_SSDP_SERVER = "vfs.ssdp.server";
    public static final String METANAME_VFS_UPNP_ID = "vfs.upnp.id";
    public static final String METANAME_VFS_UPNP_PARENTID = "vfs.upnp.parentid";
    public static final String METANAME_VFS_UPNP_PLATFORM = "vfs.upnp.platform";
    public static final String METANAME_VFS_UPNP_CHILDCOUNT = "vfs.upnp.childcount";
    public static final String METANAME_VFS_UPNP_DISTRIBUTED_CONTENTTYPE = "vfs.upnp.distributed.contenttype";
    public static final String METANAME_VFS_UPNP_DISTRIBUTED_SERVER_NAME = "vfs.upnp.distributed.server_name";
    public static final String METANAME_VFS_UPNP_DISTRIBUTED_SOURCE_URL = "vfs.upnp.distributed.source_url";
    public static final String METANAME_VFS_UPNP_DISTRIBUTED_NAVIGATOR = "vfs.upnp.distributed.navigator";
    public static final String METANAME_TITLE = "title";
    public static final String METANAME_ARTIST = "artist";
    public static final String METANAME_ALBUM = "album";
    public static final String METANAME_GENRE = "genre";
    public static final String METANAME_DATE = "date";
    public static final String METANAME_CONTENT_TYPE = "content_type";
    public static final String METANAME_DURATION = "duration";

    private Dorviren() {
    }

    public static DorvirenError CreateConfig(IDorvirenConfig config) {
        DorvirenJNI.bind(config, new HashMap<String, String>());
        return DorvirenError.NoError;
    }

    public static DorvirenError CreateVFS(IDorvirenVFS vfs) {
        DorvirenJNI.bind(vfs, new DorvirenUpnp.Discovery());
        return DorvirenError.NoError;
    }

    /** The playlist is plain Java here: it needs no native object. */
    public static DorvirenError CreatePlaylist(IDorvirenPlaylist playlist) {
        return DorvirenError.NoError;
    }

    public static DorvirenError CreateMetapool(IDorvirenMetapool metapool) {
        DorvirenJNI.bind(metapool, new DorvirenJNI.Metapool());
        return DorvirenError.NoError;
    }

    public static DorvirenError CreateUTF8(IDorvirenUTF8 text) {
        DorvirenJNI.bind(text, new StringBuilder());
        return DorvirenError.NoError;
    }
}
