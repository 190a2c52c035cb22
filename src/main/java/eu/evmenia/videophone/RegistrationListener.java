/*
 * Receives SIP registration callbacks for the main activity and turns them into status text.
 * Registering progress shows only when the call handler exists and is idle; a failure schedules
 * the activity's re-register runnable after 60000 ms, one minute, unless
 * reRegisterOnFailedRegistrationPreference is set false.
 */
package eu.evmenia.videophone;

import android.net.sip.SipRegistrationListener;

final class RegistrationListener implements SipRegistrationListener {
  final VPMainActivity activity;

  RegistrationListener(VPMainActivity act) {
    activity = act;
  }

  public final void onRegistering(String localProfileUri) {
    VPService.logger.log("starting SIP registration", "MAIN");
    if (activity.callHandler != null && !activity.callHandler.isBusy()) {
      VPService.logger.log("registering", "MAIN");
      activity.showStatus(activity.getString(R.string.on_registering));
    }
  }

  public final void onRegistrationDone(String localProfileUri, long expiryTime) {
    VPService.logger.log("SIP registration successful, expiryTime: "
        + expiryTime, "MAIN");
    // A negative expiry shows nothing. Otherwise the ready status appears unless a pending intent
    // carries action call or doorcall, in which case the status is left as it is.
    if (expiryTime >= 0) {
      if (activity.pendingIntent == null) {
        VPService.logger.log("ready: " + activity.userName, "MAIN");
        activity.showStatus(activity.getString(R.string.on_registered) + " [" + activity.userName + "]");
      }
      else if (activity.pendingIntent.getStringExtra("action").contentEquals("call")
          || activity.pendingIntent.getStringExtra("action").contentEquals("doorcall")) {
        return;
      }
      else {
        VPService.logger.log("ready: " + activity.userName, "MAIN");
        activity.showStatus(activity.getString(R.string.on_registered) + " [" + activity.userName + "]");
      }
    }
  }

  public final void onRegistrationFailed(String localProfileUri, int errorCode,
      String errorMessage) {
    VPService.logger.log("onRegistrationFailed, error: " + errorCode + " - "
        + errorMessage, "MAIN");
    // Error code -4 skips the failure status but still reaches the retry scheduling below.
    if (errorCode != -4) {
      VPService.logger.log("registration failed", "MAIN");
      activity.showStatus(activity.getString(R.string.on_registerfail));
    }
    if (activity.preferences.getBoolean(
        "reRegisterOnFailedRegistrationPreference", true)) {
      VPService.logger.log("onRegistrationFailed, setting up delayed re-register", "MAIN");
      activity.uiHandler.postDelayed(activity.reRegisterRunnable, 60000);
    }
  }
}
