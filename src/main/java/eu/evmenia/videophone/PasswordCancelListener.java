/*
 * Cancel button of dialog 5: removes the managed dialog, so a later showDialog(5) builds it anew,
 * and clears dialogShowing.
 */
package eu.evmenia.videophone;

import android.content.DialogInterface;

final class PasswordCancelListener implements DialogInterface.OnClickListener {
    final VPMainActivity activity;

    PasswordCancelListener(final VPMainActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(5);
        VPMainActivity.dialogShowing = false;
    }
}
