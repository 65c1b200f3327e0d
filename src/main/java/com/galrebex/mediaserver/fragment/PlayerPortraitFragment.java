/*
 * Shows a mini-player for the playable item passed in the fragment arguments: title, subtitle,
 * thumbnail and a play/pause button bound to the shared PlaybackHandler. onCreate fetches that
 * controller. onViewCreated reads the item and fills the views. onResume and onPause add and
 * remove a listener that keeps the play/pause icon in step with the playback state. Taps and
 * flings on the view pass through a gesture detector to openFullscreen, which starts
 * PlayerFullscreen with a scale-up animation from the mini-player's bounds.
 */
package com.galrebex.mediaserver.fragment;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.activity.PlayerFullscreen;
import com.galrebex.mediaserver.dorviren.DorvirenItem;
import com.galrebex.mediaserver.dorviren.PlaybackHandler;
import com.galrebex.mediaserver.widget.ScrollingTextView;

/**
 * PlayerPortraitFragment is a player
 * in portrait (mini-player) mode.
 * This should only display minimal data
 * for the player.
 */
public class PlayerPortraitFragment extends BaseFragment {
	
	private final String tag = "FragPlayerPortraitGeneric";
	/**
	 * Read from the arguments in onViewCreated and handed on to the fullscreen player in
	 * openFullscreen.
	 */
	private DorvirenItem.PlayableItem item = null;
	
	private LinearLayout miniPlayerLayout = null;
	private ImageView   thumbnailView     = null;
	private ScrollingTextView titleView         = null;
	private ScrollingTextView subtitleView      = null;
	private ImageView   playPauseButton   = null;
	private PlaybackHandler player        = null;
	
	/**
	 * Time updates are ignored. On a state change the icon shows play only for PAUSED, and pause
	 * for every other state.
	 */
	private final PlaybackHandler.PlaybackListenerAdapter playerListener = new PlaybackHandler.PlaybackListenerAdapter() {
		@Override
		public void onTimeUpdate(int duration, int position, int video_sync, int audio_sync, int written_to_renderer) {
		}
		@Override
		public void onStateChanged(PlaybackHandler.PlaybackState state) {
			playPauseButton.setImageResource(
				(state == PlaybackHandler.PlaybackState.PAUSED) ? 
					R.drawable.ic_action_toolbar_play : R.drawable.ic_action_toolbar_pause);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLogTag(tag);
		super.onCreate(savedInstanceState);
		// Fetched before any view exists, so the click handler and onResume/onPause can rely on
		// it.
		player = getBaseActivity().getNibApplication().getDorvirenHandler().getController();
	}
	
	private GestureDetector.SimpleOnGestureListener gestureListener = 
		new GestureDetector.SimpleOnGestureListener() {
			
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true for the down event makes onTouch report it as handled, so the view
			// keeps receiving the rest of the gesture.
			return true;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Fires only after the double-tap timeout, so part of a double tap does not open
			// fullscreen.
			openFullscreen();
			return true;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Any fling opens fullscreen, whatever its direction or speed.
			openFullscreen();
			return true;
		}
	};
	
	private void openFullscreen() {
		Intent intent = new Intent(getBaseActivity(), PlayerFullscreen.class);
		intent.putExtra("prclPlayableItem_PlayerFullscreen", item);
		// Asks the fullscreen player to also listen to USB while it is open.
		intent.putExtra("prclListenToUSB_PlayerFullscreen", true);

		int[] coords = new int[2];
        miniPlayerLayout.getLocationOnScreen(coords);
        ActivityOptions options = ActivityOptions.makeScaleUpAnimation(
        		miniPlayerLayout, coords[0], coords[1], 
        		miniPlayerLayout.getWidth(), miniPlayerLayout.getHeight());
        getBaseActivity().startActivity(intent, options.toBundle());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.
				frag_player_portrait_generic, container, false);
		// Every touch on the root view goes to this detector, and its result decides whether the
		// event counts as consumed.
		final GestureDetectorCompat detector = new GestureDetectorCompat(
				getBaseActivity().getApplicationContext(), gestureListener);
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The item is mandatory: if the arguments are missing, or hold no parcelable under this
		// key, creation fails here with a RuntimeException.
		if (getArguments() == null || (item = getArguments().
				getParcelable("prclPlayableItem_generic")) == null) {
			throw new RuntimeException("EXTRA_PLAYABLE_ITEM not available as argument");
		}

		miniPlayerLayout = (LinearLayout) view.findViewById(R.id.layoutMiniPlayer);
		thumbnailView    = (ImageView)view.findViewById(R.id.imgThumbnail);
		titleView        = (ScrollingTextView) view.findViewById(android.R.id.text1);
		subtitleView     = (ScrollingTextView) view.findViewById(android.R.id.text2);
		playPauseButton  = (ImageView)view.findViewById(R.id.btnPlayPause);
		
		// TextUtils.isEmpty treats null and "" alike, so a missing title falls back to the item's
		// name.
		titleView.setText(TextUtils.isEmpty(item.getTitle()) ?
				item.getName() : item.getTitle());
		
		// Images get a single-space subtitle. Other content shows the artist, or the
		// unknown_artist string when that is empty.
		if (item.getContentType() == DorvirenItem.PlayableItem.ContentType.IMAGE)
			subtitleView.setText(" ");
		else
			subtitleView.setText(TextUtils.isEmpty(item.getArtist()) ?
					getString(R.string.unknown_artist) : item.getArtist());
		
		// Starts from the application's default image options and shows the trackxl drawable while
		// loading and when the URL is empty; the completion listener does nothing.
		getImageLoader().displayImage(item.getUrlThumbnail(), thumbnailView, new DisplayImageOptions.Builder()
	       .cloneFrom(getBaseActivity().getNibApplication().getDefaultImageOptions())
	       .showImageOnLoading(R.drawable.ic_infocard_trackxl)
	       .showImageForEmptyUri(R.drawable.ic_infocard_trackxl)
	       .build(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
	    	   
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}
		});  
		
		playPauseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only toggles the shared player; the icon changes later, when the listener
				// reports the new state.
				player.togglePause();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sync the icon with the current state before listening, since the listener only reports
		// later changes. onPause() removes the same listener.
		playPauseButton.setImageResource(
			(player.getState() == PlaybackHandler.PlaybackState.PAUSED) ? 
				R.drawable.ic_action_toolbar_play : R.drawable.ic_action_toolbar_pause);
		player.addListener(playerListener);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with addListener in onResume, so the icon receives no state updates while the
		// fragment is paused.
		player.removeListener(playerListener);
	}
}
