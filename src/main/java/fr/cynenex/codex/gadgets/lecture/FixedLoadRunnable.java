package fr.cynenex.codex.gadgets.lecture;

import fr.cynenex.codex.PathInfo;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.epub.EpubBook;
import fr.cynenex.codex.epub.ManifestItem;
import fr.cynenex.codex.epub.SpineItem;
import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.PageWebView;

import java.util.ArrayList;

/**
 * Loads one fixed-layout (pre-paginated) spine item when run. A page-spread-center item is shown
 * alone in the center view. Any other is shown with its spread in the left and right views: an odd
 * index is a left page and an even one a right page, so item 0 stands alone on the right, as the
 * navigation bar numbers the spreads. currentPage becomes the left index.
 */
class FixedLoadRunnable implements Runnable
{
    final ReadingController owner;
    final int position;
    final EpubBook folder;
    final ArrayList<SpineItem> spine;

    FixedLoadRunnable(ReadingController readingController, int i, EpubBook epubBook)
    {
        owner = readingController;
        position = i;
        folder = epubBook;
        spine = epubBook.getBookData().getSpine().getItemRefs();
    }

    /**
     * The mode flags are set before the pages load, since loadPage picks the injected head from
     * them. refreshZones then shows the fixed or the center layout.
     */
    public void run()
    {
        SessionState session = SessionState.getInstance();
        owner.reader.setSingleCenterMode(false);
        if (spine.get(position).isSelected()) {
            owner.reader.setDualPane(false);
            owner.reader.setCenterReady(true);
            owner.reader.setCurrentPage(position);
            loadPage(owner.reader.getCenterWebView(), position);
        } else {
            int left = (position % 2 != 0) ? position : position - 1;
            owner.reader.setCenterReady(false);
            owner.reader.setDualPane(true);
            owner.reader.setCurrentPage(left);
            loadPage(owner.reader.getLeftWebView(), left);
            loadPage(owner.reader.getRightWebView(), left + 1);
            // A missing side of the spread stays blank, with the size of the other page.
            if (left < 0)
                owner.reader.getLeftWebView().setViewport(owner.reader.getRightWebView().getViewport());
            if (left + 1 >= spine.size())
                owner.reader.getRightWebView().setViewport(owner.reader.getLeftWebView().getViewport());
            if (session.selectedIndex == SessionState.portraitIndex) {
                // Portrait shows the requested page of the spread.
                owner.getLayoutManager().setZooming(position == left);
                owner.getLayoutManager().setZoomPending(position != left);
            }
        }
        owner.reader.refreshZones(session.selectedIndex);
    }

    /**
     * Same path as a reflowable chapter: the OPF folder plus the item's folder, then its file name.
     * An index outside the spine loads a blank page.
     */
    private void loadPage(PageWebView view, int index)
    {
        view.setPageNumber(index);
        if (index < 0 || index >= spine.size()) {
            view.loadUrl("about:blank");
            return;
        }
        ManifestItem entry = folder.findItem(spine.get(index).getIdref());
        PathInfo file = new PathInfo(entry.getHref());
        view.loadPage(folder.getPath() + folder.getContent() + "/" + file.getParentPath(), file.getFileName(), entry.isLinear(), false);
    }
}
