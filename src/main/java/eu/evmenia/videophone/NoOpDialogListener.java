package eu.evmenia.videophone;

import android.content.DialogInterface;

/**
 * Dialog button handler whose onClick is empty; a press only closes the dialog, as alert buttons
 * do by default.
 */
final class NoOpDialogListener implements DialogInterface.OnClickListener {
    final VPSettings settings;

    NoOpDialogListener(VPSettings settings) {
        super();
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
