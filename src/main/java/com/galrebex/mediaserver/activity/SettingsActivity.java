/*
 * Shows the app's settings screen as a preference fragment inside this activity and sends edits to
 * a bound UPnP service. The activity keeps the service binder it gets from onServiceBound. It
 * watches the "new_password" preference and sends that value as a new Wi-Fi passphrase. It also
 * listens on the event bus for a Wi-Fi loss, which sends the user back to MainActivity. The nested
 * fragment reaches the service through its host activity, reads the current and supported video
 * fps, resolution and mode, and offers pick lists that send the chosen value back. A
 * property-change listener, added in onResume and removed in onPause, keeps the rows current and
 * locks the video rows while the camera records.
 */
package com.galrebex.mediaserver.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrebex.mediaserver.BaseActivity;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.cling.ActionCallbacks;
import com.galrebex.mediaserver.cling.ClingUpnpServiceImpl;
import com.galrebex.mediaserver.utils.AnalyticsApplication;
import com.galrebex.mediaserver.utils.DisplayUtils;
import com.galrebex.mediaserver.utils.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Activity used to show the settings view
 *
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Fragment object built in onCreate. The fragment that actually gets committed comes from
     * calling getInstance on it, not this object itself.
     */
    private InternalSettingsFragment settingsFragment;
    private final String TAG = "SettingsActivity";

    /**
     * Binder from onServiceBound, null until that runs. It is public because the nested fragment
     * reaches the service through it via getActivity().
     */
    public ClingUpnpServiceImpl.LocalBinder upnpService = null;

    private SharedPreferences preferences = null;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly. The same
     * reference is also needed to unregister the listener in onStop.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    @Override
    protected void onServiceBound(ClingUpnpServiceImpl.LocalBinder localBinder) {
        super.onServiceBound(localBinder);
        upnpService = localBinder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tag is handed to the base class before its onCreate runs.
        setTag(TAG);
        super.onCreate(savedInstanceState);
        settingsFragment = new InternalSettingsFragment();

        // On recreation the FragmentManager restores the fragment itself, and the fragment is also
        // retained, so it is added only when there is no saved state.
        if(savedInstanceState == null) { // new instance is being created
            // getInstance on a freshly built fragment finds no cached instance and returns another
            // new fragment. That second fragment is what replaces the content view under the tag
            // "my_frag".
            getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment.getInstance(), "my_frag").commit();
        } else {
            Logger.info(TAG, "Resuming settings fragment!");
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The password listener is built only if the service was bound by the time onPostCreate
        // runs. Otherwise an error dialog appears and preference edits are not sent anywhere.
        if (upnpService != null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            //Attach listener to listen to changes in the specified preferences
            preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                private void changePassword(String password) {
                    // The passphrase goes through the service's settings service. Both results are
                    // posted to the UI thread before any dialog is shown.
                    upnpService.getSettingsService().setWifiPassphrase(password, new ActionCallbacks.SimpleCallback() {
                        @Override
                        public void onCompleted() {
                            // The try only covers posting the runnable. Anything thrown inside
                            // run() happens later on the UI thread, outside this catch.
                            try {
                                SettingsActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Success is reported through the same dialog helper used
                                        // for errors, with success texts, and is also logged as an
                                        // analytics event.
                                        getBaseActivity().showErrorDialog(getString(R.string.change_password_success), getString(R.string.change_password_success_sub), true);
                                        AnalyticsApplication.getInstance().sendEvent("settings.changedWifiPassword", "userAction");
                                    }
                                });
                            } catch (Exception exception) {
                                Logger.debug(TAG, "Fail to show password msg. : " + exception.toString());
                            }
                        }
                        @Override
                        public void onFailure(String errorMessage) {
                            // Any failure message from the service is replaced by the fixed
                            // connection-refused text.
                            SettingsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getBaseActivity().showErrorDialog(getString(R.string.error), getString(R.string.connection_refused), true);
                                }
                            });
                        }
                    });
                }
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                      String key) {
                    // Only the "new_password" key starts a change; edits to other keys are
                    // ignored. The value is read back from the stored preferences, with "pw"
                    // returned if the key is absent.
                    if (key.equals("new_password")) {
                        changePassword(preferences.getString("new_password", "pw"));
                    }
                }
            };
            // This is registered once per creation and removed in onStop. A later onStart adds it
            // again.
            preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        } else {
            // The final false is passed to the base dialog helper here and in onWifiLost, while
            // the password dialogs pass true.
            getBaseActivity().showErrorDialog(getString(R.string.error), getString(R.string.connection_lost), false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus registration is paired with the unregister in onStop, so onWifiLost is
        // delivered only while the activity is started. EventBus throws if one subscriber is
        // registered twice.
        EventBus.getDefault().register(this);
        // On the first start onPostCreate has not run yet, because Android calls it after onStart.
        // So preferences is still null here and registration happens there instead.
        if (preferences != null) {
            preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering here keeps a stopped activity from reacting to Wi-Fi loss or password
        // edits.
        EventBus.getDefault().unregister(this);
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }
    }

    /* With Subscriber annotation of onWifiLost, it will fetch the event when callback publish it.
       When SettingsActivity get the event it will show connection lost error message and return mainActivity */
    @Subscribe public void onWifiLost(WifiLostEvent event){
        // EventBus delivers on the posting thread by default, so the dialog and the navigation are
        // moved to the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                showErrorDialog(getString(R.string.disconnected), getString(R.string.connection_lost), false);
                Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                // CLEAR_TOP finishes the activities above an existing MainActivity, this one
                // included, instead of stacking a new copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * Class which is used as Fragment in settings view, while activity is just a container for that Fragment
     */
    public static class InternalSettingsFragment extends PreferenceFragment
    {
        private final String TAG = "FragInternalSettings";

        // Reference to the hosting Activity
        private SettingsActivity settingsActivity = null;

        // Preferences
        private Preference appVersionPref = null;
        private Preference privacyPolicyPref = null;
        private Preference licensesPref = null;
        private Preference videoFpsPref = null;
        private Preference videoResPref = null;
        private Preference videoModePref = null;
        private Preference recordingPref = null;

        /**
         * Created anew in each onResume and removed in onPause with that same reference, so add
         * and remove always match.
         */
        private PropertyChangeListener recordingStateListener = null;
        /**
         * Set only by getInstance; holds the first fragment that getInstance created.
         */
        private InternalSettingsFragment cachedInstance;
        /**
         * Comma-separated lists, filled by the fetch replies or by property events. They are read
         * only when a pick dialog opens.
         */
        private String supportedVideoFps = "";
        private String supportedVideoResolutions = "";
        /**
         * Fixed choices for the mode dialog; splitting on commas gives four rows.
         */
        private String videoModes = "HD Video,Tall,Slow-Mo,Timelapse";

        /**
         * Unlocks the fps, resolution and mode rows and turns the recording row into a disabled,
         * untitled line.
         */
        private void setIdleState() {
            recordingPref.setEnabled(false);
            recordingPref.setTitle("");
            videoFpsPref.setEnabled(true);
            videoResPref.setEnabled(true);
            videoModePref.setEnabled(true);
        }

        /**
         * Locks the three video rows so they cannot change while recording, and turns the
         * recording row into an enabled notice.
         */
        private void setRecordingState() {
            recordingPref.setEnabled(true);
            recordingPref.setTitle(R.string.camera_is_recording);
            videoFpsPref.setEnabled(false);
            videoResPref.setEnabled(false);
            videoModePref.setEnabled(false);
        }

        private void fetchVideoFps() {
            // Reached from onResume only after the service was found bound, and from the property
            // listener, which is added only when it is bound.
            final SettingsActivity activity = (SettingsActivity) getActivity();
            activity.upnpService.getValseModel().invokeAction("GetVideoFps",  new ActionCallbacks.MessageCallback() {
                @Override
                public void onSuccess(final String value) {
                    // Each reply is posted to the UI thread before it touches the row. A failure
                    // shows "-".
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoFpsPref.setSummary(value);
                        }
                    });
                }
                @Override
                public void onFailure(String errorMessage) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoFpsPref.setSummary("-");
                        }
                    });
                }
            });
        }

        /**
         * Starts three separate reads, one each for fps, resolution and mode, then asks for the
         * supported lists. Each row updates on its own when its reply comes in.
         */
        private void fetchVideoSettings() {
            final SettingsActivity activity = (SettingsActivity) getActivity();
            fetchVideoFps();
            activity.upnpService.getValseModel().invokeAction("GetVideoResolution",  new ActionCallbacks.MessageCallback() {
                @Override
                public void onSuccess(final String value) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoResPref.setSummary(value);
                        }
                    });
                }
                @Override
                public void onFailure(String errorMessage) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoResPref.setSummary("-");
                        }
                    });
                }
            });
            activity.upnpService.getValseModel().invokeAction("GetVideoMode", new ActionCallbacks.MessageCallback() {
                @Override
                public void onSuccess(final String value) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoModePref.setSummary(value);
                            // Timelapse has no fps to show, so the fps row is reset to "-". If the
                            // fps reply is applied after this one, it puts its value back.
                            if (value.equals("Timelapse")) {
                                videoFpsPref.setSummary("-");
                            }
                        }
                    });
                }
                @Override
                public void onFailure(String errorMessage) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoModePref.setSummary("-");
                        }
                    });
                }
            });
            // Asks for the supported lists the pick dialogs need.
            fetchSupportedSettings();
        }

        private void fetchSupportedSettings() {
            // Requests the supported fps and resolution lists.
            fetchSupportedVideoFps();
            fetchSupportedVideoResolutions();
        }

        private void fetchSupportedVideoFps() {
            ((SettingsActivity) getActivity()).upnpService.getValseModel().invokeAction("GetSupportedVideoFps",  new ActionCallbacks.MessageCallback() {
                @Override
                public void onSuccess(final String value) {
                    // Stored without a UI post because the value is only read later, when a dialog
                    // opens. A failure keeps the previous list.
                    supportedVideoFps = value;
                }
                @Override
                public void onFailure(String errorMessage) {
                }
            });
        }

        private void fetchSupportedVideoResolutions() {
            ((SettingsActivity) getActivity()).upnpService.getValseModel().invokeAction("GetSupportedVideoResolution",  new ActionCallbacks.MessageCallback() {
                @Override
                public void onSuccess(final String value) {
                    // Same pattern as the fps list: stored as-is for the resolution dialog.
                    supportedVideoResolutions = value;
                }
                @Override
                public void onFailure(String errorMessage) {
                }
            });
        }

        /**
         * Each row opens a list dialog built from a comma-separated string and sends the chosen
         * item back with the matching Set action. Row summaries are not changed here; they update
         * through the property events handled in onResume's listener.
         */
        private void setPreferenceClickListeners() {
            videoFpsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The mode row's shown summary acts as state: while it reads "Timelapse", a
                    // tap on the fps row opens nothing.
                    if (!"Timelapse".equals(videoModePref.getSummary())) {
                        // For example, "24,30" becomes two rows, "24" and "30".
                        List<String> listItems = Arrays.asList(supportedVideoFps.split(","));
                        ((SettingsActivity) getActivity()).createAlertDialogBuilder()
                                .setTitle(((SettingsActivity) getActivity()).getStyledString(R.string.select_video_fps))
                                .setCancelable(true)
                                .setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, listItems) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        // Reuses the stock row view and only restyles it: text
                                        // from the item, the app's typeface, centred.
                                        TextView view = (TextView) super.getView(position, convertView, parent);
                                        view.setText(getItem(position));
                                        view.setTypeface(((SettingsActivity) getActivity()).getNibApplication().getTypeface());
                                        view.setGravity(Gravity.CENTER);
                                        return view;
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The dialog's list adapter is the ArrayAdapter passed
                                        // above, so which indexes listItems directly.
                                        ListView lw = ((AlertDialog) dialog).getListView();
                                        String item = (String) lw.getAdapter().getItem(which);
                                        ((SettingsActivity) getActivity()).upnpService.getValseModel().invokeActionWithValue("SetVideoFps", item, new ActionCallbacks.MessageCallback() {
                                            @Override
                                            public void onSuccess(String value) {
                                                Logger.debug(TAG, "Success setfps");
                                            }
                                            @Override
                                            public void onFailure(String errorMessage) {
                                                Logger.debug(TAG,errorMessage);
                                            }
                                        });
                                    }
                                }).show();
                    }
                    // Returning false leaves the preference's default click handling to run as
                    // well.
                    return false;
                }
            });
            videoResPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Built from whatever resolution list the last reply or event stored.
                    List<String> listItems = Arrays.asList(supportedVideoResolutions.split(","));
                    ((SettingsActivity) getActivity()).createAlertDialogBuilder()
                            .setTitle(((SettingsActivity) getActivity()).getStyledString(R.string.select_video_res))
                            .setCancelable(true)
                            .setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, listItems) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    TextView view = (TextView) super.getView(position, convertView, parent);
                                    view.setText(getItem(position));
                                    view.setTypeface(((SettingsActivity) getActivity()).getNibApplication().getTypeface());
                                    view.setGravity(Gravity.CENTER);
                                    return view;
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ListView lw = ((AlertDialog) dialog).getListView();
                                    String item = (String) lw.getAdapter().getItem(which);
                                    ((SettingsActivity) getActivity()).upnpService.getValseModel().invokeActionWithValue("SetVideoResolution", item,  new ActionCallbacks.MessageCallback() {
                                        @Override
                                        public void onSuccess(String value) {
                                        }
                                        @Override
                                        public void onFailure(String errorMessage) {
                                            Logger.debug(TAG,errorMessage);
                                        }
                                    });
                                }
                            }).show();
                    return false;
                }
            });
            videoModePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Uses the fixed mode list, so this dialog works even before any
                    // supported-list reply arrives.
                    List<String> listItems = Arrays.asList(videoModes.split(","));
                    ((SettingsActivity) getActivity()).createAlertDialogBuilder()
                            .setTitle(((SettingsActivity) getActivity()).getStyledString(R.string.select_video_mode))
                            .setCancelable(true)
                            .setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, listItems) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    TextView view = (TextView) super.getView(position, convertView, parent);
                                    view.setText(getItem(position));
                                    view.setTypeface(((SettingsActivity) getActivity()).getNibApplication().getTypeface());
                                    view.setGravity(Gravity.CENTER);
                                    return view;
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ListView lw = ((AlertDialog) dialog).getListView();
                                    String item = (String) lw.getAdapter().getItem(which);
                                    ((SettingsActivity) getActivity()).upnpService.getValseModel().invokeActionWithValue("SetVideoMode", item,  new ActionCallbacks.MessageCallback() {
                                        @Override
                                        public void onSuccess(String value) {
                                        }
                                        @Override
                                        public void onFailure(String errorMessage) {
                                            Logger.debug(TAG,errorMessage);
                                        }
                                    });
                                }
                            }).show();
                    return false;
                }
            });
        }

        /**
         * Returns the first fragment this object created and reuses it on later calls. It never
         * returns this.
         */
        public InternalSettingsFragment getInstance() {
            if(cachedInstance != null) {
                return cachedInstance;
            }
            else {
                InternalSettingsFragment settingsFragment = new InternalSettingsFragment();
                // Cached so repeated calls on the same object hand back the same fragment.
                cachedInstance = settingsFragment;
                return settingsFragment;
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Host reference taken early; onResume refreshes it.
            settingsActivity = (SettingsActivity) getActivity();

            // set retain instance to retain fragment on orientation change
            setRetainInstance(true);

            // Every later method uses these rows. Fragment lifecycle order guarantees this lookup
            // runs before onViewCreated and onResume.
            addPreferencesFromResource(R.xml.frag_internal_settings);
            appVersionPref = findPreference("lblAppVersion");
            privacyPolicyPref = findPreference("lblPrivacyPolicy");
            licensesPref = findPreference("lblThirdPartLicenses");
            videoFpsPref = findPreference("videoFPS");
            videoResPref = findPreference("videoRes");
            videoModePref = findPreference("videoMode");
            recordingPref = findPreference("isRecording");
        }

        @Override
        public void onPause() {
            super.onPause();
            // Removes the listener added in onResume. If the service is unbound, no listener was
            // added there.
            if (((SettingsActivity) getActivity()).upnpService != null)
                ((SettingsActivity) getActivity()).upnpService.getValseModel().getRecordingState().removeListener(recordingStateListener);
        }

        @Override
        public void onResume() {
            super.onResume();
            // A retained fragment outlives its activity, so the current one is taken on each resume.
            settingsActivity = (SettingsActivity) getActivity();
            // One listener handles every property from the model. The recording state toggles the
            // locks; the other properties refresh the stored lists or the row summaries.
            recordingStateListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent event) {
                    if (event.getPropertyName().equals("RecordingState")) {
                        // Any value other than IDLE or OTHER, ignoring case, locks the rows, so
                        // "RECORDING" and any unknown state both count as recording.
                        if (event.getNewValue().toString().equalsIgnoreCase("IDLE") || event.getNewValue().toString().equalsIgnoreCase("OTHER")) {
                            setIdleState();
                        } else {
                            setRecordingState();
                        }
                    }

                    //Change information listener
                    if (getActivity() != null) {
                        if (event.getPropertyName().equals("SupportedVideoFps")) {
                            // The supported lists only replace the fields; the summaries are
                            // changed on the UI thread.
                            supportedVideoFps = event.getNewValue().toString();
                        } else if (event.getPropertyName().equals("SupportedVideoResolution")) {
                            supportedVideoResolutions = event.getNewValue().toString();
                        } else if (event.getPropertyName().equals("VideoFps")) {
                            ((SettingsActivity) getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null new value shows "-" on the row.
                                    if (event.getNewValue() != null) {
                                        videoFpsPref.setSummary(event.getNewValue().toString());
                                    } else {
                                        videoFpsPref.setSummary("-");
                                    }
                                }
                            });
                        } else if (event.getPropertyName().equals("VideoResolution")) {
                            ((SettingsActivity) getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (event.getNewValue() != null) {
                                        videoResPref.setSummary(event.getNewValue().toString());
                                    } else {
                                        videoResPref.setSummary("-");
                                    }
                                }
                            });
                        } else if (event.getPropertyName().equals("VideoMode")) {
                            ((SettingsActivity) getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    videoModePref.setSummary(event.getNewValue().toString());
                                    if (event.getNewValue().toString().equals("Timelapse")) {
                                        videoFpsPref.setSummary("-");
                                    }
                                    // Leaving Timelapse reloads fps, because the row was showing
                                    // "-" instead of a real rate.
                                    if (event.getOldValue().toString().equals("Timelapse")) {
                                        fetchVideoFps();
                                    }
                                }
                            });
                        }
                    }
                }
            };
            // The listener is added only when the service is bound, which matches the guard in
            // onPause.
            if (((SettingsActivity) getActivity()).upnpService != null)
                ((SettingsActivity) getActivity()).upnpService.getValseModel().getRecordingState().addListener(recordingStateListener);

            // Set the app version in the summary of appVersion
            appVersionPref.setSummary(String.format("%s", DisplayUtils.getAppVersion(settingsActivity.getApplicationContext())));
            // Set the click behaviour of the Privacy Policy information
            privacyPolicyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Navigate to the Privacy Policy page
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.carmaker.example/intl/footer/privacy"));
                    // Opens the policy page in whatever app handles ACTION_VIEW for the address.
                    startActivity(intent);
                    return false;
                }
            });
            // Set the click behaviour of the 3rd Part Licenses information
            licensesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Inflated from the application context with no parent. The cast needs the
                    // layout's root element to be a WebView.
                    LayoutInflater inflater = LayoutInflater.from(settingsActivity.getApplicationContext());
                    WebView webView = (WebView) inflater.inflate(R.layout.diag_licenses, null);
                    // Loads the bundled licence page from the app's assets.
                    webView.loadUrl("file:///android_asset/open_source_licenses.html");

                    // The WebView is the whole dialog body, with a single OK button that just
                    // closes it.
                    settingsActivity.createAlertDialogBuilder()
                            .setView(webView)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    return false;
                }
            });

            // Without the service the rows stay locked as onViewCreated left them.
            if (((SettingsActivity) getActivity()).upnpService == null) return;
            // Fetches come before the click listeners because the dialogs read the lists these
            // fetches fill once their replies arrive.
            fetchVideoSettings();
            setPreferenceClickListeners();

            // Only an exact "RECORDING" locks the rows here. Other states leave the rows as they
            // already are, and the listener handles later changes.
            if (((SettingsActivity) getActivity()).upnpService.getValseModel().getRecordingState().getRecordingState().toString().equals("RECORDING")) {
                setRecordingState();
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Locks the rows when the service, its recording state or its ready flag is missing.
            // The left-to-right check stops at a null binder before it is dereferenced.
            if ((((SettingsActivity) getActivity()).upnpService == null || ((SettingsActivity) getActivity()).upnpService.getValseModel().getRecordingState() == null
                    || !((SettingsActivity) getActivity()).upnpService.getValseModel().isReady())) {
                setRecordingState();
            }
        }
    }
}
