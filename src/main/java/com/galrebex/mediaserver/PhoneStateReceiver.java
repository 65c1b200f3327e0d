/*
 * Listens for phone call state changes and turns them into onCallStarted and onCallEnded callbacks
 * for subclasses. Each received broadcast registers one static CallStateListener with the
 * telephony service. CallStateListener is an inner class, so its callbacks go to the receiver
 * instance whose onReceive created it.
 */
package com.galrebex.mediaserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public abstract class PhoneStateReceiver extends BroadcastReceiver {
    static CallStateListener sharedListener;

    protected abstract void onCallStarted();

    protected abstract void onCallEnded();

    public class CallStateListener extends PhoneStateListener {
        int lastState = TelephonyManager.CALL_STATE_IDLE;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Repeated reports of the same state are dropped. Because lastState starts at IDLE, a
            // first IDLE report produces no onCallEnded.
            if (lastState == state)
                return;

            switch(state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    PhoneStateReceiver.this.onCallEnded();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    PhoneStateReceiver.this.onCallStarted();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // An answered call was already reported while ringing
                    if (lastState != TelephonyManager.CALL_STATE_RINGING)
                        PhoneStateReceiver.this.onCallStarted();
                    break;
            }

            lastState = state;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Created once and kept in a static field, so later broadcasts reuse the same listener
        // object.
        if (sharedListener == null)
            sharedListener = new CallStateListener();

        TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(sharedListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
