/*
 * Saves the URL typed into the dialog as field 1 of the intercom row chosen by intPicIndex, shows
 * it in that row's picture field, and removes dialog 4 so it is rebuilt next time.
 */
package eu.evmenia.videophone;

import android.content.DialogInterface;
import android.widget.EditText;

final class CameraUrlSaveListener implements DialogInterface.OnClickListener {
    final VPUnitsSettings settings;
    private final EditText urlInput;

    CameraUrlSaveListener(VPUnitsSettings settings, EditText urlInput) {
        super();
        this.settings = settings;
        this.urlInput = urlInput;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // intPicIndex carries an offset of 100: index 102 writes row 2 and updates intRows[2].
        this.settings.intPrefs.putUnitField(1, this.settings.intPicIndex - 100, this.urlInput.getText().toString());
        VPUnitsSettings.intRows[this.settings.intPicIndex - 100].picField.setText(this.urlInput.getText());
        this.settings.removeDialog(4);
    }
}
