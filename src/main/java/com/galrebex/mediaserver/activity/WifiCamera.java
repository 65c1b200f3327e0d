/*
 * Runs the Wi-Fi camera screen. A tab group switches the playlist frame between a live stream, a
 * video browser and an image browser, and the player frame shows what is playing. Each tab change
 * goes through onTabSelected, which resets the shared PlaybackHandler and sets the flags in
 * playbackCallback. That callback then reacts to player events: it hands opened items to playItem,
 * rebuilds the live playlist, and retries a dropped live stream up to four times. Recording state
 * and container updates reach propertyListener between onResume and onPause, and event-bus events
 * received between onStart and onStop send the user back to MainActivity.
 */
package com.galrebex.mediaserver.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Space;

import com.dorviren.sdk.DorvirenError;
import com.dorviren.sdk.IDorvirenPlaylist;
import com.galrebex.mediaserver.BaseActivity;
import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.callback.Callback;
import com.galrebex.mediaserver.dorviren.DorvirenException;
import com.galrebex.mediaserver.dorviren.DorvirenItem;
import com.galrebex.mediaserver.dorviren.PlaybackHandler;
import com.galrebex.mediaserver.cling.ActionCallbacks;
import com.galrebex.mediaserver.cling.ClingUpnpServiceImpl;
import com.galrebex.mediaserver.cling.ContentService;
import com.galrebex.mediaserver.cling.RecordingStateMonitor;
import com.galrebex.mediaserver.cling.ValseModel;
import com.galrebex.mediaserver.fragment.BrowseImagesFragment;
import com.galrebex.mediaserver.fragment.BrowseVideosFragment;
import com.galrebex.mediaserver.fragment.LivestreamFragment;
import com.galrebex.mediaserver.fragment.PlayerNullFragment;
import com.galrebex.mediaserver.fragment.PlayerInlineVideoFragment;
import com.galrebex.mediaserver.utils.AnalyticsApplication;
import com.galrebex.mediaserver.utils.DisplayUtils;
import com.galrebex.mediaserver.utils.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.item.Item;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WifiCamera extends BaseActivity implements Callback {

    /**
     * Set by onServiceBound and cleared by onServiceUnbound; onCreate and startStreaming
     * dereference it, so it must be bound before either runs.
     */
    public ClingUpnpServiceImpl.LocalBinder upnpBinder = null;

    /**
     * Kept across recreation under the "ismuted" key, and true when nothing was saved.
     */
    public boolean muted = true;
    /**
     * Saved under "locked" and reapplied in onCreate only when it differs from the current
     * orientation lock.
     */
    private boolean locked = false;

    private final String tag = "WifiCamera";

    /**
     * Player listener whose flags decide which events matter: skipOnEvents mutes most reactions,
     * liveStream picks stream or list behaviour, and reconnecting and retryCount track a
     * live-stream restart. The fields are package-visible so onCreate and onSaveInstanceState can
     * read and write them directly.
     */
    abstract class PlaybackCallback extends PlaybackHandler.PlaybackListenerAdapter {
        /**
         * Starts true, so player events arriving before any tab enables handling are ignored.
         */
        boolean skipOnEvents = true;
        boolean liveStream = false;
        boolean reconnecting = false;
        /**
         * Counts restart attempts for the live stream; reset to zero only when a reconnect opens
         * successfully.
         */
        short retryCount = 0;

        public void setLiveStream(boolean liveStream) {
            this.liveStream = liveStream;
        }

        public void setSkipOnEvents(boolean skipOnEvents) {
            this.skipOnEvents = skipOnEvents;
        }

    }

    /**
     * Shared controller obtained in onCreate; it stays null when the intent carried no server
     * item.
     */
    PlaybackHandler player = null;
    PlaybackCallback playbackCallback = new PlaybackCallback() {
        @Override
        public void onReset() {
            // A player reset clears the player frame using the orientation and tab rules in
            // replacePlayer.
            replacePlayer(null);
        }

        @Override
        public void onTrackChanged(long trackId) {
            // Keeps the video list's highlighted row in step with the playing track; this only has
            // an effect on the video tab.
            checkVideoItem(trackId);
        }

        @Override
        public void onOpenFailed(long trackId, DorvirenError error) {
            // Reacts only while events are enabled, dropping both overlays so the screen does not
            // stay stuck on loading.
            if (!skipOnEvents) {
                loadingView.setVisibility(View.GONE);
                recButtonLoadingView.setVisibility(View.GONE);
                Logger.warn("WifiCamera", error.toString());
            }
        }

        @Override
        public void onOpened(IDorvirenPlaylist playlist, long trackId) {
            if (!skipOnEvents) {
                // For a live stream only a reopen during reconnection matters; it rebuilds the
                // live playlist and clears the retry state, so a later drop again gets the full
                // set of retries.
                if (liveStream) {
                    if (reconnecting) {
                        loadingView.setVisibility(View.GONE);
                        recButtonLoadingView.setVisibility(View.GONE);
                        showNewPlaylist();
                        reconnecting = false;
                        retryCount = 0;
                    }
                } else {
                    // Mark events as handled before handing the item to a fragment, so the end of
                    // this playback takes the non-live branch of onFinished and clears the
                    // player frame instead of trying to reconnect.
                    WifiCamera.this.playbackCallback.setSkipOnEvents(true);
                    playItem(player.getCurrentItem());
                }
            }
        }

        @Override
        public void onStateChanged(PlaybackHandler.PlaybackState playbackState) {
            // Runs on every transition to PLAYING while live, so each one replaces the live
            // playlist fragment.
            if (!skipOnEvents && liveStream && playbackState == PlaybackHandler.PlaybackState.PLAYING) {
                showNewPlaylist();
                // Hide the loading overlays shortly after the live stream started playing
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // A new Timer is created for each PLAYING event and runs its task on a
                        // background thread, so the view changes are posted back to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recButtonLoadingView.setVisibility(View.GONE);
                                loadingView.setVisibility(View.GONE);
                            }
                        });
                    }
                }, 300L);
            }
        }

        @Override
        public void onFinished() {
            // With events skipped, a finished non-live playback (such as an item handed off by
            // onOpened) clears the player frame and passes -1 to checkVideoItem; a finished live
            // stream in this state is ignored.
            if (skipOnEvents) {
                if (!liveStream) {
                    replacePlayer(null);
                    checkVideoItem(-1L);
                    Logger.debug("End", "end");
                }
            } else if (liveStream && currentItem != null) {
                // The live stream ended unexpectedly: show the loading overlay and try to restart it
                reconnecting = true;
                loadingView.setVisibility(View.VISIBLE);
                if (recButtonLoadingView != null) {
                    recButtonLoadingView.setVisibility(View.VISIBLE);
                }
                // The post-increment compares the old count, so retries are scheduled while it is
                // 0, 1, 2 and 3. The fifth unexpected end in a row (old value 4) shows the error
                // dialog instead.
                if (retryCount++ > 3) {
                    showErrorDialog(getString(R.string.connection_lost_wifi), getString(R.string.connection_lost_wifi_sub), true);
                    return;
                }
                // The Handler binds to the calling thread's looper and retries after three seconds
                // with whatever currentItem holds at that moment; a failed restart is only logged.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            player.playLivestream(currentItem);
                        } catch (Exception e) {
                            Logger.logError("WifiCamera", "Could not restart WifiStream: " + e.toString());
                        }
                    }
                }, 3000L);
            }
        }

        @Override
        public void onError(DorvirenError error) {
            // Same overlay and logging handling as onOpenFailed, applied to general playback
            // errors.
            if (!skipOnEvents) {
                loadingView.setVisibility(View.GONE);
                recButtonLoadingView.setVisibility(View.GONE);
                Logger.warn("WifiCamera", error.toString());
            }
        }
    };

    /**
     * Read from the intent in onCreate; when it is absent only the error dialog is shown, and the
     * views and the player stay unset.
     */
    private DorvirenItem.ServerItem serverItem = null;
    /**
     * Taken from the root layout's tag, so the layout resource variant in use decides between
     * landscape and portrait behaviour.
     */
    private Boolean isLandscape = false;
    private FragmentManager fragmentManager = null;
    private FrameLayout playlistFrame;
    private LivestreamFragment livestreamFragment = null;
    private BrowseImagesFragment photoFragment = null;
    private BrowseVideosFragment videoFragment = null;
    private FrameLayout playerFrame;
    private Space spacer;
    private RadioGroup tabGroup = null;
    /**
     * Full-screen loading overlay; it is package-visible so the callback can toggle it.
     */
    View loadingView = null;
    /**
     * findViewById may return null for this overlay, and onCreate wires the record button only
     * when it exists.
     */
    View recButtonLoadingView = null;

    private ImageView recordButton = null;
    /**
     * Provides recording control, the recording-state monitor and the content-state source, all
     * taken from the bound service in onCreate.
     */
    private ValseModel recordingController = null;

    private RecordingStateMonitor recordingState = null;
    private ContentService containerUpdates = null;


    /**
     * Live item in use; onFinished only tries to reconnect while it is non-null.
     */
    DorvirenItem.PlayableItem currentItem = null;

    /**
     * Called with the playing track id, or with -1 after playback ends; it does nothing unless the
     * video tab (button2) is checked and its fragment is attached.
     */
    private void checkVideoItem(long trackId) {
        switch ((tabGroup.getCheckedRadioButtonId())) {
            case android.R.id.button2:
                if ((videoFragment != null) && videoFragment.isAdded() ) {
                    videoFragment.setCheckedPosition(trackId);
                }
                break;
        }
    }

    /**
     * Adds a removal to the caller's transaction only when a fragment with that tag exists; the
     * caller still has to commit.
     */
    private void removeFragmentByTag(FragmentTransaction ft, String tag) {
        BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment != null) ft.remove(fragment);
    }

    /**
     * A null argument removes every fragment tagged "tagFragPlaylist". Otherwise the fragment
     * replaces the playlist frame's content under that tag, and in landscape the frame weights are
     * adjusted for its type. Animations are off, so the swap is instant.
     */
    private void setPlaylistFragment(BaseFragment fragment){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(0, 0);
        if (fragment == null) {
            List<Fragment> list = fragmentManager.getFragments();
            if (list != null)
            for (Fragment f: list) {
                if ((f != null) && f.getTag().equals("tagFragPlaylist")) transaction.remove(f);
            }
        } else {
            transaction.replace(playlistFrame.getId(), fragment, "tagFragPlaylist");
            if (isLandscape) updateLayoutWeights(fragment);
        }
        transaction.commit();
    }

    /**
     * Routes an item by orientation and type. In landscape an image opens PlayerFullscreen and
     * leaves fragment null, a video becomes an inline PlayerInlineVideoFragment, and any other
     * type throws. In portrait every item opens PlayerFullscreen for a result with request code
     * 321. Whenever no fragment was built, replacePlayer(null) clears the player frame, so a stale
     * player never stays behind.
     */
    private void playItem(DorvirenItem.PlayableItem item) {
        BaseFragment fragment = null;
        if (item == null) {
            replacePlayer(null);
        } else {
            Bundle bun = new Bundle();
            if (isLandscape) {
                if (item.getContentType() == DorvirenItem.PlayableItem.ContentType.IMAGE) {
                    Intent intent = new Intent(this, PlayerFullscreen.class);
                    intent.putExtra("prclPlayableItem_PlayerFullscreen", item);
                    startActivity(intent);
                }
                else if (item.getContentType() == DorvirenItem.PlayableItem.ContentType.VIDEO){
                    fragment = new PlayerInlineVideoFragment();
                    bun.putParcelable("prclPlayableItem_Video", item);
                    // Tells the inline player which screen launched it.
                    bun.putString("prclOriginActivity", "WIFI");
                }
                else
                    throw new RuntimeException(
                            String.format("Dude! you've selected an unhandled "
                                    + "content-type (%s) playable item", item.getContentTypeString()));
            } else {
                Intent intent = new Intent(this, PlayerFullscreen.class);
                intent.putExtra("prclPlayableItem_PlayerFullscreen", item);
                if (item.getContentType() == DorvirenItem.PlayableItem.ContentType.VIDEO)
                    AnalyticsApplication.getInstance().sendEvent("wifiCamera.video.openedFullscreen", "userAction");
                startActivityForResult(intent, 321);
            }
            if (fragment != null)
                fragment.setArguments(bun);
            replacePlayer(fragment);
        }
    }

    private void updateRecordButton(RecordingStateMonitor.RecordingState state) {
        // Any state other than RECORDING or STILLRECORDING falls back to the idle drawable.
        int drawable = R.drawable.wifi_record0;
        Logger.debug("Updating rec button", "state:");
        switch (state) {
            case RECORDING:
            case STILLRECORDING:
                drawable = R.drawable.wifi_record1;
                break;
        }
        final int drw = drawable;
        // Posted to the UI thread because propertyListener may call this from another thread; the
        // null check covers layouts without the record button.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recordButton != null)
                    recordButton.setImageResource(drw);
            }
        });

    }

    /**
     * Example: with player 2, spacer 1 and playlist 3, choosing the photo or live tab hides both
     * views and raises the playlist to 6. Returning to video shows them again and, since 6 - 3 = 3
     * is above zero, sets the playlist back to 3. The hide branch runs only while both views are
     * visible, so repeated calls never add the weight twice. The show branch leaves the playlist
     * weight alone when subtracting would bring it to zero or below.
     */
    private void updateLayoutWeights(BaseFragment fragment) {
        if ((fragment == photoFragment) || (fragment == livestreamFragment)) {
            // Hide the player frame and the spacer and give their weight to the playlist frame
            if ((playerFrame.getVisibility() != View.GONE) && (spacer.getVisibility() != View.GONE)) {
                float playerFrameWeight = ((LinearLayout.LayoutParams) playerFrame.getLayoutParams()).weight;
                float spacerWeight = ((LinearLayout.LayoutParams) spacer.getLayoutParams()).weight;
                playerFrame.setVisibility(View.GONE);
                spacer.setVisibility(View.GONE);
                LinearLayout.LayoutParams s = ((LinearLayout.LayoutParams) playlistFrame.getLayoutParams());
                s.weight += playerFrameWeight + spacerWeight;
            }
        } else {
            // Show the player frame and the spacer and take their weight back from the playlist frame
            float playerFrameWeight = ((LinearLayout.LayoutParams) playerFrame.getLayoutParams()).weight;
            float spacerWeight = ((LinearLayout.LayoutParams) spacer.getLayoutParams()).weight;
            playerFrame.setVisibility(View.VISIBLE);
            spacer.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams s = (LinearLayout.LayoutParams) playlistFrame.getLayoutParams();
            if ((s.weight - (playerFrameWeight + spacerWeight)) > 0) {
                ((LinearLayout.LayoutParams) playlistFrame.getLayoutParams()).weight -= playerFrameWeight + spacerWeight;
            }
        }
    }

    /**
     * A null argument clears the player frame; a fragment replaces it under "tagFragPlayer", the
     * tag that removeFragmentByTag and later replacements look up.
     */
    private void replacePlayer(BaseFragment fragment)  {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(0, 0);
        if (fragment == null) {
            // In landscape the video tab gets a null player, other tabs have their player removed
            if (isLandscape) {
                if (tabGroup.getCheckedRadioButtonId() == android.R.id.button2) {
                    PlayerNullFragment playerNullFragment = new PlayerNullFragment();
                    Bundle inParamsButtonNameBundle = new Bundle();
                    inParamsButtonNameBundle.putString("inParamsButtonName_FragPlayerNull", getString(R.string.play));
                    playerNullFragment.setArguments(inParamsButtonNameBundle);
                    transaction.replace(playerFrame.getId(), playerNullFragment, "tagFragPlayer");
                    Logger.debug(tag, "Adding null player");
                } else {
                    removeFragmentByTag(transaction, "tagFragPlayer");
                    setBackgroundBitmap(null);
                    Logger.debug(tag, "Removing all players");
                }
            } else {
                removeFragmentByTag(transaction, "tagFragPlayer");
            }

        } else {
            transaction.replace(playerFrame.getId(), (fragment), "tagFragPlayer");
            Logger.debug(tag, "Replacing player");
        }
        transaction.commit();
    }

    private boolean isRecording() {
        // Recording means either RECORDING or STILLRECORDING; recordingState must already have
        // been set in onCreate.
        return EnumSet.of(RecordingStateMonitor.RecordingState.RECORDING, RecordingStateMonitor.RecordingState.STILLRECORDING).contains(recordingState.getRecordingState());
    }

    @Override
    public void playDefaultAction() {

        // Play only a non-empty list, starting at its first item.
        if ((videoFragment != null) && (videoFragment.getPlayableItems().size() > 0))
            playPlaylist(videoFragment.getPlayableItems(), 1);
    }


    private void startStreaming() {

        // The overlays stay up until the callback sees the stream playing or failing.
        loadingView.setVisibility(View.VISIBLE);

        // Swallow touches while the loading overlay is shown
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        if (recButtonLoadingView != null) {
            recButtonLoadingView.setVisibility(View.VISIBLE);
        }
        // Turns on event handling, so the live-stream branches in playbackCallback react from here
        // on.
        playbackCallback.setSkipOnEvents(false);
        try {
            upnpBinder.getValseModel().browseLiveStream(new ActionCallbacks.BrowseItemsCallback() {
                @Override
                public void onItems(List<Item> items) {
                    // An empty result leaves the overlays visible and starts nothing.
                    if (items.size() > 0) {
                        String resourcehostName = DisplayUtils.getRtvAddress(getApplicationContext());
                        // The browse result is only a presence check; the URL is built from the
                        // address that DisplayUtils.getRtvAddress returns, not from the items.
                        String streamUrl = String.format(
                                "http://%s:6070/" + "virb_stream_audio.ts", resourcehostName);
                        try {
                            // Stored before playing so that onFinished can restart this same item.
                            currentItem = DorvirenItem.PlayableItem.livestreamCamera(streamUrl);
                            player.playLivestream(currentItem);
                        } catch (Exception e) {
                            showErrorDialog(getString(R.string.connection_lost_wifi), getString(R.string.connection_lost_wifi_sub), true);
                        }
                    }
                }

                @Override
                public void onStatus(Browse.Status status) { }

                @Override
                public void onFailure(ActionInvocation invocation, UpnpResponse operation, String message) {
                    showErrorDialog(getString(R.string.connection_lost_wifi), getString(R.string.connection_lost_wifi_sub), true);
                }
            });
        } catch (Exception e) {
            showErrorDialog(getString(R.string.connection_lost_wifi), getString(R.string.connection_lost_wifi_sub), true);
        }
    }

    /**
     * Builds a new LivestreamFragment every time and places it in the playlist frame; in
     * landscape, updateLayoutWeights then also hides the player frame.
     */
    final void showNewPlaylist() {
        livestreamFragment = new LivestreamFragment();
        setPlaylistFragment(livestreamFragment);
    }

    private void onTabSelected(int selected) {
        // Stops the previous playback, then marks events skipped, so the list and live handlers
        // stay idle until the new tab turns them back on.
        player.reset();
        playbackCallback.setSkipOnEvents(true);
        AnalyticsApplication analyticsApplication = AnalyticsApplication.getInstance();
        switch (selected) {
            case android.R.id.button2: {
                // Browse fragments are created once and reused on later visits to the same tab.
                if (videoFragment == null) videoFragment = new BrowseVideosFragment();
                loadingView.setVisibility(View.GONE);
                recButtonLoadingView.setVisibility(View.GONE);
                playbackCallback.setLiveStream(false);
                setPlaylistFragment(videoFragment);
                analyticsApplication.sendScreenView("wifiVideo");
                break;
            }
            case android.R.id.button3: {
                if (photoFragment == null) photoFragment = new BrowseImagesFragment();
                loadingView.setVisibility(View.GONE);
                recButtonLoadingView.setVisibility(View.GONE);
                playbackCallback.setLiveStream(false);
                setPlaylistFragment(photoFragment);
                analyticsApplication.sendScreenView("wifiImages");
                break;
            }
            // Any other id, including the live tab, starts streaming, which turns event handling
            // back on.
            default: {
                playbackCallback.setLiveStream(true);
                startStreaming();
                analyticsApplication.sendScreenView("wifiStreaming");
                break;
            }
        }
    }


    @Override
    protected void onServiceBound(ClingUpnpServiceImpl.LocalBinder binder) {
        super.onServiceBound(binder);
        upnpBinder = binder;
    }

    /**
     * Turns event handling on so onOpened hands the opened item to playItem; a DorvirenException
     * closes the screen with its message.
     */
    public void playPlaylist(ArrayList<DorvirenItem.PlayableItem> list, long position) {
        try{
            playbackCallback.setSkipOnEvents(false);
            player.playList(list, position);
        } catch (DorvirenException e) {
            showErrorAndFinish(e.getMessage());
        }
    }

    public void setLocked(boolean locked) {
            this.locked = locked;
            // Applies the lock at once and also records it for onSaveInstanceState.
            setOrientationLock(locked);
    }

    @Override
    protected void onServiceUnbound() {
        upnpBinder = null;
        // Losing the binding leaves the screen without its service, so the error dialog is shown
        // at once.
        showErrorDialog(getString(R.string.connection_lost_wifi), getString(R.string.connection_lost_wifi_sub), true);
    }

    @Subscribe
    public void onCameraDisconnected(ValseModel.ContentChangedEvent inEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorDialog(getString(R.string.connection_lost_wifi),
                        getString(R.string.connection_lost_wifi_sub), false);
                Intent intent = new Intent(WifiCamera.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tag is set before super.onCreate, so it is already in place for the base class's own
        // creation work.
        this.setTag("WifiCamera");
        super.onCreate(savedInstanceState);
        // Restores the flags written by onSaveInstanceState, and the keys must match there. A
        // missing "skiponevents" key reads as false, unlike the field's own default of true.
        if (savedInstanceState != null) {
            locked = savedInstanceState.getBoolean("locked", false);
            muted = savedInstanceState.getBoolean("ismuted", true);
            playbackCallback.reconnecting = savedInstanceState.getBoolean("isreconnecting", false);
            playbackCallback.liveStream = savedInstanceState.getBoolean("islivestream", false);
            playbackCallback.skipOnEvents = savedInstanceState.getBoolean("skiponevents", false);
        }

        if (isOrientationLocked() != locked)
            setOrientationLock(locked);

        // Dereferences upnpBinder, so the service must already be bound when this runs.
        recordingController = upnpBinder.getValseModel();
        recordingState = recordingController.getRecordingState();
        containerUpdates = recordingController.getContentState();
        setContentView(R.layout.activity_wifi_camera);
        getSupportActionBar().setElevation(0.0f);
        setTitle(R.string.wifi_camera);
        serverItem = getIntent().getParcelableExtra("parcelValseServerItem");
        // Without a server item only the dialog is shown, and the rest of onCreate, including the
        // player and view lookups, is skipped.
        if (serverItem == null) {
            showErrorDialog(getString(R.string.connection_lost_wifi), getString(R.string.connection_lost_wifi_sub), true);
        } else {
            player = getNibApplication().getDorvirenHandler().getController();
            isLandscape = ((LinearLayout)findViewById(R.id.layoutParent)).getTag().equals("landscape");
            fragmentManager = getSupportFragmentManager();
            playerFrame = (FrameLayout) findViewById(R.id.framePlayer);
            playlistFrame = (FrameLayout) findViewById(R.id.framePlaylist);
            spacer = (Space) findViewById(R.id.frameSpacer);
            tabGroup = (RadioGroup) findViewById(android.R.id.tabs);
            loadingView = findViewById(R.id.layoutLoading);
            loadingView.setBackgroundColor(Color.BLACK);
            loadingView.setVisibility(View.GONE);
            recButtonLoadingView = findViewById(R.id.recButtonLoading);
            // The record button is wired only when the overlay exists in this layout.
            if (recButtonLoadingView != null) {

                recButtonLoadingView.setBackgroundColor(getResources().getColor(R.color.transparent));
                recButtonLoadingView.setVisibility(View.GONE);

                recordButton = (ImageView) findViewById(R.id.btnRecordingLoading);

                recordButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.debug(tag, "Click rec registered");
                        // Toggles on the monitored state: it stops when recording and starts
                        // otherwise. Failures appear as a message, and the button image changes
                        // later through propertyListener.
                        if (isRecording()) {
                            try {
                                recordingController.stopRecording();
                                AnalyticsApplication.getInstance().sendEvent("wifiCamera.stoppedRecording", "userAction");
                            } catch (Exception e) {
                                showMessage(e.toString());
                            }
                        } else {
                            try {
                                recordingController.startRecording();
                                AnalyticsApplication.getInstance().sendEvent("wifiCamera.startedRecording", "userAction");
                            } catch (Exception e) {
                                showMessage(e.toString());
                            }
                        }
                    }
                });
            }

            // Every selection change goes through onTabSelected, including the check calls in the
            // restore branch below.
            tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    onTabSelected(checkedId);
                }
            });

            // After recreation, the restored playlist fragment decides which tab to rebuild; on a
            // fresh start the checked tab is simply started.
            if (savedInstanceState != null) {
                Fragment playListFrag = getSupportFragmentManager().findFragmentByTag("tagFragPlaylist");
                if (playListFrag instanceof LivestreamFragment) {
                    // Rebuild the live item with the same URL as startStreaming. Without it,
                    // currentItem stays null and onFinished would never try to reconnect
                    // after a restore.
                    currentItem = DorvirenItem.PlayableItem.livestreamCamera(String.format(
                            "http://%s:6070/" + "virb_stream_audio.ts", DisplayUtils.getRtvAddress(getApplicationContext())));
                    livestreamFragment = (LivestreamFragment) playListFrag;
                    setPlaylistFragment(livestreamFragment);
                    // A new LivestreamFragment is installed over the restored one only when
                    // player.hasPlayer() returns false.
                    if (!player.hasPlayer())
                        showNewPlaylist();
                } else if (playListFrag instanceof BrowseImagesFragment) {
                    // Reopens the player's current item (null just clears the player frame), then
                    // checks the images tab; check fires onTabSelected only if the selection
                    // changes.
                    DorvirenItem.PlayableItem item = player.getCurrentItem();
                    playItem(item);
                    ((RadioGroup)findViewById(android.R.id.tabs)).check(android.R.id.button3);
                } else if (playListFrag instanceof BrowseVideosFragment) {
                    DorvirenItem.PlayableItem item = player.getCurrentItem();
                    playItem(item);
                    ((RadioGroup)findViewById(android.R.id.tabs)).check(android.R.id.button2);
                } else {
                    // No known playlist fragment was restored, so the checked tab is started from
                    // scratch.
                    onTabSelected(tabGroup.getCheckedRadioButtonId());
                }
            } else {
                // On a fresh start the player is un-suspended before the first tab starts.
                player.setSuspended(false);
                onTabSelected(tabGroup.getCheckedRadioButtonId());
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) { }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so recording and container updates and playback events are handled
        // only while the screen is in the foreground.
        containerUpdates.removeListener(propertyListener);
        recordingState.removeListener(propertyListener);
        if (recButtonLoadingView != null)
            recButtonLoadingView.setVisibility(View.INVISIBLE);
        player.removeListener(playbackCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        recordingState.addListener(propertyListener);
        containerUpdates.addListener(propertyListener);
        // The listener reports changes only, so the current recording state is pushed to the
        // button on each resume.
        if (isRecording() && (recordButton != null)) {
            updateRecordButton(RecordingStateMonitor.RecordingState.RECORDING);
        }
        player.addListener(playbackCallback);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the reads in onCreate.
        super.onSaveInstanceState(outState);

        outState.putBoolean("locked", locked);
        outState.putBoolean("ismuted", muted);
        outState.putBoolean("isreconnecting", playbackCallback.reconnecting);
        outState.putBoolean("islivestream", playbackCallback.liveStream);
        outState.putBoolean("skiponevents", playbackCallback.skipOnEvents);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration spans onStart to onStop, matching the unregister in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onWifiLost(BaseActivity.WifiLostEvent event){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WifiCamera.this.showErrorDialog(WifiCamera.this.getString(R.string.disconnected),
                        WifiCamera.this.getString(R.string.connection_lost), false);
                Intent intent = new Intent(WifiCamera.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                WifiCamera.this.startActivity(intent);
            }
        });
    }

    /**
     * Puts the "play" placeholder in the player frame only in landscape on the video tab; in every
     * other case it does nothing.
     */
    public void showNullPlayer() {
        if((isLandscape) &&(tabGroup.getCheckedRadioButtonId() == android.R.id.button2)) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(0, 0);
            PlayerNullFragment playerNullFragment = new PlayerNullFragment();
            Bundle inParamsButtonNameBundle = new Bundle();
            inParamsButtonNameBundle.putString("inParamsButtonName_FragPlayerNull", getString(R.string.play));
            playerNullFragment.setArguments(inParamsButtonNameBundle);
            transaction.replace(playerFrame.getId(), playerNullFragment, "tagFragPlayer");
            transaction.commit();
        }
    }

    /**
     * Handles recording-state and container-update changes in two independent checks; property
     * names are compared case-insensitively.
     */
    private PropertyChangeListener propertyListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equalsIgnoreCase("RecordingState")) {
                RecordingStateMonitor.RecordingState state = (RecordingStateMonitor.RecordingState) evt.getNewValue();
                updateRecordButton(state);
            }
            if (evt.getPropertyName().equalsIgnoreCase("ContainerUpdateIDs")) {
                if (evt.getNewValue() != null) {
                    // The new value is checked for substrings, so one update naming both
                    // containers reloads both lists. Each reload runs on the UI thread and skips a
                    // fragment that was never created.
                    if (evt.getNewValue().toString().contains("Videos")) {
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                if (videoFragment != null) videoFragment.reload();

                            }
                        });
                    }
                    if (evt.getNewValue().toString().contains("Photos")) {
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                if (photoFragment != null) photoFragment.reload();
                            }
                        });
                    }
                }
            }
        }
    };

}
