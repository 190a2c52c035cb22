/*
 * Broadcast receiver tied to one VPMainActivity: every broadcast it receives is logged and
 * finishes that activity, whatever the intent carries.
 */
package eu.evmenia.videophone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the main activity on request of the app guard.
 */
final class AppGuardReceiver extends BroadcastReceiver {
    final VPMainActivity activity;

    AppGuardReceiver(final VPMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        VPService.logger.log("close requested by the app guard", "MAIN");
        // finish() closes the activity through its normal lifecycle callbacks.
        activity.finish();
    }
}
