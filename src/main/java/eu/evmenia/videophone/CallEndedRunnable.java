package eu.evmenia.videophone;

/**
 * Ends the call state: cancels the auto hangup, stops ringing, closes the video and goes back to the idle screen with the
 * registered status.
 */
final class CallEndedRunnable implements Runnable {
    final VPMainActivity activity;

    CallEndedRunnable(final VPMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        VPService.logger.log("call ended, back to idle", "MAIN");
        activity.cancelAutoHangup();
        activity.stopRinging();
        activity.closeStreams();
        VPMainActivity.callInProgress = false;
        activity.sipCall = null;
        new IdleButtonsRunnable(activity).run();
        activity.showStatus(activity.getString(R.string.on_registered) + " [" + activity.userName + "]");
    }
}
