/*
 * Checks that the key and light buttons reach the configured output: DTMF digits on the SIP call,
 * SETVALUE requests posted to a local HTTP server on the gateway path, or on/off pulses on GPIO
 * output pins read back from the GpioService log. Each test writes its output preferences first,
 * then reaches a call through callUnitFromQuickDial or inDoorCall. Both helpers start the service
 * and then the activity through AppStart, so the preferences are in place before either one
 * starts.
 */
package eu.evmenia.videophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.gpiohw.server.GpioService;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Job 5: door opener (key) and light (lamp) buttons by the output mode: DTMF, KNX SOAP, digital output pulse. */
@RunWith(RobolectricTestRunner.class)
public class DoorOpenerLightTest {
    private static final int[] OUTPUT_PINS = {17, 18, 19, 20}; // outputs 1-4 in gpioMode 1

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final GpioService gpio = new GpioService();
    private ServiceController<VPService> service;
    private ActivityController<VPMainActivity> main;
    private HttpServer knx;

    @Before
    public void setUp() {
        // The call flags are static and would otherwise carry over from earlier tests.
        VPMainActivity.callInProgress = false;
        VPMainActivity.videoActive = false;
        for (int pin : VPService.inputPins)
            gpio.setOn(pin);
        // Inputs released and outputs off, so no bell rings and each pulse starts from a known
        // level.
        for (int pin : OUTPUT_PINS)
            gpio.setOff(pin);
        // A SIP account keeps the activity out of the first-access dialog.
        prefs.edit().putString("namePref", "100").putString("domainPref", "example.org").putString("passPref", "secret")
                .commit();
    }

    @After
    public void tearDown() {
        if (main != null)
            main.pause().stop().destroy();
        if (service != null)
            service.destroy();
        for (int pin : VPService.inputPins)
            gpio.setOn(pin);
        if (knx != null)
            knx.stop(0);
    }

    @Test
    public void dtmfModeSendsTheCalledUnitsCodes() {
        // Mode 0 selects DTMF for both the key and the light; unit 2 is in quick dial, with *9#
        // for the key and 5 for the light.
        prefs.edit().putString("do_mainPref", "0").putString("do_auxPref", "0")
                .putString("DTMF1_EXT_UNIT_1", "1").putString("DTMF2_EXT_UNIT_1", "2")
                .putString("QDIAL_EXT_UNIT_2", "yes").putString("DTMF1_EXT_UNIT_2", "*9#").putString("DTMF2_EXT_UNIT_2", "5")
                .commit();
        VPMainActivity activity = callUnitFromQuickDial();

        activity.findViewById(R.id.btn_key).performClick();
        // *9# arrives as 10, 9, 11: star is sent as 10, hash as 11, and digits as their own
        // values.
        assertEquals(Arrays.asList(10, 9, 11), activity.sipCall.dtmfSent);
        activity.findViewById(R.id.btn_light).performClick();
        // The list grows over the whole call, so the light's 5 is appended after the key's codes.
        assertEquals(Arrays.asList(10, 9, 11, 5), activity.sipCall.dtmfSent);
    }

    @Test
    public void dtmfCodeXSendsNothingAndDigitsArePacedByTheDelay() {
        // do_mainPref is left unset here, and the digits asserted below show that DTMF is still
        // used.
        prefs.edit().putString("QDIAL_EXT_UNIT_2", "yes").putString("DTMF1_EXT_UNIT_2", "12")
                .putString("DTMF2_EXT_UNIT_2", "x").putString("delaymainPref", "150").commit();
        VPMainActivity activity = callUnitFromQuickDial();

        long start = System.nanoTime();
        activity.findViewById(R.id.btn_key).performClick();
        // Two digits with a 150 ms delay must take at least 2 × 150 = 300 ms, so each digit, the
        // last one included, is followed by the delay before the click returns.
        assertTrue("digits not paced", (System.nanoTime() - start) / 1_000_000 >= 300);
        activity.findViewById(R.id.btn_light).performClick();
        // Code x sends nothing, so only the key's 1 and 2 are in the list.
        assertEquals(Arrays.asList(1, 2), activity.sipCall.dtmfSent);
    }

    @Test
    public void knxModePostsOnThenOffToTheGateway() throws IOException {
        List<String> bodies = new CopyOnWriteArrayList<>();
        List<Long> times = new CopyOnWriteArrayList<>();
        knx = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request's arrival time and its method plus body are recorded on the server's
        // thread, hence the thread-safe lists.
        knx.createContext("/cgi-bin/dpadws", exchange -> {
            times.add(System.nanoTime());
            bodies.add(exchange.getRequestMethod() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "<ok/>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        knx.start();
        // Mode 1 selects KNX, with the gateway address, object id 4711, and 300 ms between the on
        // and off writes.
        prefs.edit().putString("do_mainPref", "1").putString("knxipmainPref", "127.0.0.1:" + knx.getAddress().getPort())
                .putString("knxidmainPref", "4711").putString("timeoutmainPref", "300").commit();
        VPMainActivity activity = inDoorCall();

        activity.findViewById(R.id.btn_key).performClick();
        // The off write comes later than the click, so the test waits for both requests.
        waitUntil(() -> bodies.size() >= 2);
        for (String body : bodies) {
            assertTrue(body, body.startsWith("POST "));
            assertTrue(body, body.contains("<idobject>4711</idobject>") && body.contains("<operation>SETVALUE</operation>"));
        }
        assertTrue(bodies.get(0), bodies.get(0).contains("<payload>1</payload>"));
        assertTrue(bodies.get(1), bodies.get(1).contains("<payload>0</payload>"));
        long gap = (times.get(1) - times.get(0)) / 1_000_000;
        // The off write must follow the on write by at least the 300 ms timeout and by less than
        // 1900 ms.
        assertTrue("off after " + gap + " ms", gap >= 300 && gap < 1900);
        // After another 300 ms no third request may have arrived, so one click gives exactly one
        // on and one off.
        sleepIdling(300);
        assertEquals(2, bodies.size());
    }

    @Test
    public void outputModePulsesTheDoorAndLightOutputs() {
        // Mode 2 pulses outputs: the key for 300 ms and the light for 200 ms. The expected log
        // shows outputs 1 and 3 (set to 2, pins 17 and 19) pulsing with the key, output 2 (set to
        // 3, pin 18) pulsing with the light, and output 4 (set to 0) never changing.
        prefs.edit().putString("do_mainPref", "2").putString("timeoutmainPref", "300")
                .putString("do_auxPref", "2").putString("timeoutauxPref", "200")
                .putString("output1", "2").putString("output2", "3").putString("output3", "2").putString("output4", "0")
                .commit();
        VPMainActivity activity = inDoorCall();
        // The log already holds earlier pin changes, so only the entries after this count are
        // compared.
        int before = pinLog().size();

        long start = System.nanoTime();
        activity.findViewById(R.id.btn_key).performClick();
        activity.findViewById(R.id.btn_light).performClick();
        // Three pulses give six entries, an on and an off for each.
        waitUntil(() -> pinLog().size() - before >= 6);
        long took = (System.nanoTime() - start) / 1_000_000;
        // The lower bound is the 300 ms key pulse plus the 200 ms light pulse; the upper bound
        // allows for scheduling.
        assertTrue("pulses of 300 + 200 ms took " + took + " ms", took >= 500 && took < 1900);
        // The extra wait lets any late pin change show up in the comparison below.
        sleepIdling(300);
        assertEquals(Arrays.asList("pin 17 on", "pin 17 off", "pin 19 on", "pin 19 off", "pin 18 on", "pin 18 off"),
                pinLog().subList(before, pinLog().size()));
    }

    /** Calls unit 2 (id 902) from the quick-dial list and waits until the peer answers. */
    private VPMainActivity callUnitFromQuickDial() {
        service = AppStart.startService();
        main = AppStart.launch();
        VPMainActivity activity = main.get();
        // With no call in progress, the accept button opens the quick-dial list as an alert
        // dialog; item 0 is unit 2, the only unit marked for quick dial.
        activity.findViewById(R.id.btn_accept).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        shadowOf(dialog).clickOnItem(0);
        // The call is ready once the peer has answered and the key button is shown.
        waitUntil(() -> activity.sipCall != null && activity.sipCall.isInCall()
                && activity.findViewById(R.id.btn_key).getVisibility() == View.VISIBLE);
        assertEquals("902", activity.sipCall.getPeerProfile().getUserName());
        return activity;
    }

    /** The bell of input 1 (door call without video) rings; the door call is on screen. */
    private VPMainActivity inDoorCall() {
        // Input 1 set to 1 gives a door call without video, so no camera server is needed.
        prefs.edit().putString("input1", "1").commit();
        service = AppStart.startService();
        main = AppStart.launch();
        // Switching the pin off presses the bell; the loop waits up to 5 s for the service's poll
        // to start the door call.
        gpio.setOff(VPService.inputPins[0]);
        Intent doorcall = null;
        long end = System.currentTimeMillis() + 5000;
        while (doorcall == null && System.currentTimeMillis() < end) {
            sleepIdling(50);
            doorcall = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no door call", doorcall);
        // The start is only recorded by the shadow application, so the intent is delivered to the
        // activity here.
        main.newIntent(doorcall);
        idle();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.btn_key).getVisibility());
        return main.get();
    }

    /** Pin changes of outputs 1-4 as the GPIO device logged them. */
    private static List<String> pinLog() {
        // Keeps only GpioService messages that begin with "pin N " for N from 17 to 20; the space
        // after the number stops pin 17 from matching a longer number such as 170.
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GpioService"))
            for (int pin : OUTPUT_PINS)
                if (item.msg.startsWith("pin " + pin + " "))
                    log.add(item.msg);
        return log;
    }

    /**
     * Polls every 50 ms, running the main looper each time, for up to 5 s, then fails if the
     * condition is still false.
     */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            sleepIdling(50);
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Sleeps and then runs the main looper, so work posted during the sleep is handled before the
     * caller checks again.
     */
    private static void sleepIdling(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
