/*
 * Long-click handler that flips the stored do-not-disturb state.
 */
package eu.evmenia.videophone;

import android.view.View;
import android.widget.ImageButton;

/**
 * Long click on the mute button turns do-not-disturb on or off.
 */
final class DoNotDisturbListener implements View.OnLongClickListener {
    final VPMainActivity activity;

    DoNotDisturbListener(final VPMainActivity activity) {
        this.activity = activity;
    }

    public final boolean onLongClick(View v) {
        VPService.logger.log("long click on volume mute button", "MAIN");
        // disturbPref counts as false when unset, so the first long click turns do-not-disturb on.
        activity.setDoNotDisturb((ImageButton) v, !activity.preferences.getBoolean("disturbPref", false));
        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }
}
