/*
 * Dialog click listener with an empty click handler; the stored settings reference is never used.
 */
package eu.evmenia.videophone;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final VPUnitsSettings settings;

    ConfirmClickListener(VPUnitsSettings settings) {
        super();
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
