/*
 * WebView with a transparent background that also switches to a software layer on API level 15
 * only. applyRenderFix is public, so code outside the constructor can call it again.
 */
package fr.cynenex.codex.gadgets.zoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.webkit.WebView;

public class ZoomWebView extends WebView {
    @SuppressLint("NewApi")
    public ZoomWebView(Context context) {
        super(context);
        setBackgroundColor(0);

        applyRenderFix();

    }

    @SuppressLint("NewApi")
    public void applyRenderFix() {
        if (Build.VERSION.SDK_INT == 15) {
            setBackgroundColor(0);
            setLayerType(WebView.LAYER_TYPE_SOFTWARE, new Paint());
        }
    }
}
