/*
 * Tests the home screen's shared-playback button, which offers the sessions found under the box's
 * shared/ folder, where each folder name is the sharing phone. homeWithSessions creates the given
 * paths as empty files, creates Host and home, drains the welcome intent and only then starts the
 * box. Only video sessions are listed: picking one makes the controller distributed and opens the
 * full-screen player, while a box that shares only audio enables the button but gives a toast and
 * no list.
 */
package com.galrebex.mediaserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrebex.mediaserver.Host;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.dorviren.PlaybackHandler;
import com.galrebex.mediaserver.fragment.SharedPlaybackFragment;

import java.io.File;
import java.net.InetAddress;

import mediabox.MediaBox;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Joining a session that another phone shares, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SharedPlaybackTest {
    @Rule
    public final TemporaryFolder content = new TemporaryFolder();
    private MediaBox box;

    @After
    public void stopBox() {
        if (box != null)
            box.stop();
    }

    /**
     * Each argument is a path under the content root, created empty with its folders.
     */
    private MainActivity homeWithSessions(String... files) throws Exception {
        for (String path : files) {
            File file = new File(content.getRoot(), path);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        new Host("127.0.0.2");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the welcome intent of this first run so that later intents come from the clicks.
        shadowOf(home).getNextStartedActivity();
        box = MediaBox.start(content.getRoot(), InetAddress.getByName("127.0.0.2"), 8080, 6070);
        return home;
    }

    @Test
    public void theHomeButtonListsTheVideoSessionAndPlaysItFullScreen() throws Exception {
        MainActivity home = homeWithSessions("shared/Anna's phone/Holiday.mp4", "shared/Ben's phone/Song.mp3");
        View button = home.findViewById(R.id.btnShared);
        // The session count includes the audio session, so 2 means both phones are known before
        // the button is clicked.
        assertTrue(Host.idleUntil(30000, () -> button.isEnabled() && home.getNibApplication().getDorvirenHandler().getSessions().size() == 2));

        button.performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Runs the looper after the dialog opens so its adapter has filled before the rows are
        // counted.
        Host.idle();
        // Only Anna's video session is listed; Ben's audio session is filtered out.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Anna's phone", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerFullscreen.class.getName(), intent.getComponent().getClassName());
        PlaybackHandler player = home.getNibApplication().getDorvirenHandler().getController();
        // Joining a session puts the controller in distributed mode on the chosen file.
        assertTrue(player.isDistributed());
        assertTrue(player.getCurrentItem().getPath().endsWith("Holiday.mp4"));

        PlayerFullscreen screen = Robolectric.buildActivity(PlayerFullscreen.class, intent).setup().get();
        Host.idle();
        // The full-screen player is expected to show the shared-playback fragment under the tag
        // player_frag.
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("player_frag") instanceof SharedPlaybackFragment);
    }

    @Test
    public void noSessionKeepsTheButtonDisabledAndAnAudioSessionGivesTheMessage() throws Exception {
        MainActivity home = homeWithSessions("usb/usb1/Nora/Tides/Morning.mp3", "tv/1 News/stream.ts");
        View button = home.findViewById(R.id.btnShared);
        // The content tile being enabled shows that the box has been seen, so the disabled button
        // means no session rather than no box yet.
        assertTrue(Host.idleUntil(30000, () -> home.findViewById(R.id.layoutMyContent).isEnabled()));
        assertFalse(button.isEnabled());

        new File(content.getRoot(), "shared/Ben's phone").mkdirs();
        new File(content.getRoot(), "shared/Ben's phone/Song.mp3").createNewFile();
        // The shared file is added after start, so refresh makes the box report it.
        box.refresh();
        assertTrue(Host.idleUntil(30000, button::isEnabled));
        button.performClick();
        // An audio-only session enables the button but opens no dialog; a toast is shown instead.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(home.getString(R.string.no_shared_playback_session), ShadowToast.getTextOfLatestToast());

        // WatchTv's menu item gives the same message.
        View tv = home.findViewById(R.id.layoutWatchTv);
        // The TV tile becomes enabled once the channel folder is served.
        assertTrue(Host.idleUntil(30000, tv::isEnabled));
        tv.performClick();
        WatchTv watchTv = Robolectric.buildActivity(WatchTv.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Clears the earlier toast so the next check only sees the one that the menu item shows.
        ShadowToast.reset();
        assertTrue(shadowOf(watchTv).clickMenuItem(1695));
        // A loading dialog may appear, but no AlertDialog with a list.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog); // only its loading dialog
        assertEquals(home.getString(R.string.no_shared_playback_session), ShadowToast.getTextOfLatestToast());
    }
}
