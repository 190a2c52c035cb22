package eu.evmenia.videophone;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

/**
 * Klick auf Volume-Plus: Ton lauter
 * 
 */
final class VolumeUpClickListener implements android.view.View.OnClickListener {
    // fields
    final VPMainActivity activity;

    VolumeUpClickListener(final VPMainActivity activity) {
        // initialization
        this.activity = activity;
    }

    public final void onClick(View v) {
        VPService.logger.log("click on volume plus button", "MAIN");
        activity.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Unmuting also raises ring and voice call by six steps and music by thirteen steps,
        // without showing volume UI. adjustStreamVolume stops at the maximum, so surplus steps
        // change nothing.
        if (activity.audioManager.isMicrophoneMute()) {
			// Mikrofonmute abschalten & dann volume zuruecksetzen
			activity.audioManager.setMicrophoneMute(false);
			for (int i = 0; i< 6; i++) {
				activity.audioManager.adjustStreamVolume(AudioManager.STREAM_RING, 
						AudioManager.ADJUST_RAISE, 0);
				activity.audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, 
						AudioManager.ADJUST_RAISE, 0);
			}
			for (int i = 0; i< 13; i++) {
				activity.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 
						AudioManager.ADJUST_RAISE, 0);								
			}
		}
		// toggle image
		if (activity.volumeButton != null) {
			activity.volumeButton.setImageResource(R.drawable.volume_on);
			activity.volumeButton.setSelected(false);
		}
		// adjust volume
		if (activity.sipCall != null) {
			if (activity.sipCall.isInCall()) {
				// During a call, devices whose name starts with EVMENIA or IEI adjust the music
				// stream and all others adjust voice call. Outside a call the ring stream is
				// adjusted.
				if (VPMainActivity.readKernelVersion().startsWith("EVMENIA") || VPMainActivity.readKernelVersion().startsWith("IEI")) {
					activity.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 
							AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				} else {
					activity.audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, 
							AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				}				
			} else {
				activity.audioManager.adjustStreamVolume(AudioManager.STREAM_RING, 
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			}		
		} else {
			activity.audioManager.adjustStreamVolume(AudioManager.STREAM_RING, 
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI); 
		}
    }        
}
