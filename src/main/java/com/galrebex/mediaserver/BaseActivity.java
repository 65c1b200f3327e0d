/*
 * Gives every screen the same plumbing: the UPnP service binding, Wi-Fi loss detection, error
 * dialogs, toasts and window backgrounds. The binder reaches subclasses through onServiceBound.
 * That happens either early in onCreate, from the copy kept in NibApplication, or later through
 * the ServiceConnection. The same connection clears both copies and calls onServiceUnbound when
 * the service goes away. The Wi-Fi receiver is registered only between onResume and onPause, while
 * its wifiConnected flag keeps the last state across that gap. Error dialogs are plain fragments
 * whose tag decides, through the fragment lifecycle callbacks, whether closing them also finishes
 * the activity.
 */
package com.galrebex.mediaserver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.galrebex.mediaserver.cling.ClingUpnpServiceImpl;
import com.galrebex.mediaserver.utils.BitmapBlur;
import com.galrebex.mediaserver.utils.Logger;
import com.galrebex.mediaserver.widget.ErrorDialogFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of every screen. It binds ClingUpnpServiceImpl and hands the binder to onServiceBound,
 * posts WifiLostEvent on the event bus when the Wi-Fi connection drops while the screen is in front, and
 * offers the dialogs, messages and backgrounds that the screens share.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Event posted when the Wi-Fi connection is lost.
     */
    public static class WifiLostEvent {
    }

    /**
     * Fragment tags of the error dialog; closing the one with FINISH_TAG finishes the screen.
     */
    private static final String DIALOG_TAG = "errorDialog";
    private static final String FINISH_TAG = "errorDialogFinish";

    /**
     * Used for the Wi-Fi receiver's log line; subclasses replace it through setTag.
     */
    private String tag = "BaseActivity";
    /**
     * Set from the first onServiceConnected until onServiceDisconnected; onServiceConnected
     * compares against it by identity so the same binder is not handed over twice.
     */
    private ClingUpnpServiceImpl.LocalBinder upnpBinder = null;
    /**
     * Starts false, so the first broadcast after registration only records the state. It keeps its
     * value while the screen is paused: if Wi-Fi was connected before onPause and the sticky
     * broadcast says disconnected at the next onResume, WifiLostEvent is posted right then.
     */
    private boolean wifiConnected = false;
    /**
     * Captured on the first setBackgroundBitmap call, before anything replaces the window
     * background, so that passing null can put it back later.
     */
    private Drawable defaultBackground = null;

    private final ServiceConnection upnpConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder already handed over in onCreate is not handed over again.
            if (service != upnpBinder) {
                // The application keeps a copy so that activities created later get the binder in
                // onCreate, before bindService answers.
                upnpBinder = (ClingUpnpServiceImpl.LocalBinder) service;
                getNibApplication().upnpBinder = upnpBinder;
                onServiceBound(upnpBinder);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            upnpBinder = null;
            // Clearing the shared copy keeps later onCreate calls from handing over a binder whose
            // service is gone.
            getNibApplication().upnpBinder = null;
            onServiceUnbound();
        }
    };

    /**
     * The sticky broadcast delivered on registration gives the state the screen starts from, so
     * only a later change from connected to not connected counts as a loss.
     */
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Example: a stored true followed by a broadcast with isConnected false posts one
            // event; false then false posts nothing; false then true only updates the flag.
            if (wifiConnected && !info.isConnected()) {
                Logger.warn(tag, "Wi-Fi lost");
                EventBus.getDefault().post(new WifiLostEvent());
            }
            wifiConnected = info.isConnected();
        }
    };

    private final FragmentManager.FragmentLifecycleCallbacks dialogCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentDetached(FragmentManager fm, Fragment f) {
            // Runs when any of this activity's fragments detaches. It skips the finish when the
            // activity is already finishing or is being recreated for a configuration change,
            // where the dialog is detached only to be restored.
            if (FINISH_TAG.equals(f.getTag()) && !isFinishing() && !isChangingConfigurations())
                finish();
        }
    };

    /**
     * Log tag of the screen; set before super.onCreate.
     */
    protected void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screens that use the binder in onCreate, and the fragments that super.onCreate restores,
        // get the one already bound at once; the connection hands it over later otherwise.
        if (getNibApplication().upnpBinder != null)
            upnpConnection.onServiceConnected(null, getNibApplication().upnpBinder);
        super.onCreate(savedInstanceState);
        Logger.debug(tag, "onCreate");
        // Paired with onOptionsItemSelected, which closes the screen when the up arrow is pressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // With false, only fragments added directly to this manager reach dialogCallbacks, not
        // nested child fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(dialogCallbacks, false);

        // BIND_AUTO_CREATE starts the service if it is not running. If the binder was already
        // handed over above, onServiceConnected skips it when the same object arrives.
        bindService(new Intent(this, ClingUpnpServiceImpl.class), upnpConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering delivers the last sticky NETWORK_STATE_CHANGED broadcast at once, which
        // brings wifiConnected up to date.
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws.
        unregisterReceiver(wifiReceiver);
    }

    @Override
    protected void onDestroy() {
        // Unbinding does not call onServiceDisconnected, so upnpBinder and the application's copy
        // stay set for the next screen.
        unbindService(upnpConnection);
        super.onDestroy();
    }

    /**
     * Called with the UPnP service's binder, inside onCreate when the service is already bound.
     */
    protected void onServiceBound(ClingUpnpServiceImpl.LocalBinder binder) {
    }

    /**
     * Runs after both references to the binder have been cleared; it does nothing by default.
     */
    protected void onServiceUnbound() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public BaseActivity getBaseActivity() {
        return this;
    }

    public NibApplication getNibApplication() {
        return (NibApplication) getApplication();
    }

    public AlertDialog.Builder createAlertDialogBuilder() {
        return new AlertDialog.Builder(this);
    }

    public CharSequence getStyledString(int resId) {
        return getText(resId);
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    /**
     * A toast is not tied to the activity, so the message stays visible after finish.
     */
    public void showErrorAndFinish(String message) {
        showMessage(message);
        finish();
    }

    /**
     * Shows ErrorDialogFragment; with finishOnClose the screen finishes when the dialog closes.
     * Event handlers call this too, possibly after the state was saved.
     */
    public void showErrorDialog(String title, String subtitle, boolean finishOnClose) {
        Bundle args = new Bundle();
        args.putString(ErrorDialogFragment.TITLE_KEY, title);
        args.putString(ErrorDialogFragment.SUBTITLE_KEY, subtitle);
        args.putString(ErrorDialogFragment.BUTTON_TEXT_KEY, getString(android.R.string.ok));
        ErrorDialogFragment dialog = new ErrorDialogFragment();
        dialog.setArguments(args);
        // commitAllowingStateLoss lets event handlers add the dialog after onSaveInstanceState
        // without throwing; a dialog added that late may be lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction().add(dialog, finishOnClose ? FINISH_TAG : DIALOG_TAG).commitAllowingStateLoss();
    }

    /**
     * A blurred copy of the bitmap becomes the window background; null restores the theme's.
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        if (defaultBackground == null)
            defaultBackground = getWindow().getDecorView().getBackground();
        getWindow().setBackgroundDrawable(bitmap == null ? defaultBackground : new BitmapDrawable(getResources(), BitmapBlur.blur(this, bitmap)));
    }

    public void setBackgroundResource(int resId, boolean blur) {
        // With blur, the resource is decoded and goes through setBackgroundBitmap, so null can
        // later restore the theme's background. Without blur the drawable is set directly and
        // defaultBackground is not captured. A later setBackgroundBitmap(null) would then restore
        // this resource instead of the theme's background.
        if (blur)
            setBackgroundBitmap(BitmapFactory.decodeResource(getResources(), resId));
        else
            getWindow().setBackgroundDrawableResource(resId);
    }

    /**
     * Locking keeps the current orientation.
     */
    public void setOrientationLock(boolean locked) {
        // Unlocking sets UNSPECIFIED, which hands the choice of orientation back to the system.
        setRequestedOrientation(locked ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public boolean isOrientationLocked() {
        // Only the LOCKED value counts, so an orientation fixed another way, such as portrait,
        // reads as not locked.
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LOCKED;
    }

    public boolean isLargeScreen() {
        // The mask keeps only the size bits; LARGE and XLARGE are both at or above LARGE, so both
        // count as large.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    protected boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
