/*
 * Shows the end-of-consultation toast, then clears the animating and busy page-state flags so the
 * navigation started by nextPage is released.
 */
package fr.cynenex.codex.gadgets.lecture;

import android.widget.Toast;

/**
 * Affiche le message de fin de consultation.
 */
class ShowEndToastTask implements Runnable {
    final ReadingController owner;

    @Override
    public void run() {
        Toast.makeText(owner.activity,"Fin de la consultation", Toast.LENGTH_SHORT).show();
        owner.reader.getPageState().setAnimating(false);
        owner.reader.getPageState().setBusy(false);
    }

    ShowEndToastTask(ReadingController reader) {
        this.owner = reader;
    }
}
