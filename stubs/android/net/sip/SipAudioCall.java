// Stand-in for the Android host's SIP service (android.net.sip is absent from SDK 35): an audio call with one peer.
package android.net.sip;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SipAudioCall {
	/** DTMF codes sent on this call, in order. */
	public final List<Integer> dtmfSent = new ArrayList<>();

	private final SipProfile peer;
	private Listener listener;
	private volatile boolean inCall;
	private boolean speakerMode;

	SipAudioCall(SipProfile peer, Listener listener) {
		this.peer = peer;
		this.listener = listener;
	}

	// The peer answering: on its own thread the call becomes in call.
	void establishLater() {
		new Thread(() -> {
			inCall = true;
			Listener l = listener;
			if (l != null)
				l.onCallEstablished(this);
		}, "SipAudioCall-peer").start();
	}

	public void setListener(Listener listener, boolean callbackImmediately) {
		this.listener = listener;
		if (callbackImmediately && listener != null) {
			if (inCall)
				listener.onCallEstablished(this);
			else
				listener.onRinging(this, peer);
		}
	}

	public SipProfile getPeerProfile() {
		return peer;
	}

	public boolean isInCall() {
		return inCall;
	}

	public void answerCall(int timeout) throws SipException {
		inCall = true;
		if (listener != null)
			listener.onCallEstablished(this);
	}

	public void startAudio() {
	}

	public void setSpeakerMode(boolean speakerMode) {
		this.speakerMode = speakerMode;
	}

	public void sendDtmf(int code) {
		Log.i("SipAudioCall", "DTMF " + code);
		synchronized (dtmfSent) {
			dtmfSent.add(code);
		}
	}

	public void endCall() throws SipException {
		inCall = false;
		if (listener != null)
			listener.onCallEnded(this);
	}

	public void close() {
		inCall = false;
	}

	public static class Listener {
		public void onCallEstablished(SipAudioCall call) {
		}

		public void onCallEnded(SipAudioCall call) {
		}

		public void onCallBusy(SipAudioCall call) {
		}

		public void onError(SipAudioCall call, int errorCode, String errorMessage) {
		}

		public void onRinging(SipAudioCall call, SipProfile caller) {
		}
	}
}
