package eu.evmenia.videophone;

import android.view.View;

/**
 * Buttons of the idle screen: call, hang-up (of a call still ringing), video, volume and mute; no
 * door or light keys.
 */
final class IdleButtonsRunnable implements Runnable {
    final VPMainActivity activity;

    IdleButtonsRunnable(final VPMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.initCallButton(View.VISIBLE);
        activity.initHangupButton();
        activity.initVideoButton(View.VISIBLE);
        activity.initVolumePlusButton();
        activity.initVolumeMinusButton();
        activity.initMuteButton();
        activity.initKeyButton(View.GONE);
        activity.initLampButton(View.GONE);
    }
}
