/*
 * Wraps the Dorviren SDK for the media app: the constructor configures the library once, registers
 * a connectivity receiver that refreshes the library's network interfaces, and starts two
 * discovery loops, each on its own HandlerThread. One loop finds UPnP media servers and the other
 * finds shared playback sessions. Each loop opens an SSDP VFS, turns its metapool into items,
 * replaces a locked list in one step and posts a read-only snapshot to its listener. When watching
 * ends or fails, the loop releases its resources and reschedules itself 2 seconds later unless
 * closed is set. The playlist methods build a browse URI and open an asynchronous playlist whose
 * events become PlaylistListener callbacks; every listener posts to the Handler it was built with.
 */
package com.galrebex.mediaserver.dorviren;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dorviren.sdk.Dorviren;
import com.dorviren.sdk.DorvirenError;
import com.dorviren.sdk.DorvirenEvent;
import com.dorviren.sdk.DorvirenMetaAttributes;
import com.dorviren.sdk.DorvirenVFSAttributes;
import com.dorviren.sdk.DorvirenVersion;
import com.dorviren.sdk.IDorvirenConfig;
import com.dorviren.sdk.IDorvirenMetapool;
import com.dorviren.sdk.IDorvirenPlaylist;
import com.dorviren.sdk.IDorvirenUTF8;
import com.dorviren.sdk.IDorvirenVFS;
import com.dorviren.util.DorvirenRuntimeException;
import com.dorviren.util.EventDispatcher;
import com.galrebex.mediaserver.NibApplication;
import com.galrebex.mediaserver.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shared state: servers and sessions are each guarded by their own monitor, while the listener
 * fields and closed are read from the worker threads without a lock.
 */
public class DorvirenHandler {
    private final NibApplication application;

    /**
     * Written only by the discovery thread, inside synchronized (servers); readers get a copy
     * through getServers().
     */
    private final List<DorvirenItem.ServerItem> servers;
    /**
     * Read in each worker's finally block: while it is false, every ended discovery round
     * schedules a new one.
     */
    private boolean closed = false;
    /**
     * Runs server discovery on threadUpnpDiscoverer; message what=0 starts one discovery round.
     */
    private final WorkerHandler discoveryHandler;
    /**
     * May be null; it is read on the worker thread at each dispatch, so a listener set later only
     * receives the dispatches made after it is set.
     */
    private ServerListener serverListener = null;
    /**
     * Created with this handler and returned as-is by getController().
     */
    private final PlaybackHandler controller;

    /**
     * Written only by the session discovery thread, inside synchronized (sessions); read through
     * getSessions().
     */
    private final List<DorvirenItem.PlayableItem> sessions;
    /**
     * Runs shared session discovery on threadSharedPlaybackDiscoverer, also driven by message
     * what=0.
     */
    private final WorkerHandler sessionHandler;
    /**
     * Null means session changes are not reported; it is read on the session worker thread.
     */
    private SharedSessionListener sharedListener = null;

    /**
     * Order: the library config is built and released first, then the network receiver is
     * registered, then the controller, then server discovery and session discovery each start at
     * once with sendEmptyMessage(0). isHardwareDecode becomes the string option "TRUE" or "FALSE".
     */
    public DorvirenHandler(NibApplication.AppReference appReference, boolean isHardwareDecode) {
        application = appReference.getApplication();

        //Here we get the bluetooth device name, so we can pass as the distributed server name for Upnp purposes!
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // On a device without a Bluetooth adapter getDefaultAdapter() returns null, so the model
        // name is advertised instead.
        final String distributedServerName = bluetoothAdapter != null ? bluetoothAdapter.getName() : Build.MODEL;

        //Creating configuration object from Dorviren library to be used later for configuration!
        IDorvirenConfig config = new IDorvirenConfig();
        Dorviren.CreateConfig(config);

        // The version is read from the config only so it can be logged below.
        DorvirenVersion version = config.GetVersion();
        Logger.info("DorvirenHandler", "DorvirenHandler initialized successfully!");
        Logger.info("DorvirenHandler", String.format("Dorviren Version: %d.%d, Revision: %d, Build: %d", version.getMajor(), version.getMinor(), version.getRevision(), version.getBuild()));

        //Write the Dorviren log into the app's files directory
        config.SetLog(8, 0x01,
            application.getApplicationContext().getFilesDir().getAbsolutePath());

        //This is needed to specify native library directory
        config.SetPluginDirectory(application.getApplicationInfo().nativeLibraryDir);

        //Configuring and setting options!
        config.SetOption(Dorviren.OPTION_SSDP_CUSTOMER_PRODUCT_ID, "NIB-Client");
        // The name chosen above is the one other devices see for this app's distributed server.
        config.SetOption(Dorviren.OPTION_DISTRIBUTED_SERVER_NAME, distributedServerName);
        config.SetOption(Dorviren.OPTION_VIDEO_DIVXCOMPATIBILITY_ENABLE_AVI, "TRUE");
        config.SetOption(Dorviren.OPTION_VIDEO_DIVXCOMPATIBILITY_ENABLE_MKV, "TRUE");
        config.SetOption(Dorviren.OPTION_VIDEO_DIVXCOMPATIBILITY_ENABLE_XSUB, "TRUE");
        config.SetOption(Dorviren.OPTION_VIDEO_DIVXCOMPATIBILITY_SKIP_STREAMMARKER_CHECK, "TRUE");
        // The only option here that depends on a constructor argument; the others are fixed.
        config.SetOption(Dorviren.OPTION_VIDEO_HARDWARE_DECODE, isHardwareDecode ? "TRUE" : "FALSE");

        //Release the configuration object.
        config.Release();

        //Register network listener.
        application.registerReceiver(new BroadcastReceiver() {
            // Registered without a scheduler Handler, so this runs on the main thread for every
            // connectivity broadcast.
            @Override
            public void onReceive(Context context, Intent intent) {
                //We need to update our network interfaces right away!
                IDorvirenConfig config = new IDorvirenConfig();
                // A fresh config is made per broadcast; if creating it fails, this throws, and the
                // config is neither refreshed nor released.
                DorvirenRuntimeException.throwOnError(Dorviren.CreateConfig(config));
                // A failed refresh is only logged; discovery loops are not restarted from here.
                DorvirenError error = config.RefreshNetworkInterfaces();
                if (error != DorvirenError.NoError) {
                    Logger.logError("DorvirenHandler", "RefreshNetworkInterfaces() failed with error: " + error);
                }
                // Released on both the success and the logged-error path.
                config.Release();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Constructed before the discovery threads start, so it exists before any listener
        // dispatch.
        controller = new PlaybackHandler(this);

        // 5 is only the initial capacity; the list is rebuilt in full every round.
        servers = new ArrayList<>(5);
        // A dedicated thread is used because Open and Watch run inside handleMessage and would
        // otherwise occupy the caller's looper.
        HandlerThread threadDiscoverer = new HandlerThread("threadUpnpDiscoverer", 3);
        threadDiscoverer.start();

        // A single VFS object is reused across rounds: every round calls CreateVFS on it, and the
        // finally block releases it.
        final IDorvirenVFS vfs = new IDorvirenVFS();
        // Each message runs one discovery session, which keeps going until Open throws, Watch
        // returns an error or the source is not watchable.
        discoveryHandler = new WorkerHandler(threadDiscoverer.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Logger.info("DorvirenHandler", "Fetching Upnp servers around!");

                // A new metapool is made per round and released in finally, so no entries carry
                // over between rounds.
                IDorvirenMetapool metapool = new IDorvirenMetapool();
                try {
                    DorvirenVFSAttributes attributes = new DorvirenVFSAttributes();

                    Dorviren.CreateVFS(vfs);
                    // attributes and metapool are filled in by Open; attributes.getType() is
                    // checked after the first scan.
                    DorvirenError error = vfs.Open("ssdp://239.255.255.250:1900?urn=urn:schemas-upnp-org:device:MediaServer:1", 1, attributes, metapool);
                    // A failed Open throws here, skipping the loop; catch prints it and finally
                    // schedules the retry.
                    DorvirenRuntimeException.throwOnError(error);

                    // Each pass rescans the whole metapool, so every successful Watch produces a
                    // complete new server list rather than a delta.
                    while (error == DorvirenError.NoError) {
                        // dump=false, so the metapool is not dumped during discovery.
                        List<DorvirenItem.ServerItem> items = findServers(metapool, false);

                        List<DorvirenItem.ServerItem> toAdd = new ArrayList<>();
                        for (DorvirenItem.ServerItem info : items) {

                            boolean unique = true;
                            for (DorvirenItem.ServerItem existingServer : toAdd) {
                                if (info.getPath().equalsIgnoreCase(existingServer.getPath())) {
                                    unique = false;
                                }
                            }

                            if (unique) {
                                toAdd.add(info);
                            }
                        }

                        // Remove all items and re-add, in one step for readers on other threads!
                        synchronized (servers) {
                            servers.clear();
                            servers.addAll(toAdd);
                        }

                        Logger.debug("DorvirenHandler", String.format("Found %d Upnp servers", servers.size()));

                        // The listener receives a read-only snapshot of servers, which the next
                        // discovery round does not change.
                        if (serverListener != null) serverListener.dispatchChanged(getServers());

                        // Read once per pass from the attributes that Open filled.
                        int vfsType = attributes.getType();

                        // VFS is watchable (i.e., metapool will be updated with all upcoming changes after this Watch() call)
                        if ((vfsType & 0x200) != 0) {
                            Logger.info("DorvirenHandler", "Watching VFS for Upnp Devices' discovery");
                            error = vfs.Watch(metapool);
                        } else {
                            // Forcing an error ends the loop; finally then reopens the VFS after 2
                            // seconds, so a source that cannot be watched is polled by reopening
                            // it.
                            error = DorvirenError.Failed;
                            Logger.warn("DorvirenHandler", "Upnp SSDP is NOT WATCHABLE");
                        }
                    }
                } catch (Exception ex) {
                    // Every exception, including those from throwOnError, only prints a stack
                    // trace; recovery is left to finally.
                    ex.printStackTrace();
                } finally {
                    // The ended search's metapool and VFS are released before the restart opens
                    // new ones.
                    metapool.Release();
                    vfs.Release();
                    // Any queued start message is dropped before the single delayed one is sent,
                    // so at most one restart is waiting.
                    discoveryHandler.removeMessages(0);
                    if (!closed) {
                        Logger.info("DorvirenHandler", "Restarting Upnp servers' discovery!");
                        // Listeners see a cleared call when a round ends, then a changed call with
                        // the new list once the next round's first scan is done.
                        if (serverListener != null) serverListener.dispatchCleared();
                        discoveryHandler.sendEmptyMessageDelayed(0, 2000);
                    }
                }
                // Returning true marks the message handled, so Handler.handleMessage is not
                // called.
                return true;
            }
        }) { };

        Logger.info("DorvirenHandler", String.format("%s with its worker thread '%s' is up and waiting to do some action", "DorvirenHandler", threadDiscoverer.getName()));
        // The first round starts without delay; later rounds come only from the finally block.
        discoveryHandler.sendEmptyMessage(0);


        sessions = new ArrayList<>(5);
        HandlerThread sessionDiscoverer = new HandlerThread("threadSharedPlaybackDiscoverer", 3);
        sessionDiscoverer.start();

        // Reused across rounds in the same way as vfs: CreateVFS at the start of each round,
        // Release in finally.
        final IDorvirenVFS sessionVfs = new IDorvirenVFS();
        // Same loop structure as server discovery, but with no path de-duplication, with localhost
        // filtering, and with a quiet exit on cancel.
        sessionHandler = new WorkerHandler(sessionDiscoverer.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Logger.info("DorvirenHandler", "Fetching shared playback sessions around!");

                IDorvirenMetapool metapool = new IDorvirenMetapool();
                try {
                    DorvirenVFSAttributes attributes = new DorvirenVFSAttributes();

                    Dorviren.CreateVFS(sessionVfs);
                    // Searches for a different device type from the server loop; the results go
                    // through findSessions.
                    DorvirenError error = sessionVfs.Open("ssdp://239.255.255.250:1900?urn=urn:schemas-upnp-org:device:DorvirenMaster:1", 1, attributes, metapool);
                    DorvirenRuntimeException.throwOnError(error);

                    while (error == DorvirenError.NoError) {
                        // findSessions returns a new list, so removing local entries below does
                        // not affect any other list.
                        List<DorvirenItem.PlayableItem> items = findSessions(metapool, false);

                        Logger.debug("DorvirenHandler", String.format("Found %d shared playback sessions", items.size()));

                        List<DorvirenItem.PlayableItem> localItems = new ArrayList<>(1);
                        for (DorvirenItem.PlayableItem info : items) {
                            if (info.getSsdpLocation() != null && info.getSsdpLocation().contains("127.0.0.1")) {
                                // We have localhost! Remove!
                                localItems.add(info);
                            }
                        }

                        if (!localItems.isEmpty()) {
                            // Local entries are collected first and removed afterwards, because
                            // removing inside the for-each would throw
                            // ConcurrentModificationException.
                            items.removeAll(localItems);
                            Logger.info("DorvirenHandler", String.format("Removed %d shared playback items that referenced to localhost (127.0.0.1)", localItems.size()));
                        }

                        // Remove all items and re-add, in one step for readers on other threads!
                        synchronized (sessions) {
                            sessions.clear();
                            sessions.addAll(items);
                        }

                        // The listener gets a copy made through getSessions(), not the live list.
                        if (sharedListener != null) sharedListener.dispatchChanged(getSessions());

                        int vfsType = attributes.getType();

                        // VFS is watchable (i.e., metapool will be updated with all upcoming changes after this Watch() call)
                        if ((vfsType & 0x200) != 0) {
                            Logger.info("DorvirenHandler", "Watching VFS for shared playback session discovery");
                            // As in server discovery, a NoError result triggers another full scan
                            // of the metapool.
                            error = sessionVfs.Watch(metapool);
                        } else {
                            error = DorvirenError.Failed;
                            Logger.warn("DorvirenHandler", "Shared SSDP is NOT WATCHABLE");
                        }
                    }
                } catch (Exception ex) {
                    // A Cancel error returns without printing, but finally still runs, so the
                    // resources are released and, unless closed is set, a restart is still
                    // scheduled.
                    if (ex instanceof DorvirenRuntimeException && ((DorvirenRuntimeException) ex).getDorvirenError() == DorvirenError.Cancel) {
                        return true;
                    }
                    ex.printStackTrace();
                } finally {
                    metapool.Release();
                    sessionVfs.Release();
                    // Same single pending restart rule as discoveryHandler.
                    sessionHandler.removeMessages(0);
                    if (!closed) {
                        Logger.info("DorvirenHandler", "Restarting shared playback session discovery!");
                        if (sharedListener != null) sharedListener.dispatchCleared();
                        sessionHandler.sendEmptyMessageDelayed(0, 2000);
                    }
                }
                return true;
            }
        }) { };

        Logger.info("DorvirenHandler", String.format("%s with its worker thread '%s' is up and waiting to do some action", "DorvirenHandler", sessionDiscoverer.getName()));
        // Starts session discovery at once, alongside the server loop already running.
        sessionHandler.sendEmptyMessage(0);
    }

    /**
     * Builds server items in two passes: first it reads VFS_COUNT, then for each title from 1 to
     * that count it scans the whole metapool for the entries with that title. With 3 items and 40
     * entries this makes 40 + 120 GetItem calls.
     */
    private static List<DorvirenItem.ServerItem> findServers(IDorvirenMetapool pool, boolean dump) {

        List<DorvirenItem.ServerItem> infos = new ArrayList<>(2);

        // Dump metapool
        if (dump) DorvirenHelper.dumpMetadata(pool);

        // Find VFS_COUNT
        int itemCount = 0;
        // Metapool entries are indexed from 1 to GetItemCount() inclusive.
        for (int i = 1; i <= pool.GetItemCount(); i++) {
            DorvirenMetaAttributes attr = new DorvirenMetaAttributes();
            pool.GetItem(i, attr);

            // METANAME_VFS_COUNT
            if (attr.getMetaname().equals(Dorviren.METANAME_VFS_COUNT)) {
                // If several COUNT entries exist the last one wins; with none, itemCount stays 0
                // and an empty list is returned.
                itemCount = DorvirenHelper.readUint32(pool, attr);
            }
        }

        if (itemCount > 0) {
            // Get metadata for all items (one per item index)
            for (int i = 1; i <= itemCount; i++) {
                // Path
                IDorvirenUTF8 url = new IDorvirenUTF8();
                String path = null;

                // Name
                String name = null;

                // Type
                int type = 0;

                // Check if the item has a parent, if yes, then do not list it as a server!
                boolean hasParent = false;

                byte[] icon = null;
                String ssdpLocation = null;
                String ssdpServer = null;

                // Find metadata
                for (int j = 1; j <= pool.GetItemCount(); j++) {
                    DorvirenMetaAttributes attr = new DorvirenMetaAttributes();
                    pool.GetItem(j, attr);

                    // getTitle() ties each entry to the item index it describes, which groups the
                    // entries by item.
                    if (attr.getTitle() == i) {
                        // METANAME_VFS_NAME
                        if (attr.getMetaname().equals(Dorviren.METANAME_VFS_NAME)) {
                            name = DorvirenHelper.readText(pool, attr);
                        }
                        // METANAME_VFS_TYPE
                        else if (attr.getMetaname().equals(Dorviren.METANAME_VFS_TYPE)) {
                            type = DorvirenHelper.readUint32(pool, attr);
                        }
                        // METANAME_VFS_PATH
                        else if (attr.getMetaname().equals(Dorviren.METANAME_VFS_PATH)) {
                            // GetText writes into url; Ptrz() then gives the plain path string
                            // used to check for a missing path.
                            pool.GetText(attr.getMetaname(), attr.getMetalang(), attr.getTitle(), attr.getIndex(), url);
                            path = url.Ptrz();
                        }
                        // METANAME_VFS_UPNP_PARENTID
                        else if (attr.getMetaname().equals(Dorviren.METANAME_VFS_UPNP_PARENTID)) {
                            // The presence of a parent ID is enough; its value is never read.
                            hasParent = true;
                        }
                        // METANAME_VFS_ICON
                        else if (attr.getMetaname().equals(Dorviren.METANAME_VFS_ICON)) {
                            icon = DorvirenHelper.readBlob(pool, attr);
                        } else if (attr.getMetaname().equals(Dorviren.METANAME_VFS_SSDP_LOCATION)) {
                            ssdpLocation = DorvirenHelper.readText(pool, attr);
                        } else if (attr.getMetaname().equals(Dorviren.METANAME_VFS_SSDP_SERVER)) {
                            ssdpServer = DorvirenHelper.readText(pool, attr);
                        }
                    }
                }

                // Skip items of another type, without a path or name, or with a parent.
                if ((type & 0xFC000000) == 0x2C000000 && (path != null && name != null && !hasParent)) {
                    // Add browse path paramters, but do not reset the path, path must always be opened!
                    url.SetURLParameter("pid", "0");
                    url.SetURLParameter("browse", "BrowseDirectChildren");

                    // The item's path is the parameterised URL, not the raw VFS path.
                    DorvirenItem.ServerItem item = new DorvirenItem.ServerItem(name, url.Ptrz());
                    item.setIcon(icon);
                    item.setSsdpLocation(ssdpLocation);
                    item.setSsdpServer(ssdpServer);

                    infos.add(item);
                }
                url.Release();
            }
        }

        return infos;
    }

    /**
     * For each title index, copies every entry with that title into a new per-item metapool and
     * converts it with DorvirenHelper.createItem. Only items that have both a name and a
     * distributed content type and that convert to a PlayableItem are returned.
     */
    private static List<DorvirenItem.PlayableItem> findSessions(IDorvirenMetapool pool, boolean dump) {

        List<DorvirenItem.PlayableItem> infos = new ArrayList<>(2);

        // Dump metapool
        if (dump) DorvirenHelper.dumpMetadata(pool);

        // Find VFS_COUNT
        int itemCount = 0;
        for (int i = 1; i <= pool.GetItemCount(); i++) {
            DorvirenMetaAttributes attr = new DorvirenMetaAttributes();
            pool.GetItem(i, attr);

            // METANAME_VFS_COUNT
            if (attr.getMetaname().equals(Dorviren.METANAME_VFS_COUNT)) {
                // As in findServers, the last COUNT entry wins, and a count of 0 yields an empty
                // list.
                itemCount = DorvirenHelper.readUint32(pool, attr);
            }
        }

        if (itemCount > 0) {
            // Get metadata for all items (one per item index)
            for (int i = 1; i <= itemCount; i++) {

                String name = null;
                String contentType = null;

                IDorvirenMetapool itemPool = new IDorvirenMetapool();
                // Made per index and released after conversion, whether or not an item was
                // produced.
                Dorviren.CreateMetapool(itemPool);

                // Find metadata
                for (int j = 1; j <= pool.GetItemCount(); j++) {
                    DorvirenMetaAttributes attributes = new DorvirenMetaAttributes();
                    pool.GetItem(j, attributes);

                    if (attributes.getTitle() == i) {
                        //Read all metadata
                        itemPool.AddItem(attributes.getMetaname(), attributes.getMetatype(), attributes.getMetalang(), attributes.getTitle(), attributes.getIndex(), DorvirenHelper.readBlob(pool, attributes));

                        // METANAME_VFS_NAME
                        if (attributes.getMetaname().equals(Dorviren.METANAME_VFS_NAME)) {
                            name = DorvirenHelper.readText(pool, attributes);
                        }
                        // METANAME_VFS_UPNP_DISTRIBUTED_CONTENTTYPE
                        else if (attributes.getMetaname().equals(Dorviren.METANAME_VFS_UPNP_DISTRIBUTED_CONTENTTYPE)) {
                            contentType = DorvirenHelper.readText(pool, attributes);
                        }
                    }
                }

                // A session with no name or no content type is skipped without attempting
                // conversion.
                if (name != null && contentType != null) {
                    //Try to find the equivalent item
                    try {
                        // A conversion failure only skips this index; the remaining indexes are
                        // still processed.
                        DorvirenItem item = DorvirenHelper.createItem(itemPool, dump);
                        if (item != null && item instanceof DorvirenItem.PlayableItem) {
                            infos.add((DorvirenItem.PlayableItem) item);
                        }
                    } catch (DorvirenException.MetapoolConversionException e) {
                        e.printStackTrace();
                    }
                }

                //Release the item pool because we're done with it!
                itemPool.Release();
            }
        }

        return infos;
    }

    /**
     * Opens the item's stored path as is; for servers that path already carries the pid and browse
     * parameters.
     */
    public IDorvirenPlaylist openItemPlaylist(DorvirenItem.Browsable info, PlaylistListener listener) {
        // info must also be a DorvirenItem; otherwise the cast throws ClassCastException.
        return openPlaylistFromUri(((DorvirenItem) info).getPath(), listener);
    }

    /**
     * With paths given, builds a pid from the folder's UPnP id (for FolderItem) followed by the
     * joined paths; for example idUpnp "12" and paths {"a","b"} give pid "12/a/b". With paths
     * null, the item's own path is opened unchanged.
     */
    public IDorvirenPlaylist openItemPlaylistAt(DorvirenItem.Browsable info, String[] paths, PlaylistListener listener) {
        String uri;
        if (paths != null) {
            StringBuffer pidBuilder = new StringBuffer();
            if (info instanceof DorvirenItem.FolderItem) {
                pidBuilder.append(((DorvirenItem.FolderItem) info).getIdUpnp() + "/");
            }
            // An empty array adds nothing, so a non-folder item gets an empty pid.
            pidBuilder.append(TextUtils.join("/", paths));

            IDorvirenUTF8 url = new IDorvirenUTF8();
            Dorviren.CreateUTF8(url);
            url.Assign(((DorvirenItem) info).getPath());
            url.SetURLParameter("pid", pidBuilder.toString());
            url.SetURLParameter("browse", "BrowseDirectChildren");
            // The URI string is read before the UTF8 object is released below.
            uri = url.Ptrz();
            url.Release();
        } else {
            uri = ((DorvirenItem) info).getPath();
        }
        return openPlaylistFromUri(uri, listener);
    }

    /**
     * Creates a playlist, routes its events to listener through an EventDispatcher, and starts an
     * asynchronous Open. On success the caller receives the playlist, and nothing here releases
     * it; on any setup error the playlist is released and a DorvirenRuntimeException is thrown.
     */
    public IDorvirenPlaylist openPlaylistFromUri(String uri, final PlaylistListener listener) {
        final IDorvirenPlaylist playlist = new IDorvirenPlaylist();
        DorvirenRuntimeException.throwOnError(Dorviren.CreatePlaylist(playlist));

        EventDispatcher dispatcher = new EventDispatcher(new EventDispatcher.OnDorvirenEventListener() {
            @Override
            public void onDorvirenEvent(DorvirenEvent event) {
                // Only codes 15 and 21 are acted on; every other code is logged as a warning.
                switch (event.getCode()) {
                    case 15:
                        if (listener != null) listener.dispatchPlaylistChanged();
                        break;
                    case 21: {
                        // getD() holds the start offset, end offset and total; offsets
                        // start_offset through end_offset inclusive are loaded.
                        int start_offset = event.getD()[0];
                        int end_offset = event.getD()[1];
                        int total = event.getD()[2];

                        Logger.info("DorvirenHandler", String.format("GetCount: %d, start_offset: %d, end_offset: %d, total: %d", playlist.GetCount(), start_offset, end_offset, total));

                        // Local to this event, so ids left pending in earlier events are not
                        // tracked; ids are stored as decimal strings, for example trackId 42
                        // becomes "42".
                        List<String> pendingIds = new ArrayList<>();
                        // With total 0, onPlaylistOpened is posted and, because nothing is
                        // pending, dispatchLoadFinished follows below.
                        if(total == 0) {
                            // Empty playlist: report it as opened; onLoadFinished is still dispatched below
                            if (listener != null) {
                                listener.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onPlaylistOpened();
                                    }
                                });
                            }
                        } else {
                            for (int i = start_offset; i <= end_offset; i++) {
                                IDorvirenMetapool metapool = new IDorvirenMetapool();
                                // An offset is first mapped to a track index and then to a track
                                // id; a zero at either step skips the offset with a warning.
                                int index = playlist.GetIndexOfTrackOffset(i);
                                if (index == 0) {
                                    Logger.warn("DorvirenHandler", "Received an invalid track index.");
                                    continue;
                                }
                                long trackId = playlist.GetTrack(index);
                                if (trackId == 0) {
                                    Logger.warn("DorvirenHandler", "Received an invalid track ID.");
                                    continue;
                                }

                                // Prevents the same track from being requested twice when several
                                // offsets within this event map to it.
                                if (pendingIds.contains("" + trackId)) {
                                    //Just in case the id is already pending, ignore it
                                    continue;
                                }

                                // Pending means the metadata is not ready yet; any other error is
                                // thrown out of onDorvirenEvent and ends this event's processing.
                                DorvirenError error = playlist.GetMetapool(trackId, 1, metapool);
                                if (error != DorvirenError.NoError) {
                                    if (error == DorvirenError.Pending) {
                                        pendingIds.add("" + trackId);
                                    } else {
                                        throw new DorvirenRuntimeException(error);
                                    }
                                } else {
                                    try {
                                        // Items that convert to null or fail conversion are not
                                        // reported and are not added to pendingIds.
                                        DorvirenItem item = DorvirenHelper.createItem(metapool, false);
                                        if (item != null) {
                                            pendingIds.remove("" + trackId);
                                            if (listener != null) listener.dispatchItem(trackId, item);
                                        }
                                    } catch (DorvirenException.MetapoolConversionException e) {
                                        e.printStackTrace();
                                    }
                                }

                                metapool.Release();
                            }
                        }


                        // Load finished is reported only when nothing in this event is pending;
                        // for example, offsets 0 to 9 with tracks 7 and 9 pending log "(7, 9)" and
                        // send no finish.
                        if (pendingIds.isEmpty() && listener != null) {
                            listener.dispatchLoadFinished();
                        }

                        if (!pendingIds.isEmpty()) {
                            Logger.info("DorvirenHandler", String.format("Requesting metapool for TrackIDs (%s)", TextUtils.join(", ", pendingIds)));
                        }
                    }
                    break;
                    default:
                        Logger.warn("DorvirenHandler", "Unhandled Dorviren event: " + event.getCode());
                        break;
                }
            }
        });
        // The queue is attached before Open is called; if attaching fails, the playlist is
        // released here so it does not reach the caller.
        DorvirenError error = playlist.SetEventQueue(dispatcher.getInputQueue());
        if (error != DorvirenError.NoError) {
            playlist.Release();
            throw new DorvirenRuntimeException(error);
        }

        Logger.debug("DorvirenHandler", String.format("Asynchronously opening playlist -> %s", uri));
        // Pending is the normal asynchronous result; later progress arrives as events 15 and 21.
        error = playlist.Open(uri, 0, new DorvirenVFSAttributes());
        if (error != DorvirenError.NoError && error != DorvirenError.Pending) {
            playlist.Release();
            throw new DorvirenRuntimeException(error);
        }
        return playlist;
    }

    /**
     * The copy is taken under the lock, so callers can iterate it without locking; changing it
     * throws UnsupportedOperationException.
     */
    public List<DorvirenItem.ServerItem> getServers() {
        synchronized (servers) {
            return Collections.unmodifiableList(new ArrayList<>(servers));
        }
    }

    /**
     * A plain assignment; the session worker reads it at its next dispatch.
     */
    public void setSharedListener(SharedSessionListener listener) {
        this.sharedListener = listener;
    }

    /**
     * A plain assignment; pass null to stop receiving server callbacks.
     */
    public void setServerListener(ServerListener listener) {
        this.serverListener = listener;
    }

    /**
     * Same copy-under-lock snapshot as getServers().
     */
    public List<DorvirenItem.PlayableItem> getSessions() {
        synchronized (sessions) {
            return Collections.unmodifiableList(new ArrayList<>(sessions));
        }
    }

    public PlaybackHandler getController() {
        return controller;
    }

    /**
     * Adds nothing to Handler; both workers are anonymous subclasses of it, and as an inner class
     * each keeps a reference to this DorvirenHandler.
     */
    abstract class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper, Handler.Callback callback) {
            super(looper, callback);
        }
    }

    /**
     * The dispatch methods are private but still callable from DorvirenHandler because it encloses
     * this class; they post the callbacks to handler's thread.
     */
    public static abstract class ServerListener {
        private final Handler handler;

        public ServerListener(Handler handler) {
            this(handler, true);
        }

        public ServerListener(Handler handler, boolean checkMainThread) {
            // The one-argument constructor enforces the main looper, so a Handler on a
            // HandlerThread throws unless checkMainThread is false.
            if (checkMainThread && handler.getLooper() != Looper.getMainLooper()) {
                throw new RuntimeException("The provided handler must be attached to main/UI thread");
            }

            this.handler = handler;
        }

        /**
         * Posted so onServersCleared runs on handler's thread rather than on the discovery thread.
         */
        private void dispatchCleared() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onServersCleared();
                }
            });
        }

        /**
         * items is the unmodifiable snapshot from getServers(), captured for the posted Runnable.
         */
        private void dispatchChanged(final List<DorvirenItem.ServerItem> items) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onServersChanged(items);
                }
            });
        }

        public abstract void onServersCleared();

        public abstract void onServersChanged(List<DorvirenItem.ServerItem> items);
    }

    /**
     * Same pattern as ServerListener, for shared playback sessions found by the session loop.
     */
    public static abstract class SharedSessionListener {

        private final Handler handler;

        public SharedSessionListener(Handler handler) {
            this(handler, true);
        }

        /**
         * A false checkMainThread lets callbacks run on any looper, including a background one.
         */
        public SharedSessionListener(Handler handler, boolean checkMainThread) {
            if (checkMainThread && handler.getLooper() != Looper.getMainLooper()) {
                throw new RuntimeException("The provided handler must be attached to main/UI thread");
            }

            this.handler = handler;
        }

        private void dispatchCleared() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSessionsCleared();
                }
            });
        }

        private void dispatchChanged(final List<DorvirenItem.PlayableItem> items) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSessionsChanged(items);
                }
            });
        }

        public abstract void onSessionsCleared();

        public abstract void onSessionsChanged(List<DorvirenItem.PlayableItem> items);
    }

    /**
     * Besides the private dispatch methods, openPlaylistFromUri posts onPlaylistOpened directly
     * through handler.
     */
    public static abstract class PlaylistListener {
        private final Handler handler;

        public PlaylistListener(Handler handler) {
            this(handler, true);
        }

        public PlaylistListener(Handler handler, boolean checkMainThread) {
            if (checkMainThread && handler.getLooper() != Looper.getMainLooper()) {
                throw new RuntimeException("The provided handler must be attached to main/UI thread");
            }

            this.handler = handler;
        }

        private void dispatchLoadFinished() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onLoadFinished();
                }
            });
        }

        /**
         * trackId and item are captured so the callback receives the values from the time the
         * event was handled.
         */
        private void dispatchItem(final long trackId, final DorvirenItem item) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onItemLoaded(trackId, item);
                }
            });
        }

        private void dispatchPlaylistChanged() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPlaylistChanged();
                }
            });
        }

        /**
         * Not abstract, so subclasses may ignore it; in the code shown it is posted only for
         * playlists whose total is 0.
         */
        public void onPlaylistOpened() {
            // Ignored!
        }

        public abstract void onPlaylistChanged();

        public abstract void onItemLoaded(long trackId, DorvirenItem item);

        /**
         * Called once per event in which no track ids remained pending.
         */
        public abstract void onLoadFinished();
    }
}
