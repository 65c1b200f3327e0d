package com.galrebex.mediaserver.fragment;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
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
import com.galrebex.mediaserver.cling.FolkModel.FolkLostEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment showing the audio player controls.
 */
public class FragPlayerAudio extends BaseFragment {

	private final String TAG = "FragPlayerAudio";

	/** Playable audio item */
	private DorvirenItem.PlayableItem playableItem = null;
	
	/** Views for title, artist , total duration and album art */
	private TextView titleView = null;
	private TextView artistView = null;
	private TextView seekProgressView = null;
	private TextView seekTotalView = null;
	private ImageView thumbnailView = null;
	private SeekBar seekBar = null;
	
	/** Buttons for repeat, previous, play/pause, next and shuffle */
	private ImageView repeatButton;
	private ImageView previousButton;
	private ImageView playPauseButton;
	private ImageView nextButton;
	private ImageView shuffleButton;
	
	/** Used for playing the item */
	private PlaybackHandler player = null;
	
	/**
	 * Listener for media player
	 */
	private final PlaybackListenerAdapter playerListener = new PlaybackListenerAdapter() {
		@Override
		public void onTimeUpdate(final int duration, final int position, int video_sync, int audio_sync, int written_to_renderer) {
			updateProgress(duration, position);
		}

		@Override
		public void onTrackChanged(final long trackId) {
			updateButtonStates();
		}

		@Override
		public void onStateChanged(final PlaybackState playbackState) {
		
			// Only PAUSED shows the play icon; every other state shows pause.
			playPauseButton.setImageResource(
					(playbackState == PlaybackState.PAUSED ? 
							R.drawable.ic_action_play_media : 
								R.drawable.ic_action_pause_media));
		}
	};

	/**
	 * Update the progress bar and progress text positions
	 * @param duration
	 * @param position
	 */
	private void updateProgress(int duration, int position)  {
		// A negative duration leaves the maximum and total label unchanged, so callers can move
		// only the position. onProgressChanged relies on this by passing -1.
		if (duration >= 0) {
			seekBar.setMax(duration);
			seekTotalView.setText(DorvirenHelper.formatDuration(duration));
		}
		seekBar.setProgress(position);
		seekProgressView.setText(DorvirenHelper.formatDuration(position));
	}
	
	/**
	 * Enable the view plus the alpha of the button
	 * @param view
	 */
	private void enableView(ImageView view){
		view.setEnabled(true);
		view.setAlpha(1f);
	}

	/**
	 * Disable the view and set the alpha of the button
	 * @param view
	 */
	private void disableView(ImageView view){
		view.setEnabled(false);
		view.setAlpha(0.3f);
	}
	
	/**
	 * Update the repeat image based on current repeat mode
	 * @param repeatMode
	 */
	private void updateRepeatIcon(final RepeatMode repeatMode) {
		// Any mode not listed falls back to the repeat-off icon.
		switch (repeatMode) {
		case SINGLE:
			repeatButton.setImageResource(R.drawable.ic_action_toolbar_repeat_single_track1);
			break;

		case ALL:
			repeatButton.setImageResource(R.drawable.ic_action_toolbar_repeat1);
			break;

		case OFF:
		default:
			repeatButton.setImageResource(R.drawable.ic_action_toolbar_repeat0);
			break;
		}
	}
	
	/**
	 * Enables or disables the next/prev buttons based on the current track position and repeat mode.
	 */
	private void updateButtonStates() {
		TrackPosition position = player.getTrackPosition();
		
		// An INVALID position disables both directions regardless of repeat or order.
		if (position == TrackPosition.INVALID) {
			disableView(nextButton);
			disableView(previousButton);
		} else {
			boolean repeatOff = player.getRepeatMode() == RepeatMode.OFF;
			boolean sequential = player.getPlayOrder() == PlayOrder.SEQUENTIAL;
			
			
			// Next is disabled only at the last track with repeat off and sequential order. For
			// example, repeat ALL at the end keeps it enabled.
			if (TrackPosition.isAtEnd(position) && repeatOff && sequential) {
				disableView(nextButton);
			} else {
				enableView(nextButton);
			}

			if (TrackPosition.isAtStart(position) && repeatOff && sequential) {
				disableView(previousButton);
			} else {
				enableView(previousButton);
			}
		}	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the audio player fragment view
		return inflater.inflate(R.layout.frag_player_audio, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLogTag(TAG);
		
		super.onCreate(savedInstanceState);
		
		// Get the playback handler
		player = getBaseActivity().getNibApplication().getDorvirenHandler().getController();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Get the arguments
		if (getArguments() == null) {
			// Missing arguments or a missing item fail immediately instead of leaving the views
			// half filled.
			throw new RuntimeException("EXTRA_PLAYABLE_ITEM not available as argument");
		}
		playableItem = getArguments().getParcelable("prclPlayableItem_Audio");
		if (playableItem == null) {
			throw new RuntimeException("EXTRA_PLAYABLE_ITEM not available as argument");
		}
		
		// Set the views
		titleView = (TextView)view.findViewById(R.id.lblTitle);
		artistView = (TextView)view.findViewById(R.id.lblArtist);
		
		repeatButton = (ImageView)view.findViewById(R.id.btnRepeat);
		previousButton = (ImageView)view.findViewById(R.id.btnPrevious);
		playPauseButton = (ImageView)view.findViewById(R.id.btnPlayPause);
		nextButton = (ImageView)view.findViewById(R.id.btnNext);
		shuffleButton = (ImageView)view.findViewById(R.id.btnShuffle);
		thumbnailView = (ImageView)view.findViewById(R.id.imgThumbnail);
		seekBar = (SeekBar)view.findViewById(R.id.seekbar);
		seekProgressView = (TextView)view.findViewById(R.id.lblSeekProgress);
		seekTotalView = (TextView)view.findViewById(R.id.lblSeekTotal);
		
		// Set title and artist
		titleView.setText(playableItem.getTitle());
		artistView.setText(
				(TextUtils.isEmpty(playableItem.getArtist())) ? 
						this.getString(R.string.unknown_artist) :
							playableItem.getArtist());
		
		seekTotalView.setText(DorvirenHelper.formatDuration(playableItem.getDuration()));
		
		// Create and set color filter for seek bar
		seekBar.getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(getResources().getColor(R.color.volvo_highlighter), PorterDuff.Mode.SRC_IN));
		
		// Sets the initial next/previous state before any track-change callback arrives.
		updateButtonStates();
		
		// Set the album art and background
		getImageLoader().displayImage(
				playableItem.getUrlThumbnail(), 
					thumbnailView,
					new DisplayImageOptions.Builder()
						.cacheInMemory(getBaseActivity().getNibApplication().isMemoryCacheEnabled())
						.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
						.showImageOnLoading(R.drawable.drw_audio_null_album_art)
						.showImageForEmptyUri(R.drawable.drw_audio_null_album_art)
						.build(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				
				// The load can finish after the fragment has detached, when there is no host to
				// update.
				if(getBaseActivity() != null) {
					
					if(loadedImage != null) {				
						getBaseActivity().setBackgroundBitmap(loadedImage);
					} else {				
						getBaseActivity().setBackgroundResource(R.drawable.background_player_null, false);
					}
				}
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					com.nostra13.universalimageloader.core.assist.FailReason failReason) {
				
				if(getBaseActivity() != null) {				
					getBaseActivity().setBackgroundResource(R.drawable.background_player_null, false);
				}
			}
		});
				
		// Set next button listener
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				player.nextTrack();
			}
		});
	
		// Set previous button listener
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				player.previousTrack();
			}
		});	

		// Set repeat button listener
		repeatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Toggle repeat state
				RepeatMode state;
				// Each click cycles OFF, then SINGLE, then ALL, then back to OFF.
				switch (player.getRepeatMode()) {
					case OFF:
						state = RepeatMode.SINGLE;
						break;						
					case SINGLE:
						state = RepeatMode.ALL;
						break;
					case ALL:
					default:
						state = RepeatMode.OFF;
						break;
				}
				
				player.setRepeatMode(state);
				
				updateRepeatIcon(state); 
				
				// The repeat mode decides whether next and previous are allowed at the list ends.
				updateButtonStates();
			}
		});	

		// Set shuffle button listener
		shuffleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				PlayOrder order = player.getPlayOrder();
				
				// Toggles between SHUFFLE and SEQUENTIAL only.
				player.setPlayOrder(order == PlayOrder.SHUFFLE ? PlayOrder.SEQUENTIAL : PlayOrder.SHUFFLE);
				
				// Set the shuffle button's selection icon
				shuffleButton.setImageResource(
						player.getPlayOrder() == PlayOrder.SHUFFLE ? 
								R.drawable.ic_action_toolbar_shuffle1 : 
									R.drawable.ic_action_toolbar_shuffle0);
				
				updateButtonStates();
			}
		});		
			
		// Play pause button listener
		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				player.togglePause();
			}
		});		
		
		// Set seek-bar's change listener
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {				
				try {
					// Seeks only on release, using the progress in the same units passed to
					// setMax.
					player.seek(seekBar.getProgress());
				} catch (DorvirenException e) {
					getBaseActivity().showMessage(e.getMessage());
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Do nothing
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Passing -1 updates only the position label. This also runs for setProgress calls
				// made in updateProgress.
				updateProgress(-1, progress);
			}
		});
	}
	
	/**
	 * Event when the usb is unplugged
	 * @param event
	 */
	@Subscribe
	public void onEvent(FolkLostEvent event) {
		
		// Show a dialog if listening is enabled
		if(getActivity() instanceof PlayerFullscreen && ((PlayerFullscreen) getActivity()).listenToUsb) {
			// The error dialog appears only when the host's listenToUsb flag is set.
			getBaseActivity().showErrorDialog(
					getString(R.string.unplugged),
					getString(R.string.unplugged_description),
					true);
		}	
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
		//Register in bus
		EventBus.getDefault().register(this);
		
		// The listener is attached only in onResume(), so the current state is read directly to cover
		// changes made while detached.
		playPauseButton.setImageResource(
				(player.getState() == PlaybackState.PAUSED ? 
						R.drawable.ic_action_play_media : 
							R.drawable.ic_action_pause_media));

		updateRepeatIcon(player.getRepeatMode());

		shuffleButton.setImageResource(
				player.getPlayOrder() == PlayOrder.SHUFFLE ? 
						R.drawable.ic_action_toolbar_shuffle1 : 
							R.drawable.ic_action_toolbar_shuffle0);
		
		// Add player listener
		player.addListener(playerListener);
	}
	
	/**
	 * Undoes the bus and listener registration from onResume(). Keep the two paired, because registering
	 * the same subscriber twice makes EventBus throw.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Remove the registration for bus
		EventBus.getDefault().unregister(this);
		
		// Remove the player listener
		player.removeListener(playerListener);
	}
}
