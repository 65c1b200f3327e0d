/*
 * Home screen with three tiles (USB content, TV, Wi-Fi camera) and a button for shared playback
 * sessions. Tiles are enabled, dimmed or hidden based on the servers DorvirenHandler reports and
 * on the readiness of models in the bound UPnP service. refreshTiles does the central update; it
 * runs in onResume, on server list changes and on UPnP status messages, and it opens the Folk
 * server playlist whose listener fills playlistItems. Server and session listeners and the
 * EventBus registration are added in onResume and removed in onPause. Activities are started with
 * request codes that onActivityResult maps to analytics events.
 */
package com.galrebex.mediaserver.activity;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorviren.sdk.IDorvirenPlaylist;
import com.galrebex.mediaserver.BaseActivity;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.dorviren.DorvirenException;
import com.galrebex.mediaserver.dorviren.DorvirenHandler;
import com.galrebex.mediaserver.dorviren.DorvirenItem;
import com.galrebex.mediaserver.dorviren.PlaybackHandler;
import com.galrebex.mediaserver.cling.ClingUpnpServiceImpl;
import com.galrebex.mediaserver.cling.PulsarIndexingMonitor;
import com.galrebex.mediaserver.cling.SettingsService;
import com.galrebex.mediaserver.cling.StatusListener;
import com.galrebex.mediaserver.utils.AnalyticsApplication;
import com.galrebex.mediaserver.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {

    /**
     * SUCCESS enables a view; BUSY and FAILED both dim and disable it, and setItemState tells them
     * apart only by the label text it shows.
     */
    private enum ViewState {
        SUCCESS,
        BUSY,
        FAILED
    }

    private final String tag = "MainActivity";
    private LinearLayout homeButtonsLayout;
    private LinearLayout wifiCameraLayout;
    private Space wifiCameraSpace;
    private LinearLayout watchTvLayout;
    private Space tvSpace;
    private LinearLayout myContentLayout;
    private ImageView sharedButton;
    private VideoView backgroundVideo = null;
    private DorvirenHandler dorvirenClient = null;
    private PlaybackHandler dorvirenPlayer = null;
    /**
     * Set in onServiceBound. refreshTiles, onCreate and the settings event handlers treat null as
     * not yet bound.
     */
    private ClingUpnpServiceImpl.LocalBinder upnpService = null;
    /**
     * Non-null while a Folk playlist is open, which stops refreshTiles from opening a second one
     * on every refresh.
     */
    private IDorvirenPlaylist dorvirenPlaylist = null;
    /**
     * Replaced as a whole in onLoadFinished and read by the USB content tile's click handler.
     */
    private List<DorvirenItem> playlistItems = new ArrayList<DorvirenItem>(1);
    /**
     * Assigned to three service models in onServiceBound. Any message or error other than
     * "Multimedia settings" (compared case-insensitively) triggers a full tile refresh.
     */
    private StatusListener upnpListener = new StatusListener() {

        @Override
        public void onMessage(String msg) {
            if (!msg.equalsIgnoreCase("Multimedia settings"))
                refreshTiles();
        }

        @Override
        public void onError(String msgId) {
            if (!msgId.equalsIgnoreCase("Multimedia settings"))
                refreshTiles();
        }
    };

    /**
     * Only SUCCESS gives full opacity and enables the button; every other state sets alpha 0.3 and
     * disables it, so taps are ignored.
     */
    private void setButtonState(ImageView button, ViewState state) {
        switch (state) {
            case SUCCESS:
                button.setAlpha(1.0F);
                button.setEnabled(true);
                break;
            case BUSY:
            case FAILED:
            default:
                button.setAlpha(0.3F);
                button.setEnabled(false);
                break;
        }
    }

    /**
     * Expects each tile to hold the icon at child 0, the label at child 1 and the status at child
     * 2, with the label's tag holding the tile's normal caption. The tile is disabled first, and
     * only SUCCESS enables it again.
     */
    private void setItemState(LinearLayout item, ViewState state) {
        ImageView icon = (ImageView)item.getChildAt(0);
        TextView label = (TextView)item.getChildAt(1);
        TextView status = (TextView)item.getChildAt(2);

        item.setEnabled(false);

        if (state == ViewState.SUCCESS) {
            icon.setAlpha(1.0F);
            label.setAlpha(1.0F);
            status.setAlpha(1.0F);
            // Other states overwrite the label text, so the caption is restored from the tag.
            label.setText(label.getTag().toString());
            item.setEnabled(true);
        } else if (state == ViewState.FAILED) {
            icon.setAlpha(0.3F);
            label.setAlpha(0.3F);
            status.setAlpha(0.3F);
            // The failure text depends on the tile: the USB content tile shows usb_not_connected,
            // the TV tile shows loading, and any other tile shows not_connected.
            label.setText((label.getTag().toString().equals(getString(R.string.my_content))) ? R.string.usb_not_connected : (label.getTag().toString().equals(getString(R.string.watch_tv))) ? R.string.loading : R.string.not_connected);
        } else {
            icon.setAlpha(0.3F);
            label.setAlpha(1.0F);
            status.setAlpha(1.0F);

            // BUSY keeps the label readable only when Wi-Fi is connected and the tile is not the
            // camera. For example, the TV tile with Wi-Fi up shows loading_cam at full label
            // opacity. The camera tile in BUSY always falls to the dimmed not_connected branch.
            ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (!label.getTag().toString().equals(getString(R.string.wifi_camera)) && wifiInfo.isConnected()) {
                label.setText(R.string.loading_cam);
            } else {
                label.setAlpha(0.3F);
                status.setAlpha(0.3F);
                label.setText(R.string.not_connected);
            }
        }
    }

    /**
     * A folder whose USB id is still being indexed gets an error dialog instead of opening. Any
     * other item, including a non-folder item, opens UsbContent with request code 10779.
     */
    private void openItem(final DorvirenItem item) {
        if (item instanceof DorvirenItem.FolderItem) {
            DorvirenItem.FolderItem folder = (DorvirenItem.FolderItem)item;
            String id = folder.getIdUpnp();
            if (upnpService.getFolkModel().getUsbState(id) == PulsarIndexingMonitor.IndexingStatus.Indexing) {
                showErrorDialog(getString(R.string.usb_indexing_title), getString(R.string.usb_indexing_message), false);
                return;
            }
        }
        Intent intent = new Intent(getBaseActivity(), UsbContent.class);
        intent.putExtra("parcelUsbDiskFolderItem", item);
        startActivityForResult(intent, 10779, ActivityOptions.makeCustomAnimation(getBaseContext(), android.R.anim.fade_in, android.R.anim.fade_out).toBundle());
    }

    /**
     * Posted through runOnUiThread so event handlers can call it. The tile and its spacer switch
     * together, so no gap is left when the tile is hidden.
     */
    private void setWatchTvVisible(final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                watchTvLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
                tvSpace.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void setWifiCameraVisible(final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wifiCameraLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
                wifiCameraSpace.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Both the TV and camera tiles drop to BUSY first and return to SUCCESS only if their server
     * and model checks below pass. A BUSY tile is disabled, so a click listener set by an earlier
     * refresh does not fire. Server names are matched case-insensitively, and if two servers share
     * a name the last one in the list wins.
     */
    private void refreshTiles() {
        setItemState(watchTvLayout, ViewState.BUSY);
        setItemState(wifiCameraLayout, ViewState.BUSY);

        DorvirenItem.ServerItem rtvServerItem = null;
        DorvirenItem.ServerItem valseServerItem = null;
        DorvirenItem.ServerItem folkServerItem = null;
        for (DorvirenItem.ServerItem server : dorvirenClient.getServers()) {
            if (server.getName().equalsIgnoreCase("Folk")) {
                folkServerItem = server;
            }
            if (server.getName().equalsIgnoreCase("RTV")) {
                rtvServerItem = server;
            }
            if (server.getName().equalsIgnoreCase("Valse")) {
                valseServerItem = server;
            }
        }

        // The USB content tile stays BUSY until playlistListener finishes loading and sets SUCCESS
        // or FAILED.
        if (folkServerItem != null) {
            if (dorvirenPlaylist == null) {
                setItemState(myContentLayout, ViewState.BUSY);
                dorvirenPlaylist = dorvirenClient.openItemPlaylist(folkServerItem, playlistListener);
            }
        } else {
            // Closing and clearing when Folk disappears lets its next appearance open a fresh
            // playlist instead of keeping stale entries; the tile waits for it.
            if (dorvirenPlaylist != null) {
                dorvirenPlaylist.Close();
                dorvirenPlaylist = null;
                playlistItems.clear();
                setItemState(myContentLayout, ViewState.BUSY);
            }
        }

        // The TV tile needs an RTV server, a bound service and an RTV model that has a device.
        if (rtvServerItem != null && upnpService != null && upnpService.getRtvModel().hasDevice()) {
            setItemState(watchTvLayout, ViewState.SUCCESS);
            // Copied into a final local so the anonymous click listener can capture it.
            final DorvirenItem.ServerItem rtvItem = rtvServerItem;
            watchTvLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseActivity(), WatchTv.class);
                    intent.putExtra("parcelRtvServerItem", rtvItem);
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(getBaseContext(), android.R.anim.fade_in, android.R.anim.fade_out);
                    // Request code 10778 is matched in onActivityResult for the TV analytics
                    // event.
                    startActivityForResult(intent, 10778, options.toBundle());
                }
            });
        }

        // The camera tile needs a Valse server, a bound service and a ready Valse model.
        if (valseServerItem != null && upnpService != null && upnpService.getValseModel().isReady()) {
            setItemState(wifiCameraLayout, ViewState.SUCCESS);
            final DorvirenItem.ServerItem valseItem = valseServerItem;
            wifiCameraLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseActivity(), WifiCamera.class);
                    intent.putExtra("parcelValseServerItem", valseItem);
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(getBaseContext(), android.R.anim.fade_in, android.R.anim.fade_out);
                    // Request code 10777 is matched in onActivityResult for the camera analytics
                    // event.
                    startActivityForResult(intent, 10777, options.toBundle());
                }
            });
        }
    }

    /**
     * The same upnpListener is written into the public listener fields of the Valse model, the RTV
     * model and the settings service. This replaces any listener already stored there.
     */
    @Override
    protected void onServiceBound(ClingUpnpServiceImpl.LocalBinder service) {
        super.onServiceBound(service);
        upnpService = service;
        upnpService.getValseModel().listener = upnpListener;
        upnpService.getRtvModel().rtvStateListener = upnpListener;
        upnpService.getSettingsService().listener = upnpListener;
    }

    @Override
    protected void onServiceUnbound() {
        super.onServiceUnbound();
    }

    /**
     * The result code and data are ignored; only the request code chooses the analytics event. Any
     * code other than 10777, 10778 or 10779 sends nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10777)
            AnalyticsApplication.getInstance().sendEvent("wifiCamera.openedHome", "userAction");
        else if (requestCode == 10778)
            AnalyticsApplication.getInstance().sendEvent("tv.openedHome", "userAction");
        else if (requestCode == 10779)
            AnalyticsApplication.getInstance().sendEvent("usb.openedHome", "userAction");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTag(tag);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getSupportActionBar().hide();

        homeButtonsLayout = (LinearLayout)findViewById(R.id.layoutHomeButtons);

        wifiCameraLayout = (LinearLayout)findViewById(R.id.layoutWifiCamera);
        // Both optional tiles and their spacers start hidden; only the settings values make them
        // visible.
        wifiCameraLayout.setVisibility(View.GONE);

        wifiCameraSpace = (Space)findViewById(R.id.wifiCameraSpace);
        wifiCameraSpace.setVisibility(View.GONE);

        watchTvLayout = (LinearLayout)findViewById(R.id.layoutWatchTv);
        watchTvLayout.setVisibility(View.GONE);

        tvSpace = (Space)findViewById(R.id.tvSpace);
        tvSpace.setVisibility(View.GONE);

        myContentLayout = (LinearLayout)findViewById(R.id.layoutMyContent);
        // The USB content tile and the shared button start dimmed until the playlist and session
        // data arrive.
        setItemState(myContentLayout, ViewState.BUSY);

        sharedButton = (ImageView)findViewById(R.id.btnShared);
        setButtonState(sharedButton, ViewState.BUSY);

        backgroundVideo = (VideoView)findViewById(android.R.id.candidatesArea);

        dorvirenClient = getNibApplication().getDorvirenHandler();
        dorvirenPlayer = dorvirenClient.getController();

        // Analytics is initialized here before the first event is sent.
        AnalyticsApplication.init(getApplicationContext());
        AnalyticsApplication.getInstance().sendEvent("appStarted", "system");

        // A null setting leaves the tile hidden. If the service is bound only later, the sticky
        // settings events delivered on registration in onResume, or later ones, set visibility instead.
        if (upnpService != null) {
            if (upnpService.getSettingsService().getTvEnabled() != null)
                setWatchTvVisible(upnpService.getSettingsService().getTvEnabled());
            if (upnpService.getSettingsService().getWifiCameraEnabled() != null)
                setWifiCameraVisible(upnpService.getSettingsService().getWifiCameraEnabled());
        }

        myContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With more than one item a chooser dialog is shown; otherwise the first item
                // opens directly. The tile is enabled by onLoadFinished only after it has loaded
                // at least one item.
                if (playlistItems.size() > 1) {
                    // The home buttons are hidden while the chooser is shown and shown again when
                    // it is dismissed.
                    Dialog dialog = createAlertDialogBuilder().setCancelable(true)
                        .setAdapter(new ArrayAdapter<DorvirenItem>(getBaseActivity(), android.R.layout.simple_list_item_1, playlistItems) {
                            public View getView(int position, View convertView, ViewGroup parent) {
                                TextView tv = (TextView)super.getView(position, convertView, parent);
                                tv.setText(getItem(position).getName());
                                tv.setTypeface(getNibApplication().getTypeface());
                                tv.setGravity(Gravity.CENTER);
                                return tv;
                            }
                        }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AlertDialog alert = (AlertDialog)dialog;
                                // The chosen item is read back from the dialog's list adapter at
                                // the tapped position.
                                DorvirenItem item = (DorvirenItem)alert.getListView().getAdapter().getItem(which);
                                openItem(item);
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                homeButtonsLayout.setVisibility(View.VISIBLE);
                            }
                        }).create();

                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            homeButtonsLayout.setVisibility(View.INVISIBLE);
                        }
                    });

                    dialog.show();
                }
                else {
                    DorvirenItem item = playlistItems.get(0);
                    openItem(item);
                }
            }
        });

        sharedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only VIDEO and STREAM sessions are offered; sessions with any other content type
                // are skipped.
                List<DorvirenItem.PlayableItem> filteredSessions = new ArrayList<DorvirenItem.PlayableItem>(1);
                for (DorvirenItem.PlayableItem item : getBaseActivity().getNibApplication().getDorvirenHandler().getSessions()) {
                    if (item.getContentType() == DorvirenItem.PlayableItem.ContentType.VIDEO
                            || item.getContentType() == DorvirenItem.PlayableItem.ContentType.STREAM)
                        filteredSessions.add(item);
                }

                if (!filteredSessions.isEmpty()) {
                    getBaseActivity().createAlertDialogBuilder().setCancelable(true)
                        .setAdapter(new ArrayAdapter<DorvirenItem.PlayableItem>(getBaseActivity(), android.R.layout.simple_list_item_1, filteredSessions) {
                            public View getView(int position, View convertView, ViewGroup parent) {
                                TextView tv = (TextView)super.getView(position, convertView, parent);
                                tv.setText(getItem(position).getServerName());
                                tv.setTypeface(getNibApplication().getTypeface());
                                tv.setGravity(Gravity.CENTER);
                                return tv;
                            }
                        }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                final AlertDialog alert = (AlertDialog)dialog;
                                final DorvirenItem.PlayableItem sharedItem = (DorvirenItem.PlayableItem)alert.getListView().getAdapter().getItem(which);

                                // The controller is reset before the shared item is played. If
                                // playShared throws, the error text is shown to the user.
                                dorvirenPlayer.reset();
                                try {
                                    dorvirenPlayer.playShared(sharedItem);
                                }
                                catch (DorvirenException e) {
                                    e.printStackTrace();
                                    getBaseActivity().showMessage(e.toString());
                                }

                                // This line runs whether or not playShared threw.
                                Intent intent = new Intent(getBaseActivity(), PlayerFullscreen.class);
                                intent.putExtra("prclPlayableItem_PlayerFullscreen", sharedItem);
                                startActivity(intent);
                            }
                        }).show();
                } else {
                    showMessage(R.string.no_shared_playback_session);
                }
            }
        });

        // Looping background video from the app's raw resources
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/2131427329");
        backgroundVideo.setVideoURI(video);
        backgroundVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set once the video is prepared, so the background video keeps
                // restarting.
                mp.setLooping(true);
            }
        });

        findViewById(R.id.lblSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsApplication.getInstance().sendEvent("home.openedSettings", "system");
                Intent intent = new Intent(getBaseActivity(), SettingsActivity.class);
                startActivity(intent);
            }
        });

        // The welcome screen opens on every create for as long as no false value is stored under
        // first_time; the default is true.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (sp.getBoolean("first_time", true)) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The event's content is not used. The current value is read from the settings service; an
     * event that arrives before upnpService is bound is ignored.
     */
    @Subscribe(sticky = true)
    public void onEvent(SettingsService.TvEnabledEvent event) {
        Boolean enabled = upnpService == null ? null : upnpService.getSettingsService().getTvEnabled();
        if (enabled != null) {
            setWatchTvVisible(enabled);
        }
    }

    /**
     * Works like the TV handler above, for the camera tile: it reads the current value from the
     * settings service and does nothing until the service is bound.
     */
    @Subscribe(sticky = true)
    public void onEvent(SettingsService.WifiCameraEnabledEvent event) {
        Boolean enabled = upnpService == null ? null : upnpService.getSettingsService().getWifiCameraEnabled();
        if (enabled != null) {
            setWifiCameraVisible(enabled);
        }
    }

    /**
     * The bus registration and both Dorviren listeners are removed here, so a paused activity gets
     * no tile or button callbacks; onResume installs them again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);

        backgroundVideo.pause();
        dorvirenClient.setServerListener(null);
        dorvirenClient.setSharedListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // EventBus throws if the same subscriber registers twice, so the registration is checked
        // first. Registering also delivers any stored sticky settings events.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Starts the background video 300 ms after resume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backgroundVideo.start();
            }
        }, 300L);

        // Refreshes the tiles right away from the current server list, then relies on the listener
        // below for later changes.
        refreshTiles();

        dorvirenClient.setServerListener(new DorvirenHandler.ServerListener(new Handler()) {
            @Override
            public void onServersChanged(List<DorvirenItem.ServerItem> servers) {
                refreshTiles();
            }
            @Override
            public void onServersCleared() {
                refreshTiles();
            }
        });
            // Sets the shared button from the sessions known now: one or more sessions enable it,
            // none leaves it dimmed.
            boolean hasSharedSessions = (dorvirenClient.getSessions().size() > 0);
            setButtonState(sharedButton, (hasSharedSessions) ? ViewState.SUCCESS : ViewState.BUSY);

        dorvirenClient.setSharedListener(new DorvirenHandler.SharedSessionListener(new Handler()){
            @Override
            public void onSessionsChanged(final List<DorvirenItem.PlayableItem> sessions) {
                // Switches to the UI thread so the button state can be changed from this callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setButtonState(sharedButton, (sessions.size() > 0) ? ViewState.SUCCESS : ViewState.BUSY);
                    }
                });
            }

            @Override
            public void onSessionsCleared() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setButtonState(sharedButton, ViewState.BUSY);
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resets the shared playback controller each time this screen becomes visible.
        getNibApplication().getDorvirenHandler().getController().reset();
    }

    /**
     * On Wi-Fi loss an error dialog is shown and MainActivity is started with CLEAR_TOP, which
     * closes any activities above it in the task.
     */
    @Subscribe
    public void onWifiLost(WifiLostEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorDialog(getString(R.string.disconnected), getString(R.string.connection_lost), false);
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * Loaded items are buffered in items and copied to playlistItems only in onLoadFinished, so
     * the tile never uses a half-loaded list.
     */
    private DorvirenHandler.PlaylistListener playlistListener = new DorvirenHandler.PlaylistListener(new Handler()) {

            final List<DorvirenItem> items = new ArrayList<DorvirenItem>();

            @Override
            public void onPlaylistOpened() {
                // A newly opened playlist clears both the buffer and the published list.
                items.clear();
                playlistItems.clear();
                Logger.debug(tag, "UsbPlaylist Listener: onPlaylistEmpty");
            }

            @Override
            public void onPlaylistChanged() {
                // Only the partial buffer is dropped; playlistItems keeps the last finished list
                // until the next load finishes.
                items.clear();
                Logger.warn(tag, "UsbPlaylist Listener: onStopped");
            }

            @Override
            public void onItemLoaded(long index, DorvirenItem item) {
                items.add(item);
                Logger.debug(tag, "UsbPlaylist Listener: onItemReceived");
            }

            @Override
            public void onLoadFinished() {
                // Published as a copy, so the next line's clear does not empty it. For example, 3
                // loaded items give SUCCESS and a chooser on tap, while 0 items give FAILED with
                // the usb_not_connected text.
                playlistItems = new ArrayList<DorvirenItem>(items);
                items.clear();
                if (playlistItems.size() > 0)
                    setItemState(myContentLayout, ViewState.SUCCESS);
                else
                    setItemState(myContentLayout, ViewState.FAILED);
                Logger.debug(tag, "UsbPlaylist Listener: onFinish");
            }
        };
}
