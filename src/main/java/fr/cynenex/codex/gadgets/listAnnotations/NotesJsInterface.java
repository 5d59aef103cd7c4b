/*
 * Methods exposed to the notes page's JavaScript; recupererNote routes the note text sent back by
 * the page to the reader or to the annotation list.
 */
package fr.cynenex.codex.gadgets.listAnnotations;

import android.util.Log;
import android.webkit.JavascriptInterface;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.consultation.ConsultationScreen;
import fr.cynenex.codex.gadgets.lecture.LectureController;

public class NotesJsInterface {

    @JavascriptInterface
    public void log(String message){
        Log.d("log blocnote", message);
    }

    // Receives the note composed in the notes page and stores it on the matching annotation
    @JavascriptInterface
    public void recupererNote(String noteComposee){

        if (noteComposee != null){

            SessionState sessionState = SessionState.getInstance();
            ConsultationScreen screen = sessionState.streamTracker;
            AnnotationEditorGadget blocNotes = screen.getPanel().getAnnotationController();
            LectureController lecteur = screen.getPanel().getLectureController();
            AnnotationListGadget listeAnnotations = screen.getPanel().getAnnotationList();

            // When the editor is marked modified, the note goes to onSelectionTouch with the
            // annotation id and the flag is cleared. Otherwise the annotation list is updated, by
            // note key in single-pane mode and by note index in dual-pane mode.
            if(blocNotes.isModified()){
                screen.getPanel().getLectureController().onSelectionTouch(noteComposee, blocNotes.getAnnotationId());
                blocNotes.setModified(false);
            }
            else {

                if (!lecteur.isDualPane()) {
                    listeAnnotations.updateAnnotationText(blocNotes.getNoteKey(), noteComposee);
                    // Only the single-pane path clears the editor's busy flag.
                    blocNotes.setBusy(false);
                }
                else {
                    listeAnnotations.updateAnnotation(blocNotes.getNoteIndex(), noteComposee);
                }
            }

            // The editor text is cleared in every branch once a non-null note arrives.
            blocNotes.clearNoteText();
        }
    }
}
