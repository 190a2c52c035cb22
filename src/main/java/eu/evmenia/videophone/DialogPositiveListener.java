/*
 * Hands control to the activity's openSettings. Unlike the call and password dialog handlers, it
 * leaves the dialogShowing flag as it is.
 */
package eu.evmenia.videophone;

import android.content.DialogInterface;

/**
 * OK of the first-access dialog opens settings.
 */
final class DialogPositiveListener implements DialogInterface.OnClickListener {
    final VPMainActivity activity;

    DialogPositiveListener(final VPMainActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.openSettings();
    }
}
