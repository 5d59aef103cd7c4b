package fr.cynenex.codex.gadgets.lecture;

import android.animation.ObjectAnimator;
import android.os.Build;

import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.epub.EpubBook;
import fr.cynenex.codex.epub.ManifestItem;
import fr.cynenex.codex.epub.SpineItem;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.PageWebView;

import java.util.ArrayList;

/**
 * Pages through one chapter laid out side by side in the active PageWebView. Page n starts at
 * scrollX = n * (width / 2), so a full view width shows a spread of two pages. In dual mode
 * currentPage is kept even.
 */
public class ChapterPager
{
	private boolean atLastPage = false;		// true si la page courante est la dernière
	private boolean atFirstPage = false;  	// true si la page courante est la première
	/**
	 * The two direction constants are compared against the argument of handleSwipe and stored in
	 * lastDirection.
	 */
	static public int DIRECTION_NEXT = 0; 	// constante qui indique que la navigation pour passer à la page suivante est en cours
	static public int DIRECTION_PREVIOUS = 1; // constante qui indique que la navigation pour passer à la page précédente est en cours

	/**
	 * Holds -1 until the first swipe.
	 */
	public int lastDirection = -1; // Variable indiquant si la dernière direction était vers la page suivante ou précédente
	int currentPage = 0;  // Variable contenant le numéro de la page courante

	private int pageCount; // Variable contenant le nombre de pages
	/**
	 * Target in pixels: with width 1000 and currentPage 4 it is 500 * 4 = 2000.
	 */
	int scrollTarget; // Position de défilement visée par la dernière animation
	/**
	 * While this is false, the next single-center swipe measures pageCount again from the web
	 * view's offset width.
	 */
	boolean pageCountKnown = false; 	// Détermine si on connait déjà le nombre de page ou pas.
	boolean animating = false; // Vrai si l'animation est en cours, faux sinon
	boolean busy = false; // Vrai pendant qu'une page se charge ou tourne, faux une fois affichée

	LectureController host;

	public ChapterPager(LectureController host)
	{
		this.host = host;
	}

	// Fonction qui retourne le nombre entier le plus proche supérieur ou égal
	public int ceilToInt(float f)
	{
		// For positive input a fractional part rounds up: 2.3 gives 3, and 4.0 stays 4.
		int i = (int) f;

		if (f - i != 0)
			i++;

		return i;
	}

	/**
	 * Clears both edge flags and marks the count as known, so handleSwipe will not measure again.
	 * The existing pageCount is kept.
	 */
	public void markLoading()
	{
		atFirstPage = false;
		atLastPage = false;
		pageCountKnown = true;
	}

	// On trouve ici la mise à jour de l'interface pour que l'utilisateur soit au courant des défilement.
	private void postUiUpdate()
	{
		// The runnable runs on the activity's UI thread, so callers do not need to be on it.
		host.getActivity().runOnUiThread(new ScrollToPageRunnable(this));
	}

	/*
	 * Bloc de fonction d'animation epub
	 */
	private void startAnimator(ObjectAnimator animator)
	{
		// Animators are started on the UI thread, whose looper drives their frames.
		SessionState.getInstance().hostActivity.runOnUiThread(new StartAnimatorRunnable(this, animator));
	}

	/**
	 * flag picks an animated scroll (timerScroll ms) or an instant one. The second argument lets
	 * callers skip the busy check. It hides the field of the same name, while isAnimating() still
	 * reads the field.
	 */
	private void scrollToSpread(boolean flag, boolean animating)
    {
    	// La page est-elle en cours d'animation ?
        if (isAnimating() && !animating)
            return;

        // Vérification s'il y'a une page ou le maximum de page est dépassé
        if (pageCount - 2 == 0 || currentPage >= pageCount) {
            // With exactly 2 pages (one spread), or once past the end, control goes to the
            // navigator. The busy flag blocks further swipes until something clears it.
            atLastPage = true;
            setAnimating(true);
            host.getNavigator().nextPage();
            return;
        }

        PageWebView webView = host.getActiveLayout();

        webView.setTitre(false);
        webView.setTitreChapitre("");

        // On récupère la largeur du WebView
        int w = webView.getWidth();

        // Puis via l'utilisation de la currentPage, on calcule la position de la page qui sera affiché
        scrollTarget = (w/2) * currentPage;

        // Puis via l'utilisation d'un des réglages de l'application on gère si cela va animé cela ou pas
        ObjectAnimator animation = ObjectAnimator.ofInt(webView, "scrollX", scrollTarget);
        animation.addListener(new AnimationListener(this));

        // The duration string resource must parse as an int, or parseInt throws
        // NumberFormatException.
        if (!flag)
        	animation.setDuration(0);
        else
        	animation.setDuration(Integer.parseInt(SessionState.getInstance().hostActivity.getString(StringRes.timerScroll)));

        // The start is only posted, so the flags below change before the scroll happens. The last
        // spread starts at 4 for 5 pages and also at 4 for 6 pages.
        startAnimator(animation);

        // On détermine si on est sur la dernière page
        if (pageCount % 2 != 0)
            atLastPage = currentPage == pageCount - 1;
        else
            atLastPage = currentPage == pageCount - 2;
        
        // The busy flag is cleared as soon as the animator is posted, not when the animation ends.
        setAnimating(false);
        atFirstPage = false;
    }

	/**
	 * Single-page version of scrollToSpread: a 1-page chapter hands over to the navigator, and the
	 * last page is pageCount - 1.
	 */
	private void scrollToNextPage(boolean flag, boolean flag1)
	{
		// On regarde si la page est en cours d'animation ?
		if (isAnimating() && !flag1)
			return;

		// On vérifie s'il reste encore des pages à l'écran
		if (pageCount - 1 == 0 || currentPage >= pageCount) {
			atLastPage = true;
			setAnimating(true);
			host.getNavigator().nextPage();
			return;
		}

		PageWebView webView = host.getActiveLayout();

		webView.setTitre(false);
		webView.setTitreChapitre("");

		// On récupère la largeur du WebView
		int w = webView.getWidth();

		// Puis via l'utilisation de la currentPage, on calcule la position de la page qui sera affiché
		scrollTarget = (w / 2) * currentPage;

		// Puis via l'utilisation d'un des réglages de l'application on gère si cela va animé cela ou pas
		ObjectAnimator animation = ObjectAnimator.ofInt(webView, "scrollX", scrollTarget);
		animation.addListener(new AnimationListener(this));

		if (!flag) {
			animation.setDuration(0);
		} else {
			animation.setDuration(Integer.parseInt(SessionState.getInstance().hostActivity.getString(StringRes.timerScroll)));
		}

		startAnimator(animation);
		// With 3 pages, page 2 is the last one.
		atLastPage = (currentPage == pageCount - 1);
		setAnimating(false);
		atFirstPage = false;
	}

	/**
	 * Always animated. flag only bypasses the busy check.
	 */
	private void scrollBackToSpread(boolean flag)
    {
		// On regarde si la page est en cours d'animation ?
        if (isAnimating() && !flag)
            return;

        PageWebView webView = host.getActiveLayout();

        webView.setTitre(false);
        webView.setTitreChapitre("");

        // On récupère la largeur du WebView
        int w = webView.getWidth();

        // Puis via l'utilisation de la currentPage, on calcule la position de la page qui sera affiché
        scrollTarget = currentPage * (w/2);

        // Puis via l'utilisation d'un des réglages de l'application on gère la durée de l'animation
        ObjectAnimator animation = ObjectAnimator.ofInt(webView, "scrollX", scrollTarget);
        animation.addListener(new AnimationListener(this));
        animation.setDuration(Integer.parseInt(SessionState.getInstance().hostActivity.getString(StringRes.timerScroll)));
        
        startAnimator(animation);

        // On détermine si on est sur la première page
        atFirstPage = currentPage * (w/2) == 0;
        // True only when the target is 0: at page 0, or while the view is narrower than 2 px,
        // because w / 2 is then 0.
        atLastPage = false;
        setAnimating(false);
    }

	/**
	 * Single-page version of scrollBackToSpread, with the same busy and edge-flag handling.
	 */
	private void scrollBackToPage(boolean flag)
    {
		// On regarde si la page est en cours d'animation ?
        if (isAnimating() && !flag)
            return;

        PageWebView webView = host.getActiveLayout();

        webView.setTitre(false);
        webView.setTitreChapitre("");

        // On récupère la largeur du WebView
        int w = webView.getWidth();

        // Puis via l'utilisation de la currentPage, on calcule la position de la page qui sera affiché
        scrollTarget = currentPage * (w/2);

        // Puis via l'utilisation d'un des réglages de l'application on gère la durée de l'animation
        ObjectAnimator animator = ObjectAnimator.ofInt(webView, "scrollX", scrollTarget);
        animator.addListener(new AnimationListener(this));
        animator.setDuration(Integer.parseInt(SessionState.getInstance().hostActivity.getString(StringRes.timerScroll)));

        startAnimator(animator);

        // On détermine si on est sur la première page
        atFirstPage = currentPage * (w/2) *2 == 0;
        atLastPage = false;
        setAnimating(false);
    }

	// Fonction qui permet de signaler le changement de la page courante sur le thread UI
	public void notifyPageChanged()
    {
		// Progress is saved by SaveProgressTask on the UI thread.
		SessionState.getInstance().hostActivity.runOnUiThread(new SaveProgressTask(this));
    }

	public boolean isAnimating()
    {
        return animating;
    }

	public boolean isBusy()
    {
        return busy;
    }

	// Getter & Setteur
    public void setPageCount(int count) { pageCount = count; }
    /**
     * Marks the first page and forces measuring again on the next swipe. currentPage is not
     * touched.
     */
    public void resetState() { atFirstPage = true; atLastPage = false; pageCountKnown = false; }
    public void setAnimating(boolean flag) { animating = flag; }
    
    // Fonction appelée lors du changement d'état du défilement
    public void onScrollStateChanged(int state)
    {
        // Only dual-pane mode reacts to scroll state.
        if (host.isDualPane())
        {
        	// A non-negative host page is reloaded only at state 0. A negative one always loads
        	// page 0, whatever the state.
        	int k = host.getCurrentPage();
        	
        	// Est-ce que la page courante est supérieure ou égale à 0 ?
            if (k >= 0)
            {
            	// Est-ce que l'état est égal à 0 ?
                if (state == 0)
                	host.getNavigator().loadPage(k, false);
            }
            else
            	host.getNavigator().loadPage(0, false);

            // Selon l'état, on met à jour les variables de page
            if (state != 0)
            	atLastPage = currentPage == pageCount - 1;
            else if (currentPage % 2 != 0)
            {
                // At state 0 an odd page is pulled back to the start of its spread and redrawn.
                --currentPage;
                postUiUpdate();
            }
        }
    }

    /**
     * Dual mode rounds down to an even page (5 gives 4), and single mode clamps at 0. Any other
     * selectedIndex leaves currentPage unchanged but still redraws and notifies.
     */
    public void setCurrentPage(int page)
    {
        PageWebView webView = host.getActiveLayout();

        webView.setTitre(false);
        webView.setTitreChapitre("");

        final int DUAL = 0;
        final int SINGLE = 1;
        
        // On récupère la session courante avec l'objet singleton de SessionState
        SessionState session = SessionState.getInstance();
        
        // On regarde quel mode est actuellement activé
        switch (session.selectedIndex)
        {
            default:
            	break;
			case DUAL:
			{
				// 	On cherche quoi afficher
				if (page < 2) {
					// Pages 0 and 1 both map to spread 0. This returns before the page-changed
					// event and the progress save.
					currentPage = 0;
					postUiUpdate();
					return;
				}
				
				if (page % 2 != 0)
					currentPage = page - 1;
				else
					currentPage = page;

				break;
			}
			case SINGLE:
			{
				// 	On cherche quoi afficher
				if (page < 1) {
					currentPage = 0;
					postUiUpdate();
					return;
				}
				
				currentPage = page;
				break;
			}
        }

        // The scroll is posted first, then the event (only once the page is loaded), then the
        // save.
        postUiUpdate();
		// Mise à jour de la page courante
		if (host.isPageLoaded()) {
			// On envoie un évènement
			EventHub.getInstance().textChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_22));
		}
		notifyPageChanged();
    }

	/**
	 * Sends the pixel in the middle of the first visible page, converted to dp. Both branches give
	 * currentPage * (w / 2) + w / 2: with width 1000 and page 4 that is 2500 px.
	 */
	public void scrollToClosestAnchor()
    {
        PageWebView webView = host.getActiveLayout();
        int w = webView.getWidth();
        int i = currentPage * (w/2);
        
        if (i != 0)
            i += w/2;
        else
            i = w/2;

        // On convertit la position 'i' en DP pour chercher l'ancre la plus proche
        i = (int) CodexUtils.pxToDp(SessionState.getInstance().hostActivity, i);
        webView = host.getActiveLayout();
        
        String javascript = "javascript:Codex_ancreLaPlusProche(" + i + ",'" +
					PageWebView.separator +
							"')";

        // From KitKat on, WebView calls must come from the UI thread, so the call is posted there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        	webView.evaluateJs(javascript);
        else
        	SessionState.getInstance().hostActivity.runOnUiThread(new JavascriptEvalTask(this, webView, javascript));
    }

	public void measurePages()
    {
    	PageWebView pageWebView = host.getActiveLayout();
    	pageWebView.evaluateJs("javascript:offsetWidthPage();");
    }

	/**
	 * Order matters. First a cancelled session or running animation stops everything, then moves
	 * between spine items are tried, and only then paging inside the chapter.
	 */
	public void handleSwipe(int vers)
    {
		SessionState sessionState = SessionState.getInstance();

		// Si la navigation est annulée on ne fait rien.
		if (sessionState.cancelled)
			return;

		if (isAnimating())
			return;

		setBusy(true);

		sessionState.startTime = System.currentTimeMillis();

		// Récuperation des infos concernant la parution (liste des pages)
		EpubBook book = sessionState.listener;

		final ArrayList<SpineItem> spineItems = book.getBookData().getSpine().getItemRefs();

		// Si on demande une page suivant est ce qu'il y en a encore une ?
		if (vers == ChapterPager.DIRECTION_NEXT) {
			lastDirection = ChapterPager.DIRECTION_NEXT;
			// A next item exists when index + 1 <= size - 1.
			boolean nextPageExists = ((host.getCurrentPage() + 1) <= spineItems.size() - 1);

			if (nextPageExists) {
				// Est ce que la page suivante est vue ?
				if (spineItems.get(host.getCurrentPage() + 1).isSelected()) {
					// A selected spine item is loaded directly, skipping paging inside the
					// chapter.
					host.getNavigator().loadPage(host.getCurrentPage() + 1, false);
					return;
				}

				// Récupérer l'item manifest de cette page
				ManifestItem temp = book.findItem(spineItems.get(host.getCurrentPage() + 1).getIdref());
				// Si la page est FiXed sauter la page suivante par 2
				if (temp.isScripted() || temp.isFixed()) {
					// When the next item is fixed or scripted, the move jumps two spine items
					// ahead. Past the last spread, taps are taken again.
					if (!host.getNavigator().loadPage(host.getCurrentPage() + 2, false))
						setBusy(false);
					return;
				}
			}
		}
		// Si on demande une page précédente est ce qu'il y en a une ?
		else if (vers == ChapterPager.DIRECTION_PREVIOUS) {
			lastDirection = ChapterPager.DIRECTION_PREVIOUS;

			boolean previousPageExists = ((host.getCurrentPage() - 1) >= 0);
			if (previousPageExists) {
				// Est ce que la page précédente est vue ?
				if (spineItems.get(host.getCurrentPage() - 1).isSelected()) {
					host.getNavigator().loadPage(host.getCurrentPage() - 1, false);
					return;
				}

				// Récupérer l'item manifest de cette page
				ManifestItem temp = book.findItem(spineItems.get(host.getCurrentPage() - 1).getIdref());
				// Si la page etait FiXed sauter la page d'avant par 2
				if (temp.isScripted() || temp.isFixed()) {
					// Going back two items is clamped at item 0.
					if ((host.getCurrentPage() - 2) >= 0)
						host.getNavigator().loadPage(host.getCurrentPage() - 2, false);
					else
						host.getNavigator().loadPage(0, false);
					return;
				}
			}
		}

		// Paging inside the chapter happens only in single-center mode. Otherwise the swipe just
		// ends.
		if (host.isSingleCenterMode()) {
			// Si c'est la même page, utilise scrollX pour savoir si c'est la dernière page
			PageWebView pageWebView = host.getActiveLayout();

			// Si on ne connait pas le nombre de pages on le calcule
			if (!pageCountKnown) {
				// Example: offset width 2600 and view width 1000 give 2600 / 500 = 5.2, so 6
				// pages.
				float pageSize = (host.getActiveLayout().getWidth() / 2.0f);
				int scrollWidth = (int) pageWebView.getOffsetWidth();
				pageCount = ceilToInt(scrollWidth / pageSize);

				// Si on n'est pas en mode double page
				if (sessionState.selectedIndex != SessionState.landscapeIndex) {
					// Si pageCount  est 1 page alors on est a la premiere et a la derniere page
					if (pageCount - 1 == 0) {
						atLastPage = true;
						atFirstPage = true;
					}
				}
				// Si on est en mode double page
				else if (pageCount - 2 == 0 || pageCount - 1 == 0) {
					// Si pageCount tient sur un écran alors on est a la premiere et a la derniere page
					atLastPage = true;
					atFirstPage = true;
				}

				pageCountKnown = true;
			}

			// Navigation entre les pages du livre
			if (vers != ChapterPager.DIRECTION_NEXT) {
				// Under PAGE_LOAD_EVENT pages move by a spread of two; under PAGE_RELOAD_EVENT
				// they move by one.
				if (sessionState.selectedIndex == LectureController.PAGE_LOAD_EVENT) {
				if (atFirstPage) {
					// The busy flag is set before handing over to the navigator, so repeated
					// swipes are ignored.
					setAnimating(true);
					host.getNavigator().previousPage();
					return;
				} else {
					// Page 0 stays 0, so the scroll back lands on the first spread.
					if (currentPage != 0)
						currentPage -= 2;
					scrollBackToSpread(false);
				}
				} else if (sessionState.selectedIndex == LectureController.PAGE_RELOAD_EVENT) {
					if (atFirstPage) {
						setAnimating(true);
						host.getNavigator().previousPage();
						return;
					} else {
						if (currentPage != 0)
							currentPage--;
						scrollBackToPage(false);
					}
				}

			}
			else
			{
				if (sessionState.selectedIndex == LectureController.PAGE_LOAD_EVENT) {
					if (atLastPage)
					{
						setAnimating(true);
						host.getNavigator().nextPage();
					}
					else
					{
						currentPage += 2;
						scrollToSpread(true, false);
					}
				} else if (sessionState.selectedIndex == LectureController.PAGE_RELOAD_EVENT) {
					if (atLastPage) {
						setAnimating(true);
						host.getNavigator().nextPage();
					} else {
						currentPage++;
						scrollToNextPage(true, false);
					}
				}

			}
			// Also reached after the forward branch hands over to nextPage, because that branch
			// does not return.
			notifyPageChanged();
		} else {
			// A fixed-layout swipe with no page to go to: taps are taken again.
			host.setLeftZoneVisible(false);
			setBusy(false);
		}
    }

	public void resetCurrentPage() { currentPage = 0; }

	/**
	 * Converts a pixel offset into a page: with width 1000, offset 2700 gives 2700 / 500 = 5, and
	 * dual mode turns that into 4. Both scrolls are instant and bypass the busy check.
	 */
	public void scrollToOffset(int scrollOffset)
    {
        PageWebView webView = host.getActiveLayout();

        webView.setTitre(false);
        webView.setTitreChapitre("");

        // On récupère la session courante avec l'objet singleton de SessionState
        SessionState session = SessionState.getInstance();

        int w = host.getActiveLayout().getWidth();
        int currentPageTemp = 0;

        // Offsets up to one view width go to page 0. That path neither clears the busy flag nor
        // saves progress.
        if (scrollOffset > w)
        {
            currentPageTemp = scrollOffset / (w/2);

            // On regarde quel mode est actuellement activé
            switch (session.selectedIndex)
            {
                default:
                	break;
				case 0:
				{
					// 	On cherche quoi afficher
					if (currentPageTemp % 2 != 0) {
						currentPage = currentPageTemp - 1;
						scrollToSpread(false, true);
					}
					else
					{
						currentPage = currentPageTemp;
						scrollToSpread(false, true);
					}
					break;
				}
				case 1:
				{
					// 	On cherche quoi afficher
					currentPage = currentPageTemp;
					scrollToNextPage(false, true);
					break;
				}
            }

            setAnimating(false);
            notifyPageChanged();
        }
        else
        {
            currentPage = 0;
            postUiUpdate();
        }
    }

	/**
	 * Dual mode picks the last even page: 7 pages give 6, and 8 pages also give 6. The count is
	 * then marked known, so the next swipe keeps this pageCount.
	 */
	public void goToLastPage()
    {
        PageWebView webView = host.getActiveLayout();

        webView.setTitre(false);
        webView.setTitreChapitre("");

        if (SessionState.getInstance().selectedIndex != SessionState.landscapeIndex)
            currentPage = pageCount - 1;
        else
        {
            if (pageCount % 2 != 0)
                currentPage = pageCount - 1;
            else
                currentPage = pageCount - 2;
        }

        postUiUpdate();

        atLastPage = true;

		// Si on n'est pas en mode double page
		if (SessionState.getInstance().selectedIndex != SessionState.landscapeIndex) {
			// Si pageCount  est 1 page alors on est a la premiere et a la derniere page
			atFirstPage = (pageCount - 1 == 0);
		}
		// Si on est en mode double page
		else {
			// Si pageCount tient sur un écran alors on est a la premiere et a la derniere page
			atFirstPage = (pageCount - 2 == 0 || pageCount - 1 == 0);
		}
        pageCountKnown = true;

        notifyPageChanged();
    }

	public int getCurrentPage() { return currentPage; }
    public int getPageCount() { return pageCount; }
    public void setBusy(boolean b) { busy = b; }
}
