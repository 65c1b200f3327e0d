/*
 * Shows one image item fullscreen while it is driven by the shared PlaybackHandler that onCreate
 * takes from the application. onViewCreated reads the item from the arguments, finds the views,
 * loads the thumbnail as the activity background and wires the previous and next buttons. Touches
 * on the root view go to a gesture detector: a horizontal fling changes track but only when the
 * matching button is enabled, a double tap toggles the aspect mode and a single tap toggles the
 * system UI, whose change listener then shows or hides the controls. onResume pauses a playing
 * player, attaches the surfaces and adds a listener that refreshes the nav buttons on each track
 * change, and onPause undoes all three.
 */
package com.galrebex.mediaserver.fragment;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.activity.PlayerFullscreen;
import com.galrebex.mediaserver.dorviren.DorvirenItem;
import com.galrebex.mediaserver.dorviren.PlaybackHandler;
import com.galrebex.mediaserver.dorviren.PlaybackHandler.PlayOrder;
import com.galrebex.mediaserver.dorviren.PlaybackHandler.PlaybackListenerAdapter;
import com.galrebex.mediaserver.dorviren.PlaybackHandler.PlaybackState;
import com.galrebex.mediaserver.dorviren.PlaybackHandler.RepeatMode;
import com.galrebex.mediaserver.dorviren.PlaybackHandler.TrackPosition;
import com.galrebex.mediaserver.cling.FolkModel;
import com.galrebex.mediaserver.utils.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fullscreen image player
 */
public class PlayerImageFragment extends BaseFragment {
    /**
     * Log tag, handed to setLogTag in onCreate before the superclass call.
     */
    private final String tag = "FragPlayerFullscreenImage";
    /**
     * Read from the arguments under "prclPlayableItem_Image"; here only its thumbnail URL is used.
     */
    private DorvirenItem.PlayableItem playableItem = null;
    private PlaybackHandler player = null;

    /**
     * Its enabled flag also gates the right-to-left swipe, so swipes and taps follow the same
     * end-of-list rule.
     */
    private ImageView nextButton;
    private ImageView previousButton;
    private LinearLayout controlsLayout = null;
    private SurfaceView overlaySurface = null;
    private SurfaceView videoSurface = null;

    /**
     * The enabled flag is what onFling and click delivery depend on; the alpha only makes the
     * state visible, 1.0 here against 0.3 when disabled.
     */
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
        View rootView = inflater.inflate(R.layout.frag_player_fullscreen_image, container, false);

        // Built for each inflated view and captured by the root view's touch listener below.
        final GestureDetectorCompat detector = new GestureDetectorCompat(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming ACTION_DOWN keeps the rest of the touch stream coming to the touch
                // listener, so the detector can see the fling and tap events that follow.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    // A vertical travel over 250 px rejects the fling outright. Example: from
                    // (400,300) to (200,320) is 20 px vertically and 200 px to the left, more than
                    // 120, so with a speed above 200 px/s it counts as right to left.
                    if (Math.abs(e1.getY() - e2.getY()) > 250.0f) return false;

                    // right to left swipe
                    if (e1.getX() - e2.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                        Logger.debug(tag, "Gesture right to left");
                        // Asks the player only when the button is enabled, so at the end of a
                        // sequential list with repeat off the swipe does nothing.
                        if (nextButton.isEnabled()) player.nextTrack();
                    } else if (e2.getX() - e1.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                        Logger.debug(tag, "Gesture left to right");
                        if (previousButton.isEnabled()) player.previousTrack();
                    }
                } catch (Exception e) {
                    // ignored
                }

                // The superclass result is returned whether or not a track change was requested,
                // and any exception above is swallowed before this line.
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Acts on the player, which draws into the surfaces attached in onResume.
                player.toggleAspectMode();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // When the FULLSCREEN flag is clear, immersive fullscreen hides the status and
                // navigation bars. Otherwise only the layout flags are set, which clears
                // FULLSCREEN and brings the system UI back. Either way the listener set in
                // onViewCreated then sets the controls' visibility.
                if ((getActivity().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    Logger.info(tag, "Hiding System UI");
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
                } else {
                    Logger.warn(tag, "System UI is due to some reasons still hidden, lets show it");
                    // just in case system UI wasn't properly hidden
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }

                return true;
            }

        });

        // The detector's return value decides whether the rest of the gesture keeps reaching this
        // listener.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });

        return rootView;
    }

    /**
     * The player must be assigned here, because onViewCreated calls updateNavButtons, which
     * reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLogTag(tag);
        super.onCreate(savedInstanceState);
        this.player = getBaseActivity().getNibApplication().getDorvirenHandler().getController();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The item is assigned inside the condition, so a missing bundle or a missing item throws
        // and the view can't be set up without one.
        if ((getArguments() == null) || ((playableItem = getArguments().getParcelable("prclPlayableItem_Image")) == null)) {
            throw new RuntimeException("EXTRA_PLAYABLE_ITEM not available as argument");
        }
        // Defaults to false; when true the controls start invisible until the system UI listener
        // shows them.
        boolean hideChrome = (getArguments() != null) ? getArguments().getBoolean("prclHideChrome", false) : false;

        controlsLayout = (LinearLayout) view.findViewById(R.id.layoutControls);
        previousButton = (ImageView) view.findViewById(R.id.btnPrevious);
        nextButton = (ImageView) view.findViewById(R.id.btnNext);
        videoSurface = (SurfaceView) view.findViewById(R.id.surfaceVideo);
        overlaySurface = (SurfaceView) view.findViewById(R.id.surfaceOverlay);

        // make overlay surface semi-transparent
        overlaySurface.setZOrderMediaOverlay(true);
        // setZOrderMediaOverlay puts the overlay surface above the video surface, and the
        // translucent pixel format lets the video show through the overlay's transparent pixels.
        overlaySurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        // setup button states
        updateNavButtons();

        // load cover art
        getImageLoader().loadImage(playableItem.getUrlThumbnail(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // When isAdded() is false the bitmap is not shown and is recycled here. The fallback
                // background applies only when isAdded() is true and loading gave no bitmap.
                if (PlayerImageFragment.this.isAdded()) {
                    if (loadedImage != null) getBaseActivity().setBackgroundBitmap(loadedImage);
                    else getBaseActivity().setBackgroundResource(R.drawable.ic_nav_images0, false);
                } else {
                    // cleanup
                    if (loadedImage != null) loadedImage.recycle();
                }
            }
        });

        // setup button listeners
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled view delivers no clicks, so the end-of-list check lives in
                // updateNavButtons and not here.
                player.nextTrack();
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.previousTrack();
            }
        });

        // Only hides the controls; the system UI itself is left as it is.
        if (hideChrome) controlsLayout.setVisibility(View.INVISIBLE);

        // Set on the window's decor view, so it reacts to system UI changes made by
        // onSingleTapConfirmed or by anything else in the activity.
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

        // Registers for FolkLostEvent; onPause() unregisters, so the two calls must stay paired.
        EventBus.getDefault().register(this);

        // togglePause flips the state, so the check keeps an already paused player from being
        // resumed by this call.
        if (player.getState() == PlaybackState.PLAYING) {
            player.togglePause();
            Logger.debug(tag, "Pausing image playback");
        }

        // attach surfaces
        player.setSurfaces(overlaySurface, videoSurface);

        // Added after the surfaces are attached; onTrackChanged then keeps the nav buttons current
        // while the fragment is resumed.
        player.addListener(listener);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
        // Releases the surfaces attached in onResume() and stops the nav-button updates.
        player.detachSurfaces();
        player.removeListener(listener);
    }

    /**
     * INVALID disables both buttons. Otherwise a button is disabled only when three things hold at
     * once: the position is at that end, repeat is OFF and the order is SEQUENTIAL. Example: at
     * the last track with repeat OFF and SEQUENTIAL order, next is disabled, while any other
     * repeat mode or play order keeps it enabled.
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

    @Subscribe
    public void onEvent(FolkModel.FolkLostEvent event) {
        // The cast assumes the host is PlayerFullscreen; the error dialog appears only while that
        // activity's listenToUsb flag is set.
        if (((PlayerFullscreen) getActivity()).listenToUsb) {
            getBaseActivity().showErrorDialog(
                    getString(R.string.unplugged),
                    getString(R.string.unplugged_description),
                    true
            );
        }
    }

    /**
     * A single instance, so removeListener in onPause() gets the same object that onResume() added.
     */
    private final PlaybackListenerAdapter listener = new PlaybackListenerAdapter() {
        @Override
        public void onTrackChanged(long idEntry) {
            updateNavButtons();
        }
    };
}
