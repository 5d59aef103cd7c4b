/*
 * LinearLayout for the center page whose three constructors all call the empty init hook. Setup
 * placed in init therefore runs whichever constructor the inflater or the code uses.
 */
package fr.cynenex.codex.gadgets.lecture.centerLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomFrameCenterPage extends LinearLayout {

    public CustomFrameCenterPage(Context context) {
        super(context);
        this.init();
    }

    public CustomFrameCenterPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public CustomFrameCenterPage(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    public void init() {

    }
}
