/*
 * Plays video fullscreen with play/pause, previous/next, aspect and seek controls that hide
 * themselves. Every interaction calls scheduleControlsHide, which restarts a five-second task
 * asking PlayerFullscreen to toggle the system UI. The decor view listener then shows the controls
 * and restarts the timer when the system UI becomes visible, and hides them and cancels the timer
 * when it goes fullscreen. A playback listener added in onResume keeps the time, nav buttons,
 * aspect icon, play/pause icon and keep-screen-on flag up to date. onPause removes it, detaches
 * the surfaces and drops any pending hide.
 */
package com.galrebex.mediaserver.fragment;

import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.activity.PlayerFullscreen;
import com.galrebex.mediaserver.dorviren.DorvirenException;
import com.galrebex.mediaserver.dorviren.DorvirenHelper;
import com.galrebex.mediaserver.dorviren.DorvirenItem;
import com.galrebex.mediaserver.dorviren.PlaybackHandler;
import com.galrebex.mediaserver.dorviren.PlaybackHandler.PlayOrder;
import com.galrebex.mediaserver.dorviren.PlaybackHandler.PlaybackListenerAdapter;
import com.galrebex.mediaserver.dorviren.PlaybackHandler.PlaybackState;
import com.galrebex.mediaserver.dorviren.PlaybackHandler.RepeatMode;
import com.galrebex.mediaserver.dorviren.PlaybackHandler.TrackPosition;
import com.galrebex.mediaserver.dorviren.PlaybackHandler.VideoFitMode;

/**
 * Fullscreen video player
 */
public class PlayerVideoFragment extends BaseFragment {
    private final String tag = "FragPlayerFullscreenVideo";
    /**
     * Its duration fills the total label until the first onTimeUpdate sets the real maximum.
     */
    private DorvirenItem.PlayableItem playableItem = null;
    private PlaybackHandler player = null;

    private LinearLayout controlsLayout = null;
    private SeekBar seekBar = null;
    private TextView progressText = null;
    private TextView totalText = null;
    private ImageView aspectButton;

    private ImageView playPauseButton;

    private ImageView nextButton;

    private ImageView previousButton;
    private SurfaceView overlaySurface = null;
    private SurfaceView videoSurface = null;

    private void enableButton(ImageView button) {
        button.setEnabled(true);
        button.setAlpha(1.0f);
    }

    private void disableButton(ImageView button) {
        button.setEnabled(false);
        button.setAlpha(0.3f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_player_fullscreen_video, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLogTag(tag);
        super.onCreate(savedInstanceState);
        this.player = getBaseActivity().getNibApplication().getDorvirenHandler().getController();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Adds one action with item id 1, always shown in the toolbar with the share icon.
        MenuItem sharedPlayback = menu.add(Menu.NONE, 1, 0, getBaseActivity().getStyledString(R.string.shared_playback));
        sharedPlayback.setIcon(R.drawable.ic_action_toolbar_share0);
        sharedPlayback.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The item is assigned inside the condition, so a missing bundle or item throws before any
        // view is touched.
        if ((getArguments() == null) || ((playableItem = getArguments().getParcelable("prclPlayableItem_Video")) == null)) {
            throw new RuntimeException("EXTRA_PLAYABLE_ITEM not available as argument");
        }
        boolean hideChrome = (getArguments() != null) ? getArguments().getBoolean("prclHideChrome", false) : false;

        controlsLayout = (LinearLayout) view.findViewById(R.id.layoutControls);
        previousButton = (ImageView) view.findViewById(R.id.btnPrevious);
        playPauseButton = (ImageView) view.findViewById(R.id.btnPlayPause);
        nextButton = (ImageView) view.findViewById(R.id.btnNext);
        aspectButton = (ImageView) view.findViewById(R.id.btnAspect);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        progressText = (TextView) view.findViewById(R.id.lblSeekProgress);
        totalText = (TextView) view.findViewById(R.id.lblSeekTotal);
        videoSurface = (SurfaceView) view.findViewById(R.id.surfaceVideo);
        overlaySurface = (SurfaceView) view.findViewById(R.id.surfaceOverlay);

        // make overlay surface semi-transparent
        overlaySurface.setZOrderMediaOverlay(true);
        overlaySurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        // set duration text
        totalText.setText(DorvirenHelper.formatDuration(playableItem.getDuration()));
        // SRC_IN tints only the drawable's painted pixels with the highlighter colour and keeps
        // their alpha.
        seekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.volvo_highlighter), PorterDuff.Mode.SRC_IN));

        // setup button states
        updateNavButtons();
        // Passes null as the activity background bitmap, while the image fragment puts the
        // thumbnail there.
        getBaseActivity().setBackgroundBitmap(null);

        // setup button listeners
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each control also restarts the hide timer, so the controls stay up for five
                // seconds after the last tap.
                player.nextTrack();
                scheduleControlsHide();
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.previousTrack();
                scheduleControlsHide();
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.togglePause();
                scheduleControlsHide();
            }
        });

        // configure aspect button
        updateAspectIcon();

        aspectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.toggleAspectMode();
                scheduleControlsHide();
            }
        });

        // progress listener
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int ms, boolean fromTouch) {
                // Runs for user drags and for setProgress calls from updateProgress alike; the -1
                // duration leaves the maximum and the total label untouched and only updates the
                // elapsed label.
                updateProgress(-1, ms);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                scheduleControlsHide();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only on release, not while dragging. On a DorvirenException the
                // message is shown and the bar stays where it was dropped until the next time
                // update.
                scheduleControlsHide();

                try {
                    // The progress is passed straight through as milliseconds; its range comes
                    // from the duration set in updateProgress.
                    player.seek(seekBar.getProgress());
                } catch (DorvirenException e) {
                    getBaseActivity().showMessage(e.getMessage());
                }
            }
        });

        // With hideChrome the controls start invisible and no hide is scheduled; otherwise they go
        // away five seconds after the view is set up.
        if (hideChrome) controlsLayout.setVisibility(View.INVISIBLE);
        else scheduleControlsHide();

        getBaseActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Show the controls while the system UI is visible,
                // hide them when the screen is fullscreen
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    // Showing the controls again also arms a new five-second hide.
                    controlsLayout.setVisibility(View.VISIBLE);
                    scheduleControlsHide();
                } else {
                    controlsLayout.setVisibility(View.INVISIBLE);
                    // Fullscreen already hides the controls, so a pending toggle would only bring
                    // the system UI back.
                    handler.removeCallbacks(hideControlsTask);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // rebind to player
        playPauseButton.setImageResource((player.getState() == PlaybackState.PAUSED) ? R.drawable.ic_action_toolbar_play : R.drawable.ic_action_toolbar_pause);
        // Surfaces are attached on every resume and detached in onPause, so the player draws only
        // while this fragment is visible.
        player.setSurfaces(overlaySurface, videoSurface);
        player.addListener(listener);

        // allow screensaver if no playback is opened
        if ((player != null) && (!player.isOpened())) getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Restarts the hide timer after each return to the foreground.
        scheduleControlsHide();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is removed first, so callbacks stop before the surfaces go away.
        player.removeListener(listener);
        player.detachSurfaces();
        // Cancels a pending hide so the task does not run after onPause().
        handler.removeCallbacks(hideControlsTask);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The decor view outlives these controls, so the listener set in onViewCreated goes with them.
        getBaseActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
    }

    /**
     * INVALID disables both buttons. Otherwise a button is disabled only at its end of the list
     * with repeat OFF and SEQUENTIAL order; any other mode or order leaves it enabled.
     */
    private void updateNavButtons() {
        TrackPosition pos = player.getTrackPosition();

        // handle Dorviren state
        if (pos == TrackPosition.INVALID) {
            disableButton(nextButton);
            disableButton(previousButton);
        } else {
            boolean isNoneRepeat = (player.getRepeatMode() == RepeatMode.OFF);
            boolean isSequential = (player.getPlayOrder() == PlayOrder.SEQUENTIAL);

            if (TrackPosition.isAtEnd(pos) && isNoneRepeat && isSequential) disableButton(nextButton);
            else enableButton(nextButton);

            if (TrackPosition.isAtStart(pos) && isNoneRepeat && isSequential) disableButton(previousButton);
            else enableButton(previousButton);
        }
    }

    /**
     * The no-argument constructor binds to the Looper of the thread that constructs the fragment;
     * hideControlsTask runs on that thread.
     */
    Handler handler = new Handler();

    /**
     * Toggling the system UI fires the decor view listener, which then hides or shows the
     * controls.
     */
    Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            // Skips the call when getActivity() is null. The cast assumes the host is PlayerFullscreen.
            if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((PlayerFullscreen) getActivity()).toggleSystemUi();
                }
            });
        }
    };

    /**
     * Removing before posting keeps at most one hide pending. Example: taps at 0 s and 3 s leave
     * one hide, due at 8 s.
     */
    private void scheduleControlsHide() {
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 5000);
    }

    /**
     * A negative duration means "keep the current maximum". Example: onTimeUpdate(90000, 30000)
     * sets the maximum to 90000 and the thumb to 30000, and formats both labels with
     * formatDuration.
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
     * A single instance, so removeListener in onPause gets the object that onResume added.
     */
    private final PlaybackListenerAdapter listener = new PlaybackListenerAdapter() {
        @Override
        public void onTimeUpdate(int duration, int ms, int video_sync, int audio_sync, int written_to_renderer) {
            updateProgress(duration, ms);
        }

        @Override
        public void onTrackChanged(long idEntry) {
            updateNavButtons();
        }

        @Override
        public void onFitModeChanged(VideoFitMode mode) {
            updateAspectIcon();
        }

        @Override
        public void onStateChanged(final PlaybackState state) {
            // A paused player shows the play icon and any other state the pause icon, the same
            // choice onResume makes.
            playPauseButton.setImageResource((state == PlaybackState.PAUSED) ? R.drawable.ic_action_toolbar_play : R.drawable.ic_action_toolbar_pause);
            // The window flags are changed on the UI thread; the screen is kept on in every state
            // except PAUSED.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // disable screensaver when playing
                    if (state == PlaybackState.PAUSED) getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    else getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                }
            });
        }
    };
}
