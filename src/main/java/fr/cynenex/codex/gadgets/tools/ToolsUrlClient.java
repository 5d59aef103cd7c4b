/*
 * Intercepts each link followed in the tools web page and turns codex: URLs into app actions:
 * screen and publication events, panel toggles, search requests, history moves, text-size changes
 * and opening files of the current publication. Links into the current book's root path become
 * page-change events, and other URLs are offered to the system as an ACTION_VIEW intent. Panel
 * toggles keep session flags in step with the bookmark, annotation, summary and search flippers,
 * closing some panels when another opens. Searches share one SearchThread stored on ToolsGadget.
 */
package fr.cynenex.codex.gadgets.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.config.Cipher;
import fr.cynenex.codex.consultation.ConsultationScreen;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.GadgetManager2;
import fr.cynenex.codex.gadgets.bibliotheque.ShareMailHelper;
import fr.cynenex.codex.gadgets.search.SearchThread;
import fr.cynenex.codex.gadgets.search.SearchWebGadget;
import fr.cynenex.codex.gadgets.search3.SearchGadget;
import fr.cynenex.codex.model.Publication;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.regex.Pattern;

public class ToolsUrlClient extends WebViewClient {
	
	private Activity activity;
	private ToolsGadget toolsGadget;
	/**
	 * Set by onPageFinished; until then handleUrl loads an unparseable URL into the view itself.
	 */
	private boolean pageLoaded = false;

	public ToolsUrlClient(Activity activity, ToolsGadget toolsGadget) {
		this.activity = activity;
		this.toolsGadget = toolsGadget;
	}
	
	private boolean handleUrl(WebView view, String urlString) {
		try {
			URI url = new URI(urlString);
			// routeCodexUri returns false on each of its paths, so any parseable URL is consumed
			// here and the WebView never loads it itself.
			if (!routeCodexUri(url, view)) {
				return true;
			}

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		// Reached only after a URISyntaxException; the URL is loaded directly only while no page
		// has finished loading.
		if (!pageLoaded) {
			view.loadUrl(urlString);
		}

		return true;
	}

	private boolean routeCodexUri(URI url, WebView view) {
		Log.d("URL", url.toString());
		SessionState session = SessionState.getInstance(); 
		GadgetManager2 gadgetManager = SessionState.getInstance().streamTracker.getPanel();
		if (url.getScheme().compareTo("codex") == 0) {
			/**
			 * Naviguer vers écran
			 */
			if (url.getHost().compareTo("ecran") == 0) {
				// Only the accueil fragment does anything, publishing an empty-text event; other
				// or missing fragments are ignored.
				if (url.getFragment() == null) {
				} else if (url.getFragment().compareTo("bibliotheque") == 0) {
				} else if (url.getFragment().compareTo("accueil") == 0) {
					EventHub.getInstance().textChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_15));
				} else if (url.getFragment().compareTo("kiosque") == 0) {
				}
				return false;
			}

			/**
			 * Ouvrir une publication
			 */
			if (url.getHost().compareTo("publication") == 0) {
				if (url.getFragment() != null) {
					if (url.getFragment().compareTo("") != 0) {
						EventHub.getInstance().textChannel.publish(new Event<String>(url.getFragment(), EventCodes.EVENT_CODE_16));
					}
				}
				return false;
			}

			/**
			 * Acheter une publication
			 */
			if (url.getHost().compareTo("achatPublication") == 0) {
				if (url.getFragment() != null) {
					if (url.getFragment().compareTo("") != 0) {
					}
				}
			}

			/**
			 * Détail d'une publication
			 */
			if (url.getHost().compareTo("detailPublication") == 0) {

			}

			/**
			 * Action
			 */
			if (url.getHost().compareTo("action") == 0) {
				// envoyer les annotations

				if (url.getFragment() == null) {
				} else if (url.getFragment().compareTo("envoyerAnnotations") == 0) {
					// Mails the notes of the publication currently open in the session.
					ShareMailHelper.sendNoteByMail(session.hostActivity, session.currentSource.getPublicationId());
				}

				// basculer l'affichage des outils
				else if (url.getFragment().compareTo("alternerOutils") == 0) {
					Log.d("URL",  "alternerOutils");		
					// Code 0 is the toggle request that ToolsPanel handles through restoreState.
					EventHub.getInstance().integerChannel.publish(EventCodes.EVENT_CODE_0);
				}

				// basculer l'affichages des signets
				else if (url.getFragment().compareTo("alternerSignets") == 0) {
					Log.d("URL",  "alternerSignets");
					// The muted flag flips with the bookmark panel. After the toggle, the search
					// panel is closed and its repeating flag cleared when isLoading is true, and
					// the annotation panel is closed and its active flag cleared when isBuffering
					// is true.
					if(!session.isMuted()) {
						session.setMuted(true);
					}
					else {
						session.setMuted(false);
					}
					gadgetManager.getBookmarkFlipper().toggle(activity);
					if(session.isLoading()) {
						gadgetManager.getSearchFlipper().hide(activity);
						session.setRepeating(false);
					}
					if(session.isBuffering()) {
						gadgetManager.getAnnotationFlipper().hide(activity);
						session.setActive(false);
					}
				}

				// basculer la liste des annotations
				else if (url.getFragment().compareTo("alternerListeAnnotations") == 0) {
					Log.d("URL",  "alternerListeAnnotations");
					// The active flag flips with the annotation list. A search panel is then
					// closed, and an open bookmark panel is hidden with an animation.
					if(!session.isActive()) {
						session.setActive(true);
					}
					else {
						session.setActive(false);
					}
					gadgetManager.getAnnotationFlipper().toggle(activity);
					if(session.isLoading()) {
						gadgetManager.getSearchFlipper().hide(activity);
						session.setRepeating(false);
					}
					if(session.isMuted()) {
						gadgetManager.getBookmarkFlipper().animatedHide(activity);
						session.setMuted(false);
					}
				}

				// basculer le sommaire
				else if (url.getFragment().compareTo("alternerSommaire") == 0) {
					Log.d("URL",  "alternerSommaire");
					// The paused flag flips with the summary panel; other panels are left as they
					// are.
					if(!session.isPaused()) {
						session.setPaused(true);
					}
					else {
						session.setPaused(false);
					}
					gadgetManager.getSummaryFlipper().toggle(activity);
				}

				// afficher panneau de recherche
				else if (url.getFragment().compareTo("afficherRecherche") == 0) {
					// In a collection, the popup search is reopened only if it still holds a term.
					// Otherwise, the repeating flag stops a second open while the search flipper
					// is already shown.
					if(session.getCurrentSource().getCollectionFlag().compareTo("true") == 0) {
						SearchGadget popupSearchManager = SessionState.getInstance().streamTracker.getPanel().getPopupSearchController(); 
						if(popupSearchManager.getSearchTerm().length() != 0) {
							popupSearchManager.showSearch();
						}
						
						return false;
					}
					else {
						if (session.isRepeating()) {
							return false;
						} else {
							session.setRepeating(true);
							gadgetManager.getSearchFlipper().toggle(activity);
							if (session.isMuted()) {
								gadgetManager.getBookmarkFlipper().animatedHide(activity);
								session.setMuted(false);
							}
							if (session.isBuffering()) {
								gadgetManager.getAnnotationFlipper().hide(activity);
								session.setActive(false);
							}
						}
					}
				}

				// lancer une recherche
				else if (url.getFragment().compareTo("lancerRecherche") == 0) {
					
					if(session.getCurrentSource().getCollectionFlag().compareTo("true") == 0) {
						String decoded = null;
						try {
							decoded = URLDecoder.decode(url.toString(), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						String[] parts = decoded.split("=");
						if (parts.length == 2) {
							String[] subParts = parts[1].split("#");
							if (subParts.length == 2) {
								/** partie relative ŕ la requęte de recherche **/
								String query = subParts[0];
								SearchGadget popupSearchManager = SessionState.getInstance().streamTracker.getPanel().getPopupSearchController();

								// In a collection, queries of three or more characters go to the
								// popup search and return. Shorter ones stop and clear the popup
								// search, then continue into the panel search below.
								if (query == null 
										|| query.compareTo("") == 0
										|| query.length() <= 2) {
									popupSearchManager.stopSearch();
									popupSearchManager.clearSearch();
								}
								else {
									Log.d("Recherche", "lancer la recherche");
									popupSearchManager.showSearch();
									popupSearchManager.search(query);
									return false;
								}
							}
						}
					}
					
					String decoded = null;

					try {
						decoded = URLDecoder.decode(url.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// Null only if UTF-8 decoding failed.
					if (decoded == null) {
						return false;
					}

					String[] parts = decoded.split("=");
					final SearchThread thread = toolsGadget.getSearchThread();
					SearchWebGadget searchPanel = SessionState.getInstance().streamTracker.getPanel().getSearchPanel();
					if (parts.length == 2) {
						String[] subParts = parts[1].split("#");
						if (subParts.length == 2) {
							/** partie relative ŕ la requęte de recherche **/
							searchPanel.clearOccurrences();
							String query = subParts[0];
							// An empty query resets occurrences, selection highlights, search text
							// and the occurrence count once a worker exists. The worker is woken
							// only if it reports done.
							if (query == null
									|| query.compareTo("") == 0) {
								if (toolsGadget.getSearchThread() != null) {
									searchPanel.clearArticleOccurrences();
									searchPanel.scheduleSelect(0);
									searchPanel.onSearchFinished();
									if (thread.isDone()) {
										synchronized (thread) {
											thread.notify();
										}
									}
									ConsultationScreen consultationScreen = SessionState.getInstance().streamTracker;
									consultationScreen.getPanel().getSearchAdapter().updateOccurrenceCount(0);
									consultationScreen.getPanel().getLectureController().clearSelectionHighlights();
									consultationScreen.getPanel().getLectureController().setSearchTextRaw("");
									consultationScreen.getPanel().getLectureController().setHighlightActive(false);
								}
							} else {
								// The panel receives every non-empty query, but the worker thread
								// and event code 61 only see queries longer than two characters.
								searchPanel.search(query);
								if (query.length() > 2) {
									searchPanel.clearOccurrences();
									EventHub.getInstance().textChannel.publish(new Event<String>(query, EventCodes.EVENT_CODE_61));
									// The first such search creates, stores and starts the worker.
									// Later ones lower the request flag while swapping in the new
									// query, raise it again, then wake the waiting thread under
									// its lock.
									if (thread == null) {

										final SearchThread searchThread = new SearchThread(activity, query);
										toolsGadget.setSearchThread(searchThread);
										searchThread.setSearchRequested(true);
										searchThread.start();
									} else {
										thread.setSearchRequested(false);
										thread.setQuery(query);
										thread.setSearchRequested(true);
										synchronized (thread) {
											thread.notify();
										}
									}
								}
							}
						}
					}
				}

				// aller dans l'historique de navigation en arričre
				else if (url.getFragment().compareTo("allerHistoriquePrecedent") == 0) {
					toolsGadget.goBack();
				}
				// aller dans l'historique de navigation en avant
				else if (url.getFragment().compareTo("allerHistoriqueSuivant") == 0) {
					toolsGadget.goForward();
				}
				// agrandir texte
				else if (url.getFragment().compareTo("policePlus") == 0) {
					// policePlus and policeMoins map to refreshing and restoring the lecture
					// controller's center view.
					SessionState.getInstance().streamTracker.getPanel().getLectureController().refreshCenterView();
				}
				// rétrécir texte
				else if (url.getFragment().compareTo("policeMoins") == 0) {
					SessionState.getInstance().streamTracker.getPanel().getLectureController().restoreCenterView();
				}

				// retour ŕ la collection appelante
				else if (url.getFragment().compareTo("allerCollectionAppelante") == 0) {
					session.hostActivity.callbacks.next();
				}

				return false;
			}
			// The fragment names a file relative to the publication's OEBPS folder under the
			// purchases directory. It is opened in the popup with the decoded publication key only
			// if it resolves inside that folder.
			if (url.getHost().compareTo("page") == 0) {
				Publication src = session.currentSource;
				String baseDir = CodexUtils.getDataDirectory() 
						+ session.getLabel() 
						+ "/achats/"
						+ src.getPublicationName()
						+ "/"
						+ src.getOebpsPath()
						+ "/";
				String filePath = baseDir + url.getFragment();
				if (!isInsideFolder(baseDir, filePath)) {
					return false;
				}
				SessionState.getInstance().streamTracker.getPanel().getPopupController().loadFromPath(filePath, false, Cipher.decodeKey(session.currentSource.getKeyBytes()));
				return false;
			}

		}
			/*
			 * Ouvrir la page webview pagina dans le méme gadget
			 */
			String[] contents = url.toString().split("file://");
			if (contents.length > 1) {
				String regEx = session.getListener().getPath();
				// The root path is matched literally, not as a regular expression.
				contents = contents[1].split(Pattern.quote(regEx));
				if (contents.length > 1) {
					String path2 = url.getPath();
					String fragment = url.getFragment();
					/** Mise ŕ jour de la page ŕ afficher **/
					EventHub.getInstance().progressChannel.publish(new Event<String>(path2, fragment, EventCodes.EVENT_CODE_18));
					
					return false;
				}
			}
		// Everything else ends up here, including codex hosts that do not return above; an
		// activity-not-found failure is only logged.
		Uri uri = Uri.parse(url.toString());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			activity.startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Canonical paths resolve "." and ".." segments and symbolic links, so with base /a/b a
	 * fragment like ../x becomes /a/x and is refused. Paths equal to the base or starting with
	 * base plus the separator pass, and an IOException counts as outside.
	 */
	private static boolean isInsideFolder(String baseDir, String filePath) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		pageLoaded = true;
		SessionState session = SessionState.getInstance();
		// Reapplies the session's orientation to the freshly loaded page; other selectedIndex
		// values leave it unchanged.
		if(session.selectedIndex == SessionState.landscapeIndex){
			view.loadUrl("javascript:Codex_landscape()");
		}
		else if(session.selectedIndex == SessionState.portraitIndex){
			view.loadUrl("javascript:Codex_portrait()");
		}
	}

	/**
	 * Both the request-based overload and the string overload route to handleUrl, which returns
	 * true on every path.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		return handleUrl(view, request.getUrl().toString());
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
		return handleUrl(view, urlString);
	}
}
