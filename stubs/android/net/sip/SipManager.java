// Stand-in for the Android host's SIP service (android.net.sip is absent from SDK 35) and the SIP network behind it:
// profiles are opened and registered in memory, and every peer called answers.
package android.net.sip;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SipManager {
	private static final long EXPIRY = 3600;

	private final Map<String, SipProfile> open = new HashMap<>();
	private final Map<String, SipRegistrationListener> listeners = new HashMap<>();
	private final Set<String> registered = new HashSet<>();

	private SipManager() {
	}

	/**
	 * This stub always returns a manager, whereas Android's newInstance returns null where the SIP
	 * API is unsupported.
	 */
	public static SipManager newInstance(Context context) {
		return new SipManager();
	}

	/**
	 * Fixed true here, whereas Android checks the device's SIP and VoIP support.
	 */
	public static boolean isVoipSupported(Context context) {
		return true;
	}

	public static boolean isApiSupported(Context context) {
		return true;
	}

	public synchronized void open(SipProfile localProfile, PendingIntent incomingCallPendingIntent,
			SipRegistrationListener listener) throws SipException {
		String uri = localProfile.getUriString();
		open.put(uri, localProfile);
		if (listener != null)
			listeners.put(uri, listener);
		if (localProfile.getAutoRegistration()) {
			SipRegistrationListener l = listeners.get(uri);
			if (l != null)
				l.onRegistering(uri);
			registered.add(uri);
			if (l != null)
				l.onRegistrationDone(uri, EXPIRY);
		}
	}

	public synchronized void setRegistrationListener(String localProfileUri, SipRegistrationListener listener)
			throws SipException {
		if (!open.containsKey(localProfileUri))
			throw new SipException("profile not open: " + localProfileUri);
		listeners.put(localProfileUri, listener);
		// A new listener hears the registration being refreshed.
		if (listener != null && registered.contains(localProfileUri)) {
			listener.onRegistering(localProfileUri);
			listener.onRegistrationDone(localProfileUri, EXPIRY);
		}
	}

	/**
	 * True for any open profile in this stub, even one opened without auto-registration, whereas
	 * Android reports whether the profile is registered with the server.
	 */
	public synchronized boolean isRegistered(String localProfileUri) throws SipException {
		return open.containsKey(localProfileUri);
	}

	public synchronized void close(String localProfileUri) throws SipException {
		open.remove(localProfileUri);
		listeners.remove(localProfileUri);
		registered.remove(localProfileUri);
	}

	public SipAudioCall makeAudioCall(String localProfileUri, String peerProfileUri, SipAudioCall.Listener listener,
			int timeout) throws SipException {
		synchronized (this) {
			if (!open.containsKey(localProfileUri))
				throw new SipException("profile not open: " + localProfileUri);
		}
		SipAudioCall call = new SipAudioCall(parse(peerProfileUri, null), listener);
		call.establishLater();
		return call;
	}

	public SipAudioCall takeAudioCall(Intent incomingCallIntent, SipAudioCall.Listener listener) throws SipException {
		String caller = incomingCallIntent == null ? null : incomingCallIntent.getStringExtra("caller");
		if (caller == null)
			throw new SipException("no caller in the incoming call intent");
		return new SipAudioCall(parse(caller, incomingCallIntent.getStringExtra("caller_name")), listener);
	}

	private static SipProfile parse(String uri, String displayName) throws SipException {
		try {
			return new SipProfile.Builder(uri).setDisplayName(displayName).build();
		} catch (ParseException e) {
			throw new SipException("bad SIP uri: " + uri);
		}
	}
}
