/*
 * Sets leavingIntended before calling validateAndExit, so the flag is already true while
 * validation runs.
 */
package eu.evmenia.videophone;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    final VPUnitsSettings settings;

    RefreshClickListener(VPUnitsSettings settings) {
        super();
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        this.settings.leavingIntended = true;
        this.settings.validateAndExit();
    }
}
