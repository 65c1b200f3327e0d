/*
 * Drives the home screen and the screens reached from it against a MediaBox served from a fresh
 * temporary folder. Each test lays out files under usb/, tv/, camera/ or box.properties, creates
 * Host on the loopback address, builds MainActivity and starts the box on ports 8080 and 6070. It
 * then polls with Host.idleUntil until the tiles or lists reflect what the box serves. Tests that
 * set the first_time preference to false get no welcome intent, so the next started activity is
 * the one that a tile click opens. Rotation goes through Host.turn, and the qualifiers are reset
 * to portrait afterwards so that the next turn changes orientation again.
 */
package com.galrebex.mediaserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galrebex.mediaserver.Host;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.dorviren.DorvirenItem;
import com.galrebex.mediaserver.widget.ErrorDialogFragment;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import mediabox.MediaBox;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.jupnp.support.model.item.Item;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home screen and the welcome pages, with the app's UPnP service bound as the host does it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * JUnit gives each test an empty folder and deletes it afterwards, so files from one test
     * never reach the next box.
     */
    @Rule
    public final TemporaryFolder content = new TemporaryFolder();
    private MediaBox box;

    @After
    public void stopBox() {
        // box stays null in tests that never start it, and in the test that stops it itself and
        // then clears the field, so it is never stopped twice.
        if (box != null)
            box.stop();
    }

    /**
     * Parents are created first; the tests pass empty text, so only the path under the content
     * root matters to what the box reports.
     */
    private static void file(File root, String path, String text) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    private static void assertStarted(Class<?> activity, Intent intent) {
        // Compares by class name because the intent names its target through its component.
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void firstRunShowsTheWelcomePagesOnce() throws Exception {
        // On a first run the first_time preference is absent, so setting up home must start
        // WelcomeActivity.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent welcome = shadowOf(home).getNextStartedActivity();
        assertStarted(WelcomeActivity.class, welcome);

        WelcomeActivity pages = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        ((ViewPager) pages.findViewById(R.id.vpPager)).setCurrentItem(1);
        // Runs the looper so the page change has settled before the start button is clicked.
        Host.idle();
        pages.findViewById(R.id.button_started).performClick();
        Intent back = shadowOf(pages).getNextStartedActivity();
        assertStarted(MainActivity.class, back);
        // The flags must be exactly CLEAR_TOP; any other flag that was also set would fail the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(pages).getBoolean("first_time", true));

        // A second home built after first_time became false must not record another activity
        // start.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void tilesFollowTheServersAndTheMultimediaSettings() throws Exception {
        // One disk, one channel, no camera; the settings hide TV and show the camera.
        file(content.getRoot(), "usb/usb1/Nora/Tides/Morning.mp3", "");
        // One channel folder and one audio file; no camera folder, so the camera tile can be shown
        // but never enabled.
        file(content.getRoot(), "tv/1 News/stream.ts", "");
        file(content.getRoot(), "box.properties", "tvEnable=false\nwifiCameraEnable=true\n");
        new Host("127.0.0.2");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The box comes up once home has its binder, as a phone's service finds it only after binding.
        Host.idle();
        box = MediaBox.start(content.getRoot(), InetAddress.getByName("127.0.0.2"), 8080, 6070);
        final LinearLayout usb = home.findViewById(R.id.layoutMyContent);
        final LinearLayout tv = home.findViewById(R.id.layoutWatchTv);
        final LinearLayout camera = home.findViewById(R.id.layoutWifiCamera);

        // tv can count as enabled while it is GONE, so the wait covers all three tiles even though
        // TV is hidden by tvEnable=false.
        assertTrue(Host.idleUntil(30000, () -> usb.isEnabled() && tv.isEnabled() && camera.getVisibility() == View.VISIBLE));
        assertEquals("My content", ((TextView) usb.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, tv.getVisibility());
        assertFalse(camera.isEnabled());
        // The visible camera tile is disabled and labelled Not connected because the content has
        // no camera.
        assertEquals("Not connected", ((TextView) camera.getChildAt(1)).getText().toString());

        // A screen created once the service is bound gets its binder in onCreate: the settings apply at once.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).create().get();
        // Only create() is run here, so the check proves that the settings are applied in onCreate
        // rather than in a later lifecycle step.
        assertEquals(View.VISIBLE, second.findViewById(R.id.layoutWifiCamera).getVisibility());
    }

    /** The list on screen: hidden fragments' views are gone. */
    private static AdapterView<?> shownList(View view) {
        // Anything not VISIBLE, including INVISIBLE, is skipped together with its children.
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view.getId() == android.R.id.list)
            return (AdapterView<?>) view;
        AdapterView<?> list = null;
        // Depth-first search that stops at the first shown list; views that are not groups end the
        // loop at once, and null means no shown list exists.
        for (int i = 0; list == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            list = shownList(((ViewGroup) view).getChildAt(i));
        return list;
    }

    /** The list on screen shows these titles. */
    private static boolean listed(Activity screen, String... titles) {
        AdapterView<?> list = shownList(screen.getWindow().getDecorView());
        // The count must match exactly, so a list with an extra row fails even if the given titles
        // come first in order.
        if (list == null || list.getCount() != titles.length)
            return false;
        for (int i = 0; i < titles.length; i++)
            if (!titles[i].equals(list.getItemAtPosition(i) instanceof Item ? ((Item) list.getItemAtPosition(i)).getTitle()
                    : ((DorvirenItem) list.getItemAtPosition(i)).getName()))
                return false;
        // Each row is either a jUPnP Item, compared by title, or a DorvirenItem, compared by name;
        // any other row type would fail the cast.
        return true;
    }

    @Test
    public void theCameraSettingsAndUsbScreensShowTheSameAfterARotation() throws Exception {
        file(content.getRoot(), "usb/usb1/Nora/Tides/Morning.mp3", "");
        file(content.getRoot(), "camera/camera.properties", "name=Dash\nfps=30\n");
        file(content.getRoot(), "camera/Videos/Clip.mp4", "video");
        // Setting first_time to false up front means no welcome intent is queued, so each tile
        // click's intent is the next started activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("first_time", false).commit();
        box = MediaBox.start(content.getRoot(), InetAddress.getByName("127.0.0.2"), 8080, 6070);
        Host host = new Host("127.0.0.2");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both tiles must be enabled before they are clicked, meaning the disk and the camera have
        // both been found.
        assertTrue(Host.idleUntil(30000, () -> home.findViewById(R.id.layoutMyContent).isEnabled() && home.findViewById(R.id.layoutWifiCamera).isEnabled()));

        // the camera's Videos tab
        home.findViewById(R.id.layoutWifiCamera).performClick();
        ActivityController<WifiCamera> camera = Robolectric.buildActivity(WifiCamera.class, shadowOf(home).getNextStartedActivity()).setup();
        camera.get().findViewById(android.R.id.button2).performClick();
        assertTrue(Host.idleUntil(30000, () -> listed(camera.get(), "Clip")));
        // Host.turn returns the recreated activity, which must show the same list again without
        // another tab click.
        WifiCamera turned = Host.turn(camera, "+land");
        assertTrue(Host.idleUntil(30000, () -> listed(turned, "Clip")));
        camera.pause().stop().destroy();
        // Resets to portrait so that the next +land turn is a real rotation again.
        RuntimeEnvironment.setQualifiers("port");

        // Settings
        home.findViewById(R.id.lblSettings).performClick();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        PreferenceFragment shown = (PreferenceFragment) Host.turn(settings, "+land").getFragmentManager().findFragmentByTag("my_frag");
        // The summary shows 30 only once the camera's fps from camera.properties has reached the
        // recreated fragment.
        assertTrue(Host.idleUntil(30000, () -> "30".equals(String.valueOf(shown.findPreference("videoFPS").getSummary()))));
        settings.pause().stop().destroy();
        RuntimeEnvironment.setQualifiers("port");

        // the USB disk's Audio tab
        home.findViewById(R.id.layoutMyContent).performClick();
        ActivityController<UsbContent> usb = Robolectric.buildActivity(UsbContent.class, shadowOf(home).getNextStartedActivity()).setup();
        usb.get().findViewById(android.R.id.button1).performClick();
        assertTrue(Host.idleUntil(30000, () -> listed(usb.get(), "Morning")));
        UsbContent disk = Host.turn(usb, "+land");
        // Also checks that the Audio tab chosen before the turn is still checked in the recreated
        // screen.
        assertTrue(Host.idleUntil(30000, () -> listed(disk, "Morning") && ((RadioButton) disk.findViewById(android.R.id.button1)).isChecked()));
        usb.pause().stop().destroy();
        host.stop();
    }

    @Test
    public void wifiLostShowsTheErrorAndGoesHome() throws Exception {
        Host host = new Host("127.0.0.2");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Consumes the welcome intent of this first run so that the next intent read is the one
        // caused by the Wi-Fi loss.
        shadowOf(home).getNextStartedActivity();

        host.reportWifi(false);
        // The error dialog is expected to be the first and only fragment that home holds.
        Fragment dialog = home.getSupportFragmentManager().getFragments().get(0);
        assertTrue(dialog instanceof ErrorDialogFragment);
        assertEquals(home.getString(R.string.disconnected), dialog.getArguments().getString(ErrorDialogFragment.TITLE_KEY));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertStarted(MainActivity.class, intent);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());

        // A screen that comes to the front without Wi-Fi has lost nothing.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(other.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void anErrorDialogThatClosesTheScreenFinishesItWhenClosed() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The third argument is true, so closing the dialog must finish the screen.
        home.showErrorDialog("Unplugged", "The disk was removed.", true);
        // Runs the looper so the dialog fragment is committed and its dialog exists before it is
        // read.
        Host.idle();
        ErrorDialogFragment dialog = (ErrorDialogFragment) home.getSupportFragmentManager().getFragments().get(0);
        // button1 is the dialog's positive button.
        dialog.getDialog().findViewById(android.R.id.button1).performClick();
        Host.idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theContentTileIsDisabledWhenTheDisksServerGoes() throws Exception {
        file(content.getRoot(), "usb/usb1/Nora/Tides/Morning.mp3", "");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("first_time", false).commit();
        box = MediaBox.start(content.getRoot(), InetAddress.getByName("127.0.0.2"), 8080, 6070);
        Host host = new Host("127.0.0.2");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View usb = home.findViewById(R.id.layoutMyContent);
        assertTrue(Host.idleUntil(30000, usb::isEnabled));
        box.stop();
        // Clearing the field keeps stopBox from stopping the box a second time.
        box = null;
        // Waits until the app has dropped the server, and only then checks that the tile is
        // disabled.
        assertTrue(Host.idleUntil(30000, () -> home.getNibApplication().getDorvirenHandler().getServers().isEmpty()));
        assertFalse(usb.isEnabled());
        host.stop();
    }
}
