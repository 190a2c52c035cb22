package eu.evmenia.videophone;

import android.net.sip.SipException;
import android.view.View;
import android.widget.Toast;

/**
 * Hangs up as onDestroy does (the unit's hangup code unless "x", then end the call) and goes back
 * to the idle screen.
 */
final class HangupButtonListener implements View.OnClickListener {
    final VPMainActivity activity;

    HangupButtonListener(final VPMainActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        VPService.logger.log("click on hangup button", "MAIN");
        try {
            if (activity.sipCall != null) {
                if (activity.sipCall.isInCall()) {
                    String DTMF = activity.getCallSetting(activity.sipCall, 4);
                    if (!DTMF.contentEquals("x"))
                        activity.sendDtmf(activity.sipCall, DTMF, 0);
                }
                activity.sipCall.setSpeakerMode(false);
                activity.sipCall.endCall();
            }
        } catch (SipException se) {
            Toast.makeText(activity, activity.getString(R.string.error11), Toast.LENGTH_LONG).show();
        }
        new CallEndedRunnable(activity).run();
    }
}
