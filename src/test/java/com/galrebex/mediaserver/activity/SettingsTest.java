/*
 * Exercises the settings screen opened from home while the box is running, with or without a
 * camera. open() writes the camera's properties when asked, starts Host, home and the box, and
 * waits for the settings service to report TV state and for the Valse model's readiness to match
 * the camera flag; only then does it click Settings. The helpers read preferences from the
 * fragment tagged my_frag, tap rows through the list adapter, pick dialog items, and find the
 * title of an ErrorDialogFragment. Results are checked on the box itself through box.state and
 * wifiPassphrase, so each check proves that the action reached the box and not only the screen.
 */
package com.galrebex.mediaserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galrebex.mediaserver.Host;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.widget.ErrorDialogFragment;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import mediabox.MediaBox;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen, opened from home with the app's UPnP service bound and the box stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final TemporaryFolder content = new TemporaryFolder();
    private MediaBox box;
    private Host host;
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity screen;
    private PreferenceFragment settings;

    /**
     * Both fields are guarded because the test that opens settings without binding never creates a
     * host or a box.
     */
    @After
    public void stop() {
        if (host != null)
            host.stop();
        if (box != null)
            box.stop();
    }

    /** Home comes up, then the box (with its camera or without), then home's "Settings" label opens the screen. */
    private void open(boolean camera) throws Exception {
        if (camera) {
            // The camera folder with its properties file makes the box expose a camera; the values
            // 30 fps and 1080p are what the later summaries expect.
            new File(content.getRoot(), "camera").mkdirs();
            Files.write(new File(content.getRoot(), "camera/camera.properties").toPath(), "name=Dash\nfps=30\nresolution=1080p\n".getBytes());
        }
        host = new Host("127.0.0.2");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        box = MediaBox.start(content.getRoot(), InetAddress.getByName("127.0.0.2"), 8080, 6070);
        // Without a camera this waits for the model to be not ready, so the screen never opens
        // before the settings service has answered.
        await(() -> host.binder.getSettingsService().getTvEnabled() != null && host.binder.getValseModel().isReady() == camera);
        // Drains the welcome intent so that the next intent read is the one the Settings label
        // starts.
        shadowOf(home).getNextStartedActivity();
        home.findViewById(R.id.lblSettings).performClick();
        controller = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        screen = controller.get();
        settings = (PreferenceFragment) screen.getFragmentManager().findFragmentByTag("my_frag");
        // Runs the looper so the fragment's preferences have been filled before any test reads
        // them.
        Host.idle();
    }

    private static void await(BooleanSupplier condition) throws Exception {
        // Every poll in this class is limited to 30 seconds and fails the test through the
        // assertion.
        assertTrue(Host.idleUntil(30000, condition));
    }

    private Preference pref(String key) {
        return settings.findPreference(key);
    }

    private String summary(String key) {
        // String.valueOf turns a missing summary into the text null rather than throwing.
        return String.valueOf(pref(key).getSummary());
    }

    private String camera(String variable) {
        try {
            // Checked exceptions are rethrown as AssertionError so the call can be made inside
            // BooleanSupplier lambdas.
            return box.state("Valse", variable);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a row of the settings list. */
    private void click(String key) {
        // Finds the row by identity with the Preference object; a key that is not listed clicks
        // nothing, yet the looper still runs.
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == pref(key))
                list.performItemClick(null, i, i);
        Host.idle();
    }

    /** Taps a video row and picks the value in its dialog, once the dialog offers it. */
    private void choose(String key, String value) throws Exception {
        // The whole tap is retried inside the poll because the dialog's options can arrive only
        // after the camera answers; a dialog without the value is dismissed so that the next try
        // opens a fresh one.
        await(() -> {
            click(key);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ListAdapter items = dialog.getListView().getAdapter();
            for (int i = 0; i < items.getCount(); i++) {
                if (items.getItem(i).equals(value)) {
                    dialog.getListView().performItemClick(null, i, i);
                    return true;
                }
            }
            dialog.dismiss();
            return false;
        });
    }

    /**
     * Returns the title of the first error dialog that the screen holds, or null when there is
     * none.
     */
    private String errorDialogTitle() {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments())
            if (fragment instanceof ErrorDialogFragment)
                return fragment.getArguments().getString(ErrorDialogFragment.TITLE_KEY);
        return null;
    }

    /**
     * The two fields are the password and its repeat.
     */
    private static void type(Dialog dialog, String password, String again) {
        ((EditText) dialog.findViewById(R.id.pwinput1)).setText(password);
        ((EditText) dialog.findViewById(R.id.pwinput2)).setText(again);
    }

    @Test
    public void showsTheAppVersionAndTheCameraSettings() throws Exception {
        open(true);
        assertEquals("1.0", summary("lblAppVersion"));
        // Summaries fill in asynchronously from the camera, so they are polled rather than read
        // once.
        await(() -> summary("videoFPS").equals("30") && summary("videoRes").equals("1080p") && summary("videoMode").equals("HD Video"));
        assertTrue(pref("videoFPS").isEnabled() && pref("videoRes").isEnabled() && pref("videoMode").isEnabled());
    }

    @Test
    public void aChosenResolutionIsSetOnTheCameraTimelapseDisablesTheFrameRateRecordingLocksAll() throws Exception {
        open(true);
        choose("videoRes", "720p");
        await(() -> "720p".equals(camera("VideoResolution")) && summary("videoRes").equals("720p"));

        choose("videoMode", "Timelapse");
        await(() -> summary("videoMode").equals("Timelapse") && summary("videoFPS").equals("-"));
        // After Timelapse disables the frame rate, tapping its row must open no new dialog, so the
        // latest dialog stays the same object.
        Dialog last = ShadowDialog.getLatestDialog();
        click("videoFPS");
        assertSame(last, ShadowDialog.getLatestDialog());
        // Leaving Timelapse brings the frame rate back.
        choose("videoMode", "HD Video");
        await(() -> summary("videoFPS").equals("30"));

        host.binder.getValseModel().startRecording();
        // startRecording goes through the bound service, and the screen must lock all three video
        // rows and change the isRecording title.
        await(() -> !pref("videoFPS").isEnabled() && !pref("videoRes").isEnabled() && !pref("videoMode").isEnabled());
        assertEquals(screen.getString(R.string.camera_is_recording), pref("isRecording").getTitle());
    }

    @Test
    public void aNewWifiPasswordTypedTwiceReachesTheBox() throws Exception {
        open(false);
        click("wifiPassword");
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button change = ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button starts disabled; it stays disabled for a mismatched pair and for the
        // matching nine-character road-trip, and only the matching fourteen-character entry
        // enables it.
        assertFalse(change.isEnabled());
        type(dialog, "road-trip-2024", "road-trip-2025");
        assertFalse(change.isEnabled());
        type(dialog, "road-trip", "road-trip");
        assertFalse(change.isEnabled());
        type(dialog, "road-trip-2024", "road-trip-2024");
        assertTrue(change.isEnabled());

        change.performClick();
        // Waits for both the passphrase on the box and the result dialog, because the dialog can
        // follow the box's change.
        await(() -> "road-trip-2024".equals(box.wifiPassphrase()) && errorDialogTitle() != null);
        assertEquals(screen.getString(R.string.change_password_success), errorDialogTitle());
    }

    @Test
    public void theLicencesDialogShowsTheBundledPage() throws Exception {
        open(false);
        click("lblThirdPartLicenses");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/open_source_licenses.html", url);
        // Reads the bundled asset directly to check that it names each listed library.
        String text = new String(screen.getAssets().open("open_source_licenses.html").readAllBytes(), StandardCharsets.UTF_8);
        for (String library : new String[] {"Support Library", "Universal Image Loader", "EventBus", "jUPnP", "Jetty", "SLF4J"})
            assertTrue(library, text.contains(library));
    }

    @Test
    public void withoutTheCameraItsRowsAreLockedARefusedPasswordShowsAnErrorAndWifiLossGoesHome() throws Exception {
        open(false);
        assertFalse(pref("videoFPS").isEnabled() || pref("videoRes").isEnabled() || pref("videoMode").isEnabled());

        // The box takes 8 to 63 characters.
        String tooLong = "0123456789012345678901234567890123456789012345678901234567890123";
        // The ten digits repeated six times plus four more make 64 characters, one more than the
        // box takes, so the box refuses it and the screen shows the error title.
        click("wifiPassword");
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, tooLong, tooLong);
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> errorDialogTitle() != null);
        assertEquals(screen.getString(R.string.error), errorDialogTitle());

        // Losing Wi-Fi must send the screen home with exactly CLEAR_TOP.
        host.reportWifi(false);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
    }

    @Test
    public void openedBeforeTheServiceIsBoundItShowsTheErrorWithTheCameraRowsLocked() throws Exception {
        // No Host exists here, so the service is never bound and the screen must show the error
        // dialog on its own.
        screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings = (PreferenceFragment) screen.getFragmentManager().findFragmentByTag("my_frag");
        Host.idle();
        assertEquals(screen.getString(R.string.error), errorDialogTitle());
        assertEquals("1.0", summary("lblAppVersion"));
        assertFalse(pref("videoFPS").isEnabled() || pref("videoRes").isEnabled() || pref("videoMode").isEnabled());
    }

    @Test
    public void afterLeavingAndComingBackANewPasswordStillReachesTheBox() throws Exception {
        open(false);
        // Runs a full stop and restart so the password is sent by the screen after it comes back
        // to the front.
        controller.pause().stop();
        controller.restart();
        controller.resume();
        click("wifiPassword");
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, "road-trip-2024", "road-trip-2024");
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "road-trip-2024".equals(box.wifiPassphrase()));
    }

    @Test
    public void afterARotationTheLicencesDialogBelongsToTheTurnedScreen() throws Exception {
        open(false);
        // After the turn, clicks go through the settings field, so the dialog is expected to
        // belong to the recreated activity.
        SettingsActivity turned = Host.turn(controller, "+land");
        click("lblThirdPartLicenses");
        Context owner = ShadowDialog.getLatestDialog().getContext();
        // Dialog contexts are usually wrappers; unwrapping the base contexts leads to the activity
        // that owns the dialog.
        while (!(owner instanceof Activity))
            owner = ((ContextWrapper) owner).getBaseContext();
        assertSame(turned, owner);
    }
}
