/*
 * Runnable that places the annotation button at the given position, scaling only Y and only in
 * landscape.
 */
package fr.cynenex.codex.gadgets.listAnnotations;

import fr.cynenex.codex.SessionState;

class ButtonPositionTask implements Runnable {

    final ButtonAnnotation button;
    final int xPosition;
    final int yPosition;

    ButtonPositionTask(ButtonAnnotation btn, int x, int y){
        this.button = btn;
        this.xPosition = x;
        this.yPosition = y;
    }

    public void run() {

        if (SessionState.getInstance().getSelectedIndex() != SessionState.landscapeIndex) {
            button.setX(xPosition);
            button.setY(yPosition);
        }
        else {
            button.setX(xPosition);
            // For example y = 200 becomes 110 in landscape; X is never scaled.
            button.setY((float)(yPosition * 0.55));
        }

        button.showAndBringToFront();
    }
}
