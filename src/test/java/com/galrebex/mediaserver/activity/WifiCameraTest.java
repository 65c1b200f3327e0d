/*
 * Drives the Wi-Fi camera screen end to end under Robolectric. Each test starts a MediaBox serving
 * a temporary folder laid out as a camera, builds the home activity, waits for its camera tile to
 * enable, clicks it, and builds WifiCamera from the intent the home screen started. Tests then
 * press the screen's tabs, buttons and lists, or rewrite the folder and call box.refresh() to make
 * the camera change, and poll with Host.idleUntil until the UI shows the result. Teardown stops
 * both activities before the host and the box and clears sticky EventBus events, so nothing
 * carries into the next test.
 */
package com.galrebex.mediaserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrebex.mediaserver.Host;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.dorviren.DorvirenItem;
import com.galrebex.mediaserver.dorviren.PlaybackHandler;
import com.galrebex.mediaserver.fragment.LivestreamFragment;
import com.galrebex.mediaserver.fragment.PlayerNullFragment;
import com.galrebex.mediaserver.fragment.PlayerInlineVideoFragment;
import com.galrebex.mediaserver.widget.ErrorDialogFragment;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import mediabox.MediaBox;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.jupnp.support.model.item.Item;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The Wi-Fi camera screen opened from the home tile, with the box stand-in serving a camera folder. */
@RunWith(RobolectricTestRunner.class)
public class WifiCameraTest {
    /**
     * Base URL the tests expect for camera files: the camera directory at the box address and the
     * first port given to MediaBox.start. For example, camera/Videos/Drive.mp4 is expected as
     * FILES + "Videos/Drive.mp4".
     */
    private static final String FILES = "http://127.0.0.2:8080/camera/";

    /**
     * A fresh folder for each test. Its root is handed to MediaBox.start, so files written under
     * camera/ become the camera's content.
     */
    @Rule
    public final TemporaryFolder content = new TemporaryFolder();
    /**
     * Started in openTheCamera and refreshed by tests after they change files. It is stopped last
     * in close.
     */
    private MediaBox box;
    private Host host;
    /**
     * Controllers are kept so close can pause, stop and destroy the activities. They stay null if
     * setup failed before building them.
     */
    private ActivityController<MainActivity> home;
    private ActivityController<WifiCamera> screen;
    private WifiCamera camera;

    /**
     * Writes text to a path under the temporary root, creating parent folders first. A later write
     * to the same path replaces the file, which is how tests change the camera's properties.
     */
    private void file(String path, String text) throws Exception {
        File file = new File(content.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    /**
     * Fails the test unless Host.idleUntil reports the condition met within 30000 ms. The
     * condition is checked repeatedly, so it must be cheap and free of side effects.
     */
    private static void await(BooleanSupplier condition) throws Exception {
        assertTrue(Host.idleUntil(30000, condition));
    }

    /** The home screen finds the camera; its tile opens the camera screen. */
    @Before
    public void openTheCamera() throws Exception {
        // These are the values the live tab shows: battery=76 is expected as " 76 %" and
        // space=5400000 as " 5 GB".
        file("camera/camera.properties", "name=Dash\nbattery=76\nspace=5400000\n");
        file("camera/live.ts", "live");
        // Two videos give the video tab rows 0 (Clip) and 1 (Drive). The landscape test waits for
        // exactly this count of 2, and the listing test expects 3 once a third is added.
        file("camera/Videos/Clip.mp4", "video");
        file("camera/Videos/Drive.mp4", "video");
        file("camera/Photos/Shot.png", "image");
        // Committed synchronously, before the home activity is set up, so the value is already
        // stored when MainActivity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("first_time", false).commit();
        // The box is up first: the home screen's engine and UPnP service find it by their first search.
        box = MediaBox.start(content.getRoot(), InetAddress.getByName("127.0.0.2"), 8080, 6070);
        host = new Host("127.0.0.2");
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // The click only happens after the tile reports itself enabled, so the test waits on
        // isEnabled rather than on a fixed delay.
        final View tile = home.get().findViewById(R.id.layoutWifiCamera);
        await(tile::isEnabled);
        tile.performClick();
        // Robolectric records started activities instead of launching them. getNextStartedActivity
        // takes that intent, checks that it targets WifiCamera, and it is reused so the screen
        // gets the same extras.
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(WifiCamera.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume.
        screen = Robolectric.buildActivity(WifiCamera.class, intent).setup();
        camera = screen.get();
    }

    @After
    public void close() {
        // Torn down in reverse order of creation: screen, home, host, then box. The null checks
        // cover a setup that failed part way.
        if (screen != null)
            screen.pause().stop().destroy();
        if (home != null)
            home.pause().stop().destroy();
        if (host != null)
            host.stop();
        if (box != null)
            box.stop();
        // Sticky events stay in the default EventBus between tests, so they are cleared here.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Current text of a TextView in the camera screen. A wrong id gives a ClassCastException, or a
     * NullPointerException when the view is absent.
     */
    private String text(int id) {
        return ((TextView) camera.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the playlist slot holds a LivestreamFragment and the loading layout is GONE,
     * then returns that fragment. A fragment still loading doesn't count.
     */
    private LivestreamFragment awaitLive() throws Exception {
        await(() -> camera.getSupportFragmentManager().findFragmentByTag("tagFragPlaylist") instanceof LivestreamFragment
                && camera.findViewById(R.id.layoutLoading).getVisibility() == View.GONE);
        return (LivestreamFragment) camera.getSupportFragmentManager().findFragmentByTag("tagFragPlaylist");
    }

    /**
     * Clicks a tab and waits until the list has more than position rows; for example, position 1
     * needs at least 2. It then clicks that row and returns the PlayableItem passed to
     * PlayerFullscreen.
     */
    private DorvirenItem.PlayableItem awaitOpened(int tab, int position) throws Exception {
        camera.findViewById(tab).performClick();
        // The list may not exist yet right after the tab click, hence the null check before
        // reading the count.
        await(() -> camera.findViewById(android.R.id.list) != null
                && ((AdapterView<?>) camera.findViewById(android.R.id.list)).getCount() > position);
        AdapterView<?> list = camera.findViewById(android.R.id.list);
        // No row view is passed; the id is given as the position.
        list.performItemClick(null, position, position);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        await(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(PlayerFullscreen.class.getName(), intent.getComponent().getClassName());
        return intent.getParcelableExtra("prclPlayableItem_PlayerFullscreen");
    }

    @Test
    public void theLiveTabPlaysTheCameraStreamWithItsBatteryAndSpace() throws Exception {
        LivestreamFragment live = awaitLive();
        // The player is the application's shared PlaybackHandler, so its state is what the live
        // fragment started.
        PlaybackHandler player = camera.getNibApplication().getDorvirenHandler().getController();
        // The live stream is expected at the box address on the second port given to
        // MediaBox.start, not under FILES.
        assertEquals("http://127.0.0.2:6070/virb_stream_audio.ts", player.getCurrentItem().getPath());
        assertEquals(PlaybackHandler.PlaybackState.PLAYING, player.getState());
        // The stream starts muted, and one click on btnMute unmutes it.
        assertTrue(player.isMuted());
        live.getView().findViewById(R.id.btnMute).performClick();
        assertFalse(player.isMuted());
        assertEquals(" 76 %", text(R.id.batteryRemaining));
        assertEquals(" 5 GB", text(R.id.sdSpaceAvailable));

        // A low battery turns the bar red.
        file("camera/camera.properties", "name=Dash\nbattery=15\nspace=900000\n");
        // The screen only sees the rewritten properties after box.refresh(), and it updates
        // asynchronously, hence the wait below. battery=15 and space=900000 are expected as " 15
        // %" and " 900 MB".
        box.refresh();
        await(() -> text(R.id.batteryRemaining).equals(" 15 %") && text(R.id.sdSpaceAvailable).equals(" 900 MB"));
        // Runs pending work once more after the texts match, before reading the icon's background
        // colour.
        Host.idle();
        // The background must be a ColorDrawable, or the cast throws.
        assertEquals(Color.RED, ((ColorDrawable) camera.findViewById(R.id.iconBatteryPercentage).getBackground()).getColor());
    }

    @Test
    public void theVideoAndPhotoTabsListTheCameraFilesAndAPickOpensIt() throws Exception {
        awaitLive();
        // Position 1 of the video tab is Drive, so Clip is expected at position 0.
        assertEquals(FILES + "Videos/Drive.mp4", awaitOpened(android.R.id.button2, 1).getPath());
        // After awaitOpened the list on screen is still the video list. Its rows are jupnp Items.
        AdapterView<?> videos = camera.findViewById(android.R.id.list);
        assertEquals("Clip", ((Item) videos.getItemAtPosition(0)).getTitle());
        // A video the camera adds shows up in the list.
        file("camera/Videos/Exit.mp4", "video");
        box.refresh();
        // Clip, Drive and the new Exit make 3 rows.
        await(() -> videos.getCount() == 3);
        // The photo tab is button3, and its only row is Shot.png.
        assertEquals(FILES + "Photos/Shot.png", awaitOpened(android.R.id.button3, 0).getPath());
    }

    private Fragment player() {
        return camera.getSupportFragmentManager().findFragmentByTag("tagFragPlayer");
    }

    /**
     * Path of the item the inline video fragment was created with. It returns null while the
     * player slot holds anything else, such as the PlayerNullFragment.
     */
    private String inlineVideo() {
        return player() instanceof PlayerInlineVideoFragment
                ? ((DorvirenItem.PlayableItem) player().getArguments().getParcelable("prclPlayableItem_Video")).getPath() : null;
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeVideosPlayBesideTheListAndTheEmptyPlayerPlaysTheFirst() throws Exception {
        awaitLive();
        camera.findViewById(android.R.id.button2).performClick();
        // Before any pick, the landscape layout's player slot holds a PlayerNullFragment beside a
        // list of both videos.
        await(() -> player() instanceof PlayerNullFragment && camera.findViewById(android.R.id.list) != null
                && ((AdapterView<?>) camera.findViewById(android.R.id.list)).getCount() == 2);
        // button1 on the empty player is expected to play the first video, Clip.
        player().getView().findViewById(android.R.id.button1).performClick();
        await(() -> (FILES + "Videos/Clip.mp4").equals(inlineVideo()));
        ListView videos = camera.findViewById(android.R.id.list);
        videos.performItemClick(null, 1, 1);
        // Picking row 1 must both swap the inline video to Drive and mark row 1 as checked in the
        // ListView.
        await(() -> (FILES + "Videos/Drive.mp4").equals(inlineVideo()) && videos.getCheckedItemPosition() == 1);
    }

    /**
     * Reads Valse's RecordingState from the box. Checked exceptions become an AssertionError so
     * the call can sit inside a BooleanSupplier, which cannot throw.
     */
    private String recordingState() {
        try {
            return box.state("Valse", "RecordingState");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Resource id the drawable was created from, read through Robolectric's shadow, so icons are
     * compared by resource.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theRecordButtonStartsAndStopsRecording() throws Exception {
        ImageView record = awaitLive().getView().findViewById(R.id.btnRecording);
        // wifi_record0 is the idle icon and wifi_record1 the recording icon. Each wait below needs
        // both the box state and the icon to match.
        assertEquals(R.drawable.wifi_record0, icon(record));
        record.performClick();
        await(() -> recordingState().equals("recording") && icon(record) == R.drawable.wifi_record1);
        record.performClick();
        await(() -> recordingState().equals("idle") && icon(record) == R.drawable.wifi_record0);
        // The toast is expected only after recording stops.
        assertEquals(camera.getString(R.string.saved_to_camera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCameraContentGoingAwayShowsTheErrorAndGoesHome() throws Exception {
        awaitLive();
        // Moving the camera directory away makes the box lose the camera content. renameTo returns
        // false on failure, so the assert keeps the test from passing without that change.
        assertTrue(new File(content.getRoot(), "camera").renameTo(new File(content.getRoot(), "gone")));
        box.refresh();
        await(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, not merely include it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
        // The error is shown in the camera screen's own fragment manager under the errorDialog
        // tag.
        Fragment dialog = camera.getSupportFragmentManager().findFragmentByTag("errorDialog");
        assertTrue(dialog instanceof ErrorDialogFragment);
        assertEquals(camera.getString(R.string.connection_lost_wifi), dialog.getArguments().getString(ErrorDialogFragment.TITLE_KEY));
    }

    @Test
    public void aFailedLiveStreamBrowseShowsTheError() throws Exception {
        awaitLive();
        // Leaves the live tab for the video tab and arms one failing browse on Valse. It then goes
        // back through button1, so the failure hits the live stream's browse.
        camera.findViewById(android.R.id.button2).performClick();
        box.failNextBrowse("Valse");
        camera.findViewById(android.R.id.button1).performClick();
        // This failure uses the errorDialogFinish tag, distinct from the errorDialog tag used when
        // the content goes away.
        await(() -> camera.getSupportFragmentManager().findFragmentByTag("errorDialogFinish") instanceof ErrorDialogFragment);
        assertEquals(camera.getString(R.string.connection_lost_wifi),
                camera.getSupportFragmentManager().findFragmentByTag("errorDialogFinish").getArguments().getString(ErrorDialogFragment.TITLE_KEY));
    }
}
