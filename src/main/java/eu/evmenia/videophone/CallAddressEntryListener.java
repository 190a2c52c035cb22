/*
 * OK handler of the call dialog: it reads the typed unit id, appends the configured SIP domain and
 * starts an outgoing call through the activity.
 */
package eu.evmenia.videophone;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * Calls the unit id typed in the call dialog; an empty field calls nobody.
 */
final class CallAddressEntryListener implements DialogInterface.OnClickListener {
    final VPMainActivity activity;
    private final View addressLayout;

    CallAddressEntryListener(final VPMainActivity activity, final View addressLayout) {
        this.activity = activity;
        this.addressLayout = addressLayout;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // The flag is cleared before the check, so an empty entry still clears it.
        VPMainActivity.dialogShowing = false;
        String id = ((EditText) addressLayout.findViewById(R.id.address)).getText().toString().trim();
        if (id.length() > 0) {
            activity.peerAddress = id + "@" + activity.preferences.getString("domainPref", "");
            activity.startOutgoingCall();
        }
    }
}
