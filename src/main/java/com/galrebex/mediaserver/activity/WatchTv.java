/*
 * Shows the TV screen: a channel guide, program info and channel list, with playback through the
 * player controller taken from the application. It follows the UPnP tuner service: when its
 * current URI or its client list changes, it either hands playback to PlayerFullscreen (another
 * device is a client) or tunes here to the channel in that URI. playChannel is the main path: it
 * browses the channel's stream resources and plays the first URL, and currentChannelId stops the
 * same channel from being started twice. setCurrentChannel keeps every fragment that exists on the
 * same selection. Listeners are added in onStart and onResume and removed in onStop and onPause;
 * these methods use upnpBinder, which onServiceBound sets.
 */
package com.galrebex.mediaserver.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorviren.sdk.DorvirenError;
import com.dorviren.sdk.IDorvirenPlaylist;
import com.galrebex.mediaserver.BaseActivity;
import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.dorviren.DorvirenException;
import com.galrebex.mediaserver.dorviren.DorvirenHandler;
import com.galrebex.mediaserver.dorviren.DorvirenItem;
import com.galrebex.mediaserver.dorviren.PlaybackHandler;
import com.galrebex.mediaserver.cling.ActionCallbacks;
import com.galrebex.mediaserver.cling.ClingUpnpServiceImpl;
import com.galrebex.mediaserver.cling.ServerNotFoundException;
import com.galrebex.mediaserver.fragment.FragTvGuide;
import com.galrebex.mediaserver.fragment.FragTvProgramInfo;
import com.galrebex.mediaserver.fragment.PlayerTvFragment;
import com.galrebex.mediaserver.fragment.TvChannelsFragment;
import com.galrebex.mediaserver.models.ChannelList;
import com.galrebex.mediaserver.models.NewChannel;
import com.galrebex.mediaserver.utils.AnalyticsApplication;
import com.galrebex.mediaserver.utils.DisplayUtils;
import com.galrebex.mediaserver.utils.Logger;
import com.galrebex.mediaserver.widget.ErrorDialogFragment;
import com.galrebex.mediaserver.widget.SlidingTabLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WatchTv extends BaseActivity {
    private final String TAG = "WatchTv";

    /**
     * Menu item id shared by onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected.
     */
    private final int SHARED_PLAYBACK_MENU_ID = 1695;

    private FrameLayout playerContainer = null;
    private FragTvGuide guideFragment = null;
    private FragTvProgramInfo programInfoFragment = null;
    private TvChannelsFragment channelListFragment = null;
    private ViewPager pager = null;
    private DorvirenItem.ServerItem serverItem = null;
    /**
     * True when the layout has no ViewPager. Then no tabs are built and channelListFragment is
     * never assigned.
     */
    private boolean singlePaneMode = false;
    private ImageView playButton = null;
    private NewChannel currentChannel = null;
    private Dialog loadingDialog = null;
    private PlaybackHandler dorvirenPlayer = null;
    /**
     * Decides whether the shared-playback menu item is enabled. It is set in onResume and by the
     * shared-session listener registered there.
     */
    private boolean hasSharedSessions = false;
    private ErrorDialogFragment errorDialog = null;
    /**
     * Id of the channel last started here, compared case-insensitively to skip replays. It is set
     * only after a play call returns without throwing.
     */
    private String currentChannelId = null;

    /**
     * Captures the digits after "service=" in a stream URL, which are then looked up as a channel
     * id.
     */
    private final Pattern streamIdPattern = Pattern.compile("service=([\\d]+)");

    private ClingUpnpServiceImpl.LocalBinder upnpBinder = null;

    /**
     * Registered on the tuner service in onStart only when playback stays on this screen, and
     * removed in onStop.
     */
    private PropertyChangeListener propertyListener = new PropertyChangeListener() {
        private final String uriKey = "CurrentURI";
        private final String serviceClientsKey = "CurrentServiceClients";

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            // A new URI while another device is a client goes fullscreen. A cleared URI, or a URI
            // with only local clients, goes to tuneToServiceChannel, which does nothing when the
            // URI is null.
            if (e.getPropertyName().equalsIgnoreCase(uriKey)) {
                if (e.getNewValue() != null && hasRemoteStreams()) {
                    startFullscreenPlayer();
                } else {
                    tuneToServiceChannel();
                }
            }

            if (e.getPropertyName().equalsIgnoreCase(serviceClientsKey)) {
                // A client-list change goes fullscreen only if a non-local client is now present
                // and a URI is set.
                if (hasRemoteStreams() && upnpBinder.getRtvModel().getTunerService().getCurrentUri() != null) {
                    startFullscreenPlayer();
                }
            }
        }
    };

    /**
     * Only one loading dialog is kept in loadingDialog; any earlier one is dismissed before the
     * new one replaces it. With a null listener, cancelling just closes the dialog.
     */
    private void showLoadingDialog(final DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog;

        if (isLollipopOrLater()) {
            dialog = new ProgressDialog(this, R.style.CustomAlertDialog);
        } else {
            dialog = new ProgressDialog(this);
        }

        dialog.setMessage(getStyledString(R.string.loading));
        dialog.setIndeterminate(true);
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        // Touches outside don't close it; the back key still cancels it.
        dialog.setCanceledOnTouchOutside(false);

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        loadingDialog = dialog;
        loadingDialog.show();
    }

    /**
     * A null stream removes the fragment tagged "frag_tv_player" if there is one. Otherwise a new
     * PlayerTvFragment replaces whatever is in the player container.
     */
    private void showPlayer(DorvirenItem.PlayableItem stream) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);

        if (stream == null) {
            BaseFragment playerFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("frag_tv_player");

            if (playerFragment != null) {
                trans.remove(playerFragment);
            }
        } else {
            PlayerTvFragment newFragment = new PlayerTvFragment();
            trans.replace(playerContainer.getId(), newFragment, "frag_tv_player");
        }

        trans.commit();
    }

    /**
     * Null clears the selection everywhere. Each fragment is skipped while it is null, either
     * because the pager hasn't created it yet or because this layout lacks it.
     */
    private void setCurrentChannel(NewChannel ch) {
        currentChannel = ch;
        if (programInfoFragment != null) {
            programInfoFragment.showChannel(ch);
        }
        if (guideFragment != null) {
            guideFragment.selectChannel(ch);
        }
        if (channelListFragment != null) {
            channelListFragment.setSelectedChannel(ch);
        }
    }

    /**
     * Looks in the guide first, then the channel list. Returns null when neither fragment exists
     * or neither knows the id.
     */
    private NewChannel findChannel(String id) {
        return guideFragment != null ? guideFragment.findChannel(id) : channelListFragment != null ? channelListFragment.findChannel(id) : null;
    }

    /**
     * The URL isn't tied to a known channel, so the selection is cleared first. If playUrl throws,
     * the loading dialog is closed and the error text shown.
     */
    private void playStreamUrl(String url) {
        setCurrentChannel(null);

        showLoadingDialog(null);

        try {
            dorvirenPlayer.playUrl(url);
        } catch (DorvirenException e) {
            e.printStackTrace();
            loadingDialog.dismiss();
            showMessage(e.toString());
        }
    }

    // True when a client other than this device (by its address) uses the service.
    private boolean hasRemoteStreams() {
        // Both the name "localhost" and this device's own address count as local clients.
        String localAddress = DisplayUtils.getLocalIpAddress(getApplicationContext());

        for (String remoteHost : upnpBinder.getRtvModel().getTunerService().getCurrentServiceClients()) {
            if (!remoteHost.equalsIgnoreCase("localhost") && !remoteHost.equals(localAddress)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Opens fullscreen playback of the tuner's stream unless its id matches currentChannelId. The
     * activity is started with request code 10001, so onActivityResult can close this screen too.
     */
    private void startFullscreenPlayer() {
        String url = serviceStreamUrl();
        // For example, "...service=42" gives the stream id "42"; a URL without service=<digits>
        // gives none.
        Matcher m = streamIdPattern.matcher(url);
        String streamId = m.find() ? m.group(1) : null;

        if (streamId != null && streamId.equalsIgnoreCase(currentChannelId)) {
            Logger.info(TAG, "Channel " + currentChannelId + " is already playing");
            return;
        }
        try {
            DorvirenItem.PlayableItem item = DorvirenItem.PlayableItem.currentChannel(url);

            // If playTvContent throws, currentChannelId stays unchanged and the fullscreen screen
            // isn't opened.
            dorvirenPlayer.playTvContent(item);
            currentChannelId = streamId;

            Intent i = new Intent(getBaseActivity(), PlayerFullscreen.class);
            i.putExtra("prclPlayableItem_PlayerFullscreen", item);
            i.putExtra("prclCloseOnFinish_PlayerFullscreen", true);
            startActivityForResult(i, 10001);
        } catch (DorvirenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while the tuner has no URI. A URL whose id matches a known channel goes through
     * playChannel, so that channel is selected. Any other URL is played directly with no
     * selection.
     */
    private void tuneToServiceChannel() {
        if (upnpBinder.getRtvModel().getTunerService().getCurrentUri() != null) {
            String url = serviceStreamUrl();
            NewChannel channel = null;
            Matcher m = streamIdPattern.matcher(url);

            // find() moves the matcher past the match, which is why it is reset before it is read
            // again.
            if (m.find()) {
                channel = findChannel(m.group(1));
            }

            if (channel != null) {
                playChannel(channel);
            } else {
                playStreamUrl(url);
                // The tuner's channel now plays here, so tuning to it again (onResume) replays nothing.
                currentChannelId = m.reset().find() ? m.group(1) : null;
            }
        }
    }

    // The service URI carries an @ADDRESS@ placeholder for the host to stream from.
    private String serviceStreamUrl() {
        // It dereferences the current URI, so callers check getCurrentUri() for null first.
        return upnpBinder.getRtvModel().getTunerService().getCurrentUri().toString().replace("@ADDRESS@", DisplayUtils.getRtvAddress(getApplicationContext()));
    }

    @Override
    protected void onServiceBound(ClingUpnpServiceImpl.LocalBinder binder) {
        super.onServiceBound(binder);

        // Kept for the lifecycle methods and callbacks below, which all reach the tuner service
        // and channel model through it.
        upnpBinder = binder;
    }

    /**
     * Used by the play button and the EPG result. Null is ignored, and so is the id already in
     * currentChannelId. Otherwise the channel is selected, a loading dialog is shown and the
     * server is asked for the channel's stream URLs.
     */
    public void playChannel(final NewChannel channel) {
        if (channel != null) {
            if (channel.getChannelId().equalsIgnoreCase(currentChannelId)) {
                Logger.info(TAG, "Channel " + currentChannelId + " is already playing");
                return;
            }
            setCurrentChannel(channel);
            showLoadingDialog(null);
            try {
                upnpBinder.getRtvModel().browseStreamResources(channel.getChannelId(), new ActionCallbacks.BrowseResourcesCallback() {
                    @Override
                    public void onFailure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        Logger.info(TAG, "Failed to get streams for channel with id: " + channel.getChannelId());
                        setCurrentChannel(null);
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onResources(List<String> urls) {
                        // Only the first URL is played. An empty list clears the selection.
                        if (urls.size() > 0) {
                            String url = urls.get(0);

                            try {
                                dorvirenPlayer.playUrl(url);
                                AnalyticsApplication.getInstance().sendEvent("tv.changedChannelFromChannelList", "userAction");
                                // Set only after playUrl returns. After a failure, a later request
                                // for the same channel is not skipped.
                                currentChannelId = channel.getChannelId();
                            } catch (DorvirenException e) {
                                Logger.logError(TAG, "Dorviren error while trying to play URL: " + url);
                            }
                        } else {
                            Logger.info(TAG, "Did not find any streams for channel with id: " + channel.getChannelId());
                            setCurrentChannel(null);
                        }
                    }

                    @Override
                    public void onStatus(Browse.Status status) {

                    }
                });
            } catch (ServerNotFoundException.RtvNotFoundException e) {
                Logger.logError(TAG, "Could not find TV server");
                setCurrentChannel(null);
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    protected void onServiceUnbound() {
        super.onServiceUnbound();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10001 is the fullscreen player. When it returns while another device still uses
        // the service, this screen closes as well.
        if (requestCode == 10001) {

            if (hasRemoteStreams()) {
                finish();
            }
        }
        // Request 10002 returns the chosen channel under "prclChannel" when its result is
        // RESULT_OK.
        if (requestCode == 10002 && resultCode == RESULT_OK) {
            NewChannel ch = data.getParcelableExtra("prclChannel");
            AnalyticsApplication.getInstance().sendEvent("tv.changedChannelFromEpg", "userAction");
            playChannel(ch);
            // This selects ch in the fragments even when playChannel returned early because ch is
            // already playing. A null ch clears the selection.
            setCurrentChannel(ch);
        }
    }

    /**
     * EventBus may deliver this off the UI thread, so fragment updates are posted to it.
     */
    @Subscribe
    public void onChannelEvent(NewChannel.ChannelUpdatedEvent h) {
        final NewChannel channel = h.getChannel();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (guideFragment != null) {
                    guideFragment.updateChannel(channel);
                }
                if (channelListFragment != null) {
                    channelListFragment.addChannel(channel);
                }
            }
        });
    }

    /**
     * The first finished channel-list load closes the loading dialog opened in onCreate.
     */
    @Subscribe
    public void onChannelListInitialized(ChannelList.ChannelListLoadedEvent e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTag(TAG);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_watch_tv);

        // The controller comes from the application. It is reset here and again in onDestroy.
        dorvirenPlayer = getNibApplication().getDorvirenHandler().getController();
        AnalyticsApplication.getInstance().sendScreenView("tv");

        dorvirenPlayer.reset();

        // Without a server item the activity shows an error and finishes, and nothing below runs.
        serverItem = getIntent().getParcelableExtra("parcelRtvServerItem");

        if (serverItem == null) {
            showErrorAndFinish(getString(R.string.connection_problem));
            return;
        }

        playButton = (ImageView) findViewById(R.id.btnPlay);
        guideFragment = (FragTvGuide) getSupportFragmentManager().findFragmentById(R.id.fragTvGuide);
        programInfoFragment = (FragTvProgramInfo) getSupportFragmentManager().findFragmentById(R.id.fragProgramInfo);
        pager = (ViewPager) findViewById(R.id.pager);
        playerContainer = (FrameLayout) findViewById(R.id.layoutPlayerTv);

        singlePaneMode = pager == null;

        if (!singlePaneMode) {
            SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

            // Tab 0 is the channel list and tab 1 the program info.
            FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int i) {
                    // The fields are assigned in instantiateItem, also to pages restored after a
                    // rotation. Until then they stay null, which is why every use of them is null-checked.
                    return i == 0 ? (channelListFragment = new TvChannelsFragment()) :
                            (programInfoFragment = new FragTvProgramInfo());
                }

                @Override
                public Object instantiateItem(ViewGroup container, int i) {
                    Object page = super.instantiateItem(container, i);
                    // The adapter may return a page restored by the fragment manager instead of
                    // calling getItem, so the fields are set from the returned page.
                    if (i == 0) channelListFragment = (TvChannelsFragment) page;
                    else programInfoFragment = (FragTvProgramInfo) page;
                    return page;
                }

                @Override
                public int getCount() {
                    return 2;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    switch (position) {
                        case 0:
                            return getString(R.string.channels);
                        case 1:
                            return getString(R.string.information);
                    }

                    // Title for any position outside 0 and 1.
                    return "???";
                }
            };

            pager.setAdapter(adapter);

            slidingTabLayout.setViewPager(pager);
        }

        // The first loading dialog is closed by the channel-list event or by the player callbacks.
        // Cancelling it closes the activity.
        showLoadingDialog(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        // Restarts the selected channel; playChannel skips it if that channel is already in
        // currentChannelId.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentChannel != null) {
                    playChannel(currentChannel);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Always shown in the toolbar; onPrepareOptionsMenu enables or dims it.
        MenuItem share = menu.add(0, SHARED_PLAYBACK_MENU_ID, 0, getStyledString(R.string.shared_playback));
        share.setIcon(R.drawable.ic_action_toolbar_share0);
        share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        // Resets the shared controller on the way out, as onCreate did on the way in.
        dorvirenPlayer.reset();
    }

    /**
     * Also called with null from onStart to fill the fragments, because the event itself is not
     * used. Channel ids are collected on the calling thread. On the UI thread each channel is then
     * updated or added, and any channel not in the list is dropped.
     */
    @Subscribe
    public void onEpgUpdates(ChannelList.ChannelListChangedEvent e) {
        ChannelList channelList = upnpBinder.getRtvModel().getChannelList();
        final List<String> channelIds = new ArrayList<String>();

        for (NewChannel c : channelList.getChannels()) {
            channelIds.add(c.getChannelId());
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (NewChannel c : channelList.getChannels()) {
                    if (guideFragment != null) {
                        guideFragment.updateChannel(c);
                    }
                    if (channelListFragment != null) {
                        channelListFragment.addChannel(c);
                    }
                }

                if (guideFragment != null) {
                    guideFragment.refreshChannels(channelIds);
                }

                if (channelListFragment != null) {
                    channelListFragment.removeChannelsNotIn(channelIds);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        if (item.getItemId() == SHARED_PLAYBACK_MENU_ID) {
            // Only VIDEO and STREAM sessions are offered for joining.
            List<DorvirenItem.PlayableItem> items = new ArrayList<DorvirenItem.PlayableItem>(1);

            for (DorvirenItem.PlayableItem playableItem : getBaseActivity().getNibApplication().getDorvirenHandler().getSessions()) {
                if (playableItem.getContentType() == DorvirenItem.PlayableItem.ContentType.VIDEO || playableItem.getContentType() == DorvirenItem.PlayableItem.ContentType.STREAM) {
                    items.add(playableItem);
                }
            }

            if (!items.isEmpty()) {
                // Each row shows the session's server name, centered, in the application typeface.
                getBaseActivity().createAlertDialogBuilder().setCancelable(true).setAdapter(new ArrayAdapter<DorvirenItem.PlayableItem>(getBaseActivity(), android.R.layout.simple_list_item_1, items) {
                    @Override
                    public View getView(int pos, View convertView, ViewGroup parent) {
                        TextView tw = (TextView) super.getView(pos, convertView, parent);
                        tw.setText(getItem(pos).getServerName());
                        tw.setTypeface(getNibApplication().getTypeface());
                        tw.setGravity(Gravity.CENTER);

                        return tw;
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        android.support.v7.app.AlertDialog alertDialog = (android.support.v7.app.AlertDialog) dialog;
                        // The tapped item is read back from the dialog's own list adapter.
                        DorvirenItem.PlayableItem item = (DorvirenItem.PlayableItem) alertDialog.getListView().getAdapter().getItem(pos);

                        // Current playback is reset before the shared session is played.
                        dorvirenPlayer.reset();

                        try {
                            dorvirenPlayer.playShared(item);
                        } catch (DorvirenException e) {
                            e.printStackTrace();
                            getBaseActivity().showMessage(e.toString());
                        }
                        Intent newIntent = new Intent(getBaseActivity(), PlayerFullscreen.class);
                        newIntent.putExtra("prclPlayableItem_PlayerFullscreen", item);
                        startActivity(newIntent);
                    }
                }).show();

                AnalyticsApplication.getInstance().sendEvent("tv.openedSharedPlaybackListings", "userAction");
            } else {
                showMessage(R.string.no_shared_playback_session);
            }

            // The shared-playback item counts as handled whether or not any session was listed.
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Reverses onResume: clears the shared listener, stops model updates and unregisters from
     * EventBus.
     */
    @Override
    protected void onPause() {
        super.onPause();
        getNibApplication().getDorvirenHandler().setSharedListener(null);
        upnpBinder.getRtvModel().stopUpdates();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(SHARED_PLAYBACK_MENU_ID);
        // Half-transparent and disabled while there are no shared sessions.
        item.getIcon().setAlpha(hasSharedSessions ? 255 : 128);
        item.setEnabled(hasSharedSessions);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        DorvirenHandler dorvirenHandler = getNibApplication().getDorvirenHandler();

        // Initial state, set before the listener reports any change; invalidateOptionsMenu redraws
        // the item.
        hasSharedSessions = dorvirenHandler.getSessions().size() > 0;

        invalidateOptionsMenu();

        dorvirenHandler.setSharedListener(new DorvirenHandler.SharedSessionListener(new Handler()) {
            @Override
            public void onSessionsChanged(List<DorvirenItem.PlayableItem> sessions) {
                hasSharedSessions = sessions.size() > 0;
                invalidateOptionsMenu();
            }

            @Override
            public void onSessionsCleared() {
                hasSharedSessions = false;
                invalidateOptionsMenu();
            }
        });

        upnpBinder.getRtvModel().startUpdates();
        EventBus.getDefault().register(this);
        // Once events are registered, tunes to whatever the tuner already holds; the
        // currentChannelId check stops a replay.
        tuneToServiceChannel();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Fills the fragments from the current channel list; EventBus updates begin only in
        // onResume.
        onEpgUpdates(null);

        // When another device already streams a URI, fullscreen opens at once and no listeners are
        // added here.
        if (hasRemoteStreams() && upnpBinder.getRtvModel().getTunerService().getCurrentUri() != null) {
            startFullscreenPlayer();
        } else {
            dorvirenPlayer.addListener(playerListener);
            upnpBinder.getRtvModel().getTunerService().addListener(propertyListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        upnpBinder.getRtvModel().getTunerService().removeListener(propertyListener);
        dorvirenPlayer.removeListener(playerListener);
    }

    /**
     * Shows the connection-lost dialog, then returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP
     * removes the activities above it.
     */
    @Subscribe
    public void onWifiLost(BaseActivity.WifiLostEvent h) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorDialog(getString(R.string.disconnected), getString(R.string.connection_lost), false);

                Intent newIntent = new Intent(WatchTv.this, MainActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
            }
        });
    }

    public NewChannel getCurrentChannel() {
        return currentChannel;
    }

    /**
     * Maps player events onto the loading dialog and the player fragment. lastItem holds the item
     * last shown.
     */
    private final PlaybackHandler.PlaybackListenerAdapter playerListener = new PlaybackHandler.PlaybackListenerAdapter() {
        DorvirenItem.PlayableItem lastItem = null;

        @Override
        public void onReset() {
            onFinished();
        }

        @Override
        public void onOpenFailed(long trackId, DorvirenError error) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            Logger.warn(TAG, String.format("Opening track (%d) failed: %s", trackId, error.toString()));
        }

        @Override
        public void onWarning(DorvirenError error) {
            Logger.warn(TAG, error.toString());
        }

        @Override
        public void onOpened(IDorvirenPlaylist playlist, long trackId) {
            lastItem = null;

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onMetadataChanged(DorvirenItem.PlayableItem item) {
            // Compares by reference, so a repeated report of the same object doesn't rebuild the
            // fragment. onOpened and onFinished clear lastItem so the next item is always shown.
            if (lastItem != item) {
                lastItem = item;

                Logger.verbose(TAG, item.toString());
                showPlayer(item);
            } else {
                Logger.debug(TAG, "Found same playable tv item... just ignoring it!");
            }
        }

        @Override
        public void onFinished() {
            lastItem = null;

            showPlayer(null);
        }

        @Override
        public void onError(DorvirenError error) {
            // Any playback error shows the message and closes the activity.
            showErrorAndFinish(error.toString());
        }
    };
}
