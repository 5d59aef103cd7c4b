/*
 * Dialog button listener with an empty onClick; as the logout dialog's negative button, choosing
 * it only lets the dialog close.
 */
package fr.cynenex.codex.reader;

import android.content.DialogInterface;

final class LogoutCancelListener implements DialogInterface.OnClickListener {

    final ReaderController owner;

    LogoutCancelListener(ReaderController ownerReference) {
        owner = ownerReference;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
