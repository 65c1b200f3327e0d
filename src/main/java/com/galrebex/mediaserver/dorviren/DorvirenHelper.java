/*
 * Turns the attributes of a Dorviren metapool into DorvirenItem objects, and provides small
 * readers and formatters for metapool values. createItemFromPlaylist fetches the metapool for one
 * playlist position, passes it to createItem, and releases it afterwards. createItem reads every
 * attribute once and dispatches on its metaname to readText, readUint32, readUint64 or readBlob.
 * It then picks a playable, server or folder item by a fixed priority. All methods are static and
 * share no state; dumpMetadata, metatypeName and parseDate only log or convert values.
 */
package com.galrebex.mediaserver.dorviren;

import android.text.TextUtils;

import com.dorviren.sdk.Dorviren;
import com.dorviren.sdk.DorvirenError;
import com.dorviren.sdk.DorvirenMetaAttributes;
import com.dorviren.sdk.IDorvirenBlob;
import com.dorviren.sdk.IDorvirenMetapool;
import com.dorviren.sdk.IDorvirenPlaylist;
import com.dorviren.sdk.IDorvirenUTF8;
import com.galrebex.mediaserver.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Contains some utility methods to access Dorviren metapool and its related interfaces
 */

public final class DorvirenHelper {

    /**
     * Construct a media content type from the mime type and the item's UPnP id
     */

    static DorvirenItem.PlayableItem.ContentType toPlayableType(String mimeType, String idUpnp) {
        // This check must come before the "video" prefix check, because video/mp2t would otherwise
        // be classed as VIDEO. mimeType must not be null, while idUpnp may be. The method returns
        // null when no rule matches.
        if (mimeType.toLowerCase().equals("video/mp2t") && idUpnp != null && idUpnp.toLowerCase().startsWith("tv/stream"))
            return DorvirenItem.PlayableItem.ContentType.STREAM;
        // The comparisons ignore case because each one lowercases the input, so "Audio/MPEG" gives
        // AUDIO.
        if (mimeType.toLowerCase().startsWith("audio"))
            return DorvirenItem.PlayableItem.ContentType.AUDIO;
        if (mimeType.toLowerCase().startsWith("video"))
            return DorvirenItem.PlayableItem.ContentType.VIDEO;
        if (mimeType.toLowerCase().startsWith("image"))
            return DorvirenItem.PlayableItem.ContentType.IMAGE;
        // The prefix checks run first, so "image/svg+xml" becomes IMAGE, while "application/xml"
        // or "text/xml" reaches this suffix check and becomes XML.
        if (mimeType.toLowerCase().endsWith("xml"))
            return DorvirenItem.PlayableItem.ContentType.XML;
        // Any other type, for example "text/plain", gets null, and the caller has to handle that.
        return null;
    }

    /**
     * Creates a dorviren item
     *
     * @param metapool the dorviren metapool to retrieve data from
     * @return the dorviren item created
     */
    static DorvirenItem createItem(IDorvirenMetapool metapool, boolean logDetails) throws DorvirenException.MetapoolConversionException {
        // Metapool items are addressed from 1 through itemCount inclusive, not from 0. The same
        // scheme is used in dumpMetadata.
        int itemCount = metapool.GetItemCount();
        // This buffer is shared. The path attribute is read into it, and the server branch later
        // sets URL parameters on the same object. When a path was present, the server URL is
        // therefore built on that path text.
        IDorvirenUTF8 utf8 = new IDorvirenUTF8();
        String path = null, title = null, serverName = null, ssdpServer =
                null, ssdpLocation = null, vfsIcon = null, name = null, id = null, parent = null, artist = null, album = null;
        String date = null, genre = null, contentType = null, url = null;
        String upnpPlatform = null, navigator = null;
        // Numeric fields keep 0 when their attribute is absent. With type 0, none of the bit tests
        // below match, and only the SSDP or content-type branches can produce an item.
        int type = 0, duration = 0, childCount = 0;
        long size = 0;
        // Records that the parent-id attribute was present at all, whatever its text. The server
        // branch depends on this flag, not on parent being non-null.
        boolean hasParentId = false;
        byte[] iconBuffer = null;
        // The dump runs before parsing, so the raw attributes are logged even if conversion later
        // throws.
        if (logDetails)
            dumpMetadata(metapool);

        for (int i = 1; i <= itemCount; i++) {
            DorvirenMetaAttributes item = new DorvirenMetaAttributes();
            metapool.GetItem(i, item);
            // When a metaname occurs more than once, later items overwrite earlier values, because
            // each branch simply assigns.
            if (item.getMetaname().equals(Dorviren.METANAME_VFS_NAME)) {
                name = readText(metapool, item);
            } else if (item.getMetaname().equals(Dorviren.METANAME_VFS_TYPE)) {
                type = readUint32(metapool, item);
            } else if (item.getMetaname().equals(Dorviren.METANAME_VFS_PATH)) {
                // This does the same as readText but writes into the shared utf8 buffer instead of
                // a fresh one. The server URL depends on that.
                metapool.GetText(item.getMetaname(), item.getMetalang(), item.getTitle(), item.getIndex(), utf8);
                path = utf8.Ptrz();
            } else if (item.getMetaname().equals(Dorviren.METANAME_VFS_SSDP_SERVER)) {
                ssdpServer = readText(metapool, item);
            } else if (item.getMetaname().equals(Dorviren.METANAME_VFS_SSDP_LOCATION)) {
                ssdpLocation = readText(metapool, item);
            } else if (item.getMetaname().equals(Dorviren.METANAME_VFS_UPNP_ID)) {
                id = readText(metapool, item);
            } else if (item.getMetaname().equals(Dorviren.METANAME_VFS_UPNP_PARENTID)) {
                parent = readText(metapool, item);
                // Set together with parent, so an empty parent id still counts as present.
                hasParentId = true;
            } else if (item.getMetaname().equals(Dorviren.METANAME_VFS_ICON)) {
                iconBuffer = readBlob(metapool, item);
            } else if (item.getMetaname().equals(Dorviren.METANAME_VFS_UPNP_PLATFORM)) {
                upnpPlatform = readText(metapool, item);
            } else if (item.getMetaname().equals(Dorviren.METANAME_VFS_ICON_URL)) {
                vfsIcon = readText(metapool, item);
            } else if (item.getMetaname().equals(Dorviren.METANAME_TITLE)) {
                title = readText(metapool, item);
            } else if (item.getMetaname().equals(Dorviren.METANAME_ARTIST)) {
                artist = readText(metapool, item);
            } else if (item.getMetaname().equals(Dorviren.METANAME_ALBUM)) {
                album = readText(metapool, item);
            } else if (item.getMetaname().equals(Dorviren.METANAME_GENRE)) {
                genre = readText(metapool, item);
            } else if (item.getMetaname().equals(Dorviren.METANAME_DATE)) {
                date = readText(metapool, item);
            } else if (item.getMetaname().equals(Dorviren.METANAME_CONTENT_TYPE)) {
                contentType = readText(metapool, item);
            } else if (TextUtils.isEmpty(contentType) && item.getMetaname().equals(Dorviren.METANAME_VFS_UPNP_DISTRIBUTED_CONTENTTYPE)) {
                contentType = readText(metapool, item);
            } else if (item.getMetaname().equals(Dorviren.METANAME_VFS_SIZE)) {
                // The size is read as 64-bit and held in a long.
                size = readUint64(metapool, item);
            } else if (item.getMetaname().equals(Dorviren.METANAME_DURATION)) {
                duration = readUint32(metapool, item);
            } else if (item.getMetaname().equals(Dorviren.METANAME_VFS_UPNP_CHILDCOUNT)) {
                childCount = readUint32(metapool, item);
            } else if (item.getMetaname().equals(Dorviren.METANAME_VFS_UPNP_DISTRIBUTED_SERVER_NAME)) {
                serverName = readText(metapool, item);
            } else if (item.getMetaname().equals(Dorviren.METANAME_VFS_UPNP_DISTRIBUTED_SOURCE_URL)) {
                url = readText(metapool, item);
            } else if (item.getMetaname().equals(Dorviren.METANAME_VFS_UPNP_DISTRIBUTED_NAVIGATOR)) {
                navigator = readText(metapool, item);
            }
        }
        DorvirenItem ret = null;
        try {
            // The branches run in a fixed priority order, and each one is guarded by ret == null,
            // so the first match wins: an SSDP server name starting with "Dorviren", then type bit
            // 0x1, then bit 0x100, then the server mask, then folder bit 0x2, then any content
            // type.
            if (ret == null && ssdpServer != null && ssdpServer.startsWith("Dorviren")) {
                ret = new DorvirenItem.PlayableItem(name, path, contentType, id, parent, parseDate(date, logDetails));
                ((DorvirenItem.PlayableItem) ret).setUrlThumbnail(vfsIcon);
                ((DorvirenItem.PlayableItem) ret).setAlbum(album);
                ((DorvirenItem.PlayableItem) ret).setArtist(artist);
                ((DorvirenItem.PlayableItem) ret).setDuration(duration);
                ((DorvirenItem.PlayableItem) ret).setGenre(genre);
                ((DorvirenItem.PlayableItem) ret).setSize(size);
                ((DorvirenItem.PlayableItem) ret).setTitle(title);

                ((DorvirenItem.PlayableItem) ret).setIcon(iconBuffer);
                ((DorvirenItem.PlayableItem) ret).setSsdpLocation(ssdpLocation);
                ((DorvirenItem.PlayableItem) ret).setSsdpServer(ssdpServer);
                ((DorvirenItem.PlayableItem) ret).setPlatform(upnpPlatform);
                ((DorvirenItem.PlayableItem) ret).setServerName(serverName);
                ((DorvirenItem.PlayableItem) ret).setSourceUrl(url);
                ((DorvirenItem.PlayableItem) ret).setNavigator(navigator);
            }
            // Bit 0x1 takes priority over the server mask and the folder bit. For example, type
            // 0x2c000003 has bit 0x1 set, so it becomes a playable item, not a server or folder.
            if (ret == null && (type & 0x1) != 0) {
                ret = new DorvirenItem.PlayableItem(name, path, contentType, id, parent, parseDate(date, logDetails));
                ((DorvirenItem.PlayableItem) ret).setUrlThumbnail(vfsIcon);
                ((DorvirenItem.PlayableItem) ret).setAlbum(album);
                ((DorvirenItem.PlayableItem) ret).setArtist(artist);
                ((DorvirenItem.PlayableItem) ret).setDuration(duration);
                ((DorvirenItem.PlayableItem) ret).setGenre(genre);
                ((DorvirenItem.PlayableItem) ret).setSize(size);
                ((DorvirenItem.PlayableItem) ret).setTitle(title);

                ((DorvirenItem.PlayableItem) ret).setIcon(iconBuffer);
                ((DorvirenItem.PlayableItem) ret).setSsdpLocation(ssdpLocation);
                ((DorvirenItem.PlayableItem) ret).setSsdpServer(ssdpServer);
                ((DorvirenItem.PlayableItem) ret).setPlatform(upnpPlatform);
                ((DorvirenItem.PlayableItem) ret).setServerName(serverName);
                ((DorvirenItem.PlayableItem) ret).setSourceUrl(url);
                ((DorvirenItem.PlayableItem) ret).setNavigator(navigator);
            }
            // Bit 0x100 alone is enough. For example, type 0x102 becomes playable before the
            // folder test for bit 0x2 is reached.
            if (ret == null && (type & 0x100) != 0) {
                ret = new DorvirenItem.PlayableItem(name, path, contentType, id, parent, parseDate(date, logDetails));

                ((DorvirenItem.PlayableItem) ret).setUrlThumbnail(vfsIcon);
                ((DorvirenItem.PlayableItem) ret).setAlbum(album);
                ((DorvirenItem.PlayableItem) ret).setArtist(artist);
                ((DorvirenItem.PlayableItem) ret).setDuration(duration);
                ((DorvirenItem.PlayableItem) ret).setGenre(genre);
                ((DorvirenItem.PlayableItem) ret).setSize(size);
                ((DorvirenItem.PlayableItem) ret).setTitle(title);

                ((DorvirenItem.PlayableItem) ret).setIcon(iconBuffer);
                ((DorvirenItem.PlayableItem) ret).setSsdpLocation(ssdpLocation);
                ((DorvirenItem.PlayableItem) ret).setSsdpServer(ssdpServer);
                ((DorvirenItem.PlayableItem) ret).setPlatform(upnpPlatform);
                ((DorvirenItem.PlayableItem) ret).setServerName(serverName);
                ((DorvirenItem.PlayableItem) ret).setSourceUrl(url);
                ((DorvirenItem.PlayableItem) ret).setNavigator(navigator);
            }
            // a container type without a parent id is treated as a media server
            if (ret == null && (0xfc000000 & type) == 0x2c000000 && !hasParentId) {
                // The mask keeps the top six bits of type, so 0x2c000002 & 0xfc000000 = 0x2c000000
                // and matches. The 0x2 bit alone would otherwise have made it a folder.
                utf8.SetURLParameter("pid", "0");
                utf8.SetURLParameter("browse", "BrowseDirectChildren");
                // The server item takes the URL text from the shared buffer after both parameters
                // are set. Its other fields come only from the SSDP values and the icon.
                ret = new DorvirenItem.ServerItem(name, utf8.Ptrz());
                ((DorvirenItem.ServerItem) ret).setSsdpServer(ssdpServer);
                ((DorvirenItem.ServerItem) ret).setSsdpLocation(ssdpLocation);
                ((DorvirenItem.ServerItem) ret).setIcon(iconBuffer);
            }
            // A folder keeps only its name, path, ids, child count and icons. Album, artist, date
            // and similar fields are dropped.
            if (ret == null && (type & 0x2) != 0) {
                ret = new DorvirenItem.FolderItem(name, path, id, parent);
                ((DorvirenItem.FolderItem) ret).setChildCount(childCount);
                ((DorvirenItem.FolderItem) ret).setUrlThumbnail(vfsIcon);

                ((DorvirenItem.FolderItem) ret).setIcon(iconBuffer);
            }
            // This is the last fallback. Any item with a content type becomes playable, even when
            // type is 0 and there is no SSDP server.
            if (ret == null && contentType != null) {
                ret = new DorvirenItem.PlayableItem(name, path, contentType, id, parent, parseDate(date, logDetails));
                ((DorvirenItem.PlayableItem) ret).setUrlThumbnail(vfsIcon);
                ((DorvirenItem.PlayableItem) ret).setAlbum(album);
                ((DorvirenItem.PlayableItem) ret).setArtist(artist);
                ((DorvirenItem.PlayableItem) ret).setDuration(duration);
                ((DorvirenItem.PlayableItem) ret).setGenre(genre);
                ((DorvirenItem.PlayableItem) ret).setSize(size);
                ((DorvirenItem.PlayableItem) ret).setTitle(title);

                ((DorvirenItem.PlayableItem) ret).setIcon(iconBuffer);
                ((DorvirenItem.PlayableItem) ret).setSsdpLocation(ssdpLocation);
                ((DorvirenItem.PlayableItem) ret).setSsdpServer(ssdpServer);
                ((DorvirenItem.PlayableItem) ret).setPlatform(upnpPlatform);
                ((DorvirenItem.PlayableItem) ret).setServerName(serverName);
                ((DorvirenItem.PlayableItem) ret).setSourceUrl(url);
                ((DorvirenItem.PlayableItem) ret).setNavigator(navigator);
            } // else, the item is skipped and null is returned
        } catch (Exception ex) {
            // Every failure while building the item reaches callers only as a DorvirenException.
            throw new DorvirenException.MetapoolConversionException(ex);
        }

        // A null return is valid, not an error. Callers must check for it, and the warning is only
        // logged when detailed logging is on.
        if (logDetails && ret == null)
            Logger.warn("DorvirenHelper", "Missing mandatory parameters to initialize a DorvirenItem. " + "Hence returning NULL");

        return ret;
    }

    /**
     * Builds an item for one playlist position. It returns null without calling createItem when
     * GetMetapool returns anything other than NoError.
     */
    public static DorvirenItem createItemFromPlaylist(IDorvirenPlaylist playlist, long pos, boolean logDetails) throws DorvirenException.MetapoolConversionException {
        DorvirenItem ret = null;

        IDorvirenMetapool metapool = new IDorvirenMetapool();
        if (playlist.GetMetapool(pos, 3, metapool) != DorvirenError.NoError)
            return ret;
        // The metapool is released only after createItem has finished reading from it, or failed.
        try {
            // A MetapoolConversionException from createItem propagates to the caller. The finally
            // block still releases the metapool first.
            ret = createItem(metapool, logDetails);
        } finally {
            // The metapool is created here, so it is released here, whether createItem returns
            // normally or throws.
            metapool.Release();
        }
        return ret;
    }

    /**
     * Formats milliseconds as HH:MM:SS, or as MM:SS under one hour. For example, 3723000 gives
     * h=1, m=62%60=2, s=3723%60=3, so "01:02:03". 65000 gives h=0, so "01:05".
     */
    public static String formatDuration(long milliSeconds) {
        long h = TimeUnit.MILLISECONDS.toHours(milliSeconds);
        long m = TimeUnit.MILLISECONDS.toMinutes(milliSeconds) % 60;
        long s = TimeUnit.MILLISECONDS.toSeconds(milliSeconds) % 60 % 60;
        return h > 0 ? String.format("%02d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }

    /**
     * Gives a readable label for a metatype code, used only for logging. Codes 4 and 6 both map to
     * the blob label.
     */
    public static String metatypeName(DorvirenMetaAttributes at) {
        if (at.getMetatype() == 1)
            return "Dorviren.METATYPE_UTF8";
        if (at.getMetatype() == 2)
            return "Dorviren.METATYPE_UINT32";
        if (at.getMetatype() == 3)
            return "Dorviren.METATYPE_UINT64";
        if (at.getMetatype() == 6)
            return "Dorviren.METATYPE_BLOB";
        if (at.getMetatype() == 4)
            return "Dorviren.METATYPE_BLOB";
        // An unrecognised code is shown with its number, so new types stand out in the dump.
        return String.format("<<<<<<<<<<<<<< UNHANDLED (%d) >>>>>>>>>>>>>>", at.getMetatype());
    }

    /**
     * Each call fills a new IDorvirenUTF8, so the shared buffer in createItem is not disturbed.
     * The result is whatever Ptrz returns for the text read.
     */
    public static String readText(IDorvirenMetapool metapool, DorvirenMetaAttributes item) {
        IDorvirenUTF8 utf8 = new IDorvirenUTF8();
        metapool.GetText(item.getMetaname(), item.getMetalang(), item.getTitle(), item.getIndex(), utf8);
        return utf8.Ptrz();        // get the final text reference
    }

    /**
     * Parses an ISO-style local timestamp with no zone, so the device's default time zone applies.
     * If parsing throws, the current time is returned, so an item never gets a null date.
     */
    private static Date parseDate(final String stringDate, boolean logDetails) {
        // A new formatter is created on each call, because SimpleDateFormat is not thread-safe and
        // must not be shared.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date parsedDate = null;
        try {
            // DateFormat.parse reads from the start of the string and ignores anything after it.
            // So "2015-10-07T15:32:28Z" parses the same as the example.
            parsedDate = simpleDateFormat.parse(stringDate); //like "2015-10-07T15:32:28"
        } catch (Exception e) {
            if (logDetails)
                Logger.warn("DorvirenHelper", String.format("Problem in parsing dorviren date! [Input date: %s], [Parse error: %s]", stringDate, e.toString()));
            parsedDate = new Date();
        }
        return parsedDate;
    }

    /**
     * Logs every attribute of the metapool: its name, language, id, title, index, type, byte count
     * and decoded value. It reads the metapool but does not change it.
     */
    public static void dumpMetadata(IDorvirenMetapool metapool) {
        int itemCount = metapool.GetItemCount();
        Logger.verbose("DorvirenHelper", "=================================================MetaData="
                + "=================================================");
        for (int i = 1; i <= itemCount; i++) {
            DorvirenMetaAttributes item = new DorvirenMetaAttributes();
            metapool.GetItem(i, item);
            Logger.info("DorvirenHelper", "Name : " + item.getMetaname());
            Logger.info("DorvirenHelper", "Lang : " + item.getMetalang());
            Logger.info("DorvirenHelper", "Id   : " + item.getId());

            Logger.info("DorvirenHelper", "Title: " + item.getTitle());
            Logger.info("DorvirenHelper", "Index: " + item.getIndex());
            Logger.info("DorvirenHelper", "Type : " + metatypeName(item));
            Logger.info("DorvirenHelper", "Bytes: " + item.getBytes());

            // Codes 1, 2 and 3 are decoded as text, uint32 and uint64. Every other code, including
            // unrecognised ones, is read as a blob, and only its length is logged.
            if (item.getMetatype() == 1) {
                Logger.info("DorvirenHelper", "Data : " + readText(metapool, item));
            } else if (item.getMetatype() == 2) {
                Logger.info("DorvirenHelper", "Data : " + readUint32(metapool, item));
            } else if (item.getMetatype() == 3) {
                Logger.info("DorvirenHelper", "Data : " + readUint64(metapool, item));
            } else {
                Logger.info("DorvirenHelper", "Data : " + readBlob(metapool, item).length + " bytes");
            }

            Logger.verbose("DorvirenHelper", "*********************************____________________*********************************");
        }
    }

    /**
     * The SDK writes its result into a one-element array that serves as an out parameter. The
     * value stays 0 if the call leaves the array untouched.
     */
    public static int readUint32(IDorvirenMetapool metapool, DorvirenMetaAttributes item) {
        int[] values = new int[1];
        values[0] = 0;
        metapool.GetUint32(item.getMetaname(), item.getTitle(), item.getIndex(), values);
        return values[0];
    }

    /**
     * This follows the same out-parameter pattern as readUint32, but with a long array for 64-bit
     * values.
     */
    public static long readUint64(IDorvirenMetapool metapool, DorvirenMetaAttributes item) {
        long[] values = new long[1];
        values[0] = 0;
        metapool.GetUint64(item.getMetaname(), item.getTitle(), item.getIndex(), values);
        return values[0];
    }

    /**
     * The buffer is sized from blob.Bytes() before reading, and the native blob is released before
     * returning. The caller gets only the Java array and has nothing to release.
     */
    public static byte[] readBlob(IDorvirenMetapool metapool, DorvirenMetaAttributes item) {
        IDorvirenBlob blob = new IDorvirenBlob();
        metapool.GetBlob(item.getMetaname(), item.getMetatype(), item.getTitle(), item.getIndex(), blob);

        byte[] buffer = new byte[blob.Bytes()];
        blob.Read(buffer);
        blob.Release();

        return buffer;
    }
}
