package eu.evmenia.videophone;

import android.os.Handler;

/**
 * Call handler of the main activity; tells whether a call is in progress.
 */
public final class VPMainHandler extends Handler {
    final VPMainActivity activity;

    VPMainHandler(final VPMainActivity activity) {
        this.activity = activity;
    }

    final boolean isBusy() {
        return VPMainActivity.callInProgress;
    }
}
