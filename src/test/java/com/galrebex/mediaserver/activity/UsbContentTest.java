/*
 * Drives the home screen and the USB browsing screen, both built with Robolectric, against a
 * MediaBox that serves a temporary folder. Before each test, a fixture method fills usb/usb1 with
 * media files and their .properties tag sidecars. Each test starts the box through tapMyContent or
 * openDisk, then moves through the screens by clicking views, picking menu items and list rows,
 * and reads back list names, labels, icons and the playback engine's state. Background work is
 * waited for with Host.idleUntil, or run one task at a time with stepUntil. The box is stopped
 * after each test.
 */
package com.galrebex.mediaserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrebex.mediaserver.Host;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.cling.PulsarIndexingMonitor;
import com.galrebex.mediaserver.dorviren.DorvirenItem;
import com.galrebex.mediaserver.dorviren.PlaybackHandler;
import com.galrebex.mediaserver.fragment.FragPlayerAudio;
import com.galrebex.mediaserver.fragment.PlayerImageFragment;
import com.galrebex.mediaserver.fragment.PlayerNullFragment;
import com.galrebex.mediaserver.fragment.PlayerVideoFragment;
import com.galrebex.mediaserver.fragment.PlayerInlineVideoFragment;
import com.galrebex.mediaserver.fragment.PlaylistAudioFragment;
import com.galrebex.mediaserver.fragment.PlaylistImageFragment;
import com.galrebex.mediaserver.fragment.PlaylistVideoFragment;
import com.galrebex.mediaserver.widget.ErrorDialogFragment;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import mediabox.MediaBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Browsing and playing a USB disk of the box, from the home tile. */
@RunWith(RobolectricTestRunner.class)
public class UsbContentTest {
    /**
     * Each test gets a fresh root, and the box serves only this root, so files a test adds (the
     * second disk, say) exist for that test alone.
     */
    @Rule
    public final TemporaryFolder content = new TemporaryFolder();
    /**
     * Stays null until tapMyContent starts the box, which is why stopBox checks it.
     */
    private MediaBox box;
    private Host host;
    private MainActivity home;

    /** A disk with three songs in two albums and two genres, two videos and two images. */
    @Before
    public void disk() throws Exception {
        // The duration tag is what the player's total shows: 3 here becomes "00:03" in the song
        // test.
        file("usb/usb1/Nora/Tides/01 Morning.mp3", "title=Morning\nartist=Nora\nalbum=Tides\ngenre=Folk\nduration=3");
        file("usb/usb1/Nora/Tides/02 Salt.mp3", "title=Salt\nartist=Nora\nalbum=Tides\ngenre=Folk\nduration=4");
        file("usb/usb1/Kai/Static/Wire.mp3", "title=Wire\nartist=Kai\nalbum=Static\ngenre=Rock\nduration=5");
        // The files are named 1 and 2 but titled Trip and Beach, and the list expects Beach first,
        // so the order comes from the title, not the file name.
        file("usb/usb1/Videos/1.mp4", "title=Trip\nduration=60");
        file("usb/usb1/Videos/2.mp4", "title=Beach\nduration=30");
        // No tag sidecar: the image lists expect "Dune" and "Pier", the file names without their
        // extension.
        file("usb/usb1/Photos/Dune.jpg", null);
        file("usb/usb1/Photos/Pier.jpg", null);
    }

    @After
    public void stopBox() {
        // A test that fails before tapMyContent leaves box null.
        if (box != null)
            box.stop();
    }

    /**
     * Writes 16 zero bytes as the media body. When tags is non-null, it also writes a sidecar
     * named after the file plus ".properties", holding newline-separated key=value tags in UTF-8.
     */
    private void file(String path, String tags) throws Exception {
        File file = new File(content.getRoot(), path);
        // The result of mkdirs is ignored because it returns false when the folders already exist,
        // which happens for every file after the first in a folder.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[16]);
        if (tags != null)
            Files.write(new File(file.getPath() + ".properties").toPath(), tags.getBytes(StandardCharsets.UTF_8));
    }

    /** The box, home with its UPnP service bound, and a tap on the "My content" tile once it is enabled. */
    private void tapMyContent() throws Exception {
        box = MediaBox.start(content.getRoot(), InetAddress.getByName("127.0.0.2"), 8080, 6070);
        host = new Host("127.0.0.2");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pops whatever activity home started during setup, so the next getNextStartedActivity
        // after the tap returns the one the tap starts.
        shadowOf(home).getNextStartedActivity();
        // The tile is tapped only once it is enabled; if that doesn't happen within the bound, the
        // assertion fails the test.
        assertTrue(Host.idleUntil(30000, () -> home.findViewById(R.id.layoutMyContent).isEnabled()));
        home.findViewById(R.id.layoutMyContent).performClick();
    }

    /** The disk's screen, opened from the tile with the one disk there is. */
    private ActivityController<UsbContent> openDisk() throws Exception {
        // Relies on usb1 being the only disk, so the tap starts UsbContent directly. With two
        // disks the tap shows a chooser instead, as in the first test.
        tapMyContent();
        return Robolectric.buildActivity(UsbContent.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** The screen the app started from this one, once it has. */
    private static Intent started(FragmentActivity activity) throws Exception {
        // A one-element array lets the lambda keep the intent it pops, since a lambda can only
        // capture effectively final locals.
        Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the condition stores it rather
        // than peeking and popping again.
        assertTrue(Host.idleUntil(20000, () -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null));
        return intent[0];
    }

    private static void idleFor(int millis) {
        // Moves the paused main looper's clock forward and runs every task due in that window;
        // this is how playback time advances in the tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper one task at a time until the condition holds, so the test can act between two posted tasks. */
    private static void stepUntil(BooleanSupplier condition) throws Exception {
        // The deadline uses wall-clock time, not looper time, because the loop sleeps while other
        // threads post work.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            // With nothing queued, it sleeps briefly so background threads can post. Otherwise it
            // runs exactly one task and checks again, so the test gets control right after the
            // task that made the condition true.
            if (shadowOf(Looper.getMainLooper()).isIdle())
                Thread.sleep(5);
            else
                shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        Host.idle();
    }

    private static int icon(Fragment fragment, int id) {
        // getCreatedFromResId gives the resource id the drawable came from, so icons can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) fragment.getView().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static AdapterView<?> list(Fragment fragment) {
        return fragment.getView().findViewById(android.R.id.list);
    }

    private static Fragment player(FragmentActivity activity) {
        // PlayerFullscreen keeps its player under this tag; the tests read it to tell a video
        // player from an image player.
        return activity.getSupportFragmentManager().findFragmentByTag("player_frag");
    }

    /**
     * Searches only the activity's top-level fragments and returns the first of the type, or null.
     * Nested fragments need their parent's child manager, as audioList does.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return type.cast(fragment);
        return null;
    }

    /** The names a list shows once it holds count rows. */
    private static List<String> names(Fragment fragment, int count) throws Exception {
        AdapterView<?> list = list(fragment);
        // Waits for the adapter count to equal count exactly; a list that never reaches that count
        // fails the assertion.
        assertTrue(Host.idleUntil(20000, () -> list.getAdapter().getCount() == count));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++)
            names.add(((DorvirenItem) list.getAdapter().getItem(i)).getName());
        return names;
    }

    /** The list the audio tab shows, after picking it from the options menu on a phone. */
    private static Fragment audioList(UsbContent usb, String title) {
        // Item 0 of the options menu holds a submenu of audio views. The last submenu entry whose
        // title equals title is picked; if none matches, choice stays null.
        Menu menu = shadowOf(usb).getOptionsMenu();
        MenuItem choice = null;
        for (int i = 0; i < menu.getItem(0).getSubMenu().size(); i++)
            if (menu.getItem(0).getSubMenu().getItem(i).getTitle().toString().equals(title))
                choice = menu.getItem(0).getSubMenu().getItem(i);
        // Hands the choice to the activity as the framework does for an options-panel selection.
        usb.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, choice);
        Host.idle();
        // The audio tab keeps its lists as child fragments, and the visible one is the list just
        // picked. Returns null if none is visible.
        for (Fragment list : fragment(usb, PlaylistAudioFragment.class).getChildFragmentManager().getFragments())
            if (list.isVisible())
                return list;
        return null;
    }

    @Test
    public void opensTheDiskFromTheChooserAndListsWhatEachTabHolds() throws Exception {
        // A second disk, so the tap shows a chooser. Its .indexing file is meant to make the app
        // report usb2 as still indexing.
        file("usb/usb2/Podcast/Episode.mp3", null);
        file("usb/usb2/.indexing", null);
        tapMyContent();
        // Two disks: the chooser; the one still indexed is refused with the dialog.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        Host.idle();
        // Row 1 of the chooser is usb2, and row 0, clicked below, is usb1.
        assertEquals("usb2", ((TextView) chooser.getListView().getAdapter().getView(1, null, chooser.getListView())).getText().toString());
        // Waits until the app's model holds usb2 as Indexing, so the click below takes the refusal
        // path instead of racing the state.
        assertTrue(Host.idleUntil(20000, () -> host.binder.getFolkModel().getUsbState("usb2") == PulsarIndexingMonitor.IndexingStatus.Indexing));
        shadowOf(chooser.getListView()).performItemClick(1);
        Host.idle();
        ErrorDialogFragment refused = fragment(home, ErrorDialogFragment.class);
        assertEquals(home.getString(R.string.usb_indexing_title), refused.getArguments().getString(ErrorDialogFragment.TITLE_KEY));
        // A refused disk starts no screen.
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.layoutMyContent).performClick();
        chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        Host.idle();
        shadowOf(chooser.getListView()).performItemClick(0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(UsbContent.class.getName(), intent.getComponent().getClassName());
        UsbContent usb = Robolectric.buildActivity(UsbContent.class, intent).setup().get();
        assertEquals("usb1", usb.getTitle().toString());

        // Videos first, by title; then the songs, by album and by genre; then the images.
        assertEquals(List.of("Beach", "Trip"), names(fragment(usb, PlaylistVideoFragment.class), 2));
        // button1 switches to the audio tab; button2, further down, switches to images.
        usb.findViewById(android.R.id.button1).performClick();
        Host.idle();
        // Wire comes before Morning and Salt, so this list isn't sorted by title.
        assertEquals(List.of("Wire", "Morning", "Salt"), names(audioList(usb, "All songs"), 3));
        Fragment albums = audioList(usb, "Albums");
        assertEquals(List.of("Static", "Tides"), names(albums, 2));
        // Back from an album whose second song is still to come, and into the other album: that song stays out of it.
        shadowOf(list(albums)).performItemClick(1);
        stepUntil(() -> list(albums).getAdapter().getCount() == 2);
        shadowOf(list(albums)).performItemClick(0);
        shadowOf(list(albums)).performItemClick(0);
        assertEquals(List.of("Albums", "Wire"), names(albums, 2));
        // Back again and into Tides: this time both songs appear under the "Albums" back row.
        shadowOf(list(albums)).performItemClick(0);
        shadowOf(list(albums)).performItemClick(1);
        assertEquals(List.of("Albums", "Morning", "Salt"), names(albums, 3));
        assertEquals(List.of("Folk", "Rock"), names(audioList(usb, "Genres"), 2));
        usb.findViewById(android.R.id.button2).performClick();
        Host.idle();
        assertEquals(List.of("Dune", "Pier"), names(fragment(usb, PlaylistImageFragment.class), 2));
    }

    /*
     * The players are tried in landscape, beside the list: portrait's mini player scrolls its title without end, and
     * under Robolectric each frame of that moves the clock on, so the test could not drive time.
     */

    @Test
    @Config(qualifiers = "land")
    public void playsASongWithItsTitleArtistAndRunningTimeAndItsControlsDriveTheEngine() throws Exception {
        // The test runs in landscape, as the block comment explains.
        ActivityController<UsbContent> screen = openDisk();
        UsbContent usb = screen.get();
        usb.findViewById(android.R.id.button1).performClick();
        Host.idle();
        Fragment songs = audioList(usb, "All songs");
        names(songs, 3);
        // Row 1 of All songs is Morning.
        shadowOf(list(songs)).performItemClick(1);
        Host.idle();
        Fragment audio = fragment(usb, FragPlayerAudio.class);
        assertEquals("Morning", text(audio, R.id.lblTitle));
        assertEquals("Nora", text(audio, R.id.lblArtist));
        // One second of looper time moves the progress label from 00:00 to 00:01. The total,
        // 00:03, comes from the tag file's duration=3.
        idleFor(1000);
        assertEquals("00:01", text(audio, R.id.lblSeekProgress));
        assertEquals("00:03", text(audio, R.id.lblSeekTotal));

        // The same engine instance the screen drives, reached through the application, so its
        // state can be checked directly.
        PlaybackHandler player = usb.getNibApplication().getDorvirenHandler().getController();
        click(audio, R.id.btnPlayPause);
        // After the pause, two more seconds pass but the progress stays at 00:01, which shows that
        // playback time stopped; the button then shows the play icon.
        idleFor(2000);
        assertEquals(PlaybackHandler.PlaybackState.PAUSED, player.getState());
        assertEquals("00:01", text(audio, R.id.lblSeekProgress));
        assertEquals(R.drawable.ic_action_play_media, icon(audio, R.id.btnPlayPause));

        SeekBar seekBar = audio.getView().findViewById(R.id.seekbar);
        // The seekbar works in milliseconds here: progress 2000 is asserted below as position 2000
        // and label 00:02.
        seekBar.setProgress(2000);
        // Setting the progress alone doesn't seek. The reflective call ends a drag, which is when
        // the fragment acts on the new progress.
        ReflectionHelpers.callInstanceMethod(seekBar, "onStopTrackingTouch");
        Host.idle();
        assertEquals(2000, player.getPosition());
        assertEquals("00:02", text(audio, R.id.lblSeekProgress));

        // Next follows list order, from Morning to Salt. The player fragment is looked up again
        // before each check.
        click(audio, R.id.btnNext);
        assertEquals("Salt", text(fragment(usb, FragPlayerAudio.class), R.id.lblTitle));

        // Shuffle is still shown on when the screen comes back to the front.
        click(fragment(usb, FragPlayerAudio.class), R.id.btnShuffle);
        // A pause and resume makes the screen redraw from the engine, which must still report
        // SHUFFLE and show the shuffle-on icon.
        screen.pause().resume();
        Host.idle();
        assertEquals(PlaybackHandler.PlayOrder.SHUFFLE, player.getPlayOrder());
        assertEquals(R.drawable.ic_action_toolbar_shuffle1, icon(fragment(usb, FragPlayerAudio.class), R.id.btnShuffle));

        // Turned to portrait, the list draws on the theme's background, not on the cover the player leaves on the window.
        UsbContent turned = Host.turn(screen, "port");
        TypedValue background = new TypedValue();
        turned.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        assertEquals(background.data, ((ColorDrawable) turned.findViewById(R.id.framePlaylist).getBackground()).getColor());
    }

    @Test
    @Config(qualifiers = "land")
    public void playsAVideoAndAnImageFullScreenAndMovesThroughTheList() throws Exception {
        ActivityController<UsbContent> screen = openDisk();
        UsbContent usb = screen.get();
        // Title order puts Trip at row 1.
        Fragment videos = fragment(usb, PlaylistVideoFragment.class);
        assertEquals(List.of("Beach", "Trip"), names(videos, 2));
        shadowOf(list(videos)).performItemClick(1);
        Host.idle();
        // A tap on the video beside the list opens it full screen.
        click(fragment(usb, PlayerInlineVideoFragment.class), R.id.surfaceVideo);
        // started waits for the full-screen intent that the tap on the inline video posts.
        Intent intent = started(usb);
        // The list screen is paused as it would be under the full-screen activity, and resumed
        // only after that activity is destroyed.
        screen.pause();
        ActivityController<PlayerFullscreen> full = Robolectric.buildActivity(PlayerFullscreen.class, intent).setup();
        assertTrue(player(full.get()) instanceof PlayerVideoFragment);
        assertEquals("Trip", full.get().getTitle().toString());
        // Trip is the last row, so Next wraps around to Beach, and Previous comes back to Trip.
        click(player(full.get()), R.id.btnNext);
        assertEquals("Beach", full.get().getTitle().toString());
        click(player(full.get()), R.id.btnPrevious);
        assertEquals("Trip", full.get().getTitle().toString());
        full.pause().stop().destroy();

        screen.resume();
        usb.findViewById(android.R.id.button2).performClick();
        Host.idle();
        Fragment images = fragment(usb, PlaylistImageFragment.class);
        names(images, 2);
        // An image row opens full screen straight away, with no inline player first.
        shadowOf(list(images)).performItemClick(0);
        intent = started(usb);
        screen.pause();
        full = Robolectric.buildActivity(PlayerFullscreen.class, intent).setup();
        assertTrue(player(full.get()) instanceof PlayerImageFragment);
        assertEquals("Dune", full.get().getTitle().toString());
        click(player(full.get()), R.id.btnNext);
        assertEquals("Pier", full.get().getTitle().toString());
        click(player(full.get()), R.id.btnPrevious);
        assertEquals("Dune", full.get().getTitle().toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void anUnpluggedDiskClosesTheScreenWithTheDialog() throws Exception {
        UsbContent usb = openDisk().get();
        usb.findViewById(android.R.id.button1).performClick();
        Host.idle();
        names(audioList(usb, "All songs"), 3);
        // Beside the list, the null player's button plays the songs shuffled.
        Fragment none = fragment(usb, PlayerNullFragment.class);
        // Before anything plays, the null player sits beside the list, and its button is labelled
        // shuffle_all.
        assertEquals(usb.getString(R.string.shuffle_all), text(none, android.R.id.button1));
        click(none, android.R.id.button1);
        // The tap replaces the null player with the audio player, and the engine's order becomes
        // SHUFFLE.
        assertTrue(Host.idleUntil(20000, () -> fragment(usb, FragPlayerAudio.class) != null));
        assertEquals(PlaybackHandler.PlayOrder.SHUFFLE, usb.getNibApplication().getDorvirenHandler().getController().getPlayOrder());

        // Reverse order deletes the deepest paths first, so each folder is already empty when its
        // turn comes; File.delete does nothing on a non-empty folder.
        for (File file : Files.walk(new File(content.getRoot(), "usb/usb1").toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).toList())
            file.delete();
        // Once the box is refreshed after the files are gone, the app shows the unplugged dialog
        // on this screen.
        box.refresh();
        assertTrue(Host.idleUntil(20000, () -> fragment(usb, ErrorDialogFragment.class) != null));
        ErrorDialogFragment dialog = fragment(usb, ErrorDialogFragment.class);
        assertEquals(usb.getString(R.string.unplugged), dialog.getArguments().getString(ErrorDialogFragment.TITLE_KEY));
        // The dialog's positive button finishes the disk screen.
        dialog.getDialog().findViewById(android.R.id.button1).performClick();
        Host.idle();
        assertTrue(usb.isFinishing());
    }
}
