/*
 * Click handler for the accept button. With a pending SIP call it answers, starts speaker audio
 * and sends the unit's accept DTMF code, then switches to the connected status and in-call
 * buttons.
 */
package eu.evmenia.videophone;

import android.net.sip.SipException;
import android.view.View;
import android.widget.Toast;

/**
 * Answers the incoming call and sends the unit's accept code; in a door call it stops the ringing.
 */
final class AcceptClickListener implements View.OnClickListener {
    final VPMainActivity activity;

    AcceptClickListener(final VPMainActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        VPService.logger.log("click on accept button", "MAIN");
        // Ringing stops first, even when sipCall is null and nothing is answered.
        activity.stopRinging();
        if (activity.sipCall != null) {
            try {
                // 30 is the answer timeout in seconds.
                activity.sipCall.answerCall(30);
                activity.sipCall.startAudio();
                activity.sipCall.setSpeakerMode(true);
                String DTMF = activity.getCallSetting(activity.sipCall, 3);
                // The code "x" means send nothing.
                if (!DTMF.contentEquals("x"))
                    activity.sendDtmf(activity.sipCall, DTMF, 0);
                activity.showConnectedStatus(activity.sipCall);
                activity.initStandardButtons();
            } catch (SipException se) {
                VPService.logger.log("accepting call failed: " + se.getMessage(), "MAIN");
                Toast.makeText(activity, activity.getString(R.string.error9), Toast.LENGTH_LONG).show();
            }
        }
    }
}
