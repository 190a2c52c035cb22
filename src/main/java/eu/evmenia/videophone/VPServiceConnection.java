package eu.evmenia.videophone;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the bound service in the activity. On first access (no SIP account) the first-access
 * dialog is shown, otherwise the registration listener and the idle-screen buttons are set up and
 * the intent that started the activity is handled.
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
            // A main screen started for a call or door call takes it as onNewIntent does.
            activity.onNewIntent(activity.getIntent());
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        VPService.logger.log("service disconnected", "MAIN");
        activity.sipService = null;
    }
}
