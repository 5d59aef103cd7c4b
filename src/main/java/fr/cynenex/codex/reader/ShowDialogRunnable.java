/*
 * Runnable that shows the given AlertDialog.Builder when run; clearQueue posts it with
 * runOnUiThread so the dialog is created on the UI thread.
 */
package fr.cynenex.codex.reader;

import android.app.AlertDialog;

final class ShowDialogRunnable implements Runnable {

    final ReaderController owner;

    final AlertDialog.Builder builder;

    ShowDialogRunnable(ReaderController controller, AlertDialog.Builder builder) {
        owner = controller;
        this.builder = builder;
    }

    @Override
    public void run() {
        builder.show();
    }
}
