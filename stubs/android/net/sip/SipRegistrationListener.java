// Stand-in for the Android host's SIP service (android.net.sip is absent from SDK 35): registration callbacks.
package android.net.sip;

public interface SipRegistrationListener {
	void onRegistering(String localProfileUri);

	void onRegistrationDone(String localProfileUri, long expiryTime);

	void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage);
}
