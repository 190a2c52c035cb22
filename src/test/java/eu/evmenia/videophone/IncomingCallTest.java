/*
 * Drives an incoming SIP call from start to end under Robolectric. settings() stores the account
 * and unit 1's name, type, DTMF codes and ring tone. announce() sends the incoming-call broadcast
 * and returns the activity intent the receiver starts, and ring() hands that intent to a running
 * main activity. Each test then clicks the accept and reject buttons and checks the status text,
 * the ring tone player, the digits recorded in the SipAudioCall's dtmfSent and the static call
 * flags. setUp resets the static fields of VPMainActivity, because static state can outlive a
 * single test.
 */
package eu.evmenia.videophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.net.sip.SipAudioCall;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.gpiohw.server.GpioService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

/** Job 3: incoming SIP call, announced by the host's broadcast. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    /**
     * Stored as ringPref, and compared with the data source of the activity's ring tone player to
     * show that the chosen tone, not a default one, is played.
     */
    private static final String RING = "content://media/internal/audio/media/7";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A call or video left marked active by an earlier test would change how this test's
        // activity starts, so these flags are cleared first.
        VPMainActivity.callInProgress = false;
        VPMainActivity.videoActive = false;
        VPMainActivity.camera1View = null;
        VPMainActivity.camera2View = null;
    }

    /** SIP account and unit 1 (id 901) named "Door", custom type with the given DTMF codes. */
    private void settings(String accept, String hangup) {
        // commit() writes synchronously, so the service and activity started after this already
        // read these values. With output1 at "1", the first test expects output 1 to switch on
        // while ringing.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("namePref", "100").putString("domainPref", "example.org").putString("passPref", "secret")
                .putString("NAME_EXT_UNIT_1", "Door").putString("TYPE_EXT_UNIT_1", "15")
                .putString("DTMFA_EXT_UNIT_1", accept).putString("DTMFH_EXT_UNIT_1", hangup)
                .putString("ringPref", RING).putString("output1", "1").commit();
    }

    /** The host announces a call from unit 901; the receiver brings up the activity with it. */
    private void ring(ActivityController<VPMainActivity> main) {
        // newIntent delivers the intent to the activity that already exists. Idling the looper
        // then runs the posted work that sets up the call and the ring tone before anything is
        // asserted.
        main.newIntent(announce());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent the receiver starts the activity with for the host's call from unit 901. */
    private Intent announce() {
        // Idling after the broadcast lets the registered receiver run. Its only visible effect is
        // read back as the next started activity, which must carry the extra action "call".
        app.sendBroadcast(new Intent("eu.evmenia.videphone.INCOMING_CALL").putExtra("caller", "sip:901@example.org"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("receiver starts the activity", started);
        assertEquals("call", started.getStringExtra("action"));
        return started;
    }

    private static String status(VPMainActivity activity) {
        return ((TextView) activity.findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void ringsShowsCallerAcceptsWithCodeAndHangsUpWithCode() throws Exception {
        settings("12", "*#");
        // Pin 17 is switched off first, so the poll below can pass only if ringing switches it on.
        GpioService gpio = new GpioService();
        gpio.setOff(17); // ring output 1 (legacy GPIO pin 17) at rest
        AppStart.startService();
        ActivityController<VPMainActivity> main = AppStart.launch();
        VPMainActivity activity = main.get();

        ring(main);
        assertEquals("incoming call Door", status(activity));
        assertTrue("ring tone plays", activity.ringtonePlayer.isPlaying());
        assertEquals(DataSource.toDataSource(activity, Uri.parse(RING)), shadowOf(activity.ringtonePlayer).getDataSource());
        // The output is switched outside the main looper, so this polls wall time in 20 ms steps
        // for up to 5 s (5_000_000_000 ns) instead of idling the looper.
        long end = System.nanoTime() + 5_000_000_000L;
        while (!gpio.getOnOff(17) && System.nanoTime() < end)
            Thread.sleep(20);
        assertTrue("output 1 set to ring is switched on", gpio.getOnOff(17));

        // The call is kept before accepting because the activity can drop its own reference on
        // hangup. dtmfSent on this object keeps every digit sent during the whole call.
        SipAudioCall call = activity.sipCall;
        activity.findViewById(R.id.btn_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(call.isInCall());
        assertNull("ringing stops", activity.ringtonePlayer);
        // Accept code "12" is sent as one DTMF event per digit: 1, then 2.
        assertEquals(List.of(1, 2), call.dtmfSent);
        assertEquals("connected Door", status(activity));

        // Reject during a connected call sends the hangup code after the accept code, so the list
        // grows from two entries to four.
        activity.findViewById(R.id.btn_reject).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hangup code, '*' as 10 and '#' as 11", List.of(1, 2, 10, 11), call.dtmfSent);
        assertFalse(call.isInCall());
        assertFalse(VPMainActivity.callInProgress);
        // After hangup the status returns to the registration text with account name 100.
        assertEquals("registered [100]", status(activity));
    }

    @Test
    public void hangUpWhileRingingEndsTheCall() {
        settings("12", "*#");
        AppStart.startService();
        ActivityController<VPMainActivity> main = AppStart.launch();
        VPMainActivity activity = main.get();
        ring(main);
        SipAudioCall call = activity.sipCall;

        // Reject while still ringing ends the call without sending any code, unlike reject after
        // accepting.
        activity.findViewById(R.id.btn_reject).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("ringing stops", activity.ringtonePlayer);
        assertNull(activity.sipCall);
        assertFalse(VPMainActivity.callInProgress);
        assertTrue("no hangup code before the call is accepted", call.dtmfSent.isEmpty());
        assertEquals("registered [100]", status(activity));
    }

    @Test
    public void callOpensTheClosedMainScreenAndRings() {
        settings("12", "*#");
        AppStart.startService();
        // No main activity runs: Android creates one from the intent the receiver started.
        VPMainActivity activity = Robolectric.buildActivity(VPMainActivity.class, announce()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.sipCall);
        assertEquals("incoming call Door", status(activity));
        assertTrue("ring tone plays", activity.ringtonePlayer.isPlaying());
    }

    @Test
    public void callWhileThePhoneIsInUseIsNotTaken() {
        settings("12", "*#");
        AppStart.startService();
        ActivityController<VPMainActivity> main = AppStart.launch();
        // The phone is set off-hook before the call arrives. The activity then creates no call and
        // no player, and it finishes.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        ring(main);
        assertNull(main.get().sipCall);
        assertNull("no ringing", main.get().ringtonePlayer);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void codeXSendsNoDtmf() {
        // "x" is what the type presets store for "no code".
        settings("x", "x");
        AppStart.startService();
        ActivityController<VPMainActivity> main = AppStart.launch();
        VPMainActivity activity = main.get();
        ring(main);
        SipAudioCall call = activity.sipCall;

        activity.findViewById(R.id.btn_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("connected Door", status(activity));
        activity.findViewById(R.id.btn_reject).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("registered [100]", status(activity));
        // Neither tap sent a digit, even though the status passed through "connected Door".
        assertTrue(call.dtmfSent.isEmpty());
    }
}
