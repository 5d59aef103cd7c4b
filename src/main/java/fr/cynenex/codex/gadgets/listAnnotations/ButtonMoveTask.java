/*
 * Runnable that puts the annotation button at the given position in every orientation and brings
 * it to the front.
 */
package fr.cynenex.codex.gadgets.listAnnotations;

class ButtonMoveTask implements Runnable {
    final ButtonAnnotation button;
    final int xPosition;
    final int yPosition;

    ButtonMoveTask(ButtonAnnotation btn, int x, int y){
        this.button = btn;
        this.xPosition = x;
        this.yPosition = y;
    }

    public void run() {
        button.setX(xPosition);
        button.setY(yPosition);
        button.showAndBringToFront();
    }
}
