/*
 * A FrameLayout whose three constructors only forward to the matching FrameLayout constructors, so
 * it lays out its children as FrameLayout does; it also creates a Paint per instance and shares a
 * static spacing of 3.
 */
package fr.cynenex.codex.gadgets.lecture.dynamiqueLayout;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FrameLecture extends FrameLayout {
    private Paint paint = new Paint();

    private static int spacing = 3;

    public FrameLecture(Context context) {
        super(context);
    }

    public FrameLecture(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLecture(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
