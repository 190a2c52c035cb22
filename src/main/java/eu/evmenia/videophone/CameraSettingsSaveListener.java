/*
 * Copies the two camera URLs, type spinner positions, user names and passwords from a dialog's
 * fields into the unit preferences of the camera being edited, then removes dialog 5 and clears
 * the leaving flag. Every write goes through settings.pbPrefs with a field number and a row index
 * derived from camIndex.
 */
package eu.evmenia.videophone;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

final class CameraSettingsSaveListener implements DialogInterface.OnClickListener {
    final VPUnitsSettings settings;
    private final EditText cam1Url;
    private final EditText cam2Url;
    private final Spinner cam1Type;
    private final Spinner cam2Type;
    private final EditText cam1User;
    private final EditText cam1Pass;
    private final EditText cam2User;
    private final EditText cam2Pass;

    CameraSettingsSaveListener(VPUnitsSettings settings, EditText cam1Url, EditText cam2Url,
            Spinner cam1Type, Spinner cam2Type, EditText cam1User, EditText cam1Pass, EditText cam2User, EditText cam2Pass) {
        super();
        this.settings = settings;
        this.cam1Url = cam1Url;
        this.cam2Url = cam2Url;
        this.cam1Type = cam1Type;
        this.cam2Type = cam2Type;
        this.cam1User = cam1User;
        this.cam1Pass = cam1Pass;
        this.cam2User = cam2User;
        this.cam2Pass = cam2Pass;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // camIndex carries an offset of 900, so subtracting it gives the row: camIndex 903 writes
        // row 3. The field numbers 2, 10 and 13 to 18 choose which stored value each input fills.
        this.settings.pbPrefs.putUnitField(2, this.settings.camIndex - 900, this.cam1Url.getText().toString());
        this.settings.pbPrefs.putUnitField(10, this.settings.camIndex - 900, this.cam2Url.getText().toString());
        // Camera types are stored as the spinner position in decimal text, so the third entry is
        // saved as "2".
        this.settings.pbPrefs.putUnitField(13, this.settings.camIndex - 900, String.valueOf(this.cam1Type.getSelectedItemPosition()));
        this.settings.pbPrefs.putUnitField(14, this.settings.camIndex - 900, String.valueOf(this.cam2Type.getSelectedItemPosition()));
        this.settings.pbPrefs.putUnitField(15, this.settings.camIndex - 900, this.cam1User.getText().toString());
        this.settings.pbPrefs.putUnitField(16, this.settings.camIndex - 900, this.cam1Pass.getText().toString());
        this.settings.pbPrefs.putUnitField(17, this.settings.camIndex - 900, this.cam2User.getText().toString());
        this.settings.pbPrefs.putUnitField(18, this.settings.camIndex - 900, this.cam2Pass.getText().toString());
        
        // removeDialog drops the managed dialog, so the next showDialog(5) builds it afresh with
        // current values instead of reusing the old fields.
        settings.removeDialog(5);
        // Reset after saving, the same as when the dialog is dismissed or cancelled.
        settings.leavingIntended = false;
    }
}
