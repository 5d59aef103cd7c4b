/*
 * Loads the HTML held in the owner's shared page buffer into the owner web view, after removing
 * every match of the owner's clip-path pattern and setting a file base URL built from path. The
 * buffer is emptied at the end even when the URI cannot be built, so each run consumes whatever
 * was appended before it.
 */
package fr.cynenex.codex.gadgets.lecture.dynamiqueLayout;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;

class HtmlLoadTask implements Runnable {
    final PageWebView owner;
    final String path, mimeType, encoding, historyUrl;

    HtmlLoadTask(PageWebView owner, String path, String mimeType, String encoding, String historyUrl) {
        this.owner = owner;
        this.path = path;
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.historyUrl = historyUrl;
    }

    @Override
    public void run() {
        try {
            final Matcher matcher = owner.clipPathPattern.matcher(owner.pageHtml.toString());
            owner.pageHtml.delete(0, owner.pageHtml.length());
            owner.pageHtml.append(matcher.replaceAll(""));
            // If this throws a URISyntaxException, the load and the long-click and haptic changes
            // are skipped, but the buffer is still cleared below.
            final URI base = new URI("file://", path, null /*no fragment*/);
            owner.loadDataWithBaseURL("file://" + base.getRawPath(), owner.pageHtml.toString(), mimeType, encoding, historyUrl);

            owner.setLongClickable(false);
            owner.setHapticFeedbackEnabled(false);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        owner.pageHtml.delete(0, owner.pageHtml.length());
    }
}
