/*
 * Stand-in for the media engine's playlist (the engine can't be had here), in plain Java. Each track is a metapool and
 * its id is its 1-based index. Open on a server's path browses the server's ContentDirectory (DorvirenUpnp), then
 * posts event 21 {first offset, last offset, count}; AppendTrack adds a URL as a track.
 */
package com.dorviren.sdk;

import java.util.ArrayList;
import java.util.List;

public class IDorvirenPlaylist extends IDorvirenUnknown {
    private final List<DorvirenJNI.Metapool> tracks = new ArrayList<>();
    private DorvirenJNI.EventQueue queue;
    private int order = 1;
    private int repeat = 0;
    private boolean closed;

    public DorvirenError SetEventQueue(IDorvirenEventQueue eventQueue) {
        queue = DorvirenJNI.get(IDorvirenEventQueue.getCPtr(eventQueue));
        return DorvirenError.NoError;
    }

    public DorvirenError Open(String uri, int accessMode, DorvirenVFSAttributes attributes) {
        return DorvirenUpnp.browse(uri, this);
    }

    /** The browse has ended, with no tracks if it failed. */
    void opened(List<DorvirenJNI.Metapool> loaded) {
        int count;
        synchronized (this) {
            tracks.clear();
            tracks.addAll(loaded);
            count = tracks.size();
        }
        if (queue != null && !closed)
            queue.post(this, 21, 0, count - 1, count);
    }

    public synchronized int GetCount() {
        return tracks.size();
    }

    public synchronized int GetIndexOfTrackOffset(int offset) {
        return offset >= 0 && offset < tracks.size() ? offset + 1 : 0;
    }

    public synchronized long GetTrack(int index) {
        return index >= 1 && index <= tracks.size() ? index : 0;
    }

    public synchronized int GetIndex(long trackId) {
        return trackId >= 1 && trackId <= tracks.size() ? (int) trackId : 0;
    }

    synchronized DorvirenJNI.Metapool track(long trackId) {
        return GetIndex(trackId) == 0 ? null : tracks.get((int) trackId - 1);
    }

    public DorvirenError GetMetapool(long trackId, int flags, IDorvirenMetapool metapool) {
        DorvirenJNI.Metapool track = track(trackId);
        if (track == null)
            return DorvirenError.Failed;
        DorvirenJNI.bind(metapool, track);
        return DorvirenError.NoError;
    }

    public synchronized DorvirenError AppendTrack(String url) {
        tracks.add(DorvirenUpnp.track(url));
        return DorvirenError.NoError;
    }

    public DorvirenError InitPlayback(IDorvirenPlayer player) {
        player.playlist = this;
        return DorvirenError.NoError;
    }

    public DorvirenError SetOrder(int order) {
        this.order = order;
        return DorvirenError.NoError;
    }

    public int GetOrder() {
        return order;
    }

    public DorvirenError SetRepeat(int repeat) {
        this.repeat = repeat;
        return DorvirenError.NoError;
    }

    public int GetRepeat() {
        return repeat;
    }

    public DorvirenError Close() {
        closed = true;
        if (queue != null)
            queue.purge(this);
        return DorvirenError.NoError;
    }
}
