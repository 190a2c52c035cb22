package eu.evmenia.videophone;

import java.util.TimerTask;

/**
 * Periodic registration check: a profile that is no longer registered is opened again.
 */
final class ReRegisterTask extends TimerTask {
    final VPService service;

    ReRegisterTask(final VPService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        if (!service.isRegistered()) {
            VPService.logger.log("profile not registered, opening it again", "SIP");
            service.initSip();
        }
    }
}
