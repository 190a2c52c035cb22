package eu.evmenia.videophone;

/**
 * Auto hangup after the unit's time: hangs up as the hangup button does.
 */
final class AutoHangupTask implements Runnable {
    final VPMainActivity activity;

    AutoHangupTask(final VPMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        VPService.logger.log("auto hangup", "MAIN");
        new HangupButtonListener(activity).onClick(null);
    }
}
