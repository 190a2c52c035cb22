/*
 * Shows the no_sip string resource as a long toast with the service as Context, wrapped as a
 * Runnable for posting.
 */
package eu.evmenia.videophone;

import android.widget.Toast;

final class NoSipToastRunnable implements Runnable {
    final VPService service;

    NoSipToastRunnable(final VPService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        Toast.makeText(service, R.string.no_sip, Toast.LENGTH_LONG).show();
    }
}
