/*
 * Robolectric tests of camera video on the main screen, with a local HttpServer on a loopback port
 * acting as the cameras. Each test writes a unit's camera type and URL to preferences, starts the
 * service and activity through start(), presses a button and polls with waitUntil, since stream
 * work runs on other threads. Assertions read the static stream and view fields of VPMainActivity.
 * tearDown destroys the activity and service and stops the server and its threads. The last test
 * drives MjpegFrameReader directly on in-memory streams, one of them blocking.
 */
package eu.evmenia.videophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import eu.evmenia.videophone.logging.LogFileInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Job 6: the video button and the camera streams (MJPEG, JPEG frames, RTSP), a second camera on page 2. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Request paths in arrival order. Server threads write it and the test thread reads it, so it
     * is a copy-on-write list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * A cached pool, so an open MJPEG stream and further requests can be served at the same time.
     * Shut down in tearDown.
     */
    private final ExecutorService serverThreads = Executors.newCachedThreadPool();
    /**
     * A 16 by 12 JPEG, sent for every path that is not refused.
     */
    private byte[] jpeg;
    private HttpServer cameras;
    private String host;
    /**
     * Kept so tearDown can destroy them; they stay null when a test never calls start().
     */
    private ServiceController<VPService> service;
    private ActivityController<VPMainActivity> main;

    @Before
    public void setUp() throws IOException {
        VPMainActivity.callInProgress = false;
        VPMainActivity.videoActive = false;
        jpeg = jpeg(16, 12);
        // Port 0 lets the system choose a free port, which is read back to build host.
        cameras = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cameras.createContext("/", this::serve);
        cameras.setExecutor(serverThreads);
        cameras.start();
        host = "127.0.0.1:" + cameras.getAddress().getPort();
        // firstboot false: the units are set up after the app's first start, as in settings
        prefs.edit().putString("namePref", "100").putString("domainPref", "example.org").putString("passPref", "secret")
                .putBoolean("firstboot", false).commit();
    }

    @After
    public void tearDown() {
        if (main != null)
            main.pause().stop().destroy();
        if (service != null)
            service.destroy();
        VPMainActivity.videoActive = false;
        // stop(0) closes the server without waiting for open exchanges, and shutdownNow interrupts
        // handler threads that are still writing a stream.
        cameras.stop(0);
        serverThreads.shutdownNow();
    }

    /** /video.mjpg: a multipart stream of 20 frames; *.jpg: one picture; /locked*: 401. */
    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Each request is logged before it is answered, refused ones included, so the tests can
        // count tries.
        requests.add(path);
        if (path.startsWith("/locked")) {
            // A length of -1 sends no response body.
            exchange.sendResponseHeaders(401, -1);
        } else if (path.endsWith(".mjpg")) {
            exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
            // A length of 0 makes the body chunked, as the stream's size is not given up front.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 20; i++) {
                    // Each part carries its own Content-Length, then the JPEG bytes and a CRLF.
                    // After 20 parts the body ends without a closing boundary.
                    out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII));
                    out.write(jpeg);
                    out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                }
            }
        } else {
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, jpeg.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(jpeg);
            }
        }
        exchange.close();
    }

    @Test
    public void videoButtonShowsTheChosenUnitsMjpegCameraAndTurnsItOff() throws IOException {
        // cameraPref n selects external unit n+1, so "0" picks unit 1, whose type 0 camera is at
        // host/video.mjpg.
        prefs.edit().putString("cameraPref", "0").putString("CAMTYPE_EXT_UNIT_1", "0")
                .putString("CAM_EXT_UNIT_1", host + "/video.mjpg").commit();
        VPMainActivity activity = start();
        View button = activity.findViewById(R.id.btn_cam);

        button.performClick();
        assertTrue(button.isSelected());
        assertTrue(VPMainActivity.videoActive);
        // Polls because the stream opens on a background thread; both the static stream and the
        // view's playing flag must be set.
        waitUntil(() -> VPMainActivity.stream1 != null && VPMainActivity.camera1View.mjpgPlaying);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertSame(VPMainActivity.camera1View, pager.getChildAt(0));
        // Exactly one request, so the view keeps reading the one open stream rather than
        // connecting again.
        assertEquals("[/video.mjpg]", requests.toString());
        // The frames the view draws, read from the camera's stream.
        for (int i = 0; i < 2; i++) {
            // Frames read here on the test thread come from the same stream the view draws from,
            // and the width 16 matches the served JPEG.
            Bitmap frame = VPMainActivity.stream1.readFrame();
            assertNotNull(frame);
            assertEquals(16, frame.getWidth());
        }

        // Captured before switching off so the playing flag is checked on the same view that
        // played.
        VPCamView view = VPMainActivity.camera1View;
        button.performClick();
        assertFalse(button.isSelected());
        assertFalse(VPMainActivity.videoActive);
        assertNull(VPMainActivity.stream1);
        assertFalse(view.mjpgPlaying);
        // Switching off clears the static stream and removes the page from the pager.
        assertEquals(0, pager.getChildCount());
    }

    @Test
    public void jpegCameraIsFetchedAgainAndAgainWhileOn() {
        prefs.edit().putString("cameraPref", "0").putString("CAMTYPE_EXT_UNIT_1", "1")
                .putString("CAM_EXT_UNIT_1", host + "/snapshot.jpg").commit();
        VPMainActivity activity = start();
        View button = activity.findViewById(R.id.btn_cam);

        button.performClick();
        // At least three requests to the snapshot path show the JPEG camera is fetched repeatedly,
        // not once.
        waitUntil(() -> requests.size() >= 3);
        assertTrue(requests.stream().allMatch("/snapshot.jpg"::equals));
        assertEquals(View.VISIBLE, VPMainActivity.camera1View.getVisibility());

        button.performClick();
        // The first sleep lets a fetch already in flight finish. The count is taken then and
        // compared again 600 ms later.
        sleepIdling(300);
        int fetched = requests.size();
        for (int i = 0; i < 3; i++)
            sleepIdling(200);
        assertEquals("still fetching after off", fetched, requests.size());
    }

    @Test
    public void rtspCameraPlaysThroughMediaPlayer() {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Records the shadow of each MediaPlayer the app creates, whatever the thread.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        prefs.edit().putString("cameraPref", "0").putString("CAMTYPE_EXT_UNIT_1", "2")
                .putString("CAM_EXT_UNIT_1", "rtsp://" + host + "/live")
                .putString("CAMUSER_EXT_UNIT_1", "door").putString("CAMPASS_EXT_UNIT_1", "pw").commit();
        VPMainActivity activity = start();

        activity.findViewById(R.id.btn_cam).performClick();
        DataSource source = DataSource.toDataSource("rtsp://door:pw@" + host + "/live");
        waitUntil(() -> players.stream().anyMatch(p -> source.equals(p.getDataSource())
                && p.getState() == ShadowMediaPlayer.State.STARTED));
        ViewPager pager = activity.findViewById(R.id.pager);
        assertSame(VPMainActivity.camera1View, pager.getChildAt(0));

        activity.findViewById(R.id.btn_cam).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each player with that source must be in END, the state after release.
        assertTrue("player stopped and released", players.stream()
                .filter(p -> source.equals(p.getDataSource())).allMatch(p -> p.getState() == ShadowMediaPlayer.State.END));
    }

    @Test
    public void secondCameraOfACalledUnitIsOnPageTwo() {
        // Unit 2 is marked for quick dial, with an MJPEG first camera and a JPEG second camera.
        // Item 0 of the accept dialog is expected to call it.
        prefs.edit().putString("QDIAL_EXT_UNIT_2", "yes")
                .putString("CAMTYPE_EXT_UNIT_2", "0").putString("CAM_EXT_UNIT_2", host + "/front.mjpg")
                .putString("CAM2TYPE_EXT_UNIT_2", "1").putString("CAM2_EXT_UNIT_2", host + "/side.jpg").commit();
        VPMainActivity activity = start();
        activity.findViewById(R.id.btn_accept).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // The unit answers; its cameras stay on in the call.
        waitUntil(() -> activity.sipCall != null && activity.sipCall.isInCall()
                && activity.findViewById(R.id.btn_key).getVisibility() == View.VISIBLE);
        // Both cameras start with the call, without the video button being pressed.
        waitUntil(() -> VPMainActivity.stream1 != null && requests.contains("/side.jpg"));
        assertTrue(requests.contains("/front.mjpg"));
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Page index 1 holds camera2View, so the second camera is on the second page.
        assertTrue(pager.getAdapter().isViewFromObject(VPMainActivity.camera2View, 1));
        assertSame(VPMainActivity.camera2View, pager.getChildAt(1));
        pager.setCurrentItem(1);
        // A zero sleep only idles the looper, so the page change and anything it posts have run.
        sleepIdling(0);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, VPMainActivity.camera2View.getVisibility());
        assertTrue(VPMainActivity.videoActive);
    }

    @Test
    public void cameraThatRefusesShowsTheErrorAndStopsWhenOff() {
        prefs.edit().putString("cameraPref", "0").putString("CAMTYPE_EXT_UNIT_1", "0")
                .putString("CAM_EXT_UNIT_1", host + "/locked.mjpg").commit();
        VPMainActivity activity = start();
        View button = activity.findViewById(R.id.btn_cam);

        button.performClick();
        // The error reaches the user as a toast on the main thread, and the wait idles the looper
        // until the toast appears.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast is the no_cam_5 string followed by the HTTP status, here 401.
        assertEquals(activity.getString(R.string.no_cam_5) + " 401", ShadowToast.getTextOfLatestToast());
        sleepIdling(500);
        // Still exactly one request half a second later, so the 401 is not followed by an
        // immediate retry.
        assertEquals("asked again after its error status", 1, requests.size());

        button.performClick();
        for (int i = 0; i < 3; i++)
            sleepIdling(200);
        // Counted after 600 ms and compared after another 600 ms; with video off the count must
        // not grow.
        int tries = requests.size();
        for (int i = 0; i < 3; i++)
            sleepIdling(200);
        assertEquals("still asking the camera after off", tries, requests.size());
    }

    @Test
    public void malformedOrMissingCameraUrlsShowTheirToast() {
        prefs.edit().putString("cameraPref", "0")
                .putString("CAMTYPE_EXT_UNIT_1", "0").putString("CAM_EXT_UNIT_1", "http://" + host + "/video.mjpg")
                .putString("CAMTYPE_EXT_UNIT_2", "2").putString("CAM_EXT_UNIT_2", host + "/live").commit();
        VPMainActivity activity = start();
        View button = activity.findViewById(R.id.btn_cam);

        // Stored with its scheme, the URL gets a second "http://".
        button.performClick();
        assertEquals("Malformed camera URL: http://http://" + host + "/video.mjpg", ShadowToast.getTextOfLatestToast());
        // Switches video off before the next unit is chosen.
        button.performClick();
        // RTSP needs its own scheme.
        prefs.edit().putString("cameraPref", "1").commit();
        button.performClick();
        assertEquals("Malformed camera URL: " + host + "/live", ShadowToast.getTextOfLatestToast());
        button.performClick();
        // Unit 3 has no camera.
        prefs.edit().putString("cameraPref", "2").commit();
        button.performClick();
        // Unit 3 has no camera keys at all and gets the no_cam_3 toast.
        assertEquals(activity.getString(R.string.no_cam_3), ShadowToast.getTextOfLatestToast());
        sleepIdling(300);
        // None of the three tries reached the server.
        assertTrue(requests.isEmpty());
    }

    @Test
    public void frameReaderSplitsFramesWithAndWithoutContentLength() throws IOException {
        // A logger is set up when none exists, since this test starts no service.
        if (VPService.logger == null)
            VPService.logger = new LogFileInfo(new LinkedBlockingQueue<>(), prefs);
        byte[] small = jpeg(8, 6);
        ByteArrayOutputStream mjpeg = new ByteArrayOutputStream();
        part(mjpeg, "Content-Type: image/jpeg\r\nContent-Length: " + jpeg.length, jpeg);
        part(mjpeg, "Content-Type: image/jpeg", small); // no length: up to the JPEG end marker
        // A length header with no Content-Type.
        part(mjpeg, "Content-Length: " + small.length, small);
        MjpegFrameReader reader = new MjpegFrameReader(new ByteArrayInputStream(mjpeg.toByteArray()));
        assertEquals(16, reader.readFrame().getWidth());
        assertEquals(8, reader.readFrame().getWidth());
        // Widths 16, 8 and 8 show that each part was cut at its own end, with or without a length
        // header.
        assertEquals(8, reader.readFrame().getWidth());

        // A frame cut short is an error, not a picture.
        ByteArrayOutputStream cut = new ByteArrayOutputStream();
        // The header promises the full length, but only half the bytes follow before the stream
        // ends.
        part(cut, "Content-Length: " + jpeg.length, Arrays.copyOf(jpeg, jpeg.length / 2));
        MjpegFrameReader broken = new MjpegFrameReader(new ByteArrayInputStream(cut.toByteArray()));
        try {
            broken.readFrame();
            throw new AssertionError("no error for a cut frame");
        } catch (IOException expected) {
        }

        // A read that stalls past the 2 s wait goes on alone; the next readFrame gets its frame.
        CountDownLatch stall = new CountDownLatch(1);
        // Records each thread that calls read, to show that the stalled read is not started again
        // on a second thread.
        Set<Thread> readers = ConcurrentHashMap.newKeySet();
        ByteArrayInputStream frames = new ByteArrayInputStream(mjpeg.toByteArray());
        MjpegFrameReader stalled = new MjpegFrameReader(new InputStream() {
            @Override
            public int read() {
                readers.add(Thread.currentThread());
                while (stall.getCount() > 0) {
                    try {
                        stall.await(); // a socket read ignores interrupts too
                    } catch (InterruptedException ignored) {
                    }
                }
                return frames.read();
            }

            @Override
            public int read(byte[] b, int off, int len) {
                // Takes one byte per call, so every byte passes through the blocking read.
                int c = read();
                if (c < 0)
                    return -1;
                b[off] = (byte) c;
                return 1;
            }
        });
        // The first readFrame gives up after its wait and returns null, while the read stays
        // blocked.
        assertNull(stalled.readFrame());
        // Releases the stall after 300 ms, while the second readFrame is waiting. That call then
        // gets the first frame, 16 wide, from the read that was already running.
        Executors.newSingleThreadScheduledExecutor().schedule(stall::countDown, 300, TimeUnit.MILLISECONDS);
        assertEquals(16, stalled.readFrame().getWidth());
        sleepIdling(200);
        // A single reader thread in all, so the second readFrame took over the stalled read
        // instead of starting another.
        assertEquals("threads reading the stream", 1, readers.size());
    }

    /**
     * Writes one multipart part: the boundary line, the headers, a blank line, the picture bytes
     * and a closing CRLF.
     */
    private static void part(ByteArrayOutputStream out, String headers, byte[] picture) throws IOException {
        out.write(("--frame\r\n" + headers + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(picture);
        out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
    }

    private VPMainActivity start() {
        service = AppStart.startService();
        main = AppStart.launch();
        return main.get();
    }

    /**
     * Encodes a new bitmap of the given size as a JPEG at quality 80. The tests check only its
     * width.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /**
     * Polls every 50 ms for up to 5 s of wall time, idling the main looper each round so results
     * posted from background threads are delivered. It fails with "timed out" if the condition is
     * still false.
     */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            sleepIdling(50);
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Sleeps in real time, since camera threads run on the wall clock, then idles the main looper
     * once. An interrupt fails the test.
     */
    private static void sleepIdling(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
