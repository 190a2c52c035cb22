/*
 * Tests outgoing calls started from the call dialog that the accept button opens when no call is
 * in progress. A quick-dial item or a typed unit id becomes a SIP URI of the form
 * sip:<id>@example.org. The activity plays the packaged wait tone until the peer answers, and a
 * per-unit auto hangup ends the call. setUp stores the account and unit 1's settings, starts the
 * service and activity, and records every status change in shown. Tests can then check
 * intermediate texts that a later status has already overwritten.
 */
package eu.evmenia.videophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.net.sip.SipAudioCall;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

/** Job 2: outgoing calls from the call dialog. */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {

    private VPMainActivity activity;
    /**
     * JUnit makes a new instance per test, so this starts empty each time. It stays empty if the
     * status never changes.
     */
    private final List<String> shown = new ArrayList<>();

    @Before
    public void setUp() {
        VPMainActivity.callInProgress = false;
        VPMainActivity.videoActive = false;
        VPMainActivity.camera1View = null;
        VPMainActivity.camera2View = null;
        // SIP account; unit 1 (id 901) on quick dial with a 30 s auto hangup, unit 2 (id 902) without.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("namePref", "100").putString("domainPref", "example.org").putString("passPref", "secret")
                .putString("NAME_EXT_UNIT_1", "Door").putString("QDIAL_EXT_UNIT_1", "yes")
                .putString("AUTOHANGUP_EXT_UNIT_1", "30").commit();
        // Starts the service before the activity, as the other tests do.
        AppStart.startService();
        activity = AppStart.launch().get();
        ((TextView) activity.findViewById(R.id.status)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Only the resulting text of each change is kept, in order.
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.status)).getText().toString();
    }

    private AlertDialog openCallDialog() {
        // With callInProgress cleared in setUp, the accept button shows dialog id 1, the call
        // dialog.
        activity.findViewById(R.id.btn_accept).performClick();
        assertEquals(Integer.valueOf(1), shadowOf(activity).getLastShownDialogId());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Idles the main looper until the status reads the given text, for up to 5 s. */
    private void waitForStatus(String expected) throws InterruptedException {
        // 5 s expressed in nanoseconds. The answer arrives asynchronously, so this waits in wall
        // time while idling the looper.
        long end = System.nanoTime() + 5_000_000_000L;
        while (!expected.equals(status()) && System.nanoTime() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, status());
    }

    @Test
    public void quickDialCallsUnitRingsBackConnectsAndHangsUpAutomatically() throws Exception {
        AlertDialog dialog = openCallDialog();
        assertEquals("Door", shadowOf(dialog).getItems()[0].toString());
        // Item 0 is unit 1, the only unit with QDIAL set to "yes".
        shadowOf(dialog).clickOnItem(0);

        assertEquals("outgoing call Door [901]", status());
        SipAudioCall call = activity.sipCall;
        assertEquals("sip:901@example.org", call.getPeerProfile().getUriString());
        assertTrue("ring-back tone plays", activity.ringtonePlayer.isPlaying());
        // The ring-back tone is the app's raw resource wait_tone, addressed as an android.resource
        // URI, not the ringPref tone.
        Uri waitTone = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.wait_tone);
        assertEquals(DataSource.toDataSource(activity, waitTone), shadowOf(activity.ringtonePlayer).getDataSource());

        waitForStatus("connected Door");
        assertNull("ring-back stops once answered", activity.ringtonePlayer);
        assertTrue(call.isInCall());

        // idleFor advances the looper clock. At 29 s the call is still up, and the 30th second
        // runs the hangup scheduled from the unit's AUTOHANGUP value of 30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue("still in call before the unit's 30 s", call.isInCall());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse("auto hangup after 30 s", call.isInCall());
        assertFalse(VPMainActivity.callInProgress);
        assertEquals("registered [100]", status());
    }

    @Test
    public void typedIdCallsThatUnit() throws Exception {
        AlertDialog dialog = openCallDialog();
        ((EditText) dialog.findViewById(R.id.address)).setText("902");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SipAudioCall call = activity.sipCall;
        assertNotNull(call);
        assertEquals("sip:902@example.org", call.getPeerProfile().getUriString());
        waitForStatus("connected 902");
        // Unit 902 has no name, so the status shows the bracketed id while calling and the bare id
        // when connected. The calling text has already been overwritten, so it is looked up in
        // shown.
        assertTrue(shown.contains("outgoing call [902]"));

        // Unit 2 has no auto hangup set: the call stays up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(call.isInCall());
        assertTrue(VPMainActivity.callInProgress);
    }

    @Test
    public void pictureFromAHostThatDoesNotAnswerDoesNotHoldTheCallScreen() throws Exception {
        // Port 0 lets the system pick a free port; the backlog is 1, on the loopback address only.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Internal unit 1 (id 101) has its picture on a host that takes the connection and
            // says nothing for 8 s.
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString("PIC_INT_UNIT_1", "http://127.0.0.1:" + silent.getLocalPort() + "/101.jpg").commit();
            // The silent socket is closed from another thread after 8 s, so anything waiting for
            // its reply stays blocked until then.
            Executors.newSingleThreadScheduledExecutor().schedule(() -> { silent.close(); return null; }, 8, TimeUnit.SECONDS);
            AlertDialog dialog = openCallDialog();
            ((EditText) dialog.findViewById(R.id.address)).setText("101");
            long start = System.nanoTime();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Placing the call must take less than 6 s, below the host's 8 s of silence. The test
            // therefore fails if the call waits for the picture.
            assertTrue("call screen held", System.nanoTime() - start < 6_000_000_000L);
            assertNotNull(activity.sipCall);
        }
    }

    @Test
    public void emptyEntriesCallNobody() {
        // With QDIAL set to "no", unit 1 is no longer a quick-dial entry.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("QDIAL_EXT_UNIT_1", "no").commit();
        // No quick-dial unit: the list holds only the placeholder, which calls nobody.
        AlertDialog dialog = openCallDialog();
        assertEquals(1, shadowOf(dialog).getItems().length);
        shadowOf(dialog).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.sipCall);

        // OK with no unit id typed calls nobody.
        dialog = openCallDialog();
        ((EditText) dialog.findViewById(R.id.address)).setText("");
        // OK with an empty address field starts no call.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.sipCall);
        assertFalse(VPMainActivity.callInProgress);
        // shown holds every status change since setUp, so an empty list means neither attempt
        // touched the status.
        assertTrue("no status change", shown.isEmpty());
    }
}
