/*
 * SIP audio call listener for outgoing calls and, through IncomingCallListener, for incoming ones.
 * When a call is established it starts speaker audio and the in-call screen; end, busy and error
 * all run the same CallEndedRunnable cleanup.
 */
package eu.evmenia.videophone;

import android.net.sip.SipAudioCall;

/**
 * SIP call events. They come on other threads, so the UI work goes to the UI thread.
 */
class OutgoingCallListener extends SipAudioCall.Listener {
    final VPMainActivity activity;

    OutgoingCallListener(final VPMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallEstablished(final SipAudioCall call) {
        VPService.logger.log("call established", "CALL");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Ringing stops before audio starts, the same order as the accept button uses.
                activity.stopRinging();
                call.startAudio();
                call.setSpeakerMode(true);
                activity.showConnectedStatus(call);
                activity.initStandardButtons();
            }
        });
    }

    @Override
    public void onCallEnded(SipAudioCall call) {
        VPService.logger.log("call ended", "CALL");
        activity.runOnUiThread(new CallEndedRunnable(activity));
    }

    @Override
    public void onCallBusy(SipAudioCall call) {
        VPService.logger.log("call busy", "CALL");
        // Busy gets no screen of its own and is cleaned up like a normal end.
        activity.runOnUiThread(new CallEndedRunnable(activity));
    }

    @Override
    public void onError(SipAudioCall call, int errorCode, String errorMessage) {
        VPService.logger.log("call error " + errorCode + ": " + errorMessage, "CALL");
        // The error code and message reach only the log; the user sees the same idle screen as
        // after a normal end.
        activity.runOnUiThread(new CallEndedRunnable(activity));
    }
}
