package eu.evmenia.videophone;

/**
 * An incoming call connects and ends as an outgoing one does.
 */
final class IncomingCallListener extends OutgoingCallListener {
    IncomingCallListener(final VPMainActivity activity) {
        super(activity);
    }
}
