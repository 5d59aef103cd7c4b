/*
 * Runnable that evaluates the string given at construction as JavaScript in a PageWebView, with no
 * callback for the result.
 */
package fr.cynenex.codex.gadgets.lecture;

import android.annotation.TargetApi;
import android.os.Build;

import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.PageWebView;

class JavascriptEvalTask implements Runnable {

    final ChapterPager pager;

    final PageWebView view;

    final String asseticsId;

    JavascriptEvalTask(ChapterPager pager, PageWebView webView, String asseticsPath) {
        this.pager = pager;
        this.view = webView;
        this.asseticsId = asseticsPath;
    }

    /**
     * evaluateJavascript exists only from KitKat (API 19), hence the target API mark, so this task
     * must only run on that release or later.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void run() {
        this.view.evaluateJavascript(this.asseticsId, null);
    }
}
