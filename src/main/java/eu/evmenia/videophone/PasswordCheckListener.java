/*
 * OK handler of the settings password dialog. It removes the dialog and clears dialogShowing, then
 * compares the typed text with the password given at construction.
 */
package eu.evmenia.videophone;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The right settings password opens settings; a wrong one is refused.
 */
final class PasswordCheckListener implements DialogInterface.OnClickListener {
    final VPMainActivity activity;
    private final EditText field;
    private final String password;

    PasswordCheckListener(final VPMainActivity activity, final EditText field, final String password) {
        this.activity = activity;
        this.field = field;
        this.password = password;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(5);
        VPMainActivity.dialogShowing = false;
        // contentEquals is exact and case sensitive, with no trimming, so with password "1234" the
        // entry "1234 " is refused.
        if (field.getText().toString().contentEquals(password)) {
            activity.openSettings();
        } else {
            // Only the failure is logged, not the text that was typed.
            VPService.logger.log("wrong settings password", "MAIN");
            Toast.makeText(activity, R.string.wrong_password, Toast.LENGTH_LONG).show();
        }
    }
}
