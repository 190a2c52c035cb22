/*
 * Lowers one audio stream by a step on each click and shows the system volume panel. During a SIP
 * call in progress, devices whose kernel version starts with EVMENIA or IEI adjust the music
 * stream, while all others adjust the voice call stream. With no call, or a call not in progress,
 * the ring stream is adjusted.
 */
package eu.evmenia.videophone;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

/**
 * Klick auf Volume-Minus: Ton leiser
 * 
 */
final class VolumeDownClickListener implements android.view.View.OnClickListener {
    // fields
    final VPMainActivity activity;

    VolumeDownClickListener(final VPMainActivity activity) {
        // initialization
        this.activity = activity;
    }

    public final void onClick(View v) {
        VPService.logger.log("click on volume minus button", "MAIN");
        // The audio manager is fetched again on every click and stored in the activity's field.
        activity.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		if (activity.sipCall != null) {
			if (activity.sipCall.isInCall()) {
				if (VPMainActivity.readKernelVersion().startsWith("EVMENIA") || VPMainActivity.readKernelVersion().startsWith("IEI")) {
					activity.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 
							AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				} else {
					activity.audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, 
							AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				}				
			} else {
				activity.audioManager.adjustStreamVolume(AudioManager.STREAM_RING, 
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			}		
		} else {
			activity.audioManager.adjustStreamVolume(AudioManager.STREAM_RING, 
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}
    }        
}
