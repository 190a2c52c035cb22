/*
 * Handles a button press and a back-key cancel of VPSettings' dialog 0 the same way: it removes
 * the dialog, so a later showDialog(0) builds a fresh one.
 */
package eu.evmenia.videophone;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    final VPSettings settings;

    CancelDialogListener(VPSettings settings) {
        super();
        this.settings = settings;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.settings.removeDialog(0);
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.settings.removeDialog(0);
    }
}
