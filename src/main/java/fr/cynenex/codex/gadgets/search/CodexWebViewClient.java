/*
 * Intercepts every link navigation in the search WebView and turns it into app events or reader
 * calls. Both shouldOverrideUrlLoading overloads pass the URL string to handleUrl, which parses it
 * as a java.net.URI and hands it to handleCodexUri. That method dispatches codex links by host,
 * using the fragment as the target name or argument, and publishes events on the shared EventHub
 * channels or calls the SearchWebGadget. onPageFinished re-activates article search in the
 * reader's page once the reader reports it is indexed.
 */
package fr.cynenex.codex.gadgets.search;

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

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

public class CodexWebViewClient extends WebViewClient {


    private boolean pageLoaded=false;
    private Activity activity;
    private SearchWebGadget reader;

    public CodexWebViewClient(Activity pActivity,SearchWebGadget pReader){
        activity=pActivity;
        reader=pReader;
    }

    /**
     * Returns true on every path, so the WebView never performs the navigation itself. The only
     * load happens at the loadUrl call below.
     */
    private boolean handleUrl(WebView pView, String pUrlStr){

        Log.d("URL",pUrlStr);
        try {
            URI url = new URI(pUrlStr);
            // handleCodexUri returns false on every path, so this return is taken whenever the
            // string parses as a URI.
            if (!handleCodexUri(url,pView)) return true;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }


        // Reached only after a URISyntaxException, in which case the raw string is loaded as is.
        pView.loadUrl(pUrlStr);
        return true;

    }


    private boolean handleCodexUri(URI url,WebView pView){

        SessionState session=SessionState.getInstance();
        EventHub hub=EventHub.getInstance();

        // Links with any other scheme are not loaded.
        if (url.getScheme().compareTo("codex")!=0) {
            return false;
        }

        // ecran and action links without a fragment are ignored.
        if (url.getHost().compareTo("ecran")==0){
            if (url.getFragment()==null) return false;

            // Of the three screen names, only accueil publishes an event, an empty text with
            // EVENT_CODE_15.
            if (url.getFragment().compareTo("bibliotheque")==0){

            }
            if (url.getFragment().compareTo("accueil")==0){
                hub.textChannel.publish(new Event<String>("",EventCodes.EVENT_CODE_15));
            }
            if (url.getFragment().compareTo("kiosque")==0){

            }

            return false;
        }

        if (url.getHost().compareTo("publication")==0){

            if (url.getFragment()!=null) {
                if (url.getFragment().compareTo("") != 0) {
                    hub.textChannel.publish(new Event<String>(url.getFragment(), EventCodes.EVENT_CODE_16));
                }
            }

            return false;
        }

        if (url.getHost().compareTo("achatPublication")==0){

            if (url.getFragment()!=null) {
                if (url.getFragment().compareTo("") != 0){

                }
            }
        }

        if (url.getHost().compareTo("detailPublication")==0){

            if (url.getFragment()!=null) {
                if (url.getFragment().compareTo("") != 0){

                }
            }
        }

        if (url.getHost().compareTo("action")==0){
            if (url.getFragment()==null) return false;

            if (url.getFragment().compareTo("alternerOutils")==0){
                // This channel receives the bare code, not an Event wrapper.
                hub.integerChannel.publish(EventCodes.EVENT_CODE_0);
            }

            if (url.getFragment().compareTo("allerRechercheSuivant")==0){
                Log.d("Recherche","suivant");
                // Next occurrence is EVENT_CODE_65 and previous is EVENT_CODE_64, both on the
                // command channel.
                hub.commandChannel.publish(new Event<String>("",EventCodes.EVENT_CODE_65));

            }
            if (url.getFragment().compareTo("allerRecherchePrecedent")==0){
                Log.d("Recherche","precedent");
                hub.commandChannel.publish(new Event<String>("",EventCodes.EVENT_CODE_64));
            }
            return false;
        }


        if (url.getHost().compareTo("article")==0){

            String loc=session.getListener().getPath()+SessionState.getInstance().currentSource.getOebpsPath()+url.getPath();

            // Ancre
            String anchor=url.getFragment();

            // EVENT_CODE_21 goes out on the text channel before the progress event. The page and
            // rechercheChangeOccurrenceCourante hosts do the same.
            hub.textChannel.publish(new Event<String>("",EventCodes.EVENT_CODE_21));
            if ((anchor==null)||(anchor.compareTo("")==0)) {
                hub.progressChannel.publish(new Event<String>(loc, anchor, EventCodes.EVENT_CODE_17));
            } else {
                hub.progressChannel.publish(new Event<String>(loc,anchor,EventCodes.EVENT_CODE_18));
            }

            return false;

        }
        // Builds the same location and chooses the same code as the article host.
        if (url.getHost().compareTo("page")==0){

            String anchor=url.getFragment();
            String loc = url.getPath();

            String baseDir = session.getListener().getPath();

            hub.textChannel.publish(new Event<String>("",EventCodes.EVENT_CODE_21));

            if ((anchor==null)||(anchor.compareTo("")==0)) {
                hub.progressChannel.publish(new Event<String>(baseDir+SessionState.getInstance().currentSource.getOebpsPath()+loc, anchor, EventCodes.EVENT_CODE_17));
            } else {
                hub.progressChannel.publish(new Event<String>(baseDir+SessionState.getInstance().currentSource.getOebpsPath()+loc,anchor,EventCodes.EVENT_CODE_18));
            }

            return false;

        }
        if (url.getHost().compareTo("rechercheChangeOccurrenceCourante")==0){

            String loc = url.getPath();
            String index = url.getFragment();

            String baseDir = session.getListener().getPath();

            hub.textChannel.publish(new Event<String>("",EventCodes.EVENT_CODE_21));

            if ((index!=null)&&(index.compareTo("")!=0)) {

                reader.selectOccurrence(baseDir + session.getListener().getContent() + loc, index);
                SessionState.getInstance().streamTracker.getPanel().getLectureController().openSearchResult(baseDir + session.getListener().getContent() + loc,index);
            }
            return false;
        }

        // elementAnnotation and chargement also fall through to the checks below.
        if (url.getHost().compareTo("elementAnnotation")==0){

        }

        if (url.getHost().compareTo("chargement")==0){

        }

        // Any other codex link is handed to the system.
        String[] parts=url.toString().split("file://");
        if (parts.length>1) {

            // The root path is matched literally, not as a regular expression.
            String[] t = parts[1].split(Pattern.quote(session.getListener().getPath()));

            // t has more than one element only when the root path occurs in parts[1] with text
            // after it.
            if (t.length>1) {
                String anchor = url.getFragment();

                // The published path is the whole URI path, not the part after the root.
                // EVENT_CODE_18 is used even when the anchor is null.
                String auUrl = url.getPath();
                // Lancement du chargement du document

                hub.progressChannel.publish(new Event<String>(auUrl, anchor, EventCodes.EVENT_CODE_18));
            }
        }

        // Runs for every codex host that did not return above. If no app handles the URI, the
        // ActivityNotFoundException is only logged.
        Uri webpage = Uri.parse(url.toString());
        Intent webIntent = new Intent(Intent.ACTION_VIEW,webpage);
        try {
            activity.startActivity(webIntent);
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
        }

        return false;

    }



    /**
     * The script runs in the reader's own web view, not the view passed in.
     */
    @Override
    public void onPageFinished(WebView view, final String url){

        pageLoaded=true;

        if (reader.isIndexed()){
            reader.getWebView().loadUrlOnUiThread("javascript:activateRechercheArticle()");
        }

    }

    /**
     * API 21 and later deliver a WebResourceRequest, and older versions use the String overload.
     * Both end in handleUrl.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(view,request.getUrl().toString());
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view,url);
    }

}
