package fr.cynenex.ui;

class UrlLoader implements Runnable {
    final String url;
    final ConceptWebView webView;

    /**
     * Constructor
     * @param webView ConceptWebView
     * @param url URL
     */
    UrlLoader(ConceptWebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void run() {
        webView.loadUrl(url);
    }
}
