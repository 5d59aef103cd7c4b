package fr.cynenex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.webkit.WebView;

public class ConceptWebView extends WebView {
    private String url;
    private String base_url;

    private Activity activity;


    /**
     * Constructor
     *
     * @param context activity hosting the view
     */
    public ConceptWebView(Activity context) {
        super(context);
        activity = context;

        initSettings();
    }


    /**
     * Web view settings
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initSettings() {
        // JS enabling
        getSettings().setJavaScriptEnabled(true);
        // Keep same-origin checks for content loaded from file:///
        if (Build.VERSION.SDK_INT > 15)
            getSettings().setAllowUniversalAccessFromFileURLs(false);
    }


    /**
     * Load URL, in UI Thread
     * @param url URL to load
     */
    public void loadUrlOnUiThread(String url) {
        activity.runOnUiThread(new UrlLoader(this, url));
    }

    /************
     * Fields access
     ************/
    public Activity getActivity() {
        return activity;
    }

    public String getBase_url() {
        return base_url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setBase_url(String base_url) {
        this.base_url = base_url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
