/*
 * Launches the media picker for a result with intPicIndex as the request code, so onActivityResult
 * receives that index, then removes dialog 4.
 */
package eu.evmenia.videophone;

import android.content.DialogInterface;

final class StartActivityClickListener implements DialogInterface.OnClickListener {
    final VPUnitsSettings settings;

    StartActivityClickListener(VPUnitsSettings settings) {
        super();
        this.settings = settings;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.settings.startActivityForResult(this.settings.mediaPickerIntent, this.settings.intPicIndex);
        this.settings.removeDialog(4);
    }
}
