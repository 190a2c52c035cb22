/*
 * Re-runs SIP registration: when the activity has a call handler that is not busy, it stops the
 * SIP service and binds it again; otherwise it only logs the callback.
 */
package eu.evmenia.videophone;

final class RegisterRetryTask implements Runnable {
  final VPMainActivity activity;

  RegisterRetryTask(VPMainActivity act) {
    activity = act;
  }

  @Override
  public final void run() {
    VPService.logger.log(
        "received re-register callback due to failed registration", "MAIN");
    if (activity.callHandler != null && !activity.callHandler.isBusy()) {
      VPService.logger.log("retrying registration", "MAIN");
      activity.stopSipService();
      activity.bindSipService();
    }
  }
}
