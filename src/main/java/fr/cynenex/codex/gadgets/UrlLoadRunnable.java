/*
 * Runnable that loads its stored URL into the reader's WebView each time it runs.
 */
package fr.cynenex.codex.gadgets;

class UrlLoadRunnable implements Runnable {
    final WebViewGadget reader;
    final String url;

    UrlLoadRunnable(WebViewGadget reader, String url) {
        this.reader = reader;
        this.url = url;
    }

    @Override
    public void run() {

        reader.getWebView().loadUrl(url);
    }
}
