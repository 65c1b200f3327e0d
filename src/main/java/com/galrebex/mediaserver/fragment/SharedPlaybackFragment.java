/*
 * Shows a shared, distributed playback fullscreen: the video surfaces, a progress display and an
 * aspect toggle, with no track or play controls. onCreate takes the host activity and the player,
 * and onViewCreated throws unless there is an item argument and player.isDistributed() is true.
 * The seek bar is display only; it moves through onTimeUpdate. onResume attaches the surfaces and
 * a listener that updates the progress and aspect icon, onPause removes them, and the decor view
 * listener shows the controls only while the system UI is visible.
 */
package com.galrebex.mediaserver.fragment;

import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.activity.PlayerFullscreen;
import com.galrebex.mediaserver.dorviren.DorvirenHelper;
import com.galrebex.mediaserver.dorviren.DorvirenItem;
import com.galrebex.mediaserver.dorviren.PlaybackHandler;
import com.galrebex.mediaserver.dorviren.PlaybackHandler.PlaybackListenerAdapter;
import com.galrebex.mediaserver.dorviren.PlaybackHandler.VideoFitMode;

/**
 * Fullscreen view of a shared playback
 */
public class SharedPlaybackFragment extends BaseFragment {
    private final String tag = "FragPlayerFullscreenSharedPlayback";
    /**
     * Cast in onCreate; hosting this in another activity type throws ClassCastException.
     */
    private PlayerFullscreen activity = null;

    private LinearLayout controlsLayout = null;
    private SurfaceView overlaySurface = null;
    private SurfaceView videoSurface = null;
    private SeekBar seekBar = null;
    private TextView progressText = null;
    private TextView totalText = null;
    private ImageView aspectButton = null;

    private PlaybackHandler player = null;
    private DorvirenItem.PlayableItem playableItem = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_player_fullscreen_shared_playback, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLogTag(tag);
        super.onCreate(savedInstanceState);

        this.activity = (PlayerFullscreen) getBaseActivity();
        // Must be set before onViewCreated, which reads isDistributed and the fit mode.
        this.player = getBaseActivity().getNibApplication().getDorvirenHandler().getController();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws when the arguments or the item are missing; the next check also throws when the
        // player is not distributed.
        if ((getArguments() == null) || ((playableItem = getArguments().getParcelable("prclPlayableItem_SharedPlayback")) == null)) {
            throw new RuntimeException("EXTRA_PLAYABLE_ITEM not available as argument");
        }

        // check for shared session
        if (!player.isDistributed()) throw new RuntimeException("Playback is not shared. Invalid fragment selected.");

        // look up views
        controlsLayout = (LinearLayout) view.findViewById(R.id.layoutControls);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        aspectButton = (ImageView) view.findViewById(R.id.btnAspect);
        progressText = (TextView) view.findViewById(R.id.lblSeekProgress);
        totalText = (TextView) view.findViewById(R.id.lblSeekTotal);
        videoSurface = (SurfaceView) view.findViewById(R.id.surfaceVideo);
        overlaySurface = (SurfaceView) view.findViewById(R.id.surfaceOverlay);

        // make overlay surface semi-transparent
        overlaySurface.setZOrderMediaOverlay(true);
        overlaySurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        // set duration text
        totalText.setText(DorvirenHelper.formatDuration(playableItem.getDuration()));

        // set initial look and events
        seekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.volvo_highlighter), PorterDuff.Mode.SRC_IN));
        // Disabled and with a touch listener that consumes every event, so the thumb can't be
        // dragged and no seek is ever requested here.
        seekBar.setEnabled(false);
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true; /* drop event */
            }
        });

        // configure aspect button
        updateAspectIcon();

        aspectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the fit mode changes here; the icon follows through onFitModeChanged in the
                // listener.
                player.toggleAspectMode();
            }
        });

        // watch for system UI changes
        getBaseActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Show the controls while the system UI is visible,
                // hide them when the screen is fullscreen
                controlsLayout.setVisibility(((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached on every onResume() and released in onPause().
        player.setSurfaces(overlaySurface, videoSurface);
        player.addListener(listener);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The listener is removed before the surfaces are detached, so no update arrives after
        // they go away.
        player.removeListener(listener);
        player.detachSurfaces();
    }

    /**
     * A negative duration keeps the current maximum and total label; otherwise the bar's range
     * becomes the duration in milliseconds.
     */
    private void updateProgress(int duration, int ms) {
        if (duration >= 0) {
            seekBar.setMax(duration);
            totalText.setText(DorvirenHelper.formatDuration(duration));
        }

        seekBar.setProgress(ms);
        progressText.setText(DorvirenHelper.formatDuration(ms));
    }

    /**
     * Only Wall and Fill set an icon; any other value leaves the current one.
     */
    private void updateAspectIcon() {
        switch (player.getVideoFitMode()) {
            case Wall:
                aspectButton.setImageResource(R.drawable.ic_action_toolbar_maximize);
                break;
            case Fill:
                aspectButton.setImageResource(R.drawable.ic_action_toolbar_minimize);
                break;

        }
    }

    /**
     * A single instance, so onPause removes the same object that onResume added; only time and fit
     * mode updates are handled.
     */
    private final PlaybackListenerAdapter listener = new PlaybackListenerAdapter() {
        @Override
        public void onTimeUpdate(int duration, int ms, int video_sync, int audio_sync, int written_to_renderer) {
            updateProgress(duration, ms);
        }

        @Override
        public void onFitModeChanged(VideoFitMode mode) {
            updateAspectIcon();
        }
    };
}
