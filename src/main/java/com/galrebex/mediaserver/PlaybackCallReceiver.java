/*
 * Pauses the shared player when a call starts and resumes it when the call ends. The player is
 * looked up before super.onReceive runs, so both hooks find it set.
 */
package com.galrebex.mediaserver;

import android.content.Context;
import android.content.Intent;

import com.galrebex.mediaserver.dorviren.PlaybackHandler;

/**
 * Declared for android.intent.action.PHONE_STATE: a call pauses what plays, and its end resumes
 * it.
 */
public class PlaybackCallReceiver extends PhoneStateReceiver {
    private PlaybackHandler player = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A manifest receiver gets a new instance per broadcast, so the controller is fetched on
        // each onReceive rather than kept.
        player = ((NibApplication) context.getApplicationContext()).getDorvirenHandler().getController();
        super.onReceive(context, intent);
    }

    @Override
    protected void onCallStarted() {
        player.pauseIfPlaying();
    }

    @Override
    protected void onCallEnded() {
        player.resumeIfPaused();
    }
}
