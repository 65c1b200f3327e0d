/*
 * Hosts the video player inside WatchTv. Two SurfaceViews, a translucent overlay stacked above the
 * video, are given to the shared PlaybackHandler while the fragment is resumed and detached when
 * it pauses. onCreate casts the hosting activity to WatchTv, so the fragment only works there, and
 * fetches the controller. A play button forwards to the video surface's click handler, which opens
 * PlayerFullscreen for the current item or replays the current channel.
 */
package com.galrebex.mediaserver.fragment;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.activity.PlayerFullscreen;
import com.galrebex.mediaserver.activity.WatchTv;
import com.galrebex.mediaserver.dorviren.DorvirenItem;
import com.galrebex.mediaserver.dorviren.PlaybackHandler;

/**
 * PlayerTvFragment is a fragment displaying the video player
 * inside WatchTv.
 */
public class PlayerTvFragment extends BaseFragment {

	private final String tag = "FragPlayerTv";
	
	private WatchTv activity            = null;
	private DorvirenItem.PlayableItem item = null;
	
	private ImageView  playButton    = null;
	private PlaybackHandler player   = null;
	private SurfaceView overlaySurface = null;
	private SurfaceView videoSurface   = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.
				inflate(R.layout.frag_player_tv, container, false);
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLogTag(tag);
		super.onCreate(savedInstanceState);
		
		activity = (WatchTv) getActivity();
		player   = activity.getNibApplication().getDorvirenHandler().getController();
		
		// Registers the fragment to take part in the activity's options menu.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		playButton     = (ImageView)view.findViewById(R.id.btnPlay);
		videoSurface   = (SurfaceView)view.findViewById(R.id.surfaceVideo);
		overlaySurface = (SurfaceView)view.findViewById(R.id.surfaceOverlay);

		// Places the overlay surface above the video surface, and the translucent format lets the
		// video show through wherever nothing is drawn.
		overlaySurface.setZOrderMediaOverlay(true);
		overlaySurface.getHolder().
			setFormat(PixelFormat.TRANSLUCENT);

		playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reuses the surface's click logic, so the button and a tap on the video behave
				// the same.
				videoSurface.performClick();
			}
		});

		videoSurface.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a current item, fullscreen is opened with the close-on-finish flag.
				// Otherwise the current channel, if any, is played again.
				if (player.getCurrentItem() != null) {
					Intent intent = 
							new Intent(getBaseActivity(), PlayerFullscreen.class);
					
					intent.putExtra("prclPlayableItem_PlayerFullscreen",
							player.getCurrentItem());
					intent.putExtra("prclCloseOnFinish_PlayerFullscreen", true);

					// Started through the activity with request code 10001, so the result returns
					// to WatchTv rather than to this fragment.
					activity.startActivityForResult(intent, 10001);
				} else if (activity.getCurrentChannel() != null){
					activity.
						playChannel(activity.getCurrentChannel());
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Surfaces are attached here and detached in onPause(), so the shared player is bound to them
		// only between these two calls.
		player.setSurfaces(overlaySurface, videoSurface);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		player.detachSurfaces();
	}
}
