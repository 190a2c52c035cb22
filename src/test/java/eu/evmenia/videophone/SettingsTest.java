/*
 * Tests the settings screen and the password gate in front of it. openSettings opens the password
 * dialog from the menu, enters a password, takes the VPSettings intent the main activity started
 * and builds that activity by hand. tap and choose act on the preference list by position in the
 * ListView adapter, as a user would, and shows checks whether a key is present in a group. The
 * tests cover which preferences appear for the chosen modes, what an input's camera dialog stores,
 * how a picked ring tone reaches ringPref, and the about text.
 */
package eu.evmenia.videophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: settings behind the password, the settings screen, input cameras, ring tone, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * The controller is kept so a test can drive the settings activity's lifecycle, as the ring
     * tone test does with pause().
     */
    private ActivityController<VPSettings> settingsScreen;

    @Before
    public void setUp() {
        VPMainActivity.callInProgress = false;
        VPMainActivity.dialogShowing = false;
        // Cleared so a logger created by another test class is not reused with that class's
        // preferences.
        VPService.logger = null;
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Only the SIP account is stored; modes and passwords are set by each test as it needs
        // them.
        prefs.edit().putString("namePref", "100").putString("domainPref", "example.org")
                .putString("passPref", "secret").commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static VPMainActivity launch() {
        AppStart.startService();
        return AppStart.launch().get();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click runs the button's handler and whatever it posts before the caller
        // checks results.
        idle();
    }

    /** Types the password into the shown dialog 5 and presses OK. */
    private static void enterPassword(String password) {
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.EditText_Pwd1)).setText(password);
        ok(dialog);
    }

    private Intent nextStarted() {
        // Each call takes one started intent off the application's queue. Repeated checks
        // therefore see successive starts, and null once the queue is empty.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertSettings(Intent started) {
        assertNotNull(started);
        // Checks by class name that the started activity is the settings screen.
        assertEquals(VPSettings.class.getName(), started.getComponent().getClassName());
    }

    /** Opens the settings screen the main screen started. */
    private VPSettings openSettings(VPMainActivity main) {
        main.onOptionsItemSelected(new RoboMenuItem(2));
        // "1234" is relied on to be accepted while no pwdPref is stored. passwordRules shows it
        // stops working once pwdPref is set.
        enterPassword("1234");
        Intent started = nextStarted();
        assertSettings(started);
        // setup() creates, starts and resumes the settings activity. The controller is stored for
        // later lifecycle calls.
        settingsScreen = Robolectric.buildActivity(VPSettings.class, started).setup();
        idle();
        return settingsScreen.get();
    }

    /** Taps a preference of the settings list as a user does. */
    private static void tap(VPSettings settings, Preference pref) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Identity comparison, so the exact Preference object found by key must be in the list
            // being shown.
            if (adapter.getItem(i) == pref) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        fail(pref.getKey() + " is not shown");
    }

    /** Taps a list preference and picks the entry at index in its dialog. */
    private static void choose(VPSettings settings, String key, int index) {
        tap(settings, settings.findPreference(key));
        // The item id passed is the index itself; the list preference picks its entry by that
        // position.
        latestDialog().getListView().performItemClick(null, index, index);
        idle();
    }

    private static boolean shows(VPSettings settings, String group, String key) {
        // A null lookup means the screen removed that key from the group for the current modes.
        return ((PreferenceGroup) settings.findPreference(group)).findPreference(key) != null;
    }

    @Test
    public void menuOpensSettingsWithTheDefaultPassword() {
        VPMainActivity main = launch();
        main.onOptionsItemSelected(new RoboMenuItem(2));
        // Entering the def_password string resource opens settings when no pwdPref is stored.
        enterPassword(main.getString(R.string.def_password));
        assertSettings(nextStarted());
    }

    @Test
    public void passwordRules() {
        VPMainActivity main = launch();
        // a wrong password is refused
        main.findViewById(R.id.btn_prefs).performClick();
        idle();
        // "4321" starts nothing and shows the wrong_password toast.
        enterPassword("4321");
        assertNull(nextStarted());
        assertEquals(main.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        // a password set in settings replaces the default
        prefs.edit().putString("pwdPref", "777").commit();
        main.findViewById(R.id.btn_prefs).performClick();
        // Once pwdPref holds "777", "1234" no longer opens settings; only "777" does.
        enterPassword("1234");
        assertNull(nextStarted());
        main.findViewById(R.id.btn_prefs).performClick();
        enterPassword("777");
        assertSettings(nextStarted());
        // an empty password opens settings without asking
        prefs.edit().putString("pwdPref", "").commit();
        // Dialog history is reset, so getLatestDialog can be non-null only if a new dialog
        // appears.
        ShadowDialog.reset();
        main.findViewById(R.id.btn_prefs).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertSettings(nextStarted());
        // no settings from the button during a call
        VPMainActivity.callInProgress = true;
        main.findViewById(R.id.btn_prefs).performClick();
        // With callInProgress set, the button starts nothing, even though the empty password would
        // otherwise skip the dialog.
        assertNull(nextStarted());
    }

    @Test
    public void settingsScreenShowsThePreferencesOfTheChosenModes() {
        // With do_mainPref "1" the main category holds the knx id and ip fields but not
        // delaymainPref, and input1 "2" shows input 1's camera entry.
        prefs.edit().putString("do_mainPref", "1").putString("input1", "2").commit();
        VPSettings settings = openSettings(launch());
        assertTrue(shows(settings, "catprefMain", "knxidmainPref"));
        assertTrue(shows(settings, "catprefMain", "knxipmainPref"));
        assertFalse(shows(settings, "catprefMain", "delaymainPref"));
        assertTrue(shows(settings, "catprefInputs", "input1cam"));
        assertFalse(shows(settings, "catprefInputs", "input2cam"));
        assertFalse(shows(settings, "logsSettingsCategory", "sendLogs"));

        // the user picks DTMF for the door output and "off" for input 1
        choose(settings, "do_mainPref", 0);
        // Entry 0 stores the value "0", and the category swaps the knx fields for delaymainPref.
        assertEquals("0", prefs.getString("do_mainPref", null));
        assertTrue(shows(settings, "catprefMain", "delaymainPref"));
        assertFalse(shows(settings, "catprefMain", "knxidmainPref"));
        // digital outputs: their screen and the timeout
        choose(settings, "do_mainPref", 2);
        // Entry 2 brings in the digital output screen and the timeout, and removes the delay
        // again.
        assertTrue(shows(settings, "catprefMain", "prefscreenDio"));
        assertTrue(shows(settings, "catprefMain", "timeoutmainPref"));
        assertFalse(shows(settings, "catprefMain", "delaymainPref"));
        choose(settings, "input1", 0);
        assertFalse(shows(settings, "catprefInputs", "input1cam"));
        choose(settings, "input2", 2);
        assertTrue(shows(settings, "catprefInputs", "input2cam"));

        // the registration check's interval shows once the check is ticked
        assertFalse(shows(settings, "catprefSip", "timePref"));
        // catprefSip opens its children in a dialog. regPref is clicked there by matching the
        // Preference object in that dialog's android.R.id.list.
        tap(settings, settings.findPreference("catprefSip"));
        ListView sip = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        for (int i = 0; i < sip.getAdapter().getCount(); i++)
            if (sip.getAdapter().getItem(i) == settings.findPreference("regPref"))
                sip.performItemClick(null, i, i);
        idle();
        assertTrue(prefs.getBoolean("regPref", false));
        // Ticking regPref both stores true and reveals timePref in the same category.
        assertTrue(shows(settings, "catprefSip", "timePref"));
    }

    @Test
    public void cameraDialogOfAnInputStoresBothStreams() {
        // Both inputs set to "2", under which each input has its own camera entry.
        prefs.edit().putString("input1", "2").putString("input2", "2").commit();
        VPSettings settings = openSettings(launch());
        tap(settings, settings.findPreference("input1cam"));
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.extcamPref)).setText("door.local/video.mjpg");
        ((EditText) dialog.findViewById(R.id.cam1userPref)).setText("admin");
        ((EditText) dialog.findViewById(R.id.cam1passPref)).setText("pw1");
        ((EditText) dialog.findViewById(R.id.extcam2Pref)).setText("rtsp://yard.local/live");
        ((Spinner) dialog.findViewById(R.id.cam2typePref)).setSelection(2);
        ok(dialog);

        assertEquals("door.local/video.mjpg", prefs.getString("CAMURL_DI_1", null));
        // The first stream's type is stored as "0" although the test never set it. The second type
        // is the spinner's position 2, stored as the string "2".
        assertEquals("0", prefs.getString("CAMTYPE_DI_1", null));
        assertEquals("admin", prefs.getString("CAMUSER_DI_1", null));
        assertEquals("pw1", prefs.getString("CAMPASS_DI_1", null));
        assertEquals("rtsp://yard.local/live", prefs.getString("CAM2URL_DI_1", null));
        assertEquals("2", prefs.getString("CAM2TYPE_DI_1", null));
        // Input 2's keys stay untouched, so the dialog writes only the keys of the input it was
        // opened for.
        assertEquals("", prefs.getString("CAMURL_DI_2", ""));

        tap(settings, settings.findPreference("input1cam"));
        dialog = latestDialog();
        // Reopening fills the dialog from the stored _DI_1 keys, including the password and the
        // spinner position.
        assertEquals("door.local/video.mjpg", ((EditText) dialog.findViewById(R.id.extcamPref)).getText().toString());
        assertEquals("pw1", ((EditText) dialog.findViewById(R.id.cam1passPref)).getText().toString());
        assertEquals("rtsp://yard.local/live", ((EditText) dialog.findViewById(R.id.extcam2Pref)).getText().toString());
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.cam2typePref)).getSelectedItemPosition());

        // closed with Back, then opened for input 2: input 2's own (empty) streams
        dialog.cancel();
        idle();
        tap(settings, settings.findPreference("input2cam"));
        // Input 2's dialog reads the _DI_2 keys, which are empty, so nothing from input 1 carries
        // over.
        assertEquals("", ((EditText) latestDialog().findViewById(R.id.extcamPref)).getText().toString());
    }

    @Test
    public void ringTonePickedFromSettingsLandsInRingPref() {
        VPMainActivity main = launch();
        VPSettings settings = openSettings(main);
        tap(settings, settings.findPreference("ringPref"));
        settingsScreen.pause(); // covered by the picker
        assertFalse("settings stay open under the picker", settings.isFinishing());
        // The picker is started for result from the main activity, not from the settings screen,
        // so its result is delivered to main.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(picker);
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());

        Uri tone = Uri.parse("content://media/internal/audio/media/42");
        // Main receives RESULT_OK with EXTRA_RINGTONE_PICKED_URI and stores the URI's string form
        // in ringPref.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), prefs.getString("ringPref", null));
    }

    @Test
    public void aboutShowsTheManifestVersion() {
        VPMainActivity main = launch();
        // Menu item 6 shows the about dialog.
        main.onOptionsItemSelected(new RoboMenuItem(6));
        TextView message = (TextView) latestDialog().findViewById(R.id.aboutMessageTextView);
        // The message must begin with about_mess1, a space, "1.0 rev. 1" and a line break. The
        // whole text is the assertion message, so a failure shows it.
        assertTrue(message.getText().toString(), message.getText().toString().startsWith(main.getString(R.string.about_mess1) + " 1.0 rev. 1\n"));
    }
}
