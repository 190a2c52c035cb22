package eu.evmenia.videophone;

import android.view.View;

/**
 * In-call buttons: hang-up, volume, mute, key and lamp. The video button keeps its state, so a
 * video started for the call stays on when the call connects.
 */
final class StandardButtonsRunnable implements Runnable {
    final VPMainActivity activity;

    StandardButtonsRunnable(final VPMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.initHangupButton();
        activity.initVolumePlusButton();
        activity.initVolumeMinusButton();
        activity.initMuteButton();
        activity.initKeyButton(View.VISIBLE);
        activity.initLampButton(View.VISIBLE);
    }
}
