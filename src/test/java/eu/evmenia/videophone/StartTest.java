/*
 * Robolectric tests of app start-up. With a complete account in the default preferences, the
 * service started through AppStart registers, and the main activity starts it, binds to it and
 * shows each registration status in turn. With only a user name set, the activity opens a dialog
 * whose OK button leads to VPSettings. setUp clears the static call, video and camera fields of
 * VPMainActivity so each test starts from no call and no camera views, whatever an earlier test
 * left there.
 */
package eu.evmenia.videophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: start of the app, with and without a SIP account. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        VPMainActivity.callInProgress = false;
        VPMainActivity.videoActive = false;
        VPMainActivity.camera1View = null;
        VPMainActivity.camera2View = null;
    }

    @Test
    public void startsServiceRegistersAndShowsRegisteredStatus() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("namePref", "100").putString("domainPref", "example.org")
                .putString("passPref", "secret").commit();
        // The service is started before the activity so the activity can bind to this very
        // instance, which the identity check below relies on.
        VPService service = AppStart.startService().get();

        // The launch as AppStart.launch() does it, with the status line watched from onCreate on.
        ActivityController<VPMainActivity> main = Robolectric.buildActivity(VPMainActivity.class).create();
        // Collects each text the status line takes, in order, so the test checks the whole
        // sequence and not only the final value.
        List<String> shown = new ArrayList<>();
        ((TextView) main.get().findViewById(R.id.status)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        // The rest of the lifecycle is run by hand so the watcher, already attached, sees every
        // status change from here on.
        main.start().postCreate(null).resume().visible();
        // Runs the tasks posted to the main looper so the work the activity queued during start-up
        // is done before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        VPMainActivity activity = main.get();

        // getNextStartedService hands out the recorded start intents in order. The service's
        // intent carries its class name as the action.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("activity starts the service", started);
        assertEquals(VPService.class.getName(), started.getAction());
        assertTrue("activity is bound to the running service", activity.sipService == service);
        assertEquals("sip:100@example.org", service.sipProfile.getUriString());
        // Exactly two texts are expected: "registering", then "registered" with the user name in
        // brackets. An extra or repeated update fails the list comparison.
        assertEquals(List.of("registering", "registered [100]"), shown);
    }

    @Test
    public void withoutAccountFirstAccessDialogOpensSettings() {
        // Only the user name set: the account is incomplete.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("namePref", "100").commit();
        AppStart.startService();
        VPMainActivity activity = AppStart.launch().get();

        // The activity is expected to have shown dialog id 3 through the managed dialog API.
        assertEquals(Integer.valueOf(3), shadowOf(activity).getLastShownDialogId());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the looper so anything the click posted has run before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(app).getNextStartedActivity();
        assertNotNull("OK opens settings", settings);
        assertEquals(VPSettings.class.getName(), settings.getComponent().getClassName());
    }
}
