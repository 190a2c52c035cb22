/*
 * When the view-mode spinner changes, saves the current rows unless they still need building, then
 * clears the list and builds pb rows for position 0 or int rows for position 1, and scrolls to the
 * top.
 */
package eu.evmenia.videophone;

import android.view.View;
import android.widget.AdapterView;

final class ViewModeSelectionListener implements AdapterView.OnItemSelectedListener {
    final VPUnitsSettings settings;

    ViewModeSelectionListener(VPUnitsSettings settings) {
        super();
        this.settings = settings;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Saving is skipped while rowsNeedBuild is set, so rows not yet built are not saved.
        if (!this.settings.rowsNeedBuild) {
            this.settings.saveSettings();
        }
        if (position == 0) {
            this.settings.listLayout.removeAllViews();
            this.settings.buildPbRows();
            // pbMode changes after the rows are built, so the build and the save above still see
            // the previous mode.
            this.settings.pbMode = true;
        } else if (position == 1) {
            this.settings.listLayout.removeAllViews();
            this.settings.buildIntRows();
            this.settings.pbMode = false;
        }
        // Runs for every position; a position other than 0 or 1 keeps the current rows and mode.
        this.settings.scrollView.fullScroll(View.FOCUS_UP);
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {}
}
