/*
 * Places the annotation button at a fixed point for the current orientation and brings it to the
 * front.
 */
package fr.cynenex.codex.gadgets.listAnnotations;

import fr.cynenex.codex.PageState;
import fr.cynenex.codex.SessionState;

class ButtonLayoutTask implements Runnable{

    final ButtonAnnotation button;

    ButtonLayoutTask(ButtonAnnotation btn){
        this.button = btn;
    }

    public void run(){

        SessionState sessionState = SessionState.getInstance();
        // In landscape X comes from landscapeWidth and Y from portraitWidth, and in portrait the
        // two widths swap; any other index leaves the position unchanged but still shows the
        // button.
        if (sessionState.selectedIndex != SessionState.landscapeIndex) {
            if (sessionState.selectedIndex == SessionState.portraitIndex) {
                button.setX(PageState.portraitWidth / 2.0F);
                // With landscapeWidth 1000 and barHeight 10, Y is (1000 - 10 - 50) / 2 = 470.
                button.setY((PageState.landscapeWidth - PageState.barHeight - 50.0F) / 2.0F);
            }
        }
        else {
            button.setX(PageState.landscapeWidth / 2.0F);
            button.setY((PageState.portraitWidth - PageState.barHeight - 50.0F) / 2.0F);
        }
        button.showAndBringToFront();
    }
}
