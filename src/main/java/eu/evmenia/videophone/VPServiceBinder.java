package eu.evmenia.videophone;

import android.os.Binder;

/**
 * Binder returned by VPService.onBind; hands the service to the bound activity.
 */
final class VPServiceBinder extends Binder {
    final VPService service;

    VPServiceBinder(final VPService service) {
        this.service = service;
    }
}
