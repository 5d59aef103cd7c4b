/*
 * Plain WebView subclass that PopupGadget configures and loads; its only addition is a viewport
 * meta string field.
 */
package fr.cynenex.codex.gadgets.popup;

import android.content.Context;
import android.webkit.WebView;

public class PopupWebView extends WebView {

    private String viewportMeta = "<meta name='viewport' content='width=device-width, height=device-height, target-densityDpi=device-dpi, user-scalable=yes'/>";

    public PopupWebView(Context context) {
        super(context);
    }
}
