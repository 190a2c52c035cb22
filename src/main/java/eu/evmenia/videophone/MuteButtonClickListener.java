/*
 * Toggles muting from the volume button, whose selected state means muted: a click mutes when the
 * button is not selected and unmutes when it is, through VPMainActivity's static helpers. When the
 * disturbPref preference is true, the click is only logged.
 */
package eu.evmenia.videophone;

import android.view.View;
import android.widget.ImageButton;

/**
 * Klick auf Taste MUTE/SPEAKER
 * 
 */
final class MuteButtonClickListener implements android.view.View.OnClickListener {
	//fields
    final VPMainActivity activity;

    MuteButtonClickListener(final VPMainActivity activity) {
        // initialization
        this.activity = activity;
    }

    public final void onClick(View v) {
        VPService.logger.log("click on volume mute button", "MAIN");
        if (!activity.preferences.getBoolean(
        		"disturbPref", false)) {
            activity.currentButton = (ImageButton) activity.findViewById(R.id.btn_vol);
            // The button is looked up again on each click and stored in activity.currentButton
            // before its state is read.
            if (!activity.currentButton.isSelected()) { 
            	VPMainActivity.muteDevice(activity.currentButton, activity.audioManager);
            } else { 
            	VPMainActivity.unmuteDevice(activity.currentButton, activity.audioManager);   	      	      		
            }
        }
    }    
}
