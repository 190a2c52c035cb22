package eu.evmenia.videophone;

import android.media.MediaPlayer;
import android.os.AsyncTask;

/**
 * Plays an RTSP URL with MediaPlayer on the surface of its camera view: camera 1 when the URL is
 * currentVideoUrl, which only camera 1 sets, else camera 2. The player plays on after the task
 * has finished, until stopPlayer releases it.
 */
public final class RtspPlayerTask extends AsyncTask<String, Object, MediaPlayer> {
    private MediaPlayer player = null;

    @Override
    protected MediaPlayer doInBackground(String... args) {
        VPCamView view = args[0].contentEquals(VPMainActivity.currentVideoUrl) ? VPMainActivity.camera1View : VPMainActivity.camera2View;
        player = new MediaPlayer();
        try {
            player.setDataSource(args[0]);
            player.setDisplay(view.getHolder());
            player.prepare();
            return player;
        } catch (Exception e) {
            VPService.logger.log("can't play RTSP stream, error: " + e.getMessage(), "CAM");
            player.release();
            return null;
        }
    }

    @Override
    protected void onPostExecute(MediaPlayer mp) {
        if (mp == null) {
            VPCamView.uiHandler.sendEmptyMessage(1);
        } else {
            mp.start();
        }
    }

    /** Cancels the task while it prepares, else releases the playing player. */
    final void stopPlayer() {
        if (getStatus() != Status.FINISHED) {
            cancel(true);
        } else if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onCancelled(MediaPlayer mp) {
        if (mp != null)
            mp.release();
    }
}
