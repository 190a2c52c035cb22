/*
 * Dialog button handler that deletes every file in the app's logs folder through
 * VPLogging.deleteLogs, with the settings activity as Context.
 */
package eu.evmenia.videophone;

import android.content.DialogInterface;

final class DeleteLogsDialogListener implements DialogInterface.OnClickListener {
    final VPSettings settings;

    DeleteLogsDialogListener(VPSettings settings) {
        super();
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        VPLogging.deleteLogs(settings);
    }
}
