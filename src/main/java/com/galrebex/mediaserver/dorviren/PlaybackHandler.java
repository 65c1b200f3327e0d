/*
 * Wraps one Dorviren player and its playlist: the play methods build or accept a playlist, call
 * release() first, set currentItem and the distributed, tvContent and livestream flags, and then
 * call playTrack, which reads those values. Engine events reach eventListener through the
 * EventDispatcher, which updates the shared fields (trackId, state, position, duration,
 * currentItem, opened) that the getters return, and then notifies listeners in the order they were
 * registered. Video needs the two SurfaceViews from setSurfaces: the SurfaceHolder callbacks track
 * whether each surface exists, and video is enabled only when both do. The SurfaceManager
 * callbacks give the engine a surface for each z-order and position the secondary view.
 */
package com.galrebex.mediaserver.dorviren;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.dorviren.sdk.Dorviren;
import com.dorviren.sdk.DorvirenAudioParams;
import com.dorviren.sdk.DorvirenAudioProperties;
import com.dorviren.sdk.DorvirenDistributed;
import com.dorviren.sdk.DorvirenError;
import com.dorviren.sdk.DorvirenEvent;
import com.dorviren.sdk.DorvirenPosition;
import com.dorviren.sdk.DorvirenVideoParams;
import com.dorviren.sdk.DorvirenVideoProperties;
import com.dorviren.sdk.DorvirenVideoPropertiesFlags;
import com.dorviren.sdk.IDorvirenMetapool;
import com.dorviren.sdk.IDorvirenPlayer;
import com.dorviren.sdk.IDorvirenPlaylist;
import com.dorviren.util.DorvirenRuntimeException;
import com.dorviren.util.EventDispatcher;
import com.galrebex.mediaserver.utils.Logger;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Owns one Dorviren player and its playlist. Engine events arrive through the EventDispatcher and
 * are passed on to every registered listener. Video goes to two SurfaceViews that must be supplied
 * through setSurfaces.
 */
public class PlaybackHandler implements SurfaceHolder.Callback, DorvirenVideoParams.SurfaceManager {

    private final static String TAG = "PlaybackHandler";

    private final DorvirenHandler host;
    private final EventDispatcher eventDispatcher;
    private final List<PlaybackListener> listeners;
    private final DorvirenVideoParams videoParams = new DorvirenVideoParams();
    /**
     * Set true only by a successful EC_OPEN event and cleared by release().
     */
    private boolean opened = false;
    private IDorvirenPlaylist playlist = null;
    private IDorvirenPlayer player;
    /**
     * Starts as PLAYING before any player exists. It is changed by EC_PLAYSPEED, togglePause, stop
     * and play, and becomes INVALID only when release() drops an existing player.
     */
    private PlaybackState state = PlaybackState.PLAYING;
    /**
     * position and duration hold the last values from the timing event (code 18). EC_TRACK zeroes
     * position, and release() zeroes both.
     */
    private int position = 0;
    private int duration = 0;
    /**
     * These three flags are chosen by whichever play method started the session. playTrack reads
     * them to decide on distribution, and the EC_METADATA branch reads them to decide where the
     * item comes from.
     */
    private boolean distributed = false;
    private boolean tvContent = false;
    private boolean livestream = false;
    private boolean suspended = false;
    /**
     * Written by setAspectMode and reset to 5 by release(). getAspectMode reads videoParams, not
     * this field.
     */
    private int aspectMode = 5;
    private DorvirenItem.PlayableItem currentItem = null;
    /**
     * -1 means no track, and getTrackPosition then reports INVALID.
     */
    private long trackId = -1;
    private final Callbacks.Callback tracker = new Callbacks.Callback() {
        private int lastValue1 = -1;
        private int lastValue2 = -1;

    };

    /**
     * Gives every PlaybackListener method an empty body, so a subclass overrides only the events
     * it cares about.
     */
    public abstract static class PlaybackListenerAdapter implements PlaybackListener {

        @Override
        public void onError(DorvirenError error) {
        }

        @Override
        public void onStateChanged(PlaybackState state) {
            
        }

        @Override
        public void onTrackChanged(long trackId) {
            
        }

        @Override
        public void onWarning(DorvirenError warning) {
            
        }

        @Override
        public void onOpened(IDorvirenPlaylist playlist, long trackId) {

        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onOpenFailed(long trackId, DorvirenError error) {
            
        }

        @Override
        public void onFitModeChanged(VideoFitMode fitMode) {
        }

        @Override
        public void onMetadataChanged(DorvirenItem.PlayableItem item) {

        }

        @Override
        public void onTimeUpdate(int duration, int position, int video_sync, int audio_sync,
                int written_to_renderer) {
            
        }

        @Override
        public void onReset() {
        }

    }

    /**
     * Derived from the aspect mode in getVideoFitMode: Wall when the mode is 5, and Fill for any
     * other value, including the -1 returned when there is no player.
     */
    public enum VideoFitMode {
        Wall, Fill,
    }

    /**
     * Callbacks are made from eventListener as engine events arrive, except onReset, which reset()
     * makes.
     */
    public interface PlaybackListener {
        public void onStateChanged(PlaybackState state);

        public void onTrackChanged(long trackId);

        public void onError(DorvirenError error);

        public void onWarning(DorvirenError warning);

        /*
         * playlist: the playlist containing the opened track.
         * trackId: ID of the track for which playback has been opened.
         */
        public void onOpened(IDorvirenPlaylist playlist, long trackId);

        /**
         * Made before release() runs, so during this call getCurrentItem and getTrackId still
         * return the finished session's values.
         */
        public void onFinished();

        /*
         * trackId: ID of the track which failed to open, combined from the lower (d[1]) and
         * higher (d[2]) 32-bit parts of the event data.
         * error: the error code reported in d[0].
         */
        public void onOpenFailed(long trackId, DorvirenError error);

        /**
         * Made for event code 33 with the fit mode read back from the current video params.
         */
        public void onFitModeChanged(VideoFitMode fitMode);

        public void onMetadataChanged(DorvirenItem.PlayableItem item);

        /**
         * Timing information related to playback of the current track.
         */
        public void onTimeUpdate(int duration, int position, int video_sync, int audio_sync,
                int written_to_renderer);

        /**
         * Made after release() and after the playlist and flags have been cleared.
         */
        public void onReset();
    }

    public enum PlaybackState {
        INVALID, STOPPED, PLAYING, PAUSED,
    }

    /**
     * Computed by getTrackPosition. SINGLE counts as both start and end.
     */
    public enum TrackPosition {
        INVALID, SINGLE, FIRST, MIDDLE, LAST;

        /**
         * Returns false for INVALID, MIDDLE, LAST and for null, because EnumSet.contains returns
         * false for null.
         */
        public static boolean isAtStart(TrackPosition position) {
            return EnumSet.of(SINGLE, FIRST).contains(position);
        }

        public static boolean isAtEnd(TrackPosition position) {
            return EnumSet.of(SINGLE, LAST).contains(position);
        }
    }

    /**
     * Each value is the integer passed to playlist.SetRepeat and read back from GetRepeat.
     */
    public enum RepeatMode {
        OFF(0), ALL(1), SINGLE(2), GROUP(3),;

        private int value;

        private RepeatMode(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear scan of the constants. An integer that matches none of them returns null, which
         * getRepeatMode passes through unchanged.
         */
        public static RepeatMode fromValue(int value) {
            for (RepeatMode mode : RepeatMode.values()) {
                if (mode.getValue() == value) {
                    return mode;
                }
            }

            return null;
        }
    }

    /**
     * Each value is the integer passed to playlist.SetOrder and read back from GetOrder.
     */
    public enum PlayOrder {
        OFF(0), SEQUENTIAL(1), RANDOM(2), SHUFFLE(3), RANDOM_GROUP(4),;

        private int value;

        private PlayOrder(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for an unknown integer, which getPlayOrder passes through unchanged.
         */
        public static PlayOrder fromValue(int value) {
            for (PlayOrder order : PlayOrder.values()) {
                if (order.getValue() == value) {
                    return order;
                }
            }

            return null;
        }
    }

    /**
     * Each case may update shared fields and then loops over listeners. Listeners must not add or
     * remove themselves during a callback, because the for-each over the ArrayList would then
     * throw ConcurrentModificationException.
     */
    private final EventDispatcher.OnDorvirenEventListener eventListener = new EventDispatcher.OnDorvirenEventListener() {
        @Override
        public void onDorvirenEvent(DorvirenEvent event) {
            switch (event.getCode()) {
                // A warning changes no state; it is only logged and forwarded.
                case 16: // EC_WARNING
                    Logger.warn(TAG, "EC_WARNING: " + DorvirenError.fromInt(event.getD()[0]));
                    for (PlaybackListener listener : listeners) {
                        listener.onWarning(DorvirenError.fromInt(event.getD()[0]));
                    }
                    break;
                // d[0] is the result code, and d[1] and d[2] are the low and high halves of the
                // track id.
                case 1: { // EC_OPEN
                    // The mask stops sign extension of the low half. With d[1] = -1 and d[2] = 0
                    // the id is 4294967295; without the mask the OR would give -1, the "no track"
                    // value.
                    long trackId = (event.getD()[1] & 0xFFFFFFFFL)
                            | (((long) event.getD()[2]) << 32);
                    // A zero result counts as success. opened is set only after the listeners run,
                    // so a listener that calls isOpened inside onOpened still sees the old value.
                    if (event.getD()[0] == 0) {
                        Logger.verbose(TAG, "EC_OPEN successful: " + trackId);
                        PlaybackHandler.this.trackId = trackId;
                        for (PlaybackListener listener : listeners) {
                            listener.onOpened(playlist, trackId);
                        }
                        opened = true;
                    } else {
                        // On failure the trackId field is left unchanged, and listeners get the id
                        // decoded from the event.
                        DorvirenError err = DorvirenError.fromInt(event.getD()[0]);
                        Logger.logError(TAG, "EC_OPEN failed: " + err.toString());
                        for (PlaybackListener listener : listeners) {
                            listener.onOpenFailed(trackId, err);
                        }
                    }
                    break;
                }
                // Speed zero keeps PAUSED or STOPPED and otherwise becomes PAUSED, so a stop()
                // followed by a zero-speed event stays STOPPED. Any nonzero speed becomes PLAYING.
                // Listeners are notified even when the state did not change.
                case 5: { // EC_PLAYSPEED
                    int playSpeed = event.getD()[0];

                    if (playSpeed == 0) {
                        state = EnumSet.of(PlaybackState.PAUSED, PlaybackState.STOPPED).contains(state) ? state
                                : PlaybackState.PAUSED;
                    } else {
                        state = PlaybackState.PLAYING;
                    }

                    Logger.verbose(TAG, "EC_PLAYSPEED: " + playSpeed);
                    for (PlaybackListener listener : listeners) {
                        listener.onStateChanged(state);
                    }

                    break;
                }
                // Listeners run first; release() then drops the player and clears the item and
                // track id but keeps the playlist and flags.
                case 20: // EC_FINISHED
                    Logger.verbose(TAG, "EC_FINISHED");
                    for (PlaybackListener listener : listeners) {
                        listener.onFinished();
                    }
                    release();
                    break;
                // As with EC_FINISHED, listeners see the error before release() drops the player.
                case 15: // EC_ERROR
                    Logger.logError(TAG, "EC_ERROR: " + DorvirenError.fromInt(event.getD()[0]));

                    for (PlaybackListener listener : listeners) {
                        listener.onError(DorvirenError.fromInt(event.getD()[0]));
                    }
                    release();
                    break;
                case 33: // video state; the fit mode may have changed
                    for (PlaybackListener listener : listeners) {
                        listener.onFitModeChanged(getVideoFitMode());
                    }
                    break;
                // Unlike EC_OPEN, the id halves here are in d[0] and d[1]. currentItem is not
                // changed here; a later EC_METADATA event replaces it.
                case 25: { // EC_TRACK
                    long trackId = (event.getD()[0] & 0xFFFFFFFFL)
                            | (((long) event.getD()[1]) << 32);
                    Logger.verbose(TAG, "EC_TRACK: " + trackId);
                    PlaybackHandler.this.trackId = trackId;
                    position = 0;
                    for (PlaybackListener listener : listeners) {
                        listener.onTrackChanged(trackId);
                    }
                    break;
                }
                case 18: { // timing update
                    // Timing fields are read from the end of the event data: d[6] is duration,
                    // d[5] position, then the sync values, and d[2] is written_to_renderer.
                    final int duration = event.getD()[6];
                    final int position = event.getD()[5];
                    final int video_sync = event.getD()[4];
                    final int audio_sync = event.getD()[3];
                    final int written_to_renderer = event.getD()[2];

                    // The fields are updated before the listeners run, so getPosition called
                    // inside onTimeUpdate returns the new value.
                    PlaybackHandler.this.position = position;
                    PlaybackHandler.this.duration = duration;

                    for (PlaybackListener listener : listeners) {
                        listener.onTimeUpdate(duration, position, video_sync, audio_sync,
                                written_to_renderer);
                    }
                    break;
                }
                case 21: { // EC_METADATA
                    // Without a player there is no metapool to read, so the event is dropped.
                    if (player == null) {
                        return;
                    }

                    // The engine fills this metapool from the current player.
                    final IDorvirenMetapool metapool = new IDorvirenMetapool();
                    player.InitMetapool(metapool);

                    Logger.verbose(TAG, "EC_METADATA: Count(" + metapool.GetItemCount() + ")");

                    DorvirenItem.PlayableItem item = null;

                    // TV content keeps the item the caller supplied and re-announces it, whatever
                    // the metapool holds.
                    if (tvContent) {
                        item = currentItem;
                    } else {
                        // Metapools with two or fewer items are treated as incomplete dumps and ignored
                        if (metapool.GetItemCount() > 2) {
                            try {
                                // Distributed content is built from the player's metapool.
                                // Otherwise the metapool is refilled from the playlist for the
                                // current trackId before the item is built.
                                if (distributed) {
                                    item = (DorvirenItem.PlayableItem) DorvirenHelper.createItem(metapool, false);
                                } else {
                                    playlist.GetMetapool(trackId, 1, metapool);
                                    item = (DorvirenItem.PlayableItem) DorvirenHelper.createItem(metapool, false);
                                }
                            } catch (DorvirenException.MetapoolConversionException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Logger.warn(
                                    TAG,
                                    "Ignoring EC_METADATA update as the metapool items are too few, "
                                            + "which is probably a dump");
                        }
                    }

                    // Only a non-null item replaces currentItem and reaches listeners.
                    if (null != item) {
                        currentItem = item;
                        for (PlaybackListener listener : listeners) {
                            listener.onMetadataChanged(item);
                        }
                    } else {
                        Logger.logError(TAG, "Ignoring metapoolChange call since item is null");
                    }

                    break;
                }
                // These codes end the switch without logging. Any code not listed in the switch
                // falls to the default branch and is logged as a warning.
                case 2:
                case 3:
                case 4:
                case 9:
                case 13:
                case 19:
                case 23:
                case 24:
                case 27:
                    // known events that need no handling
                    break;
                default:
                    Logger.warn(TAG, String.format("Unhandled Dorviren EventDispatcher code (%d)", event.getCode()));
                    break;
            }
        }
    };

    /**
     * The two ready flags are set by surfaceCreated and cleared by surfaceDestroyed. Video is
     * enabled only while both are true.
     */
    private SurfaceView primarySurface = null;
    private SurfaceView secondarySurface = null;
    private boolean secondarySurfaceReady = false;
    private boolean primarySurfaceReady = false;

    /**
     * Builds the dispatcher around eventListener and sets the initial video properties: stats
     * layer off, auto target on, aspect mode 5. playTrack rebuilds these same properties on every
     * play, and the surface manager is attached only by setSurfaces.
     */
    PlaybackHandler(DorvirenHandler host) {
        this.host = host;

        eventDispatcher = new EventDispatcher(eventListener);
        listeners = new ArrayList<>();

        final DorvirenVideoProperties videoProps = new DorvirenVideoProperties();
        final DorvirenVideoPropertiesFlags videoFlags = new DorvirenVideoPropertiesFlags();
        videoFlags.setStats_layer((byte) 0);
        videoFlags.setAuto_target((byte) 1);
        videoProps.setFlags(videoFlags);
        videoProps.setAspect_mode(5);

        videoParams.setProps(videoProps);
    }

    /**
     * Steps run in this order: init playback, optionally turn distribution off, attach the event
     * queue, audio params, video params, and finally PlayTrack. Any engine error becomes an
     * UnhandledException. Callers must set currentItem first, because it is read here; a null
     * item, whose metadata could not be read, leaves distribution on.
     */
    private void playTrack(final long track) throws DorvirenException.UnhandledException {
        // Stored before any engine call, so the id remains even if a later step throws.
        trackId = track;

        try {
            // A new player is created on every call; the play methods have already released the
            // previous one.
            player = new IDorvirenPlayer();
            DorvirenError play_err;

            play_err = playlist.InitPlayback(player);
            DorvirenRuntimeException.throwOnError(play_err);

            final DorvirenItem.PlayableItem item = getCurrentItem();
            // && binds tighter than ||, so distribution is disabled when distributed is true, or
            // livestream is true, or a non-null item is AUDIO or IMAGE. For example, playShared
            // sets distributed and so disables it, while playFromPlaylist with a video item leaves
            // it untouched.
            if (distributed || livestream || item != null &&
                    (item.getContentType() == DorvirenItem.PlayableItem.ContentType.AUDIO ||
                    item.getContentType() == DorvirenItem.PlayableItem.ContentType.IMAGE)) {
                DorvirenDistributed dist = new DorvirenDistributed();
                dist.setDisabled(1);
                player.SetDistributed(dist);
            }

            // The event queue is attached before PlayTrack is issued.
            play_err = player.SetEventQueue(eventDispatcher.getInputQueue());
            DorvirenRuntimeException.throwOnError(play_err);

            // Each new player starts at volume 100 and unmuted; setMuted changes this afterwards.
            final DorvirenAudioProperties audioProps = new DorvirenAudioProperties();
            audioProps.setVolume(100);
            audioProps.setMute(0);

            final DorvirenAudioParams audioParams = new DorvirenAudioParams();
            audioParams.setProps(audioProps);

            play_err = player.SetAudioParams(audioParams);
            DorvirenRuntimeException.throwOnError(play_err);

            /*
             * Generate DorvirenVideoParams
             */
            final DorvirenVideoProperties videoProps = new DorvirenVideoProperties();
            final DorvirenVideoPropertiesFlags videoFlags = new DorvirenVideoPropertiesFlags();
            videoFlags.setStats_layer((byte) 0);
            videoFlags.setAuto_target((byte) 1);
            videoProps.setFlags(videoFlags);
            videoProps.setAspect_mode(5);

            videoParams.setProps(videoProps);
            // Video starts disabled unless both surfaces already exist. Otherwise surfaceCreated
            // turns it on once both surfaces exist and a player is present. Rebuilding the props
            // resets aspect mode to 5, matching the value release() stores in aspectMode.
            videoParams.setDisabled(1);
            // When both surfaces exist, the primary view's current size is used as the surface
            // size.
            if (secondarySurfaceReady && primarySurfaceReady) {
                videoParams.setSurfaceSize(primarySurface.getWidth(), primarySurface.getHeight());
                videoParams.setDisabled(0);
            }

            play_err = player.SetVideoParams(videoParams);
            DorvirenRuntimeException.throwOnError(play_err);

            play_err = player.PlayTrack(track);
            DorvirenRuntimeException.throwOnError(play_err);
        } catch (DorvirenRuntimeException e) {
            /*
             * Errors here are not expected, so they are rethrown as unhandled exceptions
             */

            throw new DorvirenException.UnhandledException(e.getDorvirenError());
        }
    }

    /**
     * The layout is changed in a Runnable posted to the main looper, because Android views may
     * only be changed on the UI thread. It therefore runs later, not before this method returns.
     * The view's current params are copied into FrameLayout.LayoutParams, then the margins and
     * size are replaced.
     */
    private void layoutSurface(final SurfaceView surface, final int left, final int top, final int width,
            final int height) {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp =
                        new FrameLayout.LayoutParams(surface.getLayoutParams());
                lp.leftMargin = left;
                lp.topMargin = top;
                lp.width = width;
                lp.height = height;
                surface.setLayoutParams(lp);
                surface.invalidate();
                surface.requestLayout();
            }
        });
    }

    /**
     * Builds a one-track playlist for a single item. The playlist is created and filled before any
     * field is assigned, so if CreatePlaylist or AppendTrack fails, the unchecked
     * DorvirenRuntimeException leaves the previous playlist in place, with no player, since
     * release() has already run.
     */
    private void playSingle(DorvirenItem.PlayableItem item, String message, boolean distributed, boolean tvContent, boolean livestream) throws DorvirenException.UnhandledException {
        Logger.debug(TAG, message);

        release();

        final IDorvirenPlaylist playlist = new IDorvirenPlaylist();
        DorvirenError err = Dorviren.CreatePlaylist(playlist);
        DorvirenRuntimeException.throwOnError(err);

        err = playlist.AppendTrack(item.getPath());
        DorvirenRuntimeException.throwOnError(err);

        this.playlist = playlist;
        this.currentItem = item;
        this.distributed = distributed;
        this.tvContent = tvContent;
        this.livestream = livestream;

        // The one appended track is started as track 1; playList likewise passes a 1-based
        // position.
        playTrack(1);
    }

    /**
     * Does nothing without a player, and then aspectMode is not updated either. The error from
     * SetVideoParams is not checked.
     */
    private void setAspectMode(int mode) {
        if (player == null) {
            return;
        }

        aspectMode = mode;

        DorvirenVideoProperties videoProps = videoParams.getProps();
        videoProps.setAspect_mode(mode);
        videoParams.setProps(videoProps);
        player.SetVideoParams(videoParams);
    }

    /**
     * Returns -1 when there is no player; otherwise it returns the mode stored in videoParams.
     */
    private int getAspectMode() {
        if (player == null) {
            return -1;
        }

        return videoParams.getProps().getAspect_mode();
    }

    /**
     * Stops and frees the engine player, then clears the per-track fields. The playlist and the
     * distributed, tvContent and livestream flags are kept; reset() clears those. state becomes
     * INVALID only if a player existed.
     */
    private void release() {
        if (player != null) {
            Logger.debug(TAG, "Dorviren Player is STOPPED");
            player.Stop();
            player.Release();
            player = null;
            state = PlaybackState.INVALID;
        }

        opened = false;
        position = 0;
        duration = 0;
        currentItem = null;
        trackId = -1;
        aspectMode = 5;
    }

    /**
     * Needs an existing player, because player is used without a null check. The position goes
     * into DorvirenPosition with unit 1, and any error other than NoError is converted by
     * DorvirenException.fromError.
     */
    public void seek(int position) throws DorvirenException {
        DorvirenPosition playPosition = new DorvirenPosition();
        playPosition.setNpos(position);
        playPosition.setUnit(1);

        final DorvirenError err = player.Seek(playPosition);
        if (err != DorvirenError.NoError) {
            throw DorvirenException.fromError(err);
        }

    }

    /**
     * Registers this object as the holder callback for both views and as the engine's surface
     * manager. It must run before the surface callbacks and detachSurfaces, which use both views
     * without null checks.
     */
    public void setSurfaces(SurfaceView primarySurface, SurfaceView secondarySurface) {
        this.primarySurface = primarySurface;
        this.primarySurface.getHolder().addCallback(this);
        this.secondarySurface = secondarySurface;
        this.secondarySurface.getHolder().addCallback(this);
        videoParams.setSurfaceManager(this);
    }

    /**
     * Uses the caller's playlist as it is. currentItem stays null if its metadata cannot be
     * converted, and all three flags are cleared.
     */
    public void playFromPlaylist(IDorvirenPlaylist playlist, final long track) throws DorvirenException.UnhandledException {
        Logger.debug(TAG, String.format("Playing Track#%d from provided Playlist", track));

        release();

        this.playlist = playlist;
        try {
            currentItem = (DorvirenItem.PlayableItem) DorvirenHelper.createItemFromPlaylist(playlist, track, false);
        } catch (DorvirenException.MetapoolConversionException e) {
            e.printStackTrace();
        }
        distributed = false;
        tvContent = false;
        livestream = false;
        playTrack(track);
    }

    /**
     * Plays as distributed content, which makes playTrack disable distribution.
     */
    public void playShared(final DorvirenItem.PlayableItem item) throws DorvirenException.UnhandledException {
        playSingle(item, "Playing shared/distributed content: " + item.getName(), true, false, false);
    }

    public void addListener(PlaybackListener listener) {
        listeners.add(listener);
    }

    /**
     * Needs a playlist, which is used without a null check. A failure is logged, not thrown.
     */
    public void setPlayOrder(final PlayOrder order) {

        final DorvirenError err = playlist.SetOrder(order.getValue());

        if (err == DorvirenError.NoError) {
            Logger.info(TAG, String.format("Playlist play-order changed (%s)", order.name()));
        } else {
            Logger.warn(
                    TAG, String.format("Problem in changing playlist play-order (%s) due to -> %s", order.name(),
                            err.toString()));
        }
    }

    /**
     * Needs a playlist; as with setPlayOrder, a failure is only logged.
     */
    public void setRepeatMode(final RepeatMode mode) {

        final DorvirenError err = playlist.SetRepeat(mode.getValue());

        if (err == DorvirenError.NoError) {

            Logger.info(TAG, String.format("Playlist repeat mode changed (%s)", mode.name()));
        } else {

            Logger.warn(
                    TAG, String.format("Problem in changing playlist repeat mode (%s) due to -> %s", mode.name(),
                            err.toString()));
        }
    }

    /**
     * Turns the URL into a channel item and plays it through the TV-content path.
     */
    public void playUrl(String url) throws DorvirenException.UnhandledException {
        final DorvirenItem.PlayableItem channel = DorvirenItem.PlayableItem.currentChannel(url);
        playTvContent(channel);
    }

    /**
     * position is 1-based: position 2 selects list.get(1) and calls playTrack(2). An empty list or
     * a position outside 1..size throws IndexOutOfBoundsException after the new playlist has been
     * stored. livestream is set true here, which makes playTrack disable distribution.
     */
    public void playList(ArrayList<DorvirenItem.PlayableItem> list, final long position) throws DorvirenException.UnhandledException {
        release();

        final IDorvirenPlaylist playlist = new IDorvirenPlaylist();
        final DorvirenError err = Dorviren.CreatePlaylist(playlist);
        DorvirenRuntimeException.throwOnError(err);

        for (DorvirenItem.PlayableItem item : list) {
            DorvirenRuntimeException.throwOnError(playlist.AppendTrack(item.getPath()));
        }

        this.playlist = playlist;
        this.currentItem = list.get((int) position - 1);
        distributed = false;
        tvContent = false;
        livestream = true;

        playTrack(position);
    }

    /**
     * Only stored and reported; nothing else in this class reads it.
     */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public IDorvirenPlaylist getPlaylist() {
        return playlist;
    }

    public void playTvContent(final DorvirenItem.PlayableItem item) throws DorvirenException.UnhandledException {
        playSingle(item, "Playing Tv content: " + item.getName(), false, true, false);
    }

    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reads the current audio params, changes only the mute flag and writes them back. It does
     * nothing without a player, and errors are not checked.
     */
    public void setMuted(boolean muted) {
        if (player != null) {
            DorvirenAudioParams params = new DorvirenAudioParams();
            player.GetAudioParams(params);
            params.getProps().setMute(muted ? 1 : 0);
            player.SetAudioParams(params);
        }
    }

    public long getTrackId() {
        return trackId;
    }

    public void playLivestream(final DorvirenItem.PlayableItem item) throws DorvirenException.UnhandledException {
        playSingle(item, "Playing WifiCamera livestream: " + item.getName(), false, false, true);
    }

    public boolean isDistributed() {
        return distributed;
    }

    public DorvirenItem.PlayableItem getCurrentItem() {
        return currentItem;
    }

    /**
     * SINGLE is chosen whenever there is one track, before the index is checked. For example, with
     * 3 tracks, index 1 gives FIRST, 3 gives LAST and 2 gives MIDDLE.
     */
    public TrackPosition getTrackPosition() {
        TrackPosition position;

        if (trackId == -1 || playlist == null) {
            position = TrackPosition.INVALID;
        } else {
            final int index = playlist.GetIndex(trackId);
            final int total = playlist.GetCount();

            position =
                    total == 1 ? TrackPosition.SINGLE : index == 1 ? TrackPosition.FIRST : index == total ? TrackPosition.LAST
                            : TrackPosition.MIDDLE;
        }

        return position;
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Video is disabled in the engine before both holder callbacks are removed. Both views must
     * have been set, because they are used without null checks.
     */
    public void detachSurfaces() {
        if (player != null) {
            videoParams.setDisabled(1);
            DorvirenRuntimeException.throwOnError(player.SetVideoParams(videoParams));
        }

        videoParams.setSurfaceManager(null);

        secondarySurface.getHolder().removeCallback(this);
        secondarySurface = null;
        secondarySurfaceReady = false;

        primarySurface.getHolder().removeCallback(this);
        primarySurface = null;
        primarySurfaceReady = false;
    }

    /**
     * Needs an existing player. The new track is reported later through EC_TRACK.
     */
    public void nextTrack() {
        player.NextTrack();
    }

    public void previousTrack() {
        player.PreviousTrack();
    }

    /**
     * Only acts in PLAYING or PAUSED with a player. The state is flipped locally, for example from
     * PAUSED to PLAYING with speed 1000, and the later EC_PLAYSPEED event confirms it.
     */
    public void togglePause() {
        if (!EnumSet.of(PlaybackState.PLAYING, PlaybackState.PAUSED).contains(state) || player == null) {
            return;
        }

        state = (state == PlaybackState.PAUSED ? PlaybackState.PLAYING : PlaybackState.PAUSED);
        player.SetSpeed(state == PlaybackState.PLAYING ? 1000 : 0);
    }

    public PlaybackState getState() {
        return state;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Falls back to OFF without a playlist, but may return null if the playlist reports an
     * unlisted value.
     */
    public RepeatMode getRepeatMode() {
        return playlist != null ? RepeatMode.fromValue(playlist.GetRepeat()) : RepeatMode.OFF;
    }

    /**
     * Falls back to SEQUENTIAL without a playlist; fromValue may return null here too.
     */
    public PlayOrder getPlayOrder() {
        return playlist != null ? PlayOrder.fromValue(playlist.GetOrder()) : PlayOrder.SEQUENTIAL;
    }

    /**
     * The engine asks for a surface by z-order. A positive value gets the primary view, and zero
     * or a negative value gets the secondary view.
     */
    @Override
    public Surface onSurfaceCreate(int zOrder) {
        return zOrder > 0 ? primarySurface.getHolder().getSurface() : secondarySurface.getHolder().getSurface();
    }

    /**
     * Only the secondary view is moved. w and h are treated as right and bottom edges, so x = 100
     * and w = 740 give a width of 640. The result is at least 1 when w is not greater than x.
     */
    @Override
    public void onSurfaceRelayout(Surface surface, int x, int y, int w, int h) {
        if (surface != secondarySurface.getHolder().getSurface()) {
            return;
        }

        int width = Math.max(w - x, 1);
        int height = Math.max(h - y, 1);

        layoutSurface(secondarySurface, x, y, width, height);
    }

    /**
     * Collapses the secondary view to 1x1 at the origin, but only while it is ready.
     */
    @Override
    public void onSurfaceRelease(Surface surface) {
        if (surface != secondarySurface.getHolder().getSurface() || !secondarySurfaceReady) {
            return;
        }

        layoutSurface(secondarySurface, 0, 0, 1, 1);
    }

    public VideoFitMode getVideoFitMode() {
        final int mode = getAspectMode();

        return mode == 5 ? VideoFitMode.Wall : VideoFitMode.Fill;
    }

    public boolean hasPlayer() {
        return player != null;
    }

    /**
     * Switches between modes 5 and 2. Without a player getAspectMode returns -1, so
     * setAspectMode(5) is called and returns at once.
     */
    public void toggleAspectMode() {
        setAspectMode(getAspectMode() == 5 ? 2 : 5);
    }

    /**
     * Unlike release(), also drops the playlist and clears the three flags before the listeners
     * are told.
     */
    public void reset() {
        Logger.verbose(TAG, "RESET PlaybackHandler");

        release();

        if (playlist != null) {
            playlist = null;
        }

        tvContent = false;
        distributed = false;
        livestream = false;

        for (PlaybackListener listener : listeners) {
            listener.onReset();
        }
    }

    /**
     * Only the primary view resizes the video. The view's own width and height are used, not the
     * callback's arguments.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (player != null && holder == primarySurface.getHolder()) {
            videoParams.setSurfaceSize(primarySurface.getWidth(), primarySurface.getHeight());
            DorvirenRuntimeException.throwOnError(player.SetVideoParams(videoParams));
        }
    }

    /**
     * Video is enabled here only when a player already exists; otherwise playTrack enables it when
     * it builds the video params.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == secondarySurface.getHolder()) {
            secondarySurfaceReady = true;
        } else if (holder == primarySurface.getHolder()) {
            primarySurfaceReady = true;
        }

        if (secondarySurfaceReady && primarySurfaceReady && player != null) {
            videoParams.setSurfaceSize(primarySurface.getWidth(), primarySurface.getHeight());
            videoParams.setDisabled(0);
            DorvirenRuntimeException.throwOnError(player.SetVideoParams(videoParams));
        }
    }

    /**
     * Losing either surface stops the player without releasing it, and the state field is not
     * changed.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (holder == secondarySurface.getHolder()) {
            secondarySurfaceReady = false;
        } else if (holder == primarySurface.getHolder()) {
            primarySurfaceReady = false;
        }

        if ((!secondarySurfaceReady || !primarySurfaceReady) && player != null) {
            DorvirenRuntimeException.throwOnError(player.Stop());
        }
    }

    public void pauseIfPlaying() {
        if (getState() == PlaybackState.PLAYING) {
            togglePause();
        }
    }

    public void resumeIfPaused() {
        if (getState() == PlaybackState.PAUSED) {
            togglePause();
        }
    }

    /**
     * Reads state once through getState before deciding whether to stop.
     */
    public void stop() {
        final PlaybackState state = getState();

        // If the state is already STOPPED or INVALID, or no player exists, nothing happens. The
        // player is kept, unlike in release().
        if (!EnumSet.of(PlaybackState.STOPPED, PlaybackState.INVALID).contains(state) && player != null) {
            player.Stop();
            this.state = PlaybackState.STOPPED;
        }
    }

    /**
     * Calls Play from any state except PLAYING when a player exists, including STOPPED and
     * INVALID.
     */
    public void play() {
        if (getState() != PlaybackState.PLAYING && player != null) {
            player.Play();
            state = PlaybackState.PLAYING;
        }
    }

    /**
     * Reports false when there is no player; otherwise it reads the player's current mute flag.
     */
    public boolean isMuted() {
        boolean muted = false;

        if (player != null) {
            DorvirenAudioParams params = new DorvirenAudioParams();
            player.GetAudioParams(params);
            muted = params.getProps().getMute() != 0;
        }

        return muted;
    }
}
