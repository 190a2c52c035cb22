/*
 * Opens dialog 2 while the settings screen is in pb mode and dialog 3 otherwise; pbMode follows
 * the view-mode spinner.
 */
package eu.evmenia.videophone;

import android.view.View;

final class ShowDialogClickListener implements View.OnClickListener {
    final VPUnitsSettings settings;

    ShowDialogClickListener(VPUnitsSettings settings) {
        super();
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        if (this.settings.pbMode) {
            this.settings.showDialog(2);
            return;
        }
        this.settings.showDialog(3);
    }
}
