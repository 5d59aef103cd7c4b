/*
 * Intercepts the links a WebView follows and syncs the page with the app's session state. Links
 * with a scheme other than "codex" are handed to an external browsable app. Codex links are
 * dispatched by host and fragment: they publish events on the EventHub singleton, switch tool
 * panels, or fade the active screen layout before a screen change. When a page finishes loading,
 * onPageFinished injects JavaScript calls that set the chapter, reveal buttons and set the title,
 * chosen by the host activity's state. pageLoaded is set there and cleared by handleUrl just
 * before it reloads.
 */
package fr.cynenex.codex.gadgets.webview;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.SpecialCharEscaper;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.catalog.KioskScreen;
import fr.cynenex.codex.consultation.ConsultationScreen;
import fr.cynenex.codex.epub.NavPoint;
import fr.cynenex.codex.epub.TableOfContents;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.GadgetManager2;
import fr.cynenex.codex.gadgets.WebViewGadget;
import fr.cynenex.codex.gadgets.lecture.LectureController;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.ReadingPosition;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

/**
 * Custom WebViewClient capturing all html calls intended to display the gadgets overlaying the views
 *
 */
public class CodexWebViewClient extends WebViewClient {
	/**
	 * Used to read string resources, to start the browser intent, and as the argument of the
	 * flipper calls.
	 */
	private Activity activity;
	/**
	 * Receives the unescaped publication title whenever onPageFinished sets one from the book
	 * data.
	 */
	private WebViewGadget titleListener;
	/**
	 * True from onPageFinished until handleUrl triggers the next load.
	 */
	private boolean pageLoaded;
	private boolean navigationPending;
	private boolean kiosqueShown = false;
	private boolean bibliothequeShown = false;
	/**
	 * When true, onPageFinished applies the chapter even if the consultation stream is already
	 * started.
	 */
	private boolean forceLoad = false;

	public CodexWebViewClient(Activity activity, WebViewGadget titleListener) {
		super();
		this.activity = activity;
		this.titleListener = titleListener;
		pageLoaded = false;
		navigationPending = false;
	}

	/**
	 * When the load of a page is finished, show/hide various navigation elements
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		// Reads the session singleton each time, so the JavaScript injected below reflects the
		// state at the moment this page finished.
		pageLoaded = true;
		// si on est en train de naviguer vers l'écran de consultation, changer le
		// chapitre de la publication
		SessionState session = SessionState.getInstance();
		ConsultationScreen streamEntry = SessionState.getInstance().streamTracker;
		// Chapter sync runs only when the stream is not started (or is forced), the host is ready
		// or a load is pending, and a listener exists. Clearing pending consumes the request once.
		if (!streamEntry.isStarted() || forceLoad) {
			if ((session.hostActivity.isReady() || streamEntry.isPending()) && session.getListener() != null) {
				streamEntry.setPending(false);

				ReadingPosition currentRp = session.getCurrentItem();
				if (currentRp != null) {

					// A non-empty stored chapter title is reused. Otherwise the first flat nav
					// point is used and saved back into the reading position.
					if (currentRp.getChapterTitle().compareTo("") != 0) {
						// The title is escaped because it is placed inside a single-quoted
						// JavaScript string literal.
						view.loadUrl("javascript: Codex_changerChapitre('"+ SpecialCharEscaper.escapeSpecialChars(currentRp.getChapterTitle()) + "');");
						LectureController controller = streamEntry.getPanel().getLectureController();
						controller.getActiveLayout().setTitreChapitre(currentRp.getChapterTitle());
						controller.getActiveLayout().setTitre(true);
					} else {
						TableOfContents toc = session.getListener().getBookData().getTableOfContents();
						if (toc.getFlatNavPoints().size() == 0) {
							// Returning here skips the button and title injections below as well,
							// not just the chapter change.
							return;
						}
						NavPoint navPoint = toc.getFlatNavPoints().get(0);
						view.loadUrl("javascript: Codex_changerChapitre('" + SpecialCharEscaper.escapeSpecialChars(navPoint.getId()) + "');");
						LectureController controller = streamEntry.getPanel().getLectureController();
						controller.getActiveLayout().setTitreChapitre(navPoint.getId());
						controller.getActiveLayout().setTitre(true);
						// mettre à jour la position de lecture
						currentRp.setChapterTitle(navPoint.getId());
						// Saving the chosen nav point id means the next load takes the
						// non-empty-title branch above.
						DaoManager.getInstance().getReadingPositionDao().update(currentRp);
					}
				}
			}
		}

		// Host states are tested in order: ready gives the consultation buttons, initialized gives
		// the library, and loaded gives the store with orientation. Only the first match runs.
		if (session.getHostActivity().isReady()) {
			view.loadUrl("javascript: Codex_afficherElementParId('bouton-bibliotheque');");
			view.loadUrl("javascript: Codex_afficherElementParId('bouton-tools');");
		} else if (session.getHostActivity().isInitialized() || kiosqueShown) {
			// si on est sur la bibli, afficher le bouton kiosque
			if (session.getHostActivity().getString(StringRes.isKiosque).compareTo("true") == 0) {
				view.loadUrl("javascript: Codex_afficherElementParId('bouton-kiosque');");
			}
			view.loadUrl("javascript: Codex_changerTitrePublication('" + activity.getString(StringRes.library) + "');");
		} else if (session.getHostActivity().isLoaded() || bibliothequeShown) {
			// Any selected index other than landscapeIndex is treated as portrait.
			if (session.getSelectedIndex() != SessionState.landscapeIndex) {
				view.loadUrl("javascript: Codex_portrait();");
			} else {
				view.loadUrl("javascript: Codex_landscape();");
			}
			
			view.loadUrl("javascript: Codex_afficherElementParId('bouton-bibliotheque');");
			view.loadUrl("javascript: Codex_afficherElementParId('recherche-kiosque');");
			view.loadUrl("javascript: Codex_changerTitrePublication('" + activity.getString(StringRes.store) + "');");
		}
		
		// For a ready host, the title is replaced with the book data's getVersion text, escaped
		// for the script and passed unescaped to titleListener.
		if (SessionState.getInstance().hostActivity.ready) {
			String text = session.getListener().getBookData().getVersion();
			if (text != null) {
				String title = SpecialCharEscaper.escapeSpecialChars(text);
				view.loadUrl("javascript: Codex_changerTitrePublication('" + title + "');");
				titleListener.setTitle(text);
			}
		}
	}
	
	@Override
	@TargetApi(21)
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		// API 21+ variant. It flattens the request URL so both overloads share handleUrl.
		String url = request.getUrl().toString();
		return handleUrl(view, url);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return handleUrl(view, url);
	}

	private boolean handleUrl(WebView view, String url) {
		// Records that a link fired before the current page finished loading.
		if (!pageLoaded) {
			navigationPending = true;
		}
		try {
			URI uri = new URI(url);
			// handleCodexUri returns false on every path, so a parsed URI always returns true here
			// and is never loaded. Only a URISyntaxException reaches the loadUrl below.
			if (!handleCodexUri(uri, view)) {
				return true;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// Cleared before loading so that the next onPageFinished marks the new page as loaded.
		pageLoaded = false;
		view.loadUrl(url);
		return true;
	}

	private boolean handleCodexUri(URI uri, WebView view) {
		SessionState session = SessionState.getInstance();
		EventHub eventHub = EventHub.getInstance();
		GadgetManager2 panel = SessionState.getInstance().streamTracker.getPanel();

		/* si c'est un lien externe, ouvrir via un navigateur */
		if (uri.getScheme().compareTo("codex") != 0) {
			// Converts to an Android Uri. Clearing component and selector keeps the intent
			// implicit, so the system picks a browsable handler.
			Uri intentUri = Uri.parse(uri.toString());
			Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			CodexWebViewClient.this.activity.startActivity(intent);
			return false;
		}

		if (uri.getHost().compareTo("ecran") == 0) {
			if (uri.getFragment() == null) {
			} else if (uri.getFragment().compareTo("bibliotheque") == 0) {
				// With animations off, the screen event is published at once. With them on, no
				// event is published on this path; the layout fades with a listener attached.
				if (SessionState.getInstance().hostActivity.getString(StringRes.animationBetweenView).compareTo("true") == 0) {
					// get the RelativeLayout
					RelativeLayout layout = this.findActiveLayout();
					// No matching root layout (see findActiveLayout) falls back to publishing the
					// event without animation.
					if (layout == null) {
						eventHub.textChannel.publish(new Event<String>("", EventCodes.ECRAN_BIBLIOTHEQUE));
						return false;
					}
					// animate the corresponding view
					ObjectAnimator animationBibliotheque = ObjectAnimator.ofFloat(layout, "alpha", 1, 0.2f);
					animationBibliotheque.setDuration(1000);
					animationBibliotheque.addListener(new BibliothequeAnimationListener(this, eventHub));
					// The start is posted through runOnUiThread rather than called directly.
					SessionState.getInstance().hostActivity.runOnUiThread(new BibliothequeFadeStarter(this, animationBibliotheque));
				} else {
					eventHub.textChannel.publish(new Event<String>("", EventCodes.ECRAN_BIBLIOTHEQUE));
				}
			} else if (uri.getFragment().compareTo("accueil") == 0) {
				// Same as the library case with the test inverted: a value other than "true" skips
				// the animation.
				if (SessionState.getInstance().hostActivity.getString(StringRes.animationBetweenView).compareTo("true") != 0) {
					eventHub.textChannel.publish(new Event<String>("", EventCodes.ECRAN_ACCUEIL));
				} else {
					// A null layout again falls back to publishing ECRAN_ACCUEIL directly.
					RelativeLayout layout = this.findActiveLayout();
					if (layout == null) {
						eventHub.textChannel.publish(new Event<String>("", EventCodes.ECRAN_ACCUEIL));
						return false;
					}
					// animate the corresponding view
					ObjectAnimator animationBibliotheque = ObjectAnimator.ofFloat(layout, "alpha", 1, 0.2f);
					animationBibliotheque.setDuration(1000);
					animationBibliotheque.addListener(new AccueilAnimationListener(this, eventHub));
					SessionState.getInstance().hostActivity.runOnUiThread(new AnimationStarterTask(this, animationBibliotheque));
				}
			} else if (uri.getFragment().compareTo("kiosque") == 0) {
				// Kiosk variant of the same fade, with KiosqueAnimationListener and
				// AnimationStarter.
				if (SessionState.getInstance().hostActivity.getString(StringRes.animationBetweenView).compareTo("true") != 0) {
					eventHub.textChannel.publish(new Event<String>("", EventCodes.ECRAN_KIOSQUE));
				} else {
					RelativeLayout layout = this.findActiveLayout();
					if (layout == null) {
						eventHub.textChannel.publish(new Event<String>("", EventCodes.ECRAN_KIOSQUE));
						return false;
					}
					// animate the corresponding view
					ObjectAnimator animationBibliotheque = ObjectAnimator.ofFloat(layout, "alpha", 1, 0.2f);
					animationBibliotheque.setDuration(1000);
					animationBibliotheque.addListener(new KiosqueAnimationListener(this, eventHub));
					SessionState.getInstance().hostActivity.runOnUiThread(new AnimationStarter(this, animationBibliotheque));
				}
			}
		} else if (uri.getHost().compareTo("publication") == 0) {
			if (uri.getFragment() != null) {
				if (uri.getFragment().compareTo("") != 0) {
					// publication id
					Event<String> event = new Event<String>(uri.getFragment(), EventCodes.OUVRIR_PUBLICATION);
					eventHub.textChannel.publish(event);
				}
			}
		} else if (uri.getHost().compareTo("achatPublication") == 0) {
			if (uri.getFragment() != null) {
				if (uri.getFragment().compareTo("") != 0) {
				}
			}
		} else if (uri.getHost().compareTo("detailPublication") == 0) {
			if (uri.getFragment() != null) {
				if (uri.getFragment().compareTo("") != 0) {
				}
			}
		} else if (uri.getHost().compareTo("fileExplorer") == 0) {
			// Posts an empty message with code 9 to the host activity's handler. The handler
			// decides what follows.
			session.hostActivity.handler.sendEmptyMessage(9);
		} else if (uri.getHost().compareTo("action") == 0) {
			// afficher tools
			if (uri.getFragment() == null) {
			} else if (uri.getFragment().compareTo("alternerOutils") == 0) {
				// Restores the tools flipper, then toggles the navigation bar against
				// session.isHidden when a bar exists.
				panel.getToolsFlipper().restoreState(activity);
				// basculer la barre de navigation
				if (panel.getNavigationBar() != null) {
					if (!session.isHidden()) {
						panel.getNavigationBar().hideNavigationBar();
					} else {
						panel.getNavigationBar().showNavigationBar();
					}
				}

				// The flipper blocks below run in sequence, and each can clear flags (repeating,
				// muted, active) read by later blocks. Example: not buffering, active and loading
				// shows annotations, hides search and clears repeating, so the search block cannot
				// reopen it.
				if (!session.isBuffering()) {
					if (session.isActive()) {
						panel.getAnnotationFlipper().showFlipper(activity);
						if (session.isLoading()) {
							panel.getSearchFlipper().hide(activity);
							session.setRepeating(false);
						}
						if (session.isFinished()) {
							panel.getBookmarkFlipper().animatedHide(activity);
							session.setMuted(false);
						}
					}
				} else {
					panel.getAnnotationFlipper().hide(activity);
				}

				// Bookmarks are shown when finished, or when not finished but muted. Showing them
				// while muted also closes search and annotations if those are flagged.
				if (!session.isFinished()) {
					if (session.isMuted()) {
						panel.getBookmarkFlipper().show(activity);
						if (session.isLoading()) {
							panel.getSearchFlipper().hide(activity);
							session.setRepeating(false);
						}
						if (session.isBuffering()) {
							panel.getAnnotationFlipper().hide(activity);
							session.setActive(false);
						}
					}
				} else {
					panel.getBookmarkFlipper().show(activity);
				}

				// Search reopens only if loading is false and repeating survived the earlier
				// blocks.
				if (!session.isLoading()) {
					if (session.isRepeating()) {
						panel.getSearchFlipper().show(activity);
						if (session.isBuffering()) {
							panel.getAnnotationFlipper().hide(activity);
							session.setActive(false);
						}
						if (session.isFinished()) {
							panel.getBookmarkFlipper().animatedHide(activity);
							session.setMuted(false);
						}
					}
				} else {
					panel.getSearchFlipper().hide(activity);
				}
				// The summary is shown when paused and not stopped, and hidden when stopped.
				if (!session.isStopped()) {
					if (session.isPaused()) {
						panel.getSummaryFlipper().show(activity);
					}
				} else {
					panel.getSummaryFlipper().hide(activity);
				}
			} else if (uri.getFragment().compareTo("alternerSignets") == 0) {
				// afficher signets
				eventHub.integerChannel.publish(EventCodes.ALTERNER_SIGNETS);
				// After toggling bookmarks, search and annotations are masked if flagged, so only
				// one side panel stays up.
				if (session.isLoading()) {
					eventHub.integerChannel.publish(EventCodes.MASQUER_RECHERCHE);
				}
				if (session.isBuffering()) {
					eventHub.integerChannel.publish(EventCodes.MASQUER_ANNOTATIONS);
				}
			} else if (uri.getFragment().compareTo("alternerSommaire") == 0) {
				// basculer sommaire
				if (!session.isPaused()) {
					// Flips the paused flag before publishing, so isPaused tracks the summary
					// toggle.
					session.setPaused(true);
				} else {
					session.setPaused(false);
				}
				eventHub.integerChannel.publish(EventCodes.ALTERNER_SOMMAIRE);
			} else if (uri.getFragment().compareTo("alternerListeAnnotations") == 0) {
				// afficher annotations
				eventHub.integerChannel.publish(EventCodes.ALTERNER_ANNOTATIONS);
				// After toggling annotations, search is masked if loading and bookmarks are masked
				// if finished.
				if (session.isLoading()) {
					eventHub.integerChannel.publish(EventCodes.MASQUER_RECHERCHE);
				}
				if (session.isFinished()) {
					eventHub.integerChannel.publish(EventCodes.MASQUER_SIGNETS);
				}
			} else if (uri.getFragment().compareTo("afficherRecherche") == 0
					|| uri.getFragment().compareTo("afficherRechercheSommaire") == 0) {
				// afficher recherche
				eventHub.integerChannel.publish(EventCodes.AFFICHER_RECHERCHE);
				// Opening search masks bookmarks and annotations when their flags are set.
				if (session.isFinished()) {
					eventHub.integerChannel.publish(EventCodes.MASQUER_SIGNETS);
				}
				if (session.isBuffering()) {
					eventHub.integerChannel.publish(EventCodes.MASQUER_ANNOTATIONS);
				}
			}
			// Checked after the else-if chain, so it runs for any action URI with this fragment.
			if (uri.getFragment() != null && uri.getFragment().compareTo("lancerRechercheKiosque") == 0) {
				try {
					String[] params = URLDecoder.decode(uri.toString(), "UTF-8").split("=");
					if (params.length == 2) {
						// le terme recherché précède le fragment
						String[] termeParts = params[1].split("#");
						if (termeParts.length == 2) {
							String terme = termeParts[0];
							KioskScreen.getInstance().getPanel().getGadgetPresenter().filterKiosque(terme);
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else if (uri.getHost().compareTo("page") == 0 || uri.getHost().compareTo("elementAnnotation") == 0) {
		} else if (uri.getHost().compareTo("chargement") == 0) {
		}
		return false;
	}

	/**
	 * Find out which activity is loaded, and return the corresponding root
	 * RelativeLayout
	 */
	private RelativeLayout findActiveLayout() {
		// Same state order as onPageFinished, with fullscreen added for the home screen. The first
		// true state wins, and null means no state matched.
		RelativeLayout layout = null;
		SessionState session = SessionState.getInstance();

		if (session.getHostActivity().isReady()) {
			layout = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranConsultation);
		} else if (session.getHostActivity().isInitialized()) {
			layout = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranBibliotheque);
		} else if (session.getHostActivity().isFullscreen()) {
			layout = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranAccueil);
		} else if (session.getHostActivity().isLoaded()) {
			layout = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranKiosque);
		}
		return layout;
	}

}
