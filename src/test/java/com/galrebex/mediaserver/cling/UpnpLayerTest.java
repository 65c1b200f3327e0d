/*
 * Exercises the app's UPnP layer without any activity. A MediaBox runs on a temporary folder
 * holding USB disks, TV channels with guides, tuner state and camera files, and a Host for the box
 * address exposes the binder whose models the tests call. Every event posted to the default
 * EventBus is collected in events, so tests can wait for an event type with got. Tests change the
 * box by rewriting or deleting files and calling box.refresh(), or toggle connectivity with
 * host.reportWifi, then poll with Host.idleUntil. Teardown unregisters the collector and clears
 * sticky events before stopping the host and the box.
 */
package com.galrebex.mediaserver.cling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galrebex.mediaserver.Host;
import com.galrebex.mediaserver.models.ChannelList;
import com.galrebex.mediaserver.models.NewChannel;
import com.galrebex.mediaserver.models.NewChannelProgram;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import mediabox.MediaBox;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.item.Item;
import org.robolectric.RobolectricTestRunner;

/** The UPnP layer's jobs, with the app's service bound as the host would and the box stand-in on test data. */
@RunWith(RobolectricTestRunner.class)
public class UpnpLayerTest {
    /**
     * Friendly names of every device the box is expected to announce. The device-list test waits
     * for all of them, and the reconnect test waits for the registry to hold BOX.size() devices,
     * which is 4.
     */
    private static final List<String> BOX = List.of("Folk", "RTV", "Valse", "Multimedia settings");

    /**
     * JUnit only applies rules declared on public fields.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File folder;
    private MediaBox box;
    private Host host;
    /**
     * Written by the subscriber as events arrive while the test thread streams over it. A
     * copy-on-write list lets both happen without a ConcurrentModificationException.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    /**
     * Subscribing to Object records every posted event type.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void start() throws Exception {
        folder = temp.getRoot();
        // The settings test reads these back: tvEnable as true and wifiCameraEnable as false.
        write("box.properties", "tvEnable=true\nwifiCameraEnable=false\n");
        write("usb/usb1/Videos/Road.mp4", "video");
        // The .indexing marker makes usb2 report Indexing. usb1, which has none, reports
        // NotIndexing.
        write("usb/usb2/.indexing", "");
        write("usb/usb2/Talk.mp3", "audio");
        // Guide lines are |-separated fields. The first entry, whose second field is empty, is
        // expected to be left out, so channel 10's guide holds only Late film.
        write("tv/10 Movies/guide.txt", "-60||Length not known|Film|\n-30|120|Late film|Film|\n");
        write("tv/2 Sport/guide.txt", "-10|30|Match|Sport|Live\n20|60|Highlights|Sport|\n");
        write("tv/7 News/guide.txt", "0|15|Headlines|News|\n");
        // The tuner test expects a URI ending service=7 and the clients car and phone in this
        // order.
        write("tv/tuner.properties", "channel=7\nclients=car,phone\n");
        write("camera/camera.properties", "name=Dash\nbattery=76\nspace=5400000\n");
        write("camera/Videos/Clip.mp4", "video");
        write("camera/Photos/Shot.png", "image");
        // This overload is called without ports, unlike the activity and engine tests.
        box = MediaBox.start(folder, InetAddress.getByName("127.0.0.2"));
        // Registered before the Host is created, so events from the service's start-up are
        // recorded too.
        EventBus.getDefault().register(this);
        host = new Host("127.0.0.2");
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeAllStickyEvents();
        host.stop();
        box.stop();
    }

    private void write(String path, String text) throws Exception {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    private static void await(BooleanSupplier condition) throws Exception {
        assertTrue(Host.idleUntil(15000, condition));
    }

    /**
     * True once any recorded event is an instance of type, subclasses included.
     */
    private boolean got(Class<?> type) {
        return events.stream().anyMatch(type::isInstance);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void boxDevicesAreListedWhileWifiIsConnected() throws Exception {
        AtomicReference<List<Device>> list = new AtomicReference<>(List.of());
        // Each change delivers the whole device list as the new value, and only the latest is
        // kept.
        host.binder.getDeviceList().addListener(e -> list.set((List<Device>) e.getNewValue()));
        // True once the friendly names include all four BOX names. Extra devices don't break it.
        BooleanSupplier all = () -> list.get().stream().map(d -> d.getDetails().getFriendlyName()).toList().containsAll(BOX);
        await(all);

        // Losing Wi-Fi is expected to empty both the listed devices and the registry's remote
        // devices at once, since no wait comes before the asserts.
        host.reportWifi(false);
        assertTrue(list.get().isEmpty());
        assertTrue(host.binder.getRegistry().getRemoteDevices().isEmpty());

        host.reportWifi(true);
        await(all);
    }

    @Test
    public void settingsAreReadAndThePassphraseIsSet() throws Exception {
        SettingsService settings = host.binder.getSettingsService();
        // Both values stay null until read from the box, so the wait is on non-null rather than on
        // a particular value.
        await(() -> settings.getTvEnabled() != null && settings.getWifiCameraEnabled() != null);
        assertEquals(true, settings.getTvEnabled());
        assertEquals(false, settings.getWifiCameraEnabled());
        assertTrue(EventBus.getDefault().getStickyEvent(SettingsService.TvEnabledEvent.class) != null);
        assertTrue(EventBus.getDefault().getStickyEvent(SettingsService.WifiCameraEnabledEvent.class) != null);

        AtomicReference<String> result = new AtomicReference<>();
        // Either outcome fills result. A failure stores its message, so the assert below shows why
        // it failed.
        settings.setWifiPassphrase("road trip 42", new ActionCallbacks.SimpleCallback() {
            public void onCompleted() { result.set("done"); }
            public void onFailure(String val) { result.set(val); }
        });
        await(() -> result.get() != null);
        assertEquals("done", result.get());
        assertEquals("road trip 42", box.wifiPassphrase());
    }

    @Test
    public void usbIndexingIsReportedAndAnUnpluggedDiskIsLost() throws Exception {
        FolkModel folk = host.binder.getFolkModel();
        // usb2 starts as Indexing because of its marker file, while usb1 already has a definite
        // state.
        await(() -> folk.getUsbState("usb2") == PulsarIndexingMonitor.IndexingStatus.Indexing);
        assertEquals(PulsarIndexingMonitor.IndexingStatus.NotIndexing, folk.getUsbState("usb1"));

        // Selecting usb1 and then deleting it must post FolkLostEvent and reset that disk's state
        // to Unknown.
        folk.setSelectedFolder("usb1");
        remove("usb/usb1");
        await(() -> got(FolkModel.FolkLostEvent.class));
        assertEquals(PulsarIndexingMonitor.IndexingStatus.Unknown, folk.getUsbState("usb1"));
    }

    @Test
    public void anUnpluggedDiskIsStillLostAfterWifiReturns() throws Exception {
        FolkModel folk = host.binder.getFolkModel();
        // Waits for usb1's state to be known before Wi-Fi drops, so the later loss follows a
        // reconnect rather than the first discovery.
        await(() -> folk.getUsbState("usb1") != PulsarIndexingMonitor.IndexingStatus.Unknown);
        host.reportWifi(false);
        host.reportWifi(true);
        // After reconnecting, every BOX device must be back in the registry before the disk is
        // removed.
        await(() -> host.binder.getRegistry().getRemoteDevices().size() == BOX.size());

        folk.setSelectedFolder("usb1");
        remove("usb/usb1");
        await(() -> got(FolkModel.FolkLostEvent.class));
    }

    @Test
    public void anUnpluggedDiskIsLostAfterTheBoxWentAndCameBack() throws Exception {
        // the box goes as soon as the phone has found it, before the phone has subscribed to its disks
        BooleanSupplier found = () -> host.binder.getRegistry().getRemoteDevices().stream()
                .anyMatch(d -> d.getDetails().getFriendlyName().equals("Folk"));
        // Polls every 20 ms, at most 750 times (15 s), until Folk is registered. It does not fail
        // if Folk never appears.
        for (int i = 0; i < 750 && !found.getAsBoolean(); i++)
            Thread.sleep(20);
        box.stop();
        // Waits the same way for Folk to leave the registry, then idles so work from the removal
        // runs before the box restarts.
        for (int i = 0; i < 750 && found.getAsBoolean(); i++)
            Thread.sleep(20);
        Host.idle();
        // Restarted on the same folder, so the same disks come back.
        box = MediaBox.start(folder, InetAddress.getByName("127.0.0.2"));

        FolkModel folk = host.binder.getFolkModel();
        await(() -> folk.getUsbState("usb1") != PulsarIndexingMonitor.IndexingStatus.Unknown);
        folk.setSelectedFolder("usb1");
        remove("usb/usb1");
        await(() -> got(FolkModel.FolkLostEvent.class));
    }

    /**
     * Deletes a folder tree deepest path first, since reverse order puts children before their
     * parents and each directory is empty when deleted. It then refreshes the box so the removal
     * is seen.
     */
    private void remove(String path) throws Exception {
        for (File f : Files.walk(new File(folder, path).toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).toList())
            f.delete();
        box.refresh();
    }

    private static List<String> ids(ChannelList list) {
        List<String> ids = new ArrayList<>();
        for (NewChannel channel : list.getChannels())
            ids.add(channel.getChannelId());
        return ids;
    }

    private static List<String> titles(NewChannel channel) {
        List<String> titles = new ArrayList<>();
        for (NewChannelProgram programme : channel.getPrograms())
            titles.add(programme.getTitle());
        return titles;
    }

    /**
     * Folder names 10, 2 and 7 would sort as text to 10, 2, 7, but the channels are expected as 2,
     * 7, 10, so they are ordered by number. The rest of the folder name becomes the channel name,
     * as in 2 Sport.
     */
    @Test
    public void channelsLoadInOrderWithTheirGuides() throws Exception {
        RtvModel rtv = host.binder.getRtvModel();
        await(rtv::hasDevice);
        rtv.startUpdates();
        await(() -> got(ChannelList.ChannelListLoadedEvent.class));
        List<NewChannel> channels = rtv.getChannelList().getChannels();
        assertEquals(List.of("2", "7", "10"), ids(rtv.getChannelList()));
        assertEquals("Sport", channels.get(0).getName());

        // Guides arrive after the list itself, so the test waits until every channel has
        // programmes.
        await(() -> channels.stream().allMatch(c -> !c.getPrograms().isEmpty()));
        assertEquals(List.of("Match", "Highlights"), titles(channels.get(0)));
        assertEquals(List.of("Late film"), titles(channels.get(2)));
        rtv.stopUpdates();
    }

    @Test
    public void aFailedChannelListBrowseKeepsTheChannels() throws Exception {
        RtvModel rtv = host.binder.getRtvModel();
        await(rtv::hasDevice);
        List<String> outcomes = new CopyOnWriteArrayList<>();
        ActionCallbacks.ChannelListCallback outcome = new ActionCallbacks.ChannelListCallback() {
            public void onLoaded() { outcomes.add("loaded"); }
            public void onFailed() { outcomes.add("failed"); }
        };
        rtv.downloadChannelList(outcome);
        await(() -> outcomes.size() == 1);
        box.failNextBrowse("RTV");
        rtv.downloadChannelList(outcome);
        await(() -> outcomes.size() == 2);
        assertEquals(List.of("loaded", "failed"), outcomes);
        assertEquals(List.of("2", "7", "10"), ids(rtv.getChannelList()));
    }

    @Test
    public void noGuideLoadsWhenTheUpdatesStopWhileTheChannelsLoad() throws Exception {
        RtvModel rtv = host.binder.getRtvModel();
        await(rtv::hasDevice);
        // Updates stop right after starting, while the channel list is still loading, and the list
        // is still expected to load.
        rtv.startUpdates();
        rtv.stopUpdates();
        await(() -> got(ChannelList.ChannelListLoadedEvent.class));
        // guides that a list answered before the stop began still load; no tick comes after them
        Host.idleUntil(1000, () -> false);
        events.clear();
        // Moves the main looper's clock 6 s ahead, so any periodic guide update still scheduled
        // would run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(Host.idleUntil(2000, () -> got(NewChannel.ChannelUpdatedEvent.class)));

        // Starting again must bring ChannelUpdatedEvent back, which shows that the silence came
        // from the stop.
        rtv.startUpdates();
        await(() -> got(NewChannel.ChannelUpdatedEvent.class));
        rtv.stopUpdates();
    }

    @Test
    public void theChannelsReloadOnlyOnceTheGuideHasChangedThreeTimes() throws Exception {
        RtvModel rtv = host.binder.getRtvModel();
        await(rtv::hasDevice);
        rtv.startUpdates();
        // Waits until the guide monitor is subscribed, so none of the three changes happen before
        // it listens.
        await(rtv.epgMonitor::isSubscribed);
        List<PropertyChangeEvent> reloads = new CopyOnWriteArrayList<>();
        rtv.epgMonitor.addListener(reloads::add);
        for (int update = 1; update <= 3; update++) {
            // Each round rewrites channel 7's guide; round 1 writes "1|15|Update 1|News|".
            write("tv/7 News/guide.txt", update + "|15|Update " + update + "|News|\n");
            box.refresh();
        }
        await(() -> !reloads.isEmpty());
        // The single reload reports the change count as a long, 3, so the first two changes caused
        // no reload.
        assertEquals(3L, reloads.get(0).getNewValue());
        rtv.stopUpdates();
    }

    @Test
    public void theTunerIsFollowed() throws Exception {
        RtvModel rtv = host.binder.getRtvModel();
        await(rtv::hasDevice);
        TvTunerService tuner = rtv.getTunerService();
        await(() -> tuner.getCurrentUri() != null);
        assertTrue(tuner.getCurrentUri().toString().endsWith("service=7"));
        assertEquals(List.of("car", "phone"), tuner.getCurrentServiceClients());

        // Retuning to channel 2 with one client must update both the URI and the client list.
        write("tv/tuner.properties", "channel=2\nclients=car\n");
        box.refresh();
        await(() -> tuner.getCurrentUri().toString().endsWith("service=2"));
        assertEquals(List.of("car"), tuner.getCurrentServiceClients());
    }

    /**
     * Browses the camera's videos or photos and returns the item titles, or a single "failed"
     * entry on failure. Status updates are ignored. Titles drop the extension, so Clip.mp4 becomes
     * Clip.
     */
    private static List<String> items(ValseModel valse, boolean videos) throws Exception {
        AtomicReference<List<String>> titles = new AtomicReference<>();
        ActionCallbacks.BrowseItemsCallback callback = new ActionCallbacks.BrowseItemsCallback() {
            public void onItems(List<Item> items) { titles.set(items.stream().map(Item::getTitle).toList()); }
            public void onFailure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) { titles.set(List.of("failed")); }
            public void onStatus(Browse.Status status) {}
        };
        if (videos)
            valse.browseVideos(callback);
        else
            valse.browsePhotos(callback);
        await(() -> titles.get() != null);
        return titles.get();
    }

    @Test
    public void theCameraIsBrowsedAndRecords() throws Exception {
        ValseModel valse = host.binder.getValseModel();
        await(valse::isReady);
        assertEquals(List.of("Clip"), items(valse, true));
        assertEquals(List.of("Shot"), items(valse, false));

        RecordingStateMonitor state = valse.getRecordingState();
        await(() -> state.getBatteryLevel() == 76);
        // The model's text has no leading space: space=5400000 is "5 GB" here, while the screen
        // shows " 5 GB".
        assertEquals("5 GB", state.getAvailableSpaceText());
        // battery=75 and space=900000 are expected as 75 and "900 MB" once the box is refreshed.
        write("camera/camera.properties", "name=Dash\nbattery=75\nspace=900000\n");
        box.refresh();
        await(() -> state.getBatteryLevel() == 75);
        assertEquals("900 MB", state.getAvailableSpaceText());
        valse.startRecording();
        await(() -> state.getRecordingState() == RecordingStateMonitor.RecordingState.RECORDING);
        valse.stopRecording();
        await(() -> state.getRecordingState() == RecordingStateMonitor.RecordingState.IDLE);
    }
}
