package eu.evmenia.videophone;

import android.content.DialogInterface;

final class RemoveDialogFiveListener implements DialogInterface.OnClickListener {
    final VPMainActivity activity;

    RemoveDialogFiveListener(final VPMainActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(5);
        VPMainActivity.dialogShowing = false;
    }
}
