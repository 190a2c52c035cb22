/*
 * Dialog click listener whose click does nothing; it holds the settings screen but never reads it.
 */
package eu.evmenia.videophone;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final VPUnitsSettings settings;

    CancelClickListener(VPUnitsSettings settings) {
        super();
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
