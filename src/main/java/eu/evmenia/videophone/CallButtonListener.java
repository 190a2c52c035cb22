package eu.evmenia.videophone;

import android.view.View;

/**
 * Outside a call, the call button opens the call dialog.
 */
final class CallButtonListener implements View.OnClickListener {
    final VPMainActivity activity;

    CallButtonListener(final VPMainActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        VPService.logger.log("click on call button", "MAIN");
        if (!VPMainActivity.callInProgress)
            activity.showDialog(1);
    }
}
