/*
 * Toggles video from the CAM button, whose selected state means on. Switching on swaps the icon
 * and, only while VPMainActivity.videoActive is false, starts video for a profile: the cameraPref
 * setting parsed as an integer when there is no SIP call, otherwise the profile index of the
 * current call. Switching off swaps the icon back and closes the streams.
 */
package eu.evmenia.videophone;

import android.view.View;
import android.widget.ImageButton;

/**
 * Klick auf CAM-Funktionstaste, aus- oder einschalten
 * 
 */
final class VideoButtonClickListener implements android.view.View.OnClickListener {
    // fields
    final VPMainActivity activity;

    VideoButtonClickListener(final VPMainActivity activity) {
        // initialization
        this.activity = activity;
    }

    public final void onClick(View v) {
        VPService.logger.log("click on video button", "MAIN");
        activity.currentButton = (ImageButton) activity.findViewById(R.id.btn_cam);       
        // When video is already active, switching on changes only the button and icon.
        if (!activity.currentButton.isSelected()) {
        	activity.currentButton.setSelected(true);
        	activity.currentButton.setImageResource(R.drawable.camera_on);
        	if (activity.sipCall == null && VPMainActivity.videoActive == false) {
        		activity.initVideo(
        				Integer.valueOf(activity.settings.getString("cameraPref")));
        	} else if (activity.sipCall != null && VPMainActivity.videoActive == false) {
        		activity.initVideo(
        				activity.getProfileIndex(activity.sipCall));
        	} 
        } else {
        	activity.currentButton.setSelected(false);
        	activity.currentButton.setImageResource(R.drawable.camera_off);
        	activity.closeStreams();
        }      
    }        
}
