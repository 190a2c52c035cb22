// Stand-in for the Android host's SIP service (android.net.sip is absent from SDK 35): the error it reports.
package android.net.sip;

public class SipException extends Exception {
	public SipException(String message) {
		super(message);
	}
}
