/*
 * Plays one item full screen. The item and two flags come from the launching intent, the system
 * bars are hidden, and a fragment is placed in the player container: one chosen by content type,
 * or a shared-playback fragment when playback is distributed. While resumed, the activity listens
 * to the application's playback handler. A new item reported in metadata swaps the fragment, an
 * error closes the activity with a message, and a reset or finished playback closes it when
 * closeOnFinish was requested. Between onStart and onStop it also takes bus events for lost WiFi
 * and, when asked, FolkLostEvent, returning to MainActivity; taps on the container toggle the
 * system bars and double taps the aspect mode.
 */
package com.galrebex.mediaserver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dorviren.sdk.DorvirenError;
import com.dorviren.sdk.IDorvirenPlaylist;
import com.galrebex.mediaserver.BaseActivity;
import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.dorviren.DorvirenItem.PlayableItem;
import com.galrebex.mediaserver.dorviren.PlaybackHandler;
import com.galrebex.mediaserver.cling.ClingUpnpServiceImpl;
import com.galrebex.mediaserver.cling.FolkModel;
import com.galrebex.mediaserver.fragment.FragPlayerAudio;
import com.galrebex.mediaserver.fragment.PlayerFullscreenTvFragment;
import com.galrebex.mediaserver.fragment.PlayerImageFragment;
import com.galrebex.mediaserver.fragment.PlayerVideoFragment;
import com.galrebex.mediaserver.fragment.SharedPlaybackFragment;
import com.galrebex.mediaserver.utils.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Shows the player fragment that matches the item's content type. The intent must carry
 * "prclPlayableItem_PlayerFullscreen", otherwise showErrorAndFinish runs.
 */
public class PlayerFullscreen extends BaseActivity {

	// ------------------------------------------------------------------------
	// Private members
	// ------------------------------------------------------------------------
	private PlaybackHandler player = null;
	private FrameLayout playerContainer = null;
	/**
	 * Set from the intent; when true, a reset or finished playback closes the activity.
	 */
	private boolean closeOnFinish = false;
	
	/**
	 * Set from the intent; only when true does a FolkLostEvent send the user back to MainActivity.
	 */
	public boolean listenToUsb = false;
	public ClingUpnpServiceImpl.LocalBinder serviceBinder = null;

	// ------------------------------------------------------------------------
	// Service binding
	// ------------------------------------------------------------------------
	@Override
	protected void onServiceBound(ClingUpnpServiceImpl.LocalBinder binder) {
		super.onServiceBound(binder);
		this.serviceBinder = binder;
	}

	// ------------------------------------------------------------------------
	// Local playerListener
	// ------------------------------------------------------------------------
	private final PlaybackHandler.PlaybackListenerAdapter playerListener = new PlaybackHandler.PlaybackListenerAdapter() {

		// --------------------------------------------------------------------
		// Private members
		// --------------------------------------------------------------------
		PlayableItem currentItem = null;
		
		// --------------------------------------------------------------------
		// Dorviren Events handled by this activity
		// --------------------------------------------------------------------
		@Override
		public void onOpenFailed(long id, DorvirenError error) {
			// Only Cancel and Interface failures are logged; this listener does nothing for any
			// other open failure.
			if (error.equals(DorvirenError.Cancel) || error.equals(DorvirenError.Interface)) {
				Logger.warn("PlayerFullscreen", String.format("Opening track (%d) failed: %s", id, error.toString()));
			}
		}

		@Override
		public void onOpened(IDorvirenPlaylist playlist, long id) {
			// A newly opened track clears the remembered item, so its first metadata always swaps
			// the fragment, even if the same object is reported again.
			this.currentItem = null;
		}
		
		@Override
		public void onMetadataChanged(PlayableItem currentItem) {
			// Compared by reference: the same object arriving again is ignored, while an equal but
			// distinct object still rebuilds the fragment.
			if (this.currentItem != currentItem) {
				this.currentItem = currentItem;
				Logger.verbose("PlayerFullscreen", currentItem.toString());
				showPlayableItem(currentItem);
			}
			else {
				Logger.debug("PlayerFullscreen", "Found same playable item... just ignoring it!");
			}
		}

		@Override
		public void onReset() {
			this.currentItem = null;
			// When closeOnFinish is set, the activity closes after playback ends. Completion
			// follows the same path as a stop.
			if (closeOnFinish) {
				finish();
			}
		}
		
		@Override
		public void onFinished() {
			onReset();
		}
		
		@Override
		public void onWarning(DorvirenError error) {
			Logger.warn("PlayerFullscreen", error.toString());
		}
		
		@Override
		public void onError(DorvirenError error) {
			// Any playback error ends the activity, showing the error's text.
			showErrorAndFinish(error.toString());
		}
	};
	
	// ------------------------------------------------------------------------
	// Private methods
	// ------------------------------------------------------------------------
	private void showPlayableItem(PlayableItem item) {
		// Only the audio branch turns this off, leaving its container without the tap handling set
		// up below.
		boolean displayTapLayer = true;
		BaseFragment fragment = null;
		
		// Prepare transaction
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
		// Title cleared first; only the shared, image and video branches set it again.
		setTitle(null);

		Bundle bundle = new Bundle();
		// Distributed playback takes precedence, so the content type is not consulted in that
		// case.
		if (player.isDistributed()) {
			// Inject SharedPlayback-fragment if the playback is distributed
			fragment = new SharedPlaybackFragment();
			bundle.putParcelable("prclPlayableItem_SharedPlayback", item);
			setOrientationLock(false);
			setTitle(item.getName());
		}
		else {
			if (item.getContentType() == PlayableItem.ContentType.AUDIO) {
				// Inject Audio-fragment
				fragment = new FragPlayerAudio();
				bundle.putParcelable("prclPlayableItem_Audio", item);
				setOrientationLock(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.drw_down_circular);
				displayTapLayer = false;
			}
			else if (item.getContentType() == PlayableItem.ContentType.IMAGE) {
				// Inject Image-fragment
				fragment = new PlayerImageFragment();
				bundle.putParcelable("prclPlayableItem_Image", item);
				// The fragment is told to start with chrome hidden when the fullscreen bit is set;
				// onCreate sets it, so this is true on the first show and false after a tap has
				// brought the bars back.
				bundle.putBoolean("prclHideChrome", !((getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0));
				setOrientationLock(false);
				setTitle(item.getName());
			}
			else if (item.getContentType() == PlayableItem.ContentType.VIDEO) {
				// Inject Video-fragment
				fragment = new PlayerVideoFragment();
				bundle.putParcelable("prclPlayableItem_Video", item);
				bundle.putBoolean("prclHideChrome", !((getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0));
				setOrientationLock(false);
				setTitle(item.getName());
			}
			else if (item.getContentType() == PlayableItem.ContentType.STREAM) {
				// Inject TV-fragment
				fragment = new PlayerFullscreenTvFragment();
				bundle.putParcelable("prclPlayableItem_Tv", item);
				setOrientationLock(false);
			}
			else {
				// Thrown before the transaction is committed, so the fragment already in the
				// container stays in place.
				throw new RuntimeException(String.format("Dude! you've selected an unhandled content-type (%s) playable item", item.getContentTypeString()));
			}
		}
	
		fragment.setArguments(bundle);
		// replace removes the fragment the container holds, so one player fragment exists at a
		// time under the tag "player_frag".
		transaction.replace(playerContainer.getId(), fragment, "player_frag");
		transaction.commit();

		if (displayTapLayer) {
			// The detector is built anew for each shown item, and the container's touch listener
			// is replaced with one feeding it.
			final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getApplicationContext(), 
				new GestureDetector.SimpleOnGestureListener() {
	
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						player.toggleAspectMode();
						return true;
					}
					
					// Claiming the down event makes the touch listener return true for it, so the
					// rest of the gesture reaches the detector; without it neither tap would be
					// recognized.
					@Override
					public boolean onDown(MotionEvent e) {					
						return true;
					}
					
					// Fires only after the double-tap timeout has passed, so a double tap does not
					// also toggle the bars.
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						toggleSystemUi();						
						return true;
					}
					
					
			});

			playerContainer.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
		}
	}

	// ------------------------------------------------------------------------
	// Main-Activities overridden methods
	// ------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTag("PlayerFullscreen");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_fullscreen);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_back);

		// Fetch the player from the application
		player = getNibApplication().getDorvirenHandler().getController();
		
		// This activity should keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		playerContainer = (FrameLayout) findViewById(R.id.layoutPlayerFragment);

		// Without extras, or without the item among them, nothing can be shown and the activity
		// ends with an empty message.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			PlayableItem item = bundle.getParcelable("prclPlayableItem_PlayerFullscreen");
			if (item != null) {
				this.closeOnFinish = bundle.getBoolean("prclCloseOnFinish_PlayerFullscreen", false);
				this.listenToUsb = bundle.getBoolean("prclListenToUSB_PlayerFullscreen", false);

				// Starts with the status bar hidden and the layout behind it, but the navigation
				// bar still visible; toggleSystemUi adds HIDE_NAVIGATION when it hides the bars.
				getWindow().getDecorView().setSystemUiVisibility(
						  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_FULLSCREEN
				);
				getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.trans_black));
				
				showPlayableItem(item);
				return;
			}
		}

		showErrorAndFinish("");
	}

	@Subscribe
	public void onEvent(FolkModel.FolkLostEvent event) {
		if(this.listenToUsb) {
			// Shows the dialog and brings MainActivity to the front with CLEAR_TOP, closing this
			// activity and any above MainActivity.
			getBaseActivity().showErrorDialog(getString(R.string.unplugged), getString(R.string.unplugged_description), false);

			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Removed here and added back in onResume, so playback events are handled only while the
		// activity is in front.
		player.removeListener(playerListener);
		
		// This is a fullscreen, such when exiting this view, we want to do some checks
		// if it's about shared playback
		
		if (this.player.isDistributed() && this.isFinishing()) {
			// If we're paused... check if the distributed playback is set
			Logger.info("PlayerFullscreen", "Closing player and finishing this fullscreen activity since the playback is shared");
			// Reset only when leaving for good: distributed playback is stopped when the activity
			// finishes, but not on a pause where isFinishing is false, such as a rotation or
			// another activity on top.
			this.player.reset();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Add listener when resuming
		player.addListener(playerListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Bus registration spans onStart to onStop, a wider window than the player listener's
		// onResume to onPause.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onWifiLost(BaseActivity.WifiLostEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showErrorDialog(getString(R.string.disconnected), getString(R.string.connection_lost), false);

				Intent intent = new Intent(PlayerFullscreen.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PlayerFullscreen.this.startActivity(intent);
			}
		});
	}
	
	public void toggleSystemUi() {

		// Decides by the fullscreen bit alone: after onCreate it is set, so the first call takes
		// the else branch and shows the bars; the next call finds it clear and hides both status
		// and navigation bars.
		if ((getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
			Logger.info("PlayerFullscreen", "Hiding System UI");
			getWindow().getDecorView().setSystemUiVisibility(
					  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			);
		}
		else {
			Logger.warn("PlayerFullscreen", "System UI is due to some reasons still hidden, lets show it");
			// The layout flags are kept when showing, so the content stays laid out behind the
			// bars and does not shift.
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
	}
}
