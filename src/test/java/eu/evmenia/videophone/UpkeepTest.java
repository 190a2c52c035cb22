/*
 * Robolectric tests of keeping the SIP registration alive and of closing the app. ReRegisterTask
 * runs directly against a started VPService. RegistrationListener gets fake callbacks, and the
 * tests check the status line and the retry runnable on the activity's uiHandler, using the paused
 * main looper's clock for the one-minute wait. Other tests send the foreground notification's
 * content intent, with the activity alive and after it is destroyed, and a broadcast that finishes
 * the activity. setUp clears VPMainActivity statics and writes a complete account so each test
 * starts registered.
 */
package eu.evmenia.videophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.net.sip.SipProfile;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Job 11: registration check and retry, closing the app. */
@RunWith(RobolectricTestRunner.class)
public class UpkeepTest {

    /**
     * The profile URI built from the account in setUp, sip:namePref@domainPref.
     */
    private static final String URI = "sip:100@example.org";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        VPMainActivity.callInProgress = false;
        VPMainActivity.videoActive = false;
        VPMainActivity.camera1View = null;
        VPMainActivity.camera2View = null;
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("namePref", "100").putString("domainPref", "example.org").putString("passPref", "secret").commit();
    }

    private static String status(VPMainActivity activity) {
        return ((TextView) activity.findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void registrationCheckReopensTheProfileOnlyWhenNotRegistered() throws Exception {
        VPService service = AppStart.startService().get();
        SipProfile opened = service.sipProfile;

        // Run synchronously on the test thread. While registered, the same profile object must
        // remain, so identity is checked, not equality.
        new ReRegisterTask(service).run();
        assertSame("registered: left alone", opened, service.sipProfile);

        // Closing the profile makes isRegistered false, the case in which the task must open a new
        // profile.
        service.sipManager.close(URI); // registration lost
        new ReRegisterTask(service).run();
        assertNotSame("opened again", opened, service.sipProfile);
        assertTrue(service.sipManager.isRegistered(URI));
    }

    @Test
    public void failedRegistrationIsRetriedAfterOneMinute() {
        AppStart.startService();
        VPMainActivity activity = AppStart.launch().get();
        // Clears the start recorded at launch so the later checks only see a start caused by the
        // retry.
        shadowOf(app).clearStartedServices();

        // A failure with code -9 shows "registration failed" and schedules a retry.
        new RegistrationListener(activity).onRegistrationFailed(URI, -9, "timeout");
        assertEquals("registration failed", status(activity));
        // idleFor moves the looper clock forward. Nothing has run at 59 s and the retry has
        // started the service at 60 s, which pins the delay to one minute in one-second steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("registration failed", status(activity));
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull("service started again", shadowOf(app).getNextStartedService());
        assertNotNull("and bound again", activity.sipService);
        // The status returns to registered, so the retry both restarts the service and binds to it
        // again.
        assertEquals("registered [100]", status(activity));
    }

    @Test
    public void registrationListenerRules() {
        AppStart.startService();
        VPMainActivity activity = AppStart.launch().get();
        RegistrationListener listener = new RegistrationListener(activity);

        // Error -4: no failure status, but the retry is still set.
        listener.onRegistrationFailed(URI, -4, "in progress");
        assertEquals("registered [100]", status(activity));
        // hasCallbacks matches the exact runnable object, so the activity must post
        // reRegisterRunnable itself. It is removed here so the next case starts with none pending.
        assertTrue(activity.uiHandler.hasCallbacks(activity.reRegisterRunnable));
        activity.uiHandler.removeCallbacks(activity.reRegisterRunnable);

        // Retry off in settings: the failure shows, no retry.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("reRegisterOnFailedRegistrationPreference", false).commit();
        // With reRegisterOnFailedRegistrationPreference false, a failure still shows but posts no
        // retry.
        listener.onRegistrationFailed(URI, -9, "timeout");
        assertEquals("registration failed", status(activity));
        assertFalse(activity.uiHandler.hasCallbacks(activity.reRegisterRunnable));

        // A negative expiry shows nothing.
        listener.onRegistrationDone(URI, -1);
        // The text from the previous case is still there, so a done callback with expiry -1 leaves
        // the status untouched.
        assertEquals("registration failed", status(activity));
    }

    @Test
    public void closeFromNotificationStopsServiceAndFinishesActivity() throws Exception {
        ServiceController<VPService> service = AppStart.startService();
        ActivityController<VPMainActivity> main = AppStart.launch();

        // The content intent of the last foreground notification is the close action; sending it
        // acts as a tap on the notification.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull("service stopped", stopped);
        assertEquals(VPService.class.getName(), stopped.getComponent().getClassName());
        // Robolectric only records the activity start, so the intent is delivered by hand through
        // newIntent, which must make the activity finish.
        Intent close = shadowOf(app).getNextStartedActivity();
        assertNotNull("activity brought up to close", close);
        main.newIntent(close);
        assertTrue(main.get().isFinishing());

        // With the activity gone, a close stops the service and does not bring the UI up.
        main.pause().stop().destroy();
        // With the activity destroyed, the same intent still stops the service but starts no
        // activity.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void appGuardBroadcastFinishesActivity() {
        AppStart.startService();
        VPMainActivity activity = AppStart.launch().get();
        // Idling delivers the broadcast to the live activity, which must then be finishing.
        app.sendBroadcast(new Intent("eu.evmenia.videophone.terminate_from_appguard"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
