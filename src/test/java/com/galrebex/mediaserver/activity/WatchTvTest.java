/*
 * Starts a MediaBox over a temporary folder laid out as tv/<number> <name>/, each channel folder
 * holding a stream.ts and an optional guide.txt, plus a tuner.properties naming the tuned channel
 * and its clients. Each test then opens WatchTv from the home tile and checks the channel list,
 * the now/next guide, the phone guide screen and the URL handed to the playback engine. playing()
 * reads that URL back from the engine's playlist, and tests wait for it to equal STREAM plus a
 * service id. Guide times count from the box's start minute, so boxAndHome records the two minutes
 * around the start and the assertions accept either. Tests change the folder and call box.refresh
 * to drop channels or turn the tuner.
 */
package com.galrebex.mediaserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galrebex.mediaserver.Host;
import com.galrebex.mediaserver.NibApplication;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.dorviren.DorvirenException;
import com.galrebex.mediaserver.dorviren.DorvirenHelper;
import com.galrebex.mediaserver.dorviren.DorvirenItem;
import com.galrebex.mediaserver.dorviren.PlaybackHandler;
import com.galrebex.mediaserver.fragment.FragTvGuide;
import com.galrebex.mediaserver.fragment.FragTvProgramInfo;
import com.galrebex.mediaserver.fragment.PlayerFullscreenTvFragment;
import com.galrebex.mediaserver.fragment.PlayerTvFragment;
import com.galrebex.mediaserver.fragment.TvChannelsFragment;
import com.galrebex.mediaserver.models.NewChannel;
import com.galrebex.mediaserver.models.NewChannelProgram;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mediabox.MediaBox;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Watch TV from the home tile, against the box stand-in serving three channels, their guides and the tuner. */
@RunWith(RobolectricTestRunner.class)
public class WatchTvTest {
    /**
     * The engine's path for a channel is this prefix plus the channel's number: STREAM + "2" for
     * Sport.
     */
    private static final String STREAM = "ts://http://127.0.0.2/tv/stream?service=";

    @Rule
    public final TemporaryFolder content = new TemporaryFolder();
    private MediaBox box;
    private Host host;
    /**
     * The minute just before and the minute just after the box starts; they differ only if a
     * minute boundary falls during the start.
     */
    private final long[] minutes = new long[2];

    @After
    public void stop() {
        // The host is stopped before the box it talks to.
        if (host != null)
            host.stop();
        if (box != null)
            box.stop();
    }

    private void file(String path, String text) throws Exception {
        File file = new File(content.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    /** The box with News (1), Sport (2) and Movies (10) and the tuner's channel and clients; WatchTv opened from its home tile. */
    private ActivityController<WatchTv> openFromHome(String tuner) throws Exception {
        return open(boxAndHome(tuner));
    }

    /** The box and home with its UPnP service bound. */
    private MainActivity boxAndHome(String tuner) throws Exception {
        file("tv/1 News/stream.ts", "news");
        // Each guide line reads start|length|title|genre|, in minutes from the box's start minute.
        // "-10|30|Headlines" runs from -10 to +20, which is time(m, -10, 20), and "20|30|Weather"
        // runs from 20 to 50.
        file("tv/1 News/guide.txt", "-10|30|Headlines|News|\n20|30|Weather|News|\n");
        file("tv/2 Sport/stream.ts", "sport");
        // Match runs from -5 to 5 and Highlights from 5 to 65, matching time(m, -5, 5) and time(m,
        // 5, 65) below.
        file("tv/2 Sport/guide.txt", "-5|10|Match|Sport|\n5|60|Highlights|Sport|\n");
        // Movies has no guide.txt, so its rows show "No information available" with an empty time.
        file("tv/10 Movies/stream.ts", "movies");
        // tuner.properties holds the tuned channel, its clients, and optionally a stream uri.
        file("tv/tuner.properties", tuner);
        // commit() writes synchronously, so the flag is stored before home is built below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("first_time", false).commit();
        // the guide's minutes count from the box's start minute, which is one of these two
        minutes[0] = System.currentTimeMillis() / 60000 * 60000;
        box = MediaBox.start(content.getRoot(), InetAddress.getByName("127.0.0.2"));
        minutes[1] = System.currentTimeMillis() / 60000 * 60000;
        host = new Host("127.0.0.2");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** WatchTv opened from home's tile. */
    private static ActivityController<WatchTv> open(MainActivity home) throws Exception {
        View tile = home.findViewById(R.id.layoutWatchTv);
        // Waits for the Watch TV tile to become enabled before tapping it.
        assertTrue(Host.idleUntil(30000, tile::isEnabled));
        tile.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WatchTv.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WatchTv.class, intent).setup();
    }

    /** "HH:mm - HH:mm" of a programme from start to end minutes after the box's start minute m. */
    private static String time(long m, int start, int end) {
        // Uses the default time zone. With m at 12:00, time(m, -10, 20) gives "11:50 - 12:20".
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(m + start * 60000L)) + " - " + format.format(new Date(m + end * 60000L));
    }

    /** The texts of each row the list's adapter makes, joined by "|". */
    private static List<String> rows(ListView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row each time, so every row is
            // built rather than recycled. A missing id throws.
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder texts = new StringBuilder();
            for (int id : ids)
                texts.append(texts.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
            rows.add(texts.toString());
        }
        return rows;
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return type.cast(fragment);
        return null;
    }

    /** The URL the engine was given to play. */
    private static String playing() {
        PlaybackHandler player = ((NibApplication) RuntimeEnvironment.getApplication()).getDorvirenHandler().getController();
        try {
            // Builds the playlist item at position 1 and returns its path, or null when there is
            // no playlist.
            DorvirenItem track = player.getPlaylist() == null ? null : DorvirenHelper.createItemFromPlaylist(player.getPlaylist(), 1, false);
            return track == null ? null : track.getPath();
        } catch (DorvirenException e) {
            // The checked exception is wrapped so playing() can be called inside idleUntil's
            // lambdas.
            throw new AssertionError(e);
        }
    }

    @Config(qualifiers = "large")
    @Test
    public void listsTheChannelsInOrderWithWhatIsOnNowAndNext() throws Exception {
        WatchTv tv = openFromHome("channel=1\nclients=localhost\n").get();
        ListView guide = (ListView) fragment(tv, FragTvGuide.class).getView();
        // Waits until the next column is filled: Weather for News, Highlights for Sport, and
        // nothing for Movies.
        assertTrue(Host.idleUntil(30000, () -> rows(guide, R.id.lblPlayingNext).equals(List.of("Weather", "Highlights", ""))));

        int[] columns = {R.id.lblChannel, R.id.lblPlayingNow, R.id.lblPlayingNowTime, R.id.lblPlayingNext, R.id.lblPlayingNextTime};
        List<String> shown = rows(guide, columns);
        // The guide passes if it matches the texts built from either recorded start minute.
        boolean matches = false;
        for (long m : minutes)
            matches |= shown.equals(List.of("News|Headlines|" + time(m, -10, 20) + "|Weather|",
                    "Sport|Match|" + time(m, -5, 5) + "|Highlights|Starting soon",
                    "Movies|No information available|||"));
        assertTrue(shown.toString(), matches);

        // Fresh programmes of a listed channel are shown; the channels the box drops all leave the guide.
        NewChannel news = new NewChannel("1", "News");
        // Quiz began a minute ago and lasts 600 s, so it is on now. The check runs right after the
        // post, with no idling.
        NewChannelProgram quiz = new NewChannelProgram();
        quiz.setTitle("Quiz");
        quiz.setStartTime(new Date(System.currentTimeMillis() - 60000));
        quiz.setDurationSeconds(600);
        news.addProgram(quiz);
        EventBus.getDefault().post(new NewChannel.ChannelUpdatedEvent(news));
        assertEquals("Quiz", rows(guide, R.id.lblPlayingNow).get(0));
        for (String channel : List.of("2 Sport", "10 Movies"))
            assertTrue(new File(content.getRoot(), "tv/" + channel).renameTo(new File(content.getRoot(), channel)));
        box.refresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the app reads the channel list again 5 s after its first reading
        // After the reread, only News is left in the guide.
        assertTrue(Host.idleUntil(30000, () -> rows(guide, R.id.lblChannel).equals(List.of("News"))));
    }

    @Test
    public void opensAfterAnotherScreenClosedAndListsTheChannels() throws Exception {
        MainActivity home = boxAndHome("channel=1\nclients=localhost\n");
        home.findViewById(R.id.lblSettings).performClick();
        // The settings screen goes through its whole lifecycle before Watch TV opens, so Watch TV
        // is opened after another screen has been destroyed.
        Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().pause().stop().destroy();
        WatchTv tv = open(home).get();
        // The channel ListView is the first child of the fragment's root ViewGroup.
        ListView channels = (ListView) ((ViewGroup) fragment(tv, TvChannelsFragment.class).getView()).getChildAt(0);
        assertTrue(Host.idleUntil(30000, () -> channels.getCount() == 3));
    }

    @Test
    public void pickingAChannelPlaysItsStreamInThePlayer() throws Exception {
        WatchTv tv = openFromHome("channel=1\nclients=localhost\n").get();
        // the phone itself on the tuner: the tuned channel plays here, not full screen
        assertTrue(Host.idleUntil(30000, () -> (STREAM + "1").equals(playing())));
        assertNull(shadowOf(tv).getNextStartedActivity());

        ListView channels = (ListView) ((ViewGroup) fragment(tv, TvChannelsFragment.class).getView()).getChildAt(0);
        assertTrue(Host.idleUntil(30000, () -> channels.getCount() == 3));
        assertEquals("Sport", ((NewChannel) channels.getItemAtPosition(1)).getName());
        // Row 1 is Sport. Its program info shows Match, the programme running from -5 to 5, and
        // the engine switches to its stream.
        channels.performItemClick(null, 1, channels.getItemIdAtPosition(1));
        TextView programme = fragment(tv, FragTvProgramInfo.class).getView().findViewById(R.id.lblProgramTitle);
        assertEquals("Match", programme.getText().toString());
        assertTrue(Host.idleUntil(30000, () -> (STREAM + "2").equals(playing())));
        assertTrue(Host.idleUntil(30000, () -> tv.getSupportFragmentManager().findFragmentByTag("frag_tv_player") instanceof PlayerTvFragment));
        // The tuned stream plays in PlayerTvFragment on this screen, and that fragment's view is
        // visible.
        assertEquals(View.VISIBLE, tv.getSupportFragmentManager().findFragmentByTag("frag_tv_player").getView().getVisibility());
    }

    @Test
    public void theTunerTurnedToAnotherChannelIsFollowed() throws Exception {
        WatchTv tv = openFromHome("channel=1\nclients=localhost\n").get();
        TvChannelsFragment channels = fragment(tv, TvChannelsFragment.class);
        // Waits for channel 10 to be listed, so the tuner change below is followed by a screen
        // that already knows the channel.
        assertTrue(Host.idleUntil(30000, () -> (STREAM + "1").equals(playing()) && channels.findChannel("10") != null));
        // Rewriting tuner.properties and refreshing turns the box's tuner to Movies; the engine
        // must follow it.
        file("tv/tuner.properties", "channel=10\nclients=localhost\n");
        box.refresh();
        assertTrue(Host.idleUntil(30000, () -> (STREAM + "10").equals(playing())));
        assertEquals("Movies", tv.getCurrentChannel().getName());
    }

    @Test
    public void theGuideShowsNowAndUpcomingAndItsPickIsPlayed() throws Exception {
        ActivityController<WatchTv> screen = openFromHome("channel=1\nclients=localhost\n");
        WatchTv tv = screen.get();
        assertTrue(Host.idleUntil(30000, () -> (STREAM + "1").equals(playing())));
        // Menu item 1 starts PhoneTvGuide; Watch TV is paused and stopped as it would be behind
        // the guide.
        shadowOf(tv).clickMenuItem(1);
        Intent intent = shadowOf(tv).getNextStartedActivity();
        assertEquals(PhoneTvGuide.class.getName(), intent.getComponent().getClassName());
        screen.pause().stop();
        ActivityController<PhoneTvGuide> guideScreen = Robolectric.buildActivity(PhoneTvGuide.class, intent).setup();
        PhoneTvGuide guide = guideScreen.get();

        ListView now = (ListView) fragment(guide, PhoneTvGuide.NowEpgFragment.class).getView();
        List<String> shown = guideRows(guide);
        boolean matches = false;
        for (long m : minutes)
            matches |= shown.equals(List.of("News|Headlines|" + time(m, -10, 20), "Sport|Match|" + time(m, -5, 5),
                    "Movies|No information available|", "News|Weather|" + time(m, 20, 50),
                    "Sport|Highlights|" + time(m, 5, 65), "Movies|No information available|"));
        assertTrue(shown.toString(), matches);

        now.performItemClick(null, 1, now.getItemIdAtPosition(1));
        // Picking a row finishes the guide with RESULT_OK.
        assertTrue(guide.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        guideScreen.pause().stop().destroy();
        // Restart, then deliver the result, then resume: the order in which an activity comes back
        // from a screen it started for a result.
        screen.restart();
        shadowOf(tv).receiveResult(intent, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
        screen.resume();
        assertTrue(Host.idleUntil(30000, () -> (STREAM + "2").equals(playing())));
    }

    /**
     * Joins the now and next lists of the guide, each row as channel|title|time.
     */
    private static List<String> guideRows(PhoneTvGuide guide) {
        List<String> shown = rows((ListView) fragment(guide, PhoneTvGuide.NowEpgFragment.class).getView(), R.id.lblChannel, R.id.lblPlayingTitle, R.id.lblPlayingTime);
        shown.addAll(rows((ListView) fragment(guide, PhoneTvGuide.NextEpgFragment.class).getView(), R.id.lblChannel, R.id.lblPlayingTitle, R.id.lblPlayingTime));
        return shown;
    }

    @Test
    public void theChannelsTheGuideAndItsPickStayAfterTheirScreensAreTurned() throws Exception {
        ActivityController<WatchTv> screen = openFromHome("channel=1\nclients=localhost\n");
        assertTrue(Host.idleUntil(30000, () -> (STREAM + "1").equals(playing())));
        // The screen is recreated in landscape, and the channel list of the new activity is used
        // from here on.
        WatchTv tv = Host.turn(screen, "+land");
        ListView channels = (ListView) ((ViewGroup) fragment(tv, TvChannelsFragment.class).getView()).getChildAt(0);
        assertTrue(Host.idleUntil(30000, () -> channels.getCount() == 3));
        assertEquals("Sport", ((NewChannel) channels.getItemAtPosition(1)).getName());
        channels.performItemClick(null, 1, channels.getItemIdAtPosition(1));
        assertTrue(Host.idleUntil(30000, () -> (STREAM + "2").equals(playing())));

        shadowOf(tv).clickMenuItem(1);
        Intent intent = shadowOf(tv).getNextStartedActivity();
        screen.pause().stop();
        ActivityController<PhoneTvGuide> guideScreen = Robolectric.buildActivity(PhoneTvGuide.class, intent).setup();
        List<String> shown = guideRows(guideScreen.get());
        assertEquals(6, shown.size());
        PhoneTvGuide guide = Host.turn(guideScreen, "port");
        // After the turn, a TIME_TICK broadcast and idling must leave the same six rows as before.
        guide.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Host.idle();
        assertEquals(shown, guideRows(guide));
        ListView now = (ListView) fragment(guide, PhoneTvGuide.NowEpgFragment.class).getView();
        // Row 2 of the now list is Movies. Its channel comes back in the result's "prclChannel"
        // extra.
        now.performItemClick(null, 2, now.getItemIdAtPosition(2));
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        assertEquals("Movies", ((NewChannel) shadowOf(guide).getResultIntent().getParcelableExtra("prclChannel")).getName());
        guideScreen.pause().stop().destroy();

        // back on Watch TV after the pick on the phone, the guide's pick plays and the box's one tuner turns to it
        screen.restart();
        shadowOf(tv).receiveResult(intent, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
        screen.resume();
        // Both the engine and the box's tuner must reach service 10. String.valueOf turns a null
        // URI into "null", so the check fails instead of throwing.
        assertTrue(Host.idleUntil(30000, () -> (STREAM + "10").equals(playing())
                && String.valueOf(host.binder.getRtvModel().getTunerService().getCurrentUri()).endsWith("service=10")));
        WatchTv turned = Host.turn(screen, "port");
        assertEquals(STREAM + "10", playing());
        // The phone is the tuner's client, so after the turn nothing is started full screen.
        assertNull(shadowOf(turned).getNextStartedActivity()); // the phone's own stream plays here, not full screen
    }

    @Test
    public void aRemoteClientOnTheTunerOpensItsStreamFullScreen() throws Exception {
        // The only client is another host, so Watch TV starts PlayerFullscreen by itself, on
        // channel 2.
        WatchTv tv = openFromHome("channel=2\nclients=127.0.0.5\n").get();
        assertTrue(Host.idleUntil(30000, () -> shadowOf(tv).peekNextStartedActivity() != null));
        Intent intent = shadowOf(tv).getNextStartedActivity();
        assertEquals(PlayerFullscreen.class.getName(), intent.getComponent().getClassName());
        assertEquals(STREAM + "2", playing());

        PlayerFullscreen fullscreen = Robolectric.buildActivity(PlayerFullscreen.class, intent).setup().get();
        Fragment shown = fullscreen.getSupportFragmentManager().findFragmentByTag("player_frag");
        assertTrue(shown instanceof PlayerFullscreenTvFragment);
        // The full-screen TV fragment gets the playable item, with the stream path, in its
        // arguments.
        assertEquals(STREAM + "2", ((DorvirenItem.PlayableItem) shown.getArguments().getParcelable("prclPlayableItem_Tv")).getPath());
        // the stream stops: full screen closes, as Watch TV asked
        fullscreen.getNibApplication().getDorvirenHandler().getController().reset();
        assertTrue(fullscreen.isFinishing());

        // back from full screen while the remote client still watches: the TV screen closes too
        shadowOf(tv).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertTrue(tv.isFinishing());
    }

    @Test
    public void channelsTheBoxDropsLeaveTheGuide() throws Exception {
        // Two more channels without guides make five, and so ten guide rows.
        file("tv/20 Kids/stream.ts", "kids");
        file("tv/30 Music/stream.ts", "music");
        ActivityController<WatchTv> screen = openFromHome("channel=1\nclients=localhost\n");
        assertTrue(Host.idleUntil(30000, () -> (STREAM + "1").equals(playing())));
        shadowOf(screen.get()).clickMenuItem(1);
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        screen.pause().stop();
        ActivityController<PhoneTvGuide> guideScreen = Robolectric.buildActivity(PhoneTvGuide.class, intent).setup();
        PhoneTvGuide guide = guideScreen.get();
        assertEquals(10, guideRows(guide).size());
        // the guide is left while the box drops all channels but News, and comes back
        guideScreen.pause();
        // Each channel folder's files are deleted before the folder itself, because File.delete
        // fails on a non-empty folder.
        for (String channel : new String[] {"tv/2 Sport", "tv/10 Movies", "tv/20 Kids", "tv/30 Music"}) {
            for (File file : new File(content.getRoot(), channel).listFiles())
                file.delete();
            new File(content.getRoot(), channel).delete();
        }
        box.refresh();
        guideScreen.resume();
        // Once the guide resumes, only News remains: one now row and one next row.
        assertTrue(Host.idleUntil(30000, () -> guideRows(guide).size() == 2));
    }

    @Test
    public void aRemoteClientOnAStreamWithoutAServiceIdOpensItFullScreen() throws Exception {
        WatchTv tv = openFromHome("channel=2\nclients=127.0.0.5\nuri=http://@ADDRESS@/tv/stream?name=Sport\n").get();
        assertTrue(Host.idleUntil(30000, () -> shadowOf(tv).peekNextStartedActivity() != null));
        Intent intent = shadowOf(tv).getNextStartedActivity();
        assertEquals(PlayerFullscreen.class.getName(), intent.getComponent().getClassName());
        assertEquals("ts://http://127.0.0.2/tv/stream?name=Sport", playing());
    }
}
