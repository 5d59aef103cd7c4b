/*
 * Routes link clicks from a reader WebView. Both shouldOverrideUrlLoading overloads pass the URL
 * to handleUrl, which parses it and hands it to routeUri only while SessionState is not ready.
 * routeUri dispatches on the URI. Codex-scheme hosts call host-activity callbacks, toggle
 * SessionState flags, publish codes on EventHub channels, fade in a screen whose listener
 * publishes afterwards, or start a publication download thread. File links containing the current
 * publication path publish a progress event, and any URI not handled earlier goes to an
 * ACTION_VIEW intent. onPageFinished marks the page loaded, runs an orientation script chosen by
 * the reader mode and pops the "commun" progress entry.
 */
package fr.cynenex.codex.gadgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import fr.cynenex.codex.AnimationRes;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.api.CodexApi;
import fr.cynenex.codex.download2.PublicationDownloader;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.lecture.LectureController;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Client d'URL pour les webViews
 *
 * @see WebViewClient
 */
public class CodexUrlClient extends WebViewClient {
    /**
     * False from construction, true once onPageFinished has run, and cleared again just before
     * handleUrl loads a URL itself.
     */
    private boolean pageFinished;
    /**
     * Set by handleUrl when a link arrives while pageFinished is still false; nothing in this
     * class resets it afterwards.
     */
    private boolean navigationPending;
    /**
     * Supplies the mode that picks the orientation script, and its load() is called after each
     * page finishes.
     */
    private WebViewGadget reader;
    /**
     * Used to start ACTION_VIEW intents, read the masquerTOC string resource and hide flippers.
     */
    private Activity activity;


    /**
     * Constructeur de la classe
     *
     * @param activity Activity de l'application
     * @param reader   Lecteur qui utilise cette classe en tant que client
     */
    public CodexUrlClient(Activity activity, WebViewGadget reader) {
        this.pageFinished = false;
        this.navigationPending = false;
        this.activity = activity;
        this.reader = reader;
    }

    /**
     * Méthode qui redirige la bonne action en fonction l'URL reçue
     *
     * @param webView Vue visée
     * @param url     URL reçue
     * @return retour sur l'aspect gestion des URLs
     */
    private boolean handleUrl(final WebView webView, String url) {

        // While SessionState reports ready, links are neither routed nor loaded; control drops to
        // the final return true, which keeps the WebView from loading them.
        if (!SessionState.getInstance().ready) {

            // A link that comes in before the current page has finished loading is flagged in
            // navigationPending.
            if (!pageFinished) {
                navigationPending = true;
            }
            try {
                // Every return in routeUri is false, so a URI that parses always ends here with
                // true and the WebView does not load it; routing alone decides what happens.
                if (!routeUri(new URI(url), webView)) {

                    return true;
                }
            } catch (URISyntaxException e) {

                e.printStackTrace();
            }
            // Reached only when the URL cannot be parsed as a URI. pageFinished is cleared before
            // loadUrl so that it tracks the new load until onPageFinished sets it again.
            pageFinished = false;
            webView.loadUrl(url);
            return true;
        }

        return true;
    }

    /**
     * Méthode qui analyse une URI et la redirige
     *
     * @param uri     URI à tester
     * @param webView Vue visée
     * @return retour sur l'aspect gestion des URLs
     */
    private boolean routeUri(URI uri, final WebView webView) {
        Log.d("URI", uri.toString());


        // Both singletons are read once here and used by the branches below.
        SessionState sessionState = SessionState.getInstance();
        EventHub eventHub = EventHub.getInstance();

        // Only the "codex" scheme and file links into the publication are routed in the app; any
        // other URI falls through to the ACTION_VIEW intent at the end.
        if (uri.getScheme().compareTo("codex") == 0) {

            // Account actions are chosen by the URI fragment. seConnecter is tested on its own
            // before the else-if chain, so it calls resume() and then matches none of the later
            // names.
            if (uri.getHost().compareTo("account") == 0) {
                if (uri.getFragment().compareTo("seConnecter") == 0) {
                    sessionState.hostActivity.callbacks.resume();
                }

                if (uri.getFragment().compareTo("voirMonCompte") == 0) {
                    sessionState.hostActivity.callbacks.stop();
                } else if (uri.getFragment().compareTo("motDePasseOublier") == 0) {

                    sessionState.hostActivity.callbacks.skip();
                } else if (uri.getFragment().compareTo("creerCompte") == 0) {

                    Log.d("Account", "creerCompte");
                    sessionState.hostActivity.callbacks.rewind();
                } else if (uri.getFragment().compareTo("modifier") == 0) {

                    Log.d("Account", "modifier");
                    sessionState.hostActivity.callbacks.mute();
                } else if (uri.getFragment().compareTo("seDeConnecter") == 0) {

                    Log.d("Account", "seDeConnecter");
                    sessionState.hostActivity.callbacks.clearQueue();
                } else if (uri.getFragment().compareTo("annuler") == 0) {

                    Log.d("Account", "Annuler");
                    sessionState.hostActivity.callbacks.shuffle();
                } else if (uri.getFragment().compareTo("authentification") == 0) {

                    // A null result from loginFromUri calls close(); otherwise the returned map is
                    // stored with updateSettings before reload() runs.
                    HashMap<String, String> client = CodexApi.loginFromUri(uri, sessionState.hostActivity, true);
                    if (client == null) {
                        sessionState.hostActivity.callbacks.close();
                    } else {
                        sessionState.hostActivity.callbacks.updateSettings(client);
                        sessionState.hostActivity.callbacks.reload();
                    }
                } else if (uri.getFragment().compareTo("registration") == 0) {
                    // For registration, a null client leaves the screen unchanged; only a non-null
                    // map updates settings and reloads.
                    HashMap<String, String> client = CodexApi.createUser(uri, sessionState.hostActivity, true);

                    if (client != null) {
                        sessionState.hostActivity.callbacks.updateSettings(client);
                        sessionState.hostActivity.callbacks.reload();
                    }
                } else if (uri.getFragment().compareTo("updateUserInfos") == 0) {
                    // A non-null result also calls shuffle(), after the reload.
                    HashMap<String, String> client = CodexApi.updateUser(uri, sessionState.hostActivity, true);

                    if (client != null) {
                        sessionState.hostActivity.callbacks.updateSettings(client);
                        sessionState.hostActivity.callbacks.reload();

                        sessionState.hostActivity.callbacks.shuffle();
                    }

                } else if (uri.getFragment().compareTo("forgotPassword") == 0) {
                    // refresh() runs only when requestPassword returns true.
                    boolean success = CodexApi.requestPassword(uri, sessionState.hostActivity, true);

                    if (success) {
                        sessionState.hostActivity.callbacks.refresh();
                    }
                }
                return false;
            } else if (uri.getHost().compareTo("fileExplorer") == 0) {
                // Posts an empty message with what = 5 to the host activity's handler instead of
                // calling a callback.
                sessionState.hostActivity.handler.sendEmptyMessage(5);
                return false;
            } else if (uri.getHost().compareTo("about") == 0) {
                sessionState.hostActivity.callbacks.pause();
                return false;
            } else if (uri.getHost().compareTo("ecran") == 0) {
                // The fragment has the form screen?key=value. For kiosque?x=42, anchorSplit is
                // [kiosque, x=42], anchor is kiosque and bookId below becomes 42. A null fragment
                // gives an empty array and an empty anchor, which matches no screen.
                String anchor = "";
                String[] anchorSplit = uri.getFragment() == null ? new String[0] : uri.getFragment().split("\\?");
                if (anchorSplit.length >= 1) {
                    anchor = anchorSplit[0];
                }
                RelativeLayout content = null;

                // The layout to fade is picked by the first host-activity state that holds. ready
                // picks ecranConsultation, then initialized, fullscreen and loaded pick
                // ecranBibliotheque, ecranAccueil and ecranKiosque. The two branches below repeat
                // the same choice; only the listener differs.
                if (anchor.compareTo("bibliotheque") == 0) {

                    if (sessionState.getHostActivity().isReady()) {
                        content = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranConsultation);
                    } else if (sessionState.getHostActivity().isInitialized()) {
                        content = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranBibliotheque);
                    } else if (sessionState.getHostActivity().isFullscreen()) {
                        content = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranAccueil);
                    } else if (sessionState.getHostActivity().isLoaded()) {

                        content = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranKiosque);
                    }

                    // The bibliotheque event is published by ShownAnimationListener when the
                    // fade-in ends, not while the link is being handled.
                    Animation animation = AnimationUtils.loadAnimation(SessionState.getInstance().hostActivity, AnimationRes.fade_in);
                    animation.setAnimationListener(new ShownAnimationListener(this, eventHub));
                    content.startAnimation(animation);
                } else if (anchor.compareTo("accueil") == 0) {
                    if (sessionState.getHostActivity().isReady()) {
                        content = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranConsultation);
                    } else if (sessionState.getHostActivity().isInitialized()) {
                        content = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranBibliotheque);
                    } else if (sessionState.getHostActivity().isFullscreen()) {
                        content = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranAccueil);
                    } else if (sessionState.getHostActivity().isLoaded()) {

                        content = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranKiosque);
                    }

                    Animation animation = AnimationUtils.loadAnimation(SessionState.getInstance().hostActivity, AnimationRes.fade_in);

                    // accueil differs only in its listener, which publishes EVENT_CODE_15 once the
                    // fade ends.
                    animation.setAnimationListener(new ReadyAnimationListener(this, eventHub));
                    content.startAnimation(animation);
                } else if (anchor.compareTo("kiosque") == 0) {
                    String bookId = null;

                    // bookId stays null unless the second ?-part splits on '=' into more than one
                    // piece. For x or x= it stays null, because split drops trailing empty
                    // strings, and the listener then sends an empty string.
                    if (anchorSplit.length > 1) {
                        String bookIdSplit = anchorSplit[1];
                        String[] bookIdVar = bookIdSplit.split("=");
                        if (bookIdVar.length > 1) {
                            bookId = bookIdVar[1];
                        }
                    }
                    if (sessionState.getHostActivity().isReady()) {
                        content = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranConsultation);
                    } else if (sessionState.getHostActivity().isInitialized()) {
                        content = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranBibliotheque);
                    } else if (sessionState.getHostActivity().isFullscreen()) {
                        content = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranAccueil);
                    } else if (sessionState.getHostActivity().isLoaded()) {

                        content = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranKiosque);
                    }

                    Animation animation = AnimationUtils.loadAnimation(SessionState.getInstance().hostActivity, AnimationRes.fade_in);
                    animation.setAnimationListener(new AnchorAnimationListener(this, bookId, eventHub));
                    content.startAnimation(animation);
                }
                return false;
            } else if (uri.getHost().compareTo("publication") == 0) {
                // An absent or empty fragment publishes nothing; otherwise the fragment text goes
                // out with EVENT_CODE_16.
                if (uri.getFragment() != null && uri.getFragment().compareTo("") != 0) {

                    eventHub.textChannel.publish(new Event<>(uri.getFragment(), EventCodes.EVENT_CODE_16));
                }
                return false;
            } else if (uri.getHost().compareTo("achatPublication") == 0) {
                if (uri.getFragment() != null) {
                    uri.getFragment().compareTo("");
                }
            } else if (uri.getHost().compareTo("detailPublication") == 0) {
                if (uri.getFragment() != null) {
                    uri.getFragment().compareTo("");
                }
            } else if (uri.getHost().compareTo("action") == 0) {
                // Tested first so the compareTo chain below never runs on a null fragment, which
                // would throw.
                if (uri.getFragment() == null) {
                } else if (uri.getFragment().compareTo("alternerOutils") == 0) {

                    eventHub.integerChannel.publish(EventCodes.EVENT_CODE_0);
                } else if (uri.getFragment().compareTo("alternerSignets") == 0) {

                    // Each alterner action flips one SessionState flag and publishes its own code,
                    // with follow-up codes that depend on other flags. For example, with loading
                    // true and buffering false, alternerSignets publishes 3 and then 6.
                    if (!sessionState.muted) {
                        sessionState.muted = true;
                    } else {
                        sessionState.muted = false;
                    }
                    eventHub.integerChannel.publish(EventCodes.EVENT_CODE_3);
                    if (sessionState.loading) {
                        eventHub.integerChannel.publish(EventCodes.EVENT_CODE_6);
                    }
                    if (sessionState.buffering) {
                        eventHub.integerChannel.publish(EventCodes.EVENT_CODE_9);
                    }
                } else if (uri.getFragment().compareTo("alternerSommaire") == 0) {

                    if (!sessionState.paused) {
                        sessionState.paused = true;
                    } else {
                        sessionState.paused = false;
                    }
                    eventHub.integerChannel.publish(EventCodes.EVENT_CODE_12);
                } else if (uri.getFragment().compareTo("alternerListeAnnotations") == 0) {

                    if (!sessionState.active) {
                        sessionState.active = true;
                    } else {
                        sessionState.active = false;
                    }
                    eventHub.integerChannel.publish(EventCodes.EVENT_CODE_10);
                    if (sessionState.loading) {
                        eventHub.integerChannel.publish(EventCodes.EVENT_CODE_6);
                    }
                    if (sessionState.finished) {
                        eventHub.integerChannel.publish(EventCodes.EVENT_CODE_5);
                    }
                } else if (uri.getFragment().compareTo("afficherRecherche") == 0 || uri.getFragment().compareTo("afficherRechercheSommaire") == 0) {

                    if (!sessionState.repeating) {
                        sessionState.repeating = true;
                    } else {
                        sessionState.repeating = false;
                    }
                    eventHub.integerChannel.publish(EventCodes.EVENT_CODE_7);
                    if (sessionState.finished) {
                        eventHub.integerChannel.publish(EventCodes.EVENT_CODE_5);
                    }
                    if (sessionState.buffering) {
                        eventHub.integerChannel.publish(EventCodes.EVENT_CODE_9);
                    }
                } else if (uri.getFragment().compareTo("masquerRecherche") == 0) {
                    // Hiding the search also clears repeating, the flag that afficherRecherche
                    // toggles, and runs Codex_disable_focus in the tools WebView.
                    sessionState.streamTracker.getPanel().getSearchFlipper().hide(activity);
                    sessionState.repeating = false;

                    sessionState.streamTracker.getPanel().getToolsController().getWebView().loadUrl("javascript: Codex_disable_focus();");
                } else if (uri.getFragment().compareTo("allerRechercheSuivant") == 0) {
                    Log.d("Recherche", "suivant");
                    // Search navigation goes out on commandChannel with an empty payload: 65 for
                    // next, 64 for previous.
                    eventHub.commandChannel.publish(new Event<>("", EventCodes.EVENT_CODE_65));
                } else if (uri.getFragment().compareTo("allerRecherchePrecedent") == 0) {
                    Log.d("Recherche", "precedent");
                    eventHub.commandChannel.publish(new Event<>("", EventCodes.EVENT_CODE_64));
                } else if (uri.getFragment().compareTo("lancerRecherche") == 0) {

                } else if (uri.getFragment().compareTo("masquerNotes") == 0) {

                    eventHub.dataChannel.publish(new Event<>("", EventCodes.EVENT_CODE_75));
                } else if (uri.getFragment().compareTo("enregistrerNotes") == 0) {

                    // Saving publishes 76 before 75, so subscribers see the save code ahead of the
                    // same hide code that masquerNotes sends.
                    eventHub.dataChannel.publish(new Event<>("", EventCodes.EVENT_CODE_76));
                    eventHub.dataChannel.publish(new Event<>("", EventCodes.EVENT_CODE_75));
                }
                return false;
            } else if (uri.getHost().compareTo("page") == 0) {
                String anchor = uri.getFragment();
                String path = uri.getPath();
                // A path containing .epub starts a download below; any other path is shown through
                // progress events.
                boolean needDownload = (path.contains(".epub")) ? true : false;
                if (!needDownload) {
                    // The progress key joins the listener path, its content string and the URI
                    // path. A link without an anchor uses EVENT_CODE_17, and one with an anchor,
                    // such as #p3, uses EVENT_CODE_18.
                    String bookId = sessionState.listener.getPath();
                    eventHub.textChannel.publish(new Event<>("", EventCodes.EVENT_CODE_21));
                    LectureController rightZone = sessionState.streamTracker.getPanel().getLectureController();
                    // Cleared to -1 before the new page loads, so no earlier turn direction
                    // carries over.
                    rightZone.getPageState().lastDirection = -1;
                    if (anchor == null || anchor.compareTo("") == 0) {
                        eventHub.progressChannel.publish(new Event<>(bookId + sessionState.listener.getContent() + path, anchor, EventCodes.EVENT_CODE_17));
                    } else {
                        eventHub.progressChannel.publish(new Event<>(bookId + sessionState.listener.getContent() + path, anchor, EventCodes.EVENT_CODE_18));
                    }
                    // When the masquerTOC string resource is "true", following a page link also
                    // hides the summary and clears paused, the flag that alternerSommaire toggles.
                    if (activity.getString(StringRes.masquerTOC).compareTo("true") == 0) {
                        sessionState.paused = false;
                        sessionState.streamTracker.getPanel().getSummaryFlipper().hide(activity);
                    }

                    return false;
                } else {
                    String resUrl = path;
                    String target = anchor;
                    Log.d("epubcfi", "lien vers epub");
                    // The path starts with '/', so urlSplit[0] is empty and the book id is the
                    // first segment: /b12/x.epub gives b12.
                    String[] urlSplit = resUrl.split("/");
                    String bookId = urlSplit[1];
                    // Récupère les deux premiers identifiants entre crochets de la cible
                    Pattern cfiStepPattern = Pattern.compile("(?<=\\[)[^]]+(?=\\])");
                    Matcher matcher = cfiStepPattern.matcher(target != null ? target : "");
                    String firstId = "";
                    String secondId = "";
                    while (matcher.find()) {
                        if (firstId.compareTo("") != 0) {

                            if (secondId.compareTo("") == 0) {
                                secondId = matcher.group(matcher.groupCount());
                            }
                        } else {

                            firstId = matcher.group(matcher.groupCount());
                        }
                    }
                    // The book name is the last '/'-segment of the host activity's current title.
                    String[] epubSplit = sessionState.hostActivity.getCurrentTitle().split("/");
                    String bookName = epubSplit[epubSplit.length - 1];
                    PublicationDownloader downloader = new PublicationDownloader(bookName, bookId, firstId, secondId);
                    // The download runs on its own thread and is not awaited; routeUri returns
                    // false straight away.
                    Thread downloadThread = new Thread(downloader);
                    downloadThread.start();
                }
                return false;
            }
        }

            // Lien vers un fichier local de la publication
            String[] uriSplit = uri.toString().split("file://");
            if (uriSplit.length > 1) {
                String[] bookIdSplit = uriSplit[1].split(Pattern.quote(sessionState.listener.getPath()));
                if (bookIdSplit.length > 1) {
                    String anchor = uri.getFragment();
                    String path = uri.getPath();

                    eventHub.progressChannel.publish(new Event<>(path, anchor, EventCodes.EVENT_CODE_18));
                    return false;
                }
            }

        // Every URI that was not returned above is handed to another app. If no app can handle it,
        // the ActivityNotFoundException is only logged.
        Uri pathUri = Uri.parse(uri.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, pathUri);
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Méthode qui s'éxécute lors de la fin de chargement de la page web
     *
     * @param view Vue actuelle
     * @param url  URL chargée
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // Set first so that handleUrl treats the page as loaded from here on.
        pageFinished = true;
        // Only two modes get a script: TYPE_PRIMARY runs Codex_landscape and TYPE_SECONDARY runs
        // Codex_portrait; any other mode runs neither.
        if (reader.getMode() == WebViewGadget.TYPE_PRIMARY) {
            view.loadUrl("javascript:Codex_landscape();");
        } else if (reader.getMode() == WebViewGadget.TYPE_SECONDARY) {
            view.loadUrl("javascript:Codex_portrait();");
        }
        // load() is called after the orientation script is requested, and the "commun" progress
        // entry is popped last, whatever the mode.
        reader.load();

        SessionState.getInstance().popProgress("commun");
    }

    /**
     * Méthode qui s'éxécute lors d'une surchage d'URL pour les API >= Lollipop
     *
     * @param webView Vue visée
     * @param request Requête reçue
     * @return retour sur l'aspect gestion des URLs
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        String url = request.getUrl().toString();

        // Both overloads reduce the call to a URL string and share handleUrl, so routing is the
        // same whichever one the WebView calls; a true result stops the WebView from loading the
        // URL itself.
        return handleUrl(webView, url);
    }

    /**
     * Méthode qui s'éxécute lors d'une surchage d'URL pour les API < Lollipop
     *
     * @param webView Vue visée
     * @param url     URL reçue
     * @return retour sur l'aspect gestion des URLs
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Same routing as the request-based overload above.
        return handleUrl(webView, url);
    }
}
