/*
 * Right page frame of the fixed layout, holding the page web view shown in it and a flag telling
 * whether an annotation is highlighted on that page.
 */
package fr.cynenex.codex.gadgets.lecture.fixedLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.PageWebView;

public class CustomFrameLayoutRight extends LinearLayout {
    /**
     * PageLoader clears this flag before each highlight pass and sets it when it highlights an
     * annotation here, and FixedGestureListener starts no long-press selection on this frame while
     * it is true.
     */
    private boolean estAnnoter;
    private PageWebView customViewLecture;

    public CustomFrameLayoutRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isEstAnnoter() {
        return estAnnoter;
    }

    public PageWebView getCustomViewLecture() {
        return customViewLecture;
    }

    public void setCustomViewLecture(PageWebView customViewLecture) {
        this.customViewLecture = customViewLecture;
    }

    public void setEstAnnoter(boolean estAnnoter) {
        this.estAnnoter = estAnnoter;
    }
}
