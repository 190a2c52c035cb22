/*
 * Global layout callback for VPUnitsSettings that sets the root LinearLayout to the full display
 * width in pixels, then unregisters itself.
 */
package eu.evmenia.videophone;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

final class LayoutWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final VPUnitsSettings settings;
    private final LinearLayout root;

    LayoutWidthListener(VPUnitsSettings settings, LinearLayout root) {
        super();
        this.settings = settings;
        this.root = root;
    }

    @Override
    public final void onGlobalLayout() {
        // fit the list to the display width once, after the first layout pass
        int width = this.settings.getResources().getDisplayMetrics().widthPixels;
        // Layout params change only on a mismatch, since setLayoutParams asks for a new layout
        // pass.
        if (this.root.getWidth() != width) {
            ViewGroup.LayoutParams params = this.root.getLayoutParams();
            params.width = width;
            this.root.setLayoutParams(params);
        }
        // Removal keeps this to one run; if it stayed registered, it would fire after every
        // layout.
        this.root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
