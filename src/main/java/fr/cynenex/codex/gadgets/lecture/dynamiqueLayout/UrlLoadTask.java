/*
 * Wraps the owner's loadUrl call in a Runnable, so the URL loads whenever the task is run.
 */
package fr.cynenex.codex.gadgets.lecture.dynamiqueLayout;

class UrlLoadTask implements Runnable {
    final PageWebView owner;
    final String url;

    UrlLoadTask(PageWebView owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void run() {
        owner.loadUrl(url);
    }
}
