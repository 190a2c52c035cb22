/*
 * Turns camera failure messages into a log entry and a long toast on the application context: what
 * 0 reports a wrong camera type with code 702 appended, what 1 an unreachable camera, and any
 * other value is ignored.
 */
package eu.evmenia.videophone;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class CameraErrorHandler extends Handler {
    @Override
    public final void handleMessage(final Message msg) {
        if (msg.what == 0) {
            VPService.logger.log("wrong camera type", "CAM_VIEW");
            Toast.makeText(VPMainActivity.appContext, VPMainActivity.appContext.getString(R.string.no_cam_8) + " 702", Toast.LENGTH_LONG).show();
        } else if (msg.what == 1) {
            VPService.logger.log("camera not reachable", "CAM_VIEW");
            Toast.makeText(VPMainActivity.appContext, R.string.cameraNotResponding, Toast.LENGTH_LONG).show();
        } 
    }
}
