/*
 * On a dialog click, removes dialog 5 so it is built anew next time and clears leavingIntended,
 * the same steps the camera save listener ends with.
 */
package eu.evmenia.videophone;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final VPUnitsSettings settings;

    DismissDialogListener(VPUnitsSettings settings) {
        super();
        this.settings = settings;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.settings.removeDialog(5);
        this.settings.leavingIntended = false;
    }
}
