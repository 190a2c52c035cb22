/*
 * Dialog button handler that finishes the whole activity rather than just closing the dialog, and
 * leaves dialogShowing as it is.
 */
package eu.evmenia.videophone;

import android.content.DialogInterface;

/**
 * Cancel of the first-access dialog ends the activity.
 */
final class FinishActivityListener implements DialogInterface.OnClickListener {
    final VPMainActivity activity;

    FinishActivityListener(final VPMainActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
