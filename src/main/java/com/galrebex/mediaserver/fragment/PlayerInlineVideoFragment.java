/*
 * Runs the inline video player: play/pause, previous and next buttons, a seek bar with time
 * labels, and two video surfaces, all driven by the shared PlaybackHandler. onViewCreated reads
 * the item from the arguments and wires the views and their listeners. onResume attaches the
 * surfaces and playerListener, and onPause removes them, so player callbacks only touch the views
 * while the fragment is resumed. Player events come in through playerListener and update the seek
 * bar, labels, button icon and loading view. User input goes out as player calls, and tapping the
 * video opens PlayerFullscreen with the same item.
 */
package com.galrebex.mediaserver.fragment;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.activity.PlayerFullscreen;
import com.galrebex.mediaserver.dorviren.DorvirenException;
import com.galrebex.mediaserver.dorviren.DorvirenHelper;
import com.galrebex.mediaserver.dorviren.DorvirenItem;
import com.galrebex.mediaserver.dorviren.PlaybackHandler;
import com.galrebex.mediaserver.utils.AnalyticsApplication;

/**
 * PlayerInlineVideoFragment is a fragment to display
 * a video player.
 */
public class PlayerInlineVideoFragment extends BaseFragment {

	private final String tag = "FragPlayerVideo";
	
	/**
	 * Set in onViewCreated from the arguments and passed on to the fullscreen screen.
	 */
	private DorvirenItem.PlayableItem item = null;

	private ImageView  nextButton       = null;
	private ImageView  previousButton   = null;
	private ImageView  playPauseButton  = null;
	private PlaybackHandler player      = null;
	private SeekBar progressBar         = null;
	private TextView currentTimeView    = null;
	private TextView totalTimeView      = null;
	private SurfaceView overlaySurface  = null;
	private SurfaceView videoSurface    = null;
	
	/**
	 * Stays visible until the first time update or state change arrives.
	 */
	private View loadingView            = null;
	private boolean ready          = false;
	
	/**
	 * Any time update or state change means playback has responded, so either one hides the
	 * loading view.
	 */
	private final PlaybackHandler.PlaybackListenerAdapter playerListener = new PlaybackHandler.PlaybackListenerAdapter() {
		@Override
		public void onTimeUpdate(int duration, int position, int video_sync, int audio_sync, int written_to_renderer) {
			updateProgress(duration, position);
			loadingView.setVisibility(View.INVISIBLE);
		}
		@Override
		public void onStateChanged(PlaybackHandler.PlaybackState state) {
			loadingView.setVisibility(View.INVISIBLE);
			// The icon shows the action a tap performs: play when paused, and pause in every other
			// state.
			playPauseButton.setImageResource(
				(state == PlaybackHandler.PlaybackState.PAUSED) ? 
					R.drawable.ic_action_toolbar_play : R.drawable.ic_action_toolbar_pause);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_player_video, container, false);
		
		return v;
	}

	/**
	 * Disabled buttons are dimmed to 30% opacity; enableButton restores full opacity.
	 */
	private void disableButton(ImageView button) {
		button.setEnabled(false);
		button.setAlpha(0.3f);
	}

	private void enableButton(ImageView button) {
		button.setEnabled(true);
		button.setAlpha(1.0f);
	}

	/**
	 * INVALID disables both skip buttons. Otherwise a button is disabled only at the matching end
	 * of the list with repeat off and sequential order. Shuffle or any repeat mode keeps both
	 * enabled.
	 */
	private void updateControls() {
		// Called from onViewCreated, so the buttons reflect the position, repeat mode and play
		// order at that moment. Example: at the end of the list with repeat OFF and SEQUENTIAL
		// order, next is dimmed; with shuffle it would stay enabled.
		PlaybackHandler.TrackPosition position = player.getTrackPosition();
		if (position == PlaybackHandler.TrackPosition.INVALID) {
			disableButton(nextButton);
			disableButton(previousButton);
		}
		else {
			boolean noRepeat = player.getRepeatMode() == PlaybackHandler.RepeatMode.OFF;
			boolean sequentialPlay = player.getPlayOrder() == PlaybackHandler.PlayOrder.SEQUENTIAL;
			if (PlaybackHandler.TrackPosition.isAtEnd(position) && noRepeat && sequentialPlay)
				disableButton(nextButton);
			else
				enableButton(nextButton);
			
			if (PlaybackHandler.TrackPosition.isAtStart(position) && noRepeat && sequentialPlay)
				disableButton(previousButton);
			else
				enableButton(previousButton);
		}
	}

	/**
	 * A negative duration leaves the maximum and the total label untouched. For example,
	 * updateProgress(-1, 90) only moves the thumb to 90 and updates the current-time label.
	 */
	private void updateProgress(int duration, int position) {
		// The seek bar's maximum uses the same units as the position, so the thumb's value can be
		// passed straight to seek.
		if (duration >= 0) {
			progressBar.setMax(duration);
			totalTimeView.setText(DorvirenHelper.formatDuration(duration));
		}
		progressBar.setProgress(position);
		currentTimeView.setText(DorvirenHelper.formatDuration(position));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLogTag(tag);
		super.onCreate(savedInstanceState);
		// Fetched in onCreate; onViewCreated, onResume, onPause and every listener use it.
		player = getBaseActivity().getNibApplication().getDorvirenHandler().getController();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A missing argument or item throws at once, before any view is wired or any later tap
		// could pass null to the fullscreen screen.
		if (getArguments() == null || (item = getArguments().
				getParcelable("prclPlayableItem_Video")) == null) {
			throw new RuntimeException("EXTRA_PLAYABLE_ITEM not available as argument");
		}
		
		previousButton  = (ImageView)view.findViewById(R.id.btnPrevious);
		playPauseButton = (ImageView)view.findViewById(R.id.btnPlayPause);
		nextButton      = (ImageView)view.findViewById(R.id.btnNext);
		progressBar     = (SeekBar)view.findViewById(R.id.seekbar);
		currentTimeView = (TextView)view.findViewById(R.id.lblSeekProgress);
		totalTimeView   = (TextView)view.findViewById(R.id.lblSeekTotal);

		videoSurface    = (SurfaceView)view.findViewById(R.id.surfaceVideo);
		overlaySurface  = (SurfaceView)view.findViewById(R.id.surfaceOverlay);
		// Media-overlay Z order and a translucent format put the overlay above the video surface,
		// with an alpha channel.
		overlaySurface.setZOrderMediaOverlay(true);
		overlaySurface.getHolder().
			setFormat(PixelFormat.TRANSLUCENT);
		
		loadingView = view.findViewById(R.id.layoutLoading);

		// The total time comes from the item until the first time update supplies the player's
		// duration.
		totalTimeView.setText(DorvirenHelper.formatDuration(item.getDuration()));
		// SRC_IN tints the progress drawable with the highlight colour while keeping its own
		// shape.
		progressBar.getProgressDrawable().setColorFilter(
				new PorterDuffColorFilter(
						getResources().getColor(R.color.volvo_highlighter), PorterDuff.Mode.SRC_IN));

		// Runs once here, using the player's current track position and modes.
		updateControls();
		// Passing null restores the theme background, removing any blurred picture set earlier on
		// this activity.
		getBaseActivity().setBackgroundBitmap(null);

		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				player.nextTrack();
			}
		});

		previousButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				player.previousTrack();
			}
		});

		playPauseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The icon is not changed here; it is set only by onStateChanged and onResume.
				player.togglePause();
			}
		});

		videoSurface.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseActivity(), PlayerFullscreen.class);
				// The item goes under the fullscreen screen's own key, so both screens refer to
				// the same item.
				intent.putExtra("prclPlayableItem_PlayerFullscreen", item);
				
				if (getArguments() != null) {
					// A missing flag defaults to false.
					intent.putExtra("prclListenToUSB_PlayerFullscreen",
							getArguments().getBoolean("prclListenToUSB", false));
				}

				// Only an origin of exactly "WIFI" logs the camera event; any other or missing
				// origin logs the USB one.
				if ("WIFI".equals(getArguments().getString("prclOriginActivity"))) {
					AnalyticsApplication.getInstance().sendEvent("wifiCamera.video.openedFullscreen",
							"userAction");
				} else {
					AnalyticsApplication.getInstance().sendEvent("usb.video.openedFullscreen",
							"userAction");
				}

				// When the new activity comes to the front, this fragment's onPause runs first and
				// gives up the surfaces and listener.
				startActivity(intent);
			}
		});

		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeking happens once, on release, not on every drag step. A failed seek is
				// reported as a message and the thumb stays where it was dropped.
				try {
					// The progress is in the same units as the duration from onTimeUpdate, so it
					// is passed to seek unchanged.
					player.seek(seekBar.getProgress());
				} catch (DorvirenException e) {
					getBaseActivity().showMessage(e.getMessage());
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// This fires for both drags and player updates. Passing -1 keeps the maximum, so
				// dragging only refreshes the current-time label.
				updateProgress(-1, progress);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Taken from the current state, because state changes made while paused did not reach the
		// listener.
		playPauseButton.setImageResource(
				(player.getState() == PlaybackHandler.PlaybackState.PAUSED) ? 
					R.drawable.ic_action_toolbar_play : R.drawable.ic_action_toolbar_pause);
		// Surfaces and the listener are attached here and released in onPause() in reverse order.
		player.setSurfaces(overlaySurface, videoSurface);
		player.addListener(playerListener);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		player.removeListener(playerListener);
		player.detachSurfaces();
	}
}
