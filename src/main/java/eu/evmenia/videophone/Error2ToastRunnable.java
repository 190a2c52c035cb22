/*
 * Shows the error2 string resource as a long toast with the service as Context, wrapped as a
 * Runnable for posting.
 */
package eu.evmenia.videophone;

import android.widget.Toast;

final class Error2ToastRunnable implements Runnable {
    final VPService service;

    Error2ToastRunnable(final VPService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        Toast.makeText(service, R.string.error2, Toast.LENGTH_LONG).show();
    }
}
