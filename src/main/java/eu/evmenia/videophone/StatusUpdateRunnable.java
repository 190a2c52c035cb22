package eu.evmenia.videophone;

import android.widget.TextView;

/**
 * Puts the status text into the status line of the main layout.
 */
final class StatusUpdateRunnable implements Runnable {
    final VPMainActivity activity;
    private final String status;

    StatusUpdateRunnable(final VPMainActivity activity, final String status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    public final void run() {
        ((TextView) activity.findViewById(R.id.status)).setText(status);
    }
}
