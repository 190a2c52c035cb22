/*
 * Drives the main screen's volume, mute and do-not-disturb buttons under Robolectric and checks
 * their effect on the AudioManager streams, the microphone and the stored disturbPref. Before each
 * test, setUp resets the static call flags, sets ring and voice to 4 and music to 8, and stores
 * account preferences. Each test then starts the service and the activity through AppStart. An
 * incoming call is faked by broadcasting the incoming-call action and running the main looper, and
 * whether a call screen starts shows if do-not-disturb let the call through. PerStreamAudio makes
 * each volume step move one stream only, so per-stream counts can be asserted.
 */
package eu.evmenia.videophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/** Job 7: volume up, down, mute and do-not-disturb on the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VolumeTest.PerStreamAudio.class)
public class VolumeTest {

    /**
     * Host part: Robolectric's adjustStreamVolume sets every stream to the adjusted one's new
     * value and never goes below 1 or up from 0; Android moves only the given stream, one step
     * within its range.
     */
    @Implements(AudioManager.class)
    public static class PerStreamAudio extends ShadowAudioManager {
        @Implementation
        @Override
        protected void adjustStreamVolume(int stream, int direction, int flags) {
            // Only raise and lower are replaced, each clamped to the stream's range, so a ring
            // volume of 4 becomes 5 or 3 and the other streams keep their values; any other
            // direction goes to Robolectric's own behaviour.
            int v = getStreamVolume(stream);
            if (direction == AudioManager.ADJUST_RAISE)
                setStreamVolume(stream, Math.min(v + 1, getStreamMaxVolume(stream)), flags);
            else if (direction == AudioManager.ADJUST_LOWER)
                setStreamVolume(stream, Math.max(v - 1, getStreamMinVolume(stream)), flags);
            else
                super.adjustStreamVolume(stream, direction, flags);
        }
    }

    private Application app;
    private SharedPreferences prefs;
    private AudioManager audio;

    /**
     * The activity and service fields cleared here are static, so they are set back to keep one
     * test's call, dialog or logger state from reaching the next.
     */
    @Before
    public void setUp() {
        VPMainActivity.callInProgress = false;
        VPMainActivity.dialogShowing = false;
        VPService.logger = null;
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // These starting volumes are what the asserts count from: one plus gives 5, and two
        // minuses after that give 3.
        audio.setStreamVolume(AudioManager.STREAM_RING, 4, 0);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Written with commit, which writes synchronously, so the settings are in place before the
        // service and activity start.
        prefs.edit().putString("namePref", "100").putString("domainPref", "example.org")
                .putString("passPref", "secret").commit();
    }

    /**
     * Runs the tasks queued on the main looper, so broadcasts and posted UI work finish before the
     * next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int volume(int stream) {
        return audio.getStreamVolume(stream);
    }

    /** The SIP network announces a call as the service asked in SipManager.open. */
    private Intent incomingCall() {
        // Cleared first so the result below holds only an activity started by this broadcast.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent("eu.evmenia.videphone.INCOMING_CALL").putExtra("caller", "sip:200@example.org"));
        idle();
        // Null when the app started no activity, which is how the do-not-disturb checks see that a
        // call was refused.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void volumeMuteAndDoNotDisturb() {
        AppStart.startService();
        VPMainActivity main = AppStart.launch().get();

        // outside a call plus and minus move the ring stream only
        main.findViewById(R.id.btn_volmax).performClick();
        assertEquals(5, volume(AudioManager.STREAM_RING));
        main.findViewById(R.id.btn_volmin).performClick();
        main.findViewById(R.id.btn_volmin).performClick();
        assertEquals(3, volume(AudioManager.STREAM_RING));
        // Voice and music still hold their setUp values of 4 and 8.
        assertEquals(4, volume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(8, volume(AudioManager.STREAM_MUSIC));

        // mute: microphone off, streams down to 0; unmute raises ring and voice by 6, music by 13
        main.findViewById(R.id.btn_vol).performClick();
        assertTrue(audio.isMicrophoneMute());
        assertEquals(0, volume(AudioManager.STREAM_RING));
        assertEquals(0, volume(AudioManager.STREAM_MUSIC));
        main.findViewById(R.id.btn_vol).performClick();
        assertFalse(audio.isMicrophoneMute());
        // The unmuted values do not depend on the 3 the ring had before muting.
        assertEquals(6, volume(AudioManager.STREAM_RING));
        assertEquals(13, volume(AudioManager.STREAM_MUSIC));

        // long press: do-not-disturb, volume buttons greyed, an incoming call starts no screen
        main.findViewById(R.id.btn_vol).performLongClick();
        // The default of false makes this pass only if true was actually stored.
        assertTrue(prefs.getBoolean("disturbPref", false));
        assertFalse(main.findViewById(R.id.btn_volmax).isEnabled());
        assertFalse(main.findViewById(R.id.btn_volmin).isEnabled());
        // Null means the broadcast started no call screen.
        assertNull(incomingCall());

        main.findViewById(R.id.btn_vol).performLongClick();
        // Here the default is true, so a missing key fails the check and only a stored false
        // passes.
        assertFalse(prefs.getBoolean("disturbPref", true));
        assertTrue(main.findViewById(R.id.btn_volmax).isEnabled());
        assertTrue(main.findViewById(R.id.btn_volmin).isEnabled());
        Intent call = incomingCall();
        assertNotNull(call);
        // The started screen carries the action and the caller's URI from the broadcast.
        assertEquals("call", call.getStringExtra("action"));
        assertEquals("sip:200@example.org", call.getStringExtra("caller"));
    }

    @Test
    public void inCallThePlusAndMinusMoveTheVoiceStreamAndPlusUnmutes() {
        AppStart.startService();
        ActivityController<VPMainActivity> controller = AppStart.launch();
        VPMainActivity main = controller.get();
        // Hands the call intent to the already running activity, as if it had been delivered to
        // it.
        controller.newIntent(incomingCall());
        idle();
        main.findViewById(R.id.btn_accept).performClick();
        idle();
        // The stub's answerCall marks the call as in progress at once, so no wait is needed.
        assertTrue(main.sipCall.isInCall());

        main.findViewById(R.id.btn_volmax).performClick();
        // In a call, the plus moves voice from 4 to 5 and leaves the ring at its setUp value of 4.
        assertEquals(5, volume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(4, volume(AudioManager.STREAM_RING));
        main.findViewById(R.id.btn_volmin).performClick();
        main.findViewById(R.id.btn_volmin).performClick();
        assertEquals(3, volume(AudioManager.STREAM_VOICE_CALL));

        // minus leaves the microphone muted; plus unmutes it and restores the streams
        main.findViewById(R.id.btn_vol).performClick();
        main.findViewById(R.id.btn_volmin).performClick();
        assertTrue(audio.isMicrophoneMute());
        main.findViewById(R.id.btn_volmax).performClick();
        assertFalse(audio.isMicrophoneMute());
        assertFalse(main.findViewById(R.id.btn_vol).isSelected());
        // The ring ends at 6, as after the plain unmute in the first test, while the voice stream
        // is expected one step higher, at 7.
        assertEquals(6, volume(AudioManager.STREAM_RING));
        assertEquals(7, volume(AudioManager.STREAM_VOICE_CALL));
    }

    @Test
    public void storedDoNotDisturbHoldsAfterRestart() {
        // Stored before launch, so the activity starts with do-not-disturb already on.
        prefs.edit().putBoolean("disturbPref", true).commit();
        AppStart.startService();
        VPMainActivity main = AppStart.launch().get();
        assertFalse(main.findViewById(R.id.btn_volmax).isEnabled());
        assertFalse(main.findViewById(R.id.btn_volmin).isEnabled());
        // mute does nothing while do-not-disturb is on
        main.findViewById(R.id.btn_vol).performClick();
        assertFalse(audio.isMicrophoneMute());
        // The ring is still at its setUp value of 4, so the click changed no stream.
        assertEquals(4, volume(AudioManager.STREAM_RING));
        assertNull(incomingCall());
    }
}
