/*
 * Only clears the static dialogShowing flag; the alert button's default dismissal closes the
 * dialog itself.
 */
package eu.evmenia.videophone;

import android.content.DialogInterface;

/**
 * Cancel of the call dialog.
 */
final class DialogDismissListener implements DialogInterface.OnClickListener {
    final VPMainActivity activity;

    DialogDismissListener(final VPMainActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        VPMainActivity.dialogShowing = false;
    }
}
