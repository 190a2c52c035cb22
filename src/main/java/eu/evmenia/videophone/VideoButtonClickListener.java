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

    /**
     * The button's selected state is the on/off flag. Nothing is started while streaming is
     * already on. Without a call the camera comes from cameraPref, and during a call it comes from
     * the call's camera. Turning off always stops the camera.
     */
    public final void onClick(View v) {
        VPService.logger.log("click on video button", "MAIN");
        activity.activeButton = (ImageButton) activity.findViewById(R.id.btn_cam);       
        if (!activity.activeButton.isSelected()) {
        	activity.activeButton.setSelected(true);
        	activity.activeButton.setImageResource(R.drawable.camera_on);
        	if (activity.audioCall == null && VPMainActivity.streaming == false) {
        		activity.startCamera(
        				Integer.valueOf(activity.settings.getValue("cameraPref")));
        	} else if (activity.audioCall != null && VPMainActivity.streaming == false) {
        		activity.startCamera(
        				activity.getCallCamera(activity.audioCall));
        	} 
        } else {
        	activity.activeButton.setSelected(false);
        	activity.activeButton.setImageResource(R.drawable.camera_off);
        	activity.stopCamera();
        }      
    }        
}
