package fr.cynenex.codex.gadgets.search3;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.download2.PublicationDownloader;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.lecture.LectureController;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchWebViewClient extends WebViewClient {

    private Activity activity;
    private SearchGadget gadget;
    /**
     * Cleared before each explicit reload in handleUrl; while it is false, handleUrl sets
     * userNavigated.
     */
    private boolean urlLoaded = false;
    private boolean userNavigated = false;

    public SearchWebViewClient(Activity a, SearchGadget gadget) {
        activity = a;
        this.gadget = gadget;
    }

    private boolean handleUrl(WebView view, String url) {
        Log.d("URL", url);

        if (!urlLoaded) {
            userNavigated = true;
        }

        try {
            URI nouvelleUri = new URI(url);
            boolean stopLoading = handleUri(nouvelleUri, view);

            if (stopLoading) {
                urlLoaded = false;

                // Retour de handleUri === true, on charge la page souhaité
                view.loadUrl(url);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            urlLoaded = false;
            // En cas d'erreur, on charge normalement la page
            view.loadUrl(url);
        }

        // Returning true stops the WebView from loading the URL itself, so a link the code does
        // not handle leaves the page unchanged.
        return true;
    }

    private boolean handleUri(URI url, WebView view){
        SessionState session = SessionState.getInstance();

        // The scheme and host are compared exactly, so only the lowercase scheme "codex" matches.
        if(url.getScheme().compareTo("codex")==0){
            if(url.getHost().compareTo("page")==0) {
                String fragment = url.getFragment();
                String path = url.getPath();

                // Fermeture du popup de recherche dans les deux cas
                this.gadget.hideSearch();

                if(!path.contains(".epub")){
                    String directoryPath = session.getListener().getPath();

                    // Listeners on the text channel get a PAGE_REQUESTED event with an empty
                    // payload before the chapter opens.
                    EventHub.getInstance().textChannel.publish(new Event<String>("", EventCodes.PAGE_REQUESTED));

                    LectureController lecture = SessionState.getInstance().streamTracker.getPanel().getLectureController();

                    // Chargement d'un nouveau chapitre lors de la lecture
                    if(fragment != null && fragment.compareTo("") != 0) {
                        lecture.openSearchResultAnchored(directoryPath + session.getListener().getContent() + path, fragment);
                    }else{
                        lecture.openSearchResultFromMenu(directoryPath + session.getListener().getContent() + path, fragment);
                    }

                    session.setPaused(false);

                    session.streamTracker.getPanel().getSummaryFlipper().hide(activity);
                }
                else{
                    // Ouverture lien epub lors de la lecture
                    Log.d("epubcfi","lien vers epub");
                    // récupérer epub
                    String epubName = path.split("/")[1];

                    // The EPUB name above is the first path segment: "/other.epub/x" splits into
                    // "", "other.epub" and "x". The pattern matches bracketed text; the first
                    // match becomes cfi1 and the second cfi2, later ones are dropped, and since
                    // groupCount() is 0, group returns the whole match.
                    Pattern pattern = Pattern.compile("(?<=\\[)[^]]+(?=\\])");

                    String cfi1 = "";
                    String cfi2 = "";

                    if (fragment != null) {
                        Matcher m = pattern.matcher(fragment);
                        while (m.find()){
                            if(cfi1.compareTo("")!=0){
                                if(cfi2.compareTo("")==0) {
                                    cfi2 = m.group(m.groupCount());
                                }
                            }
                            else{
                                cfi1 = m.group(m.groupCount());
                            }
                        }
                    }

                    String hostPubName =  session.getHostActivity().getCurrentTitle();
                    // The publication id is the last "/" segment of the host's current title.
                    String publicationId = hostPubName.split("/")[hostPubName.split("/").length-1];

                    // The download runs on its own thread, so the WebView callback returns without
                    // waiting.
                    PublicationDownloader downloader = new PublicationDownloader(publicationId,epubName,cfi1,cfi2);
                    Thread t = new Thread(downloader);
                    t.start();
                }
            }
            else if(url.getHost().compareTo("rechercheChangeOccurenceCourante")==0){

                // Décortique l'url pour recupérer les parametres
                HashMap<String, String> parameters = new HashMap<String, String>();
                // Each name=value pair is split at the first "=" only, so a value may itself
                // contain "="; values are URL-decoded as UTF-8, turning "a%20b" into "a b".
                String[] split = url.getRawQuery().split("&");
                for (int i = 0; i < split.length; i++) {
                    String[] split2 = split[i].split("=", 2);
                    try {
                        parameters.put(split2[0], URLDecoder.decode(split2[1], "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                // The epub parameter arrives without an extension, so ".epub" is added here.
                String epub = parameters.get("epub")+".epub" ;
                String chapitre = parameters.get("chapitre") ;
                // Keeps the third "_" part of occurencechapitre, e.g. "x_y_7" gives "7"; the value
                // needs at least three parts.
                String occurrenceChapitre = parameters.get("occurencechapitre").split("_")[2] ;
                String occurrenceGlobale = parameters.get("occurenceglobale");
                String valeurRecherche = parameters.get("valeurrecherche");

                // Fermeture du popup de recherche
                this.gadget.hideSearch();


                // Action de changement d'occurence de présentée selon les parametres
                session.getHostActivity().callbacks.saveSession(url.toString(), epub, chapitre, occurrenceChapitre, occurrenceGlobale, valeurRecherche);
            }
            else{
                // Other codex hosts do nothing.
                return false;
            }
        }
        // Non-codex schemes reach this return without any action.
        return false;
    }


    /**
     * Nothing happens when the search page finishes loading.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
    }

    /**
     * Used from API 21; both overloads share handleUrl, so old and new WebViews act alike.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return this.handleUrl(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return this.handleUrl(view, url);
    }
}
