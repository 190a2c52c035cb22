package eu.evmenia.videophone;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

final class CameraSettingsSaveListener implements DialogInterface.OnClickListener {
    final VPUnitsSettings settings;
    private final EditText nameInput;
    private final EditText addressInput;
    private final Spinner typeSpinner;
    private final Spinner modeSpinner;
    private final EditText userInput;
    private final EditText passwordInput;
    private final EditText extraInput;
    private final EditText portInput;

    CameraSettingsSaveListener(VPUnitsSettings settings, EditText nameInput, EditText addressInput,
            Spinner typeSpinner, Spinner modeSpinner, EditText userInput, EditText passwordInput, EditText extraInput, EditText portInput) {
        super();
        this.settings = settings;
        this.nameInput = nameInput;
        this.addressInput = addressInput;
        this.typeSpinner = typeSpinner;
        this.modeSpinner = modeSpinner;
        this.userInput = userInput;
        this.passwordInput = passwordInput;
        this.extraInput = extraInput;
        this.portInput = portInput;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.settings.pbPrefs.putUnitField(2, this.settings.camIndex - 900, this.nameInput.getText().toString());
        this.settings.pbPrefs.putUnitField(10, this.settings.camIndex - 900, this.addressInput.getText().toString());
        this.settings.pbPrefs.putUnitField(13, this.settings.camIndex - 900, String.valueOf(this.typeSpinner.getSelectedItemPosition()));
        this.settings.pbPrefs.putUnitField(14, this.settings.camIndex - 900, String.valueOf(this.modeSpinner.getSelectedItemPosition()));
        this.settings.pbPrefs.putUnitField(15, this.settings.camIndex - 900, this.userInput.getText().toString());
        this.settings.pbPrefs.putUnitField(16, this.settings.camIndex - 900, this.passwordInput.getText().toString());
        this.settings.pbPrefs.putUnitField(17, this.settings.camIndex - 900, this.extraInput.getText().toString());
        this.settings.pbPrefs.putUnitField(18, this.settings.camIndex - 900, this.portInput.getText().toString());
        
        settings.removeDialog(5);
        settings.leavingIntended = false;
    }
}
