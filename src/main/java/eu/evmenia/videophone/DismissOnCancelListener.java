/*
 * Runs the same cleanup when dialog 5 is cancelled, as by the back key: the dialog is removed and
 * leavingIntended cleared.
 */
package eu.evmenia.videophone;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    final VPUnitsSettings settings;

    DismissOnCancelListener(VPUnitsSettings settings) {
        super();
        this.settings = settings;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.settings.removeDialog(5);
        this.settings.leavingIntended = false;
    }
}
