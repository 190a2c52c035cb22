package eu.evmenia.videophone;

import android.view.View;

/**
 * Rejects a door call: stops ringing, closes the video and goes back to the idle screen.
 */
final class DoorcallRejectListener implements View.OnClickListener {
    final VPMainActivity activity;

    DoorcallRejectListener(final VPMainActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        VPService.logger.log("click on doorcall reject button", "MAIN");
        new CallEndedRunnable(activity).run();
    }
}
