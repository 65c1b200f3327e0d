/*
 * Tests the application's DorvirenHandler and its PlaybackHandler against one MediaBox shared by
 * the whole class. The box runs on a temporary folder of USB media whose tags sit in .properties
 * files beside each file. Browsing goes through Loaded, a PlaylistListener that records what a
 * playlist reports, and open waits for its onLoadFinished; folk and disk locate the Folk server
 * and its disks to start from. Playback tests listen to the handler's controller and advance the
 * main looper's clock with idleFor, so the expected events follow simulated seconds. Because the
 * box is static, a test that stops it must start it again on the same folder and ports.
 */
package com.galrebex.mediaserver.dorviren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.dorviren.sdk.Dorviren;
import com.dorviren.sdk.DorvirenVideoParams;
import com.dorviren.sdk.IDorvirenPlaylist;
import com.galrebex.mediaserver.NibApplication;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mediabox.MediaBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The engine's jobs through DorvirenHandler and PlaybackHandler, against the media server box stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DorvirenHandlerTest {
    /**
     * Static, so the folder lives as long as the box started in startBox and is removed after the
     * class.
     */
    @ClassRule
    public static final TemporaryFolder content = new TemporaryFolder();
    /**
     * Kept to restart the box in the server test and to build track URLs by hand.
     */
    private static InetAddress boxAddress;
    private static MediaBox box;

    private final DorvirenHandler handler = ((NibApplication) RuntimeEnvironment.getApplication()).getDorvirenHandler();
    /**
     * Listeners made with this handler deliver on the main looper, which await and idleFor drive.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    @BeforeClass
    public static void startBox() throws Exception {
        // duration is given in seconds; duration=3 is expected back as 3000 ms.
        file("usb/usb1/Nora/Tides/01 Morning.mp3", "title=Morning\nartist=Nora\nalbum=Tides\ngenre=Folk\nduration=3");
        file("usb/usb1/Nora/Tides/02 Salt.mp3", "title=Salt\nartist=Nora\nalbum=Tides\ngenre=Folk\nduration=2");
        file("usb/usb1/Videos/Trip.mp4", "title=Trip\nduration=60");
        // A null tags argument writes no properties file, so this episode has no tags.
        file("usb/usb2/Podcast/Episode.mp3", null);
        boxAddress = InetAddress.getByName("127.0.0.2");
        box = MediaBox.start(content.getRoot(), boxAddress, 8080, 6070);
    }

    @AfterClass
    public static void stopBox() {
        box.stop();
    }

    /**
     * Writes 16 zero bytes as the media content. When tags is non-null, it also writes them in
     * UTF-8 to the same path with ".properties" appended.
     */
    private static void file(String path, String tags) throws Exception {
        File file = new File(content.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[16]);
        if (tags != null)
            Files.write(new File(file.getPath() + ".properties").toPath(), tags.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Calls the condition every 20 ms for up to 20 s, running due main-looper work between calls,
     * and fails with "timed out" once the deadline passes.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Advances the main looper's clock by the given seconds and runs everything due by then. With
     * 0 it only runs work already due.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static List<String> names(List<? extends DorvirenItem> items) {
        List<String> names = new ArrayList<>();
        for (DorvirenItem item : items)
            names.add(item.getName());
        return names;
    }

    /**
     * Scans an array snapshot of the current servers, skipping null entries, until one named Folk
     * turns up. It returns the first match.
     */
    private DorvirenItem.ServerItem folk() throws Exception {
        final List<DorvirenItem.ServerItem> found = new ArrayList<>();
        await(() -> {
            for (DorvirenItem.ServerItem server : handler.getServers().toArray(new DorvirenItem.ServerItem[0]))
                if (server != null && server.getName().equals("Folk"))
                    found.add(server);
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** What a playlist reports to its listener. */
    private class Loaded extends DorvirenHandler.PlaylistListener {
        final List<DorvirenItem> items = new ArrayList<>();
        boolean opened, finished;
        IDorvirenPlaylist playlist;

        /**
         * Callbacks are posted through the test's main-looper handler, so they only run when the
         * looper is idled.
         */
        Loaded() {
            super(main);
        }

        @Override
        public void onPlaylistOpened() {
            opened = true;
        }

        @Override
        public void onPlaylistChanged() {
        }

        @Override
        public void onItemLoaded(long trackId, DorvirenItem item) {
            items.add(item);
        }

        @Override
        public void onLoadFinished() {
            finished = true;
        }
    }

    /**
     * With no view, opens the item's own playlist. Otherwise it opens the one-element view path
     * below it, such as "song". Either way it waits for onLoadFinished, so empty results still
     * return.
     */
    private Loaded open(DorvirenItem.Browsable item, String view) throws Exception {
        final Loaded loaded = new Loaded();
        loaded.playlist = view == null ? handler.openItemPlaylist(item, loaded)
                : handler.openItemPlaylistAt(item, new String[] {view}, loaded);
        await(() -> loaded.finished);
        return loaded;
    }

    /**
     * Opens Folk's root and returns the folder whose UPnP id matches. The disks' ids equal their
     * names, usb1 and usb2.
     */
    private DorvirenItem.FolderItem disk(String id) throws Exception {
        for (DorvirenItem item : open(folk(), null).items)
            if (((DorvirenItem.FolderItem) item).getIdUpnp().equals(id))
                return (DorvirenItem.FolderItem) item;
        throw new AssertionError("no disk " + id);
    }

    @Test
    public void reportsTheBoxServersAsTheyComeAndGo() throws Exception {
        final List<List<String>> reports = new ArrayList<>();
        final List<List<DorvirenItem.ServerItem>> lists = new ArrayList<>();
        handler.setServerListener(new DorvirenHandler.ServerListener(main) {
            @Override
            public void onServersCleared() {
                reports.add(new ArrayList<String>());
                lists.add(new ArrayList<DorvirenItem.ServerItem>());
            }

            @Override
            public void onServersChanged(List<DorvirenItem.ServerItem> items) {
                // Sorts a copy of the names, leaving the list the listener received untouched for
                // the later comparison.
                List<String> names = names(items);
                names.sort(null);
                reports.add(names);
                lists.add(items);
            }
        });
        box.stop();
        // After the box stops, the last report must be empty.
        await(() -> !reports.isEmpty() && reports.get(reports.size() - 1).isEmpty());
        box = MediaBox.start(content.getRoot(), boxAddress, 8080, 6070);
        // After the restart, the last report must name exactly Folk, RTV and Valse.
        await(() -> reports.get(reports.size() - 1).equals(List.of("Folk", "RTV", "Valse")));
        // A list handed to the listener keeps what it held then, whatever later rounds find.
        for (int i = 0; i < reports.size(); i++) {
            List<String> names = names(lists.get(i));
            names.sort(null);
            assertEquals(reports.get(i), names);
        }
    }

    @Test
    public void browsesTheUsbDisksAndTheirViews() throws Exception {
        List<DorvirenItem> disks = open(folk(), null).items;
        // Folk's root lists one folder per disk, and a disk's parent id is "0".
        assertEquals(List.of("usb1", "usb2"), names(disks));
        DorvirenItem.FolderItem usb1 = (DorvirenItem.FolderItem) disks.get(0);
        assertEquals("0", usb1.getIdParentUpnp());

        List<DorvirenItem> songs = open(usb1, "song").items;
        assertEquals(List.of("Morning", "Salt"), names(songs));
        DorvirenItem.PlayableItem morning = (DorvirenItem.PlayableItem) songs.get(0);
        assertEquals(DorvirenItem.PlayableItem.ContentType.AUDIO, morning.getContentType());
        assertEquals("Nora", morning.getArtist());
        assertEquals(3000, morning.getDuration());
        // The path is a URL, so the space in 01 Morning.mp3 appears as %20.
        assertTrue(morning.getPath().endsWith("/usb/usb1/Nora/Tides/01%20Morning.mp3"));

        // The album view lists Tides with a parent id ending in album, and opening that album
        // lists its two songs.
        DorvirenItem.FolderItem album = (DorvirenItem.FolderItem) open(usb1, "album").items.get(0);
        assertEquals("Tides", album.getName());
        assertTrue(album.getIdParentUpnp().endsWith("album"));
        assertEquals(List.of("Morning", "Salt"), names(open(album, null).items));

        DorvirenItem.PlayableItem trip = (DorvirenItem.PlayableItem) open(usb1, "video").items.get(0);
        assertEquals(DorvirenItem.PlayableItem.ContentType.VIDEO, trip.getContentType());
        // duration=60 becomes 60000 ms.
        assertEquals(60000, trip.getDuration());
    }

    @Test
    public void reportsAnEmptyViewAsOpenedAndLoaded() throws Exception {
        // usb2 holds no images, yet the view must still report opened and finish with no items.
        Loaded images = open(disk("usb2"), "image");
        assertTrue(images.opened);
        assertTrue(images.items.isEmpty());
    }

    /**
     * Records each playback callback as a string: "opened id", the state name, "track id", the
     * title, "position/duration" or "finished".
     */
    private List<String> listen(PlaybackHandler player) {
        final List<String> events = new ArrayList<>();
        player.addListener(new PlaybackHandler.PlaybackListenerAdapter() {
            @Override
            public void onOpened(IDorvirenPlaylist playlist, long trackId) {
                events.add("opened " + trackId);
            }

            @Override
            public void onStateChanged(PlaybackHandler.PlaybackState state) {
                events.add(state.name());
            }

            @Override
            public void onTrackChanged(long trackId) {
                events.add("track " + trackId);
            }

            @Override
            public void onMetadataChanged(DorvirenItem.PlayableItem item) {
                events.add(item.getTitle());
            }

            @Override
            public void onTimeUpdate(int duration, int position, int videoSync, int audioSync, int written) {
                events.add(position + "/" + duration);
            }

            @Override
            public void onFinished() {
                events.add("finished");
            }
        });
        return events;
    }

    @Test
    public void playsATrackOfABrowsedPlaylist() throws Exception {
        IDorvirenPlaylist songs = open(disk("usb1"), "song").playlist;
        PlaybackHandler player = handler.getController();
        List<String> events = listen(player);

        // Stopped first, so the events start from a known state.
        player.stop();
        player.playFromPlaylist(songs, 1);
        idleFor(1);
        // One simulated second after playing track 1 gives one time update, 1000 of 3000 ms.
        assertEquals(List.of("opened 1", "track 1", "PLAYING", "Morning", "1000/3000"), events);

        events.clear();
        player.togglePause();
        // While paused for 3 s no time update is recorded; after resuming, the seek to 2000 gives
        // "2000/3000".
        idleFor(3);
        player.togglePause();
        player.seek(2000);
        idleFor(0);
        assertEquals(List.of("PAUSED", "PLAYING", "2000/3000"), events);

        events.clear();
        player.nextTrack();
        idleFor(2);
        // Salt is 2 s long: two ticks, 1000/2000 and 2000/2000, then "finished".
        assertEquals(List.of("track 2", "Salt", "1000/2000", "2000/2000", "finished"), events);
    }

    @Test
    public void showsAVideoOnSurfacesMadeBeforeItStarts() throws Exception {
        IDorvirenPlaylist videos = open(disk("usb1"), "video").playlist;
        PlaybackHandler player = handler.getController();
        SurfaceView overlay = new SurfaceView(RuntimeEnvironment.getApplication());
        SurfaceView video = new SurfaceView(RuntimeEnvironment.getApplication());
        // Both surfaces exist and are reported created before playback starts.
        player.setSurfaces(overlay, video);
        player.surfaceCreated(overlay.getHolder());
        player.surfaceCreated(video.getHolder());

        player.playFromPlaylist(videos, 1);
        // Read by reflection from the player's private videoParams field; 0 is expected once the
        // video starts.
        assertEquals(0, ((DorvirenVideoParams) ReflectionHelpers.getField(player, "videoParams")).getDisabled());
    }

    @Test
    public void playsATrackWhoseTypeIsUnknown() throws Exception {
        // Built by hand with one track at a .txt path that file() never wrote, so the track has no
        // tags or known media type.
        IDorvirenPlaylist notes = new IDorvirenPlaylist();
        Dorviren.CreatePlaylist(notes);
        notes.AppendTrack("http://" + boxAddress.getHostAddress() + ":8080/usb/usb1/Nora/Tides/notes.txt");
        PlaybackHandler player = handler.getController();
        List<String> events = listen(player);

        player.playFromPlaylist(notes, 1);
        idleFor(0);
        // Playback still opens and reaches PLAYING, with no title or time events before any clock
        // advance.
        assertEquals(List.of("opened 1", "track 1", "PLAYING"), events);
    }

    @Test
    public void findsASharedSession() throws Exception {
        final List<DorvirenItem.PlayableItem> sessions = new ArrayList<>();
        final List<List<DorvirenItem.PlayableItem>> lists = new ArrayList<>();
        handler.setSharedListener(new DorvirenHandler.SharedSessionListener(main) {
            @Override
            public void onSessionsCleared() {
                sessions.clear();
            }

            @Override
            public void onSessionsChanged(List<DorvirenItem.PlayableItem> items) {
                sessions.clear();
                sessions.addAll(items);
                lists.add(items);
            }
        });
        File shared = new File(content.getRoot(), "shared");
        // A tagged file under shared/<session name>/ appears as a shared session after the
        // refresh. The folder name is the session's server name.
        file("shared/Anna's phone/Holiday.mp4", "title=Holiday");
        box.refresh();
        await(() -> !sessions.isEmpty());
        assertEquals("Anna's phone", sessions.get(0).getServerName());
        assertEquals("Holiday", sessions.get(0).getName());
        assertEquals(DorvirenItem.PlayableItem.ContentType.VIDEO, sessions.get(0).getContentType());

        // The session ends; the list handed when it was found still holds it.
        List<DorvirenItem.PlayableItem> found = lists.get(lists.size() - 1);
        // Empties the session folder before deleting it, because File.delete removes only empty
        // directories.
        for (File file : new File(shared, "Anna's phone").listFiles())
            file.delete();
        new File(shared, "Anna's phone").delete();
        box.refresh();
        await(() -> sessions.isEmpty());
        // The list handed over when the session appeared still names Holiday after the session is
        // gone.
        assertEquals(List.of("Holiday"), names(found));
    }
}
