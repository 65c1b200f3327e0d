/*
 * Shows the contents of a USB folder in three tabs (audio, image, video), with a playlist fragment
 * in one frame and a player fragment in another. On a tab change it saves the current type's
 * track, playlist, position and paused flag into PlaybackState, resets the player, shows that
 * tab's playlist and replays the saved track. After the replay, onOpened seeks to the saved
 * position and onTimeUpdate pauses once if playback was paused before. EventBus and
 * player-listener registration are tied to onResume/onPause, and onResume rebuilds the player view
 * from whatever item the shared controller already holds. The landscape layout uses a split
 * screen, and the portrait layout may hand images and videos to a fullscreen activity.
 */
package com.galrebex.mediaserver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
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
import com.galrebex.mediaserver.dorviren.DorvirenItem.FolderItem;
import com.galrebex.mediaserver.dorviren.DorvirenItem.PlayableItem;
import com.galrebex.mediaserver.dorviren.PlaybackHandler;
import com.galrebex.mediaserver.cling.ClingUpnpServiceImpl;
import com.galrebex.mediaserver.cling.FolkModel;
import com.galrebex.mediaserver.fragment.FragPlayerAudio;
import com.galrebex.mediaserver.fragment.PlayerNullFragment;
import com.galrebex.mediaserver.fragment.PlayerPortraitFragment;
import com.galrebex.mediaserver.fragment.PlayerInlineVideoFragment;
import com.galrebex.mediaserver.fragment.PlaylistAudioFragment;
import com.galrebex.mediaserver.fragment.PlaylistImageFragment;
import com.galrebex.mediaserver.fragment.PlaylistVideoFragment;
import com.galrebex.mediaserver.utils.AnalyticsApplication;
import com.galrebex.mediaserver.utils.Logger;
import com.galrebex.mediaserver.widget.ErrorDialogFragment;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UsbContent extends BaseActivity implements Callback {

  /**
   * Only Video and Audio have a saved TrackState. For Image, PlaybackState.currentState() returns
   * null, so image browsing is never saved or replayed.
   */
  private static enum ContentType {
    Video, Audio, Image
  }

  private final String logTag = "UsbContent";
  /**
   * Every playlist fragment is added under this one tag, which lets showPlaylistFragment hide or
   * remove all of them by scanning the manager.
   */
  private final String playlistFragmentTag = "tagFragPlaylist";
  /**
   * The player frame holds at most one fragment under this tag, so it can be replaced or looked up
   * by tag.
   */
  private final String playerFragmentTag = "tagFragPlayer";

  private LinearLayout parentLayout = null;

  /**
   * True when the inflated layout's parent view carries the tag "landscape". It decides whether
   * the player frame keeps a placeholder and whether weights are rebalanced.
   */
  private boolean landscape;

  private FrameLayout playerFrame, playlistFrame;

  private RadioGroup tabGroup = null;

  private FragmentManager fragmentManager = null;

  private FolderItem folderItem = null;

  private PlaylistAudioFragment audioPlaylistFragment = null;

  private PlaylistImageFragment imagePlaylistFragment = null;

  private PlaylistVideoFragment videoPlaylistFragment = null;

  private PlaybackHandler player = null;

  private Space spacer;

  private ErrorDialogFragment errorDialog = null;

  private PlaybackState playbackState = null;

  /**
   * Assigned when the base activity reports the service as bound. onCreate reads it to register
   * the selected folder.
   */
  public ClingUpnpServiceImpl.LocalBinder upnpService = null;

  @Override
  protected void onServiceBound(ClingUpnpServiceImpl.LocalBinder service) {
    super.onServiceBound(service);
    upnpService = service;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTag(logTag);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_usb_content);
    // Without this extra the activity shows an error and stops setting itself up.
    this.folderItem = this.getIntent().getParcelableExtra("parcelUsbDiskFolderItem");
    if (this.folderItem == null) {
      this.showErrorAndFinish(getString(R.string.no_usb_disk));
      return;
    } else {
      Logger.info(logTag, "USB disk selected: " + this.folderItem.getName());
      // Marks this folder's UPnP id as the selected one in the shared model.
      this.upnpService.getFolkModel().setSelectedFolder(this.folderItem.getIdUpnp());
    }
    // The new state starts with the Video type, matching the video playlist that is shown by
    // default further down.
    this.playbackState = new PlaybackState();
    setTitle(this.folderItem.getName());
    // Hides the ActionBar shadow
    getSupportActionBar().setElevation(0.0f);

    this.parentLayout = (LinearLayout) findViewById(R.id.layoutParent);
    this.playerFrame = (FrameLayout) this.findViewById(R.id.framePlayer);
    this.playlistFrame = (FrameLayout) this.findViewById(R.id.framePlaylist);
    this.spacer = (Space) this.findViewById(R.id.frameSpacer);
    this.tabGroup = (RadioGroup) findViewById(android.R.id.tabs);
    // The layoutParent view must carry a non-null tag in every layout variant, because equals is
    // called on it directly.
    this.landscape = this.parentLayout.getTag().equals("landscape");
    this.fragmentManager = getSupportFragmentManager();
    // The controller comes from the application object, so playback can outlive this activity and
    // is re-synced in onResume.
    this.player = getNibApplication().getDorvirenHandler().getController();

    this.tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Saving is skipped on the image tab (currentState is null) and when nothing is open, so
        // the last saved state for that type stays intact.
        if (playbackState.currentState() != null && player.isOpened()) {
          saveCurrentState();
        }
        // Set on every tab change so that the next onOpened seeks to the restored position, then
        // clears it.
        playbackState.seekPending = true;
        // Resetting fires onReset, which clears the player view and the playlist highlights before
        // the new tab is shown.
        player.reset();
        AnalyticsApplication analyticsApplication = AnalyticsApplication.getInstance();
        if (checkedId == android.R.id.button1) {
          Logger.info(logTag, "Show Audio playlist");
          if (audioPlaylistFragment == null) {
            audioPlaylistFragment = new PlaylistAudioFragment();
          }
          analyticsApplication.sendScreenView("usbAudio");
          showPlaylistFragment(audioPlaylistFragment);
          // Runs after the fragment is shown and replays the audio track saved earlier, if any.
          setContentType(ContentType.Audio);
        } else if (checkedId == android.R.id.button2) {
          Logger.info(logTag, "Show Image playlist");
          // The type is set directly, not through setContentType, so nothing is replayed. Because
          // currentState() is then null, the next tab change saves nothing.
          playbackState.contentType = ContentType.Image;
          if (imagePlaylistFragment == null) {
            imagePlaylistFragment = new PlaylistImageFragment();
          }
          analyticsApplication.sendScreenView("usbImages");
          showPlaylistFragment(imagePlaylistFragment);
        } else if (checkedId == android.R.id.button3) {
          Logger.info(logTag, "Show Video playlist");
          if (videoPlaylistFragment == null) {
            videoPlaylistFragment = new PlaylistVideoFragment();
          }
          analyticsApplication.sendScreenView("usbVideo");
          showPlaylistFragment(videoPlaylistFragment);
          setContentType(ContentType.Video);
        } else {
          // Any other checked id means the radio group holds a button this method does not know,
          // and it fails immediately.
          throw new RuntimeException("What the hell!");
        }
      }
    });

    // Only on a fresh start, because after recreation the fragment manager restores the added
    // fragments itself. The playlist fields stay null until their tab is selected.
    if (savedInstanceState == null) {
      videoPlaylistFragment = new PlaylistVideoFragment();
      showPlaylistFragment(videoPlaylistFragment);
      AnalyticsApplication.getInstance().sendScreenView("usbVideo");
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * When the device holding the folder goes away, the user is told it was unplugged.
   */
  @Subscribe
  public void onEvent(FolkModel.FolkLostEvent event) {
    Logger.debug(logTag, "Device disconnected - " + this.folderItem.getName());
    this.showErrorDialog(getString(R.string.unplugged), getString(R.string.unplugged_description),
        true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  /**
   * Errors are shown to the user rather than thrown. Shuffle is applied only after playback has
   * started from the given position.
   */
  private void playPlaylist(IDorvirenPlaylist playlist, long position, boolean shuffle) {
    try {
      this.player.playFromPlaylist(playlist, position);
      if (shuffle) this.player.setPlayOrder(PlaybackHandler.PlayOrder.SHUFFLE);
    } catch (DorvirenException e) {
      e.printStackTrace();
      getBaseActivity().showMessage(e.toString());
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pairs with the registration in onResume, so no bus events or player callbacks reach the
    // activity while it is paused.
    EventBus.getDefault().unregister(this);
    this.player.removeListener(playerListener);
  }

  @Override
  protected void onResume() {
    super.onResume();
    EventBus.getDefault().register(this);
    this.player.addListener(playerListener);
    // Rebuilds the player view from the controller's current item; false prevents a fullscreen
    // player from opening on resume. It then marks the current track in the visible playlist.
    showPlayableItem(this.player.getCurrentItem(), false);
    updatePlaylistFragments(this.player.getPlaylist(), this.player.getTrackId());
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Subscribe
  public void onWifiLost(WifiLostEvent event) {
    // The UI work is moved to the main thread because EventBus delivers on the posting thread by
    // default.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        showErrorDialog(getString(R.string.disconnected), getString(R.string.connection_lost),
            false);
        Intent intent = new Intent(UsbContent.this, MainActivity.class);
        // CLEAR_TOP returns to an existing MainActivity and drops the activities above it,
        // including this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        UsbContent.this.startActivity(intent);
      }
    });
  }

  /**
   * Records the type first, so currentState() below already refers to the new tab's saved state.
   */
  private void setContentType(ContentType newContentType) {
    this.playbackState.contentType = newContentType;
    // A trackId of -1 means no track was saved for this type, so nothing is replayed.
    if (this.playbackState.currentState() != null
        && this.playbackState.currentState().trackId > -1) {
      try {
        // Only reopens the saved track; seeking to the saved position happens later in onOpened
        // because seekPending is set.
        player.playFromPlaylist(playbackState.currentState().playlist,
            playbackState.currentState().trackId);
      } catch (DorvirenException e) {
        // A failed replay is only logged; the tab still shows its playlist with no track open.
        Logger.debug(logTag, "DorvirenBaseException");
      }
    }
  }

  public void playTrack(IDorvirenPlaylist playlist, long trackPos) {
    playPlaylist(playlist, trackPos, false);
  }

  public FolderItem getFolderItem() {
    return folderItem;
  }

  /**
   * With null, this removes every playlist fragment. Otherwise it hides all of them and then shows
   * or adds the requested one, all in a single fade-animated transaction.
   */
  private void showPlaylistFragment(final BaseFragment fragment) {
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
    if (fragment == null) {
      if (fragmentManager.getFragments() != null) {
        for (Fragment fragmentNext : fragmentManager.getFragments()) {
          if (fragmentNext != null && fragmentNext.getTag().equals(playlistFragmentTag)) {
            fragmentTransaction.remove(fragmentNext);
          }
        }
      }
    } else {
      if (fragmentManager.getFragments() != null) {
        for (Fragment fragmentNext : fragmentManager.getFragments()) {
          if (fragmentNext != null && fragmentNext.getTag().equals(playlistFragmentTag)) {
            fragmentTransaction.hide(fragmentNext);
          }
        }
      }
      // A fragment that was already added is only shown, so its scroll position and state survive
      // tab switches.
      if (fragment.isAdded()) {
        fragmentTransaction.show(fragment);
      } else {
        fragmentTransaction.add(playlistFrame.getId(), fragment, playlistFragmentTag);
      }
      // In landscape the image tab takes the player's and spacer's width. Example: weights player
      // 2, spacer 1, playlist 3 become playlist 6 for images and 6 - 3 = 3 on leaving. If the
      // playlist is already at 3, then 3 - 3 is not greater than 0 and it stays 3.
      if (this.landscape) {
        if (fragment == imagePlaylistFragment) {
          float playerWeight = ((LinearLayout.LayoutParams) this.playerFrame.getLayoutParams()).weight;
          float spacerWeight = ((LinearLayout.LayoutParams) spacer.getLayoutParams()).weight;
          this.playerFrame.setVisibility(View.GONE);
          spacer.setVisibility(View.GONE);
          ((LinearLayout.LayoutParams) this.playlistFrame.getLayoutParams()).weight +=
              playerWeight + spacerWeight;
        } else {
          float playerWeight = ((LinearLayout.LayoutParams) this.playerFrame.getLayoutParams()).weight;
          float spacerWeight = ((LinearLayout.LayoutParams) spacer.getLayoutParams()).weight;
          this.playerFrame.setVisibility(View.VISIBLE);
          spacer.setVisibility(View.VISIBLE);
          if (((LinearLayout.LayoutParams) this.playlistFrame.getLayoutParams()).weight
              - (playerWeight + spacerWeight) > 0)
            ((LinearLayout.LayoutParams) this.playlistFrame.getLayoutParams()).weight -=
                playerWeight + spacerWeight;
        }

      }
    }
    // The hides, the show or add, and the removals are applied together here.
    fragmentTransaction.commit();
  }

  /**
   * With a valid playlist and track, only the visible audio or video tab marks the item, and the
   * image tab marks nothing. Otherwise both audio and video selections are cleared.
   */
  private void updatePlaylistFragments(IDorvirenPlaylist playlist, long trackId) {
    if (playlist != null && trackId != -1) {
      switch (tabGroup.getCheckedRadioButtonId()) {

      // The audio and video fragments use different marking calls, checkItem and highlightItem,
      // with the same (playlist, trackId) arguments.
      case android.R.id.button1:
        // Audio
        if ((audioPlaylistFragment != null) && (audioPlaylistFragment.isAdded())) {
          audioPlaylistFragment.checkItem(playlist, trackId);
        }
        break;

      case android.R.id.button3:
        // Video
        if ((videoPlaylistFragment != null) && (videoPlaylistFragment.isAdded())) {
          videoPlaylistFragment.highlightItem(playlist, trackId);
        }
        break;
      }
    } else {
      if ((audioPlaylistFragment != null) && (audioPlaylistFragment.isAdded())) {
        audioPlaylistFragment.checkItem(null, -1);
      }
      if ((videoPlaylistFragment != null) && (videoPlaylistFragment.isAdded())) {
        videoPlaylistFragment.highlightItem(null, -1);
      }
    }
  }

  /**
   * Holds one saved TrackState per replayable content type, plus a one-shot flag that is consumed
   * when the next track opens.
   */
  private static class PlaybackState {

    private ContentType contentType = null;
    TrackState videoState = null;
    TrackState audioState = null;

    boolean seekPending = false;

    /**
     * Switching on a null enum would throw, and contentType is only ever given non-null values:
     * Video in the constructor, or the type of the tab chosen.
     */
    TrackState currentState() {
      switch (contentType) {
      case Video:
        return videoState;
      case Audio:
        return audioState;
      default:
        return null;
      }
    }

    PlaybackState() {
      contentType = ContentType.Video;
      this.videoState = new TrackState();
      this.audioState = new TrackState();
    }

    /**
     * trackId -1 and seekTarget -1 mark "nothing saved yet".
     */
    static class TrackState {
      IDorvirenPlaylist playlist = null;
      long trackId = -1;
      int seekTarget = -1;
      boolean pauseWhenPlaying = false;
    }
  }

  /**
   * Callers must first check that currentState() is non-null. pauseWhenPlaying is true for any
   * player state other than PLAYING, so a paused track comes back paused.
   */
  private void saveCurrentState() {
    this.playbackState.currentState().trackId = this.player.getTrackId();
    this.playbackState.currentState().playlist = this.player.getPlaylist();
    this.playbackState.currentState().seekTarget = this.player.getPosition();
    this.playbackState.currentState().pauseWhenPlaying =
        !this.player.getState().toString().equals("PLAYING");
  }

  /**
   * The transaction is posted to the calling thread's looper instead of being run at once, so it
   * runs after the current callback returns.
   */
  private void showPlayer(final BaseFragment fragment) {
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
        // In landscape the player frame always keeps something: a placeholder for audio and video,
        // with a play label on the video tab. On the image tab nothing is added and only the
        // background bitmap is cleared.
        if (landscape) {
          if (fragment == null) {
            if (tabGroup.getCheckedRadioButtonId() != android.R.id.button2) {
              PlayerNullFragment playerNullFragment = new PlayerNullFragment();
              if (tabGroup.getCheckedRadioButtonId() == android.R.id.button3) {
                Bundle args = new Bundle();
                args.putString("inParamsButtonName_FragPlayerNull",
                    getString(R.string.play));
                playerNullFragment.setArguments(args);
              }
              transaction.replace(playerFrame.getId(), playerNullFragment, playerFragmentTag);
            } else {
              setBackgroundBitmap(null);
            }
          } else {
            transaction.replace(playerFrame.getId(), fragment, playerFragmentTag);
          }
        } else {
          // In portrait an empty player means removing the player fragment, if one is present.
          if (fragment == null) {
            BaseFragment baseFragment =
                (BaseFragment) fragmentManager.findFragmentByTag(playerFragmentTag);
            if (baseFragment != null) transaction.remove(baseFragment);
          } else {
            transaction.replace(playerFrame.getId(), fragment, playerFragmentTag);
          }
        }
        // Committing after the activity state has been saved throws IllegalStateException, which
        // is caught here.
        try {
          transaction.commit();
        } catch (IllegalStateException e) {
          // The transaction is dropped if it can no longer be committed
        }
      }
    });
  }

  /**
   * Chooses the player by orientation and content type. Landscape: audio uses FragPlayerAudio,
   * video uses the inline player, and images get no fragment but may open fullscreen. Portrait:
   * any non-image item gets the portrait player, and non-audio items may open fullscreen. A null
   * fragment then clears the frame through showPlayer.
   */
  private void showPlayableItem(PlayableItem item, boolean showFullscreenPlayerActivityIfPossible) {
    Logger.info(logTag, "Refreshing player view: showFullscreenPlayerActivityIfPossible="
        + showFullscreenPlayerActivityIfPossible);
    if (item == null) {
      showPlayer(null);
    } else {
      BaseFragment fragment = null;
      Bundle bundle = new Bundle();
      // Both flags are set for every fragment, whatever its type.
      bundle.putBoolean("prclListenToUSB", true);
      bundle.putBoolean("prclListenToUSB_PlayerFullscreen", true);
      if (landscape) {
        if (item.getContentType() == PlayableItem.ContentType.AUDIO) {
          fragment = new FragPlayerAudio();
          bundle.putParcelable("prclPlayableItem_Audio", item);
        } else {
          if (item.getContentType() == PlayableItem.ContentType.IMAGE) {
            if (showFullscreenPlayerActivityIfPossible) {
              Intent intent = new Intent(this, PlayerFullscreen.class);
              intent.putExtra("prclPlayableItem_PlayerFullscreen", item);
              intent.putExtra("prclListenToUSB_PlayerFullscreen", true);
              startActivity(intent);
            }
          } else if (item.getContentType() == PlayableItem.ContentType.VIDEO) {
            fragment = new PlayerInlineVideoFragment();
            bundle.putParcelable("prclPlayableItem_Video", item);
          } else {
            // Only AUDIO, IMAGE and VIDEO are handled in landscape; any other type stops here.
            throw new RuntimeException(String.format(
                "Dude! you've selected an unhandled content-type (%s) playable item",
                item.getContentTypeString()));
          }
        }
      } else {
        if (item.getContentType() != PlayableItem.ContentType.IMAGE) {
          fragment = new PlayerPortraitFragment();
          bundle.putParcelable("prclPlayableItem_generic", item);
        }
        // An image in portrait has no inline fragment, so the fullscreen activity is its only
        // player when the flag is set.
        if (showFullscreenPlayerActivityIfPossible
            && item.getContentType() != PlayableItem.ContentType.AUDIO) {
          Intent intent = new Intent(this.getBaseActivity(), PlayerFullscreen.class);
          intent.putExtra("prclPlayableItem_PlayerFullscreen", item);
          intent.putExtra("prclListenToUSB_PlayerFullscreen", true);
          AnalyticsApplication.getInstance().sendEvent("usb.video.openedFullscreen", "userAction");
          startActivityForResult(intent, 321);
        }
      }
      if (fragment != null) {
        fragment.setArguments(bundle);
      }
      showPlayer(fragment);
    }
  }

  /**
   * firstItem lets only the first metadata report per track rebuild the player view and possibly
   * open fullscreen. onTrackChanged sets it again for the next track.
   */
  private final PlaybackHandler.PlaybackListenerAdapter playerListener =
      new PlaybackHandler.PlaybackListenerAdapter() {

        boolean firstItem = true;

        @Override
        public void onMetadataChanged(PlayableItem item) {
          if (firstItem) {
            firstItem = false;
            Logger.verbose(logTag, item.toString());
            showPlayableItem(item, true);
          } else {
            Logger.debug(logTag, "Found same playable item... just ignoring it!");
          }
        }

        @Override
        public void onTimeUpdate(int duration, int position, int video_sync, int audio_sync,
            int written_to_renderer) {
          // pauseWhenPlaying is cleared only after the player reports PLAYING. The pause then happens
          // once per restore, not on every time update.
          if (playbackState.currentState() != null
              && playbackState.currentState().pauseWhenPlaying) {
            if (player.getState().toString().equals("PLAYING")) {
              playbackState.currentState().pauseWhenPlaying = false;
              player.pauseIfPlaying();
            }
          }
        }

        @Override
        public void onOpenFailed(long track, DorvirenError errorReason) {
          // The failed track id is boxed explicitly to match the %d format argument.
          Logger.warn(logTag, String
              .format("Opening track (%d) failed: %s", Long.valueOf(track), errorReason.toString()));

          // A cancelled open leaves the player as it is. Any other failure resets it, which
          // triggers onReset and clears the view and highlights.
          if (errorReason != DorvirenError.Cancel) {
            player.reset();
          }
        }

        @Override
        public void onWarning(DorvirenError warningReason) {
          Logger.warn(logTag, warningReason.toString());

        }

        @Override
        public void onError(DorvirenError errorReason) {
          // Any player error ends the activity with that error's message.
          showErrorAndFinish(errorReason.toString());
        }

        @Override
        public void onFinished() {
          // Clears the player area and both playlist selections.
          showPlayer(null);
          updatePlaylistFragments(null, -1);
        }

        @Override
        public void onTrackChanged(long trackId) {
          // A new track re-arms the metadata handler so that its item refreshes the player view.
          firstItem = true;
          IDorvirenPlaylist playlist = player.getPlaylist();
          updatePlaylistFragments(playlist, trackId);
        }

        @Override
        public void onReset() {
          // A reset is handled exactly like playback finishing.
          onFinished();
        }

        @Override
        public void onOpened(IDorvirenPlaylist playlist, long trackId) {
          // Runs at most once per tab change: the saved seekTarget is applied to the first track
          // opened afterwards, then the flag is cleared whether or not the seek succeeded.
          if (playbackState.currentState() != null && playbackState.seekPending) {
            try {
              player.seek(playbackState.currentState().seekTarget);
            } catch (DorvirenException e) {
              Logger.debug(logTag, "CBE - seek on open");
            }
            playbackState.seekPending = false;
          }
        }
      };

  /**
   * Resets first, so any open playlist is closed before the single shared item plays.
   */
  public void playItem(PlayableItem item) {
    player.reset();
    try {
      player.playShared(item);
    } catch (DorvirenException e) {
      e.printStackTrace();
      getBaseActivity().showMessage(e.toString());
    }
  }

  @Override
  public void playDefaultAction() {
    IDorvirenPlaylist playlist;
    switch (this.tabGroup.getCheckedRadioButtonId()) {

    case android.R.id.button1:
      // Audio
      Logger.info(logTag, "Playing shuffle audio playlist");
      AnalyticsApplication.getInstance()
          .sendEvent("usb.audio.pressedDefaultActionButton", "userAction");
      playlist = audioPlaylistFragment.getPlaylist();
      if (playlist != null && playlist.GetCount() > 0) {
        // nextInt(count) + 1 picks a position from 1 to count; for example, 5 tracks give a
        // position between 1 and 5.
        playPlaylist(playlist, new Random().nextInt(playlist.GetCount()) + 1, true);
      } else {
        Logger.warn(logTag, "Shuffled audio play failed!");
      }
      break;
    case android.R.id.button3:
      // Video
      Logger.info(logTag, "Playing sequential video playlist");
      AnalyticsApplication.getInstance()
          .sendEvent("usb.video.pressedDefaultActionButton", "userAction");
      playlist = videoPlaylistFragment.getPlaylist();
      if (playlist != null && playlist.GetCount() > 0) {
        // The value returned by GetTrack(1) is passed as the start position, without shuffle.
        playTrack(playlist, playlist.GetTrack(1));
      } else {
        Logger.warn(logTag, "Sequential video play failed!");
      }
      break;
    }
  }

  /**
   * Only in landscape, and only while the placeholder occupies the player frame, is it switched to
   * its loading display.
   */
  public void updatePlayerFragment() {
    if ((this.landscape)
        && (fragmentManager.findFragmentByTag(playerFragmentTag) instanceof PlayerNullFragment)) {
      ((PlayerNullFragment) fragmentManager.findFragmentByTag(playerFragmentTag)).showLoading();
    }
  }
}
