/*
 * Checks that an incoming call pauses the app's playback controller and that the call's end
 * resumes it. The test starts a stream, drains the main looper, then announces a ringing call both
 * through the shadow telephony state and through a phone-state broadcast. The end of the call is
 * only a change of the shadow call state, with no broadcast and no looper drain, so the final
 * assertion expects the controller to react to the telephony state change itself.
 */
package com.galrebex.mediaserver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.galrebex.mediaserver.dorviren.PlaybackHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaybackCallReceiverTest {
    @Test
    public void aCallPausesWhatPlaysAndItsEndResumesIt() throws Exception {
        NibApplication app = (NibApplication) RuntimeEnvironment.getApplication();
        PlaybackHandler player = app.getDorvirenHandler().getController();
        player.playUrl("http://127.0.0.2:8080/tv/stream?service=1");
        // Drains the main looper so the work that playUrl posts has run before the state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackHandler.PlaybackState.PLAYING, player.getState());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The broadcast's extra and the shadow's call state both say ringing, so a receiver that
        // reads either one sees the same call.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackHandler.PlaybackState.PAUSED, player.getState());

        // Going off-hook before idle mirrors a call that is answered and then hung up, rather than
        // one that rings out.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(PlaybackHandler.PlaybackState.PLAYING, player.getState());
    }
}
