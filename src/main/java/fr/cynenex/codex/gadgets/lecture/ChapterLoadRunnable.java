/*
 * Loads one spine item into the reader's active layout as a single centred page. It first resets
 * the reader's pane flags and the session's visibility and sync flags, then hides the layout,
 * records the page index and clears the chapter title before starting the load.
 */
package fr.cynenex.codex.gadgets.lecture;

import android.view.View;

import fr.cynenex.codex.PathInfo;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.epub.EpubBook;
import fr.cynenex.codex.epub.ManifestItem;
import fr.cynenex.codex.gadgets.GadgetManager2;
import fr.cynenex.codex.gadgets.lecture.display.DisplayManager;

class ChapterLoadRunnable implements Runnable
{
    final ReadingController owner;
    final GadgetManager2 pageRef;
    final int position;
    final EpubBook folder;
    final PathInfo file;
    final ManifestItem entry;

    ChapterLoadRunnable(ReadingController readingController, GadgetManager2 gadgetManager2, int i, EpubBook epubBook, PathInfo pathInfo, ManifestItem manifestItem)
    {
        owner = readingController;
        pageRef = gadgetManager2;
        position = i;
        folder = epubBook;
        file = pathInfo;
        entry = manifestItem;
    }

    public void run()
    {
        SessionState session = SessionState.getInstance();
        owner.reader.setCenterReady(false);
        owner.reader.setSingleCenterMode(true);
        owner.reader.setDualPane(false);
        session.visible = false;
        session.pendingSync = false;
        DisplayManager.getInstance().setGlobalLecture(pageRef.getGlobalLecture());
        // The layout is hidden before loadPage, so the previous content is not shown while the new
        // file loads; nothing here makes it visible again.
        owner.reader.getActiveLayout().setVisibility(View.INVISIBLE);
        owner.reader.setCurrentPage(position);
        owner.reader.getActiveLayout().setTitre(false);
        owner.reader.getActiveLayout().setTitreChapitre("");
        // The directory is built as book path + content folder + "/" + the item's parent path, and
        // the file name is passed separately along with the item's linear flag.
        owner.reader.getActiveLayout().loadPage(folder.getPath() + folder.getContent() + "/" + file.getParentPath(), file.getFileName(), entry.isLinear(), false);
    }
}
