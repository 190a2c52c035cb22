/*
 * Audio focus callback that only logs each new focus value; it does not pause, duck or resume any
 * playback.
 */
package eu.evmenia.videophone;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final VPMainActivity activity;

    AudioFocusListener(final VPMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        VPService.logger.log("audio focus changed: " + focusChange, "MAIN");
    }
}
