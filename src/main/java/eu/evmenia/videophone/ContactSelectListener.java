package eu.evmenia.videophone;

import android.content.DialogInterface;

/**
 * Item i of the quick-dial list calls the unit contactList.get(i); the placeholder item of an
 * empty list calls nobody.
 */
final class ContactSelectListener implements DialogInterface.OnClickListener {
    final VPMainActivity activity;

    ContactSelectListener(final VPMainActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        VPMainActivity.dialogShowing = false;
        if (which < activity.contactList.size()) {
            activity.peerAddress = activity.contactList.get(which)[1] + "@" + activity.preferences.getString("domainPref", "");
            activity.startOutgoingCall();
        }
    }
}
