/*
 * Keeps the reader's annotations in a list, shows them in a web view page and persists them
 * through the annotation DAO. loadAnnotations takes the session's entry list, sorts it and redraws
 * the page; each change to a note or an added annotation redraws the list, highlights the affected
 * annotation, calls refreshHighlights for those on the visible pages, and saves. refreshHighlights
 * needs setLecture to have been called first, since it reads page and mode state from the
 * LectureController. Events reach update and are handled according to whether their value is a
 * String or an Annotation.
 */
package fr.cynenex.codex.gadgets.listAnnotations;

import android.app.Activity;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.gadgets.WebViewGadget;
import fr.cynenex.codex.gadgets.lecture.LectureController;
import fr.cynenex.codex.model.Annotation;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.ui.ConceptWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnotationListGadget extends WebViewGadget implements Observer {
    private LectureController lecture;
    /**
     * Replaced by loadAnnotations with the session's own entry list, so both refer to the same
     * list object.
     */
    private ArrayList<Annotation> annotations;
    /**
     * Alternates on each delete-toggle event to select which delete script runs next.
     */
    private boolean deleteVisible = false;

    public AnnotationListGadget(Activity hostActivity, ConceptWebView webview) {
        super(hostActivity, webview);
        SessionState app = SessionState.getInstance();

        annotations = new ArrayList<Annotation>();
        getWebView().setWebViewClient(new AnnotationWebViewClient(hostActivity, this));
        String assets = hostActivity.getString(StringRes.assets);
        String base_url = hostActivity.getString(StringRes.base_url);
        String url_resources = hostActivity.getString(StringRes.url_ressources);
        String pageContent = "";

        if (assets.compareTo("true") != 0)
            pageContent = pageContent + "file:///data/data/" + app.getLabel() + "/Codex/Ressources/Gadgets/Blocnotes/listeannotations-gadget.html";
        else
            pageContent = pageContent + base_url + url_resources + "Gadgets/Blocnotes/listeannotations-gadget.html";

        // The page URL is chosen the same way as in the header gadget, but for the list page.
        evaluateScript(pageContent);
        loadAnnotations();
    }

    @Override
    public void load() {

    }

    private void restoreAnnotations() {
        getWebView().loadUrlOnUiThread("javascript: Codex_restaurerAnnotations();");
    }

    private void showDeleteControls() {
        getWebView().loadUrlOnUiThread("javascript: Codex_afficherSupprimer();");
    }

    /**
     * On a JSONException the error is printed and the object is returned with only the keys added
     * so far.
     */
    private JSONObject toJson(Annotation annot) {
        JSONObject result = new JSONObject();
        try {
            result.put("id", annot.getId());
            result.put("titreChapitre", annot.getChapterTitle());
            result.put("contenu", annot.getText());
            result.put("commentaire", annot.getNote());
            result.put("date", annot.getDate());
            result.put("chapitre", annot.getChapterNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    private void highlightAnnotation(Annotation annot) {
        String var = "var param = " + toJson(annot).toString() + "; ";
        getWebView().loadUrlOnUiThread(
                "javascript:(function (){ " + var + "Codex_highlightAnnotation(param, false);})(); ");
    }

    private void showDeleteFlags() {
        getWebView().loadUrlOnUiThread("javascript: Codex_afficherSupprimer();");
    }

    public void clearList() {
        getWebView().loadUrlOnUiThread("javascript: Codex_viderListe();");
    }

    public void saveAnnotations() {
        SessionState app = SessionState.getInstance();
        // Saving rewrites the stored set: every annotation in the list is deleted and then
        // inserted again one by one.
        DaoManager.getInstance().getAnnotationDao().deleteAll(annotations);

        app.getCurrentItem();
        for (int i = 0; i < annotations.size(); i++) {
            Annotation tempAnnot = annotations.get(i);
            DaoManager.getInstance().getAnnotationDao().insert(tempAnnot);
        }
    }

    public void sortAnnotations() {
        // Sorting uses the Annotation type's natural order.
        Collections.sort(annotations);
    }

    public void onOrientationChanged(int orientation) {
        if (orientation == TYPE_PRIMARY) {
            setMode(TYPE_PRIMARY);
            getWebView().loadUrl("javascript:Codex_landscape()");
        } else if (orientation == TYPE_SECONDARY) {
            setMode(TYPE_SECONDARY);
            getWebView().loadUrl("javascript:Codex_portrait()");
        }
    }

    public void refreshHighlights() {
        // The page's annotations are restored first, then matching ones are highlighted again.
        restoreAnnotations();

        int currentLeftSP = lecture.getCurrentPage();
        if (!lecture.isSingleCenterMode()) {
            if (!lecture.isDualPane()) {
                // In single-page, non-centred mode, highlights are applied only once the centre
                // view reports ready, to annotations whose chapter number equals the current page.
                if (lecture.isCenterReady()) {
                    for (int i = 0; i < annotations.size(); i++) {
                        Annotation behindAnnot = annotations.get(i);
                        if (currentLeftSP == behindAnnot.getChapterNumber())
                            highlightAnnotation(behindAnnot);
                    }
                }
            } else {
                for (int i = 0; i < annotations.size(); i++) {
                    Annotation behindAnnot = annotations.get(i);
                    // In dual-pane mode both visible pages count; e.g. current page 6 highlights
                    // chapter numbers 6 and 7.
                    if ((currentLeftSP == behindAnnot.getChapterNumber()) ||
                            (currentLeftSP + 1 == behindAnnot.getChapterNumber()))
                        highlightAnnotation(behindAnnot);
                }
            }
        } else {
            // In centred mode the chapter must match the current page and the page number must
            // match the page state's current page, or either of two pages in the landscape
            // selection.
            int curLP = lecture.getPageState().getCurrentPage();
            for (int i = 0; i < annotations.size(); i++) {
                Annotation behindAnnot = annotations.get(i);
                if (SessionState.getInstance().getSelectedIndex() != SessionState.landscapeIndex) {
                    if ((currentLeftSP == behindAnnot.getChapterNumber())
                            && (curLP == behindAnnot.getPageNumber()))
                        highlightAnnotation(behindAnnot);
                } else {
                    if ((currentLeftSP == behindAnnot.getChapterNumber()) &&
                            ((curLP == behindAnnot.getPageNumber() || curLP + 1 == behindAnnot.getPageNumber())))
                        highlightAnnotation(behindAnnot);
                }

            }
        }
    }


    public void displayAllAnnotations() {
        for (int i = 0; i < annotations.size(); i++) {
            Annotation annot = annotations.get(i);
            String var = "var param = " + toJson(annot).toString() + "; ";
            // Each annotation is sent as its own script call, with its JSON bound to param.
            getWebView().loadUrlOnUiThread(
                    "javascript:(function (){ " + var + "Codex_afficherUnElement(param, '::');})(); ");
        }
    }

    public void deleteAnnotation(int numPage, String idAnnot) {
        for (int i = 0; i < annotations.size(); i++) {
            Annotation annot = annotations.get(i);
            // Both the chapter number and the id must match; only the first such annotation is
            // removed, from the reader, the DAO and the list.
            if (annot.getChapterNumber() == numPage && annot.getId().compareTo(idAnnot) == 0) {
                lecture.deleteAnnotation(annot.getId());
                DaoManager.getInstance().getAnnotationDao().delete(annot);
                annotations.remove(i);
                return;
            }
        }
    }

    public void setLecture(LectureController lecture) {
        this.lecture = lecture;
    }

    public void updateAnnotation(int numPage, String newNote) {
        boolean found = false;
        Iterator<Annotation> it = annotations.iterator();
        while (!found && it.hasNext()) {
            Annotation annot = it.next();
            // Only the first annotation whose chapter number equals numPage gets the new note; the
            // loop stops once found is true.
            if (annot.getChapterNumber() == numPage) {
                found = true;
                annot.setNote(newNote);
                clearList();
                displayAllAnnotations();
                highlightAnnotation(annot);
                refreshHighlights();
                saveAnnotations();
            }
        }
    }

    public void loadAnnotations() {
        SessionState app = SessionState.getInstance();
        ArrayList<Annotation> entries = app.getEntries();
        // A null entry list leaves the current list and page as they are.
        if (entries != null) {
            annotations = entries;
            sortAnnotations();
            clearList();
            displayAllAnnotations();
        }
    }

    public void updateAnnotationText(String idAnnot, String newNote) {
        for (int i = 0; i < annotations.size(); i++) {
            Annotation annot = annotations.get(i);
            // Matches on id alone, then redraws, highlights and saves the same way
            // updateAnnotation does.
            if (annot.getId().compareTo(idAnnot) == 0) {
                annot.setNote(newNote);
                clearList();
                displayAllAnnotations();
                highlightAnnotation(annot);
                refreshHighlights();
                saveAnnotations();
                return;
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Events are ignored until the host activity reports it is ready.
        if (!SessionState.getInstance().hostActivity.ready)
            return;

        if (data instanceof Event<?>) {
            Object value = ((Event) data).getValue();
            // Orientation and highlight events are handled only when their value is a String.
            if (value instanceof String) {
                Event eventString = (Event) data;
                if (eventString.getCode() == TYPE_PRIMARY || eventString.getCode() == TYPE_SECONDARY) {
                    onOrientationChanged(eventString.getCode());
                    refreshHighlights();
                } else if (eventString.getCode().intValue() == EventCodes.EVENT_CODE_79.intValue()) {
                    refreshHighlights();
                } else if (eventString.getCode().intValue() == EventCodes.EVENT_CODE_67.intValue()
                        || eventString.getCode().intValue() == EventCodes.EVENT_CODE_66.intValue()) {
                    // Codes 66 and 67 both flip deleteVisible, choosing between the two delete
                    // scripts.
                    if (deleteVisible) {
                        showDeleteControls();
                        deleteVisible = false;
                    } else {
                        showDeleteFlags();
                        deleteVisible = true;
                    }
                }
            } else if (value instanceof Annotation) {
                Event eventAnnot = (Event) data;
                if (eventAnnot.getCode().intValue() == EventCodes.EVENT_CODE_77.intValue()) {
                    // A new annotation gets the current local time as "yyyy-MM-dd HH:mm:ss" before
                    // it is added.
                    Annotation annot = (Annotation) eventAnnot.getValue();

                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateStr = sdf.format(date);
                    annot.setDate(dateStr);

                    // The list is re-sorted and fully redrawn, so the new entry appears in order,
                    // and is then saved along with the others.
                    annotations.add(annot);
                    sortAnnotations();
                    clearList();
                    displayAllAnnotations();
                    highlightAnnotation(annot);
                    refreshHighlights();
                    saveAnnotations();
                }
            }
        }
    }
}
