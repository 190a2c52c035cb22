/*
 * Starts the app with Robolectric as the Android host, prints the status, any first-access dialog
 * and the visible buttons, and provides startService and launch to the other tests. startService
 * must run before launch, because the activity's bind reaches the service only once its binder is
 * registered with the shadow application.
 */
package eu.evmenia.videophone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The app's start, with Robolectric as the Android host: the host's part (start and bind VPService,
 * media info for the players) and then the launcher activity, as a user starts it.
 * Run: mvn -q test -Dtest=AppStart [-Dsip.name=100 -Dsip.domain=example.org -Dsip.pass=secret]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Starts VPService as Android would and lets bindService reach it. */
    static ServiceController<VPService> startService() {
        Application app = RuntimeEnvironment.getApplication();
        // startCommand(0, 1) delivers the start command with no flags and start id 1, as a first
        // start would.
        ServiceController<VPService> service = Robolectric.buildService(VPService.class).create().startCommand(0, 1);
        Intent intent = new Intent(VPService.class.getName());
        // Registers the binder returned by onBind for an intent naming VPService, so a bindService
        // with an equal intent receives this service instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, VPService.class), service.get().onBind(intent));
        // Each data source reports a 1000 ms duration and no preparation delay, so the shadow
        // media players can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return service;
    }

    /** Launches the launcher activity and lets the main looper run. */
    static ActivityController<VPMainActivity> launch() {
        ActivityController<VPMainActivity> main = Robolectric.buildActivity(VPMainActivity.class).setup();
        // setup only drives the lifecycle; idling the main looper runs the work posted during it,
        // such as the bound service's onServiceConnected.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void start() {
        // Without -Dsip.name the account preferences stay empty, which is the first-access case
        // that dialog id 3 reports below.
        if (System.getProperty("sip.name") != null) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("namePref", System.getProperty("sip.name"))
                    .putString("domainPref", System.getProperty("sip.domain", "example.org"))
                    .putString("passPref", System.getProperty("sip.pass", "secret")).commit();
        }
        startService();
        VPMainActivity activity = launch().get();
        System.out.println("status: " + ((TextView) activity.findViewById(R.id.status)).getText());
        if (Integer.valueOf(3).equals(shadowOf(activity).getLastShownDialogId()))
            System.out.println("dialog: first access (no SIP account yet)");
        StringBuilder shown = new StringBuilder("buttons:");
        // The visible buttons are btn_cam and its siblings in the same parent; each is printed by
        // its content description, or by its text when it has none.
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.btn_cam).getParent();
        for (int i = 0; i < bar.getChildCount(); i++) {
            View b = bar.getChildAt(i);
            if (b.getVisibility() == View.VISIBLE)
                shown.append(' ').append(b.getContentDescription() != null ? b.getContentDescription() : ((TextView) b).getText());
        }
        System.out.println(shown);
    }
}
