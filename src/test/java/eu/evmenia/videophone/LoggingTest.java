/*
 * Checks the app's file logging through the main screen and the password-protected settings
 * screen. Lines the app logs land in files under filesDir/logs. Send logs starts a chooser around
 * ACTION_SEND_MULTIPLE with the files' URIs. Delete asks for confirmation first, turning logging
 * off stops the files growing, and periodic sending schedules a daily alarm. Writing happens on a
 * logger thread, so the helpers poll the files or ShadowLog for up to 5 s rather than asserting at
 * once.
 */
package eu.evmenia.videophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 10: log file, send logs, delete logs, logging off, periodic sending. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        VPMainActivity.callInProgress = false;
        VPMainActivity.dialogShowing = false;
        // the logger keeps the preferences of the test that created it, and writes under the
        // files dir of the context main last set
        VPService.logger = null;
        VPMainActivity.appContext = null;
        // Each test starts with logging turned on and a SIP account, so the main screen reaches a
        // status and logs it.
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("namePref", "100").putString("domainPref", "example.org")
                .putString("passPref", "secret").putBoolean("enableLogs", true).commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the service before launching the main activity and returns that activity.
     */
    private static VPMainActivity launch() {
        AppStart.startService();
        return AppStart.launch().get();
    }

    private File[] logFiles() {
        // listFiles returns null while the logs directory does not exist. That case becomes an
        // empty array, so callers can loop over it and count it safely.
        File[] files = new File(app.getFilesDir(), "logs").listFiles();
        return files == null ? new File[0] : files;
    }

    private String logText() throws Exception {
        // Joins every log file, so a line is found whichever file it was written to.
        StringBuilder text = new StringBuilder();
        for (File f : logFiles())
            text.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        return text.toString();
    }

    /** Waits up to 5 s for the logger thread to have put the line into the log file. */
    private void awaitInFile(String line) throws Exception {
        // 50 tries of 100 ms make up the 5 s. Idling between tries lets main-looper work that logs
        // more lines go on running.
        for (int i = 0; i < 50 && !logText().contains(line); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue("not in the log file: " + line, logText().contains(line));
    }

    /** Waits up to 5 s for the logger thread to have handled the line (it goes to Log first). */
    private static void awaitHandled(String tag, String line) throws Exception {
        // Searches ShadowLog by tag and exact message instead of the file. This is used where the
        // file must stay unchanged and so cannot be the signal.
        for (int i = 0; i < 50; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
                if (item.msg.equals(line)) return;
            Thread.sleep(100);
        }
        fail("logger did not handle: " + line);
    }

    private static VPSettings openSettings(VPMainActivity main) {
        // The activity answers menu item 2 with the password dialog. "1234" is relied on to be
        // accepted while no pwdPref is stored.
        main.onOptionsItemSelected(new RoboMenuItem(2));
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.EditText_Pwd1)).setText("1234");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Robolectric does not create the started settings activity itself. The intent the main
        // screen started is taken and built into a VPSettings activity by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VPSettings settings = Robolectric.buildActivity(VPSettings.class, started).setup().get();
        idle();
        return settings;
    }

    private static void tap(VPSettings settings, String key) {
        Preference pref = settings.findPreference(key);
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches by identity against the Preference object. If the key is not in the
            // hierarchy, pref is null, nothing matches, and the test fails with "is not shown".
            if (pref != null && adapter.getItem(i) == pref) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        fail(key + " is not shown");
    }

    /** The uris of the log send intent, after checking it is a chooser of ACTION_SEND_MULTIPLE. */
    private List<Uri> sentLogs() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertNotNull("no send intent", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The URIs are returned as they are; an absent extra gives null.
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        return uris;
    }

    @Test
    public void logLinesGoToTheFileAndSendLogsOffersIt() throws Exception {
        VPMainActivity main = launch();
        String status = ((TextView) main.findViewById(R.id.status)).getText().toString();
        assertFalse(status.isEmpty());
        // The status shown at start must reappear as a "MAIN: received status:" line, which ties
        // the file to what the screen displayed.
        awaitInFile("MAIN: received status: " + status);

        VPSettings settings = openSettings(main);
        tap(settings, "sendLogs");
        assertEquals(Uri.fromFile(logFiles()[0]), sentLogs().get(0));
    }

    @Test
    public void logsOlderThanAWeekAreNotSent() throws Exception {
        File logs = new File(app.getFilesDir(), "logs");
        logs.mkdirs();
        File old = new File(logs, "vp-20200101.log");
        Files.write(old.toPath(), "2020-01-01 00:00:00.000 MAIN: old\n".getBytes(StandardCharsets.UTF_8));
        // Eight days back puts the file a full day past the one-week limit.
        old.setLastModified(System.currentTimeMillis() - 8 * AlarmManager.INTERVAL_DAY);

        VPSettings settings = openSettings(launch());
        awaitInFile("MAIN: unbinding service");
        // the clean-up thread starts with the main screen
        for (int i = 0; i < 50 && old.exists(); i++)
            Thread.sleep(100);
        tap(settings, "sendLogs");
        List<Uri> sent = sentLogs();
        // Only the current file is sent; the old one is either deleted or left out.
        assertEquals(1, sent.size());
        assertFalse(sent.contains(Uri.fromFile(old)));
    }

    @Test
    public void deleteLogsAsksFirst() throws Exception {
        VPSettings settings = openSettings(launch());
        // the last line opening settings logs; nothing is left to write after it
        awaitInFile("MAIN: unbinding service");

        // The negative button keeps the file. Only the positive button deletes, and it deletes
        // every file.
        tap(settings, "deleteLogs");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, logFiles().length);
        tap(settings, "deleteLogs");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, logFiles().length);

        // nothing to send now
        shadowOf(app).clearNextStartedActivities();
        tap(settings, "sendLogs");
        // With no log files, tapping send starts no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loggingOffStopsTheFileGrowing() throws Exception {
        VPMainActivity main = launch();
        VPSettings settings = openSettings(main);
        awaitInFile("opening preferences");

        // Tapping the checkbox turns enableLogs off and removes the send and delete entries from
        // the logs category.
        tap(settings, "enableLogs");
        assertFalse(prefs.getBoolean("enableLogs", true));
        PreferenceGroup logs = (PreferenceGroup) settings.findPreference("logsSettingsCategory");
        assertNull(logs.findPreference("sendLogs"));
        assertNull(logs.findPreference("deleteLogs"));
        // Waiting until the logger has handled "logging stopped" makes the snapshot taken next
        // final.
        awaitHandled("LOG", "logging stopped");
        String before = logText();
        // The click produces a MAIN line in ShadowLog that must not reach the file.
        main.findViewById(R.id.btn_volmax).performClick();
        awaitHandled("MAIN", "click on volume plus button");
        assertEquals(before, logText());

        // Ticking the box again restores the entries and writes "logging started" to the file.
        tap(settings, "enableLogs");
        assertNotNull(logs.findPreference("sendLogs"));
        awaitInFile("LOG: logging started");
    }

    @Test
    public void periodicSendingSetsADailyAlarm() throws Exception {
        VPMainActivity main = launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // After this line is in the file, a log file exists and has content to send.
        awaitInFile("resuming the main activity");
        VPSettings settings = openSettings(main);

        // turning it on sends the logs now and sets the alarm
        tap(settings, "sendPeriodicLogs");
        // Turning periodic sending on sends immediately, with one file attached.
        assertEquals(1, sentLogs().size());
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The alarm repeats every AlarmManager.INTERVAL_DAY.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // the alarm sends the logs again
        alarms.fireAlarm(alarm);
        idle();
        // Firing the alarm by hand runs the same send, which again offers the single log file.
        assertEquals(Uri.fromFile(logFiles()[0]), sentLogs().get(0));

        // A second tap turns periodic sending off and removes the alarm.
        tap(settings, "sendPeriodicLogs");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
