/*
 * Stand-in for the in-car media server box, which can't be had here: a plain program on jUPnP that announces the
 * box's UPnP devices on a loopback address and serves a content folder through them.
 */
package mediabox;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.jupnp.UpnpServiceImpl;
import org.jupnp.android.AndroidUpnpServiceConfiguration;
import org.jupnp.model.message.IncomingDatagramMessage;
import org.jupnp.model.message.UpnpRequest;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.protocol.ProtocolFactoryImpl;
import org.jupnp.protocol.ReceivingAsync;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.meta.StateVariable;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.support.model.item.VideoItem;
import org.slf4j.LoggerFactory;

/**
 * The media server box stand-in. It announces, from a loopback address (a setting, 127.0.0.2 by default), the
 * box's UPnP devices "Folk" (USB disks), "RTV" (TV), "Valse" (Wi-Fi camera), "Multimedia settings" and one
 * "DorvirenMaster:1" device per shared-playback session, all made from a content folder (layout in README.md,
 * "The media server stand-in"). On the same address it serves over HTTP, on the HTTP port (80 by default), the
 * folder's files, the TV streams (/tv/stream?service=N) and the programme guide (/tv/epg?service=N), and on the
 * live port (6070 by default) the camera's live stream (/virb_stream_audio.ts).
 * <p>
 * In-process use:
 * <pre>
 * MediaBox box = MediaBox.start(folder, InetAddress.getByName("127.0.0.2"));   // HTTP on 80, live stream on 6070
 * ... change the folder (unplug a disk, mark it indexing, add a video, ...), then box.refresh();
 * box.wifiPassphrase();               // the Wi-Fi passphrase the app set, or null
 * box.state("Valse", "VideoFps");     // an evented state variable of a device's services, e.g. the camera's
 * box.failNextBrowse("RTV");          // the device's next browse fails
 * box.stop();                         // frees every port and thread
 * </pre>
 * The box re-reads the folder itself only after a recording (of the camera or the tuner) and, when run by
 * {@link #main}, every two seconds.
 */
public final class MediaBox {

    static final String CAMERA_ROOT = "cam";
    private static final int MAINTENANCE_MILLIS = 250;
    /** The devices are announced again this often, as the UPnP rules want before their announcements expire. */
    private static final int ALIVE_MILLIS = 5000;
    private static final Pattern CHANNEL = Pattern.compile("(\\d+) (.+)");
    private static final Pattern SERVICE = Pattern.compile("(?:^|&)service=(\\d+)");
    private static final String[] VIEWS = {"song", "album", "genre", "video", "image"};
    private static final Map<String, String> MIME = new HashMap<>();

    static {
        String[] types = ("mp3 audio/mpeg m4a audio/mp4 aac audio/aac flac audio/flac ogg audio/ogg wav audio/wav "
                + "wma audio/x-ms-wma mp4 video/mp4 m4v video/mp4 mkv video/x-matroska avi video/x-msvideo "
                + "mov video/quicktime ts video/mp2t 3gp video/3gpp jpg image/jpeg jpeg image/jpeg png image/png "
                + "gif image/gif bmp image/bmp").split(" ");
        for (int i = 0; i < types.length; i += 2)
            MIME.put(types[i], types[i + 1]);
    }

    final File folder;
    private final InetAddress address;
    private final int httpPort;
    private final int livePort;
    private final long startMinute = System.currentTimeMillis() / 60000 * 60000;
    private final ExecutorService requests = Executors.newCachedThreadPool(daemon("mediabox-http"));
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(daemon("mediabox"));
    private final UpnpServiceImpl upnp;
    private HttpServer http;
    private HttpServer live;
    private final Directory folk = new Directory();
    private final Directory rtv = new Directory();
    private final Directory valse = new Directory();
    private final PulsarService pulsar = new PulsarService();
    private final TunerService tuner = new TunerService(this);
    private final CameraService camera;
    private final SettingsService settings = new SettingsService();
    private final Map<String, Directory> sessions = new HashMap<>();
    private volatile Map<Integer, File> channels = new TreeMap<>();
    private Properties tunedBy;

    private MediaBox(File folder, InetAddress address, int httpPort, int livePort) throws IOException {
        this.folder = folder.getAbsoluteFile();
        this.address = address;
        this.httpPort = httpPort;
        this.livePort = livePort;
        camera = new CameraService(this, load(new File(folder, "camera/camera.properties")));
        upnp = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration(address) {
            @Override
            public int getRegistryMaintenanceIntervalMillis() {
                return MAINTENANCE_MILLIS; // a new device's first announcement waits for this
            }

            @Override
            public int getAliveIntervalMillis() {
                return ALIVE_MILLIS;
            }
        }) {
            /**
             * The box only answers: it looks for no device, so it fetches no descriptor. jUPnP lets one fetch of a
             * descriptor run at a time in the whole JVM, and the phone's control points, in the same JVM here,
             * would miss the devices whose descriptors another is fetching until the next announcement.
             */
            @Override
            protected ProtocolFactory createProtocolFactory() {
                return new ProtocolFactoryImpl(this) {
                    @Override
                    protected ReceivingAsync createReceivingNotification(IncomingDatagramMessage<UpnpRequest> request) {
                        return null;
                    }

                    @Override
                    protected ReceivingAsync createReceivingSearchResponse(IncomingDatagramMessage<UpnpResponse> response) {
                        return null;
                    }
                };
            }
        };
    }

    /** Starts the box on the folder, with HTTP on port 80 and the live stream on 6070 of the address. */
    public static MediaBox start(File folder, InetAddress address) throws Exception {
        return start(folder, address, 80, 6070);
    }

    public static MediaBox start(File folder, InetAddress address, int httpPort, int livePort) throws Exception {
        MediaBox box = new MediaBox(folder, address, httpPort, livePort);
        try {
            box.upnp.activate(new UpnpServiceImpl.Config() {
                @Override
                public boolean initialSearchEnabled() {
                    return false;
                }

                @Override
                public Class<? extends Annotation> annotationType() {
                    return UpnpServiceImpl.Config.class;
                }
            });
            box.http = box.server(httpPort, box::serve);
            box.live = box.server(livePort, exchange -> send(exchange, new File(box.folder, "camera/live.ts")));
            box.refresh();
            box.add("Folk", "MediaServer", service(Directory.class, box.folk), service(PulsarService.class, box.pulsar));
            box.add("RTV", "MediaServer", service(Directory.class, box.rtv), service(TunerService.class, box.tuner));
            box.add("Valse", "MediaServer", service(Directory.class, box.valse),
                    service(CameraService.class, box.camera));
            box.add("Multimedia settings", "Basic", service(SettingsService.class, box.settings));
        } catch (Exception | Error e) {
            box.stop();
            throw e;
        }
        return box;
    }

    /** Runs the box: arguments folder [address [HTTP port [live port]]]; re-reads the folder every 2 s. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: MediaBox folder [address (127.0.0.2)] [HTTP port (80)] [live port (6070)]");
            System.exit(2);
        }
        MediaBox box = start(new File(args[0]), InetAddress.getByName(args.length > 1 ? args[1] : "127.0.0.2"),
                args.length > 2 ? Integer.parseInt(args[2]) : 80, args.length > 3 ? Integer.parseInt(args[3]) : 6070);
        Runtime.getRuntime().addShutdownHook(new Thread(box::stop));
        box.worker.scheduleWithFixedDelay(box::refresh, 2, 2, TimeUnit.SECONDS);
        System.out.println("Media server box on " + box.address.getHostAddress() + ", serving " + box.folder);
    }

    /** Stops announcing and serving; frees every port and thread. */
    public void stop() {
        worker.shutdownNow();
        try {
            // the registry says byebye for all removed devices at once on its next maintenance (0.45 s each),
            // while on shutdown it says it for one after another
            upnp.getRegistry().removeAllLocalDevices();
            Thread.sleep(MAINTENANCE_MILLIS + 550);
            upnp.deactivate();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            LoggerFactory.getLogger(MediaBox.class).warn("UPnP shutdown", e);
        }
        for (HttpServer server : new HttpServer[] {http, live})
            if (server != null)
                server.stop(0);
        requests.shutdownNow();
    }

    /** The Wi-Fi passphrase the app set, or null. */
    public String wifiPassphrase() {
        return settings.wifiPassphrase;
    }

    /** The next browse of the device's content ("Folk", "RTV" or "Valse") fails, as on a passing network error. */
    public void failNextBrowse(String device) {
        (device.equals("Folk") ? folk : device.equals("RTV") ? rtv : valse).failNext = true;
    }

    /** The value of a state variable of one of the box's devices, by its friendly name, or null. */
    public String state(String device, String variable) throws Exception {
        for (LocalDevice d : upnp.getRegistry().getLocalDevices()) {
            if (d.getDetails().getFriendlyName().equals(device)) {
                for (LocalService s : d.getServices()) {
                    StateVariable v = s.getStateVariable(variable);
                    Object value = v == null ? null : s.getAccessor(v).read(s.getManager().getImplementation());
                    if (v != null)
                        return value == null ? null : value.toString();
                }
            }
        }
        return null;
    }

    /** Re-reads the folder: what changed is evented to subscribers, shared sessions come and go. */
    public synchronized void refresh() {
        try {
            Properties box = load(new File(folder, "box.properties"));
            settings.tvEnable = Boolean.parseBoolean(box.getProperty("tvEnable", "true"));
            settings.wifiCameraEnable = Boolean.parseBoolean(box.getProperty("wifiCameraEnable", "true"));
            folk.update(folk());
            rtv.update(rtv());
            valse.update(valse());
            sessions();
        } catch (Exception e) {
            LoggerFactory.getLogger(MediaBox.class).error("Could not read " + folder, e);
        }
    }

    void refreshSoon() {
        worker.execute(this::refresh);
    }

    File disk(String id) {
        return new File(folder, "usb/" + id);
    }

    /* The content of the devices */

    private Directory.Tree folk() throws IOException {
        Directory.Tree tree = new Directory.Tree("Folk");
        StringBuilder indexing = new StringBuilder();
        for (File disk : list(new File(folder, "usb"))) {
            String id = disk.getName();
            if (!disk.isDirectory() || !id.matches("\\w+"))
                continue;
            indexing.append(id).append(new File(disk, ".indexing").exists() ? ",1 " : ",0 ");
            tree.container(id, "0", id, "object.container.storageFolder");
            for (String view : VIEWS)
                tree.container(id + "/" + view, id, view, "object.container");
            Map<String, List<File>> albums = new TreeMap<>();
            Map<String, List<File>> genres = new TreeMap<>();
            Map<File, Properties> tags = new HashMap<>();
            List<File> files;
            try (Stream<java.nio.file.Path> walk = Files.walk(disk.toPath())) {
                files = walk.map(java.nio.file.Path::toFile).filter(f -> kind(f) != null).sorted()
                        .collect(Collectors.toList());
            }
            for (File file : files) {
                Properties tag = tags(file, disk);
                tags.put(file, tag);
                item(tree, id + "/" + kind(file), file, tag);
                if (kind(file).equals("song")) {
                    albums.computeIfAbsent(tag.getProperty("album"), k -> new ArrayList<>()).add(file);
                    genres.computeIfAbsent(tag.getProperty("genre"), k -> new ArrayList<>()).add(file);
                }
            }
            for (Map<String, List<File>> group : Arrays.asList(albums, genres)) {
                String view = id + (group == albums ? "/album" : "/genre");
                for (Map.Entry<String, List<File>> entry : group.entrySet()) {
                    Container container = tree.container(tree.childId(view), view, entry.getKey(),
                            group == albums ? "object.container.album.musicAlbum" : "object.container.genre.musicGenre");
                    for (File file : entry.getValue())
                        item(tree, container.getId(), file, tags.get(file));
                }
            }
        }
        pulsar.setIndexingState(indexing.toString().trim());
        return tree;
    }

    private Directory.Tree rtv() throws IOException {
        Directory.Tree tree = new Directory.Tree("RTV");
        tree.container("tv/stream", "0", "Channels", "object.container");
        tree.container("tv/epg", "0", "Guide", "object.container");
        Map<Integer, File> found = new TreeMap<>();
        for (File dir : list(new File(folder, "tv"))) {
            Matcher m = CHANNEL.matcher(dir.getName());
            if (dir.isDirectory() && m.matches())
                found.put(Integer.valueOf(m.group(1)), dir);
        }
        channels = found;
        for (Map.Entry<Integer, File> channel : found.entrySet()) {
            Container container = new Container("tv/stream/" + channel.getKey(), "tv/stream", name(channel.getValue()),
                    null, new DIDLObject.Class("object.container"), 0);
            File stream = new File(channel.getValue(), "stream.ts");
            if (stream.isFile())
                container.addResource(new Res(new ProtocolInfo("http-get:*:video/mp2t:*"), stream.length(),
                        url(address.getHostAddress(), httpPort, "/tv/stream", "service=" + channel.getKey())));
            tree.add(container);
            File guide = new File(channel.getValue(), "guide.txt");
            if (guide.isFile())
                tree.touch("tv/epg", channel.getKey() + new String(Files.readAllBytes(guide.toPath()), StandardCharsets.UTF_8));
        }
        Properties tuned = load(new File(folder, "tv/tuner.properties"));
        if (!tuned.equals(tunedBy)) { // a change of the file turns the tuner (the car's choice); a re-read keeps a host's pick
            tunedBy = tuned;
            String number = tuned.getProperty("channel", found.isEmpty() ? "0" : found.keySet().iterator().next().toString());
            tune(Integer.parseInt(number.trim()), tuned.getProperty("clients", ""));
        }
        return tree;
    }

    /**
     * Turns the tuner to channel N (to none when there is no such channel), watched by the hosts of clients (CSV);
     * it reports tv/tuner.properties' uri, when given, as the stream's URI.
     */
    private void tune(int number, String clients) {
        File dir = channels.get(number);
        String uri = tunedBy.getProperty("uri", url(address.getHostAddress(), httpPort, "/tv/stream", "service=" + number));
        tuner.tune(dir == null ? null : uri.replace(address.getHostAddress(), "@ADDRESS@"),
                dir == null ? null : name(dir), number, dir == null ? null : new File(dir, "stream.ts"), clients);
    }

    /** A host asks for channel N's stream: the one tuner turns to N; the host joins its clients, alone on a new channel. */
    private synchronized void watch(int number, String host) {
        String clients = tuner.clients(number);
        if (!Arrays.asList(clients.split(",")).contains(host))
            tune(number, clients.isEmpty() ? host : clients + "," + host);
    }

    private Directory.Tree valse() throws IOException {
        Directory.Tree tree = new Directory.Tree("Valse");
        File dir = new File(folder, "camera");
        if (!dir.isDirectory())
            return tree;
        Properties reported = load(new File(dir, "camera.properties"));
        String name = reported.getProperty("name", "Camera");
        camera.report(name, Integer.parseInt(reported.getProperty("battery", "100").trim()), Integer.parseInt(
                reported.getProperty("space", "" + Math.min(Integer.MAX_VALUE, dir.getUsableSpace() / 1024)).trim()));
        tree.container(CAMERA_ROOT, "0", name, "object.container.storageFolder");
        for (String sub : new String[] {"Videos", "Photos", "LiveStream"})
            tree.container(CAMERA_ROOT + "/" + sub, CAMERA_ROOT, sub, "object.container");
        for (File file : list(new File(dir, "Videos")))
            if ("video".equals(kind(file)))
                item(tree, CAMERA_ROOT + "/Videos", file, tags(file, dir));
        for (File file : list(new File(dir, "Photos")))
            if ("image".equals(kind(file)))
                item(tree, CAMERA_ROOT + "/Photos", file, tags(file, dir));
        if (new File(dir, "live.ts").isFile())
            tree.add(new VideoItem(tree.childId(CAMERA_ROOT + "/LiveStream"), CAMERA_ROOT + "/LiveStream", "Live", null,
                    new Res(new ProtocolInfo("http-get:*:video/mp2t:*"), null,
                            url(address.getHostAddress(), livePort, "/virb_stream_audio.ts", null))));
        return tree;
    }

    /** One DorvirenMaster:1 device per folder in shared/, named after the sharing phone, holding its first file. */
    private void sessions() throws Exception {
        Map<String, Directory.Tree> found = new HashMap<>();
        for (File phone : list(new File(folder, "shared"))) {
            for (File file : list(phone)) {
                if (kind(file) != null) {
                    Directory.Tree tree = new Directory.Tree(phone.getName());
                    item(tree, "0", file, tags(file, phone));
                    found.put(phone.getName(), tree);
                    break;
                }
            }
        }
        for (String phone : new ArrayList<>(sessions.keySet())) {
            if (!found.containsKey(phone)) {
                upnp.getRegistry().removeDevice(udn(phone));
                sessions.remove(phone);
            }
        }
        for (Map.Entry<String, Directory.Tree> session : found.entrySet()) {
            Directory directory = sessions.get(session.getKey());
            if (directory == null) {
                sessions.put(session.getKey(), directory = new Directory());
                directory.update(session.getValue());
                add(session.getKey(), "DorvirenMaster", service(Directory.class, directory));
            } else {
                directory.update(session.getValue());
            }
        }
    }

    /** Adds an item for the file under the parent: a song, a video or an image with the file's URL. */
    private Item item(Directory.Tree tree, String parent, File file, Properties tags) {
        String kind = kind(file);
        String url = url(address.getHostAddress(), httpPort, "/" + folder.toURI().relativize(file.toURI()).getPath(), null);
        String seconds = tags.getProperty("duration");
        Res res = new Res(new ProtocolInfo("http-get:*:" + MIME.get(extension(file)) + ":*"), file.length(),
                seconds == null ? null : duration(Integer.parseInt(seconds.trim())), null, url);
        String id = tree.childId(parent);
        String title = tags.getProperty("title");
        Item item;
        if (kind.equals("song")) {
            MusicTrack track = new MusicTrack(id, parent, title, tags.getProperty("artist"), tags.getProperty("album"),
                    tags.getProperty("artist"), res);
            track.setGenres(new String[] {tags.getProperty("genre")});
            for (File cover : list(file.getParentFile())) {
                if ("image".equals(kind(cover))) {
                    track.addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create(
                            url(address.getHostAddress(), httpPort, "/" + folder.toURI().relativize(cover.toURI()).getPath(), null))));
                    break;
                }
            }
            item = track;
        } else if (kind.equals("video")) {
            item = new VideoItem(id, parent, title, null, res);
        } else {
            item = new ImageItem(id, parent, title, null, res);
            item.addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create(url))); // its own thumbnail
        }
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        item.addProperty(new DIDLObject.Property.DC.DATE(date.format(new Date(file.lastModified()))));
        return tree.add(item);
    }

    /* HTTP */

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher service = SERVICE.matcher(String.valueOf(exchange.getRequestURI().getRawQuery()));
        File channel = service.find() ? channels.get(Integer.valueOf(service.group(1))) : null;
        if (path.equals("/tv/epg") && channel != null) {
            byte[] guide = guide(channel).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, guide.length);
            exchange.getResponseBody().write(guide);
            exchange.close();
        } else if (path.equals("/tv/stream")) {
            if (channel != null)
                watch(Integer.parseInt(service.group(1)), exchange.getRemoteAddress().getAddress().getHostAddress());
            send(exchange, channel == null ? null : new File(channel, "stream.ts"));
        } else {
            File file = new File(folder, path).getCanonicalFile();
            send(exchange, file.toPath().startsWith(folder.getCanonicalFile().toPath()) ? file : null);
        }
    }

    private static void send(HttpExchange exchange, File file) throws IOException {
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", MIME.getOrDefault(extension(file), "application/octet-stream"));
            boolean head = exchange.getRequestMethod().equals("HEAD");
            exchange.sendResponseHeaders(200, head || file.length() == 0 ? -1 : file.length());
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
        }
        exchange.close();
    }

    /**
     * The channel's guide.txt as the guide XML: a line is "start|length|title|category|description", start and
     * length in minutes (empty: not known, an empty length element), start counted from the minute the box started.
     */
    private String guide(File channel) throws IOException {
        File file = new File(channel, "guide.txt");
        TreeMap<Long, String[]> programmes = new TreeMap<>();
        if (file.isFile()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] fields = (line + "||||").split("\\|", 5);
                if (!line.trim().isEmpty() && !line.startsWith("#"))
                    programmes.put(startMinute + Long.parseLong(fields[0].trim()) * 60000, fields);
            }
        }
        SimpleDateFormat start = new SimpleDateFormat("yyyyMMddHHmmss");
        start.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n");
        for (Map.Entry<Long, String[]> programme : programmes.entrySet()) {
            String[] fields = programme.getValue();
            xml.append("<programme start=\"").append(start.format(new Date(programme.getKey()))).append(" +0000\">")
                    .append("<title>").append(escape(fields[2])).append("</title>")
                    .append("<desc>").append(escape(fields[4].replaceAll("\\|+$", ""))).append("</desc>")
                    .append("<length units=\"seconds\">").append(fields[1].trim().isEmpty() ? "" : Integer.parseInt(fields[1].trim()) * 60).append("</length>")
                    .append("<category>").append(escape(fields[3])).append("</category></programme>\n");
        }
        return xml.append("</tv>\n").toString();
    }

    /* Helpers */

    private HttpServer server(int port, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/", exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                LoggerFactory.getLogger(MediaBox.class).warn("Could not answer " + exchange.getRequestURI(), e);
                exchange.close();
            }
        });
        server.setExecutor(requests);
        server.start();
        return server;
    }

    private void add(String name, String type, LocalService<?>... services) throws Exception {
        upnp.getRegistry().addDevice(new LocalDevice(new DeviceIdentity(udn(name)), new UDADeviceType(type, 1),
                new DeviceDetails(name, new ManufacturerDetails("mediabox"),
                        new ModelDetails("MediaBox", "Media server box stand-in", "1")), services));
    }

    private UDN udn(String name) {
        return new UDN(UUID.nameUUIDFromBytes((address.getHostAddress() + "/" + name).getBytes(StandardCharsets.UTF_8)));
    }

    @SuppressWarnings("unchecked")
    private static <T> LocalService<T> service(Class<T> type, T implementation) {
        LocalService<T> service = new AnnotationLocalServiceBinder().read(type);
        service.setManager(new DefaultServiceManager<T>(service, type) {
            @Override
            protected T createServiceInstance() {
                return implementation;
            }
        });
        return service;
    }

    /** A media file's view on a disk ("song", "video" or "image"), or null for any other file. */
    private static String kind(File file) {
        String mime = MIME.get(extension(file));
        if (mime == null || !file.isFile() || file.getName().startsWith("."))
            return null;
        return mime.startsWith("audio") ? "song" : mime.startsWith("video") ? "video" : "image";
    }

    private static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    /**
     * A file's tags: those of its sidecar "file.properties" (title, artist, album, genre, duration in seconds),
     * else the file's name, the folder that holds it as album and the folder above as artist.
     */
    private static Properties tags(File file, File top) throws IOException {
        Properties tags = load(new File(file.getPath() + ".properties"));
        File album = file.getParentFile();
        tags.putIfAbsent("title", file.getName().replaceFirst("\\.[^.]*$", ""));
        tags.putIfAbsent("album", album.equals(top) ? "Unknown" : album.getName());
        tags.putIfAbsent("artist", album.equals(top) || album.getParentFile().equals(top) ? "Unknown"
                : album.getParentFile().getName());
        tags.putIfAbsent("genre", "Unknown");
        return tags;
    }

    private static Properties load(File file) throws IOException {
        Properties properties = new Properties();
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
        }
        return properties;
    }

    private static File[] list(File dir) {
        File[] files = dir.listFiles();
        if (files == null)
            return new File[0];
        Arrays.sort(files);
        return files;
    }

    private static String name(File channel) {
        return channel.getName().substring(channel.getName().indexOf(' ') + 1);
    }

    private static String url(String host, int port, String path, String query) {
        try {
            return new URI("http", null, host, port == 80 ? -1 : port, path, query, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String duration(int seconds) {
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static String escape(String text) {
        return text.trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }
}
