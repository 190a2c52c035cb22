package eu.evmenia.videophone;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class CameraErrorHandler extends Handler {
    @Override
    public final void handleMessage(final Message msg) {
        if (msg.what == 0) {
            VPService.logger.log("wrong camera type", "CAM_VIEW");
            Toast.makeText(VPMainActivity.appContext, new StringBuilder(String.valueOf(VPMainActivity.appContext.getString(R.string.no_cam_8))).append(" ").append(702).toString(), 1).show();
        } else if (msg.what == 1) {
            VPService.logger.log("camera not reachable", "CAM_VIEW");
            Toast.makeText(VPMainActivity.appContext, R.string.cameraNotResponding, 1).show();
        } 
    }
}
