/*
 * The media engine stand-in's UPnP side, on jUPnP with its own UPnP service (the loopback-only Android configuration
 * of stubs/). The SSDP file system "ssdp://...?urn=<device type>" lists the devices of that type: media servers with
 * their browse path "upnp://<UDN>", shared sessions (any other type) with the item at the root of their
 * ContentDirectory; Watch blocks until that set changes. A playlist opened on "upnp://<UDN>?pid=<ObjectID>" browses the
 * server's ContentDirectory: one track per item, containers as folders.
 */
package com.dorviren.sdk;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.android.AndroidUpnpServiceConfiguration;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.message.header.DeviceTypeHeader;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.DeviceType;
import org.jupnp.model.types.UDAServiceId;
import org.jupnp.model.types.UDN;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

final class DorvirenUpnp {
    private static final String SERVER_PATH = "upnp://";
    private static UpnpService upnpService;

    private DorvirenUpnp() {
    }

    static synchronized UpnpService service() {
        if (upnpService == null) {
            upnpService = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration());
            upnpService.startup();
        }
        return upnpService;
    }

    static synchronized void refresh() {
        if (upnpService != null)
            upnpService.getControlPoint().search();
    }

    static String parameter(String url, String name) {
        int query = url.indexOf('?');
        if (query < 0)
            return null;
        for (String pair : url.substring(query + 1).split("&"))
            if (pair.startsWith(name + "="))
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
        return null;
    }

    /** Sets the URL's query parameter, replacing one of that name. */
    static String withParameter(String url, String name, String value) {
        String pair = name + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8);
        int query = url.indexOf('?');
        if (query < 0)
            return url + "?" + pair;
        String[] pairs = url.substring(query + 1).split("&");
        for (int i = 0; i < pairs.length; i++) {
            if (pairs[i].startsWith(name + "=")) {
                pairs[i] = pair;
                return url.substring(0, query + 1) + String.join("&", pairs);
            }
        }
        return url + "&" + pair;
    }

    /** The SSDP file system of one device type. */
    static final class Discovery extends DefaultRegistryListener {
        private DeviceType type;
        private int changes, filled;
        private boolean closed;

        int open(String url, DorvirenVFSAttributes attributes, DorvirenJNI.Metapool metapool) {
            try {
                type = DeviceType.valueOf(parameter(url, "urn"));
            } catch (RuntimeException e) {
                return DorvirenJNI.FAILED;
            }
            service().getRegistry().addListener(this);
            service().getControlPoint().search(new DeviceTypeHeader(type), 1);
            attributes.type |= 0x200;
            fill(metapool);
            return DorvirenJNI.OK;
        }

        int watch(DorvirenJNI.Metapool metapool) {
            synchronized (this) {
                try {
                    while (changes == filled && !closed)
                        wait();
                } catch (InterruptedException e) {
                    closed = true;
                }
                if (closed)
                    return DorvirenError.Cancel.toInt();
            }
            fill(metapool);
            return DorvirenJNI.OK;
        }

        void close() {
            synchronized (this) {
                closed = true;
                notifyAll();
            }
            if (type != null)
                service().getRegistry().removeListener(this);
        }

        @Override
        public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
            changed(device);
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
            changed(device);
        }

        private synchronized void changed(RemoteDevice device) {
            if (device.findDevices(type).length > 0) {
                changes++;
                notifyAll();
            }
        }

        private void fill(DorvirenJNI.Metapool metapool) {
            synchronized (this) {
                filled = changes;
            }
            metapool.items.clear();
            int count = 0;
            for (Device<?, ?, ?> device : service().getRegistry().getDevices(type))
                if (device instanceof RemoteDevice && describe((RemoteDevice) device, count + 1, metapool))
                    count++;
            metapool.number(Dorviren.METANAME_VFS_COUNT, 0, count, 4);
        }

        private boolean describe(RemoteDevice device, int title, DorvirenJNI.Metapool metapool) {
            String location = device.getIdentity().getDescriptorURL().toString();
            String name = device.getDetails().getFriendlyName();
            if ("MediaServer".equals(type.getType())) {
                metapool.text(Dorviren.METANAME_VFS_NAME, title, name);
                metapool.number(Dorviren.METANAME_VFS_TYPE, title, 0x2C000000, 4);
                metapool.text(Dorviren.METANAME_VFS_PATH, title, SERVER_PATH + device.getIdentity().getUdn().getIdentifierString());
                metapool.text(Dorviren.METANAME_VFS_SSDP_LOCATION, title, location);
                return true;
            }
            final List<Item> items = new ArrayList<>();
            Browse browse = browse(device, "0", BrowseFlag.DIRECT_CHILDREN, new Callback() {
                @Override
                public void received(DIDLContent content) {
                    items.addAll(content.getItems());
                }
            });
            try {
                service().getControlPoint().execute(browse).get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                return false;
            }
            Res res = items.isEmpty() ? null : items.get(0).getFirstResource();
            if (res == null)
                return false;
            metapool.text(Dorviren.METANAME_VFS_NAME, title, items.get(0).getTitle());
            metapool.number(Dorviren.METANAME_VFS_TYPE, title, 0x1, 4);
            metapool.text(Dorviren.METANAME_VFS_PATH, title, res.getValue());
            metapool.text(Dorviren.METANAME_VFS_UPNP_DISTRIBUTED_CONTENTTYPE, title, res.getProtocolInfo().getContentFormat());
            metapool.text(Dorviren.METANAME_VFS_UPNP_DISTRIBUTED_SERVER_NAME, title, name);
            metapool.text(Dorviren.METANAME_VFS_SSDP_LOCATION, title, location);
            return true;
        }
    }

    interface Callback {
        /** Gets empty content when the browse fails. */
        void received(DIDLContent content);
    }

    private static Browse browse(Device<?, ?, ?> device, String id, BrowseFlag flag, final Callback callback) {
        Service<?, ?> directory = device == null ? null : device.findService(new UDAServiceId("ContentDirectory"));
        return directory == null ? null : new Browse(directory, id, flag) {
            @Override
            public void received(ActionInvocation<?> invocation, DIDLContent content) {
                callback.received(content);
            }

            @Override
            public void updateStatus(Status status) {
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                callback.received(new DIDLContent());
            }
        };
    }

    /** Opens the playlist on a server's path; it reports when the server has answered. */
    static DorvirenError browse(final String uri, final IDorvirenPlaylist playlist) {
        String pid = parameter(uri, "pid");
        Device<?, ?, ?> device = !uri.startsWith(SERVER_PATH) || pid == null ? null : service().getRegistry()
                .getDevice(new UDN(uri.substring(SERVER_PATH.length()).replaceFirst("\\?.*", "")), false);
        BrowseFlag flag = BrowseFlag.valueOrNullOf(parameter(uri, "browse"));
        Browse browse = browse(device, pid, flag != null ? flag : BrowseFlag.DIRECT_CHILDREN, new Callback() {
            @Override
            public void received(DIDLContent content) {
                List<DorvirenJNI.Metapool> tracks = new ArrayList<>();
                for (Container container : content.getContainers())
                    tracks.add(folder(uri, container));
                for (Item item : content.getItems())
                    tracks.add(track(item));
                playlist.opened(tracks);
            }
        });
        if (browse == null)
            return DorvirenError.Failed;
        service().getControlPoint().execute(browse);
        return DorvirenError.Pending;
    }

    private static DorvirenJNI.Metapool folder(String uri, Container container) {
        DorvirenJNI.Metapool metapool = new DorvirenJNI.Metapool();
        metapool.text(Dorviren.METANAME_VFS_NAME, 0, container.getTitle());
        metapool.number(Dorviren.METANAME_VFS_TYPE, 0, 0x2, 4);
        metapool.text(Dorviren.METANAME_VFS_PATH, 0, withParameter(uri, "pid", container.getId()));
        metapool.text(Dorviren.METANAME_VFS_UPNP_ID, 0, container.getId());
        metapool.text(Dorviren.METANAME_VFS_UPNP_PARENTID, 0, container.getParentID());
        if (container.getChildCount() != null)
            metapool.number(Dorviren.METANAME_VFS_UPNP_CHILDCOUNT, 0, container.getChildCount(), 4);
        URI art = container.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
        metapool.text(Dorviren.METANAME_VFS_ICON_URL, 0, art == null ? null : art.toString());
        return metapool;
    }

    private static DorvirenJNI.Metapool track(Item item) {
        DorvirenJNI.Metapool metapool = new DorvirenJNI.Metapool();
        Res res = item.getFirstResource();
        metapool.text(Dorviren.METANAME_VFS_NAME, 0, item.getTitle());
        metapool.number(Dorviren.METANAME_VFS_TYPE, 0, 0x1, 4);
        metapool.text(Dorviren.METANAME_VFS_UPNP_ID, 0, item.getId());
        metapool.text(Dorviren.METANAME_VFS_UPNP_PARENTID, 0, item.getParentID());
        metapool.text(Dorviren.METANAME_TITLE, 0, item.getTitle());
        PersonWithRole artist = item.getFirstPropertyValue(DIDLObject.Property.UPNP.ARTIST.class);
        metapool.text(Dorviren.METANAME_ARTIST, 0, artist != null ? artist.getName() : item.getCreator());
        metapool.text(Dorviren.METANAME_ALBUM, 0, item.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM.class));
        metapool.text(Dorviren.METANAME_GENRE, 0, item.getFirstPropertyValue(DIDLObject.Property.UPNP.GENRE.class));
        metapool.text(Dorviren.METANAME_DATE, 0, item.getFirstPropertyValue(DIDLObject.Property.DC.DATE.class));
        URI art = item.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
        metapool.text(Dorviren.METANAME_VFS_ICON_URL, 0, art == null ? null : art.toString());
        if (res != null) {
            metapool.text(Dorviren.METANAME_VFS_PATH, 0, res.getValue());
            metapool.text(Dorviren.METANAME_CONTENT_TYPE, 0, res.getProtocolInfo().getContentFormat());
            if (res.getSize() != null)
                metapool.number(Dorviren.METANAME_VFS_SIZE, 0, res.getSize(), 8);
            if (res.getDuration() != null)
                metapool.number(Dorviren.METANAME_DURATION, 0, milliseconds(res.getDuration()), 4);
        }
        return metapool;
    }

    /** A track of a URL, its content type from its name; "ts://" is a TV stream. */
    static DorvirenJNI.Metapool track(String url) {
        DorvirenJNI.Metapool metapool = new DorvirenJNI.Metapool();
        String path = url.replaceFirst("[?#].*", "");
        metapool.text(Dorviren.METANAME_VFS_NAME, 0, path.substring(path.lastIndexOf('/') + 1));
        metapool.number(Dorviren.METANAME_VFS_TYPE, 0, 0x1, 4);
        metapool.text(Dorviren.METANAME_VFS_PATH, 0, url);
        metapool.text(Dorviren.METANAME_CONTENT_TYPE, 0, url.startsWith("ts://") || path.endsWith(".ts")
                ? "video/mp2t" : URLConnection.guessContentTypeFromName(path));
        return metapool;
    }

    /** "H:MM:SS.F" in ms. */
    private static long milliseconds(String duration) {
        double seconds = 0;
        try {
            for (String part : duration.split(":"))
                seconds = seconds * 60 + Double.parseDouble(part);
        } catch (NumberFormatException e) {
            return 0;
        }
        return Math.round(seconds * 1000);
    }
}
