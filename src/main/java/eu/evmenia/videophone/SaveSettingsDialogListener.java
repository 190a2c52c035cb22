/*
 * OK handler of VPSettings' camera dialog. It copies the current contents of both cameras' type
 * spinners and URL, user and password fields into the settings store, for the camera that
 * VPSettings.dialogCamera names, then removes the dialog.
 */
package eu.evmenia.videophone;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

final class SaveSettingsDialogListener implements DialogInterface.OnClickListener {
    final VPSettings settings;
    /**
     * The dialog's views are kept, not their text, so the values are read at the moment OK is
     * pressed.
     */
    private final EditText url1;
    private final EditText url2;
    private final Spinner type1;
    private final Spinner type2;
    private final EditText user1;
    private final EditText pass1;
    private final EditText user2;
    private final EditText pass2;

    SaveSettingsDialogListener(VPSettings settings, EditText url1, EditText url2, Spinner type1, Spinner type2,
            EditText user1, EditText pass1, EditText user2, EditText pass2) {
        super();
        this.settings = settings;
        this.url1 = url1;
        this.url2 = url2;
        this.type1 = type1;
        this.type2 = type2;
        this.user1 = user1;
        this.pass1 = pass1;
        this.user2 = user2;
        this.pass2 = pass2;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // ids as in CameraSettingsStore: 0 type, 1 URL, 2 user, 3 password, 4-7 the same for camera 2
        this.settings.store.setCameraSetting(0, VPSettings.dialogCamera, String.valueOf(this.type1.getSelectedItemPosition()));
        // Text is stored exactly as typed, with no trimming or checks.
        this.settings.store.setCameraSetting(1, VPSettings.dialogCamera, this.url1.getText().toString());
        this.settings.store.setCameraSetting(2, VPSettings.dialogCamera, this.user1.getText().toString());
        this.settings.store.setCameraSetting(3, VPSettings.dialogCamera, this.pass1.getText().toString());
        // Types are stored as the spinner position in decimal: the third entry becomes "2", the
        // type that StreamTypeSpinnerListener shows without a URL prefix.
        this.settings.store.setCameraSetting(4, VPSettings.dialogCamera, String.valueOf(this.type2.getSelectedItemPosition()));
        this.settings.store.setCameraSetting(5, VPSettings.dialogCamera, this.url2.getText().toString());
        this.settings.store.setCameraSetting(6, VPSettings.dialogCamera, this.user2.getText().toString());
        this.settings.store.setCameraSetting(7, VPSettings.dialogCamera, this.pass2.getText().toString());
        // Removing rather than dismissing means a later showDialog(0) builds a fresh dialog
        // instead of reusing these views.
        this.settings.removeDialog(0);
    }
}
