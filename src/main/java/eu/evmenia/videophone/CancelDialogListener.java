package eu.evmenia.videophone;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final VPSettings settings;

    CancelDialogListener(VPSettings settings) {
        super();
        this.settings = settings;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.settings.removeDialog(0);
    }
}
