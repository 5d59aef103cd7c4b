/*
 * Routes link navigation in the signet WebView and prepares each page once loaded. Both
 * shouldOverrideUrlLoading overloads go through handleUrl, which passes parsed links to
 * routeCodexUri. That method publishes EventHub events, opens reading positions or bookmarks, or
 * hands the link to an external ACTION_VIEW activity. When routing returns true, as for any
 * non-codex scheme, or the URL fails to parse, the WebView loads the URL itself. onPageFinished
 * runs the landscape or portrait script for the gadget's mode and redraws the sorted signet list.
 */
package fr.cynenex.codex.gadgets.signet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.WebViewGadget;
import fr.cynenex.codex.gadgets.lecture.LectureController;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

public class SignetWebViewClient extends WebViewClient {

    private Activity activity;
    private SignetsGadget signetManager;
    /**
     * pageFinished is set by onPageFinished and reset before each load that handleUrl starts;
     * redirecting is set when a URL is intercepted before the current page finished.
     */
    private boolean pageFinished = false;
    private boolean redirecting = false;

    public SignetWebViewClient(Activity context, SignetsGadget signetManager) {
        this.activity = context;
        this.signetManager = signetManager;
    }

    /**
     * Always returns true, so the WebView never navigates on its own and loading happens only
     * through the explicit loadUrl.
     */
    private boolean handleUrl(WebView view, String url) {
        Log.d("URL", url);
        if (!pageFinished) this.redirecting = true;
        URI link = null;
        try {
            link = new URI(url);
            // A false result means the link was consumed; a malformed URL skips routing and is
            // loaded as is.
            if (!routeCodexUri(link, view)) return true;
        } catch (URISyntaxException e) {
            e.printStackTrace();

        }
        pageFinished = false;
        view.loadUrl(url);
        return true;
    }

    // Redirection des liens dans les livres

    private boolean routeCodexUri(URI uri, final WebView view) {
        Log.d("URI", uri.toString());
        SessionState session = SessionState.getInstance();
        EventHub b = EventHub.getInstance();

        // on determine l'interlocuteur
        if (uri.getScheme().compareTo("codex") != 0) {

            return true; // pas un lien codex

        }
        if (uri.getHost().compareTo("ecran") == 0) { // c'est un lien écran
            // Only the accueil fragment publishes an event; other ecran links are consumed with no
            // effect.
            if (uri.getFragment() == null) {
            } else if (uri.getFragment().compareTo("bibliotheque") == 0) {
            } else if (uri.getFragment().compareTo("accueil") == 0) {
                b.textChannel.publish(new Event<>("", EventCodes.EVENT_CODE_15));
            } else if (uri.getFragment().compareTo("kiosque") == 0) {
            }
            return false;

        } else if (uri.getHost().compareTo("publication") == 0) { // c'est un lien publication

            if (uri.getFragment() != null && uri.getFragment().compareTo("") != 0) {
                b.textChannel.publish(new Event<>(uri.getFragment(), EventCodes.EVENT_CODE_16));
            }
            return false;
        } else if (uri.getHost().compareTo("achatPublication") == 0) { // c'est un lien publication

            // Nothing is done with the fragment; this host and detailPublication fall through to
            // the external-link handling at the end.
            if (uri.getFragment() != null && uri.getFragment().compareTo("") != 0) {
            }


        } else if (uri.getHost().compareTo("detailPublication") == 0) { // c'est un lien publication

            if (uri.getFragment() != null && uri.getFragment().compareTo("") != 0) {
            }

        } else if (uri.getHost().compareTo("action") == 0) { // c'est un lien action

            if (uri.getFragment() == null) {
            } else if (uri.getFragment().compareTo("alternerOutils") == 0) {

                b.integerChannel.publish(EventCodes.EVENT_CODE_0);

            } else if (uri.getFragment().compareTo("alternerSignets") == 0) {

                b.integerChannel.publish(EventCodes.EVENT_CODE_3);
                if (session.isLoading()) {
                    b.integerChannel.publish(EventCodes.EVENT_CODE_6);
                }
                if (session.isBuffering()) {
                    b.integerChannel.publish(EventCodes.EVENT_CODE_9);
                }

            } else if (uri.getFragment().compareTo("alternerSommaire") == 0) {

                // alternerSommaire flips the paused flag before publishing its event.
                if (!session.isPaused())
                {
                    session.setPaused(true);
                } else {
                    session.setPaused(false);
                }

                b.integerChannel.publish(EventCodes.EVENT_CODE_12);

            } else if (uri.getFragment().compareTo("alternerListeAnnotations") == 0) {
                b.integerChannel.publish(EventCodes.EVENT_CODE_10);

                if (session.isLoading()) {
                    b.integerChannel.publish(EventCodes.EVENT_CODE_6);
                }
                if (session.isFinished()) {
                    b.integerChannel.publish(EventCodes.EVENT_CODE_5);
                }

            } else if (uri.getFragment().compareTo("afficherRecherche") == 0 || uri.getFragment().compareTo("afficherRechercheSommaire") == 0) {
                b.integerChannel.publish(EventCodes.EVENT_CODE_7);
                if (session.isFinished()) {
                    b.integerChannel.publish(EventCodes.EVENT_CODE_5);
                }

                if (session.isBuffering()) {
                    b.integerChannel.publish(EventCodes.EVENT_CODE_9);
                }

            }


            return false;

        } else if (uri.getHost().compareTo("page") == 0) { // c'est un lien page

            // A codex page link's path is resolved as rootDir + "OEBPS" + path; a non-empty
            // fragment opens at that anchor, otherwise the menu variant opens with the fragment as
            // is.
            String id = uri.getFragment();
            String chemin = uri.getPath();
            String rootDir = session.getListener().getPath();
            b.textChannel.publish(new Event<>("", EventCodes.EVENT_CODE_21));
            LectureController controller = SessionState.getInstance().streamTracker.getPanel().getLectureController();

            if (id != null && id.compareTo("") != 0) controller.openSearchResultAnchored(rootDir + "OEBPS" + chemin, id);
            else controller.openSearchResultFromMenu(rootDir + "OEBPS" + chemin, id);


            return false;
        } else if (uri.getHost().compareTo("elementAnnotation") == 0 || uri.getHost().compareTo("chargement") == 0) {
            // ces liens sont traités comme les autres liens ci-dessous
        } else if (uri.getHost().compareTo("signet") == 0) {

            // The fragment must hold at least two comma-separated values, and the first two become
            // both payloads of two events published after unmuting and showing the bookmark
            // flipper.
            String[] arguments = splitArguments(uri);
            if (arguments == null) return false;
            session.setMuted(false);
            SessionState.getInstance().streamTracker.getPanel().getBookmarkFlipper().show(this.activity);
            b.stateChannel.publish(new Event<>(arguments[0], arguments[1], EventCodes.EVENT_CODE_48));
            b.stateChannel.publish(new Event<>(arguments[0], arguments[1], EventCodes.EVENT_CODE_45));

            return false;
        } else if (uri.getHost().compareTo("supprimerSignet") == 0) {

            String[] arguments = splitArguments(uri);
            if (arguments == null) return false;
            EventHub.getInstance().stateChannel.publish(new Event<>(arguments[0], arguments[1], EventCodes.EVENT_CODE_52));
            return false;
        }

        // c'est un autre lien, ouvert par une activité externe
        String[] linkamount = uri.toString().split("file://");
        if (linkamount.length > 1 && linkamount[1].split(Pattern.quote(session.getListener().getPath())).length > 1) {
            b.progressChannel.publish(new Event<>(uri.getPath(), uri.getFragment(), EventCodes.EVENT_CODE_18));
        }
        // Component and selector are cleared and only browsable handlers are targeted; a missing
        // handler is only logged.
        Uri newUri = Uri.parse(uri.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, newUri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        try {
            this.activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A missing fragment or one with fewer than two comma-separated parts gives null, so 'x' gives
     * null and 'x,y,z' gives all three parts.
     */
    private String[] splitArguments(URI uri) {
        String fragment = uri.getFragment();
        if (fragment == null) return null;
        String[] arguments = fragment.split(",");
        return arguments.length < 2 ? null : arguments;
    }


    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Both overloads delegate to handleUrl, so routing is the same whichever one the WebView
        // calls.
        return handleUrl(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, url);
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        this.pageFinished = true;
        // TYPE_PRIMARY runs the landscape script and TYPE_SECONDARY the portrait one; any other
        // mode runs neither.
        if (this.signetManager.getMode() == WebViewGadget.TYPE_PRIMARY) {
            view.loadUrl("javascript:Codex_landscape()");
        } else if (this.signetManager.getMode() == WebViewGadget.TYPE_SECONDARY) {
            view.loadUrl("javascript:Codex_portrait()");
        }

        // Signets are sorted before the list is cleared and redrawn; a null or empty list leaves
        // the display as it is.
        if (this.signetManager.getSignets() != null && this.signetManager.getSignets().size() != 0) {

            this.signetManager.sortSignets();

            this.signetManager.clearSignetList();
            this.signetManager.displayAllSignets();

        }

    }


}                                                       // WebViewClient
