/*
 * Shows the live camera video, with record and mute controls and readouts for battery and free
 * storage. onCreate gets the camera service, registers stateListener on its recording state
 * monitor and gets the playback controller. onViewCreated wires the buttons and the video tap, and
 * fills in the current values, because the listener reacts only to changes. onResume gives the two
 * surfaces to the player and onPause takes them back, while onDestroy removes the listener that
 * onCreate added. Icon updates go through runOnUiThread so they can be called from the listener's
 * thread.
 */
package com.galrebex.mediaserver.fragment;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.activity.WifiCamera;
import com.galrebex.mediaserver.dorviren.PlaybackHandler;
import com.galrebex.mediaserver.cling.ClingUpnpServiceImpl;
import com.galrebex.mediaserver.cling.RecordingStateMonitor;
import com.galrebex.mediaserver.cling.ValseModel;
import com.galrebex.mediaserver.utils.AnalyticsApplication;
import com.galrebex.mediaserver.utils.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EnumSet;

public class LivestreamFragment extends BaseFragment
{
    private final String logTag = "FragWifiCameraLivestream";

    private ImageView recordButton;
    private ImageView muteButton;

    private ClingUpnpServiceImpl.LocalBinder upnpBinder = null;
    private ValseModel cameraService = null;
    /**
     * Source of the recording state, battery level and free space, and the object stateListener is
     * registered on.
     */
    private RecordingStateMonitor cameraState = null;
    /**
     * Receives the surfaces, and holds the muted and suspended flags that this fragment reads and
     * sets.
     */
    private PlaybackHandler player = null;

    /**
     * Drawn above videoSurface with a transparent format; both surfaces are handed to the player
     * in onResume.
     */
    private SurfaceView overlaySurface = null;
    private SurfaceView videoSurface = null;

    /**
     * Property names are matched case-insensitively. Registered in onCreate and removed in onDestroy.
     */
    private PropertyChangeListener stateListener = new PropertyChangeListener()
    {
        @Override
        public void propertyChange(final PropertyChangeEvent event)
        {
            // The recording icon is refreshed on every recording-state event, whatever the old
            // value was.
            if (event.getPropertyName().equalsIgnoreCase("RecordingState"))
            {
                RecordingStateMonitor.RecordingState current =
                    (RecordingStateMonitor.RecordingState) event.getNewValue();

                // The "saved to camera" message shows only when the state changes away from
                // RECORDING. A change from RECORDING to STILLRECORDING also shows it, because
                // STILLRECORDING is not RECORDING here. A repeated RECORDING event shows nothing.
                if (current != RecordingStateMonitor.RecordingState.RECORDING)
                {
                    if (event.getOldValue() == RecordingStateMonitor.RecordingState.RECORDING)
                    {
                        if (event.getOldValue() != event.getNewValue())
                        {
                            getBaseActivity().showMessage(getString(R.string.saved_to_camera));
                        }
                    }
                }

                updateRecordIcon(current);
            }
            else if (event.getPropertyName().equalsIgnoreCase("BatteryLevel"))
            {
                // The label shows the event's new value; for example, 57 becomes " 57 %". The bar
                // is sized from the monitor's current level instead.
                TextView batteryStatus = (TextView) getActivity().findViewById(R.id.batteryRemaining);
                batteryStatus.setText(" " + event.getNewValue().toString() + " %");

                updateBatteryIcon(cameraState.getBatteryLevel());
                Logger.debug(logTag, "Battery at: " + event.getNewValue());
            }
            else if (event.getPropertyName().equalsIgnoreCase("AvailableSpace"))
            {
                // The text comes from the monitor's formatted value; the event value is used only
                // in the debug log.
                TextView availableStorage = (TextView) getActivity().findViewById(R.id.sdSpaceAvailable);
                availableStorage.setText(" " + cameraState.getAvailableSpaceText());
                Logger.debug(logTag, "Storage available: " + event.getNewValue());
            }
        }
    };

    /**
     * RECORDING and STILLRECORDING both show the active record icon, and every other state shows
     * the idle one. Both updates are posted to the UI thread.
     */
    private void updateRecordIcon(RecordingStateMonitor.RecordingState current)
    {
        switch (current)
        {
            case RECORDING:
            case STILLRECORDING:
                getActivity().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        recordButton.setImageResource(R.drawable.wifi_record1);
                    }
                });
                break;
            default:
                getActivity().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        recordButton.setImageResource(R.drawable.wifi_record0);
                    }
                });
                break;
        }
    }

    /**
     * The drawable is chosen before posting, so the runnable captures one final value.
     */
    private void updateMuteIcon(boolean isMute)
    {
        final int img;

        if (isMute)
        {
            img = R.drawable.wifi_mute1;
        }
        else
        {
            img = R.drawable.wifi_mute0;
        }

        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                muteButton.setImageResource(img);
            }
        });
    }

    /**
     * Uses the same two states as updateRecordIcon, so a click stops recording whenever the icon
     * shows it as active.
     */
    private boolean isRecording()
    {
        return EnumSet.of(RecordingStateMonitor.RecordingState.RECORDING,
            RecordingStateMonitor.RecordingState.STILLRECORDING).contains(cameraState.getRecordingState());
    }

    /**
     * The bar width is the full 28 dp width scaled by percentage / 100. At density 2.0 the full
     * width is 56 px, so 50 gives 28 px. Values below 1 or above 100 return early and leave the
     * bar unchanged. At 20 or below the bar turns red, and from 21 up it uses the normal grey.
     */
    private void updateBatteryIcon(final int percentage)
    {
        final String normalColor = "#D0D0D0";
        final int maxWidth = dpToPx(28);
        final int width = (int) (maxWidth * (percentage / 100.0));

        if (percentage > 100 || percentage < 1)
        {
            return;
        }

        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                if (percentage > 20)
                {
                    ((ImageView) getActivity().findViewById(R.id.iconBatteryPercentage)).setBackgroundColor(Color
                        .parseColor(normalColor));
                }
                else
                {
                    ((ImageView) getActivity().findViewById(R.id.iconBatteryPercentage)).setBackgroundColor(Color
                        .parseColor("#ff0000"));
                }

                ((ImageView) getActivity().findViewById(R.id.iconBatteryPercentage)).getLayoutParams().width = width;
                ((ImageView) getActivity().findViewById(R.id.iconBatteryPercentage)).requestLayout();
            }
        });
    }

    /**
     * Uses the system display density and truncates the result; 28 dp at density 1.5 gives 42 px.
     */
    private static int dpToPx(int dp)
    {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Also stores the state on the activity, so onViewCreated can restore it when the view is
     * rebuilt.
     */
    private void setMuted(boolean status)
    {
        player.setMuted(status);
        ((WifiCamera) getActivity()).muted = status;
        updateMuteIcon(status);
    }

    public LivestreamFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ((WifiCamera) getActivity()).setLocked(false);

        return inflater.inflate(R.layout.frag_wifi_camera_livestream, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setLogTag(logTag);
        super.onCreate(savedInstanceState);

        // Like the browse fragments, this needs the host to be a WifiCamera whose binder is
        // already set.
        upnpBinder = ((WifiCamera) getBaseActivity()).upnpBinder;
        cameraService = upnpBinder.getValseModel();
        cameraState = cameraService.getRecordingState();
        // This listener must be removed again in onDestroy().
        cameraState.addListener(stateListener);
        player = getBaseActivity().getNibApplication().getDorvirenHandler().getController();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        videoSurface = (SurfaceView) view.findViewById(R.id.surfaceVideo);
        overlaySurface = (SurfaceView) view.findViewById(R.id.surfaceOverlay);

        // Puts the overlay surface above the video surface with a transparent pixel format, so the
        // video stays visible underneath it.
        overlaySurface.setZOrderMediaOverlay(true);
        overlaySurface.getHolder().setFormat(PixelFormat.TRANSPARENT);

        recordButton = (ImageView) view.findViewById(R.id.btnRecording);

        // If the player was left suspended and the action bar shows, the tabs and icons are hidden again,
        // matching what a tap on the video does.
        if (player.isSuspended() && getBaseActivity().getSupportActionBar().isShowing())
        {
            getBaseActivity().getSupportActionBar().hide();
            getActivity().findViewById(android.R.id.tabs).setVisibility(View.GONE);
            getActivity().findViewById(R.id.layoutIcons).setVisibility(View.INVISIBLE);
        }

        recordButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Chooses stop or start from the monitored state at the moment of the click. The
                // icon does not change here; it changes only when the monitor reports a new state
                // through stateListener.
                if (isRecording())
                {
                    try
                    {
                        cameraService.stopRecording();
                        AnalyticsApplication.getInstance().sendEvent("wifiCamera.stoppedRecording", "userAction");
                    }
                    catch (Exception ex)
                    {
                        // Recording errors are ignored
                    }
                }
                else
                {
                    try
                    {
                        cameraService.startRecording();
                        AnalyticsApplication.getInstance().sendEvent("wifiCamera.startedRecording", "userAction");
                    }
                    catch (Exception ex)
                    {
                        // Recording errors are ignored
                    }
                }
            }
        });

        // A tap toggles between hiding tabs and icons with the player suspended, and showing them
        // with it unsuspended. The suspended flag is what onViewCreated checks when the view is
        // rebuilt.
        videoSurface.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (getBaseActivity().getSupportActionBar().isShowing())
                {
                    getBaseActivity().getSupportActionBar().hide();
                    getActivity().findViewById(R.id.layoutIcons).setVisibility(View.INVISIBLE);
                    getActivity().findViewById(android.R.id.tabs).setVisibility(View.GONE);
                    player.setSuspended(true);
                }
                else
                {
                    getBaseActivity().getSupportActionBar().show();
                    getActivity().findViewById(android.R.id.tabs).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.layoutIcons).setVisibility(View.VISIBLE);
                    player.setSuspended(false);
                }
            }
        });

        // Sets the initial icon from the current state, since stateListener fires only on later
        // changes.
        RecordingStateMonitor.RecordingState current = cameraState.getRecordingState();
        updateRecordIcon(current);

        muteButton = (ImageView) view.findViewById(R.id.btnMute);
        muteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Flips the player's current mute flag; setMuted then updates the player, the
                // activity field and the icon.
                setMuted(!player.isMuted());
            }
        });

        // The mute state kept on the activity is reapplied to the player and the icon each time
        // the view is built.
        boolean isMute = ((WifiCamera) getActivity()).muted;
        updateMuteIcon(isMute);
        player.setMuted(isMute);

        // Fills the battery and storage labels with the current values, as stateListener only
        // updates them on change events.
        TextView batteryStatus = (TextView) getActivity().findViewById(R.id.batteryRemaining);
        batteryStatus.setText(" " + cameraState.getBatteryLevel() + " %");
        TextView availableStorage = (TextView) getActivity().findViewById(R.id.sdSpaceAvailable);
        availableStorage.setText(" " + cameraState.getAvailableSpaceText());

        updateBatteryIcon(cameraState.getBatteryLevel());

        // Portrait on a small screen hides the battery and storage labels. Landscape, or any large
        // screen, shows them.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
            && !((WifiCamera) getActivity()).isLargeScreen())
        {
            getActivity().findViewById(R.id.textBattery).setVisibility(View.GONE);
            getActivity().findViewById(R.id.textSDMemory).setVisibility(View.GONE);
        }
        else
        {
            getActivity().findViewById(R.id.textBattery).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.textSDMemory).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The surfaces come from onViewCreated, so this must run after it. onPause detaches them again.
        player.setSurfaces(overlaySurface, videoSurface);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Undoes the setSurfaces call made in onResume, so the player never holds surfaces from a
        // view that is not showing.
        player.detachSurfaces();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the addListener call in onCreate.
        cameraState.removeListener(stateListener);
    }

}
