/*
 * Background loop that checks once a second. Outside a call and with video shown, it compares the
 * activity's lastActivityTime with the clock and hides the video after more than 60 seconds idle.
 */
package eu.evmenia.videophone;

import android.widget.ImageButton;

/**
 * Idle check: once the screen has been idle for a minute outside a call, the video is hidden as
 * onPause does. Returns when interrupted.
 */
final class AutoHideRunnable implements Runnable {
    final VPMainActivity activity;

    AutoHideRunnable(final VPMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Interruption is the loop's only exit, so this thread must be interrupted to stop
                // it.
                return;
            }
            long last;
            // Holding the activity's monitor gives a whole read of the long timestamp, which a
            // plain read of a non-volatile long does not promise.
            synchronized (activity) {
                last = activity.lastActivityTime;
            }
            // Example: last at 5000 ms and now at 65001 ms gives 60001 > 60000, so the video is
            // hidden; a gap of exactly 60000 ms does not hide it.
            if (!VPMainActivity.callInProgress && VPMainActivity.videoActive
                    && System.currentTimeMillis() - last > 60000) {
                VPService.logger.log("idle, hiding video", "MAIN");
                // View changes and closeStreams must run on the UI thread; the camera button gets
                // its off image and is unselected first.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.currentButton = (ImageButton) activity.findViewById(R.id.btn_cam);
                        activity.currentButton.setImageResource(R.drawable.camera_off);
                        activity.currentButton.setSelected(false);
                        activity.closeStreams();
                    }
                });
            }
        }
    }
}
