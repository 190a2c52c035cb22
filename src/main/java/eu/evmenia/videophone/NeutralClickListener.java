/*
 * Dialog click handler that keeps the settings object it is given and takes no action on clicks.
 */
package eu.evmenia.videophone;

import android.content.DialogInterface;

final class NeutralClickListener implements DialogInterface.OnClickListener {
    final VPUnitsSettings settings;

    NeutralClickListener(VPUnitsSettings settings) {
        super();
        this.settings = settings;
    }

    /**
     * Empty body, so any button value passed as which has no effect.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
