/*
 * Dialog button handler that removes the activity's managed dialog with id 6 and clears the static
 * VPMainActivity.dialogShowing flag.
 */
package eu.evmenia.videophone;

import android.content.DialogInterface;

final class AboutDismissListener implements DialogInterface.OnClickListener {
    final VPMainActivity activity;

    AboutDismissListener(final VPMainActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Removing the dialog, rather than dismissing it, makes a later showDialog(6) build a new
        // one.
        activity.removeDialog(6);
        VPMainActivity.dialogShowing = false;
    }
}
