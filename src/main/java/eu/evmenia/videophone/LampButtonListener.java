package eu.evmenia.videophone;

/**
 * Light ("aux" output), driven as KeyButtonListener drives the door.
 */
final class LampButtonListener extends KeyButtonListener {
    LampButtonListener(final VPMainActivity activity) {
        super(activity, "aux");
    }
}
