/*
 * Runnable that loads the notes page into the editor's web view. The page comes from the local
 * data folder named by the session label unless the assets flag is exactly "true", in which case
 * it comes from baseUrl followed by resourcesUrl.
 */
package fr.cynenex.codex.gadgets.listAnnotations;

import fr.cynenex.codex.SessionState;

class BlocnotesLoadTask implements Runnable{

    final AnnotationEditorGadget editor;
    final String assetsFlag;
    final String baseUrl;
    final String resourcesUrl;

    BlocnotesLoadTask(AnnotationEditorGadget editor, String assets, String baseUrl, String resourcesUrl){
        this.editor = editor;
        this.assetsFlag = assets;
        this.baseUrl = baseUrl;
        this.resourcesUrl = resourcesUrl;
    }
    @Override
    public void run() {
        if (assetsFlag.compareTo("true") != 0)
            editor.getWebView().loadUrl("file:///data/data/" + SessionState.getInstance().getLabel() + "/Codex/Ressources/Gadgets/Blocnotes/blocnotes-gadget.html");
        else
            editor.getWebView().loadUrl(baseUrl + resourcesUrl + "Gadgets/Blocnotes/blocnotes-gadget.html");
    }
}
