/*
 * Drives door calls end to end: a GpioService sets the input pins the service polls, a local HTTP
 * server answers as the door cameras and records the paths requested, and AppStart runs VPService
 * and VPMainActivity. Each test presses a bell by switching a pin off, waits for the service to
 * start VPMainActivity with a door-call intent, delivers that intent and checks the ring tone,
 * status, buttons and camera pages. setUp and tearDown reset the static call flags and release
 * every pin, so no test sees another test's held bell.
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
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.gpiohw.server.GpioService;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 4: a door call from a digital input (the service polls the inputs every 500 ms). */
@RunWith(RobolectricTestRunner.class)
public class DoorCallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final GpioService gpio = new GpioService();
    /**
     * Server threads write these paths while the test thread reads them, hence the copy-on-write
     * list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final ExecutorService serverThreads = Executors.newCachedThreadPool();
    private HttpServer cameras;
    private ServiceController<VPService> service;
    private ActivityController<VPMainActivity> main;

    @Before
    public void setUp() throws IOException {
        // Both flags are static, so without this reset they would carry over from an earlier test.
        VPMainActivity.callInProgress = false;
        VPMainActivity.videoActive = false;
        // A pin that is on means the bell is released; a press is made by switching the pin off.
        for (int pin : VPService.inputPins)
            gpio.setOn(pin); // no bell pressed
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        byte[] picture = jpeg.toByteArray();
        // Port 0 lets the system pick a free port, which is read back below to build the camera
        // URLs.
        cameras = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cameras.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(picture);
            }
        });
        // Requests run on the pool's threads, so they are served while the test thread is busy in
        // its sleep and idle loops.
        cameras.setExecutor(serverThreads);
        cameras.start();
        String host = "127.0.0.1:" + cameras.getAddress().getPort();
        // Input 1 is set to 2, which the first test expects to give a door call with video; both
        // of its cameras are type 1, with URLs on this server.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("namePref", "100").putString("domainPref", "example.org").putString("passPref", "secret")
                .putString("input1", "2")
                .putString("CAMTYPE_DI_1", "1").putString("CAMURL_DI_1", host + "/door1.jpg")
                .putString("CAM2TYPE_DI_1", "1").putString("CAM2URL_DI_1", host + "/door2.jpg")
                .commit();
    }

    @After
    public void tearDown() {
        VPMainActivity.videoActive = false;
        if (main != null)
            main.pause().stop().destroy();
        if (service != null)
            service.destroy();
        for (int pin : VPService.inputPins)
            gpio.setOn(pin);
        cameras.stop(0);
        serverThreads.shutdownNow();
    }

    @Test
    public void bellOnInputRingsWithItsCamerasAndRejectEndsIt() {
        service = AppStart.startService();
        main = AppStart.launch();
        VPMainActivity activity = main.get();

        gpio.setOff(VPService.inputPins[0]); // bell of input 1 pressed
        // The service only notices the press at its next poll, so the started activity is awaited
        // rather than read once.
        Intent doorcall = nextStartedActivity();
        assertNotNull("no door call started", doorcall);
        assertEquals(VPMainActivity.class.getName(), doorcall.getComponent().getClassName());
        assertEquals("doorcall", doorcall.getStringExtra("action"));
        // The number is the input's zero-based index: input 1 gives 0.
        assertEquals(0, doorcall.getIntExtra("number", -1));
        assertTrue(doorcall.getBooleanExtra("video", false));

        // The shadow application only records the start, so the test delivers the intent to the
        // running activity as a new intent.
        main.newIntent(doorcall);
        idle();
        assertTrue("not ringing", activity.ringtonePlayer != null && activity.ringtonePlayer.isPlaying());
        assertEquals("incoming door call 1", status(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_key).getVisibility());
        assertTrue(activity.findViewById(R.id.btn_cam).isSelected());
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Picture requests come from other threads after the pages are set up, so the test waits
        // until both paths have been requested.
        waitUntil(() -> requests.contains("/door1.jpg") && requests.contains("/door2.jpg"));

        activity.findViewById(R.id.btn_reject).performClick();
        idle();
        // Rejecting releases the ring tone player and returns the screen to idle with the
        // registration status.
        assertNull(activity.ringtonePlayer);
        assertFalse(VPMainActivity.videoActive);
        assertFalse(activity.findViewById(R.id.btn_cam).isSelected());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_key).getVisibility());
        assertEquals("registered [100]", status(activity));

        // The bell is still held: no second door call.
        assertNull(nextStartedActivity(1200));
    }

    @Test
    public void ringToneThatCantBeLoadedStillShowsTheDoorCall() {
        service = AppStart.startService();
        main = AppStart.launch();
        // Replaces the provider AppStart.startService installed; the status must still show the
        // door call.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null); // the ring tone can't be opened
        gpio.setOff(VPService.inputPins[0]);
        main.newIntent(nextStartedActivity());
        idle();
        assertEquals("incoming door call 1", status(main.get()));
    }

    @Test
    public void onlyDoorInputsCallAndOncePerPress() {
        // Input 2 is set to 1 (door call without video) and input 3 to 0 (no door input), as the
        // assertions below expect.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("input2", "1").putString("input3", "0").commit();
        service = AppStart.startService();

        gpio.setOff(VPService.inputPins[1]); // input 2: door call without video
        Intent doorcall = nextStartedActivity();
        assertNotNull(doorcall);
        assertEquals(1, doorcall.getIntExtra("number", -1));
        assertFalse(doorcall.getBooleanExtra("video", true));
        gpio.setOff(VPService.inputPins[2]); // input 3 is no door input
        // 1200 ms spans more than two 500 ms polls, long enough for a held bell or input 3 to have
        // started a call.
        assertNull("held bell or input 3 gave a call", nextStartedActivity(1200));

        // Released and pressed again: the next call.
        press(VPService.inputPins[1]);
        assertNotNull(nextStartedActivity());

        // The service recreated (as when settings stop it): still one call per press.
        gpio.setOn(VPService.inputPins[1]);
        service.destroy();
        service = AppStart.startService();
        // press releases the pin for 700 ms and then presses it, so the new service sees one fresh
        // press.
        press(VPService.inputPins[1]);
        assertNotNull(nextStartedActivity());
        assertNull("two door calls for one press", nextStartedActivity(1200));
    }

    /**
     * Gives the service a release followed by a new press of the same pin.
     */
    private void press(int pin) {
        gpio.setOn(pin);
        sleep(700); // more than one poll
        gpio.setOff(pin);
    }

    private Intent nextStartedActivity() {
        return nextStartedActivity(5000);
    }

    /**
     * Returns the next recorded activity start, or null once millis have passed, running the main
     * looper between checks so work posted by the service can start the activity.
     */
    private Intent nextStartedActivity(long millis) {
        long end = System.currentTimeMillis() + millis;
        Intent intent;
        // getNextStartedActivity removes the intent it returns, so each call consumes one start.
        while ((intent = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            idle();
            sleep(50);
        }
        return intent;
    }

    /**
     * Polls for up to 5 s, running the main looper every 50 ms, and fails the test if the
     * condition is still false.
     */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of cutting the wait short.
            throw new AssertionError(e);
        }
    }

    private static String status(VPMainActivity activity) {
        return ((TextView) activity.findViewById(R.id.status)).getText().toString();
    }
}
