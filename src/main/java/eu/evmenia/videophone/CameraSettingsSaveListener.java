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
        this.settings.pbPrefs.setCameraSetting(2, this.settings.camIndex - 900, this.nameInput.getText().toString());
        this.settings.pbPrefs.setCameraSetting(10, this.settings.camIndex - 900, this.addressInput.getText().toString());
        this.settings.pbPrefs.setCameraSetting(13, this.settings.camIndex - 900, String.valueOf(this.typeSpinner.getSelectedItemPosition()));
        this.settings.pbPrefs.setCameraSetting(14, this.settings.camIndex - 900, String.valueOf(this.modeSpinner.getSelectedItemPosition()));
        this.settings.pbPrefs.setCameraSetting(15, this.settings.camIndex - 900, this.userInput.getText().toString());
        this.settings.pbPrefs.setCameraSetting(16, this.settings.camIndex - 900, this.passwordInput.getText().toString());
        this.settings.pbPrefs.setCameraSetting(17, this.settings.camIndex - 900, this.extraInput.getText().toString());
        this.settings.pbPrefs.setCameraSetting(18, this.settings.camIndex - 900, this.portInput.getText().toString());
        
        settings.removeDialog(5);
        VPUnitsSettings.access$1100(settings);
    }
}
