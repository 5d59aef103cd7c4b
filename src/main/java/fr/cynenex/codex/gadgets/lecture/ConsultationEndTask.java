/*
 * Runnable that shows a short "Fin de la consultation" toast on the controller's activity, then
 * clears the reader page state's animating and busy flags.
 */
package fr.cynenex.codex.gadgets.lecture;

import android.widget.Toast;

class ConsultationEndTask implements Runnable {

    final ReadingController controller;

    ConsultationEndTask(ReadingController controller) {
        this.controller = controller;
    }

    public void run() {
        Toast.makeText(this.controller.activity, "Fin de la consultation", Toast.LENGTH_SHORT).show();
        this.controller.reader.getPageState().setAnimating(false);
        this.controller.reader.getPageState().setBusy(false);
    }
}
