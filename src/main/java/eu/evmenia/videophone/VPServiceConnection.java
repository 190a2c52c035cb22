package eu.evmenia.videophone;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the bound service in the activity. On first access (no SIP account) the first-access
 * dialog is shown, otherwise the registration listener and the idle-screen buttons are set up.
 */
final class VPServiceConnection implements ServiceConnection {
    final VPMainActivity activity;

    VPServiceConnection(final VPMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        VPService.logger.log("service connected", "MAIN");
        activity.sipService = ((VPServiceBinder) binder).service;
        if (activity.sipService.firstAccess) {
            activity.showDialog(3);
        } else {
            activity.setupRegistration();
            new IdleButtonsRunnable(activity).run();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        VPService.logger.log("service disconnected", "MAIN");
        activity.sipService = null;
    }
}
