/*
 * Stand-in for the media engine's player (the engine can't be had here), in plain Java: it decodes nothing. It keeps
 * the track, position, speed, volume and mute, and sends the engine's events from a main-looper Handler, so that the
 * main looper's clock drives it. PlayTrack sends 1 (opened), 25 (track), 5 (speed) and 21 (metadata); every second
 * of playing, 18 with the position and duration in ms in d[5] and d[6]; at the end of the track's duration, 25 and 21
 * for the next track by the playlist's order and repeat, or 20 (finished). A track without a duration (a stream, an
 * image) plays until it is stopped. Stop drops this player's events not yet delivered. As a player begins a stream,
 * PlayTrack asks the server for an http track's URL (a TV stream's "ts://http://..." too), off the main thread, and
 * leaves the answer's body unread.
 */
package com.dorviren.sdk;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class IDorvirenPlayer extends IDorvirenUnknown {
    private static final int NORMAL_SPEED = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final Set<Long> played = new HashSet<>();
    private final DorvirenAudioProperties audio = new DorvirenAudioProperties();
    IDorvirenPlaylist playlist;
    private DorvirenJNI.EventQueue queue;
    private DorvirenDistributed distributed;
    private DorvirenVideoParams videoParams;
    private long trackId;
    private int position, duration, speed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            position = duration > 0 ? Math.min(position + speed, duration) : position + speed;
            post(18, 0, 0, 0, 0, 0, position, duration);
            handler.postDelayed(this, 1000);
            if (duration > 0 && position == duration)
                next(false);
        }
    };

    public IDorvirenPlayer() {
        this(0, false);
    }

    protected IDorvirenPlayer(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    private void post(int code, int... d) {
        if (queue != null)
            queue.post(this, code, d);
    }

    public DorvirenError SetDistributed(DorvirenDistributed distributed) {
        this.distributed = distributed;
        return DorvirenError.NoError;
    }

    public DorvirenError SetEventQueue(IDorvirenEventQueue eventQueue) {
        queue = DorvirenJNI.get(IDorvirenEventQueue.getCPtr(eventQueue));
        return DorvirenError.NoError;
    }

    public DorvirenError SetAudioParams(DorvirenAudioParams params) {
        audio.setVolume(params.getProps().getVolume());
        audio.setMute(params.getProps().getMute());
        return DorvirenError.NoError;
    }

    public DorvirenError GetAudioParams(DorvirenAudioParams params) {
        DorvirenAudioProperties props = new DorvirenAudioProperties();
        props.setVolume(audio.getVolume());
        props.setMute(audio.getMute());
        params.setProps(props);
        return DorvirenError.NoError;
    }

    public DorvirenError SetVideoParams(DorvirenVideoParams params) {
        videoParams = params;
        return DorvirenError.NoError;
    }

    public DorvirenError PlayTrack(long trackId) {
        Stop();
        played.clear();
        if (playlist == null || playlist.track(trackId) == null) {
            post(1, DorvirenError.Failed.toInt(), (int) trackId, (int) (trackId >>> 32));
            return DorvirenError.NoError;
        }
        post(1, 0, (int) trackId, (int) (trackId >>> 32));
        request(playlist.track(trackId).find(Dorviren.METANAME_VFS_PATH, 0, 0));
        change(trackId);
        SetSpeed(NORMAL_SPEED);
        post(21);
        return DorvirenError.NoError;
    }

    private static void request(DorvirenJNI.Meta path) {
        String url = path == null ? "" : new String(path.data, StandardCharsets.UTF_8).replaceFirst("^ts://", "");
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            return;
        Thread request = new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.getResponseCode();
                connection.disconnect();
            } catch (IOException e) {
                // no server: the player decodes nothing anyway
            }
        }, "player-request");
        request.setDaemon(true);
        request.start();
    }

    private void change(long trackId) {
        this.trackId = trackId;
        position = 0;
        duration = (int) playlist.track(trackId).number(Dorviren.METANAME_DURATION);
        played.add(trackId);
        post(25, (int) trackId, (int) (trackId >>> 32));
    }

    /** Goes on to the next track by order and repeat, or finishes; a skip does not repeat the track. */
    private void next(boolean skip) {
        int count = playlist.GetCount();
        boolean wrap = playlist.GetRepeat() == 1 || playlist.GetRepeat() == 3;
        long next = 0;
        if (!skip && playlist.GetRepeat() == 2) {
            next = trackId;
        } else if (playlist.GetOrder() >= 2) {
            if (played.size() >= count && wrap)
                played.clear();
            while (played.size() < count && (next == 0 || played.contains(next)))
                next = 1 + random.nextInt(count);
        } else {
            next = trackId < count ? trackId + 1 : wrap ? 1 : 0;
        }
        if (next == 0) {
            handler.removeCallbacks(tick);
            speed = 0;
            post(20);
        } else {
            change(next);
            post(21);
        }
    }

    public DorvirenError NextTrack() {
        if (trackId == 0)
            return DorvirenError.Failed;
        next(true);
        return DorvirenError.NoError;
    }

    public DorvirenError PreviousTrack() {
        if (trackId == 0)
            return DorvirenError.Failed;
        change(trackId > 1 ? trackId - 1 : playlist.GetRepeat() == 1 ? playlist.GetCount() : 1);
        post(21);
        return DorvirenError.NoError;
    }

    /** 1000 plays, 0 pauses; time runs on while the speed is not 0. */
    public DorvirenError SetSpeed(int speed) {
        this.speed = speed;
        handler.removeCallbacks(tick);
        if (speed != 0)
            handler.postDelayed(tick, 1000);
        post(5, speed);
        return DorvirenError.NoError;
    }

    public DorvirenError Play() {
        return trackId == 0 ? DorvirenError.Failed : SetSpeed(NORMAL_SPEED);
    }

    public DorvirenError Seek(DorvirenPosition target) {
        if (trackId == 0)
            return DorvirenError.Failed;
        position = Math.max(0, duration > 0 ? Math.min(target.getNpos(), duration) : target.getNpos());
        post(18, 0, 0, 0, 0, 0, position, duration);
        return DorvirenError.NoError;
    }

    public DorvirenError Stop() {
        handler.removeCallbacks(tick);
        if (queue != null)
            queue.purge(this);
        speed = 0;
        position = 0;
        return DorvirenError.NoError;
    }

    public DorvirenError InitMetapool(IDorvirenMetapool metapool) {
        DorvirenJNI.Metapool track = playlist == null ? null : playlist.track(trackId);
        DorvirenJNI.bind(metapool, track != null ? track : new DorvirenJNI.Metapool());
        return DorvirenError.NoError;
    }

    @Override
    public synchronized int Release() {
        Stop();
        return super.Release();
    }
}
