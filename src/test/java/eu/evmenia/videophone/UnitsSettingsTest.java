/*
 * Robolectric tests of VPUnitsSettings, reached the way a user gets there: main menu, password
 * dialog, settings list, units entry. The tests edit rows of the unit list and check what is
 * written to the default SharedPreferences under keys such as TYPE_EXT_UNIT_n, where n counts from
 * 1. They also check what a freshly built screen shows. Rows are the children of vpunits_list:
 * ExtUnitRow items at first, and IntUnitRow items once the extintSelect spinner is at position 1.
 */
package eu.evmenia.videophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 9: the units settings screen (ten external, twenty internal units). */
@RunWith(RobolectricTestRunner.class)
public class UnitsSettingsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Static flags and the service logger are reset so state left by earlier tests in the same
        // process does not leak in.
        VPMainActivity.callInProgress = false;
        VPMainActivity.dialogShowing = false;
        VPService.logger = null;
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A complete account, so the launch avoids the incomplete-account dialog that StartTest
        // shows.
        prefs.edit().putString("namePref", "100").putString("domainPref", "example.org")
                .putString("passPref", "secret").commit();
    }

    /**
     * Used after each UI action whose effect is posted rather than run at once.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Main screen, settings behind the default password, then the units item of settings. */
    private VPUnitsSettings openUnits() {
        AppStart.startService();
        VPMainActivity main = AppStart.launch().get();
        // The options item with id 2 is expected to open a password dialog, which is then the
        // latest dialog.
        main.onOptionsItemSelected(new RoboMenuItem(2));
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.EditText_Pwd1)).setText("1234");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Robolectric only records started activities, so the intent VPSettings was started with
        // is replayed into a new controller.
        VPSettings settings = Robolectric.buildActivity(VPSettings.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        // Finds the list position of the extPref preference by identity and clicks it. If no item
        // matches, no activity is started and the class-name check below fails.
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) == settings.findPreference("extPref"))
                list.performItemClick(null, i, i);
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VPUnitsSettings.class.getName(), started.getComponent().getClassName());
        // The units screen is built from the exact intent settings sent, so any extras it carries
        // reach the new activity.
        return reopen(started);
    }

    /**
     * Used both after navigating and to build a new instance, so tests can check what survives
     * leaving the screen.
     */
    private static VPUnitsSettings reopen(Intent intent) {
        VPUnitsSettings units = Robolectric.buildActivity(VPUnitsSettings.class, intent).setup().get();
        idle();
        return units;
    }

    private static LinearLayout list(VPUnitsSettings units) {
        return (LinearLayout) units.findViewById(R.id.vpunits_list);
    }

    /**
     * index counts from 0 while the preference keys count from 1, so ext(units, 1) is the row
     * stored under keys ending in _EXT_UNIT_2.
     */
    private static ExtUnitRow ext(VPUnitsSettings units, int index) {
        return (ExtUnitRow) list(units).getChildAt(index);
    }

    @Test
    public void customTypeShowsItsDtmfFields() {
        VPUnitsSettings units = openUnits();
        // Ten rows when the screen opens, so the external units are listed first.
        assertEquals(10, list(units).getChildCount());
        assertEquals(View.GONE, ext(units, 0).acceptPref.getVisibility());

        // Choosing type position 15 stores the index as the string "15" under TYPE_EXT_UNIT_1 and
        // shows the DTMF fields that are hidden at the start.
        ext(units, 0).typeSpinner.setSelection(15);
        idle();
        assertEquals("15", prefs.getString("TYPE_EXT_UNIT_1", null));
        assertEquals(View.VISIBLE, ext(units, 0).acceptPref.getVisibility());
        assertEquals(View.VISIBLE, ext(units, 0).dtmf1Pref.getVisibility());
        ext(units, 0).acceptPref.setText("5");

        // Position 3 hides the fields again and puts 99 into the first DTMF field. The accept
        // value typed earlier is still found under DTMFA_EXT_UNIT_1, so hiding the field does not
        // erase the stored value.
        ext(units, 0).typeSpinner.setSelection(3);
        idle();
        assertEquals(View.GONE, ext(units, 0).acceptPref.getVisibility());
        assertEquals("99", ext(units, 0).dtmf1Pref.getText().toString());
        assertEquals("5", prefs.getString("DTMFA_EXT_UNIT_1", null));
    }

    @Test
    public void ringToneAndCameraOfAUnitAreThereOnReturn() {
        VPUnitsSettings units = openUnits();
        String defaultRing = units.getString(R.string.defring);
        // Clicking the ring field starts the system ringtone picker for a result, which the shadow
        // records instead of launching.
        ext(units, 1).ringPref.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(units).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Feeds back an OK result holding the picked URI, which is written to RING_EXT_UNIT_2 at
        // once, before Back is pressed.
        shadowOf(units).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), prefs.getString("RING_EXT_UNIT_2", null));
        ext(units, 1).ringPref.performClick();
        // A cancelled result with no data intent must leave the stored tone in place.
        shadowOf(units).receiveResult(shadowOf(units).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("a cancelled pick keeps the tone", tone.toString(), prefs.getString("RING_EXT_UNIT_2", null));

        // The camera dialog holds two stream URLs with their type spinners and credentials, and OK
        // saves them for this unit only.
        ext(units, 1).camButton.performClick();
        idle();
        AlertDialog cam = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) cam.findViewById(R.id.extcamPref)).setText("gate.local/mjpg");
        ((Spinner) cam.findViewById(R.id.cam1typePref)).setSelection(1);
        ((EditText) cam.findViewById(R.id.cam1userPref)).setText("u1");
        ((EditText) cam.findViewById(R.id.extcam2Pref)).setText("rtsp://gate.local/2");
        ((Spinner) cam.findViewById(R.id.cam2typePref)).setSelection(2);
        ((EditText) cam.findViewById(R.id.cam2passPref)).setText("p2");
        cam.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With no conflicts, Back finishes the screen.
        units.findViewById(R.id.pbBack).performClick();
        assertTrue(units.isFinishing());

        // back again: the row shows the picked tone, the camera dialog the saved streams
        units = reopen(new Intent(app, VPUnitsSettings.class));
        // After rebuilding, row 2 no longer shows the default ringtone label, while row 1, never
        // touched, still does.
        assertNotEquals(defaultRing, ext(units, 1).ringPref.getText().toString());
        assertEquals(defaultRing, ext(units, 0).ringPref.getText().toString());
        ext(units, 1).camButton.performClick();
        idle();
        cam = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("gate.local/mjpg", ((EditText) cam.findViewById(R.id.extcamPref)).getText().toString());
        assertEquals(1, ((Spinner) cam.findViewById(R.id.cam1typePref)).getSelectedItemPosition());
        assertEquals("u1", ((EditText) cam.findViewById(R.id.cam1userPref)).getText().toString());
        assertEquals("rtsp://gate.local/2", ((EditText) cam.findViewById(R.id.extcam2Pref)).getText().toString());
        assertEquals(2, ((Spinner) cam.findViewById(R.id.cam2typePref)).getSelectedItemPosition());
        assertEquals("p2", ((EditText) cam.findViewById(R.id.cam2passPref)).getText().toString());
        // Row 1's camera key is still empty, so the dialog saved only for the unit it was opened
        // from.
        assertEquals("", prefs.getString("CAM_EXT_UNIT_1", ""));
    }

    @Test
    public void ringToneThatIsGoneShowsItsUri() {
        String gone = "content://media/internal/audio/media/99";
        prefs.edit().putString("RING_EXT_UNIT_1", gone).putString("RING_INT_UNIT_1", gone).commit();
        // Opened once through the normal path so the navigation runs. The check uses the screen
        // rebuilt below, after the player shadow is changed.
        openUnits();
        // With no source able to open, a stored tone whose sound cannot be played is expected to
        // appear as its raw URI.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null); // the sound can't be opened
        VPUnitsSettings units = reopen(new Intent(app, VPUnitsSettings.class));
        assertEquals(gone, ext(units, 0).ringPref.getText().toString());
        ((Spinner) units.findViewById(R.id.extintSelect)).setSelection(1);
        idle();
        // The first internal row shows the same URI, read from RING_INT_UNIT_1.
        assertEquals(gone, ((IntUnitRow) list(units).getChildAt(0)).ringField.getText().toString());
    }

    @Test
    public void switchingToInternalUnitsSavesAndListsTwenty() {
        VPUnitsSettings units = openUnits();
        // Row 3's name is typed and not saved by Back; switching lists must save it under
        // NAME_EXT_UNIT_3.
        ext(units, 2).namePref.setText("Garden gate");
        ((Spinner) units.findViewById(R.id.extintSelect)).setSelection(1);
        idle();
        assertEquals("Garden gate", prefs.getString("NAME_EXT_UNIT_3", null));
        assertEquals(20, list(units).getChildCount());
        IntUnitRow last = (IntUnitRow) list(units).getChildAt(19);
        // Row n is expected to show 100+n as its default id, so the twentieth row shows 120.
        assertEquals("120", last.idField.getText().toString());

        last.nameField.setText("Kitchen");
        units.findViewById(R.id.pbBack).performClick();
        assertTrue(units.isFinishing());
        // Back saves the visible internal rows before finishing.
        assertEquals("Kitchen", prefs.getString("NAME_INT_UNIT_20", null));
    }

    @Test
    public void duplicateIdsKeepTheScreenOpen() {
        VPUnitsSettings units = openUnits();
        // A duplicate id makes Back show dialog id 1 and keep the screen open instead of
        // finishing.
        ext(units, 4).idPref.setText("901");
        units.findViewById(R.id.pbBack).performClick();
        idle();
        assertFalse(units.isFinishing());
        assertEquals(Integer.valueOf(1), shadowOf(units).getLastShownDialogId());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the same among internal units
        ext(units, 4).idPref.setText("905");
        ((Spinner) units.findViewById(R.id.extintSelect)).setSelection(1);
        idle();
        ((IntUnitRow) list(units).getChildAt(7)).idField.setText("101");
        // The earlier dialog is dismissed so the check below can only pass on a dialog raised by
        // this second Back.
        ShadowDialog.getLatestDialog().dismiss();
        units.findViewById(R.id.pbBack).performClick();
        idle();
        assertFalse(units.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ((IntUnitRow) list(units).getChildAt(7)).idField.setText("108");
        // 108 fits row 8's default of 100+n and removes the clash, so Back now finishes.
        units.findViewById(R.id.pbBack).performClick();
        assertTrue(units.isFinishing());
    }
}
