/*
 * Sets up the door-call button row by calling the activity's init methods in turn, with key and
 * lamp visible; the call, hang-up and video buttons are not set here.
 */
package eu.evmenia.videophone;

import android.view.View;

/**
 * Door-call buttons: reject, key, lamp, volume and mute.
 */
final class DoorcallButtonsRunnable implements Runnable {
    final VPMainActivity activity;

    DoorcallButtonsRunnable(final VPMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.initDoorcallRejectButton();
        activity.initKeyButton(View.VISIBLE);
        activity.initLampButton(View.VISIBLE);
        activity.initVolumePlusButton();
        activity.initVolumeMinusButton();
        activity.initMuteButton();
    }
}
