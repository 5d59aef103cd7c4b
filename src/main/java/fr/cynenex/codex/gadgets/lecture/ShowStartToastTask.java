/*
 * Shows the start-of-consultation toast when previousPage is at the first chapter, then clears the
 * animating and busy flags; the literal 0 is the value of Toast.LENGTH_SHORT.
 */
package fr.cynenex.codex.gadgets.lecture;

import android.widget.Toast;

/**
 * Affiche le message de début de consultation.
 */
class ShowStartToastTask implements Runnable {
    final ReadingController owner;

    @Override
    public void run() {
        Toast.makeText(owner.activity, "Debut de la consultation", 0).show();
        owner.reader.getPageState().setAnimating(false);
        owner.reader.getPageState().setBusy(false);
    }

    ShowStartToastTask(ReadingController reader) {
        this.owner = reader;
    }
}
