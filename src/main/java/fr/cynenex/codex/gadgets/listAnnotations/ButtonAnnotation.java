/*
 * A button that opens the note editor for the current annotation and moves itself next to the
 * active page. A click hides the progress display, marks the annotation controller as modified and
 * publishes EVENT_CODE_74 on the event hub's data channel. setButtonPosition records the side and
 * picks a target point from the reader's mode, then queues one of three layout tasks on the UI
 * thread.
 */
package fr.cynenex.codex.gadgets.listAnnotations;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.GadgetManager2;
import fr.cynenex.codex.gadgets.lecture.LectureController;

public class ButtonAnnotation extends Button implements View.OnClickListener {
    private int page;
    private int chapter;
    /**
     * Set from paneRight in setButtonPosition and sent as the third part of the event value.
     */
    private int side;

    public ButtonAnnotation(Context context, AttributeSet ats) {
        super(context, ats);
        setOnClickListener(this);
    }

    final void showAndBringToFront() {
        ButtonAnnotation self = this;
        self.bringToFront();
        self.setVisibility(Button.VISIBLE);
    }

    public void submitAnnotation() {
        SessionState app = SessionState.getInstance();
        app.hideProgressOnUi();

        GadgetManager2 gestionnaire = SessionState.getInstance().streamTracker.getPanel();
        //prevenir GM pour que le bloc-Notes apparaisse
        gestionnaire.getAnnotationController().setModified(true);
        //prevenir le blocnotes avec le numero la page au format chapitre_page_cote

        Event ea = new Event<String>(chapter + "_" + page + "_" + side, EventCodes.EVENT_CODE_74);
        // The value is chapter, page and side joined by underscores; e.g. chapter 3, page 12, side
        // 1 gives "3_12_1".
        EventHub.getInstance().dataChannel.publish(ea);
    }

    @Override
    public void onClick(View view) {
        submitAnnotation();
    }


    public void setButtonPosition(int X, int Y, int paneWidth, int paneHeight, int paneLeft, int paneRight) {
        SessionState app = SessionState.getInstance();
        GadgetManager2 gestionnaire = SessionState.getInstance().streamTracker.getPanel();
        LectureController lecture = gestionnaire.getLectureController();
        int paneX, paneY, px, py;
        side = paneRight;

        if (!lecture.isSingleCenterMode()) {
            if (!lecture.isDualPane()) {
                // In single-page, non-centred mode the button moves only once the centre view is
                // ready, and that task receives no coordinates.
                if (lecture.isCenterReady())
                    app.getHostActivity().runOnUiThread(new ButtonLayoutTask(this));
            } else {
                // Dual pane uses the centre of the left frame, except in the landscape selection
                // where a non-zero paneRight uses the right frame.
                if (app.getSelectedIndex() != SessionState.landscapeIndex) {
                    paneX = (int) (gestionnaire.getLeftFrame().getX() + (gestionnaire.getLeftFrame().getWidth() / 2.0));
                    paneY = (int) (gestionnaire.getLeftFrame().getY() + (gestionnaire.getLeftFrame().getHeight() / 2.0));
                } else {
                    if (paneRight == 0) {
                        paneX = (int) (gestionnaire.getLeftFrame().getX() + (gestionnaire.getLeftFrame().getWidth() / 2.0));
                        paneY = (int) (gestionnaire.getLeftFrame().getY() + (gestionnaire.getLeftFrame().getHeight() / 2.0));
                    } else {
                        paneX = (int) (gestionnaire.getRightFrame().getX() + (gestionnaire.getRightFrame().getWidth() / 2));
                        paneY = (int) (gestionnaire.getRightFrame().getY() + (gestionnaire.getRightFrame().getHeight() / 2));
                    }
                }
                app.getHostActivity().runOnUiThread(new ButtonMoveTask(this, paneX, paneY));
            }
        } else {
            if (app.getSelectedIndex() != SessionState.landscapeIndex) {
                paneX = lecture.getActiveLayout().getWidth() / 4;
            } else {
                // In centred landscape mode an even page index puts the button at a quarter of the
                // layout width, an odd one at half.
                if ((lecture.getCurrentPageIndex() % 2) == 0)
                    paneX = lecture.getActiveLayout().getWidth() / 4;
                else
                    paneX = lecture.getActiveLayout().getWidth() / 2;
            }

            // Y is raised to at least 140, so a touch at 90 places the button at 140.
            if (Y < 140)
                Y = 140;

            paneY = Y;

            px = lecture.getPageState().getCurrentPage();
            py = lecture.getActiveLayout().getWidth() / 2;

            app.getHostActivity().runOnUiThread(new ButtonPositionTask(this, paneX, paneY));
        }
    }
}
